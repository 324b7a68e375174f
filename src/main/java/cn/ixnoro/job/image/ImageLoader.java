package cn.ixnoro.job.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.ixnoro.job.JobApplication;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads images (thumb, file, http/https uris) off the main thread into views. Results are kept in
 * the app's memory cache by uri and requested size, downloads in the disk cache of AppInitializer.
 * Called on the main thread.
 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * The uri each view waits for, the very String instance of its latest request: PhotoLoaderTask
	 * and DisplayTask compare with ==, so a view given a new uri drops the older result.
	 */
	private final Map<View, String> viewUris = Collections.synchronizedMap(new WeakHashMap<View, String>());
	/**
	 * One lock per uri, so two requests for the same image decode (and download) one at a time.
	 */
	private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();
	private final AtomicBoolean pauseFlag = new AtomicBoolean(false);
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Loads at full size and sets the bitmap on the view.
	 */
	public void displayImage(String uri, ImageView view) {
		displayImage(uri, view, 0, null);
	}

	/**
	 * Loads downsampled toward sizePx pixels and sets the bitmap on the view if it is an ImageView.
	 */
	public void displayImage(String uri, View view, int sizePx) {
		displayImage(uri, view, sizePx, null);
	}

	/**
	 * Loads at full size and hands the result to the listener instead of the view.
	 */
	public void displayImage(String uri, View view, ImageLoadListener listener) {
		displayImage(uri, view, 0, listener);
	}

	private void displayImage(String uri, View view, int sizePx, ImageLoadListener listener) {
		Bitmap bitmap = JobApplication.getInstance().getMemoryCache().get(cacheKey(uri, sizePx));
		if (bitmap != null) {
			// Served at once; any older request for the view no longer matches.
			viewUris.remove(view);
			if (listener != null) {
				listener.onImageLoaded(uri, bitmap);
			} else if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			}
			return;
		}
		viewUris.put(view, uri);
		LoadOptions options = LoadOptions.create().setUri(uri).setSize(sizePx).setView(view)
				.setListener(listener).setLock(getLock(uri));
		executor.submit(new PhotoLoaderTask(this, options, handler));
	}

	private ReentrantLock getLock(String uri) {
		synchronized (uriLocks) {
			ReentrantLock lock = uriLocks.get(uri);
			if (lock == null) {
				lock = new ReentrantLock();
				uriLocks.put(uri, lock);
			}
			return lock;
		}
	}

	public String getViewUri(View view) {
		return viewUris.get(view);
	}

	public void removeView(View view) {
		viewUris.remove(view);
	}

	/**
	 * Failed loads (null) are not cached.
	 */
	public void putBitmap(String uri, int sizePx, Bitmap bitmap) {
		if (bitmap != null) {
			JobApplication.getInstance().getMemoryCache().put(cacheKey(uri, sizePx), bitmap);
		}
	}

	/**
	 * A bitmap downsampled for one size is no answer for another.
	 */
	private static String cacheKey(String uri, int sizePx) {
		return sizePx + " " + uri;
	}

	/**
	 * While set, loader tasks wait on it before loading.
	 */
	public AtomicBoolean getPauseFlag() {
		return pauseFlag;
	}
}
