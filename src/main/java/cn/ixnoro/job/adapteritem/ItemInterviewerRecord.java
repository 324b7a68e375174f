/*
 * Builds one row of the interviewer's interview-record list from an InterviewRecord. bind shows
 * the applicant's avatar, real name, bracketed city and unread dot. It then shows either the
 * applicant's requested time range or the booked interview date, and finally calls updateState.
 * updateState picks a stage icon, a main state line and a red or grey sub-state line from the
 * record's timeout flag and its applicant and interviewer status and over codes. A non-empty state
 * description from the record replaces the sub-state text. A click posts what 1000 with the bound
 * record to the Handler from the latest bind.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.CustomImageView;

import java.util.Date;

/**
 * 面试官 面试记录 列表Item
 */
public class ItemInterviewerRecord extends LinearLayout{
	/**
	 * Kept so bind can format the interview date into a string resource.
	 */
	private Context context;
	private Handler handler;
	private InterviewRecord interviewRecord;
	private TextView mainStateView,subStateView;
	private ImageView redDotIcon;
	private ImageView stageIcon;
	private CustomImageView icon;
	private ImageView vipIcon;
	private TextView nameView;
	private TextView jobTitleView;
	private ImageView levelIcon;
	private TextView applyTimeTitleView;
	private View applyTimeLayout;
	private TextView applyTimeView;
	private TextView interviewTimeView;
	
	/**
	 * Resolved once in the constructor; updateState switches the sub-state text between these two
	 * colors.
	 */
	private int redColor,greyColor;
	public ItemInterviewerRecord(Context context) {
		this(context,null);
	}
	
