/*
 * Shows the applicant's profile: a header with avatar, name and self-intro title, and a two-tab
 * pager for basic details and career. loadUserDetail fetches the user, apps, educations and
 * careers. detailCallback keeps them in this activity's fields, copies name, icon and Skype into
 * Preferences, and broadcasts RENDER_DATA_ACTION. The public getters expose those same objects,
 * and the setters and update methods change them in place. The setHas flags feed updateInfoState,
 * which decides the header tip and the tab hints. Until the first successful load, applicant and
 * the lists are null, and the header falls back to Preferences.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.ixnoro.job.adapter.FragmentTabAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.fragment.ApplicantBaseDetailFragment;
import cn.ixnoro.job.fragment.ApplicantCareerFragment;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.model.ApplicantCareer;
import cn.ixnoro.job.model.Education;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.CustomImageView;
import cn.ixnoro.job.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageApplicantNew extends BaseFragmentActivity {

	public static final String TAG = PageApplicantNew.class.getSimpleName();

	/**
	 * Broadcast only from refreshUser(true), once freshly loaded data has been stored in the
	 * fields.
	 */
	public static final String RENDER_DATA_ACTION = TAG + ".RENDER_DATA";

	private View backView;
	private View settingView;
	private CustomImageView avatarView;
	private TextView nameView;
	private TextView introTitleView;
	private View tipView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	private View emptyView;
	private View emptyClickView;

	/**
	 * Index of the selected tab, kept current by the page-change listener. Only 0 and 1 are ever
	 * recorded.
	 */
	private int currentTab;

	private FragmentTabAdapter pagerAdapter;

	private Applicant applicant;
	private ArrayList<ApplicantCareer> careers;
	private ArrayList<ApplicantApp> apps;
	private ArrayList<Education> educations;

	/**
	 * Completeness flags are set through the setHas methods and read by updateInfoState. They all
	 * start false, so until they are set, updateInfoState shows the tip and both tab dots.
	 */
	private boolean hasBasicInfo = false;
	private boolean hasSelfIntro = false;
	private boolean hasEducation = false;
	private boolean hasCareer = false;
	private boolean hasApps = false;
	private boolean hasExtra = false;
	private boolean hasVideo = false;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.page_applicant_new_back:
				finish();
				break;
			case R.id.page_applicant_new_setting:
				Intent intent = new Intent(PageApplicantNew.this, PageSetting.class);
				startActivity(intent);
				break;
			case R.id.frag_applicant_new_empty_click:
				loadUserDetail();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_applicant_new);

		backView = findViewById(R.id.page_applicant_new_back);
		settingView = findViewById(R.id.page_applicant_new_setting);
		avatarView = (CustomImageView) findViewById(R.id.frag_applicant_new_avatar);
		nameView = (TextView) findViewById(R.id.frag_applicant_new_name);
		introTitleView = (TextView) findViewById(R.id.frag_applicant_new_intro_title);
		tipView = findViewById(R.id.frag_applicant_new_tip);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.page_applicant_info_new_tab);
		viewPager = (ViewPager) findViewById(R.id.page_applicant_new_viewpage);
		emptyView = findViewById(R.id.frag_applicant_new_empty);
		emptyClickView = findViewById(R.id.frag_applicant_new_empty_click);

		backView.setOnClickListener(clickListener);
		settingView.setOnClickListener(clickListener);
		emptyClickView.setOnClickListener(clickListener);

		// fragmentNames and tabNames are parallel arrays. Index 0 is the basic-detail tab and 1
		// the career tab, the same positions updateInfoState uses for the tab hints.
		String[] fragmentNames = { ApplicantBaseDetailFragment.class.getName(), ApplicantCareerFragment.class.getName() };

		String[] tabNames = { getString(R.string.applicant_my_info), getString(R.string.applicant_my_career) };

		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), this, fragmentNames, tabNames);
		viewPager.setAdapter(pagerAdapter);
		currentTab = 0;
		viewPager.setCurrentItem(currentTab);
		tabStrip.setViewPager(viewPager);

		// Tracks the selected page index; the scroll callbacks are left empty.
		tabStrip.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					currentTab = 0;
					break;
				case 1:
					currentTab = 1;
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Fills the header from Preferences right away, since applicant is still null, without the
		// render broadcast. Then it starts the network load.
		refreshUser(false);
		loadUserDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApiClient.getInstance().cancelRequests(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The broadcast is sent only when the activity is actually closing, not on an ordinary
		// pause.
		if (isFinishing()) {
			Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_PAGE_FINISH");
		}
	}

	/**
	 * fullPage adds the RENDER_DATA_ACTION broadcast after the header is rebound. Only the
	 * successful load passes true.
	 */
	private void refreshUser(boolean fullPage) {
		bindUserViews();

		if (fullPage) {
			Utils.sendBroadcast2(RENDER_DATA_ACTION);
		}
	}

	private void bindUserViews() {
		String iconUrl = Preferences.getIconUrl();
		String iconExt = Preferences.getIconExtName();
		String name = Preferences.getUserName();

		// Once data has loaded, the applicant's fields replace the cached Preferences values.
		if (applicant != null) {
			iconUrl = applicant.mIconUrl;
			iconExt = applicant.mIconExt;
			name = applicant.mRealName;
		}

		nameView.setText(name);

		if (TextUtils.isEmpty(iconUrl)) {
			avatarView.setImageResource(R.drawable.icon_default_user_big);
		} else {
			// Builds the sized image URL. For example, base "icon123" with extension ".jpg"
			// becomes "icon123_200.jpg".
			iconUrl += "_200" + iconExt;
			ImageLoader.getInstance().displayImage(iconUrl, avatarView, new ImageLoadListener() {

				@Override
				public void onLoadFailed(String uri) {
					avatarView.setImageResource(R.drawable.icon_default_user_big);
				}

				@Override
				public void onLoadComplete(String uri, Bitmap bitmap) {
					// A null bitmap on completion falls back to the default avatar, the same as a
					// failed load.
					if (bitmap != null) {
						avatarView.setImageBitmap(bitmap);
					} else {
						avatarView.setImageResource(R.drawable.icon_default_user_big);
					}
				}
			});
		}

		// The intro title is set only after data has loaded. An empty title clears the view.
		if (applicant != null) {
			if (TextUtils.isEmpty(applicant.mSelfIntroTitle)) {
				introTitleView.setText("");
			} else {
				introTitleView.setText(applicant.mSelfIntroTitle);
			}
		}
	}

	public void updateInfoState() {
		// The full-profile state (visible intro title, AppConfig flag and broadcast) needs basic
		// info, self intro, apps and education. Career is not checked here.
		if (hasBasicInfo && hasSelfIntro && hasApps && hasEducation) {
			introTitleView.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.GONE);
			AppConfig.getInstance().setFullUserInfo(true);
			Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_FULL_INFO");
		} else {
			introTitleView.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
		}

		// Each tab shows a hint while its part of the profile is incomplete
		if (hasBasicInfo && hasSelfIntro && hasCareer && hasEducation) {
			// For example, when only career is missing, the header can still count as full while
			// the dot on tab 0 stays.
			tabStrip.showTabDot(0, false);
		} else {
			tabStrip.showTabDot(0, true);
		}

		if (hasApps && hasExtra) {
			// The dot on tab 1 clears only when both apps and extra are set.
			tabStrip.showTabDot(1, false);
		} else {
			tabStrip.showTabDot(1, true);
		}
	}

	public Applicant getApplicant() {
		return applicant;
	}

	/**
	 * This setter and the ones below write into the loaded applicant in place, so they need a
	 * successful load first.
	 */
	public void setApplyJob(int jobCate, String jobCode, String salary, int city) {
		applicant.mApplyJobCate = jobCate;
		applicant.mApplyJobCode = jobCode;
		applicant.mApplySalary = salary;
		applicant.mCity = city;
	}

	public void setWorkTime(String stime, String etime, String week) {
		applicant.mSTime = stime;
		applicant.mETime = etime;
		applicant.mWeek = week;
	}

	public void setSelfIntro(String selfIntroTitle, String selfIntro, String videoUrl, String videoImg) {
		applicant.mSelfIntroTitle = selfIntroTitle;
		applicant.mSelfIntro = selfIntro;
		applicant.mVideoUrl = videoUrl;
		applicant.mVideoSnapImage = videoImg;

		if (TextUtils.isEmpty(applicant.mSelfIntroTitle)) {
			introTitleView.setText("");
		} else {
			introTitleView.setText(applicant.mSelfIntroTitle);
		}
	}

	/**
	 * Rebinds the header so a new name or avatar shows at once.
	 */
	public void setBasicInfo(String iconUrl, String iconExt, String name, int gender, int education, int workyear, String skype) {
		applicant.mIconUrl = iconUrl;
		applicant.mIconExt = iconExt;
		applicant.mRealName = name;
		applicant.mGender = gender;
		applicant.mEducation = education;
		applicant.mWorkYear = workyear;
		applicant.mSkpeAccount = skype;
		bindUserViews();
	}

	public ArrayList<ApplicantCareer> getCareers() {
		return careers;
	}

	/**
	 * opt selects the change. "add" inserts at the front. "update" and "remove" find the entry by
	 * mCareerId and do nothing when no id matches. Any other opt is ignored. The list is the same
	 * instance that getCareers returns.
	 */
	public void updateCareer(String opt, ApplicantCareer career) {
		if (opt.equals("add")) {
			careers.add(0, career);
		} else if (opt.equals("update")) {
			int index = -1;
			for (int i = 0, size = careers.size(); i < size; i++) {
				if (careers.get(i).mCareerId == career.mCareerId) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				careers.set(index, career);
			}
		} else if (opt.equals("remove")) {
			int index = -1;
			for (int i = 0, size = careers.size(); i < size; i++) {
				if (careers.get(i).mCareerId == career.mCareerId) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				careers.remove(index);
			}
		}
	}

	public ArrayList<ApplicantApp> getApps() {
		return apps;
	}

	/**
	 * Unlike careers and educations, apps are addressed by position. "add" appends at the end,
	 * while "update" and "remove" use the given index directly.
	 */
	public void updateApp(String opt, int index, ApplicantApp app) {
		if (opt.equals("add")) {
			apps.add(app);
		} else if (opt.equals("update")) {
			apps.set(index, app);
		} else if (opt.equals("remove")) {
			apps.remove(index);
		}
	}

	public ArrayList<Education> getEducations() {
		return educations;
	}

	/**
	 * Uses the same scheme as updateCareer, matching on mEducationId instead.
	 */
	public void updateEducation(String opt, Education education) {
		if (opt.equals("add")) {
			educations.add(0, education);
		} else if (opt.equals("update")) {
			int index = -1;
			for (int i = 0, size = educations.size(); i < size; i++) {
				if (educations.get(i).mEducationId == education.mEducationId) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				educations.set(index, education);
			}
		} else if (opt.equals("remove")) {
			int index = -1;
			for (int i = 0, size = educations.size(); i < size; i++) {
				if (educations.get(i).mEducationId == education.mEducationId) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				educations.remove(index);
			}
		}
	}

	public void setHasBasicInfo(boolean has) {
		hasBasicInfo = has;
	}

	public void setHasSelfIntro(boolean has) {
		hasSelfIntro = has;
	}

	public void setHasEducation(boolean has) {
		hasEducation = has;
	}

	public void setHasCareer(boolean has) {
		hasCareer = has;
	}

	public void setHasApps(boolean has) {
		hasApps = has;
	}

	public void setHasExtra(boolean has) {
		hasExtra = has;
	}

	public void setHasVideo(boolean has) {
		hasVideo = has;
	}

	/**
	 * Hides the empty view and the pager while loading. INVISIBLE keeps the pager's layout space.
	 */
	private void loadUserDetail() {
		showLoading(getString(R.string.loading));
		emptyView.setVisibility(View.GONE);
		viewPager.setVisibility(View.INVISIBLE);
		RequestParams param = Utils.buildCommonParams();
		// Tagged with this activity, the same tag that onDestroy cancels by.
		ApiClient.getInstance().request(APIConfig.API.GetUserDetail, param, detailCallback, this);
	}

	private ResponseHandler detailCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {

			hideLoading();

			ApiResult result = Utils.handleResponse(PageApplicantNew.this, content);

			if (result != null) {
				if (result.isSuccess()) {

					viewPager.setVisibility(View.VISIBLE);

					JSONObject json = result.getJsonData();
					// Each load replaces applicant and all three lists with newly parsed objects.
					// References taken earlier from the getters still point at the old ones.
					applicant = JsonModelMapper.parseApplicant(JsonHelper.getObject(json, "user"));
					apps = JsonModelMapper.parseApplicantApps(JsonHelper.getObjectList(json, "appList"));
					educations = JsonModelMapper.parseEducations(JsonHelper.getObjectList(json, "educationList"));
					careers = JsonModelMapper.parseApplicantCareers(JsonHelper.getObjectList(json, "careerList"));

					// Caches name, icon and Skype. The header reads these before a load, and the
					// Skype page reads the account.
					Preferences.setUserName(applicant.mRealName);
					Preferences.setIconUrl(applicant.mIconUrl);
					Preferences.setIconExtName(applicant.mIconExt);
					Preferences.setSkypeAccount(applicant.mSkpeAccount);

					refreshUser(true);
				} else {
					// A rejected response and a network error both end on the empty view, whose
					// click calls loadUserDetail again.
					viewPager.setVisibility(View.INVISIBLE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		public void showError(int status) {

			hideLoading();
			viewPager.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);

		}
	};

}
