/*
 * Displays one applicant's details (self-introduction with a video snapshot, basic profile,
 * expected job, available hours, interview time and phone) from the InterviewRecord that the host
 * PageApplicantInfoNew holds. The layout is built empty, and every section stays hidden until a
 * RENDER_DATA_EXTRA broadcast sets dataReady and refreshViews fills it from that record. A
 * separate SHOW_PHONE_EXTRA broadcast only reveals the phone row. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.ixnoro.job.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.PageApplicantInfoNew;
import cn.ixnoro.job.PagePlayVideo;
import cn.ixnoro.job.R;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;

import java.util.Date;

public class ApplicantBaseDetailFragment2 extends BaseFragment {
	private View selfIntroView;
	private View videoView;
	private ImageView videoSnapView;
	private TextView selfIntroText;
	
	private View infoSegView;
	private TextView baseDetailText;
	private TextView expectWorkText;
	private View applySegView;
	private TextView applyTimeText;
	private View interviewTimeView;
	private TextView interviewTimeText;
	private View phoneView;
	private TextView phoneText;
	
	/**
	 * Starts false in onCreate and becomes true only when the render broadcast arrives; until then
	 * refreshViews just hides every section.
	 */
	private boolean dataReady;
	
	/**
	 * ARGB color ints with full alpha, applied to the interview time depending on whether the
	 * record marks that time as timed out.
	 */
	private int normalColor;
	private int timeoutColor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 26 registerReceiver accepts a flags argument, so the receiver is registered as
		// not exported; older platforms use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().registerReceiver(refreshReceiver, createRefreshFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(refreshReceiver, createRefreshFilter());
		}
		dataReady = false;
		normalColor = 0xFF288BFF;
		timeoutColor = 0xFFFF5916;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_applicant_info_base_detail, null);
		selfIntroView = v.findViewById(R.id.frag_applicant_info_base_detail_self_intro_info);
		videoView = v.findViewById(R.id.frag_applicant_info_base_detail_self_intro_info_video);
		videoSnapView = (ImageView)v.findViewById(R.id.frag_applicant_info_base_detail_self_intro_info_video_snap);
		selfIntroText = (TextView)v.findViewById(R.id.frag_applicant_info_base_detail_self_intro_info_text);
		infoSegView = v.findViewById(R.id.frag_applicant_info_base_detail_info_seg);
		baseDetailText = (TextView)v.findViewById(R.id.frag_applicant_info_base_detail_base_detail_txt);
		expectWorkText = (TextView)v.findViewById(R.id.frag_applicant_info_base_detail_expect_work_txt);
		applySegView = v.findViewById(R.id.frag_applicant_info_base_detail_apply_seg);
		applyTimeText = (TextView)v.findViewById(R.id.frag_applicant_info_base_detail_apply_time_txt);
		interviewTimeView = v.findViewById(R.id.frag_applicant_info_base_detail_interview_time);
		interviewTimeText = (TextView)v.findViewById(R.id.frag_applicant_info_base_detail_interview_time_txt);
		phoneView = v.findViewById(R.id.frag_applicant_info_base_detail_phone);
		phoneText = (TextView)v.findViewById(R.id.frag_applicant_info_base_detail_phone_txt);
		
		videoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The record is read from the host activity at click time, so the fragment only
				// works inside PageApplicantInfoNew; the player gets the applicant's video URL and
				// a title string as extras.
				InterviewRecord record = ((PageApplicantInfoNew)getActivity()).getInterviewRecord();
				Intent intent = new Intent(getActivity(), PagePlayVideo.class);
				intent.putExtra("videoUrl", record.mApplicant.mVideoUrl);
				intent.putExtra("title", getString(R.string.people_info_video_title));
				startActivity(intent);
			}
		});
		
		phoneView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is set to the applicant's phone in refreshViews, so this copies the
				// phone text the row is showing.
				String phrase = String.valueOf(v.getTag());
				Utils.copyToClipboard(phrase);
				showToast(R.string.people_info_copy_success);
			}
		});
		
		// On a first creation dataReady is still false, so this only hides the sections; if the
		// view is rebuilt after data arrived, it refills them right away.
		refreshViews();
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
	}
	
	/**
	 * Hides all conditional sections first, then turns on only those the current record has data
	 * for, so repeated calls never leave stale rows visible.
	 */
	private void refreshViews() {
		selfIntroView.setVisibility(View.GONE);
		infoSegView.setVisibility(View.GONE);
		applySegView.setVisibility(View.GONE);
		interviewTimeView.setVisibility(View.GONE);
		phoneView.setVisibility(View.GONE);
		
		if (dataReady) {
			InterviewRecord record = ((PageApplicantInfoNew)getActivity()).getInterviewRecord();
			
			// 视频和描述部分
			boolean selfIntroFilled = false;
			// The self-intro block shows if either the intro text or the snapshot URL is
			// non-empty; e.g. empty intro with a snapshot shows the video tile and blank text,
			// while both empty leaves the block hidden.
			if (!(TextUtils.isEmpty(record.mApplicant.mSelfIntro)
					&& TextUtils.isEmpty(record.mApplicant.mVideoSnapImage))) {
				selfIntroView.setVisibility(View.VISIBLE);
				selfIntroFilled = true;
			}
			if (selfIntroFilled) {
				videoView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(record.mApplicant.mVideoSnapImage)) {
					videoView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(record.mApplicant.mVideoSnapImage, videoSnapView, Utils.dpToPx(51));
				}
				if (TextUtils.isEmpty(record.mApplicant.mSelfIntro)) {
					selfIntroText.setText("");
				} else {
					selfIntroText.setText(record.mApplicant.mSelfIntro);
				}
			}
			
			// 基本信息部分
			String baseInfo = Utils.genderText(record.mApplicant.mGender);
			baseInfo += " | " + Utils.educationText(record.mApplicant.mEducation);
			// Positive work years go through a formatted string resource around the label; zero or
			// less uses the bare label, giving e.g. "gender | education | label".
			if (record.mApplicant.mWorkYear > 0) {
				baseInfo += " | " + getString(R.string.people_info_work_year, Utils.workYearLabel(record.mApplicant.mWorkYear));
			} else {
				baseInfo += " | " + Utils.workYearLabel(record.mApplicant.mWorkYear);
			}
			baseDetailText.setText(baseInfo);
			
			String expectInfo = null;
			// Without a job code the text becomes "no input" but infoSegView stays hidden; with
			// one it reads "city | 15K | job name", salary suffixed with K or replaced by the
			// empty-salary text.
			if (TextUtils.isEmpty(record.mApplicant.mApplyJobCode)) {
				expectWorkText.setText(R.string.no_input);
			} else {
				expectInfo = Utils.cityName(record.mApplicant.mCity);
				if (TextUtils.isEmpty(record.mApplicant.mApplySalary)) {
					expectInfo += " | " + getString(R.string.applicant_expect_salary_empty);
				} else {
					expectInfo += " | " + record.mApplicant.mApplySalary + "K";
				}
				expectInfo += " | " + JobRepository.getInstance().getJobName(record.mApplicant.mApplyJobCode);
				expectWorkText.setText(expectInfo);
				infoSegView.setVisibility(View.VISIBLE);
			}
			// The apply segment is always shown once data is ready, even when its time text falls
			// back to "no input".
			applySegView.setVisibility(View.VISIBLE);
			
			// 面试部分
			String applyTimeInfo = null;
			if (TextUtils.isEmpty(record.mApplicant.mSTime)) {
				applyTimeText.setText(R.string.no_input);
			} else {
				// Only the start time is checked for emptiness; the result looks like "start-end |
				// working days".
				applyTimeInfo = record.mApplicant.mSTime + "-" + record.mApplicant.mETime;
				applyTimeInfo += " | " + Utils.workDaysText(record.mApplicant.mWeek);
				applyTimeText.setText(applyTimeInfo);
			}
			// A positive value is treated as epoch milliseconds; zero or less keeps the interview
			// row hidden.
			if (record.mInterviewDate > 0) {
				interviewTimeView.setVisibility(View.VISIBLE);
				String interviewTime = DateUtil.format2(new Date(record.mInterviewDate), "yyyy-MM-dd HH:mm");
				interviewTimeText.setText(interviewTime);
				
				if (record.mInterviewDateTimeOut) {
					interviewTimeText.setTextColor(timeoutColor);
				} else {
					interviewTimeText.setTextColor(normalColor);
				}
			}
			
			// 显示电话
			phoneView.setTag(record.mApplicant.mPhone);
			// refreshViews always hides phoneView first, so the phone row appears only after a
			// SHOW_PHONE_EXTRA broadcast that comes after the latest render.
			phoneText.setText(record.mApplicant.mPhone);
		}
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(PageApplicantInfoNew.RENDER_DATA_EXTRA)) {
				dataReady = true;
				refreshViews();
			} else if (action.equals(PageApplicantInfoNew.SHOW_PHONE_EXTRA)) {
				phoneView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * 创建回调广播的filter
	 */
	private IntentFilter createRefreshFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PageApplicantInfoNew.RENDER_DATA_EXTRA);
		filter.addAction(PageApplicantInfoNew.SHOW_PHONE_EXTRA);
		return filter;
	}
}
