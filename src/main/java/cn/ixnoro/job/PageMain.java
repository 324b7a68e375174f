/*
 * Main tabbed screen. A ViewPager holds four fragments behind a sliding tab strip, and a broadcast
 * receiver reacts to logout, tab-dot, red-dot and tab-switch actions. onCreate also runs the
 * startup work: the daily version check, auto login, and a request for the job catalogue.
 * SyncJobsTask merges that catalogue into the local JobRepository on a background executor.
 */
package cn.ixnoro.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.ixnoro.job.adapter.FragmentTabAdapter;
import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.fragment.ApplicantInterviewRecordFragment;
import cn.ixnoro.job.fragment.InterviewerListFragment;
import cn.ixnoro.job.fragment.MessageListFragment;
import cn.ixnoro.job.fragment.TopicListFragment;
import cn.ixnoro.job.model.Job;
import cn.ixnoro.job.statistics.ActionLogger;
import cn.ixnoro.job.util.AutoLoginManager;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.DownloadUtil;
import cn.ixnoro.job.util.LogUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.PagerSlidingTabStrip;

import com.gc.materialdesign.widgets.Dialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用主界面
 * 
 */
public class PageMain extends BaseFragmentActivity {

	/**
	 * Red dot on the add button. It is shown when the INTERVIEWER_FULL_INFO broadcast finds the
	 * user info incomplete, and hidden once the button is tapped.
	 */
	private ImageView addButton;
	private ImageView redDot;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	/**
	 * Index 0–3 in the fragment order below. The page listener, the SWITCH_TAB broadcast and
	 * onNewIntent all update it.
	 */
	private int currentTab;

	private FragmentTabAdapter adapter;

