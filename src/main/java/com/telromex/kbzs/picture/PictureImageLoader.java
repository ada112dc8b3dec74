/*
 * loadImage first marks the view with the path it wants, then serves a cached bitmap at once or
 * queues a decode on a fixed pool. The worker decodes a sampled bitmap, caches it and posts back
 * to the main thread. There the bitmap is applied only if the view still wants that path. The LRU
 * cache, the pool and the main-thread handler are shared by every caller through the single
 * instance.
 */
package com.telromex.kbzs.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telromex.kbzs.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads local image files into ImageViews off the main thread, decoded down to the view size and
 * kept in a memory cache. Each view remembers the path it wants, so a recycled view never shows
 * a late result for an older path. The first getInstance call sets the thread count and order.
 */
public class PictureImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	// tag key on the ImageView (any app id works as a key; the plain tag stays free for holders)
	private static final int TAG_PATH = R.id.id_item_image;

	private static PictureImageLoader mInstance;

	private LruCache<String, Bitmap> mLruCache;
	private ThreadPoolExecutor mThreadPool;
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private PictureImageLoader(int threadCount, Type type) {
		// The budget is in bytes, matching sizeOf; with a 256 MB heap the cache holds about 32 MB
		// of pixels.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		BlockingQueue<Runnable> queue;
		if (type == Type.LIFO) {
			// newest request first: the views on screen now load before those scrolled past
			queue = new LinkedBlockingDeque<Runnable>() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean offer(Runnable r) {
					// The executor queues work with offer, so sending it to the head makes take
					// return the newest task first.
					return offerFirst(r);
				}
			};
		} else {
			queue = new LinkedBlockingQueue<Runnable>();
		}
		// Core and maximum are equal, so exactly threadCount workers run and every extra task
		// waits in the queue.
		mThreadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
	}

	public static synchronized PictureImageLoader getInstance(int threadCount, Type type) {
		// Only the first call's threadCount and type are used; later arguments are ignored.
		if (mInstance == null) {
			mInstance = new PictureImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/** Drops the view's wanted path, so a pending load leaves it alone. */
	static void forget(ImageView imageView) {
		imageView.setTag(TAG_PATH, null);
	}

	public void loadImage(final String path, final ImageView imageView) {
		// The tag is set before the null check, so a null path still cancels whatever the view
		// asked for earlier.
		imageView.setTag(TAG_PATH, path);
		if (path == null) {
			return;
		}
		Bitmap bm = mLruCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		// The size is read here on the main thread, before the task is queued, and captured for
		// the worker.
		final int width = getViewSize(imageView, true);
		final int height = getViewSize(imageView, false);
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The cache is checked again because another task may have decoded the same path
				// while this one waited.
				Bitmap bitmap = mLruCache.get(path);
				if (bitmap == null) {
					bitmap = decodeSampledBitmap(path, width, height);
					if (bitmap != null) {
						mLruCache.put(path, bitmap);
					}
				}
				final Bitmap result = bitmap;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null result leaves the view alone, and so does a tag that was changed
						// or cleared in the meantime.
						if (result != null && path.equals(imageView.getTag(TAG_PATH))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/** measured size, else the layout size, else the screen size */
	private static int getViewSize(ImageView imageView, boolean width) {
		int size = width ? imageView.getWidth() : imageView.getHeight();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative, so they also fall through to the screen
		// size.
		if (size <= 0 && params != null) {
			size = width ? params.width : params.height;
		}
		if (size <= 0) {
			DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
			size = width ? metrics.widthPixels : metrics.heightPixels;
		}
		return size;
	}

	private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the bounds are read here, which fills outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			// For example, 4000x3000 into 1080x1920 gives round(3.70)=4 and round(1.56)=2, so the
			// sample size is 4 and about 1000x750 is decoded.
			inSampleSize = Math.max(Math.round((float) options.outWidth / reqWidth),
					Math.round((float) options.outHeight / reqHeight));
		}
		options.inSampleSize = Math.max(inSampleSize, 1);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
