/*
 * Delivers a decoded bitmap after PhotoLoaderTask posts it to a Handler. A synchronous request
 * with a listener gets the bitmap directly. Otherwise the result is used only if the view still
 * maps to the same URI object, and only then is it handed to the loader's cache.
 */
package cn.ixnoro.job.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class DisplayTask implements Runnable {
	private final Bitmap bitmap;
	private final LoadOptions info;
	private final ImageLoader loader;
	
	public DisplayTask(Bitmap bitmap, LoadOptions info, ImageLoader loader) {
		this.bitmap = bitmap;
		this.info = info;
		this.loader = loader;
	}
	
	@Override
	public void run() {
		if (info.sync && info.listener != null) {
			info.listener.onImageLoaded(info.uri, bitmap);
		} else if (info.uri == loader.getViewUri(info.view)) {
			if (info.listener != null) {
				info.listener.onImageLoaded(info.uri, bitmap);
			} else if (info.view instanceof ImageView && bitmap != null) {
				((ImageView) info.view).setImageBitmap(bitmap);
			}
			loader.removeView(info.view);
			loader.putBitmap(info.uri, info.reqSize, bitmap);
		}
	}

}
