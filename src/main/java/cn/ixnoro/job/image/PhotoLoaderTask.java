/*
 * Loads one image on a worker thread and hands the result to a Handler. run waits while the
 * loader's pause flag is set. Then, under the request's lock, it decodes a bitmap from a thumbnail
 * id, a local file or an HTTP(S) URL cached to disk, and posts a DisplayTask. A request whose view
 * now shows a different URI is dropped without loading. decodeFile samples large images down and
 * applies EXIF rotation, and downloadFile fetches with gzip support.
 */
package cn.ixnoro.job.image;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Images.Thumbnails;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.util.IOUtil;
import cn.ixnoro.job.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

public class PhotoLoaderTask implements Runnable {
	private final ImageLoader loader;
	private final LoadOptions info;
	private final Handler handler;

	
	public PhotoLoaderTask(ImageLoader loader, LoadOptions info, Handler handler) {
		this.loader = loader;
		this.info = info;
		this.handler = handler;
	}

	@Override
	public void run() {		
		// Another thread must call notify on this same flag object after clearing it. An interrupt
		// while waiting abandons the request.
		AtomicBoolean pause = loader.getPauseFlag();
		synchronized (pause) {
			// Block until loading is resumed
			while (pause.get()) {
				try {
					pause.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		
		// The lock is taken before the staleness check and held through the load, so tasks sharing
		// this lock object decode one at a time.
		ReentrantLock lock = info.lock;		
		lock.lock();
		if (info.sync || isCurrentRequest()) {
			Bitmap bitmap;
			try {
				bitmap = loadBitmap(info.uri, info.reqSize);
			} finally {
				lock.unlock();
			}
			// The post happens after the unlock, so delivery never waits on the lock.
			DisplayTask task = new DisplayTask(bitmap, this.info, this.loader);
			handler.post(task);
		} else {
			lock.unlock();
		}
	}
	
	/**
	 * Dispatches on the URI scheme. Any other scheme returns null, as does a thumb URI whose
	 * trailing id is not positive.
	 */
	static Bitmap loadBitmap(String imageUri, int reqSize) {
		Bitmap bitmap = null;
		Uri uri = Uri.parse(imageUri);
		String scheme = uri.getScheme();	
		if (scheme.equals("thumb")) {
			long id = ContentUris.parseId(uri);
			if (id > 0) {
				bitmap = Thumbnails.getThumbnail(
					JobApplication.getInstance().getContentResolver(),
					id, Thumbnails.MINI_KIND, null
				);
			}
		} else if (scheme.equals("file")) {
			bitmap = decodeFile(new File(uri.getPath()), reqSize);			
		} else if (scheme.equals("http") || scheme.equals("https")) {
			// A cached file is reused without any freshness check; only a missing file triggers a
			// download. A failed download leaves no file, so decoding then yields null.
			File file = AppInitializer.getCacheFile(imageUri);
			if (!file.exists()) {
				downloadFile(file, imageUri);
			}
			bitmap = decodeFile(file, reqSize);
		}
		return bitmap;
	}
	
	/**
	 * True only when the view's current URI is the very same String object as this request's, not
	 * merely an equal string.
	 */
	private boolean isCurrentRequest() {
		String uri = loader.getViewUri(info.view);
		return uri == info.uri;
    }
    
    /**
     * Returns null when the file cannot be opened or decoded. A missing or unreadable EXIF block
     * leaves rotate at 0, and orientations other than the three rotations, such as flips, are
     * ignored.
     */
    public static Bitmap decodeFile(File file, int reqSize) {
    	int rotate = 0;
    	try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			if (exif != null) {
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
				}
			}
		} catch (IOException e1) {}
    	   	
    	FileInputStream fis = null;
    	Bitmap bitmap = null;
    	
    	
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory but dropping
		// alpha. The 32 KB array is handed to the decoder as scratch space.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inTempStorage = new byte[32 * 1024];
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
    	try {
    		fis = new FileInputStream(file);
    		FileDescriptor fd = fis.getFD();	
    		// With a reqSize of 0 or less the image decodes at full size. Otherwise a bounds-only
    		// pass fills outWidth and outHeight so the sample size can be chosen before the real
    		// decode.
    		if (reqSize > 0) {
    			opts.inJustDecodeBounds = true;
        		BitmapFactory.decodeFileDescriptor(fd, null, opts);
        		
        		opts.inSampleSize = calculateInSampleSize(opts, reqSize, reqSize);
        		opts.inJustDecodeBounds = false;
    		}
    		bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
    		if (rotate > 0 && bitmap != null) {
    			Matrix matrix = new Matrix();
    	    	// Rotates about the centre. createBitmap returns a bitmap sized to the rotated
    	    	// bounds, so a 90 or 270 degree turn swaps width and height.
    	    	matrix.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    	    	Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 
    	    		0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true
    	    	);
    	    	// createBitmap can return the source itself, so the original is recycled only when
    	    	// a distinct copy came back.
    	    	if (rotateBitmap != bitmap) {
    	    		bitmap.recycle();
    	    		bitmap = rotateBitmap;
    	    	}
    		}
    		return bitmap;
    	} catch (IOException e) {
    	} finally {
    		IOUtil.closeQuietly(fis);
    	}
    	return null;
    }
    
    /**
     * On any IOException the partial file is deleted, so a later loadBitmap finds it missing and
     * downloads again. The method reports no failure to its caller.
     */
    public static void downloadFile(File file, String url) {
    	HttpURLConnection conn = null;
    	InputStream is = null;
		OutputStream os = null;
		try {
			URL connUrl = new URL(url);
			conn = (HttpURLConnection) connUrl.openConnection();
			// Allows 5 seconds to connect and 20 seconds between reads; exceeding either raises an
			// IOException, which is handled below.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.connect();
			
			String encoding = conn.getContentEncoding();
			InputStream is1 = new BufferedInputStream(conn.getInputStream(), 8192);
			is = is1;
			// gzip was only requested, so the stream is unwrapped only when the response's
			// Content-Encoding says it was applied.
			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(is1);
			}

			os = new BufferedOutputStream(new FileOutputStream(file), 8192);
			IOUtil.copy(is, os);
		} catch (IOException e) {
			LogUtil.log("PhotoLoaderTask", "IOException", e);
			// The output is closed before the delete so the file handle is released first; the
			// finally block closes it again.
			IOUtil.closeQuietly(os);
			file.delete();
		} finally {							
			IOUtil.closeQuietly(is);
			IOUtil.closeQuietly(os);
			if (conn != null) {
				conn.disconnect();
			}
		}
    }

	/**
	 * Picks the smaller of the rounded height and width ratios, so the image is cut down by the
	 * factor of its tighter side. Example: a 1000x800 image with a request of 200 gives
	 * heightRatio 5 and widthRatio 4, so the result is 4, roughly 250x200. An image already within
	 * bounds keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {	
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;

	}
}
