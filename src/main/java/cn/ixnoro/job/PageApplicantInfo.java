/*
 * Shows an interviewer one applicant's interview record and lets them act on it, with the
 * available actions chosen by the pair of applicant and interviewer status values on the record.
 * The record first arrives serialized in the launching intent and is bound to the views at once. A
 * fresh copy is then fetched from the server, replaces the `record` field and is bound again.
 * Booking runs date picker, then time picker, then a confirmation dialog, then a request, with the
 * picked fields carrying the chosen moment between those steps. Cancelling, starting and marking
 * success each branch from one click handler. A broadcast can close the page from elsewhere, and
 * `onDestroy` undoes the receiver registration and passes this activity to the client's cancel
 * call.
 */
package cn.ixnoro.job;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.widget.TagView;
import cn.ixnoro.job.widget.TagView.TagData;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/***
 * 应聘者信息
 */
public class PageApplicantInfo extends BaseFragmentActivity {
	
	private View backView;
	private View messageButton;
	private ImageView iconView;
	private TextView nameView;
	private TextView jobView;
	private TextView workYearView;
	private TextView genderView;
	private TextView ageView;
	private TextView educationView;
	/**
	 * Five fixed slots for the applicant's apps; `bindRecord` fills them by list position and
	 * leaves unused slots invisible, so they still take up their space.
	 */
	private View appLayout1;
	private View appLayout2;
	private View appLayout3;
	private View appLayout4;
	private View appLayout5;
	private ImageView appIcon1;
	private ImageView appIcon2;
	private ImageView appIcon3;
	private ImageView appIcon4;
	private ImageView appIcon5;
	private TextView appNameView1;
	private TextView appNameView2;
	private TextView appNameView3;
	private TextView appNameView4;
	private TextView appNameView5;
	private View tagLayout;
	private TagView tagView;
	private View videoLayout;
	private View videoViewButton;
	private ImageView videoSnap;
	private TextView videoTip;
	private View timeRangeLayout;
	private TextView timeRangeTitle;
	private TextView timeRange;
	private TextView week;
	
	/**
	 * This row is shown only when both statuses are 1, holding the booked interview time.
	 */
	private View appointmentDateLayout;
	private TextView appointmentDateText;

	// 按钮面板
	private View buttonsLayout;
	/**
	 * The submit button serves two roles: in status (0,0) it accepts the appointment, and in (0,1)
	 * it cancels. `onSubmitClicked` tells the two apart by the same status check.
	 */
	private ButtonRectangle submitButton;
	private ButtonRectangle yesButton;
	private ButtonRectangle noButton;
	
	// 日期选择
	private DatePickerDialog datePickerDialog;
	// 时间选择
	private TimePickerDialog timePickerDialog;
	
	/**
	 * Filled by the date listener and then the time listener; both `showApplyDialog` and
	 * `applyInterview` rebuild the same moment from these five values. The month is zero-based, as
	 * `Calendar` uses it.
	 */
	private int pickedYear;
	private int pickedMonth;
	private int pickedDay;
	private int pickedHour;
	private int pickedMinute;
	
	// 记录
	private InterviewRecord record;
	
	/**
	 * Read from the launching intent's extras. When true, back navigation also reopens
	 * `PageInterviewerMain` rather than only closing this page.
	 */
	private boolean fromPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before anything else and unregistered in `onDestroy`, so the finish broadcast
		// can close the page for its whole life.
		registerReceiver(finishReceiver, buildFinishFilter());

		setContentView(R.layout.page_applicant_info);
		
		backView = findViewById(R.id.page_applicant_info_back);
		messageButton = findViewById(R.id.page_applicant_info_msg);
		iconView = (ImageView) findViewById(R.id.page_applicant_info_icon);
		nameView = (TextView) findViewById(R.id.page_applicant_info_name);
		jobView = (TextView) findViewById(R.id.page_applicant_info_job);
		workYearView = (TextView) findViewById(R.id.page_applicant_info_workyear);
		genderView = (TextView) findViewById(R.id.page_applicant_info_gender);
		ageView = (TextView) findViewById(R.id.page_applicant_info_age);
		educationView = (TextView) findViewById(R.id.page_applicant_info_education);
		
