/*
 * Handles push broadcasts, branching on an integer "action" extra. With action 10001, a JSON
 * payload is turned into in-app broadcasts, flag updates, a vibration and optionally a system
 * notification that opens a page. With action 10002, a new client id is reported to the server
 * when it differs from the stored push id and a token is stored. The stored push id changes only
 * after the server answers with resultCode 100, so a failed registration keeps the old id and the
 * next 10002 broadcast tries again. A payload handled without an exception is then acknowledged to
 * the server through reportReceivedLog.
 */
package cn.ixnoro.job.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.ixnoro.job.PageHideInterviewFeedback;
import cn.ixnoro.job.PageInterviewerMain;
import cn.ixnoro.job.PageMain;
import cn.ixnoro.job.PageMessageDetail;
import cn.ixnoro.job.R;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.MessageGroup;
import cn.ixnoro.job.util.LogUtil;
import cn.ixnoro.job.util.Utils;

import org.json.JSONObject;

/**
 * 处理推送消息广播。
 * 
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String logTag = PushReceiver.class.getSimpleName();
	/**
	 * Reassigned at the start of every onReceive, before showPushNotification can call vibrate on
	 * it.
	 */
	private Vibrator vibrator;

	/**
	 * 收到消息推送的处理入口。
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		Bundle b = intent.getExtras();
		// Action values other than 10001 and 10002 match no case and are ignored.
		switch (b.getInt("action")) {
		case 10001: // 收到透传消息
			byte[] payload = b.getByteArray("payload");
			if (payload != null) {
				// Decodes the bytes with the platform default charset. Blank text is dropped
				// before any JSON parsing.
				String data = new String(payload);
				LogUtil.log(logTag, "=====> payload : " + data);
				if (!TextUtils.isEmpty(data)) {
					showPushNotification(context, data);
				}
			}
			break;
		case 10002: // 收到客户端ID
			String cid = b.getString("clientid");
			LogUtil.log(logTag, "=======> client id " + cid);

			if (!TextUtils.isEmpty(cid)) {
				String pushId = Preferences.getPushId();
				// The comparison ignores case. Because equalsIgnoreCase(null) is false, a missing
				// stored id also counts as a change and triggers registration.
				if (!cid.equalsIgnoreCase(pushId)) { // 客户端ID发生变化
					// Registration waits until a token is stored. Until then the stored push id
					// stays unchanged, so a later 10002 broadcast can report it.
					if (!TextUtils.isEmpty(Preferences.getToken())) {
						registerDevice(cid); // 上报新的客户端ID
					}
				}
			}
			break;
		}
	}
	
	/**
	 * 设备注册。
	 */
	private void registerDevice(String pushId) {
		RequestParams param = Utils.buildCommonParams();
		param.put("pushId", pushId);

		ApiClient.getInstance().request(APIConfig.API.RegisterDevice, param, new ResponseHandler() {
			@Override
			public void onSuccess(JSONObject content, RequestParams params) {
				if (JsonHelper.getInt(content, "resultCode") == 100) {
					// The id is read back from the request params, so the value saved is exactly
					// the one the server accepted.
					String pushId = params.getValue("pushId");
					Preferences.setPushId(pushId);
				}
			}
			
			@Override
			public void showError(int resultCode) {
			}
		});
	}
	
	/**
	 * 显示通知。
	 */
	private void showPushNotification(Context context, String data) {
		try {
			JSONObject json = new JSONObject(data);
			int pushLogId = JsonHelper.getInt(json, "pushLogId");
			int type = JsonHelper.getInt(json, "type");
			String title = JsonHelper.getString(json, "title");
			String desc = JsonHelper.getString(json, "desc");
			JSONObject extData = JsonHelper.getObject(json, "extData");

			// notifyId and intent keep these defaults on the foreground paths and for types with
			// no case, such as type 3. No system notification is built then, but the receipt is
			// still reported.
			int notifyId = 0;
			Intent intent = null;
			switch (type) {
			case 1: { // 求职者面试记录
				// The app counts as foreground only when it is not in the background and the
				// screen is not locked. Otherwise the event posts a notification that opens a
				// page.
				if (!Utils.isAppInBackground() && !Utils.isScreenLocked()) { // 应用在前台
					notifyWithoutIntent(context);
					vibrator.vibrate(300);

					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");

					AppConfig.getInstance().setNewRecordFlag(true);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPOINTMENT");
				} else { // 应用在后台或锁屏
					// Each type has its own id (100, 101, 102, 103). It is used both as the
					// notification id and as the PendingIntent request code, so a new push
					// replaces the earlier notification of the same type only.
					notifyId = 100;
					intent = createMainIntent(context);

					AppConfig.getInstance().setNewRecordFlag(true);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
				}
				break;
			}
			case 2: { // 面试官面试记录
				if (!Utils.isAppInBackground() && !Utils.isScreenLocked()) { // 应用在前台
					notifyWithoutIntent(context);
					vibrator.vibrate(300);

					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD");
					AppConfig.getInstance().setNewRecordFlag(true);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
				} else { // 应用在后台或锁屏
					notifyId = 101;
					intent = createInterviewerIntent(context);

					AppConfig.getInstance().setNewRecordFlag(true);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD");
				}
				break;
			}
			case 4: // 私聊消息
			case 6: {
				if (!Utils.isAppInBackground() && !Utils.isScreenLocked()) { // 应用在前台
					// When a chat screen is showing, the message is handed to it by broadcast
					// alone, with no sound, vibration or unread flag.
					if (AppConfig.getInstance().isDisplayMsgDetail()) { // 在聊天界面，直接广播消息
						broadcastMessagePush(extData);
					} else if (AppConfig.getInstance().isDisplayMsgGroup()) {
						AppConfig.getInstance().setNewMessageFlag(true);
						Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH");
						Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_GROUP_REFRESH");
						vibrator.vibrate(300);
					} else {
						notifyWithoutIntent(context);
						vibrator.vibrate(300);

						AppConfig.getInstance().setNewMessageFlag(true);
						Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH");
						Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_GROUP_REFRESH");
					}
				} else { // 应用在后台或锁屏
					notifyId = 102;
					// The intent is built from extData's target user, so tapping the notification
					// opens that conversation.
					intent = createMessageDetailIntent(context, extData);

					AppConfig.getInstance().setNewMessageFlag(true);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH");
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_GROUP_REFRESH");
				}
				break;
			}
			// Interview feedback always builds a notification, whether or not the app is in the
			// foreground, and sends no broadcasts.
			case 5: { // 面试反馈
				notifyId = 103;
				intent = createFeedbackIntent(context);
				break;
			}
			}

			if (intent != null) { // 需要跳转时显示通知
				// FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the
				// same request code. For chat pushes, the latest message's target user is the one
				// opened.
				PendingIntent pIntent = PendingIntent.getActivity(context, notifyId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (pIntent != null) {
					Notification.Builder builder = new Notification.Builder(context);
					builder.setSmallIcon(R.drawable.ic_launcher);
					builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
					builder.setAutoCancel(true);
					builder.setWhen(System.currentTimeMillis());
					builder.setTicker(title);
					builder.setContentTitle(title);
					builder.setContentText(desc);
					builder.setContentIntent(pIntent);

					Notification notify = buildNotification(builder);
					// Lights and the default sound are added to the built Notification after the
					// builder step, through its flags and defaults fields.
					notify.flags |= Notification.FLAG_SHOW_LIGHTS;
					notify.defaults |= Notification.DEFAULT_SOUND;
					notify.defaults |= Notification.DEFAULT_LIGHTS;

					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(notifyId, notify);
				}
			}

			// Runs after any notification work. It is skipped only when parsing or notifying
			// throws and control jumps to the catch.
			reportReceivedLog(pushLogId); // 上报已接收。
		} catch (Exception e) {
			LogUtil.log(logTag, "=====> push notification error : " + e);
		}
	}

	/**
	 * 上报已接收。
	 */
	private void reportReceivedLog(int pushLogId) {
		// Log ids below 1 are not reported. Both server callbacks are empty, so a failed report is
		// neither retried nor logged.
		if (pushLogId >= 1) {
			RequestParams param = Utils.buildCommonParams();
			param.put("logId", pushLogId);

			ApiClient.getInstance().request(APIConfig.API.ReceivePush, param, new ResponseHandler() {
				@Override
				public void onSuccess(JSONObject content, RequestParams params) {
				}

				@Override
				public void showError(int resultCode) {
				}
			});
		}
	}

	/**
	 * 构建 Notification。
	 */
	@SuppressLint("NewApi")
	private Notification buildNotification(Notification.Builder builder) {
		Notification notify = null;
		// Notification.Builder.build() exists from API 16. Older releases use the
		// getNotification() call instead.
		if (Build.VERSION.SDK_INT >= 16) {
			notify = builder.build();
		} else {
			notify = builder.getNotification();
		}
		return notify;
	}

	/**
	 * 创建 PageMain Intent。
	 */
	private Intent createMainIntent(Context context) {
		Intent intent = new Intent(context, PageMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 创建 PageInterviewerMain Intent。
	 */
	private Intent createInterviewerIntent(Context context) {
		Intent intent = new Intent(context, PageInterviewerMain.class);
		// The "fromPush" extra lets the target page know it was opened from a notification.
		intent.putExtra("fromPush", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 创建 PageMessageDetail Intent。
	 */
	private Intent createMessageDetailIntent(Context context, JSONObject json) {
		Intent intent = new Intent(context, PageMessageDetail.class);

		MessageGroup group = new MessageGroup();
		// Only the target user's id and name are copied into the MessageGroup passed to the detail
		// page.
		group.mTargetUserId = JsonHelper.getInt(json, "targetUserId");
		group.mTargetUserName = JsonHelper.getString(json, "targetUserName");
		intent.putExtra("group", group);
		intent.putExtra("fromPush", true);
		// The payload's "isSystem" value is passed on under the extra key "debug_system".
		intent.putExtra("debug_system", JsonHelper.getBoolean(json, "isSystem"));

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 广播私聊消息。
	 */
	private void broadcastMessagePush(JSONObject json) {
		int targetUserId = JsonHelper.getInt(json, "targetUserId");
		String content = JsonHelper.getString(json, "content");
		long ctime = JsonHelper.getLong(json, "createDate");
		String targetUserIcon = JsonHelper.getString(json, "targetUserIcon");
		String targetUserExt = JsonHelper.getString(json, "targetUserExt");

		// Extras are given as alternating key and value arguments. The JSON "createDate" value
		// travels under the key "createTime".
		Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_PUSH_RECEIVE", "content", content, "createTime",
				ctime, "targetUserId", targetUserId, "targetUserIcon", targetUserIcon, "targetUserExt", targetUserExt);
	}

	/**
	 * 创建 PageHideInterviewFeedback Intent。
	 */
	private Intent createFeedbackIntent(Context context) {
		Intent intent = new Intent(context, PageHideInterviewFeedback.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 处理无需转跳的消息。
	 */
	private void notifyWithoutIntent(Context context) {
		// Posts a notification that only plays the default sound. It reuses id 102, the chat
		// notification's id, so it replaces any chat notification still showing.
		NotificationManager manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.defaults = Notification.DEFAULT_SOUND;
		manger.notify(102, notification);
	}
}
