/*
 * Collects a job, an offer date and a salary for the interview record passed in as "recordId",
 * asks the server for a preview of the offer, and sends the offer once the user confirms it in the
 * preview dialog. Clicks on the three rows go through one shared listener, which opens the job
 * picker, opens the calendar dialog or focuses the salary input. showSelectedLine keeps at most
 * one row's underline highlighted. The picker callbacks store jobCode, jobCate and offerDate in
 * fields, and submitPreview validates them and posts them to the preview API. The preview callback
 * shows DialogOffer, whose send action calls submitOffer with the same fields; a successful send
 * sets RESULT_OK, sends broadcasts and finishes.
 */
package cn.ixnoro.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.model.Offer;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.DialogOffer;
import cn.ixnoro.job.widget.JobDialog;

import com.gc.materialdesign.views.ButtonRectangle;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 发送面试 offer 
 */
public class PageSendInterviewOffer extends BaseActivity
{		
	private View backButton;
	
	private ButtonRectangle confirmButton;
	
	private View jobView;
	private View dateView;
	private View salaryView;
	
	private TextView jobText;
	private TextView dateText;
	private EditText salaryInput;
	
	private ImageView jobLine;
	private ImageView jobLineDisable;
	private ImageView salaryLine;
	private ImageView salaryLineDisable;
	private ImageView dateLine;
	private ImageView dateLineDisable;
	
	/**
	 * Interview record id read from the launching Intent's "recordId" extra; it stays 0 when the
	 * Intent has no extras, and it is sent unchanged with both the preview request and the send
	 * request.
	 */
	private int recordId;
	/**
	 * Set only by the job picker callback; while it is empty or null, submitPreview stops with a
	 * toast, so a job must be chosen before anything is sent.
	 */
	private String jobCode;
	/**
	 * Category id reported together with jobCode by the job picker; it has no check of its own,
	 * because the jobCode check already requires a pick to have happened.
	 */
	private int jobCate;
	/**
	 * The date shown in dateText and sent to the server, kept as text in the pattern yyyy年MM月dd日
	 * rather than as a Date; it stays null until the calendar dialog's confirm button is pressed.
	 */
	private String offerDate;
	
