/*
 * Starts the job service on every broadcast it receives, ignoring the intent's action and extras.
 */
package cn.ixnoro.job.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ixnoro.job.service.JobService;

/**
 * 开机完毕广播接收者。
 * 
 */
public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		JobService.actionStart(context);
	}

}
