/*
 * Reads and writes the app's persisted user settings as static calls over one private
 * SharedPreferences file named after this class. Every setter funnels into putValue, which opens
 * an editor, stores the value under a fixed key and commits it synchronously. Every getter reads
 * the same key with its own default. clearUserData resets the signed-in user's keys. It leaves the
 * guide flags, the version-check time, the message-tip setting and the fake name and icon as they
 * were.
 */
package cn.ixnoro.job.event;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ixnoro.job.JobApplication;

public class Preferences {
	
	/**
	 * Opened lazily by getPrefs and then reused for the rest of the process.
	 */
	private static SharedPreferences prefs;
	
	private static final String prefsName = Preferences.class.getSimpleName();
	
	/**
	 * Synchronized so the file is opened once even when the first calls arrive on several threads
	 * together.
	 */
	public static synchronized SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = JobApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	public static void setLastCheckVersion(long time) {
		putValue("last_check_version", time);
	}
	
	/**
	 * Returns 0 when no time has been stored.
	 */
	public static long getLastCheckVersion() {
		return getPrefs().getLong("last_check_version", 0);
	}
	
	public static void setToken(String token) {
		putValue("token", token);
	}
	
	public static String getToken() {
		return getPrefs().getString("token", "");
	}
	
	public static void setUserName(String userName) {
		putValue("user_name", userName);
	}
	
	public static String getUserName() {
		return getPrefs().getString("user_name", "");
	}
	
	public static void setIconUrl(String iconUrl) {
		putValue("icon_url", iconUrl);
	}
	
	public static String getIconUrl() {
		return getPrefs().getString("icon_url", "");
	}
	
	public static void setIconExtName(String extName) {
		putValue("icon_extname", extName);
	}
	
	public static String getIconExtName() {
		return getPrefs().getString("icon_extname", "");
	}
	
	public static void setUserType(int userType) {
		putValue("user_type", userType);
	}
	
	public static int getUserType() {
		return getPrefs().getInt("user_type", 0);
	}

	
	public static void setSkypeAccount(String skypeAccount) {
		putValue("skype_account", skypeAccount);
	}
	
    public static String getSkypeAccount() {
		return getPrefs().getString("skype_account", "");
	}
    
	public static void setFirstGuideShown(boolean show) {
		putValue("key_first_guide", show);
	}
	
	public static boolean isFirstGuideShown() {
		return getPrefs().getBoolean("key_first_guide", false);
	}
	
	public static void setPushId(String pushId) {
		putValue("key_push_id", pushId);
	}
	
	public static String getPushId() {
		return getPrefs().getString("key_push_id", "");
	}
	
	public static void setAppointGuideShown(boolean appointGuide) {
		putValue("key_appoint_guide", appointGuide);
	}
	
	public static boolean isAppointGuideShown() {
		return getPrefs().getBoolean("key_appoint_guide", false);
	}
    
    public static void setAcceptInterview(boolean accept) {
		putValue("accept_interview", accept);
	}
	
	/**
	 * Defaults to true, the same value clearUserData writes back, so a cleared user and a fresh
	 * install read alike.
	 */
	public static boolean isAcceptInterview() {
		return getPrefs().getBoolean("accept_interview", true);
	}
	
    public static void setUserId(int userId) {
		putValue("user_id", userId);
	}
	
	public static int getUserId() {
		return getPrefs().getInt("user_id", 0);
	}
	
	public static void setReceiveMsgTip(boolean show) {
		putValue("receive_msg_tip", show);
	}
	
	/**
	 * Defaults to true when the key has never been written.
	 */
	public static boolean isReceiveMsgTip() {
		return getPrefs().getBoolean("receive_msg_tip", true);
	}
	
	/**
	 * Each putValue call commits on its own, so this performs ten separate synchronous writes. The
	 * values written match the getters' defaults, for example user_id 0 and token empty.
	 */
	public static void clearUserData() {
		putValue("user_id", 0);
		putValue("token", "");
		putValue("user_name", "");
		putValue("user_type", 0);
		putValue("icon_url", "");
		putValue("icon_extname", "");
		putValue("user_job_cate", 0);
		putValue("skype_account", "");
	    putValue("key_push_id", "");
	    putValue("accept_interview", true);		
	}
	
	/**
	 * Picks the editor method from the runtime type: String goes to putString, Integer to putInt,
	 * Long to putLong and Boolean to putBoolean. Any other type, including null, writes nothing,
	 * though commit still runs. An int argument such as 0 autoboxes to Integer. commit blocks
	 * until the write finishes, so calling this on a UI thread does file I/O there.
	 */
	private static void putValue(String key, Object value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		if (value instanceof String) {
			editor.putString(key, String.valueOf(value));
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);			
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		}
		editor.commit();
	}
	
	public static void setFakeUserName(String fakeName) {
		putValue("user_fake_name", fakeName);
	}
	
	public static String getFakeUserName() {
		return getPrefs().getString("user_fake_name", "");
	}
	
	public static void setFakeIconUrl(String fakeIconUrl) {
		putValue("user_fake_icon_url", fakeIconUrl);
	}
	
	public static String getFakeIconUrl() {
		return getPrefs().getString("user_fake_icon_url", "");
	}
	
	
	public static void setJobCate(int jobCate) {
		putValue("user_job_cate", jobCate);
	}
	  
	public static int getJobCate() {
		 return getPrefs().getInt("user_job_cate", 0);
	}
	

}
