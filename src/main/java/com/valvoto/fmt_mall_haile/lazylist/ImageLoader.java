package com.valvoto.fmt_mall_haile.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valvoto.mall.utils.BitmapHelper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows local image files in ImageViews: the stub first, then the file decoded in the background
 * at about the view's size. Decoded bitmaps are kept in a memory cache shared by all loaders.
 */
public class ImageLoader {

	/** Decoded bitmaps by path, up to an eighth of the heap. */
	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String path, Bitmap bitmap) {
			// Counts bytes, so the cap is in bytes too. A 70x70 ARGB_8888 logo has 280 row bytes,
			// times 70 rows, giving 19600 bytes.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	/** The path each view was last asked to show; a recycled view drops older loads. */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private DisplayMetrics metrics;
	private int stubId;

	public ImageLoader(Context context, int stubResId) {
		metrics = context.getResources().getDisplayMetrics();
		stubId = stubResId;
	}

	public void DisplayImage(String path, Activity activity, ImageView imageView) {
		// Recorded before the cache lookup, so a load still running for this view's previous path
		// finds itself unwanted and drops its result.
		imageViews.put(imageView, path);
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(stubId);
			// Decoding runs on the shared pool, off the UI thread. Until it finishes, the view
			// shows the stub.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new PhotoLoader(path, activity, imageView));
		}
	}

	private boolean isWanted(String path, ImageView imageView) {
		return path.equals(imageViews.get(imageView));
	}

	/** The view's size if laid out, else its layout size, else the screen's. */
	private int[] targetSize(ImageView imageView) {
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// A view not yet laid out reports 0. MATCH_PARENT and WRAP_CONTENT are negative, so only a
		// positive layout size counts.
		if (width <= 0) {
			width = lp != null && lp.width > 0 ? lp.width : metrics.widthPixels;
		}
		if (height <= 0) {
			height = lp != null && lp.height > 0 ? lp.height : metrics.heightPixels;
		}
		return new int[] { width, height };
	}

	private class PhotoLoader implements Runnable {
		private String path;
		private Activity activity;
		private ImageView imageView;

		PhotoLoader(String path, Activity activity, ImageView imageView) {
			this.path = path;
			this.activity = activity;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Checked before decoding, so a view reassigned while this task was queued costs no
			// decode.
			if (!isWanted(path, imageView)) {
				return;
			}
			int[] size = targetSize(imageView);
			final Bitmap bitmap = BitmapHelper.getBitmapFromFile(path, size[0], size[1]);
			if (bitmap == null) {
				// A missing file keeps the stub.
				return;
			}
			// Cached even if the view has moved on, so the next request for this path hits the
			// cache.
			memoryCache.put(path, bitmap);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again on the UI thread, because the view may have been given another
					// path during the decode.
					if (isWanted(path, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
