/*
 * Drives phone-number registration. The user requests an SMS code, then enters it with a password,
 * and SMSSDK checks the code before the server is asked whether the account is free. SMSSDK
 * results are repackaged as Messages and handled on the main thread by SmsEventCallback, which
 * either calls checkAccount after a passed code check or reports the failure and ends the
 * countdown. CountdownTask locks the get-code button for up to 60 seconds and shares the counting
 * and codeSent flags with requestSmsCode and stopCountdown. A free account passes the phone and
 * password on to PageInviteCode.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.LogUtil;
import cn.ixnoro.job.util.Utils;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

public class PageRegister extends BaseActivity {

	private static final String LOG_TAG = PageRegister.class.getSimpleName();
	
	private View backButton;
	private View phoneInputView;
	private View codeInputView;
	private View passwordInputView;
	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private ImageView phoneLine;
	private ImageView phoneLineDisable;
	private ImageView codeLine;
	private ImageView codeLineDisable;
	private ImageView passwordLine;
	private ImageView passwordLineDisable;
	private ButtonFlat getCodeButton;
	private ButtonRectangle submitButton;
	private ImageView protocolCheckbox;
	private TextView protocolText;
	
	private Handler smsHandler;
	private CountdownTask countdownTask;
	/**
	 * Loop condition for CountdownTask.doInBackground. It is set true in onPreExecute and cleared
	 * by stopCountdown, onPostExecute and onCancelled.
	 */
	private boolean counting;
	
	/**
	 * submitRegistration copies these from the inputs, and checkAccount and its callback read them
	 * after the SMS check. They therefore hold the values from submit time, not any later edits.
	 */
	private String phone;
	private String code;
	private String password;
	
	/**
	 * Blocks requestSmsCode from asking again while a countdown runs. It goes back to false when
	 * CountdownTask finishes or is cancelled.
	 */
	private boolean codeSent = false;
	/**
	 * Starts true and is flipped by the checkbox; submitRegistration stops with a toast while it
	 * is false.
	 */
	private boolean protocolAccepted = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_register);
		backButton = findViewById(R.id.page_reg_back);
		phoneInputView = findViewById(R.id.page_reg_phone_input_view);
		phoneInput = (EditText)findViewById(R.id.page_reg_phone_input);
		codeInputView = findViewById(R.id.page_reg_code_input_view);
		codeInput = (EditText)findViewById(R.id.page_reg_code_input);
		passwordInputView = findViewById(R.id.page_reg_password_input_view);
		passwordInput = (EditText)findViewById(R.id.page_reg_password_input);
		phoneLine = (ImageView)findViewById(R.id.page_reg_phone_line);
		phoneLineDisable = (ImageView)findViewById(R.id.page_reg_phone_line_disable);
		codeLine = (ImageView)findViewById(R.id.page_reg_code_line);
		codeLineDisable = (ImageView)findViewById(R.id.page_reg_code_line_disable);
		passwordLine = (ImageView)findViewById(R.id.page_reg_password_line);
		passwordLineDisable = (ImageView)findViewById(R.id.page_reg_password_line_disable);
		getCodeButton = (ButtonFlat)findViewById(R.id.page_reg_get_code);
		submitButton = (ButtonRectangle)findViewById(R.id.page_reg_submit_btn);
		protocolCheckbox = (ImageView)findViewById(R.id.page_register_protocol_cb);
		protocolText = (TextView)findViewById(R.id.page_register_protocol);
		
		backButton.setOnClickListener(clickListener);
		getCodeButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		protocolText.setOnClickListener(clickListener);
		protocolCheckbox.setOnClickListener(clickListener);
		
		// setFlags replaces every existing paint flag, so anti-aliasing has to be switched on
		// again after the underline is set.
		protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolText.getPaint().setAntiAlias(true);
		
		phoneInputView.setOnClickListener(clickListener);
		codeInputView.setOnClickListener(clickListener);
		passwordInputView.setOnClickListener(clickListener);
		
		// Each field shows its active underline image while focused and its inactive one
		// otherwise; the code and password fields repeat the same pattern.
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneLine.setVisibility(View.VISIBLE);
					phoneLineDisable.setVisibility(View.INVISIBLE);
				} else {
					phoneLine.setVisibility(View.INVISIBLE);
					phoneLineDisable.setVisibility(View.VISIBLE);
				}
			}
		});
		
		codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					codeLine.setVisibility(View.VISIBLE);
					codeLineDisable.setVisibility(View.INVISIBLE);
				} else {
					codeLine.setVisibility(View.INVISIBLE);
					codeLineDisable.setVisibility(View.VISIBLE);
				}
			}
		});
		
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordLine.setVisibility(View.VISIBLE);
					passwordLineDisable.setVisibility(View.INVISIBLE);
				} else {
					passwordLine.setVisibility(View.INVISIBLE);
					passwordLineDisable.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// All three watchers recolor the submit button: grey while any of phone, code or password
		// is empty, the main color once all three have text. Only the color changes; the button
		// stays clickable and submitRegistration runs its own checks.
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = s.toString();
				String code = codeInput.getText().toString();
				String pwd = passwordInput.getText().toString();
				if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = phoneInput.getText().toString();
				String code = s.toString();
				String pwd = passwordInput.getText().toString();
				if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = phoneInput.getText().toString();
				String code = codeInput.getText().toString();
				String pwd = s.toString();
				if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
					submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(R.color.main_color));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// afterEvent forwards event, result and data as arg1, arg2 and obj to this Handler, which
		// was created on the main thread in onCreate, so SmsEventCallback touches views from that
		// thread.
		smsHandler = new Handler(new SmsEventCallback());
		
		SMSSDK.initSDK(this, "YOUR_SMS_APP_KEY", "YOUR_SMS_APP_SECRET");
		EventHandler eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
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
		// Tears down the three async sources this activity started: SMS event handlers, the
		// countdown task, and ApiClient requests tagged with this activity.
		SMSSDK.unregisterAllEventHandler();
		stopCountdown();
		ApiClient.getInstance().cancelRequests(this);
	}
	
	/**
	 * One listener serves every clickable view and dispatches on view id; tapping a field's
	 * container row moves focus into its EditText.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_reg_back:
				finish();
				break;
			case R.id.page_reg_get_code:
				requestSmsCode();
				break;
			case R.id.page_reg_submit_btn:
				submitRegistration();
				break;
			case R.id.page_register_protocol:
				Intent intent = new Intent(PageRegister.this, PageProtocol.class);
				startActivity(intent);
				break;
			case R.id.page_register_protocol_cb:
				protocolAccepted = !protocolAccepted;
				if (protocolAccepted) {
					protocolCheckbox.setImageResource(R.drawable.icon_cb_enable);
				} else {
					protocolCheckbox.setImageResource(R.drawable.icon_cb_disable);
				}
				break;
			case R.id.page_reg_phone_input_view:
				phoneInput.requestFocus();
				break;
			case R.id.page_reg_code_input_view:
				codeInput.requestFocus();
				break;
			case R.id.page_reg_password_input_view:
				passwordInput.requestFocus();
				break;
			}
		}
	};
	
	/**
	 * Returns at once while codeSent is true, so repeated taps during a countdown send no extra
	 * SMS.
	 */
	private void requestSmsCode() {
		if (codeSent) {
			return;
		}
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast(R.string.login_phone_hint);
		} else {
			SMSSDK.getVerificationCode("86", phone);
			// codeSent is set before SMSSDK reports back. If sending fails, SmsEventCallback calls
			// stopCountdown, and the onCancelled path clears the flag again.
			codeSent = true;
			startCountdown();
		}
	}
	
	private void startCountdown() {
		// Ends any running countdown first, so only one task updates the button.
		stopCountdown();
		countdownTask = new CountdownTask();
		countdownTask.executeOnExecutor(AppConfig.getInstance().getExecutor());
	}
	
	private void stopCountdown() {
		// Clearing this flag and cancelling the task end a running countdown: doInBackground
		// returns, then onCancelled re-enables the button.
		counting = false;
		// A null task (no code requested yet) or a FINISHED one needs no cancel. cancel(true)
		// interrupts the background thread, so a pending Thread.sleep throws, the exception is
		// caught and doInBackground returns.
		if (countdownTask != null 
				&& countdownTask.getStatus() != AsyncTask.Status.FINISHED) {
			countdownTask.cancel(true);
		}
	}
	
	/**
	 * Validates in a fixed order and shows only the first failure: phone, code and password
	 * present, password at least 6 characters, protocol accepted. For example, "abcde" fails the
	 * length check. On success the loading dialog stays up, and the result comes back through
	 * SMSSDK to SmsEventCallback, which either calls checkAccount or hides the loading.
	 */
	private void submitRegistration() {
		phone = phoneInput.getText().toString();
		code = codeInput.getText().toString();
		password = passwordInput.getText().toString();
		
		if (TextUtils.isEmpty(phone)) {
			showToast(R.string.login_phone_hint);
		} else if (TextUtils.isEmpty(code)) {
			showToast(R.string.sms_code_error);
		} else if (TextUtils.isEmpty(password)) {
			showToast(R.string.login_pwd_hint);
		} else if (password.length() < 6) {
			showToast(R.string.login_pwd_limit);
		} else if (!protocolAccepted) {
			showToast(R.string.reg_protocol_hint);
		} else {
			// 通过SMS验证
			showLoading(getString(R.string.submit_ing));
			SMSSDK.submitVerificationCode("86", phone, code);
		}
	}
	
	/**
	 * Reached only from SmsEventCallback after SMSSDK confirms the code, while the loading dialog
	 * is still shown. It sends the phone saved at submit time as "account".
	 */
	private void checkAccount() {
		RequestParams param = Utils.buildCommonParams();
		param.put("account", phone);
		ApiClient.getInstance().request(APIConfig.API.CheckAccount, param, checkAccountCallback, this);
	}
	
	/**
	 * A successful result means the account is free and opens PageInviteCode with the phone and
	 * password, leaving this activity open beneath it. Any other non-null result is reported as an
	 * existing account. A null from Utils.handleResponse only hides the loading.
	 */
	private ResponseHandler checkAccountCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageRegister.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					Intent intent = new Intent(PageRegister.this, PageInviteCode.class);
					intent.putExtra("account", phone);
					intent.putExtra("pwd", password);
					startActivity(intent);
				} else {
					showToast(R.string.reg_account_exist);
					// Stopping the countdown lets the user request a new code right away;
					// showError does the same.
					stopCountdown();
				}
			}
		}
		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.reg_error);
			stopCountdown();
		}
	};
	
	/**
	 * Runs on the main thread for each forwarded SMSSDK event. RESULT_COMPLETE on a get-code event
	 * only shows a toast, and on a submit event it continues to checkAccount. Any other result is
	 * logged with data cast to Throwable, reported by event type, and ends the countdown. Loading
	 * is hidden only for submit failures, because only submission shows it.
	 */
	private class SmsEventCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					showToast(R.string.sms_has_send);
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 处理验证码验证通过的结果
					checkAccount();
				}
			} else {
				LogUtil.log(LOG_TAG, "SMS error", (Throwable)data);
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					showToast(R.string.sms_code_get_error);
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 处理错误的结果
					showToast(R.string.sms_code_error);
					hideLoading();
				}
				stopCountdown();
			}
			// Returning false lets the Handler's own handleMessage run as well; this Handler
			// overrides nothing, so that step does nothing more.
			return false;
		}
	}
	
	/**
	 * Counts down once per second on AppConfig's executor and publishes each remaining value to
	 * the button label. Normal completion and cancellation both restore the button and clear
	 * codeSent and counting.
	 */
	private class CountdownTask extends AsyncTask<Void, Integer, Void> {
		
		private int secondsLeft;
		
		@Override
		protected void onPreExecute() {
			counting = true;
			secondsLeft = 60;
			getCodeButton.setClickable(false);
			getCodeButton.setText(getString(R.string.sms_refresh_tip, secondsLeft));
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Decrements before publishing, so onPreExecute shows 60 and the loop then shows
				// 59 down to 0, sleeping 60 times for about 60 seconds. It exits early once
				// counting turns false.
				while (counting && secondsLeft > 0) {
					secondsLeft--;
					publishProgress(secondsLeft);
					Thread.sleep(1000);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int seconds = values[0];
			getCodeButton.setText(getString(R.string.sms_refresh_tip, seconds));
		}

		@Override
		protected void onPostExecute(Void result) {
			getCodeButton.setClickable(true);
			getCodeButton.setText(getString(R.string.sms_get_code));
			codeSent = false;
			counting = false;
		}

		/**
		 * Runs instead of onPostExecute after cancel, so it repeats the same reset.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			getCodeButton.setClickable(true);
			getCodeButton.setText(getString(R.string.sms_get_code));
			codeSent = false;
			counting = false;
		}
		
	}
	
}
