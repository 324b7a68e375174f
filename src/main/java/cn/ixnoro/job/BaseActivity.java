/*
 * Base for plain activities that adds a broadcast-driven loading dialog, page statistics and a
 * foreground check that triggers auto-login. Each instance registers, in onCreate, a receiver for
 * a shared finish action and for its own class name plus ".LOADING". showLoading and that receiver
 * then pass the LOADING action back and forth through short handler delays to show the dialog and
 * later dismiss it. onStop records, a second later, whether an activity of this app is on top, and
 * onRestart reads that preference to decide whether to log in again.
 */
package cn.ixnoro.job;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.ixnoro.job.statistics.ActionLogger;
import cn.ixnoro.job.util.AutoLoginManager;
import cn.ixnoro.job.util.Utils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseActivity extends Activity {

	/**
	 * Full runtime class name, so each subclass listens on its own LOADING action; two live
	 * instances of the same subclass both receive it.
	 */
	private String pageName = getClass().getName();
	private boolean loading = false;
	/**
	 * Reset to 0 by showLoading; 0 means the dialog has not yet been shown for the current load.
	 */
	private int loadingCount = 0;// 用来控制隐藏时调用的次数
	private Handler handler;
	private ProgressDialog loadingDialog;

	/**
	 * Treats LOADING as a 100 ms polling tick. Trace after showLoading: a tick at count 0 shows
	 * the dialog and sets 1; later ticks raise the count to 6 whatever loading is; from 6 on, each
	 * tick keeps polling while loading and otherwise dismisses and stops. So a shown dialog stays
	 * up for at least about 600 ms.
	 */
	private BroadcastReceiver loadingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every live page built on this class receives this action and finishes.
			if (action.equals("cn.ixnoro.job.intent.action.PAGE_FINISH")) {
				finish();
			} else if (action.equals(pageName + ".LOADING")) {
				if (loadingCount == 0) {
					if (loading) {// 如果正在加载就显示对话框
						loadingDialog.show();
						loadingCount++;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Utils.sendBroadcast2(pageName + ".LOADING");
							}
						}, 100);
					}
				} else if (loadingCount <= 5) {
					loadingCount++;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Utils.sendBroadcast2(pageName + ".LOADING");
						}
					}, 100);
				} else {
					if (loading) {
						loadingCount++;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Utils.sendBroadcast2(pageName + ".LOADING");
							}
						}, 100);
					} else {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				}
			}
		}
	};

	protected void showToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs handler, so call only after onCreate. The dialog is built once and reused, and the
	 * first tick comes 300 ms later, so a load that calls hideLoading before then never shows the
	 * dialog.
	 */
	protected void showLoading(String message) {
		loading = true;
		loadingCount = 0;
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(message);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.sendBroadcast2(pageName + ".LOADING");
			}
		}, 300);
	}

	/**
	 * Only clears the flag; a later tick dismisses the dialog once the count has passed 5.
	 */
	protected void hideLoading() {
		loading = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the receiver lives for the whole created
		// lifetime.
		registerReceiver(loadingReceiver, buildIntentFilter());
		ActionLogger.logPageView(getClass().getSimpleName());// 公用加上页面发送统计数据
		handler = new Handler();
		Utils.sendBroadcast2("cn.ixnoro.job.intent.action.UPLOAD_ACTION_LOG");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		unregisterReceiver(loadingReceiver);
	}

	private IntentFilter buildIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.ixnoro.job.intent.action.PAGE_FINISH");
		intentFilter.addAction(pageName + ".LOADING");
		return intentFilter;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		/*
		 * 程序被手机任务切换从后台置于前台也会调用的方法
		 */
		super.onRestart();
		// The flag is written by the thread that onStop starts; false or unset means the app was
		// found in the background, so auto-login runs and the flag is set back to true.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean isCurrentRunningForeground = sp.getBoolean(
				"isCurrentRunningForeground", false);
		if (!isCurrentRunningForeground) {
			// 自动登录
			AutoLoginManager.getInstance().autoLogin(this);
			// 回写数据
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isCurrentRunningForeground", true);
			editor.commit();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The check waits one second on its own thread so that, when this stop comes from opening
		// another page of the app, that page is on top by then. An interrupt ends the thread
		// without writing.
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					// 开启线程判断程序是否在前台
					boolean isCurrentRunningForeground = isAppForeground();
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isCurrentRunningForeground",
							isCurrentRunningForeground);
					editor.commit();
				}
			}.start();
		} catch (Exception e) {
		}
	}

	/**
	 * 程序是否处在前台
	 * 
	 * @return
	 */
	public boolean isAppForeground() {
		String packageName = getAppPackageName(this);
		String topActivityClassName = getTopActivityClassName(this);
		System.out.println("packageName=" + packageName
				+ ",topActivityClassName=" + topActivityClassName);
		// True only if both are known and the top class starts with the package, e.g.
		// "cn.ixnoro.job.PageAbout".
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName)) {
			return true;
		} else {
			return false;
		}
	}

	public String getTopActivityClassName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Only the most recent task is read; an empty or null list gives null, which
		// isAppForeground counts as background.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}

	/**
	 * 获取当前应用程序的包名
	 * 
	 * @param context
	 *            上下文对象
	 * @return 返回包名
	 */
	public String getAppPackageName(Context context) {
		String pkgName = context.getPackageName();
		return pkgName;
	}
}
