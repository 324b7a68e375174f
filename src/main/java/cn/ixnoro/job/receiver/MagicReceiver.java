/*
 * Starts the job service only when it is not already running. Whatever broadcast arrives, it asks
 * ActivityManager for the running services and compares each entry's class name with JobService's
 * fully qualified name. It calls JobService.actionStart only when no entry matches.
 */
package cn.ixnoro.job.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ixnoro.job.service.JobService;
import cn.ixnoro.job.util.LogUtil;

import java.util.List;

/**
 * 检查 JobService 是否在运行，未运行则启动。
 * 
 */
public class MagicReceiver extends BroadcastReceiver {

	private static final String TAG = MagicReceiver.class.getSimpleName();

	public MagicReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.log(TAG, "======> Fire Magic, check service");
		if (intent != null) {
			LogUtil.log(TAG, "======> Fire Magic : " + intent.getAction());
		}

		boolean jobServiceStart = false;
		String jobClass = JobService.class.getName();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE sets no practical cap on the list, so a running JobService cannot be
		// left out of it and then started a second time.
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		int size = services.size();
		for (int i = 0; i < size; i++) {
			// The loop breaks at the first match. A single entry with JobService's class name is
			// enough to skip the start.
			if (services.get(i).service.getClassName().equals(jobClass)) {
				jobServiceStart = true;
				break;
			}
		}

		if (!jobServiceStart) {
			JobService.actionStart(context);
		}
	}
}
