/*
 * Collects an interview rating and written feedback and posts them to the server, together with
 * the stateId passed in by the launcher. The three level buttons set the level field and repaint
 * through highlightLevel. submitFeedback checks the text and the level before sending. On success,
 * submitCallback sets RESULT_OK, broadcasts refresh actions and finishes; a rejected response or
 * an error only shows a failure toast.
 */
package cn.ixnoro.job;

import android.graphics.Color;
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
import cn.ixnoro.job.util.Utils;

import com.gc.materialdesign.views.ButtonRectangle;

import org.json.JSONObject;

public class PageApplicantInterviewFeedback extends BaseActivity {

	private View backView;
	private TextView badView;
	private TextView normalView;
	private TextView goodView;
	private EditText feedbackInput;
	private ButtonRectangle submitButton;

	/**
	 * The chosen rating stays 0 until a button is pressed, then becomes 1 for bad, 2 for normal or
	 * 3 for good.
	 */
	private int level;
	/**
	 * Sent along with the feedback. It stays 0 when the intent has no extras, and Bundle.getInt
	 * also returns 0 when the key is missing.
	 */
	private int stateId = 0;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.page_applicant_interview_feedback_back:
				finish();
				break;
			case R.id.page_applicant_interview_feedback_bad:
				level = 1;
				highlightLevel(level);
				break;
			case R.id.page_applicant_interview_feedback_normal:
				level = 2;
				highlightLevel(level);
				break;
			case R.id.page_applicant_interview_feedback_good:
				level = 3;
				highlightLevel(level);
				break;
			case R.id.page_applicant_interview_feedback_submit:
				submitFeedback();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_applicant_interview_feedback);

		backView = findViewById(R.id.page_applicant_interview_feedback_back);
		badView = (TextView) findViewById(R.id.page_applicant_interview_feedback_bad);
		normalView = (TextView) findViewById(R.id.page_applicant_interview_feedback_normal);
		goodView = (TextView) findViewById(R.id.page_applicant_interview_feedback_good);
		feedbackInput = (EditText) findViewById(R.id.page_applicant_interview_feedback_input);
		submitButton = (ButtonRectangle) findViewById(R.id.page_applicant_interview_feedback_submit);
		backView.setOnClickListener(clickListener);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			stateId = bundle.getInt("stateId");
		}

		badView.setOnClickListener(clickListener);
		normalView.setOnClickListener(clickListener);
		goodView.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApiClient.getInstance().cancelRequests(this);
	}

	/**
	 * Resets all three buttons to grey with black text, then paints only the chosen one in the
	 * main color with white text. A level outside 1 to 3 leaves all three grey.
	 */
	private void highlightLevel(int level) {

		badView.setTextColor(Color.BLACK);
		badView.setBackgroundResource(R.drawable.shape_default_btn_grey);
		normalView.setTextColor(Color.BLACK);
		normalView.setBackgroundResource(R.drawable.shape_default_btn_grey);
		goodView.setTextColor(Color.BLACK);
		goodView.setBackgroundResource(R.drawable.shape_default_btn_grey);

		switch (level) {
		case 1:
			badView.setTextColor(Color.WHITE);
			badView.setBackgroundResource(R.color.main_color);
			break;
		case 2:
			normalView.setTextColor(Color.WHITE);
			normalView.setBackgroundResource(R.color.main_color);
			break;
		case 3:
			goodView.setTextColor(Color.WHITE);
			goodView.setBackgroundResource(R.color.main_color);
			break;
		default:
			break;
		}

	}

	private void submitFeedback() {

		String content = feedbackInput.getText().toString();

		// The text is checked before the level, so when both are missing only the content hint is
		// shown. A level below 1 means no rating button has been pressed.
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.applicant_feedback_content_hint);
		} else if (level < 1) {
			showToast(R.string.applicant_choose_feedback_hint);
		} else {
			showLoading(getString(R.string.submit_ing));
			RequestParams param = Utils.buildCommonParams();
			param.put("level", level);
			param.put("message", content);
			param.put("stateId", stateId);
			ApiClient.getInstance().request(APIConfig.API.RecInterviewerSuccess, param, submitCallback, this);
		}

	}

	private ResponseHandler submitCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {

			hideLoading();

			ApiResult result = Utils.handleResponse(PageApplicantInterviewFeedback.this, content);

			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.submit_success);
					// The result is set before finish(), so the calling screen receives RESULT_OK
					// when the feedback is accepted.
					setResult(RESULT_OK);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPOINTMENT");
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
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

			// A network or status failure shows the same toast as a submit the server rejected.
			hideLoading();
			showToast(R.string.submit_fail);

		}
	};

}
