/*
 * Statistics reply with a status, a message and the same spare slots as ServiceResult, without
 * extending it. It adds a list of StatItem rows and a date that defaults to creation time.
 */
package com.pellatec.qmcg.data;

import java.util.ArrayList;
import java.util.Date;

public class StatResult {
	public Boolean success = false;
	public String retinfo = "";
	public Object data;
	public int arg1 = 0;
	public int arg2 = 0;
	public String str1 = "";
	public String str2 = "";
	public Date date = new Date(System.currentTimeMillis());
	public ArrayList<StatItem> items = new ArrayList<StatItem>();
}
