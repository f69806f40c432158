/*
 * Record for one news article with every field preset: NEWSID to -1 and the strings to empty.
 */
package com.pellatec.qmcg.data;

public class NewsInfo{
	public int NEWSID = -1;
	public String TITLE = "";
	public String IMAGEURL = "";
	public String ADDDATE = "";
	public String ABSTRACT = "";
	public String SOURCENAME = "";		
	public String CONTENT = "";
	public String AUTHOR = "";
}
