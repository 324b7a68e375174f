/*
 * Uploads pending action logs through ActionLogger on every start command and whenever the upload
 * broadcast arrives, with the receiver registered for the whole life of the service.
 */
package cn.ixnoro.job.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.ixnoro.job.statistics.ActionLogger;

/**
 * 任务服务：每次启动时，以及页面发出 UPLOAD_ACTION_LOG 广播时，上报待传的操作日志。
 */
public class JobService extends Service {

	/**
	 * A receiver registered without a handler gets onReceive on the main thread, like
	 * onStartCommand, so both upload paths start from the same thread.
	 */
	private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ActionLogger.uploadActionLogs();
		}
	};

	public static void actionStart(Context context) {
		context.startService(new Intent(context, JobService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once per service instance, while onStartCommand runs on each start, so the
		// receiver is registered once and dropped again in onDestroy.
		registerReceiver(uploadReceiver, new IntentFilter("cn.ixnoro.job.intent.action.UPLOAD_ACTION_LOG"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, where the upload's ResponseHandler must be created.
		ActionLogger.uploadActionLogs();
		// START_STICKY lets the system recreate the service after killing it, possibly with a null
		// intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
