/*
 * Runs the interviewer's main screen: a ViewPager of five fragment tabs driven by a sliding tab
 * strip, with the selected index kept in currentTab and each switch logged as a page view.
 * onCreate registers a broadcast receiver for logout and badge-refresh actions, then starts a
 * once-a-day version check, auto-login and a job list request. The version response opens an
 * optional or forced update dialog. The job response goes to a background task that matches the
 * server's jobs against the local job repository by code and deletes, updates or inserts rows. The
 * receiver is unregistered in onDestroy, where requests sent with this activity are also
 * cancelled.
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
import cn.ixnoro.job.fragment.InterviewerAppointFragment;
import cn.ixnoro.job.fragment.InterviewerInterviewFragment;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PageInterviewerMain extends BaseFragmentActivity {
	
	private View msgDebugView;
	private ImageView interviewerBtn;
	/**
	 * Shown by the INTERVIEWER_FULL_INFO broadcast when the profile is incomplete, and hidden
	 * again when the interviewer button is tapped.
	 */
	private ImageView redDot;
	private View logoView;
	private PagerSlidingTabStrip tabStrip;
	
	private ViewPager viewPager;
	private FragmentTabAdapter tabAdapter;
	
	/**
	 * Index 0 to 4 in fragmentNames order; set by the page listener and reset to 0 by onNewIntent.
	 */
	private int currentTab;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with unregisterReceiver in onDestroy, so this registration must stay in onCreate.
		registerReceiver(actionReceiver, createActionFilter());
		
		setContentView(R.layout.page_interviewer_main);
		
		msgDebugView = findViewById(R.id.page_interviewer_main_msg_debug);
		interviewerBtn = (ImageView) findViewById(R.id.page_interviewer_main_btn);
		redDot = (ImageView) findViewById(R.id.page_interviewer_main_red);
		logoView = findViewById(R.id.page_interviewer_main_logo);
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.page_interviewer_main_tab);
		viewPager = (ViewPager) findViewById(R.id.page_interviewer_main_viewpage);
		
		// The order here must match tabNames, and the receiver's tab dots rely on it: index 0 is
		// the interview tab and index 2 is the message tab.
		String[] fragmentNames = new String[] { 
				InterviewerInterviewFragment.class.getName(),
				InterviewerAppointFragment.class.getName(),
				MessageListFragment.class.getName(),
				TopicListFragment.class.getName(),
				InterviewerListFragment.class.getName()
		};
		
		String[] tabNames = new String[] {
				getString(R.string.tab_interviewer_interview),
				getString(R.string.tab_interviewer_appointment),
				getString(R.string.applicant_msg),
				getString(R.string.tab_topic),
				getString(R.string.tab_interviewer_list)
		};
		tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), this, fragmentNames, tabNames);
		
		viewPager.setAdapter(tabAdapter);
		
		// The page listener is attached only later, so selecting tab 0 fires no callback; that is
		// why the first page view is logged by hand just below.
		currentTab = 0;
		viewPager.setCurrentItem(currentTab);
		
		ActionLogger.logPageView("tab_interviewer_interview");
		
		tabStrip.setViewPager(viewPager);
		
		// Only the message tab turns this flag on, so it starts cleared.
		AppConfig.getInstance().setDisplayMsgGroup(false);
		
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Cleared on every selection so that only tab 2 leaves it true; for example,
				// moving from tab 2 to tab 3 turns it back off.
				AppConfig.getInstance().setDisplayMsgGroup(false);
				switch (position) {
				case 0:
					ActionLogger.logPageView("tab_interviewer_interview");
					currentTab = 0;
					break;
				case 1:
					ActionLogger.logPageView("tab_interviewer_appointment");
					currentTab = 1;
					break;
				case 2:
					ActionLogger.logPageView("tab_interviewer_msg");
					currentTab = 2;
					AppConfig.getInstance().setDisplayMsgGroup(true);
					break;
				case 3:
					ActionLogger.logPageView("tab_interviewer_topic");
					currentTab = 3;
					break;
				case 4:
					ActionLogger.logPageView("tab_interviewer_interviewer_list");
					currentTab = 4;
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		AppConfig.getInstance().registerWxApi();
		Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INIT_PUSH_MANAGER");
		
        // Only the interviewer button gets the click listener in this method.
        interviewerBtn.setOnClickListener(clickListener);
        
        // 检查版本
        checkVersion();
        
        // 是否自动登录
        AutoLoginManager.getInstance().autoLogin(this);
        
        // 加载职位
        loadJobs();
        
        // The debug entry stays hidden.
        msgDebugView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity receives a new intent it jumps back to the interview tab and sends the
		// interview-record broadcast.
		currentTab = 0;
		viewPager.setCurrentItem(currentTab);
		Utils.sendBroadcast2("cn.ixnoro.job.intent.action.INTERVIEWER_INTERIVEW_RECORD");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Asks for the action log upload each time the screen is paused.
		Utils.sendBroadcast2("cn.ixnoro.job.intent.action.UPLOAD_ACTION_LOG");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionReceiver);
		// Cancelling the requests tagged with this activity stops the version and job callbacks
		// from arriving after the activity is gone.
		ApiClient.getInstance().cancelRequests(this);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.page_interviewer_main_logo:
			case R.id.page_interviewer_main_msg_debug:
				Intent sysMsgIntent = new Intent(PageInterviewerMain.this, PageHideClientService.class);
				startActivity(sysMsgIntent);
				break;
				
			case R.id.page_interviewer_main_btn:
				Intent intent = new Intent(PageInterviewerMain.this, PageInterviewer.class);
				startActivity(intent);
				redDot.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Checks at most once per calendar day by comparing yyyy-MM-dd strings. A check at 23:50 and a
	 * launch at 00:10 the next day give different strings, so the check runs. A stored 0 (never
	 * checked, or reset by a forced update) always triggers it.
	 */
	private void checkVersion() {
		boolean  checkVersion = false;
		long lastCheckVersion = Preferences.getLastCheckVersion();
		if (lastCheckVersion > 0) {
			String lastCheckTime = DateUtil.format2(new Date(lastCheckVersion), "yyyy-MM-dd");
			String nowCheckTime = DateUtil.format2(new Date(), "yyyy-MM-dd");
			if (!lastCheckTime.equals(nowCheckTime)) {
				checkVersion = true;
			}
		} else {
			checkVersion = true;
		}
		if (checkVersion) {
			// The time is saved before the request is sent, and showError does nothing, so a
			// failed request still counts as today's check.
			Preferences.setLastCheckVersion(System.currentTimeMillis());
	        RequestParams param = Utils.buildCommonParams();        
	        ApiClient.getInstance().request(APIConfig.API.CheckVersion, param, versionCallback, this);
		}
	}
	
	/**
	 * Optional update: cancel only closes the dialog. Accept starts the APK download with the
	 * application context, so the download call does not depend on this activity.
	 */
	private void showUpdateDialog(String versionName, String msg, final String downloadUrl) {
		Dialog dialog = new Dialog(this,
				getString(R.string.version_check_version_title, versionName),
				msg);
		dialog.setAcceptText(getString(R.string.version_begin_download));
		dialog.setCancelText(getString(R.string.version_download_later));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadUtil.downloadApk(JobApplication.getInstance(), downloadUrl);
			}
		});
		dialog.show();
	}

	/**
	 * Forced update: both buttons broadcast PAGE_FINISH and finish this activity, and accept also
	 * starts the download, so the user cannot stay on this version.
	 */
	private void showForceUpdateDialog(String versionName, String msg,
			final String downloadUrl) {
		Dialog dialog = new Dialog(this,
				getString(R.string.version_check_version_title, versionName),
				msg);
		dialog.setAcceptText(getString(R.string.version_begin_download));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadUtil.downloadApk(JobApplication.getInstance(), downloadUrl);
				Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");
				finish();
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendBroadcast2("cn.ixnoro.job.intent.action.PAGE_FINISH");
                finish();
            }
        });
		dialog.show();
	}
	
    /**
     * The response is handled in jobsCallback, which syncs the local job table.
     */
    private void loadJobs() {
        RequestParams param = Utils.buildCommonParams();
        ApiClient.getInstance().request(APIConfig.API.GetJob, param, jobsCallback, this);
    }
    
    /**
     * Lists the four actions that actionReceiver handles; a new action must be added both here and
     * there.
     */
    private IntentFilter createActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixnoro.job.intent.action.LOGOUT");
        filter.addAction("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH");
        filter.addAction("cn.ixnoro.job.intent.action.INTERVIEWER_FULL_INFO");
        filter.addAction("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
        return filter;
    }
    
    /**
     * updateType 1 means an optional update and 2 a forced one; any other value shows nothing.
     */
    private ResponseHandler versionCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            ApiResult result = Utils.handleResponse(PageInterviewerMain.this, content);
            if (result != null) {
            	JSONObject json = result.getJsonData();
            	int updateType = JsonHelper.getInt(json, "updateType");
            	// The regex matches a literal backslash followed by n, so the two characters
            	// backslash and n in the server text become a real line break.
            	String updateContent = JsonHelper.getString(json, "content").replaceAll("\\\\n", "\n");
            	String downloadUrl = JsonHelper.getString(json, "url");
            	String versionName = JsonHelper.getString(json, "version");
            	if (updateType == 1) {
            		showUpdateDialog(versionName, updateContent, downloadUrl);
            	} else if (updateType == 2){
            	    // 重置检查时间，下次启动时再次检测以强制更新
            	    Preferences.setLastCheckVersion(0);
            		// Because the check time was reset to 0 just above, the next launch runs the
            		// check again regardless of the date.
            		showForceUpdateDialog(versionName, updateContent, downloadUrl);
            	}
            }
        }
        @Override
        public void showError(int code) {}
    };
    
    private ResponseHandler jobsCallback = new ResponseHandler() {
        @Override
        public void onSuccess(JSONObject content, RequestParams params) {
            ApiResult result = Utils.handleResponse(PageInterviewerMain.this, content);
            // Only a successful result is synced, and the database work is handed to the shared
            // executor to keep it off the main thread.
            if(result != null && result.isSuccess()){
            	JSONObject data = result.getJsonData();
                new JobSyncTask().executeOnExecutor(
                		AppConfig.getInstance().getExecutor(), data);
            }
        }
        @Override
        public void showError(int code) {}
    };
    
    /**
     * Makes the local job table match the server list, using each job's code as the key.
     */
    private class JobSyncTask extends AsyncTask<JSONObject, Void, Void> {
        
        @Override
        protected Void doInBackground(JSONObject... params) {
            try{
                // If the server list repeats a code, the later job replaces the earlier one in
                // dataMap.
                List<JSONObject> list = JsonHelper.getObjectList(params[0], "jobs");
                ArrayList<Job> dataList = JsonModelMapper.parseJobs(list);
                HashMap<String, Job> dataMap = new HashMap<String, Job>();
                for (Job job : dataList) {
                    dataMap.put(job.code, job);
                }
                ArrayList<Job> dbList = JobRepository.getInstance().getAllJobs();
                HashMap<String, Job> dbMap = new HashMap<String, Job>();
                for (Job job : dbList) {
                    dbMap.put(job.code, job);
                }
                // 在DB中删除在后台中不存在的职位
                Iterator<String> iterator = dbMap.keySet().iterator();
                // First pass: deletes every stored job whose code no longer appears in the server
                // data.
                while (iterator.hasNext()) {
                    String code = iterator.next();
                    if (!dataMap.containsKey(code)) {
                        JobRepository.getInstance().deleteJob(code);
                    }
                }
                // 根据后端更新本地数据库
                iterator = dataMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String code = iterator.next();
                    Job dataJob = dataMap.get(code);
                    // Second pass: a code found in both places is updated only when something has
                    // changed; a code found only on the server is inserted.
                    if (dbMap.containsKey(code)) {
                        Job dbJob = dbMap.get(code);
                        // Only name and jobTemplate are compared, and updateJob takes no cateId,
                        // so an existing row keeps its stored category.
                        if (dbJob.name.equals(dataJob.name) &&
                                dbJob.jobTemplate.equals(dataJob.jobTemplate)) {
                            continue;
                        }
                        JobRepository.getInstance().updateJob(dataJob.code, dataJob.name, dataJob.jobTemplate);
                    } else {
                        // New jobs are the only ones saved with a cateId.
                        JobRepository.getInstance().saveJob(dataJob.code, dataJob.name, dataJob.cateId, dataJob.jobTemplate);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a null name during the comparison, is logged here, and
                // the rest of the sync pass is skipped.
                LogUtil.log("PageInterviewerMain", e.toString(), e);
            }
            
            return null;
        }
    }
    
    /**
     * Handles logout by finishing the activity; the other actions re-read flags from AppConfig and
     * show or hide badges.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("cn.ixnoro.job.intent.action.LOGOUT")){
                finish();
            }else if(action.equals("cn.ixnoro.job.intent.action.MESSAGE_ICON_FLASH")){
            	if (AppConfig.getInstance().isNewMessageFlag()) {
            		// The dot on the message tab at index 2 follows the new-message flag.
            		tabStrip.showTabDot(2, true);
            	} else {
            		tabStrip.showTabDot(2, false);
            	}
            }
            else if(action.equals("cn.ixnoro.job.intent.action.INTERVIEWER_FULL_INFO")){
            	// The red dot on the interviewer button is hidden once the profile counts as
            	// complete.
            	if (AppConfig.getInstance().isFullUserInfo()) {
            		redDot.setVisibility(View.GONE);
            	} else {
            		redDot.setVisibility(View.VISIBLE);
            	}
            } else if(action.equals("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH")){
            	if (AppConfig.getInstance().isNewRecordFlag()) {
            		// The dot on the interview tab at index 0 follows the new-record flag.
            		tabStrip.showTabDot(0, true);
            	} else {
            		tabStrip.showTabDot(0, false);
            	}
            }
        }
    };
}
