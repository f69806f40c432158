/*
 * Status and message plus a list of media items that starts empty.
 */
package com.pellatec.qmcg.data;

import java.util.ArrayList;

public class StatMediaResult {
	public Boolean success = false;
	public String retinfo = "";
	public ArrayList<StatMediaItem> items = new ArrayList<StatMediaItem>();
}
