/*
 * Login screen for phone-number accounts. The two text watchers switch the login button between
 * the main colour and grey, depending on whether both fields hold text. The focus listeners swap
 * each field's underline image. A tap on the button runs login(), which checks the fields, shows a
 * loading indicator and sends the Login API request. loginCallback then stores the returned user
 * and opens the next screen chosen by user type. Other buttons open the password-recovery and
 * registration screens.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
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
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class PageLogin extends BaseActivity {

	private View backButton;
	private View phoneInputView;
	private View passwordInputView;
	private EditText phoneInput;
	private EditText passwordInput;
	private ImageView phoneLine;
	private ImageView phoneLineDisable;
	private ImageView passwordLine;
	private ImageView passwordLineDisable;
	private ButtonRectangle loginButton;
	private ButtonFlat findBackPwdButton;
	private ButtonFlat regButton;

	/**
	 * Shared click handler that dispatches on view id. The two input-row containers pass focus to
	 * their EditText, so a tap anywhere in the row focuses the field.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_login_back:
				PageLogin.this.finish();
				break;
			case R.id.page_login_phone_input_view:
				phoneInput.requestFocus();
				break;
			case R.id.page_login_password_input_view:
				passwordInput.requestFocus();
				break;
			case R.id.page_login_btn:
				login();
				break;
			case R.id.page_login_find_back_pwd:
				Intent pwdIntent = new Intent(PageLogin.this,
						PageFindbackPwd.class);
				startActivity(pwdIntent);
				break;
			case R.id.page_login_reg:
				Intent regIntent = new Intent(PageLogin.this, PageRegister.class);
				startActivity(regIntent);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Both paths call hideLoading first, so the indicator from login() is always cleared. When
	 * handleResponse returns null, nothing else happens and no toast is shown.
	 */
	private ResponseHandler loginCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageLogin.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					JSONObject userJson = JsonHelper.getObject(result.getJsonData(),
							"user");
					JsonModelMapper.saveUserInfo(userJson);
					// User type 1 goes to PageMain if the appointment guide has already been
					// shown, and to the guide entry otherwise. Type 2 goes to the interviewer main
					// screen. Any other type starts no screen, but the broadcast and flag reset
					// below still run.
					if (Preferences.getUserType() == 1) {
						if (Preferences.isAppointGuideShown()) {
							Intent page = new Intent(PageLogin.this,
									PageMain.class);
							startActivity(page);
						} else {
							Intent page = new Intent(PageLogin.this,
									PageAppointmentGuideEntry.class);
							startActivity(page);
						}
					} else if (Preferences.getUserType() == 2) {
						Intent page = new Intent(PageLogin.this,
								PageInterviewerMain.class);
						startActivity(page);
					}
					// Sent only after a successful login, once the next screen has been started.
					// This activity does not call finish() itself.
					Utils.sendBroadcast2(
							"cn.ixnoro.job.intent.action.PAGE_FINISH");
					// A successful login clears the handled-logout flag in the shared AppConfig.
					AppConfig.getInstance().setHasHandleLogout(false);
				} else {
					showToast(R.string.login_fail);
				}
			}
		}

		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.login_fail);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);

		backButton = findViewById(R.id.page_login_back);
		phoneInputView = findViewById(R.id.page_login_phone_input_view);
		phoneInput = (EditText) findViewById(R.id.page_login_phone_input);
		passwordInputView = findViewById(R.id.page_login_password_input_view);
		passwordInput = (EditText) findViewById(R.id.page_login_password_input);
		phoneLine = (ImageView) findViewById(R.id.page_login_phone_line);
		phoneLineDisable = (ImageView) findViewById(R.id.page_login_phone_line_disable);
		passwordLine = (ImageView) findViewById(R.id.page_login_password_line);
		passwordLineDisable = (ImageView) findViewById(R.id.page_login_password_line_disable);
		loginButton = (ButtonRectangle) findViewById(R.id.page_login_btn);
		findBackPwdButton = (ButtonFlat) findViewById(R.id.page_login_find_back_pwd);
		regButton = (ButtonFlat) findViewById(R.id.page_login_reg);

		backButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		findBackPwdButton.setOnClickListener(clickListener);
		regButton.setOnClickListener(clickListener);
		phoneInputView.setOnClickListener(clickListener);
		passwordInputView.setOnClickListener(clickListener);

		// Focus shows the highlighted underline and hides the grey one. Losing focus reverses
		// this.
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
		passwordInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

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

		// This only changes the colour. The button stays clickable while grey, and login() checks
		// for empty fields again.
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phone = s.toString();
				String pwd = passwordInput.getText().toString();
				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
					loginButton.setBackgroundColor(getResources().getColor(
							R.color.main_color));
				} else {
					loginButton.setBackgroundColor(getResources().getColor(
							R.color.font_grey));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Mirror of the phone watcher. Here the password comes from the edited text and the phone
		// from the other field.
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phone = phoneInput.getText().toString();
				String pwd = s.toString();
				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
					loginButton.setBackgroundColor(getResources().getColor(
							R.color.main_color));
				} else {
					loginButton.setBackgroundColor(getResources().getColor(
							R.color.font_grey));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests made with this activity as the last argument to request(), which covers
		// the login request sent by login().
		ApiClient.getInstance().cancelRequests(this);
	}

	private void login() {
		String account = phoneInput.getText().toString();
		String pwd = passwordInput.getText().toString();
		// Empty account or password stops here with a hint, before the loading indicator or any
		// request.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
			showToast(R.string.login_error_hint);
			return;
		}
		showLoading(getString(R.string.login_ing));

		// The common parameters from Utils get the account and password added. The response
		// arrives in loginCallback.
		RequestParams params = Utils.buildCommonParams();
		params.put("account", account);
		params.put("pwd", pwd);
		ApiClient.getInstance().request(APIConfig.API.Login, params, loginCallback, this);
	}

}
