// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent). Analytics is a service
// that is not rebuilt: every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
