/*
 * Screen shown after an interview, where the user either reports that it broke off or confirms
 * that it succeeded. onCreate reads the role flag and IDs from the launch extras. The fail button
 * hands the role, recordId and stateId to PageInterviewTrouble and closes this screen. The success
 * button posts to one of two endpoints depending on the role, and each endpoint has its own
 * handler that opens the matching feedback screen, broadcasts refresh actions and finishes. Every
 * request is tagged with this activity so onDestroy can cancel it.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

// 面试完毕页面
public class PageInterviewComplete extends BaseActivity {

	// 返回按钮
	private View backButton;

	// 面试中断
	private ButtonRectangle failButton;

	// 面试成功
	private ButtonRectangle successButton;

	// 是否求职者
	private boolean isApplicant;

	// 面试状态ID
	private int stateId;

	// 单据ID
	private int recordId;

	// 分类
	private int jobCategory;

	// 岗位职位
	private String jobCode;

	// 年限
	private int workYear;

	/**
	 * Click listeners are bound before the extras are read. The launching intent must carry
	 * extras, since the bundle is used directly. Any missing key falls back to false, 0 or an
	 * empty string.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_interview_complete);

		backButton = findViewById(R.id.page_interview_complete_back);
		failButton = (ButtonRectangle) findViewById(R.id.page_interview_complete_fail);
		successButton = (ButtonRectangle) findViewById(R.id.page_interview_complete_success);

		backButton.setOnClickListener(clickListener);
		failButton.setOnClickListener(clickListener);
		successButton.setOnClickListener(clickListener);

		Bundle bundle = getIntent().getExtras();
		isApplicant = bundle.getBoolean("isApplicant", false);
		stateId = bundle.getInt("stateId", 0);
		recordId = bundle.getInt("recordId", 0);
		jobCategory = bundle.getInt("jobCate", 0);
		jobCode = bundle.getString("jobCode", "");
		workYear = bundle.getInt("workYear", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests issued with this activity as their tag, which is the last argument
		// of each request call in submitSuccess.
		ApiClient.getInstance().cancelRequests(this);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.page_interview_complete_back:
				finish();
				break;
			// 面试中断
			case R.id.page_interview_complete_fail:
				// Only the three values PageInterviewTrouble reads are forwarded. No feedbackId is
				// sent, so that screen sees 0 and opens in editable mode rather than read-only
				// mode.
				Intent failIntent = new Intent(PageInterviewComplete.this, PageInterviewTrouble.class);
				failIntent.putExtra("isApplicant", isApplicant);
				failIntent.putExtra("recordId", recordId);
				failIntent.putExtra("stateId", stateId);
				startActivity(failIntent);
				// Finishing here makes the trouble screen replace this one, so Back from it does
				// not return to this choice.
				finish();
				break;
			// 成功面试
			case R.id.page_interview_complete_success:
				submitSuccess();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Applicants are identified to the server by stateId and interviewers by recordId. For
	 * example, an applicant with stateId 42 posts InterviewSuccess with stateId=42 added to the
	 * common params. The loading dialog shown here is hidden by whichever callback of the chosen
	 * handler runs.
	 */
	private void submitSuccess() {
		showLoading(getString(R.string.submit_ing));
		if (isApplicant) {
			// 成功面试
			RequestParams param = Utils.buildCommonParams();
			param.put("stateId", stateId);
			ApiClient.getInstance().request(APIConfig.API.InterviewSuccess, param, interviewSuccessCallback, this);
		} else {
			// 成功面试
			RequestParams param = Utils.buildCommonParams();
			param.put("recordId", recordId);
			ApiClient.getInstance().request(APIConfig.API.InterviewerInterviewSuccess, param, interviewerSuccessCallback, this);
		}
	}

	/**
	 * Applicant path. If handleResponse returns null, nothing beyond hiding the loading dialog
	 * happens here. The new-record flag is set before RECORD_ICON_FLASH is sent, so it is already
	 * true when that broadcast goes out.
	 */
	private ResponseHandler interviewSuccessCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageInterviewComplete.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					Intent successIntent = new Intent(PageInterviewComplete.this, PageApplicantInterviewFeedback.class);
					successIntent.putExtra("stateId", stateId);
					startActivity(successIntent);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPOINTMENT");
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
					// 设置item更新标记
					AppConfig.getInstance().setNewRecordFlag(true);
					// 更新Tab小红点
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
					finish();
				} else {
					showToast(R.string.submit_fail);
				}
			}
		}

		// A request error leaves the user on this screen with a toast, so the success button can
		// be pressed again.
		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.submit_fail);
		}
	};

	/**
	 * Interviewer path. Unlike the applicant handler, it forwards jobCate, jobCode and workYear to
	 * the feedback screen, sends only REFRESH_APPLICANT, and leaves the new-record flag untouched.
	 */
	private ResponseHandler interviewerSuccessCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageInterviewComplete.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					Intent successIntent = new Intent(PageInterviewComplete.this, PageInterviewerInterviewFeedback.class);
					successIntent.putExtra("recordId", recordId);
					successIntent.putExtra("jobCate", jobCategory);
					successIntent.putExtra("jobCode", jobCode);
					successIntent.putExtra("workYear", workYear);
					startActivity(successIntent);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPLICANT");
					finish();
				} else {
					showToast(R.string.submit_fail);
				}
			}
		}

		// Same recovery as the applicant handler: the screen stays open and the user can retry.
		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.submit_fail);
		}
	};

}
