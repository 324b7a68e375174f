/*
 * Interviewer's profile hub: a header with avatar, name and short intro above a two-tab pager of
 * recruit and info fragments. onCreate builds the tabs, draws the header from values cached in
 * Preferences, then requests the user detail. On success the response is parsed into interviewer,
 * careers and enterprise, and the name, icon and skype values are written back to Preferences. The
 * header is then redrawn and RENDER_DATA_ACTION is broadcast. Public getters, update and set
 * methods let other code read and change these models, and the four setHas flags feed
 * updateInfoState. A failed load hides the pager and shows an empty view that retries when tapped.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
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
import cn.ixnoro.job.fragment.InterviewerInfoFragment;
import cn.ixnoro.job.fragment.InterviewerRecruitFragment;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Career;
import cn.ixnoro.job.model.Enterprise;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.CustomImageView;
import cn.ixnoro.job.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 招聘者信息维护中心
 *
 */
public class PageInterviewer extends BaseFragmentActivity {

	public static final String CLASS_SIMPLE_NAME = PageInterviewer.class.getSimpleName();

	/**
	 * Evaluates to "PageInterviewer.RENDER_DATA", because it is built from the simple class name.
	 */
	public static final String RENDER_DATA_ACTION = CLASS_SIMPLE_NAME + ".RENDER_DATA";

	// 返回按钮
	private View backButton;

	// 设置按钮
	private View settingButton;

	// 头像
	private CustomImageView avatarView;

	// 名称
	private TextView nameText;

	// 简介
	private TextView introTitleText;

	// 完善tip
	private View tipView;

	// tab
	private PagerSlidingTabStrip tabStrip;

	// 内容
	private ViewPager viewPager;

	// 空
	private View emptyView;

	// 空点击
	private View emptyClickView;

	// pager
	private int currentPage;

	// adapter
	private FragmentTabAdapter pagerAdapter;

	// 个人信息
	private Interviewer interviewer;

	// 经历
	private ArrayList<Career> careerList;

	// 企业
	private Enterprise enterprise;

	// 公司信息
	private boolean hasCompanyInfo = false;

	// 空缺信息
	private boolean hasJobInfo = false;

	// 头像信息
	private boolean hasAvatarInfo = false;