	/**
	 * Replaced by a newly inflated picker each time chooseOfferDate runs; the dialog's confirm
	 * handler reads this field, so it reads the picker inflated most recently.
	 */
	private CalendarPickerView calendarView;
	/**
	 * Selectable range for the calendar, fixed once in onCreate: minDate is the moment the page
	 * was created and maxDate is one year later, and every reopening of the dialog reuses these
	 * bounds.
	 */
	private Date minDate;
	private Date maxDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_send_offer);
		
		backButton = findViewById(R.id.page_send_offer_back);
		confirmButton = (ButtonRectangle) findViewById(R.id.page_send_offer_confirm);
		
		jobView = findViewById(R.id.page_send_offer_job_view);
		jobText = (TextView) findViewById(R.id.page_send_offer_job);
		
		dateView = findViewById(R.id.page_send_offer_date_view);
		dateText = (TextView) findViewById(R.id.page_send_offer_date);
		
		salaryView = findViewById(R.id.page_send_offer_salary_view);
		salaryInput = (EditText) findViewById(R.id.page_send_offer_salary);
		
		jobLine = (ImageView) findViewById(R.id.page_send_offer_job_line);
		jobLineDisable = (ImageView) findViewById(R.id.page_send_offer_job_line_disable);
		
		salaryLine = (ImageView) findViewById(R.id.page_send_offer_salary_line);
		salaryLineDisable = (ImageView) findViewById(R.id.page_send_offer_salary_line_disable);
		
		dateLine = (ImageView) findViewById(R.id.page_send_offer_date_line);
		dateLineDisable = (ImageView) findViewById(R.id.page_send_offer_date_line_disable);
		
		backButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		jobView.setOnClickListener(clickListener);
		dateView.setOnClickListener(clickListener);
		salaryView.setOnClickListener(clickListener);

		// 日历可选范围：今天到一年后
		Calendar minCalendar = Calendar.getInstance();
		minDate = minCalendar.getTime();
				
		Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.add(Calendar.YEAR, 1);
		maxDate = maxCalendar.getTime();
		
		// The view passed to this listener is the EditText itself, which is why showSelectedLine
		// matches the salary case on the input's id and not on salaryView's id.
		salaryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{	
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (hasFocus) {
					showSelectedLine(v);
				} else {
					showSelectedLine(null);
				}
			}
		});	
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			recordId = bundle.getInt("recordId");
		}
	}
	
	/**
	 * Resets all three underlines to their disabled image and then enables only the one that
	 * matches v, so passing null leaves every row unhighlighted. Job and date are matched by the
	 * container ids that come from the click listener, and salary by the EditText id that comes
	 * from the focus listener.
	 */
	private void showSelectedLine(View v)
	{
		jobLine.setVisibility(View.INVISIBLE);
		jobLineDisable.setVisibility(View.VISIBLE);
		
		salaryLine.setVisibility(View.INVISIBLE);
		salaryLineDisable.setVisibility(View.VISIBLE);
		
		dateLine.setVisibility(View.INVISIBLE);
		dateLineDisable.setVisibility(View.VISIBLE);

		// 设置要显示的状态
		if (v == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.page_send_offer_job_view:
			jobLine.setVisibility(View.VISIBLE);
			jobLineDisable.setVisibility(View.INVISIBLE);
			break;

		case R.id.page_send_offer_salary:
			salaryLine.setVisibility(View.VISIBLE);
			salaryLineDisable.setVisibility(View.INVISIBLE);
			break;

		case R.id.page_send_offer_date_view:
			dateLine.setVisibility(View.VISIBLE);
			dateLineDisable.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}
	
	private void chooseOfferDate() 
	{
		// Inflated with a null parent because the view becomes the dialog's content. Each opening
		// preselects today rather than the offerDate confirmed earlier, so confirming without
		// tapping a day picks today.
		calendarView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.calendar_dialog, null, false);
		calendarView.init(minDate, maxDate).withSelectedDate(new Date());
		
		AlertDialog dlg = new AlertDialog.Builder(this)
		.setTitle(R.string.interview_send_offer_date)
		.setView(calendarView)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Formats the picker's current selection into offerDate; cancel leaves the
				// previous offerDate and its label untouched.
				offerDate = DateUtil.format2(calendarView.getSelectedDate(), "yyyy年MM月dd日");
				dateText.setText(offerDate);			
				dialog.dismiss();
			}
		}).create();     

		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Runs from onShow, after the dialog window exists, so the picker adjusts its size
				// to the dialog it sits in.
				calendarView.fixDialogDimens();
			}
		});
		
		dlg.show();
	}
	
	private void showJobPicker()
	{
		JobDialog.OnJobSelectListener listener = new JobDialog.OnJobSelectListener()
		{	
			@Override
			public void onSelect(int cateId, String jobCode, String jobName) 
			{
				// Stores the picked category and code for the later requests; only the display
				// name goes to the screen.
				PageSendInterviewOffer.this.jobCate = cateId;
				PageSendInterviewOffer.this.jobCode = jobCode;
				jobText.setText(jobName);
			}
		};
		
		JobDialog dlg = new JobDialog(this, listener);
		dlg.show();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.page_send_offer_back:
					// Closes without calling setResult, so the calling page receives the default
					// RESULT_CANCELED.
					finish();
					break;

				case R.id.page_send_offer_job_view:
					// Clearing focus first fires the salary focus listener, which clears every
					// underline; calling showSelectedLine afterwards keeps the job highlight from
					// being wiped by that reset.
					salaryInput.clearFocus();
					showSelectedLine(v);
					showJobPicker();
					break;
				case R.id.page_send_offer_salary_view:
					// Requesting focus fires the focus listener, which highlights the salary
					// underline, so no explicit showSelectedLine call is needed.
					salaryInput.requestFocus();
					break;	
				case R.id.page_send_offer_date_view:
					// The dialog is only shown here, not waited on, so the focus clearing and the
					// date highlight below run right after it opens.
					chooseOfferDate();
					salaryInput.clearFocus();
					showSelectedLine(v);	
					break;		
				case R.id.page_send_offer_confirm:
					submitPreview();
					break;

				default:
					break;
			}
		}
	};
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the requests started with this activity as their last argument, which includes
		// both the preview request and the send request.
		ApiClient.getInstance().cancelRequests(this);
	}
	
	/**
	 * 提交发送(预览offer)
	 */
	private void submitPreview()
	{
		String salary;
		
		// Checks run in the order job, date, salary; the first one that fails shows its own toast
		// and stops, so at most one message appears per tap.
		if (TextUtils.isEmpty(jobCode)) {
			showToast(R.string.interview_send_offer_job);
			return;
		}
		if (TextUtils.isEmpty(offerDate)) {
			showToast(R.string.interview_send_offer_date_tip);
			return;
		}
		
		// 这里对 salary 再次进行空格截取，为了避免在输入框仅仅输入了空格而通过了判断
		salary = salaryInput.getText().toString();
		// Only the space character is removed for the emptiness test: "   " becomes "" and is
		// rejected. The value actually sent is the untrimmed text, so " 5000 " goes out with its
		// spaces.
		String salaryTemp = salary.replaceAll(" ", "");
		if (TextUtils.isEmpty(salaryTemp)) {  // 空串
			showToast(R.string.interview_send_offer_salary);
			return;
		}
		
		// 发送数据验证
		showLoading(getString(R.string.loading));
		// The loading indicator shown just above is hidden by previewCallback on both the success
		// path and the error path.
		RequestParams param = Utils.buildCommonParams();
		param.put("recordId", recordId);
		param.put("jobCode", jobCode);
		param.put("jobCate", jobCate);
		param.put("salary", salary);
		param.put("offerDate", offerDate);	
		ApiClient.getInstance().request(APIConfig.API.GetInterviewOfferPreview, param, previewCallback, this);
	}
	
	/**
	 * offer 预览请求的回调
	 */
	private ResponseHandler previewCallback = new ResponseHandler() 
	{	
		@Override
		public void onSuccess(JSONObject content, RequestParams params) 
		{
			hideLoading();
			// A null result makes the callback return without a toast of its own; load_fail is
			// shown only for a non-null result that is not successful.
			ApiResult result = Utils.handleResponse(PageSendInterviewOffer.this, content);
			if (result == null) {
				return;
			}
			if (result.isSuccess()) {
				// The preview data is read from the "offer" key and parsed into an Offer only for
				// display; nothing from it is kept for the later send.
				JSONObject json = JsonHelper.getObject(result.getJsonData(), "offer");
				Offer offer = JsonModelMapper.parseOffer(json);
				showOfferDialog(offer);
			} else {
				showToast(R.string.load_fail);
			}
		}
		@Override
		public void showError(int status) 
		{		
			hideLoading();
			showToast(R.string.load_fail);
		}
	};
	
	/**
	 * 显示 offer 窗口
	 * @param offer
	 */
	private void showOfferDialog(Offer offer)
	{
		// Only onSend does anything: it starts the real submission, and the other actions have
		// empty bodies.
		DialogOffer.OfferActionListener listener = new DialogOffer.OfferActionListener() 
		{	
			@Override
			public void onSend() 
			{
				submitOffer();
			}
			
			// 预览时没有的事件，这里空实现
			@Override
			public void onRefuse(int stateId, int offerId) {}
			@Override
			public void onChange() {}
			@Override
			public void onAgree(int stateId, int offerId) {}
		};
		DialogOffer dlg = new DialogOffer(this, 0, offer, 1, listener);
		dlg.show();
	}
	
	/**
	 * 提交 offer
	 */
	private void submitOffer()
	{
		// Builds a new request from the current field values instead of reusing the preview's
		// params. The salary is read from the input again and is not rechecked here, so the checks
		// in submitPreview are what guard it.
		String salary = salaryInput.getText().toString();
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("recordId", recordId);
		param.put("jobCode", jobCode);
		param.put("jobCate", jobCate);
		param.put("salary", salary);
		param.put("offerDate", offerDate);
		ApiClient.getInstance().request(APIConfig.API.InterviewerSendOffer, param, submitCallback, this);
	}
	
	/**
	 * 提交 offer 的回调
	 */
	private ResponseHandler submitCallback = new ResponseHandler() 
	{	
		@Override
		public void onSuccess(JSONObject content, RequestParams params) 
		{
			hideLoading();
			ApiResult result = Utils.handleResponse(PageSendInterviewOffer.this, content);
			if (result == null) {
				return;
			}
			if (result.isSuccess()) {
				showToast(R.string.interview_send_offer_success);
				// RESULT_OK is set before finish so that the calling page sees the offer as sent.
				setResult(RESULT_OK);

				// 改变面试记录
				Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD");

				// 发送新招聘记录标志
				AppConfig.getInstance().setNewRecordFlag(true);

				// 改变图标
				Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");

				finish();
			} else {
				showToast(R.string.submit_fail);
			}
		}
		@Override
		public void showError(int status) 
		{		
			// On an error the loading indicator is hidden and submit_fail is shown, and the page
			// stays open with its inputs so the user can try again.
			hideLoading();
			showToast(R.string.submit_fail);
		}
	};
}
