/*
 * Handles the final step of applicant registration: it reads the account, password, profile and
 * icon values from the launching intent's extras, lets the user pick a job through JobDialog, and
 * takes an app name and an optional exclude email. It then sends everything to the Register API. A
 * receiver registered in onCreate and unregistered in onDestroy overwrites iconUrl and iconExt
 * whenever an upload broadcast arrives, so an icon that finishes uploading later is still sent.
 * The submit button's colour tracks whether both jobCode and the app text are non-empty, and both
 * the text watcher and the dialog callback re-check this. On a successful result the user is
 * saved, the appointment guide opens and a finish broadcast is sent.
 */
package cn.ixnoro.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.JobDialog;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

/**
 * 附加信息申请者注册 (求职信息)
 * 
 */
public class PageRegApplicantExtInfo extends BaseActivity {

	private View backButton;
	private TextView jobText;
	private EditText appInput, excludeInput;
	/**
	 * Each input has an active and a disabled underline image; updateFocusLines shows at most one
	 * active image at a time.
	 */
	private ImageView jobLine, jobLineDisabled, appLine, appLineDisabled,
			excludeLine, excludeLineDisabled;
	private ButtonRectangle submitButton;

	/**
	 * Copied from the extras in onCreate and sent unchanged by submitRegister; without a bundle
	 * they keep their defaults (null, 0 or empty).
	 */
	private String account;
	private String pwd;
	/**
	 * If the bundle exists but lacks the key, getString returns null and replaces this empty
	 * default.
	 */
	private String iconUrl = "";
	private String iconExt = ""; // 图片后缀名
	private String realName;
	/**
	 * Null until the job dialog reports a selection; the button colour checks and submitRegister
	 * treat an empty value as no job chosen.
	 */
	private String jobCode;
	private int jobCategory;
	private int gender;
	private int workYear;
	private int education;
	private int city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered first thing in onCreate and paired with unregisterReceiver in
		// onDestroy; on API O and above it is registered with the not-exported flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(uploadReceiver, buildUploadFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, buildUploadFilter());
		}

		setContentView(R.layout.page_reg_applicant_extinfo);

		backButton = findViewById(R.id.page_reg_applicant_extinfo_back);
		jobText = (TextView) findViewById(R.id.page_reg_applicant_extinfo_job);
		appInput = (EditText) findViewById(R.id.page_reg_applicant_extinfo_app_input);
		excludeInput = (EditText) findViewById(R.id.page_reg_applicant_extinfo_exclude_input);
		jobLine = (ImageView) findViewById(R.id.page_reg_applicant_extinfo_job_line);
		jobLineDisabled = (ImageView) findViewById(R.id.page_reg_applicant_extinfo_job_line_disable);
		appLine = (ImageView) findViewById(R.id.page_reg_applicant_extinfo_app_line);
		appLineDisabled = (ImageView) findViewById(R.id.page_reg_applicant_extinfo_app_line_disable);
		excludeLine = (ImageView) findViewById(R.id.page_reg_applicant_extinfo_exclude_line);
		excludeLineDisabled = (ImageView) findViewById(R.id.page_reg_applicant_extinfo_exclude_line_disable);
		submitButton = (ButtonRectangle) findViewById(R.id.page_reg_applicant_extinfo_btn);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			account = bundle.getString("account");
			pwd = bundle.getString("pwd");
			realName = bundle.getString("realName");
			gender = bundle.getInt("gender");
			workYear = bundle.getInt("workYear");
			city = bundle.getInt("city");
			education = bundle.getInt("education");
			iconUrl = bundle.getString("iconUrl");
			iconExt = bundle.getString("iconExt");
		}

		backButton.setOnClickListener(clickListener); // 后退页面
		submitButton.setOnClickListener(clickListener); // 完成注册
		jobText.setOnClickListener(clickListener); // 选择职位

		appInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The size is 14sp while the field is empty (hint visible) and 17sp once typed;
				// typing before a job is picked leaves the button grey because jobCode is still
				// empty.
				String appText = s.toString();
				if (TextUtils.isEmpty(appText)) {
					appInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else {
					appInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				}
				if (TextUtils.isEmpty(appText) || TextUtils.isEmpty(jobCode)) {
					submitButton.setBackgroundColor(getResources().getColor(
							R.color.font_grey));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(
							R.color.main_color));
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

		appInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus highlights this input's line; losing focus passes null, so every
				// line falls back to disabled.
				if (hasFocus) {
					updateFocusLines(v);
				} else {
					updateFocusLines(null);
				}
			}
		});

		excludeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the text size changes here; the exclude field never affects the button
				// colour because submitRegister does not require it.
				String email = s.toString();
				if (TextUtils.isEmpty(email)) {
					excludeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else {
					excludeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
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

		excludeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					updateFocusLines(v);
				} else {
					updateFocusLines(null);
				}
			}
		});
	}

	/**
	 * Resets all three pairs to disabled, then activates the pair matching the view id; null or an
	 * unknown id leaves every line disabled.
	 */
	private void updateFocusLines(View v) {
		jobLine.setVisibility(View.INVISIBLE);
		jobLineDisabled.setVisibility(View.VISIBLE);
		appLine.setVisibility(View.INVISIBLE);
		appLineDisabled.setVisibility(View.VISIBLE);
		excludeLine.setVisibility(View.INVISIBLE);
		excludeLineDisabled.setVisibility(View.VISIBLE);
		if (v != null) {
			switch (v.getId()) {
			case R.id.page_reg_applicant_extinfo_job:
				jobLine.setVisibility(View.VISIBLE);
				jobLineDisabled.setVisibility(View.INVISIBLE);
				break;
			case R.id.page_reg_applicant_extinfo_app_input:
				appLine.setVisibility(View.VISIBLE);
				appLineDisabled.setVisibility(View.INVISIBLE);
				break;
			case R.id.page_reg_applicant_extinfo_exclude_input:
				excludeLine.setVisibility(View.VISIBLE);
				excludeLineDisabled.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);

		// Cancels the requests started with this activity as the final argument, as submitRegister
		// does.
		ApiClient.getInstance().cancelRequests(this);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.page_reg_applicant_extinfo_back:
				finish();
				break;
			case R.id.page_reg_applicant_extinfo_job:
				showJobDialog();
				// clearFocus fires the inputs' focus listeners, which pass null and disable every
				// line; updateFocusLines(v) runs afterwards so the job line ends up active.
				appInput.clearFocus(); // 使其它有焦点的元素失去焦点
				excludeInput.clearFocus();
				updateFocusLines(v);
				break;
			case R.id.page_reg_applicant_extinfo_btn:
				submitRegister();
				break;
			}

		}
	};

	/**
	 * 显示选择职位的对话框
	 */
	private void showJobDialog() {
		JobDialog.OnJobSelectListener listener = new JobDialog.OnJobSelectListener() {

			@Override
			public void onSelect(int cateId, String jobCode, String jobName) {
				// Stores the chosen category and code, then re-checks the button colour against
				// the current app text, e.g. a job picked with the app name typed turns it main
				// colour.
				PageRegApplicantExtInfo.this.jobCategory = cateId;
				PageRegApplicantExtInfo.this.jobCode = jobCode;
				PageRegApplicantExtInfo.this.jobText.setText(jobName);
				String appText = appInput.getText().toString();
				if (!TextUtils.isEmpty(appText)) {
					submitButton.setBackgroundColor(getResources().getColor(
							R.color.main_color));
				} else {
					submitButton.setBackgroundColor(getResources().getColor(
							R.color.font_grey));
				}
			}
		};
		JobDialog dlg = new JobDialog(this, listener);
		dlg.show();
	}

	/**
	 * 提交注册
	 */
	private void submitRegister() {
		String appName = appInput.getText().toString();
		String excludeEmail = excludeInput.getText().toString();

		// Validation order is job first, then app name; the exclude email may be empty and is sent
		// as typed.
		if (TextUtils.isEmpty(jobCode)) {
			showToast(R.string.reg_extinfo_job_empty_tip);
		} else if (TextUtils.isEmpty(appName)) {
			showToast(R.string.reg_extinfo_app_hint);
		} else {
			showLoading(getString(R.string.submit_ing));

			RequestParams param = Utils.buildCommonParams();
			param.put("account", account);
			param.put("pwd", pwd);
			// userType is always sent as the constant 1 from this page.
			param.put("userType", 1);
			param.put("iconUrl", iconUrl);
			param.put("iconExt", iconExt);
			param.put("realName", realName);
			param.put("job", jobCode);
			param.put("jobCategory", jobCategory);
			param.put("gender", gender);
			param.put("workYear", workYear);
			param.put("education", education);
			param.put("city", city);
			param.put("excludeEmail", excludeEmail);
			param.put("appName", appName);

			// The response arrives in registerCallback; the loading view shown above is hidden
			// there on success and on error.
			ApiClient.getInstance().request(APIConfig.API.Register, param,
					registerCallback, this);
		}
	}

	/**
	 * 注册的回调处理方法
	 */
	private ResponseHandler registerCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			// handleResponse receives the activity as well as the JSON content.
			ApiResult result = Utils.handleResponse(PageRegApplicantExtInfo.this,
					content);
			// When handleResponse returns null, nothing is done beyond hiding the loading view.
			if (result != null) {
				if (result.isSuccess()) {
					// 保存信息
					JsonModelMapper.saveUserInfo(JsonHelper.getObject(result.getJsonData(), "user"));

					Intent intent = new Intent(PageRegApplicantExtInfo.this,
							PageAppointmentGuide.class);
					startActivity(intent);

					// After the guide page starts, earlier registration pages are told to finish.
					// The handled-logout flag is reset only on a successful result.
					Utils.sendBroadcast2(
							"cn.ixnoro.job.intent.action.PAGE_FINISH");

					AppConfig.getInstance().setHasHandleLogout(false);
				} else {
					showToast(R.string.reg_fail);
				}
			}
		}

		@Override
		public void showError(int status) {
			// Network or status errors show the same failure toast as an unsuccessful result.
			hideLoading();
			showToast(R.string.reg_fail);
		}
	};

	/**
	 * 上传图片的回调处理方法
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The filter holds only the upload action, so this check passes for every registered
			// delivery; missing extras overwrite the icon fields with null.
			if (intent.getAction().equals(
					"cn.ixnoro.job.intent.action.REG_UPLOAD_IMAGE")) {
				iconUrl = intent.getStringExtra("iconUrl");
				iconExt = intent.getStringExtra("iconExt");
			}

		}
	};

	/**
	 * Builds the filter used once by registerReceiver in onCreate.
	 */
	private IntentFilter buildUploadFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixnoro.job.intent.action.REG_UPLOAD_IMAGE");
		return filter;
	}

}
