/*
 * Plain record for one complaint case, with every field preset to -1 or an empty string, so
 * unfilled string fields start non-null.
 */
package com.pellatec.qmcg.data;

public class ComplainItem {
	public int SID = -1;
	public String PERSONNAME = "";
	public String TELEPHONE = "";
	public String CREATEDATE = "";
	public float GRIDX = -1;
	public float GRIDY = -1;
	public int TYPEID = -1;
	public String CASEADDRESS = "";
	public String CASEDESC = "";
	public int ISAUDITED = -1;
	public String AUDITTIME = "";
	public String NOTPASSEDREASON = "";
	public int ISDONE = -1;
	public String DEPARTMENTNAME = "";
	public String CASERESULT = "";
	public String DISTANCE = "";
}
