/*
 * Lets an interviewer confirm or edit the interview address and send an invite for one record.
 * recordId, the prefilled address and the phone come from the launching Intent's extras.
 * submitInvite posts recordId and address to the InterviewerSendInvite API, and on success
 * inviteCallback opens PageSendInviteSuccess with the phone. When that screen returns,
 * onActivityResult sets RESULT_OK, sends two broadcasts, raises the new-record flag and closes
 * this screen.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

public class PageSendInterviewInvite extends BaseActivity {

	private int recordId;
	private String enterpriseAddress;
	private String phone;
	
	private View backButton;
	private ButtonRectangle confirmButton;
	private View addressView;
	private EditText addressInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_send_invite);
		backButton = findViewById(R.id.page_send_invite_back);
		confirmButton = (ButtonRectangle)findViewById(R.id.page_send_invite_confirm);
		addressView = findViewById(R.id.page_send_invite_address_view);
		addressInput = (EditText)findViewById(R.id.page_send_invite_address);
		
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when "recordId" is absent.
		recordId = bundle.getInt("recordId");
		enterpriseAddress = bundle.getString("enterpriseAddress");
		phone = bundle.getString("phone");
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitInvite();
			}
		});
		
		addressView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addressInput.requestFocus();
			}
		});
		
		addressInput.setText(enterpriseAddress);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApiClient.getInstance().cancelRequests(this);
	}
	
	/**
	 * Loading is hidden on every response or error; only a non-null, successful result moves on to
	 * the success screen.
	 */
	private ResponseHandler inviteCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageSendInterviewInvite.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.interview_send_invite_success);
					Intent intent = new Intent(PageSendInterviewInvite.this, PageSendInviteSuccess.class);
					intent.putExtra("phone", phone);
					// Request code 100 links the success screen's return to the check in
					// onActivityResult.
					startActivityForResult(intent, 100);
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so the result code is ignored and any return from the
		// success screen finishes this screen with RESULT_OK.
		if (requestCode == 100) {
			setResult(RESULT_OK);
			Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD", new Object[0]);
			AppConfig.getInstance().setNewRecordFlag(true);
			Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH", new Object[0]);
			finish();
		}
	}
	
	private void submitInvite() {
		String address = addressInput.getText().toString();
		// Spaces are stripped only for the emptiness test, so "   " is rejected, while a valid
		// address is sent as typed with its spaces kept.
		if (TextUtils.isEmpty(address.replaceAll(" ", ""))) {
			showToast(R.string.interview_send_invite_address_tip);
		} else {
			showLoading(getString(R.string.submit_ing));
			RequestParams param = Utils.buildCommonParams();
			param.put("recordId", recordId);
			param.put("address", address);
			ApiClient.getInstance().request(APIConfig.API.InterviewerSendInvite, param, inviteCallback, this);
		}
	}

}
