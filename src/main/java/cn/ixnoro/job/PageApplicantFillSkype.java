/*
 * Lets the user enter a Skype account, or shows the one already saved, and sends a new one to the
 * server. onCreate chooses between the input form and the saved-account display by whether
 * Preferences holds an account. submitSkypeAccount checks that same value again, so when an
 * account is already saved, submit just closes the screen. The request is sent through ApiClient
 * with the activity as its tag, and onDestroy cancels by that tag. On success, submitCallback
 * stores the account, broadcasts refresh actions and finishes.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

public class PageApplicantFillSkype extends BaseActivity {

	private View backView;
	private TextView titleView;
	private View inputView;
	private View accountView;
	private EditText skypeInput;
	private TextView accountText;
	private TextView skypeTip;
	private TextView downloadView;
	private ButtonRectangle submitButton;
	private View guideEntry;

	/**
	 * One listener serves every clickable view and dispatches on the view id. A click anywhere on
	 * the input row moves focus into the text field.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.page_applicant_fill_skype_back:
				finish();
				break;
			case R.id.page_applicant_fill_skype_input:
				skypeInput.requestFocus();
				break;
			case R.id.page_applicant_fill_skype_download_skype:
				Utils.openQqMarket(PageApplicantFillSkype.this);
				break;
			case R.id.page_applicant_fill_skype_submit_btn:
				submitSkypeAccount();
				break;
			case R.id.page_applicant_fill_skype_guide_entry:
				Intent intent = new Intent(PageApplicantFillSkype.this, PageApplyGuide.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_applicant_fill_skype);

		backView = findViewById(R.id.page_applicant_fill_skype_back);
		titleView = (TextView) findViewById(R.id.page_applicant_fill_skype_title);
		inputView = findViewById(R.id.page_applicant_fill_skype_input);
		accountView = findViewById(R.id.page_applicant_fill_skype_account_view);
		skypeInput = (EditText) findViewById(R.id.page_applicant_fill_skype_skype);
		accountText = (TextView) findViewById(R.id.page_appliant_fill_skype_account);
		skypeTip = (TextView) findViewById(R.id.page_applicant_fill_skype_skype_tip);
		downloadView = (TextView) findViewById(R.id.page_applicant_fill_skype_download_skype);
		submitButton = (ButtonRectangle) findViewById(R.id.page_applicant_fill_skype_submit_btn);
		guideEntry = findViewById(R.id.page_applicant_fill_skype_guide_entry);
		backView.setOnClickListener(clickListener);
		downloadView.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		guideEntry.setOnClickListener(clickListener);
		inputView.setOnClickListener(clickListener);

		// Underlines the download link's text and turns on anti-aliasing for it.
		downloadView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		downloadView.getPaint().setAntiAlias(true);

		// With no saved account, the editable field is shown with the first tip. Otherwise the
		// saved account is shown read-only with the second tip.
		if (TextUtils.isEmpty(Preferences.getSkypeAccount())) {
			inputView.setVisibility(View.VISIBLE);
			accountView.setVisibility(View.GONE);
			skypeTip.setText(R.string.apply_has_skype_tip);
		} else {
			inputView.setVisibility(View.GONE);
			accountView.setVisibility(View.VISIBLE);
			accountText.setText(Preferences.getSkypeAccount());
			skypeTip.setText(R.string.apply_has_skype_tip_2);
		}

		// The title comes from the launching intent's "title" extra. When there are no extras, the
		// layout's own title text stays.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String title = bundle.getString("title");
			titleView.setText(title);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests that were tagged with this activity when they were issued, such as a
		// pending submit.
		ApiClient.getInstance().cancelRequests(this);
	}

	private void submitSkypeAccount() {
		// A request is sent only when no account is saved yet. An empty input only shows a hint
		// toast and sends nothing.
		if (TextUtils.isEmpty(Preferences.getSkypeAccount())) {
			String skypeAccount = skypeInput.getText().toString();
			if (TextUtils.isEmpty(skypeAccount)) {
				showToast(R.string.apply_skype_account_hint);
			} else {
				showLoading(getString(R.string.submit_ing));
				RequestParams param = Utils.buildCommonParams();
				param.put("skypeAccount", skypeAccount);
				ApiClient.getInstance().request(APIConfig.API.UpdateSkypeAccount, param, submitCallback, this);
			}
		} else {
			finish();
		}
	}

	private ResponseHandler submitCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {

			hideLoading();

			// When handleResponse returns null, nothing more happens here; the loading dialog has
			// already been hidden above.
			ApiResult result = Utils.handleResponse(PageApplicantFillSkype.this, content);

			if (result != null) {
				if (result.isSuccess()) {
					// The account is read back from the params of the answered request, not from
					// the field, so the stored value matches what the server received.
					String skypeAccount = params.getValue("skypeAccount");
					Preferences.setSkypeAccount(skypeAccount);
					showToast(R.string.submit_success);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPOINTMENT");
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
					// The new-record flag is set before the icon-flash broadcast goes out.
					AppConfig.getInstance().setNewRecordFlag(true);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
					finish();
				} else {
					showToast(R.string.submit_fail);
				}
			}

		}

		@Override
		public void showError(int status) {

			hideLoading();
			showToast(R.string.submit_fail);

		}
	};

}