		appLayout1 = findViewById(R.id.page_applicant_info_app1);
		appLayout2 = findViewById(R.id.page_applicant_info_app2);
		appLayout3 = findViewById(R.id.page_applicant_info_app3);
		appLayout4 = findViewById(R.id.page_applicant_info_app4);
		appLayout5 = findViewById(R.id.page_applicant_info_app5);
		
		appIcon1 = (ImageView) findViewById(R.id.page_applicant_info_app_icon1);
		appIcon2 = (ImageView) findViewById(R.id.page_applicant_info_app_icon2);
		appIcon3 = (ImageView) findViewById(R.id.page_applicant_info_app_icon3);
		appIcon4 = (ImageView) findViewById(R.id.page_applicant_info_app_icon4);
		appIcon5 = (ImageView) findViewById(R.id.page_applicant_info_app_icon5);
		
		appNameView1 = (TextView) findViewById(R.id.page_applicant_info_app_name1);
		appNameView2 = (TextView) findViewById(R.id.page_applicant_info_app_name2);
		appNameView3 = (TextView) findViewById(R.id.page_applicant_info_app_name3);
		appNameView4 = (TextView) findViewById(R.id.page_applicant_info_app_name4);
		appNameView5 = (TextView) findViewById(R.id.page_applicant_info_app_name5);
		
		tagLayout = findViewById(R.id.page_applicant_info_tag);
		tagView = (TagView) findViewById(R.id.page_applicant_info_tag_label);
		
		videoLayout = findViewById(R.id.page_applicant_info_video);
		videoViewButton = findViewById(R.id.page_applicant_info_video_view);
		videoSnap = (ImageView) findViewById(R.id.page_applicant_info_video_snap);
		videoTip = (TextView) findViewById(R.id.page_applicant_info_video_tip);
		
		timeRangeLayout = findViewById(R.id.page_applicant_info_time_range_view);
		timeRangeTitle = (TextView) findViewById(R.id.page_applicant_info_time_rang_title);
		timeRange = (TextView) findViewById(R.id.page_applicant_info_time_range);
		week = (TextView) findViewById(R.id.page_applicant_info_week);
		
		appointmentDateLayout = findViewById(R.id.page_applicant_info_appointment_date);
		appointmentDateText = (TextView) findViewById(R.id.page_applicant_info_appointment_date_txt);
		
		buttonsLayout = findViewById(R.id.page_applicant_info_btns);
		submitButton = (ButtonRectangle) findViewById(R.id.page_applicant_info_submit_btn);
		yesButton = (ButtonRectangle) findViewById(R.id.page_applicant_info_yes_btn);
		noButton = (ButtonRectangle) findViewById(R.id.page_applicant_info_no_btn);
		
		backView.setOnClickListener(clickListener);
		messageButton.setOnClickListener(clickListener);
		videoViewButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		yesButton.setOnClickListener(clickListener);
		noButton.setOnClickListener(clickListener);
		
		Bundle bundle = getIntent().getExtras();
		// This serialized copy gives the page data to show before the network reload finishes.
		// `loadCallback` later replaces it.
		record = (InterviewRecord) bundle.getSerializable("record");
		fromPush = bundle.getBoolean("fromPush", false);
		
		// Both pickers start at the current date and time. Their listeners chain them, so picking
		// a date always leads on to picking a time.
		Calendar calendar = Calendar.getInstance();
		// 初始化日期选择控件
		datePickerDialog = DatePickerDialog.newInstance(datePickerListener, 
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				false);
		// 初始化时间选择控件
		timePickerDialog = TimePickerDialog.newInstance(timePickerListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				true, false);
		
