/*
 * Media entry holding a URL, a type code and two bitmaps that start null.
 */
package com.pellatec.qmcg.data;

import android.graphics.Bitmap;

public class StatMediaItem {
	public int checkType = 0;
	public String url = "";
	public Bitmap defaultBmp = null;
	public Bitmap bmp = null;
}
