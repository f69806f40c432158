/*
 * Record for one case in statistics views, carrying its own success flag and message. createDate
 * defaults to the moment of construction, while deadline and commentDate stay null until set.
 * String fields start empty and numeric ones at zero, and isFavorite starts false.
 */
package com.pellatec.qmcg.data;

import java.util.Date;

public class StatCaseItem {
	
	public Boolean success = false;
	public String retinfo = "";
	public int caseId;
	public String caseNum = "";
	public String classfyName = "";
	public String personName = "";
	public String personTelephone = "";
	public String sourceName = "";
	public double longitude;
	public double latitude;
	public int additional;
	public int tacheId = 0;
	public String tacheName = "";
	public Date deadline;
	public Date createDate = new Date(System.currentTimeMillis());
	public String departmentName = "";
	public String description = "";
	public Date commentDate;
	public String leaderName = "";
	public String leaderComments = "";
	public Boolean isFavorite = false;
	public String result_description = "";
	public String result_deptname = "";
	
}
