/*
 * Runs a password-reset screen. The user enters a phone number, asks for an SMS code, and then
 * submits the code with a new password. SMSSDK handles both the code request and the code check;
 * its results are reposted to smsHandler, so SmsEventCallback handles them on the UI thread. Only
 * a confirmed code check leads to doFindbackPwd, which sends the phone number and password to the
 * FindBackPwd API. findbackCallback then stores the returned user and opens a home page. A
 * 60-second CodeCountdownTask blocks the code button between requests and shares the codeRequested
 * and countingDown flags with the activity.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.LogUtil;
import cn.ixnoro.job.util.Utils;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

public class PageFindbackPwd extends BaseActivity {
	private final static String TAG = PageFindbackPwd.class.getSimpleName();
	private View backView;
	private View phoneInputView;
	private EditText phoneInput;
	private View codeInputView;
	private EditText codeInput;
	private View passwordInputView;
	private EditText passwordInput;
	private ImageView phoneLine;
	private ImageView phoneLineDisabled;
	private ImageView codeLine;
	private ImageView codeLineDisabled;
	private ImageView passwordLine;
	private ImageView passwordLineDisabled;
	
	private ButtonFlat getCodeButton;
	private ButtonRectangle submitButton;
	/**
	 * Built in onCreate on the UI thread, so every message posted from afterEvent is handled
	 * there, whatever thread afterEvent runs on.
	 */
	private Handler smsHandler;
	private CodeCountdownTask countdownTask;
	/**
	 * codeRequested blocks repeat code requests until the countdown ends or is cancelled.
	 * countingDown is the condition the background loop polls, so clearing it lets that loop exit.
	 */
	private boolean codeRequested = false, countingDown;
	/**
	 * Copied from the inputs in submitFindback and read later by doFindbackPwd after the
	 * asynchronous code check. Edits made while waiting are therefore not sent.
	 */
	private String phone, code, password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_findback_pwd);
		
		backView = findViewById(R.id.page_findback_pwd_back);
		phoneInputView = findViewById(R.id.page_findback_pwd_phone_input_view);
		phoneInput = (EditText) findViewById(R.id.page_findback_pwd_phone_input);
		codeInputView = findViewById(R.id.page_findback_pwd_code_input_view);
		codeInput = (EditText) findViewById(R.id.page_findback_pwd_code_input);
		passwordInputView = findViewById(R.id.page_findback_pwd_password_input_view);
		passwordInput = (EditText) findViewById(R.id.page_findback_pwd_password_input);
		phoneLine = (ImageView) findViewById(R.id.page_findback_pwd_phone_line);
		phoneLineDisabled = (ImageView) findViewById(R.id.page_findback_pwd_phone_line_disable);
		codeLine = (ImageView) findViewById(R.id.page_findback_pwd_code_line);
		codeLineDisabled = (ImageView) findViewById(R.id.page_findback_pwd_code_line_disable);
		passwordLine = (ImageView) findViewById(R.id.page_findback_pwd_password_line);
		passwordLineDisabled = (ImageView) findViewById(R.id.page_findback_pwd_password_line_disable);
		getCodeButton = (ButtonFlat) findViewById(R.id.page_find_back_pwd_get_code);
		submitButton = (ButtonRectangle) findViewById(R.id.page_findback_pwd_submit_btn);
		
		backView.setOnClickListener(clickListener);
		getCodeButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		phoneInputView.setOnClickListener(clickListener);
		codeInputView.setOnClickListener(clickListener);
		passwordInputView.setOnClickListener(clickListener);
		
		// Each field shows its highlighted underline while it has focus and its grey underline
		// otherwise.
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					phoneLine.setVisibility(View.VISIBLE);
					phoneLineDisabled.setVisibility(View.INVISIBLE);
				} else {
					phoneLine.setVisibility(View.INVISIBLE);
					phoneLineDisabled.setVisibility(View.VISIBLE);
				}
			}
		});
		
		codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					codeLine.setVisibility(View.VISIBLE);
					codeLineDisabled.setVisibility(View.INVISIBLE);
				} else {
					codeLine.setVisibility(View.INVISIBLE);
					codeLineDisabled.setVisibility(View.VISIBLE);
				}
			}
		});
		
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					passwordLine.setVisibility(View.VISIBLE);
					passwordLineDisabled.setVisibility(View.INVISIBLE);
				} else {
					passwordLine.setVisibility(View.INVISIBLE);
					passwordLineDisabled.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The three watchers share one rule: the submit button turns main_color only when phone,
		// code and password are all non-empty, and font_grey otherwise. Only the colour changes;
		// the button stays clickable, and submitFindback repeats the checks.
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = s.toString();
				String code = codeInput.getText().toString();
				String pwd = passwordInput.getText().toString();
				if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd))
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				else
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = phoneInput.getText().toString();
				String code = s.toString();
				String pwd = passwordInput.getText().toString();
				if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd))
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				else
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = phoneInput.getText().toString();
				String code = codeInput.getText().toString();
				String pwd = s.toString();
				if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd))
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				else
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		smsHandler = new Handler(new SmsEventCallback());
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		EventHandler eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Only packs event into arg1, result into arg2 and the payload into obj; every
				// decision is made later in SmsEventCallback.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsHandler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the SMSSDK handlers stops late events from reaching this closed screen. For the
		// same reason, the countdown is stopped and requests tagged with this activity are
		// cancelled.
		SMSSDK.unregisterAllEventHandler();
		stopCountdown();
		ApiClient.getInstance().cancelRequests(this);
	}

	/**
	 * One listener serves all six clickable views and chooses by view id. The three input rows
	 * only move focus to their EditText, so a tap anywhere on a row starts editing it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.page_findback_pwd_back:
				finish();
				break;
			case R.id.page_find_back_pwd_get_code:
				requestSmsCode();
				break;
			case R.id.page_findback_pwd_submit_btn:
				submitFindback();
				break;
			case R.id.page_findback_pwd_phone_input_view:
				phoneInput.requestFocus();
				break;
			case R.id.page_findback_pwd_code_input_view:
				codeInput.requestFocus();
				break;
			case R.id.page_findback_pwd_password_input_view:
				passwordInput.requestFocus();
				break;
			}
		}
	};
	
	private void requestSmsCode() {
		// Ignored while an earlier countdown runs; CodeCountdownTask clears the flag again in
		// onPostExecute and onCancelled.
		if(!codeRequested) {
			String phone = phoneInput.getText().toString();
			if(TextUtils.isEmpty(phone))
				showToast(R.string.login_phone_hint);
			else {
				// The result arrives later as EVENT_GET_VERIFICATION_CODE in SmsEventCallback,
				// which stops the countdown on failure.
				SMSSDK.getVerificationCode("86", phone);
				codeRequested = true;
				startCountdown();
			}
		}
	}

	private void startCountdown() {
		// An earlier task is cancelled first, so an old countdown does not keep updating the
		// button alongside the new one.
		stopCountdown();
		countdownTask = new CodeCountdownTask();
		countdownTask.executeOnExecutor(AppConfig.getInstance().getExecutor());
	}
	
	private void stopCountdown() {
		// Clearing the flag ends the loop at its next check. cancel(true) also interrupts the
		// one-second sleep, so the task stops at once and its onCancelled restores the button.
		countingDown = false;
		if(countdownTask != null && countdownTask.getStatus() != AsyncTask.Status.FINISHED)
			countdownTask.cancel(true);
	}
	
	private void submitFindback() {
		phone = phoneInput.getText().toString();
		code = codeInput.getText().toString();
		password = passwordInput.getText().toString();
		// Checks run in field order and stop at the first failure with a single toast. For
		// example, a password "abcde" passes the empty check but fails the six-character minimum.
		if(TextUtils.isEmpty(phone)) {
			showToast(R.string.login_phone_hint);
		} else if(TextUtils.isEmpty(code)) {
			showToast(R.string.sms_code_error);
		} else if(TextUtils.isEmpty(password)) {
			showToast(R.string.login_pwd_hint);
		} else if(password.length() < 6) {
			showToast(R.string.login_pwd_limit);
		} else {
			// The loading dialog stays up across two async steps. It is hidden on a failed code
			// check in SmsEventCallback, or when findbackCallback reports.
			showLoading(getString(R.string.submit_ing));
			// Only the code is checked here; the password reaches the server in doFindbackPwd once
			// EVENT_SUBMIT_VERIFICATION_CODE completes.
			SMSSDK.submitVerificationCode("86", phone, code);
		}
	}
	
	private void doFindbackPwd() {
		// Adds the account and new password to the common parameters. The request is tagged with
		// this activity so onDestroy can cancel it, and its reply goes to findbackCallback.
		RequestParams param = Utils.buildCommonParams();
		param.put("account", phone);
		param.put("pwd", password);
        ApiClient.getInstance().request(APIConfig.API.FindBackPwd, param, findbackCallback, this);
	}
	
	/**
	 * A completed code request only shows a toast, and a completed code check starts the reset.
	 * Any other result logs the payload, shows the matching error toast and stops the countdown,
	 * so a new code can be requested.
	 */
	private class SmsEventCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			if (result == SMSSDK.RESULT_COMPLETE) {
				if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					showToast(R.string.sms_has_send);
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					doFindbackPwd();
				}
			} else {
				LogUtil.log(TAG, "SMS error", (Throwable)data);
				if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					showToast(R.string.sms_code_get_error);
				} else if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					showToast(R.string.sms_code_error);
					hideLoading();
				}
				stopCountdown();
			}
			return false;
		}
	}
	
	/**
	 * 验证码倒计时
	 */
	private class CodeCountdownTask extends AsyncTask<Void, Integer, Void> {
		private int remainingSeconds;
		
		@Override
		protected Void doInBackground(Void... params) {
			// An interrupt from cancel(true) throws out of sleep. The catch ends the loop quietly,
			// and AsyncTask then calls onCancelled instead of onPostExecute.
			try {
				// Each pass decrements before publishing, so from 60 the button reads 59, 58 and
				// so on down to 0. After publishing 0, the task sleeps once more and the loop
				// ends, about 60 seconds in all.
				while(countingDown && remainingSeconds > 0) {
					remainingSeconds--;
					publishProgress(remainingSeconds);
					Thread.sleep(1000);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Both end paths reset the same state: the button becomes clickable again with its
			// original label, and both flags are cleared so requestSmsCode accepts a new request.
			getCodeButton.setClickable(true);
			getCodeButton.setText(getString(R.string.sms_get_code));
			codeRequested = false;
			countingDown = false;
		}

		@Override
		protected void onPostExecute(Void result) {
			getCodeButton.setClickable(true);
			getCodeButton.setText(getString(R.string.sms_get_code));
			codeRequested = false;
			countingDown = false;
		}

		@Override
		protected void onPreExecute() {
			// Set here on the UI thread just before doInBackground starts, so the earlier clearing
			// in stopCountdown does not stop this new task.
			countingDown = true;
			remainingSeconds = 60;
			getCodeButton.setClickable(false);
			getCodeButton.setText(getString(R.string.sms_refresh_tip, remainingSeconds));
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int seconds = values[0];
			getCodeButton.setText(getString(R.string.sms_refresh_tip, seconds));
		}
	}
	
	private ResponseHandler findbackCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			// A null result leads to no further action in this callback.
			ApiResult result = Utils.handleResponse(PageFindbackPwd.this, content);
			if(result != null) {
				if(result.isSuccess()) {
					// 保存用户信息
					JsonModelMapper.saveUserInfo(JsonHelper.getObject(result.getJsonData(), "user"));
					// Opens PageMain for user type 1 and PageInterviewerMain for type 2. Any other
					// type opens neither, but the broadcast and the flag reset below still run.
					if(Preferences.getUserType()==1){
						Intent page = new Intent(PageFindbackPwd.this, PageMain.class);
						startActivity(page);
					}else if(Preferences.getUserType()==2){
						Intent page = new Intent(PageFindbackPwd.this, PageInterviewerMain.class);
						startActivity(page);
					}
					// 发送关闭页面广播
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");
					// 重置注销标志
					AppConfig.getInstance().setHasHandleLogout(false);
				} else {
					showToast(R.string.findback_pwd_error);
					// Stopping the countdown frees the code button, so the user can fetch a new
					// code after a rejected reset.
					stopCountdown();
				}
			}
		}
		
		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.findback_pwd_error);
            stopCountdown();
		}
	};
}
