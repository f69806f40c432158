package com.pellatec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageManager {
	/**
	 * Rewrites the photo in place as a JPEG, lowering the quality in steps of 10 until it takes at
	 * most maxKb kilobytes or the quality is down to 10.
	 */
	public static void compressImage(File file, int maxKb) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			throw new IOException("not an image: " + file);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() / 1024 > maxKb && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		bitmap.recycle();
		FileOutputStream out = new FileOutputStream(file);
		try {
			baos.writeTo(out);
		} finally {
			out.close();
		}
	}
}
