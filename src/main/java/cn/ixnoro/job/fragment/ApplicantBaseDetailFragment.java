/*
 * Shows the applicant's profile summary inside a PageApplicantNew activity in four sections:
 * self-introduction, basic details, expected work and available time, all drawn from the
 * activity's Applicant. Most rows stay hidden until a RENDER_DATA_ACTION broadcast arrives;
 * refreshAll then reveals them and runs the four update methods, each of which formats its text
 * and tells the activity whether that section is complete. Tapping a row opens an editor activity,
 * prefilled through extras, with request code 100 to 103. onActivityResult writes the returned
 * extras back through the activity's setters, redraws only that section and then calls
 * updateInfoState. Every method casts getActivity() to PageApplicantNew, so the fragment must be
 * hosted by that activity.
 */
package cn.ixnoro.job.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnoro.job.PageApplicantBaseDetail;
import cn.ixnoro.job.PageApplicantNew;
import cn.ixnoro.job.PageApplicantSelfIntro;
import cn.ixnoro.job.PageApplicantWork;
import cn.ixnoro.job.PageCanApplyTime;
import cn.ixnoro.job.PagePlayVideo;
import cn.ixnoro.job.R;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.util.Utils;

public class ApplicantBaseDetailFragment extends BaseFragment {

	private View selfIntroSettingView;
	private View selfIntroInfoView;
	private TextView selfIntroTextView;
	private View selfIntroVideoView;
	private ImageView selfIntroVideoSnapView;

	private TextView selfIntroInfoText;

	private View infoSeqView;

	private View baseDetailView;
	private TextView baseDetailText;

	private View expectWorkView;
	private TextView expectWorkText;

	private View applyTimeView;
	private TextView applyTimeText;
	private TextView applyTimeHintText;

	/**
	 * Starts false and becomes true on the first render broadcast, staying true for the fragment's
	 * lifetime; refreshAll fills sections only when it is true.
	 */
	private boolean applyReceived;

