// Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK). Sends a random 4-digit code to the phone
// number as an SMS through SmsManager, remembers it per number, checks a submitted code against it
// and reports each event to the registered handlers on the main thread.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the real SDK, whose servers send and check the code, this stub texts a random four-digit
 * code from the device and checks submissions against the last code kept for that country and
 * number.
 */
public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Random random = new SecureRandom();

	/**
	 * Empty in this stub, so the app key and secret are ignored.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		try {
			SmsManager.getDefault().sendTextMessage(phone, null, "验证码：" + code, null, null);
			codes.put(country + " " + phone, code);
			report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} catch (RuntimeException ex) {
			report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, ex);
		}
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(codes.get(country + " " + phone))) {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
		} else {
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new IllegalArgumentException("wrong verification code for " + phone));
		}
	}

	private static void report(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : handlers) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
