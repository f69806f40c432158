package com.pellatec.utils;

import android.content.Context;

public class Unit {
	/**
	 * dip to pixels at the screen's density, rounded.
	 */
	public static int dip2px(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