	/**
	 * ARGB colour passed to setTextColor on each summary text once its section is filled; an
	 * incomplete section leaves the colour unchanged.
	 */
	private int textColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the host activity here and unregistered on the same activity in onDestroy,
		// so the broadcast is heard from creation to destruction.
		getActivity().registerReceiver(refreshReceiver, buildReceiverFilter());
		applyReceived = false;
		textColor = 0xffa3b1c2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_applicant_base_detail, null);

		selfIntroSettingView = view.findViewById(R.id.frag_applicant_base_detail_self_intro_setting);
		selfIntroInfoView = view.findViewById(R.id.frag_applicant_base_detail_self_intro_info);
		selfIntroTextView = (TextView) view.findViewById(R.id.frag_applicant_base_detail_self_intro_txt);
		selfIntroVideoView = view.findViewById(R.id.frag_applicant_base_detail_self_intro_info_video);
		selfIntroVideoSnapView = (ImageView) view.findViewById(R.id.frag_applicant_base_detail_self_intro_info_video_snap);

		selfIntroInfoText = (TextView) view.findViewById(R.id.frag_applicant_base_detail_self_intro_info_text);

		infoSeqView = view.findViewById(R.id.frag_applicant_base_detail_info_seq);
		baseDetailView = view.findViewById(R.id.frag_applicant_base_detail_base_detail);
		baseDetailText = (TextView) view.findViewById(R.id.frag_applicant_base_detail_base_detail_txt);
		expectWorkView = view.findViewById(R.id.frag_applicant_base_detail_expect_work);
		expectWorkText = (TextView) view.findViewById(R.id.frag_applicant_base_detail_expect_work_txt);
		applyTimeView = view.findViewById(R.id.frag_applicant_base_detail_apply_time);
		applyTimeText = (TextView) view.findViewById(R.id.frag_applicant_base_detail_apply_time_txt);
		applyTimeHintText = (TextView) view.findViewById(R.id.frag_applicant_base_detail_apply_time_hint);

		// All six tappable rows share one listener, which dispatches on the view id.
		selfIntroSettingView.setOnClickListener(clickListener);
		selfIntroInfoView.setOnClickListener(clickListener);
		selfIntroVideoView.setOnClickListener(clickListener);
		baseDetailView.setOnClickListener(clickListener);
		expectWorkView.setOnClickListener(clickListener);
		applyTimeView.setOnClickListener(clickListener);

		// Runs on every view creation, so a recreated view shows the same state as before,
		// according to applyReceived.
		refreshAll();
		return view;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// A cancelled or failed editor leaves the applicant untouched and skips updateInfoState.
		if (resultCode != activity.RESULT_OK) {
			return;
		}

		// Request codes match the open methods: 100 basic details, 101 expected work, 102 apply
		// time, 103 self-intro. An OK result with any other code changes no section but still
		// reaches updateInfoState.
		if (requestCode == 101) {
			String jobCode = data.getStringExtra("jobCode");
			// A missing int extra falls back to 0, which the update methods treat as unset,
			// because they require city, gender and education to be above 0.
			int jobCate = data.getIntExtra("jobCate", 0);
			String salary = data.getStringExtra("salary");
			int city = data.getIntExtra("city", 0);
			((PageApplicantNew) getActivity()).setApplyJob(jobCate, jobCode, salary, city);
			updateExpectWork();
		} else if (requestCode == 102) {
			String stime = data.getStringExtra("startTime");
			String etime = data.getStringExtra("endTime");
			String week = data.getStringExtra("week");
			((PageApplicantNew) getActivity()).setWorkTime(stime, etime, week);
			updateApplyTime();

		} else if (requestCode == 100) {
			String iconUrl = data.getStringExtra("iconUrl");
			String iconExt = data.getStringExtra("iconExt");
			String name = data.getStringExtra("name");
			int gender = data.getIntExtra("gender", 0);
			int education = data.getIntExtra("education", 0);
			int workyear = data.getIntExtra("workyear", 0);
			String skype = data.getStringExtra("skype");
			((PageApplicantNew) getActivity()).setBasicInfo(iconUrl, iconExt, name, gender, education, workyear, skype);
			updateBaseDetail();
		} else if (requestCode == 103) {

			String selfIntroTitle = data.getStringExtra("selfIntroTitle");
			String selfIntro = data.getStringExtra("selfIntro");
			String videoUrl = data.getStringExtra("videoUrl");
			String videoImg = data.getStringExtra("videoSnapImage");
			((PageApplicantNew) getActivity()).setSelfIntro(selfIntroTitle, selfIntro, videoUrl, videoImg);
			updateSelfIntro();
		}
		((PageApplicantNew) getActivity()).updateInfoState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
	}

	private void refreshAll() {

		// Resets four rows to GONE; the base detail and expected work rows keep their layout
		// visibility, and before data arrives nothing else changes.
		selfIntroSettingView.setVisibility(View.GONE);
		selfIntroInfoView.setVisibility(View.GONE);
		infoSeqView.setVisibility(View.GONE);
		applyTimeView.setVisibility(View.GONE);

		// After the broadcast, the info sequence and apply time rows are shown, and
		// updateSelfIntro chooses between the setting row and the info row.
		if (applyReceived) {
			infoSeqView.setVisibility(View.VISIBLE);
			applyTimeView.setVisibility(View.VISIBLE);

			updateSelfIntro();
			updateBaseDetail();
			updateExpectWork();
			updateApplyTime();
			((PageApplicantNew) getActivity()).updateInfoState();
		}
	}

	/**
	 * Has three outcomes. With no title, the setting row shows an empty label and the section
	 * counts as missing. With a title but neither text nor snapshot, the setting row shows
	 * R.string.setting and the section still counts as present. Otherwise the info row shows the
	 * text and, if there is a snapshot, the video thumbnail.
	 */
	private void updateSelfIntro() {
		Applicant applicant = ((PageApplicantNew) getActivity()).getApplicant();
		boolean has = true;
		// 没有介绍标题
		if (TextUtils.isEmpty(applicant.mSelfIntroTitle)) {
			selfIntroSettingView.setVisibility(View.VISIBLE);
			selfIntroInfoView.setVisibility(View.GONE);
			selfIntroTextView.setText("");
			has = false;
		} else {
			if (TextUtils.isEmpty(applicant.mSelfIntro) && TextUtils.isEmpty(applicant.mVideoSnapImage)) {
				selfIntroSettingView.setVisibility(View.VISIBLE);
				selfIntroInfoView.setVisibility(View.GONE);
				selfIntroTextView.setText(R.string.setting);
			} else {
				selfIntroSettingView.setVisibility(View.GONE);
				selfIntroInfoView.setVisibility(View.VISIBLE);

				// With no text but a snapshot, the info row stays visible with a blank text and
				// only the video thumbnail.
				if (TextUtils.isEmpty(applicant.mSelfIntro)) {
					selfIntroInfoText.setText("");
				} else {
					selfIntroInfoText.setText(applicant.mSelfIntro);
					selfIntroInfoView.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(applicant.mVideoSnapImage)) {
					selfIntroVideoView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(applicant.mVideoSnapImage, selfIntroVideoSnapView,
							cn.ixnoro.job.util.Utils.dpToPx(51));
				} else {
					selfIntroVideoView.setVisibility(View.GONE);
				}
			}
		}
		((PageApplicantNew) getActivity()).setHasSelfIntro(has);
	}

	/**
	 * The section is complete only with a name, a gender above 0 and an education above 0; work
	 * year is not required. For example, gender 1, education 2 and work year 3 give genderText(1),
	 * then " | " and educationText(2), then " | " and the people_info_work_year string formatted
	 * with workYearLabel(3).
	 */
	private void updateBaseDetail() {
		Applicant applicant = ((PageApplicantNew) getActivity()).getApplicant();
		boolean has = true;
		if (TextUtils.isEmpty(applicant.mRealName) || applicant.mGender <= 0 || applicant.mEducation <= 0) {
			// 没有姓名 or 没有性别 or 没有学历
			has = false;
			baseDetailText.setText("");
		} else {
			baseDetailText.setTextColor(textColor);
			String text = Utils.genderText(applicant.mGender);
			text += " | " + Utils.educationText(applicant.mEducation);
			// A positive work year goes through the people_info_work_year format string. Zero or
			// less shows the bare work year label.
			if (applicant.mWorkYear > 0) {
				text += " | "
						+ getString(R.string.people_info_work_year,
								cn.ixnoro.job.util.Utils.workYearLabel(applicant.mWorkYear));
			} else {
				text += " | " + cn.ixnoro.job.util.Utils.workYearLabel(applicant.mWorkYear);
			}
			baseDetailText.setText(text);
		}
		((PageApplicantNew) getActivity()).setHasBasicInfo(has);
		// The same completeness flag is also stored in AppConfig, so it is kept beyond this
		// screen.
		AppConfig.getInstance().setFullApplicantBaseDetail(has);
	}

	/**
	 * The section needs a city above 0, a job code and a salary. For example, salary "8" produces
	 * "cityName | 8K | jobName", with the job name looked up from the code in JobRepository.
	 * Completeness is reported through setHasEducation and AppConfig.setFullApplicantExpect.
	 */
	private void updateExpectWork() {
		Applicant applicant = ((PageApplicantNew) getActivity()).getApplicant();
		boolean has = true;
		if (applicant.mCity <= 0 || TextUtils.isEmpty(applicant.mApplyJobCode) || TextUtils.isEmpty(applicant.mApplySalary)) {
			// 没有城市 or 没有期望工作 or 没有期望工资
			has = false;
			expectWorkText.setText("");
		} else {
			expectWorkText.setTextColor(textColor);
			String text = cn.ixnoro.job.util.Utils.cityName(applicant.mCity);
			text += " | " + applicant.mApplySalary + "K";
			text += " | " + JobRepository.getInstance().getJobName(applicant.mApplyJobCode);
			expectWorkText.setText(text);
		}
		((PageApplicantNew) getActivity()).setHasEducation(has);
		AppConfig.getInstance().setFullApplicantExpect(has);
	}

	/**
	 * Only the start time decides completeness; end time and week are not checked. For example,
	 * "09:00" and "18:00" give "09:00-18:00 | " followed by workDaysText of the week value. When
	 * the start time is empty, the hint replaces the text. Unlike the two methods above, nothing
	 * is written to AppConfig here.
	 */
	private void updateApplyTime() {
		Applicant applicant = ((PageApplicantNew) getActivity()).getApplicant();
		boolean has = true;
		if (TextUtils.isEmpty(applicant.mSTime)) {
			has = false;
			applyTimeText.setVisibility(View.GONE);
			applyTimeHintText.setVisibility(View.VISIBLE);
		} else {
			applyTimeText.setTextColor(textColor);
			String text = applicant.mSTime + "-" + applicant.mETime;
			text += " | " + cn.ixnoro.job.util.Utils.workDaysText(applicant.mWeek);
			applyTimeText.setText(text);
			applyTimeText.setVisibility(View.VISIBLE);
			applyTimeHintText.setVisibility(View.GONE);
		}
		((PageApplicantNew) getActivity()).setHasCareer(has);
	}

	private IntentFilter buildReceiverFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PageApplicantNew.RENDER_DATA_ACTION);
		return filter;
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The filter already admits only this action, so this check is a second guard; a match
			// fills every section at once.
			if (action.equals(PageApplicantNew.RENDER_DATA_ACTION)) {
				applyReceived = true;
				refreshAll();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The setting row and the info row both open the same self-intro editor.
			case R.id.frag_applicant_base_detail_self_intro_setting:
			case R.id.frag_applicant_base_detail_self_intro_info:
				openSelfIntro();
				break;
			case R.id.frag_applicant_base_detail_self_intro_info_video:
				openVideo();
				break;
			case R.id.frag_applicant_base_detail_base_detail:
				openBaseDetail();
				break;
			case R.id.frag_applicant_base_detail_expect_work:
				openExpectWork();
				break;
			case R.id.frag_applicant_base_detail_apply_time:
				openApplyTime();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the current values so the editor opens prefilled; its result returns through
	 * onActivityResult with code 103.
	 */
	private void openSelfIntro() {
		Applicant applicant = ((PageApplicantNew) getActivity()).getApplicant();

		Intent selfIntent = new Intent(getActivity(), PageApplicantSelfIntro.class);
		selfIntent.putExtra("selfIntroTitle", applicant.mSelfIntroTitle);
		selfIntent.putExtra("selfIntroDesc", applicant.mSelfIntro);
		selfIntent.putExtra("videoUrl", applicant.mVideoUrl);
		selfIntent.putExtra("videoSnapImage", applicant.mVideoSnapImage);

		startActivityForResult(selfIntent, 103);
	}

	/**
	 * Does nothing when there is no video URL. The player is started without a result, so no
	 * section is redrawn afterwards.
	 */
	private void openVideo() {
		Applicant applicant = ((PageApplicantNew) getActivity()).getApplicant();
		if (!TextUtils.isEmpty(applicant.mVideoUrl)) {
			Intent playIntent = new Intent(getActivity(), PagePlayVideo.class);
			playIntent.putExtra("videoUrl", applicant.mVideoUrl);
			playIntent.putExtra("title", getString(R.string.people_info_video_title));
			startActivity(playIntent);
		}
	}

	/**
	 * Prefills the basic-details editor; its result comes back as code 100 and goes through
	 * setBasicInfo.
	 */
	private void openBaseDetail() {
		Applicant applicant = ((PageApplicantNew) getActivity()).getApplicant();

		Intent baseIntent = new Intent(getActivity(), PageApplicantBaseDetail.class);
		baseIntent.putExtra("icon", applicant.mIconUrl);
		baseIntent.putExtra("iconExt", applicant.mIconExt);
		baseIntent.putExtra("name", applicant.mRealName);
		baseIntent.putExtra("gender", applicant.mGender);
		baseIntent.putExtra("education", applicant.mEducation);
		baseIntent.putExtra("workyear", applicant.mWorkYear);
		baseIntent.putExtra("skype", applicant.mSkpeAccount);

		startActivityForResult(baseIntent, 100);
	}

	/**
	 * Prefills the expected-work editor; its result comes back as code 101 and goes through
	 * setApplyJob.
	 */
	private void openExpectWork() {
		Applicant applicant = ((PageApplicantNew) getActivity()).getApplicant();
		Intent expectIntent = new Intent(getActivity(), PageApplicantWork.class);
		expectIntent.putExtra("jobCode", applicant.mApplyJobCode);
		expectIntent.putExtra("jobCate", applicant.mApplyJobCate);
		expectIntent.putExtra("salary", applicant.mApplySalary);
		expectIntent.putExtra("city", applicant.mCity);
		startActivityForResult(expectIntent, 101);
	}

	/**
	 * Prefills the available-time editor; its result comes back as code 102 and goes through
	 * setWorkTime.
	 */
	private void openApplyTime() {
		Applicant applicant = ((PageApplicantNew) getActivity()).getApplicant();
		Intent timeIntent = new Intent(getActivity(), PageCanApplyTime.class);
		timeIntent.putExtra("startTime", applicant.mSTime);
		timeIntent.putExtra("endTime", applicant.mETime);
		timeIntent.putExtra("week", applicant.mWeek);
		startActivityForResult(timeIntent, 102);
	}
}
