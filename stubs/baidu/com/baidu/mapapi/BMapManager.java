/*
 * Stand-in for the Baidu map SDK (a renderer, not available here): the engine manager. It
 * validates no key.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String strKey, Object listener) {
		return true;
	}
}
