/*
 * Small working replacement for afinal's FinalBitmap (the library is not served): loads an image
 * from a file path or an http URL off the main thread, scaled down to the configured size, and
 * shows it in the view on the main thread; until then the view shows nothing.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The last uri asked for each view, so that a late load does not overwrite a newer one. */
	private final Map<View, String> mRequested = new WeakHashMap<View, String>();
	private int mMaxWidth, mMaxHeight;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext();
		mMaxWidth = mMaxHeight = context.getResources().getDisplayMetrics().widthPixels;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configBitmapMaxWidth(int width) {
		mMaxWidth = width;
		return this;
	}

	public FinalBitmap configBitmapMaxHeight(int height) {
		mMaxHeight = height;
		return this;
	}

	public void display(final View view, final String uri) {
		synchronized (mRequested) {
			mRequested.put(view, uri);
		}
		// No loading image is configured, so what the view showed goes as soon as a load starts.
		show(view, null);
		final int maxWidth = mMaxWidth, maxHeight = mMaxHeight;
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, maxWidth, maxHeight);
				if (bitmap == null)
					return;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mRequested) {
							if (!uri.equals(mRequested.get(view)))
								return;
						}
						show(view, new BitmapDrawable(mContext.getResources(), bitmap));
					}
				});
			}
		});
	}

	static void show(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	static Bitmap load(String uri, int maxWidth, int maxHeight) {
		try {
			InputStream in = uri.startsWith("http://") || uri.startsWith("https://")
					? new URL(uri).openStream() : new FileInputStream(uri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap == null)
				return null;
			float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
			if (scale < 1f) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
						Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
