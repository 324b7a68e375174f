package cn.ixnoro.job.image;

import android.content.Context;

import cn.ixnoro.job.util.Utils;

import java.io.File;

/**
 * Sets up the image disk cache: downloaded images are kept in Utils.getImageCacheDir(), one file
 * per URL, named by the URL's MD5.
 */
public class AppInitializer {

	private static File cacheDir;

	/**
	 * Called once from JobApplication.onCreate.
	 */
	public static void init(Context context) {
		cacheDir = Utils.getImageCacheDir();
	}

	/**
	 * The cache file for an http(s) image; it may not exist yet.
	 */
	public static File getCacheFile(String uri) {
		return new File(cacheDir, Utils.md5Hex(uri));
	}
}
