/*
 * Process-wide setup run once at start: analytics settings, a default crash handler, app version
 * and device id stored in AppConfig, image setup, a memory cache and the background job service.
 * Static state holds the instance and the last storage check. getInstance and isNetworkAvailable
 * read the instance set in onCreate, so they give null or fail before it runs.
 */
package cn.ixnoro.job;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.ixnoro.job.crash.LoggingCrashHandler;
import cn.ixnoro.job.image.AppInitializer;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.service.JobService;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class JobApplication extends Application {

	private static JobApplication instance = null;
	private static boolean storageReadable = false;
	private static boolean storageWritable = false;

	private LRULimitedMemoryCache memoryCache;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so code called later in onCreate can reach getInstance.
		instance = this;
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// 设置异常捕获
		Thread.setDefaultUncaughtExceptionHandler(new LoggingCrashHandler());
		initAppInfo();
		AppInitializer.init(this);
		// Example: a max heap of 64 MB (67108864 bytes) gives a cache limit of 13421772 bytes
		// after the int cast.
		long availableMemory = Runtime.getRuntime().maxMemory();

		// 创建LRULimitedMemoryCache，传入最大可用的缓存数
		// 缓存数量为系统提供的最大可用缓存数的20%
		memoryCache = new LRULimitedMemoryCache((int) (availableMemory * 0.2));
		// 创建任务服务
		startJobServiceIfNeeded();
	}

	public static JobApplication getInstance() {
		// Null until onCreate has run.
		return instance != null ? (JobApplication) instance
				.getApplicationContext() : null;
	}

	private void initAppInfo() {
		try {
			// Version and device id share one try, so a NameNotFoundException leaves both unset in
			// AppConfig.
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			AppConfig.getInstance().setAppVersion(pInfo.versionName);
			AppConfig.getInstance().setAppVersionCode(pInfo.versionCode);
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// A null or empty device id is replaced by a fixed value so AppConfig always gets a
			// non-empty string.
			if (TextUtils.isEmpty(imei)) {
				imei = "123456789";
			}
			AppConfig.getInstance().setImei(imei);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/***
	 * 存储是否可用
	 * 
	 * @return
	 */
	public static boolean isStorageAvailable() {
		// Rechecks the state on each call; true only for MEDIA_MOUNTED, since read-only leaves
		// storageWritable false.
		updateStorageState();
		return storageReadable && storageWritable ? true : false;
	}

	private static void updateStorageState() {
		// SD卡是否挂载
		String state = Environment.getExternalStorageState();
		// 如果获取到的是 MEDIA_MOUNTED 说明当前的SD卡可读可写
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			storageWritable = storageReadable = true;
		}
		// 如果获取到的是 MEDIA_MOUNTED_READ_ONLY 说明当前的SD卡可读，但不可写
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			storageReadable = true;
			storageWritable = false;
		} else {
			storageReadable = storageWritable = false;
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager conn = (ConnectivityManager) instance
				.getSystemService(CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as unavailable.
		NetworkInfo net = conn.getActiveNetworkInfo();
		if (net != null && net.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public LRULimitedMemoryCache getMemoryCache() {
		return memoryCache;
	}

	/**
	 * Starts JobService only when no running service has its class name; Integer.MAX_VALUE asks
	 * for the whole list.
	 */
	private void startJobServiceIfNeeded() {
		boolean jobServiceStart = false;
		String jobClass = JobService.class.getName();
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = manager
				.getRunningServices(Integer.MAX_VALUE);
		int size = runningService.size();
		for (int i = 0; i < size; i++) {
			if (runningService.get(i).service.getClassName().equals(jobClass)) {
				jobServiceStart = true;
				break;
			}
		}
		if (!jobServiceStart) {
			JobService.actionStart(this);
		}
	}
}
