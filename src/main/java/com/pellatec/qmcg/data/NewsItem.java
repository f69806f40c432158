/*
 * Pairs a picture number, -1 when unset, with a title.
 */
package com.pellatec.qmcg.data;

public class NewsItem {
	public int PIC_NO = -1;
	public String TITLE = "";	
}
