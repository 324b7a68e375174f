package cn.ixnoro.job.image;

import android.graphics.Bitmap;

/**
 * Result of one ImageLoader request, on the main thread.
 */
public abstract class ImageLoadListener {

	/**
	 * Called by DisplayTask; a null bitmap means the load failed.
	 */
	public void onImageLoaded(String uri, Bitmap bitmap) {
		if (bitmap != null) {
			onLoadComplete(uri, bitmap);
		} else {
			onLoadFailed(uri);
		}
	}

	public abstract void onLoadComplete(String uri, Bitmap bitmap);

	public abstract void onLoadFailed(String uri);
}
