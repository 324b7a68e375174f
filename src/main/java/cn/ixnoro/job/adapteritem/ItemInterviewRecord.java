/*
 * List row for one interview record. bind fills in the applicant's avatar, name, job and work
 * years, up to two of the applicant's apps, and at most one status view chosen from the applicant
 * and interviewer status codes. A click on the row sends message 1000 with the bound record to the
 * handler given in bind. Because a row can be bound again with other data, bind hides every
 * optional view before showing the ones that apply.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.util.DateUtil;

import java.util.Date;

public class ItemInterviewRecord extends LinearLayout {

	private Context context;
	/**
	 * Both stay null until bind is called, so a click before then sends nothing.
	 */
	private Handler handler;
	private ImageView icon;
	private TextView nameText, jobText, workYearText;
	private ImageView appIcon1, appIcon2;
	private TextView appName1, appName2;
	
	private View applyQueueView, cancelInterviewView, interviewDateView, interviewTimeoutView;
	private TextView interviewDateText;
	
	private InterviewRecord interviewRecord;
	
	public ItemInterviewRecord(Context context) {
		this(context, null);
	}

	public ItemInterviewRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.item_applicant, this);
		icon = (ImageView) findViewById(R.id.item_applicant_icon);
		nameText = (TextView) findViewById(R.id.item_applicant_name);
		jobText = (TextView) findViewById(R.id.item_applicant_job);
		workYearText = (TextView) findViewById(R.id.item_applicant_workyear);
		appIcon1 = (ImageView) findViewById(R.id.item_applicant_appicon1);
		appIcon2 = (ImageView) findViewById(R.id.item_applicant_appicon2);
		appName1 = (TextView) findViewById(R.id.item_applicant_appname1);
		appName2 = (TextView) findViewById(R.id.item_applicant_appname2);
		
		applyQueueView = findViewById(R.id.item_applicant_apply_queue);
		cancelInterviewView = findViewById(R.id.item_applicant_canel_interview);
		interviewDateView = findViewById(R.id.item_applicant_interview_date);
		interviewDateText = (TextView) findViewById(R.id.item_applicant_interview_date_txt);
		interviewTimeoutView = findViewById(R.id.item_applicant_interview_timeout);
		
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(handler != null) {
					// The message has what 1000 and the record as obj. It is built at click time,
					// so it carries whatever record was bound last.
					handler.sendMessage(handler.obtainMessage(1000, interviewRecord));
				}
			}
		});
	}

	public void bind(InterviewRecord interviewRecord, Handler handler) {
		this.handler = handler;
		this.interviewRecord = interviewRecord;
		
		String iconUrl = interviewRecord.mApplicant.mIconUrl;
		if(TextUtils.isEmpty(iconUrl)) {
			icon.setImageResource(R.drawable.icon_default_user_big);
		} else {
			// The "_200" suffix goes between URL and extension; URL "u" with extension ".jpg"
			// becomes "u_200.jpg". The 81dp size is converted to pixels before it is passed.
			iconUrl = iconUrl + "_200" + interviewRecord.mApplicant.mIconExt;
			ImageLoader.getInstance().displayImage(iconUrl, icon, Utils.dpToPx(81));
		}
		
		nameText.setText(interviewRecord.mApplicant.mRealName);
		jobText.setText(JobRepository.getInstance().getJobName(interviewRecord.mApplicant.mJobCode));
		String workYear = Utils.workYearText(interviewRecord.mApplicant.mWorkYear);
		workYearText.setText(context.getString(R.string.appointment_interview_workyear, workYear));

		// Hidden first so that a reused row with fewer apps does not keep entries from earlier
		// data.
		appIcon1.setVisibility(View.GONE);
		appIcon2.setVisibility(View.GONE);
		appName1.setVisibility(View.GONE);
		appName2.setVisibility(View.GONE);
		// Only the first two apps are shown, and any others are ignored. App icons use URL plus
		// extension with no size suffix.
		if(interviewRecord.mApplicantAppList.size() > 0) {
			ApplicantApp app1 = interviewRecord.mApplicantAppList.get(0);
			appIcon1.setVisibility(View.VISIBLE);
			appName1.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(app1.mAppIconUrl)) {
				appIcon1.setImageResource(R.drawable.icon_app_default);
			} else {
				String url = app1.mAppIconUrl + app1.mAppIconExt;
				ImageLoader.getInstance().displayImage(url, appIcon1, Utils.dpToPx(21));
			}
			appName1.setText(app1.mAppName);
			
			if (interviewRecord.mApplicantAppList.size() > 1) {
				ApplicantApp app2 = interviewRecord.mApplicantAppList.get(1);
				appIcon2.setVisibility(View.VISIBLE);
				appName2.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(app2.mAppIconUrl)) {
					appIcon2.setImageResource(R.drawable.icon_app_default);
				} else {
					String url = app2.mAppIconUrl + app2.mAppIconExt;
					ImageLoader.getInstance().displayImage(url, appIcon2, Utils.dpToPx(21));
				}
				appName2.setText(app2.mAppName);
			}
		}
		
		// update status view
		applyQueueView.setVisibility(View.GONE);
		cancelInterviewView.setVisibility(View.GONE);
		interviewDateView.setVisibility(View.GONE);
		interviewTimeoutView.setVisibility(View.GONE);
		
		// The status pairs map to views as follows (a is applicant, i is interviewer). a=1,i=1
		// shows timeout or the date. a=1,i=2 shows cancelled. a=2,i=1 shows cancelled. a=0,i=1
		// shows the date. a=0,i=0 shows the queue. Any other pair leaves all four status views
		// hidden.
		int astatus = interviewRecord.mApplicantStatus;
		int istatus = interviewRecord.mInterviewerStatus;
		if (astatus == 1 && (istatus == 1 || istatus == 2)) {
			if (istatus == 1) {
				if (interviewRecord.mInterviewDateTimeOut) { // 面试邀请超时
					interviewTimeoutView.setVisibility(View.VISIBLE);
				} else {
					interviewDateView.setVisibility(View.VISIBLE);
					// mInterviewDate is read as epoch milliseconds through Date(long).
					String text = DateUtil.format2(new Date(interviewRecord.mInterviewDate), "yyyy-MM-dd HH:mm");
					interviewDateText.setText(text);
				}
			} else if (istatus == 2) { // 已经取消面试
				cancelInterviewView.setVisibility(View.VISIBLE);
			}
		} else if(istatus == 1 && (astatus == 0 || astatus == 2)) {
			if(astatus == 2) {
				cancelInterviewView.setVisibility(View.VISIBLE);
			} else {
				interviewDateView.setVisibility(View.VISIBLE);
				String text = DateUtil.format2(new Date(interviewRecord.mInterviewDate), "yyyy-MM-dd HH:mm");
				interviewDateText.setText(text);
			}
		} else if(astatus == 0 && istatus == 0) {
			applyQueueView.setVisibility(View.VISIBLE);
		}
	}
}
