package cn.ixnoro.job.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.ixnoro.job.statistics.ActionLogger;

/**
 * 任务服务：每次启动时上报待传的操作日志。
 */
public class JobService extends Service {

	public static void actionStart(Context context) {
		context.startService(new Intent(context, JobService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, where the upload's ResponseHandler must be created.
		ActionLogger.uploadActionLogs();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