	public ItemInterviewerRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_applicant_record, this);
		
		mainStateView = (TextView) findViewById(R.id.item_applicant_record_main_state);
		subStateView = (TextView) findViewById(R.id.item_applicant_record_sub_state);
		redDotIcon = (ImageView) findViewById(R.id.item_applicant_record_red_dot);
		stageIcon = (ImageView) findViewById(R.id.item_applicant_record_stage_icon);
		icon = (CustomImageView) findViewById(R.id.item_applicant_record_icon);
		vipIcon = (ImageView) findViewById(R.id.item_applicant_record_vip);
		nameView = (TextView) findViewById(R.id.item_applicant_record_name);
		jobTitleView = (TextView) findViewById(R.id.item_applicant_record_jobtitle);
		levelIcon = (ImageView) findViewById(R.id.item_applicant_record_level);
		applyTimeTitleView = (TextView) findViewById(R.id.item_applicant_record_apply_time_title);
		applyTimeLayout = findViewById(R.id.item_applicant_record_apply_time);
		applyTimeView = (TextView) findViewById(R.id.item_applicant_record_apply_time_txt);
		interviewTimeView = (TextView) findViewById(R.id.item_applicant_record_interview_time);
		
		redColor = context.getResources().getColor(R.color.font_red);
		greyColor = context.getResources().getColor(R.color.font_grey);

		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(handler!=null){
					handler.sendMessage(handler.obtainMessage(1000,interviewRecord));
				}
			}
		});
	}
	
	
	public void bind(InterviewRecord record,Handler handler){
		this.handler = handler;
		this.interviewRecord = record;
		
		// The record's mApplicant must be non-null, since the avatar, name, city and time range
		// are all read from it.
		String iconUrl = record.mApplicant.mIconUrl;
		String iconExt = record.mApplicant.mIconExt;
		if(TextUtils.isEmpty(iconUrl)){
			icon.setImageResource(R.drawable.icon_default_user_big);
		} else {
			// Same sized-URL rule as the other list items: base URL, then "_200", then the
			// extension.
			iconUrl += "_200" + iconExt;
			ImageLoader.getInstance().displayImage(iconUrl, icon, new ImageLoadListener() {
				@Override
				public void onLoadFailed(String uri) {
					icon.setImageResource(R.drawable.icon_default_user_big);
				}

				@Override
				public void onLoadComplete(String uri,Bitmap bitmap) {
					if(bitmap!=null){
						icon.setImageBitmap(bitmap);
					} else {
						icon.setImageResource(R.drawable.icon_default_user_big);
					}
				}
			});
		}
		// VIP and level badges are always hidden in this list.
		vipIcon.setVisibility(View.GONE);
		levelIcon.setVisibility(View.GONE);
		
		
		nameView.setText(interviewRecord.mApplicant.mRealName);
		String city = Utils.cityName(interviewRecord.mApplicant.mCity);
		city = "[" + city + "]";
		jobTitleView.setText(city);
		
		if(interviewRecord.mInterviewerRed){
			redDotIcon.setVisibility(View.VISIBLE);
		} else {
			redDotIcon.setVisibility(View.GONE);
		}
		
		applyTimeTitleView.setText(R.string.he_apply_interview_time_range);
		// The range is built from whichever parts exist. For example, start "09:00" and end
		// "18:00" give "09:00 - 18:00", followed by two spaces and the workday text when a week
		// value is set. A start alone leaves a trailing " - ".
		String timeRange = "";
		if(!TextUtils.isEmpty(interviewRecord.mApplicant.mSTime)){
			timeRange+=interviewRecord.mApplicant.mSTime+" - ";
		}
		if(!TextUtils.isEmpty(interviewRecord.mApplicant.mETime)){
			timeRange+=interviewRecord.mApplicant.mETime;
		}
		if(!TextUtils.isEmpty(interviewRecord.mApplicant.mWeek)){
			String weekTxt = Utils.workDaysText(interviewRecord.mApplicant.mWeek);
			timeRange +="  " + weekTxt;
		}
		applyTimeView.setText(timeRange);
		

		String interviewDate = "";
		// A positive date means an interview is booked, so the formatted date replaces the
		// requested range; otherwise the range is shown and the date line hidden.
		if(interviewRecord.mInterviewDate>0){
			interviewDate = DateUtil.format2(new Date(interviewRecord.mInterviewDate), "yyyy-MM-dd HH:mm");
			applyTimeLayout.setVisibility(View.GONE);
			interviewTimeView.setVisibility(View.VISIBLE);
		} else {
			applyTimeLayout.setVisibility(View.VISIBLE);
			interviewTimeView.setVisibility(View.GONE);
		}
		// The text is set in both cases, with an empty date string when none is booked; that line
		// is hidden then.
		interviewTimeView.setText(context.getString(R.string.appointment_interview_date, interviewDate));
		
		// Runs last because updateState reads the interviewRecord field assigned at the top of
		// bind.
		updateState(record.mInterviewerStateContent);
	}

	
	/**
	 * Branches are tested in order and the first match wins, so a timed-out record shows as
	 * expired whatever its status codes are.
	 */
	private void updateState(String statusContent){
		int astatus = interviewRecord.mApplicantStatus;
		int aover = interviewRecord.mApplicantOver;
		int istatus = interviewRecord.mInterviewerStatus;
		int iover = interviewRecord.mInterviewerOver;
		
		// Red is restored on every call because the cancel branch turns the text grey, and a
		// reused row would otherwise keep that color.
		subStateView.setTextColor(redColor);

		if(interviewRecord.mInterviewDateTimeOut){
			stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
			mainStateView.setText(R.string.interview_state_expired);
			subStateView.setText(R.string.interview_state_date_expired);
		} else if(astatus == 0 && istatus == 1){
			stageIcon.setImageResource(R.drawable.icon_stage_apply);
			mainStateView.setText(R.string.interview_state_accept_apply);
			subStateView.setText(R.string.interview_state_wait_confirm);
		} else if(astatus == 1 && istatus == 1) {
			// With both statuses at 1, the over codes pick the sub-stage and order matters. aover
			// 3 with iover 1 stops at the recommend branch before the aover < 2 test. aover 2 with
			// iover 2 falls through to the iover == 2 branch. A pair that matches none of these,
			// such as aover 4 with iover 4, leaves the icon and texts as a previous bind set them.
			if(aover == 0 && iover == 0){
				stageIcon.setImageResource(R.drawable.icon_stage_appoint);
				mainStateView.setText(R.string.interview_state_appoint_success);
				subStateView.setText(R.string.interview_state_confirm_date);
			} else if(aover == 3 && iover < 2) {
				stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
				mainStateView.setText(R.string.interview_state_interview_complete);
				subStateView.setText(R.string.interview_state_recommend);
			} else if(aover < 2 && iover < 2) {
				stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
				mainStateView.setText(R.string.interview_state_interview_complete);
				subStateView.setText(R.string.interview_state_wait_my_recommend);
			} else if(aover < 2 && iover == 3) {
				stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
				mainStateView.setText(R.string.interview_state_interview_complete);
				subStateView.setText(R.string.interview_state_wait_recommend);
			} else if(aover == 2 && iover < 2) {
				stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
				mainStateView.setText(R.string.interview_state_interview_complete);
				subStateView.setText(R.string.interview_state_feedback);
			} else if(iover == 2) {
				stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
				mainStateView.setText(R.string.interview_state_my_feedback);
					subStateView.setText(R.string.interview_state_my_feedback_submit);
			} else if(aover > 1 && iover == 3) {
				stageIcon.setImageResource(R.drawable.icon_stage_invite);
				mainStateView.setText(R.string.interview_state_invite);
				subStateView.setText(R.string.interview_state_wait_send_invite);
			} else if(aover < 4 && iover == 4) {
				stageIcon.setImageResource(R.drawable.icon_stage_invite);
				mainStateView.setText(R.string.interview_state_invite);
				subStateView.setText(R.string.interview_state_i_send_invite);
			} else if(aover < 4 && iover == 5) {
				stageIcon.setImageResource(R.drawable.icon_stage_offer);
				mainStateView.setText(R.string.interview_state_send_offer);
				subStateView.setText(R.string.interview_state_wait_other_handle_offer);
			} else if(aover == 4 && iover == 5) {
				stageIcon.setImageResource(R.drawable.icon_stage_offer);
				mainStateView.setText(R.string.interview_state_send_offer);
				subStateView.setText(R.string.interview_state_has_send_offer);
			} else if(aover == 5 && iover == 5) {
				stageIcon.setImageResource(R.drawable.icon_stage_offer);
				mainStateView.setText(R.string.interview_state_send_offer);
				subStateView.setText(R.string.interview_state_other_refuse_offer);
			}
		} else if(astatus == 2 || istatus == 2){
			stageIcon.setImageResource(R.drawable.icon_stage_interviewing);
			mainStateView.setText(R.string.interview_state_cancel);
			subStateView.setTextColor(greyColor);
			if(astatus == 2){
				subStateView.setText(R.string.interview_state_other_cancel);
			} else if(istatus == 2){
				subStateView.setText(R.string.interview_state_my_cancel);
			}
		}
		//有状态描述时优先显示
		if(statusContent!=null && statusContent.length()>0){
			// This replaces the sub-state text but not its color, so a cancelled record shows the
			// description in grey.
			subStateView.setText(statusContent);
		}
	}
}