	private View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_main_btn:
				redDot.setVisibility(View.GONE);
				Intent intent = new Intent(PageMain.this, PageApplicantNew.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * updateType 1 offers an optional update and 2 forces one; any other value does nothing. The
	 * regex "\\\\n" matches a literal backslash followed by n, so escaped line breaks in the
	 * content become real newlines.
	 */
	private ResponseHandler versionCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			ApiResult result = Utils.handleResponse(PageMain.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					JSONObject json = result.getJsonData();
					int updateType = JsonHelper.getInt(json, "updateType");
					String updateContent = JsonHelper.getString(json, "content")
							.replaceAll("\\\\n", "\n");
					String downloadUrl = JsonHelper.getString(json, "url");
					String versionName = JsonHelper.getString(json, "version");

					if (updateType == 1) {
						showUpdateDialog(versionName, updateContent,
								downloadUrl);
					} else if (updateType == 2) {
						// Resetting the stored time to 0 makes checkVersion run again on the next
						// launch, even on the same day.
						Preferences.setLastCheckVersion(0l);
						showForceUpdateDialog(versionName, updateContent,
								downloadUrl);
					}
				}
			}
		}

		@Override
		public void showError(int status) {
		}
	};

	/**
	 * Hands the job data to SyncJobsTask on AppConfig's executor, so the repository work runs off
	 * the UI thread.
	 */
	private ResponseHandler jobsCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			ApiResult result = Utils.handleResponse(PageMain.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					JSONObject jData = result.getJsonData();
					SyncJobsTask task = new SyncJobsTask();
					task.executeOnExecutor(AppConfig.getInstance().getExecutor(),
							new JSONObject[] { jData });
				}
			}

		}

		@Override
		public void showError(int status) {
		}
	};

	/**
	 * Dot index 2 is the message tab and 0 is the record tab, matching the fragment order. A
	 * SWITCH_TAB intent without a "tab" extra gets -1 and is ignored.
	 */
	private BroadcastReceiver tabReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.ixnoro.job.intent.action.LOGOUT")) {

				finish();

			} else if (action
					.equals("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH")) {

				if (AppConfig.getInstance().isNewMessageFlag()) {
					tabStrip.showTabDot(2, true);
				} else {
					tabStrip.showTabDot(2, false);
				}

			} else if (action
					.equals("cn.ixnoro.job.intent.action.INTERVIEWER_FULL_INFO")) {

				if (AppConfig.getInstance().isFullUserInfo()) {
					redDot.setVisibility(View.GONE);
				} else {
					redDot.setVisibility(View.VISIBLE);
				}

			} else if (action.equals("cn.ixnoro.job.intent.action.SWITCH_TAB")) {
				int tab = intent.getIntExtra("tab", -1);
				if (tab > -1) {
					currentTab = tab;
					viewPager.setCurrentItem(currentTab);
				}
			} else if (action
					.equals("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH")) {
				if (AppConfig.getInstance().isNewRecordFlag()) {
					tabStrip.showTabDot(0, true);
				} else {
					tabStrip.showTabDot(0, false);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(tabReceiver, createIntentFilter());

		setContentView(R.layout.page_main);

		addButton = (ImageView) findViewById(R.id.page_main_btn);
		redDot = (ImageView) findViewById(R.id.page_main_btn_red);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.page_main_tab);
		viewPager = (ViewPager) findViewById(R.id.page_main_viewpage);

		// Fragments and titles must stay in the same order, because the page listener and the
		// tab-dot indexes rely on these positions.
		String[] fragments = { ApplicantInterviewRecordFragment.class.getName(),
				InterviewerListFragment.class.getName(),
				MessageListFragment.class.getName(),
				TopicListFragment.class.getName() };
		String[] titles = { getString(R.string.tab_appointment),
				getString(R.string.tab_interviewer_list),
				getString(R.string.applicant_msg),
				getString(R.string.tab_topic) };
		adapter = new FragmentTabAdapter(getSupportFragmentManager(), this,
				fragments, titles);

		viewPager.setAdapter(adapter);
		currentTab = 0;
		viewPager.setCurrentItem(currentTab);
		ActionLogger.logPageView("tab_appointment");

		tabStrip.setViewPager(viewPager);

		// The message-group flag is true only while tab 2 is selected. Every page change clears it
		// first, and case 2 sets it again.
		AppConfig.getInstance().setDisplayMsgGroup(false);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				AppConfig.getInstance().setDisplayMsgGroup(false);
				switch (position) {
				case 0:
					ActionLogger.logPageView("tab_appointment");
					currentTab = 0;
					break;
				case 1:
					ActionLogger.logPageView("tab_interviewer_list");
					currentTab = 1;
					break;
				case 2:
					AppConfig.getInstance().setDisplayMsgGroup(true);
					ActionLogger.logPageView("tab_msg_list");
					currentTab = 2;
					break;
				case 3:
					ActionLogger.logPageView("tab_topic");
					currentTab = 3;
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

		// Startup order: WeChat API registration, the push-manager broadcast, the version check,
		// auto login, then the job catalogue request.
		AppConfig.getInstance().registerWxApi();
		Utils.sendBroadcast2(
				"cn.ixnoro.job.intent.action.INIT_PUSH_MANAGER");

		addButton.setOnClickListener(addClickListener);

		checkVersion();

		AutoLoginManager.getInstance().autoLogin(this);

		loadJobs();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent to the running activity returns to the first tab and broadcasts a refresh
		// for that page.
		super.onNewIntent(intent);

		// 切换到约聊Tab
		currentTab = 0;
		viewPager.setCurrentItem(currentTab);
		// 通知约聊页面刷新
		Utils.sendBroadcast2(
				"cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause broadcasts a request to upload the action log.
		Utils.sendBroadcast2(
				"cn.ixnoro.job.intent.action.UPLOAD_ACTION_LOG");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(tabReceiver);
		ApiClient.getInstance().cancelRequests(this);
	}

	/**
	 * The check runs at most once per calendar day. Days are compared as "yyyy-MM-dd" strings in
	 * the device's time zone. A stored value of 0 or less always triggers a check.
	 */
	private void checkVersion() {
		boolean needCheckVersion = false;
		long lastCheckVersion = Preferences.getLastCheckVersion();
		if (lastCheckVersion > 0) {
			String lastTime = DateUtil.format2(new Date(lastCheckVersion), "yyyy-MM-dd");
			String currentTime = DateUtil.format2(new Date(), "yyyy-MM-dd");
			if (!lastTime.equals(currentTime)) {
				needCheckVersion = true;
			}
		} else {
			needCheckVersion = true;
		}

		if (needCheckVersion) {
			// The time is stored before the request is sent, so a failed request still counts as
			// today's check.
			Preferences.setLastCheckVersion(System.currentTimeMillis());
			RequestParams params = Utils.buildCommonParams();
			ApiClient.getInstance().request(APIConfig.API.CheckVersion, params, versionCallback,
					this);
		}
	}

	private void showUpdateDialog(String versionName, String msg,
			final String downloadUrl) {
		Dialog dialog = new Dialog(this, getString(
				R.string.version_check_version_title, versionName), msg);
		dialog.setAcceptText(getString(R.string.version_begin_download));
		dialog.setCancelText(getString(R.string.version_download_later));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadUtil.downloadApk(JobApplication.getInstance(),
						downloadUrl);
			}
		});
		dialog.show();
	}

	/**
	 * Both buttons broadcast PAGE_FINISH and finish this screen, so declining a forced update
	 * closes it. The stored check time was reset to 0, so the dialog comes back on the next
	 * launch.
	 */
	private void showForceUpdateDialog(String versionName, String msg,
			final String downloadUrl) {
		Dialog dialog = new Dialog(this, getString(
				R.string.version_check_version_title, versionName), msg);
		dialog.setAcceptText(getString(R.string.version_begin_download));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadUtil.downloadApk(JobApplication.getInstance(),
						downloadUrl);

				Utils.sendBroadcast2(
						"cn.ixnoro.job.intent.action.PAGE_FINISH");
				PageMain.this.finish();
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.sendBroadcast2(
						"cn.ixnoro.job.intent.action.PAGE_FINISH");
				PageMain.this.finish();
			}
		});
		dialog.show();
	}

	private void loadJobs() {
		RequestParams params = Utils.buildCommonParams();
		ApiClient.getInstance().request(APIConfig.API.GetJob, params, jobsCallback, this);
	}

	private IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.ixnoro.job.intent.action.LOGOUT");
		intentFilter
				.addAction("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH");
		intentFilter
				.addAction("cn.ixnoro.job.intent.action.INTERVIEWER_FULL_INFO");
		intentFilter.addAction("cn.ixnoro.job.intent.action.SWITCH_TAB");
		intentFilter.addAction("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
		return intentFilter;
	}

	/**
	 * Three-way sync keyed by job code. Codes only in the database are deleted. Codes in both are
	 * updated only when the name or template differs, and server-only codes are saved with their
	 * cateId. For example, database {A, B} and server {B', C} delete A, update B if it changed,
	 * and add C.
	 */
	private class SyncJobsTask extends AsyncTask<JSONObject, Void, Void> {

		@Override
		protected Void doInBackground(JSONObject... params) {

			try {
				List<JSONObject> list = JsonHelper.getObjectList(params[0], "jobs");
				ArrayList<Job> dataList = JsonModelMapper.parseJobs(list);
				HashMap<String, Job> dataMap = new HashMap<String, Job>();
				for (Job job : dataList) {
					// If the server list repeats a code, the last entry wins.
					dataMap.put(job.code, job);
				}

				ArrayList<Job> dbList = JobRepository.getInstance()
						.getAllJobs();
				HashMap<String, Job> dbMap = new HashMap<String, Job>();
				for (Job job : dbList) {
					dbMap.put(job.code, job);
				}

				for (String code : dbMap.keySet()) {
					if (!dataMap.containsKey(code)) {
						// 删除
						JobRepository.getInstance().deleteJob(code);
					}
				}

				for (String code : dataMap.keySet()) {
					Job dataJob = dataMap.get(code);
					if (dbMap.containsKey(code)) {
						// 更新
						Job dbJob = dbMap.get(code);
						// cateId is not compared, so a category change alone leaves the stored job
						// as it is.
						if (!dbJob.name.equals(dataJob.name)
								|| !dbJob.jobTemplate.equals(dataJob.jobTemplate)) {
							JobRepository.getInstance().updateJob(dataJob.code,
									dataJob.name, dataJob.jobTemplate);
						}
					} else {
						// 新增
						JobRepository.getInstance().saveJob(dataJob.code,
								dataJob.name, dataJob.cateId,
								dataJob.jobTemplate);
					}
				}

			} catch (Exception e) {
				// Any exception is logged and ends the sync. Changes made before it stay applied.
				LogUtil.log("PageMain", e.toString(), e);
			}
			return null;
		}

	}

}
