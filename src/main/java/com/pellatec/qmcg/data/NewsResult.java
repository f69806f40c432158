/*
 * One page of news articles, adding paging counts and an initially empty list to the ServiceResult
 * status fields.
 */
package com.pellatec.qmcg.data;

import java.util.ArrayList;
import java.util.List;

public class NewsResult extends ServiceResult {

	public int page = 0;
	public int pageSize = 0;
	public int total = 0;
	public List<NewsInfo> items = new ArrayList<NewsInfo>();
}
