package com.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.quasavel.AppConfig;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a stub image at once, then the image from its address, loaded off the UI thread and kept
 * in a memory cache.
 */
public class ImageLoader {

	/**
	 * Counts entries, not bytes: at most 40 bitmaps, and since it is static all loaders share
	 * them.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
	/**
	 * Weak keys let views their screens dropped go away; each view maps to the last address asked
	 * of it.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView, int stubId) {
		// Recorded before the cache check so a slower load of an older address sees the change and
		// skips this view.
		views.put(imageView, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(stubId);
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = AppConfig.getBitmapFromURL(url);
				// A failed load leaves the stub in place and caches nothing.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						// a recycled view may have been given another address since
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
