/*
 * Screen for typing why an interview broke off, or for viewing a reason already stored. When the
 * extras hold a positive feedbackId, the screen becomes read-only: the input is disabled, submit
 * is hidden, and the stored text is fetched into the box. Otherwise submit sends the typed message
 * to an applicant or interviewer endpoint chosen by the role flag. The matching handler then
 * broadcasts refreshes, sets RESULT_OK and closes. Requests are tagged with this activity and
 * cancelled in onDestroy.
 */
package cn.ixnoro.job;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

// 面试中断
public class PageInterviewTrouble extends BaseActivity {

	// 返回
	private View backButton;

	// 输入框
	private EditText troubleInput;

	// 提交按钮
	private ButtonRectangle submitButton;

	// 是否求职者
	private boolean isApplicant;

	// 面试状态id
	private int stateId = 0;

	// 单据ID
	private int recordId;

	// 反馈ID
	private int feedbackId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_interview_trouble);

		backButton = findViewById(R.id.page_interview_trouble_back);
		troubleInput = (EditText) findViewById(R.id.page_interview_trouble_input);
		submitButton = (ButtonRectangle) findViewById(R.id.page_interview_trouble_submit);

		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);

		// With no extras, every field keeps its default: not an applicant, all IDs 0. The screen
		// then opens in write mode. getInt("stateId") without a default also yields 0 for a
		// missing key.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			stateId = bundle.getInt("stateId");
			isApplicant = bundle.getBoolean("isApplicant", false);
			recordId = bundle.getInt("recordId", 0);
			feedbackId = bundle.getInt("feedbackId", 0);
		}

		// A feedbackId of 0 or below selects write mode. This is what happens when the screen is
		// opened from PageInterviewComplete, which sends no feedbackId.
		if (feedbackId > 0) {
			loadFeedback();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApiClient.getInstance().cancelRequests(this);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.page_interview_trouble_back:
				finish();
				break;
			// 面试中断
			case R.id.page_interview_trouble_submit:
				submitTrouble();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * No request is made for empty text; the hint toast is shown instead. TextUtils.isEmpty treats
	 * whitespace as content, so input of only spaces is still sent. The applicant branch keys the
	 * message by stateId, the interviewer branch by recordId.
	 */
	public void submitTrouble() {
		final String trouble = troubleInput.getText().toString();
		if (TextUtils.isEmpty(trouble)) {
			showToast(R.string.video_interview_fail_hint);
		} else {
			showLoading(getString(R.string.submit_ing));
			if (isApplicant) {
				RequestParams param = Utils.buildCommonParams();
				param.put("message", trouble);
				param.put("stateId", stateId);
				ApiClient.getInstance().request(APIConfig.API.InterviewTrouble, param, interviewCallback, this);
			} else {
				RequestParams param = Utils.buildCommonParams();
				param.put("message", trouble);
				param.put("recordId", recordId);
				ApiClient.getInstance().request(APIConfig.API.InterviewerInterviewTrouble, param, interviewerCallback, this);
			}
		}
	}

	/**
	 * RESULT_OK is set before finish so that a caller that started this screen for a result can
	 * tell the submission went through. A failed result or request keeps the screen open with the
	 * typed text intact for another try.
	 */
	private ResponseHandler interviewCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageInterviewTrouble.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.submit_success);
					// Same refresh sequence as a successful interview in PageInterviewComplete:
					// the record flag is set before the RECORD_ICON_FLASH broadcast.
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPOINTMENT");
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
					// 设置item更新标记
					AppConfig.getInstance().setNewRecordFlag(true);
					// 更新Tab小红点
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
					setResult(RESULT_OK);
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

	/**
	 * Interviewer counterpart. It sends only REFRESH_APPLICANT and does not touch the new-record
	 * flag.
	 */
	private ResponseHandler interviewerCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageInterviewTrouble.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.submit_success);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPLICANT");
					setResult(RESULT_OK);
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

	/**
	 * The input is locked and submit hidden before the request is made, so the screen stays
	 * read-only even if loading fails. The response then only decides between filling in text and
	 * showing the empty hint.
	 */
	private void loadFeedback() {
		troubleInput.setEnabled(false);
		submitButton.setVisibility(View.GONE);
		showLoading(getString(R.string.loading));
		RequestParams param = Utils.buildCommonParams();
		param.put("feedbackId", feedbackId);
		ApiClient.getInstance().request(APIConfig.API.GetFeedback, param, feedbackCallback, this);
	}

	/**
	 * Three cases end in the empty hint: a successful result without a feedback object, a feedback
	 * object whose content is empty, and an unsuccessful result. Only the unsuccessful result and
	 * showError add the load-fail toast. For example, {"feedback":{"content":""}} shows the hint
	 * with no toast.
	 */
	private ResponseHandler feedbackCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageInterviewTrouble.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					JSONObject json = JsonHelper.getObject(result.getJsonData(), "feedback");
					if (json != null) {
						String text = JsonHelper.getString(json, "content");
						if (TextUtils.isEmpty(text)) {
							troubleInput.setHint(R.string.video_interview_fail_empty);
						} else {
							troubleInput.setText(text);
						}
					} else {
						troubleInput.setHint(R.string.video_interview_fail_empty);
					}
				} else {
					troubleInput.setHint(R.string.video_interview_fail_empty);
					showToast(R.string.load_fail);
				}
			}
		}

		@Override
		public void showError(int status) {
			hideLoading();
			troubleInput.setHint(R.string.video_interview_fail_empty);
			showToast(R.string.load_fail);
		}
	};

}
