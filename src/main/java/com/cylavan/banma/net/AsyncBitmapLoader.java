package com.cylavan.banma.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images by url in the background and keeps them in a memory cache. A loaded image is set
 * on the view only if the view still has the tag it had when the load was asked for (adapters tag
 * recycled views with their position).
 */
public class AsyncBitmapLoader {

	private static AsyncBitmapLoader me;

	/**
	 * The budget is an eighth of the heap in bytes, e.g. 64 MB max memory gives 8 MB; sizeOf
	 * counts bytes to match.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Synchronized, so two threads never create two loaders with two caches.
	 */
	public static synchronized AsyncBitmapLoader getMe() {
		if (me == null) {
			me = new AsyncBitmapLoader();
		}
		return me;
	}

	/** The cached image, or null while it loads (and for no url). */
	public Bitmap loadBitmap(final ImageView imageView, final String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bmp = cache.get(url);
		if (bmp != null) {
			return bmp;
		}
		// Read now, to compare with the view's tag when the load finishes.
		final Object tag = imageView.getTag();
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return download(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// A failed download is not cached, so the next request tries again.
				if (result == null) {
					return;
				}
				// Cached even when the view has moved on, so a later request gets it at once.
				cache.put(url, result);
				Object now = imageView.getTag();
				// Handles a null tag, so untagged views still get their image.
				if (tag == null ? now == null : tag.equals(now)) {
					imageView.setImageBitmap(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return null;
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 seconds to connect, 15 seconds for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
