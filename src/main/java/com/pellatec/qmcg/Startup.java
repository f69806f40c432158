package com.pellatec.qmcg;

import android.content.Context;

import java.io.File;

public class Startup {

	/**
	 * Loads the default settings on the first run.
	 */
	public static void Init(Context context) {
		new Configuration(context).initialize();
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void delFolder(String folderPath) {
		delete(new File(folderPath));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
