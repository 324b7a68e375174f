/*
 * Carries request outcomes from a worker thread to the thread that built this object, through an
 * Android Handler bound to that thread's Looper. Senders put a code in arg1: 4 and 5 run onStart
 * and onEnd, 0 parses the response and calls onSuccess, and any other code shows an error toast.
 * The three hooks are empty here and do work only when overridden.
 */
package cn.ixnoro.job.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResponseHandler {
    
	private Handler handler;

	public ResponseHandler() {
		// The Handler exists only if the constructing thread has a Looper; messages are then
		// handled on that thread.
		if (Looper.myLooper() != null) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.arg1 == 0) {
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (HashMap<String, Object>) msg.obj;
						String responseString = (String) data.get("response");
						RequestParams requestParams = (RequestParams) data.get("params");
						JSONObject response = JsonHelper.parseJson(responseString);
						// A negative check result shows the common_auth_error message instead of
						// calling onSuccess.
						if (JsonHelper.checkResult(response) >= 0) {
							onSuccess(response, requestParams);
						} else {
							showError(3);
						}
					} else if (msg.arg1 == 4) {
						onStart();
					} else if (msg.arg1 == 5) {
						onEnd();
					} else {
						showError(msg.arg1);
					}
					return true;
				}
			});
		}
	}

	public void onSuccess(JSONObject response, RequestParams params) {
		
	}

	public void sendStatus(int status) {
		// Sends a bare code with null response and params; run uses it for 1 (empty reply) and 2
		// (no network or retries stopped).
		sendResult(status, null, null);
	}

	public void sendResult(int status, String responseString, RequestParams params) {
		Map<String, Object> data = new HashMap<String, Object>();
		Message msg = handler.obtainMessage();
		msg.arg1 = status;
		data.put("response", responseString);
		data.put("params", params);
		msg.obj = data;
		handler.sendMessage(msg);
	}

	public void showError(int status) {
		int stringId;
		if (status == 3) {
			stringId = R.string.common_auth_error;
		} else if (status == 1) {
			stringId = R.string.common_server_error;
		} else if (status == 2) {
			stringId = R.string.common_network_error;
		} else {
			stringId = R.string.common_unknown_error;
		}
		Toast.makeText(JobApplication.getInstance(), stringId, Toast.LENGTH_SHORT).show();
	}

	public void notifyStart() {
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

	public void notifyEnd() {
		Message msg = handler.obtainMessage();
		msg.arg1 = 5;
		handler.sendMessage(msg);
	}

	public void onStart() {

	}

	public void onEnd() {

	}

}
