/*
 * Same helpers for support-library FragmentActivity pages: a loading dialog driven by a LOADING
 * broadcast on this class's name, a finish-all broadcast, page statistics, and auto-login after a
 * return from the background. showLoading arms a delayed broadcast, the receiver keeps re-posting
 * it every 100 ms and decides when to show or dismiss, and hideLoading only flips a flag the
 * receiver reads. onStop and onRestart share a default-preferences boolean: the first writes
 * whether the app is still on top, the second logs in again when it is false.
 */
package cn.ixnoro.job;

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
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.ixnoro.job.statistics.ActionLogger;
import cn.ixnoro.job.util.AutoLoginManager;
import cn.ixnoro.job.util.Utils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Per-class action prefix; instances of one subclass share a LOADING action and react to each
	 * other's ticks.
	 */
	private String pageName = getClass().getName();
	private boolean loading = false;
	private int loadingCount = 0;// 用来控制隐藏时调用的次数
	private Handler handler;
	private ProgressDialog loadingDialog;

	/**
	 * Example: showLoading at time 0, hideLoading at 2 s. The tick near 300 ms shows the dialog
	 * with count 1, ticks up to about 800 ms raise it to 6, polling continues while loading, and
	 * the first tick after 2 s dismisses it.
	 */
	private BroadcastReceiver loadingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.ixnoro.job.intent.action.PAGE_FINISH")) {
				finish();
			} else if (action.equals(pageName + ".LOADING")) {
				if (loadingCount == 0) {
					// With count 0 and loading cleared, the tick does nothing and the chain ends.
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

	/**
	 * Call after onCreate, since handler is made there; each call restarts the count for a new
	 * load and only updates the message on the reused dialog.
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

	protected void hideLoading() {
		loading = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay paired with the unregister in onDestroy; both actions go through the one
		// filter built below.
		registerReceiver(loadingReceiver, buildIntentFilter());
		ActionLogger.logPageView(getClass().getSimpleName());// 公用加上页面发送统计数据
		handler = new Handler();
		Utils.sendBroadcast2("cn.ixnoro.job.intent.action.UPLOAD_ACTION_LOG");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loadingReceiver);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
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
		// 开启页面统计
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		/*
		 * 程序被手机任务切换从后台置于前台也会调用的方法
		 */
		super.onRestart();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to false, so a restart before onStop has ever stored a value also runs
		// auto-login.
		boolean isCurrentRunningForeground = sp.getBoolean(
				"isCurrentRunningForeground", false);
		if (!isCurrentRunningForeground) {
			AutoLoginManager.getInstance().autoLogin(this);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isCurrentRunningForeground", true);
			editor.commit();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// A one-second delay before reading the top activity lets a page of this app opened in the
		// meantime take the top slot; the result overwrites the preference onRestart reads.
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
		// Needs both values and a top class under the package, e.g. "cn.ixnoro.job.PageAbout"
		// under "cn.ixnoro.job".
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
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		// The top activity of the first task decides the result; no tasks gives null.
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