		// Binding the intent's copy first keeps the page from being blank while loading.
		// `bindRecord` resets every conditional view, so the second bind after the reload shows no
		// stale state.
		bindRecord();
		loadApplicantInfo();
	}
	
	@Override
	public void onBackPressed() {
		// CLEAR_TOP together with NEW_TASK brings `PageInterviewerMain` to the front, dropping
		// anything above it, before this page finishes.
		if (fromPush) {
			Intent intent = new Intent(this, PageInterviewerMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
		
		// Every request in this class passes `this` as its last argument; the same object is
		// handed to the client's cancel call here.
		ApiClient.getInstance().cancelRequests(this);
	}

	// 日期选择
	private DatePickerDialog.OnDateSetListener datePickerListener = 
			new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePickerDialog view, int year, int month, int day) {
			// The values are stored and the time picker is opened straight away; no request is
			// made until the user confirms the dialog.
			pickedYear = year;
			pickedMonth = month;
			pickedDay = day;
			showTimePicker();
		}
	};
	
	// 时间选择
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
			new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
			// All five picked fields are now set, so the confirmation dialog can format the full
			// date and time.
			pickedHour = hourOfDay;
			pickedMinute = minute;
			showApplyDialog();
		}
	};
	
	private void showDatePicker() {
		// The selectable years run from this year to five years on.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		datePickerDialog.setYearRange(year, year + 5);
		datePickerDialog.setVibrate(false);
		// The year range is set again on each open, so the picker follows the current year even if
		// the page stays open across a year change.
		datePickerDialog.show(getSupportFragmentManager(), "datepicker");
	}
	
	private void showTimePicker() {
		timePickerDialog.setVibrate(false);
		timePickerDialog.show(getSupportFragmentManager(), "timepicker");
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on view id. Every case except back reads `record`, which always holds the
			// latest bound copy.
			switch (v.getId()) {
			case R.id.page_applicant_info_back:
				onBackPressed();
				break;
			case R.id.page_applicant_info_msg: {
				Intent msgIntent = new Intent(PageApplicantInfo.this, PageMessageDetail.class);
				msgIntent.putExtra("targetUserId", record.mApplicant.mUserId);
				msgIntent.putExtra("targetUserName", record.mApplicant.mRealName);
				startActivity(msgIntent);
				break;
			}
			case R.id.page_applicant_info_video_view: {
				// An empty video URL shows a hint instead of opening the player with nothing to
				// play.
				if (TextUtils.isEmpty(record.mApplicant.mVideoUrl)) {
					showToast(R.string.people_info_video_empty_hint);
				} else {
					Intent playIntent = new Intent(PageApplicantInfo.this, PagePlayVideo.class);
					playIntent.putExtra("videoUrl", record.mApplicant.mVideoUrl);
					playIntent.putExtra("title", getString(R.string.people_info_video_title));
					startActivity(playIntent);
				}
				break;
			}
			case R.id.page_applicant_info_submit_btn:
				onSubmitClicked();
				break;
			case R.id.page_applicant_info_no_btn: {
				// After the interview time has passed, this button reads as "interview failed". It
				// opens `PageInterviewTrouble` as the interviewer side (isApplicant false) and
				// closes this page. Before that time it asks for confirmation to cancel.
				if (record.mInterviewDateTimeOut) {
					Intent failIntent = new Intent(PageApplicantInfo.this, PageInterviewTrouble.class);
					failIntent.putExtra("isApplicant", false);
					failIntent.putExtra("recordId", record.mRecordId);
					startActivity(failIntent);
					finish();
				} else {
					showCancelDialog();
				}
				break;
			}
			case R.id.page_applicant_info_yes_btn: {
				// After the interview time, "yes" reports success to the server; before it, the
				// button starts the interview screen.
				if (record.mInterviewDateTimeOut) {
					markInterviewSuccess();
				} else {
					startInterview();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Fills every view from `record` and sets visibility by status. Each conditional view is first
	 * reset to hidden, so calling this twice gives the same result as calling it once.
	 */
	private void bindRecord() {
		String iconUrl = record.mApplicant.mIconUrl;
		String iconExt = record.mApplicant.mIconExt;
		if (TextUtils.isEmpty(iconUrl)) {
			iconView.setImageResource(R.drawable.icon_default_user_big);
		} else {
			// The avatar requests a sized variant: for example, URL "/u/42" with extension ".jpg"
			// becomes "/u/42_200.jpg".
			iconUrl = iconUrl + "_200" + iconExt;
			ImageLoader.getInstance().displayImage(iconUrl, iconView, Utils.dpToPx(81));
		}
		
		nameView.setText(record.mApplicant.mRealName);
		
		jobView.setText(JobRepository.getInstance().getJobName(record.mApplicant.mJobCode));
		
		String workYear = Utils.workYearText(record.mApplicant.mWorkYear);
		workYearView.setText(getString(R.string.appointment_interview_workyear, workYear));
		genderView.setText(Utils.genderText(record.mApplicant.mGender));
		// Any age of 0 or below is shown as the "secret" string rather than a number.
		if (record.mApplicant.mAge > 0) {
			ageView.setText(getString(R.string.age, record.mApplicant.mAge));
		} else {
			ageView.setText(R.string.secret);
		}
		educationView.setText(Utils.educationText(record.mApplicant.mEducation));
		
		appLayout1.setVisibility(View.INVISIBLE);
		appLayout2.setVisibility(View.INVISIBLE);
		appLayout3.setVisibility(View.INVISIBLE);
		appLayout4.setVisibility(View.INVISIBLE);
		appLayout5.setVisibility(View.INVISIBLE);
		
		// Only indices 0 to 4 reach a slot; any further entries fall to the default case and are
		// not shown.
		int size = record.mApplicantAppList.size();
		for (int i = 0; i < size; i++) {
			ApplicantApp app = record.mApplicantAppList.get(i);
			switch (i) {
			case 0:
				appLayout1.setVisibility(View.VISIBLE);
				bindApp(app, appIcon1, appNameView1);
				break;
			case 1:
				appLayout2.setVisibility(View.VISIBLE);
				bindApp(app, appIcon2, appNameView2);
				break;
			case 2:
				appLayout3.setVisibility(View.VISIBLE);
				bindApp(app, appIcon3, appNameView3);
				break;
			case 3:
				appLayout4.setVisibility(View.VISIBLE);
				bindApp(app, appIcon4, appNameView4);
				break;
			case 4:
				appLayout5.setVisibility(View.VISIBLE);
				bindApp(app, appIcon5, appNameView5);
				break;
			default:
				break;
			}
		}
		
		// Each tag JSON object becomes a `TagData` keyed "cateId#code". For example, cateId 3 with
		// code "A1" gives the key "3#A1". Selection is turned off, so the tags are display-only.
		tagLayout.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(record.mApplicant.mTag)) {
			tagLayout.setVisibility(View.VISIBLE);
			ArrayList<TagData> dataList = new ArrayList<TagData>();
			List<JSONObject> tagList = JsonHelper.toJsonList(record.mApplicant.mTag);
			for (JSONObject json : tagList) {
				int cateId = JsonHelper.getInt(json, "cateId");
				String code = JsonHelper.getString(json, "code");
				String name = JsonHelper.getString(json, "name");
				TagData label = new TagData(cateId + "#" + code, name);
				dataList.add(label);
			}
			tagView.setCanSelect(false);
			tagView.setDatas(dataList);
		}
		
		// 可见性处理
		int astatus = record.mApplicantStatus;
		int istatus = record.mInterviewerStatus;
		
		videoLayout.setVisibility(View.VISIBLE);
		// The video button appears only when both statuses are 1; in every other combination a tip
		// is shown instead.
		if (astatus == 1 && istatus == 1) {
			videoTip.setVisibility(View.GONE);
			videoViewButton.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(record.mApplicant.mVideoSnapImage)) {
				// When no snapshot URL is given, `videoSnap` keeps whatever image it already had.
				ImageLoader.getInstance().displayImage(record.mApplicant.mVideoSnapImage, videoSnap, Utils.dpToPx(51));
			}
		} else {
			videoTip.setVisibility(View.VISIBLE);
			videoViewButton.setVisibility(View.GONE);
		}
		
		timeRangeLayout.setVisibility(View.VISIBLE);
		// Gender 1 selects the male title; any other value, including 0, selects the female one.
		if (record.mApplicant.mGender == 1) {
			timeRangeTitle.setText(R.string.people_info_time_range_male);
		} else {
			timeRangeTitle.setText(R.string.people_info_time_range_female);
		}
		// Parts are joined as they exist. Start "09:00" with end "18:00" gives "09:00 - 18:00",
		// start only gives "09:00 - ", end only gives "18:00", and neither gives an empty string.
		String timeRangeText = "";
		if (!TextUtils.isEmpty(record.mApplicant.mSTime)) {
			timeRangeText = record.mApplicant.mSTime + " - ";
		}
		if (!TextUtils.isEmpty(record.mApplicant.mETime)) {
			timeRangeText += record.mApplicant.mETime;
		}
		timeRange.setText(timeRangeText);
		
		String weekTxt = formatWeekDays(record.mApplicant.mWeek);
		week.setText(weekTxt);
		
		appointmentDateLayout.setVisibility(View.GONE);
		if (astatus == 1 && istatus == 1) {
			appointmentDateLayout.setVisibility(View.VISIBLE);
			// `mInterviewDate` is read as epoch milliseconds. When the time has passed, the text
			// uses a fixed literal color instead of `main_color`.
			String text = DateUtil.format2(new Date(record.mInterviewDate), "yyyy-MM-dd HH:mm");
			appointmentDateText.setText(text);
			if (record.mInterviewDateTimeOut) {
				appointmentDateText.setTextColor(0xFFFF5916);
			} else {
				appointmentDateText.setTextColor(getResources().getColor(R.color.main_color));
			}
		}
		
		// All buttons are hidden, then the status pair picks a set: (0,0) shows a green accept
		// button, (1,1) shows yes and no, and (0,1) shows a grey cancel button. Any other pair
		// leaves the whole panel hidden.
		buttonsLayout.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
		yesButton.setVisibility(View.GONE);
		noButton.setVisibility(View.GONE);
		if (astatus == 0 && istatus == 0) {
			buttonsLayout.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
			submitButton.setText(getString(R.string.people_info_accept_appointment));
			submitButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
		} else if (astatus == 1 && istatus == 1) {
			buttonsLayout.setVisibility(View.VISIBLE);
			yesButton.setVisibility(View.VISIBLE);
			noButton.setVisibility(View.VISIBLE);
			if (record.mInterviewDateTimeOut) {
				yesButton.setText(getString(R.string.video_interview_success));
				noButton.setText(getString(R.string.video_interview_fail));
			} else {
				yesButton.setText(getString(R.string.people_info_start_interview));
				noButton.setText(getString(R.string.people_info_cancel_interview));
			}
		} else if (astatus == 0 && istatus == 1) {
			buttonsLayout.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
			submitButton.setText(getString(R.string.people_info_cancel_interview));
			submitButton.setBackgroundColor(getResources().getColor(R.color.font_grey));
		}
	}
	
	/**
	 * Three exact strings map to the every-day, workday and weekend labels. Any other string is
	 * split on commas and each digit 1–7 is mapped to its day label, keeping the input order:
	 * "1,3,6" gives week_1, week_3 and week_6 joined by commas. An order such as "5,4,3,2,1" does
	 * not match a preset and goes through the per-item path. An item outside 1–7 adds no label,
	 * but its separating comma is still written.
	 */
	private String formatWeekDays(String days) {
		String weeks = "";
		if (days.equals("1,2,3,4,5,6,7")) {
			weeks = getString(R.string.everyday);
		} else if (days.equals("1,2,3,4,5")) {
			weeks = getString(R.string.workday);
		} else if (days.equals("6,7")) {
			weeks = getString(R.string.weekend);
		} else {
			StringBuffer sbuffer = new StringBuffer();
			String[] item = days.split(",");
			int size = item.length;
			for (int i = 0; i < size; i++) {
				if (item[i].equals("1")) {
					sbuffer.append(getString(R.string.week_1));
				} else if (item[i].equals("2")) {
					sbuffer.append(getString(R.string.week_2));
				} else if (item[i].equals("3")) {
					sbuffer.append(getString(R.string.week_3));
				} else if (item[i].equals("4")) {
					sbuffer.append(getString(R.string.week_4));
				} else if (item[i].equals("5")) {
					sbuffer.append(getString(R.string.week_5));
				} else if (item[i].equals("6")) {
					sbuffer.append(getString(R.string.week_6));
				} else if (item[i].equals("7")) {
					sbuffer.append(getString(R.string.week_7));
				}
				if (i != size - 1) {
					sbuffer.append(",");
				}
			}
			weeks = sbuffer.toString();
		}
		return weeks;
	}

	/**
	 * Unlike the avatar, app icons use the URL plus extension with no size suffix: "/a/7" with
	 * ".png" becomes "/a/7.png". An empty URL falls back to the default app icon.
	 */
	private void bindApp(ApplicantApp app, ImageView appIcon, TextView appName) {
		appName.setText(app.mAppName);
		
		String iconUrl = app.mAppIconUrl;
		String iconExt = app.mAppIconExt;
		if (TextUtils.isEmpty(iconUrl)) {
			appIcon.setImageResource(R.drawable.icon_app_default);
		} else {
			iconUrl = iconUrl + iconExt;
			ImageLoader.getInstance().displayImage(iconUrl, appIcon, Utils.dpToPx(41));
		}

	}
	
	private void loadApplicantInfo() {
		// The loading indicator is hidden in both callbacks of `loadCallback`.
		showLoading(getString(R.string.loading));
		
		RequestParams param = Utils.buildCommonParams();
		param.put("recordId", record.mRecordId);
		
		// The server looks the record up by `recordId` alone, on top of the common parameters.
		ApiClient.getInstance().request(APIConfig.API.GetInterviewApplicantInfo, param, loadCallback, this);
	}

	private ResponseHandler loadCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			
			// When `handleResponse` returns null, the callback ends here with no toast of its own.
			ApiResult result = Utils.handleResponse(PageApplicantInfo.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					JSONObject data = result.getJsonData();
					// The whole record is replaced, not merged; every later action, including the
					// status checks, reads this fresh copy.
					record = JsonModelMapper.parseInterviewRecord(JsonHelper.getObject(data, "record"));
					bindRecord();
				} else {
					showToast(R.string.load_fail);
				}
			}
		}

		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.load_fail);
		}
	};
	
	/**
	 * The submit button is visible only in status (0,0) or (0,1), and this check routes each to
	 * its action. Any other pair does nothing.
	 */
	private void onSubmitClicked() {
		int astatus = record.mApplicantStatus;
		int istatus = record.mInterviewerStatus;
		if (astatus == 0 && istatus == 0) {
			showDatePicker();
		} else if (astatus == 0 && istatus == 1) {
			showCancelDialog();
		}
	}
	
	private void showApplyDialog() {
		Calendar calendar = Calendar.getInstance();
		// Seconds are set to zero; the date and time come from the two picker listeners, which
		// always run before this dialog opens.
		calendar.set(pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute, 0);
		String date = DateUtil.format2(calendar.getTime(), "yyyy-MM-dd HH:mm");
		String desc = getString(R.string.people_info_apply_interview_date_tip, 
				date, record.mApplicant.mRealName);
		
		Dialog dialog = new Dialog(this, 
				getString(R.string.app_name), 
				desc);
		dialog.setAcceptText(getString(R.string.confirm));
		dialog.setCancelText(getString(R.string.cancel));
		// The dialog can't be dismissed by back or outside touch, so the user must choose. Cancel
		// does nothing, and nothing is sent.
		dialog.setCancelable(false);
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyInterview();
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		dialog.show();
	}
	
	private void applyInterview() {
		Calendar calendar = Calendar.getInstance();
		// The moment is rebuilt from the picked fields rather than passed from the dialog.
		// `interviewDate` is sent as epoch milliseconds in the device's time zone.
		calendar.set(pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute, 0);
		long interviewDate = calendar.getTimeInMillis();
		
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("applicantId", record.mApplicant.mUserId);
		param.put("recordId", record.mRecordId);
		param.put("interviewDate", interviewDate);
		
		ApiClient.getInstance().request(APIConfig.API.ApplyApplicantInterview, param, applyCallback, this);
	}

	private ResponseHandler applyCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			
			ApiResult result = Utils.handleResponse(PageApplicantInfo.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.people_info_apply_interview_success);
					// RESULT_OK tells the launching screen that the record changed before this
					// page closes; a failure keeps the page open.
					setResult(Activity.RESULT_OK);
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
	 * Shared by the "no" button before the interview time and by the submit button in status
	 * (0,1); both reach `cancelInterview` only through this confirmation.
	 */
	private void showCancelDialog() {
		Dialog dialog = new Dialog(this, 
				getString(R.string.app_name), 
				getString(R.string.people_info_confirm_cancel_interview));
		dialog.setAcceptText(getString(R.string.confirm));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setCancelable(false);
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelInterview();
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		dialog.show();
	}
	
	private void cancelInterview() {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		// Cancelling needs only the record id on top of the common parameters.
		param.put("recordId", record.mRecordId);
		
		ApiClient.getInstance().request(APIConfig.API.CancelApplicantInterview, param, cancelCallback, this);
	}
	
	private ResponseHandler cancelCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			
			ApiResult result = Utils.handleResponse(PageApplicantInfo.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.people_info_cancel_interview_success);
					// On success the page reports RESULT_OK and closes, as the apply flow does.
					setResult(Activity.RESULT_OK);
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
	 * Passes the record's identifiers, time and account to the interview screen. This page stays
	 * open underneath; the finish broadcast is one way it can later close.
	 */
	private void startInterview() {
		Intent intent = new Intent(PageApplicantInfo.this, PageInterviewerStartInterview.class);
		intent.putExtra("recordId", record.mRecordId);
		intent.putExtra("interviewDate", record.mInterviewDate);
		intent.putExtra("skypeAccount", record.mApplicant.mSkpeAccount);
		intent.putExtra("jobCate", record.mJobCate);
		intent.putExtra("jobCode", record.mJobCode);
		startActivity(intent);
	}
	
	private IntentFilter buildFinishFilter() {
		final IntentFilter filter = new IntentFilter();
		// This action string must match the one checked in `finishReceiver`, or the broadcast
		// would never close the page.
		filter.addAction("cn.ixnoro.job.intent.action.FINISH_APPLICANT_INFO");
		return filter;
	}
	
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Compared against the only action the filter registers, so only that broadcast closes
			// the page.
			if (intent.getAction().equals("cn.ixnoro.job.intent.action.FINISH_APPLICANT_INFO")) {
				finish();
			}
		}
	};
	
	/**
	 * Reached only from the "yes" button after the interview time has passed.
	 */
	private void markInterviewSuccess() {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("recordId", record.mRecordId);
		
		ApiClient.getInstance().request(APIConfig.API.InterviewerInterviewSuccess, param, interviewSuccessCallback, this);
	}

	private ResponseHandler interviewSuccessCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			
			ApiResult result = Utils.handleResponse(PageApplicantInfo.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					// On success the feedback screen opens with the record's ids, a refresh
					// broadcast is sent for applicant lists, and this page closes. On failure only
					// a toast is shown and the page stays open.
					Intent successIntent = new Intent(PageApplicantInfo.this, PageInterviewerInterviewFeedback.class);
					successIntent.putExtra("recordId", record.mRecordId);
					successIntent.putExtra("jobCate", record.mJobCate);
					successIntent.putExtra("jobCode", record.mJobCode);
					startActivity(successIntent);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.REFRESH_APPLICANT", new Object[0]);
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
