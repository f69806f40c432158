/*
 * One page of complaint results: paging counters, plus items that start as an empty list rather
 * than null.
 */
package com.pellatec.qmcg.data;

import java.util.ArrayList;
import java.util.List;

public class ComplainResult {

	public Boolean success = false;
	public String retinfo = "";
	public int currentPage = 0;
	public int pageSize = 0;
	public int total = 0;
	public List<ComplainItem> items = new ArrayList<ComplainItem>();
}