	// 个人信息
	private boolean hasBasicInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_interviewer);

		backButton = findViewById(R.id.page_interviewer_back);
		settingButton = findViewById(R.id.page_interviewer_setting);
		avatarView = (CustomImageView) findViewById(R.id.page_interviewer_avatar);
		nameText = (TextView) findViewById(R.id.page_interviewer_name);
		introTitleText = (TextView) findViewById(R.id.page_interviewer_intro_title);
		tipView = findViewById(R.id.page_interviewer_tip);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.page_interviewer_tab);
		viewPager = (ViewPager) findViewById(R.id.page_interviewer_viewpage);
		emptyView = findViewById(R.id.page_interviewer_empty);
		emptyClickView = findViewById(R.id.page_interviewer_empty_click);

		backButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(clickListener);
		emptyClickView.setOnClickListener(clickListener);

		// Order matters: index 0 is the recruit tab and index 1 the info tab, and the titles,
		// onPageSelected and showTabDot indices all follow it.
		String[] fragments = {
				InterviewerRecruitFragment.class.getName(),
				InterviewerInfoFragment.class.getName()
		};
		String[] titles = {
				getString(R.string.interviewer_my_recruit),
				getString(R.string.interviewer_my_info)
		};
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), this, fragments, titles);
		viewPager.setAdapter(pagerAdapter);

		// The pager opens on index 0, the recruit tab. The listener below moves currentPage only
		// for positions 0 and 1; any other position leaves it unchanged.
		currentPage = 0;
		viewPager.setCurrentItem(currentPage);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				// 岗位
				case 0:
					currentPage = 0;
					break;
				// 我的
				case 1:
					currentPage = 1;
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

		// Draws the header before any network data exists. interviewer is still null, so
		// updateProfileViews uses the Preferences values. Passing false skips the render broadcast
		// because no models are loaded yet.
		refreshProfile(false);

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
		// Checking isFinishing limits the broadcast to the pause that precedes closing, rather
		// than every pause such as one caused by opening PageSetting.
		if (this.isFinishing()) {
			Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_PAGE_FINISH");
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.page_interviewer_back:
				finish();
				break;
			// 设置按钮
			case R.id.page_interviewer_setting:
				Intent intent = new Intent(PageInterviewer.this, PageSetting.class);
				startActivity(intent);
				break;
			// 空点击区域
			case R.id.page_interviewer_empty_click:
				loadUserDetail();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The interviewer fields are used right after parsing, so this path relies on the response
	 * containing a user object. The enterprise ID is cached only when an enterprise is present
	 * with a positive ID; otherwise any previously cached ID stays.
	 */
	private ResponseHandler userDetailCallback = new ResponseHandler() {
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageInterviewer.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					viewPager.setVisibility(View.VISIBLE);
					JSONObject json = result.getJsonData();
					// 个人信息
					interviewer = JsonModelMapper.parseInterviewer(JsonHelper.getObject(json, "user"));
					// 经历
					careerList = JsonModelMapper.parseCareers(JsonHelper.getObjectList(json, "careerList"));
					// 企业信息
					enterprise = JsonModelMapper.parseEnterprise(JsonHelper.getObject(json, "enterprise"));
					// 姓名
					Preferences.setUserName(interviewer.mName);
					// 用户头像缩略图
					Preferences.setIconUrl(interviewer.mIconUrl);
					// 头像扩展名
					Preferences.setIconExtName(interviewer.mIconExt);
					// skype账号
					Preferences.setSkypeAccount(interviewer.mSkypeAccount);
					// 缓存企业id
					if (enterprise != null && enterprise.mEnterpriseId > 0) {
						AppConfig.getInstance().setEnterpriseId(enterprise.mEnterpriseId);
					}
					// Runs after all three models are assigned, so the RENDER_DATA broadcast goes
					// out only once the getters return the loaded data.
					refreshProfile(true);
				} else {
					// loadUserDetail hid the empty view, so it is shown again here to offer a
					// retry. When handleResponse returns null, neither branch runs and both the
					// pager and the empty view stay hidden.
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

	/**
	 * fullPage only controls whether RENDER_DATA_ACTION is broadcast; the header is redrawn in
	 * both cases.
	 */
	private void refreshProfile(boolean fullPage) {
		updateProfileViews();
		if (fullPage) {
			Utils.sendBroadcast2(RENDER_DATA_ACTION);
		}
	}

	/**
	 * Preferences supplies the defaults, and a loaded interviewer overrides all three. The
	 * thumbnail URL appends "_200" and the extension: for example, url ".../a1" with ext ".jpg"
	 * becomes ".../a1_200.jpg". An empty URL, a failed load or a null bitmap shows the default
	 * avatar.
	 */
	private void updateProfileViews() {
		String url = Preferences.getIconUrl();
		String ext = Preferences.getIconExtName();
		String name = Preferences.getUserName();
		if (interviewer != null) {
			url = interviewer.mIconUrl;
			ext = interviewer.mIconExt;
			name = interviewer.mName;
		}
		nameText.setText(name);
		if (TextUtils.isEmpty(url)) {
			avatarView.setImageResource(R.drawable.icon_default_user_big);
		} else {
			url += "_200" + ext;
			ImageLoader.getInstance().displayImage(url, avatarView, new ImageLoadListener() {
				@Override
				public void onLoadFailed(String uri) {
					avatarView.setImageResource(R.drawable.icon_default_user_big);
				}
				@Override
				public void onLoadComplete(String uri, Bitmap bitmap) {
					if (bitmap != null) {
						avatarView.setImageBitmap(bitmap);
					} else {
						avatarView.setImageResource(R.drawable.icon_default_user_big);
					}
				}
			});
		}
		// The intro line is left untouched until the interviewer is loaded; after that, an empty
		// intro clears it.
		if (interviewer != null) {
			if (TextUtils.isEmpty(interviewer.mShortIntro)) {
				introTitleText.setText("");
			} else {
				introTitleText.setText(interviewer.mShortIntro);
			}
		}
	}

	/**
	 * Only when all four flags are true does the intro show, the tip hide, the full-info flag get
	 * set and INTERVIEWER_FULL_INFO get broadcast. Tab 1 (info) has its dot cleared by basic plus
	 * avatar, and tab 0 (recruit) by company plus job. For example, with avatar false and the rest
	 * true, the tip shows and only the info tab keeps its dot. This method never resets the
	 * full-info flag to false.
	 */
	public void updateInfoState() {

		if (hasBasicInfo && hasAvatarInfo && hasCompanyInfo && hasJobInfo) {
			introTitleText.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.GONE);
			// 已经完善
			AppConfig.getInstance().setFullUserInfo(true);
			// 通知资料已完善
			Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_FULL_INFO");
		} else {
			introTitleText.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
		}

		if (hasBasicInfo && hasAvatarInfo) {
			tabStrip.showTabDot(1, false);
		} else {
			tabStrip.showTabDot(1, true);
		}

		if (hasCompanyInfo && hasJobInfo) {
			tabStrip.showTabDot(0, false);
		} else {
			tabStrip.showTabDot(0, true);
		}

	}

	public Interviewer getInterviewer() {
		return interviewer;
	}

	public Enterprise getEnterprise() {
		return enterprise;
	}

	public ArrayList<Career> getCareerList() {
		return careerList;
	}

	/**
	 * interviewer must already be loaded. The intro label is refreshed directly, but its
	 * visibility still follows updateInfoState.
	 */
	public void updateContactInfo(String company, String job, String email, String shortIntro) {
		interviewer.mCompany = company;
		interviewer.mJob = job;
		interviewer.mEmail = email;
		interviewer.mShortIntro = shortIntro;
		introTitleText.setText(interviewer.mShortIntro);
	}

	/**
	 * Changes only the in-memory model. The header views and Preferences are not updated here.
	 */
	public void updateUserInfo(String icon, String ext, String name, String wechat, String intro, String tag, String skype) {
		interviewer.mIconUrl = icon;
		interviewer.mIconExt = ext;
		interviewer.mName = name;
		interviewer.mWechat = wechat;
		interviewer.mIntro = intro;
		interviewer.mTag = tag;
		interviewer.mSkypeAccount = skype;
	}

	public void setCareerList(ArrayList<Career> list) {
		careerList = list;
	}

	public void setEnterprise(Enterprise enterprise) {
		this.enterprise = enterprise;
	}

	/**
	 * Items are matched by mJobInfoId, and only the first match is used. "add" puts the job at the
	 * front and creates the list if needed, while "remove" and "update" need an existing list. For
	 * example, with ids [5,7,9], updating id 7 replaces index 1 and removing id 8 changes nothing.
	 * Unknown types are ignored, and enterprise must be non-null in every case.
	 */
	public void updateJobInfoList(String type, JobInfo job) {
		if (type.equals("remove")) {
			int position = -1;
			int len = enterprise.mJobInfos.size();
			for (int i = 0; i < len; i++) {
				if (enterprise.mJobInfos.get(i).mJobInfoId == job.mJobInfoId) {
					position = i;
					break;
				}
			}
			if (position > -1) {
				enterprise.mJobInfos.remove(position);
			}
		} else if (type.equals("add")) {
			if (enterprise.mJobInfos == null) {
				enterprise.mJobInfos = new ArrayList<JobInfo>();
			}
			enterprise.mJobInfos.add(0, job);
		} else if (type.equals("update")) {
			int position = -1;
			int len = enterprise.mJobInfos.size();
			for (int i = 0; i < len; i++) {
				if (enterprise.mJobInfos.get(i).mJobInfoId == job.mJobInfoId) {
					position = i;
					break;
				}
			}
			if (position > -1) {
				enterprise.mJobInfos.set(position, job);
			}
		}
	}

	/**
	 * The four setHas setters only store their flag; updateInfoState must be called afterwards for
	 * the views, tab dots and broadcast to reflect it.
	 */
	public void setHasCompanyInfo(boolean hasCompanyInfo) {
		this.hasCompanyInfo = hasCompanyInfo;
	}

	public void setHasJobInfo(boolean hasJobInfo) {
		this.hasJobInfo = hasJobInfo;
	}

	public void setHasAvatarInfo(boolean hasAvatarInfo) {
		this.hasAvatarInfo = hasAvatarInfo;
	}

	public void setHasBasicInfo(boolean hasBasicInfo) {
		this.hasBasicInfo = hasBasicInfo;
	}

	/**
	 * Used both at start-up and by the empty-view retry. Both the pager and the empty view are
	 * hidden before the request, and userDetailCallback decides which one to reveal.
	 */
	private void loadUserDetail() {
		showLoading(getString(R.string.loading));
		emptyView.setVisibility(View.GONE);
		viewPager.setVisibility(View.INVISIBLE);
		RequestParams param = Utils.buildCommonParams();
		ApiClient.getInstance().request(APIConfig.API.GetUserDetail, param, userDetailCallback, this);
	}

}
