package cn.ixnoro.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.model.InterviewState;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.Offer;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.DialogInterviewInvite;
import cn.ixnoro.job.widget.DialogOffer;
import cn.ixnoro.job.widget.ItemAppointmentBtns;
import cn.ixnoro.job.widget.ItemAppointmentTxt;

import com.gc.materialdesign.widgets.Dialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

//申请人:面试记录详情
public class PageApplicantInterviewRecordDetail extends BaseActivity {

	private boolean fromPush=false;
	private InterviewRecord record;
	private boolean refreshing;
	private ArrayList<InterviewState> states;
	private Handler handler2;

	// controls
	private View backButton;
	private TextView titleText;
	private ImageView applyIcon;
	private ImageView successIcon;
	private ImageView interviewingIcon;
	private ImageView invitationIcon;
	private ImageView offerIcon;
	private TextView applyText;
	private TextView successText;
	private TextView interviewingText;
	private TextView invitationText;
	private TextView offerText;

	private PullToRefreshScrollView refreshScrollView;
	private View applyContent;
	private View successContent;
	private View interviewingContent;
	private View invitationContent;
	private View offerContent;
	private LinearLayout applyListView;
	private LinearLayout successListView;
	private LinearLayout interviewingListView;
	private LinearLayout invitationListView;
	private LinearLayout offerListView;
	private View emptyView;
	private ImageView emptyImage;
	private TextView emptyText;
	
	private int colorGreen;
	private int colorGrey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(actionReceiver, buildIntentFilter());
		setContentView(R.layout.page_appointment);

		backButton = findViewById(R.id.page_appointment_back);
		titleText = (TextView) findViewById(R.id.page_appointment_title);
		applyIcon = (ImageView) findViewById(R.id.page_appointment_stage_apply_icon);
		successIcon = (ImageView) findViewById(R.id.page_appointment_stage_success_icon);
		interviewingIcon = (ImageView) findViewById(R.id.page_appointment_stage_interviewing_icon);
		invitationIcon = (ImageView) findViewById(R.id.page_appointment_stage_invitation_icon);
		offerIcon = (ImageView) findViewById(R.id.page_appointment_stage_offer_icon);
		applyText = (TextView) findViewById(R.id.page_appointment_stage_apply_txt);
		successText = (TextView) findViewById(R.id.page_appointment_stage_success_txt);
		interviewingText = (TextView) findViewById(R.id.page_appointment_stage_interviewing_txt);
		invitationText = (TextView) findViewById(R.id.page_appointment_stage_invitation_txt);
		offerText = (TextView) findViewById(R.id.page_appointment_stage_offer_txt);

		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.page_appointment_scrollview);
		applyContent = findViewById(R.id.page_appointment_content_apply);
		applyListView = (LinearLayout) findViewById(R.id.page_appointment_content_apply_list);
		successContent = findViewById(R.id.page_appointment_content_success);
		successListView = (LinearLayout) findViewById(R.id.page_appointment_content_success_list);
		interviewingContent = findViewById(R.id.page_appointment_content_interviewing);
		interviewingListView = (LinearLayout) findViewById(R.id.page_appointment_content_interviewing_list);
		invitationContent = findViewById(R.id.page_appointment_content_invitation);
		invitationListView = (LinearLayout) findViewById(R.id.page_appointment_content_invitation_list);
		offerContent = findViewById(R.id.page_appointment_content_offer);
		offerListView = (LinearLayout) findViewById(R.id.page_appointment_content_offer_list);
		emptyView = findViewById(R.id.page_appointment_empty);
		emptyImage = (ImageView) findViewById(R.id.page_appointment_empty_click);
		emptyText = (TextView) findViewById(R.id.page_appointment_empty_txt);

		emptyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStates(true);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		applyContent.setVisibility(View.GONE);
		successContent.setVisibility(View.GONE);
		interviewingContent.setVisibility(View.GONE);
		invitationContent.setVisibility(View.GONE);
		offerContent.setVisibility(View.GONE);

		// init
		handler2 = new Handler(new MessageCallback());
		states = new ArrayList<InterviewState>();
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(
						PageApplicantInterviewRecordDetail.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				if (!refreshing) {
					loadStates(false);
				} else
					refreshView.onRefreshComplete();
			}
		});

		colorGreen=getResources().getColor(R.color.btn_green);
		colorGrey=getResources().getColor(R.color.font_grey);
		Bundle bundle = this.getIntent().getExtras();
		record = (InterviewRecord) bundle.getSerializable("record");
		fromPush = bundle.getBoolean("fromPush", false);

		// 加载和显示
		String title = getString(R.string.appointment_title,
				record.mInterviewer.mName);
		titleText.setText(title);

		loadStates(true);
	}

	 

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(actionReceiver);
		} catch (IllegalArgumentException e) {
			// 已在返回时注销
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ApiClient.getInstance().cancelRequests(this);
		unregisterReceiver(actionReceiver);
		if (fromPush) {
		    Intent intent = new Intent(this, PageMain.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		}
		finish();
	}

	//打开招聘人详情页
	private void openInterviewer(int interviewerId,String title){
		 //详情页
     	Intent intent = new Intent(this, PageInterviewerInfo.class);
        Interviewer interviewer=new Interviewer();
        interviewer.mUserId=interviewerId;
        interviewer.mName=title;
        interviewer.mJob="";
		intent.putExtra("interviewer", interviewer);
		startActivity(intent); 
	}
	
	// 交互按钮(是或否)
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context cxt, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.ixnoro.job.intent.action.APPOINTMENT_BTN_YES")) {
					
					String actionYes = intent.getStringExtra("action");
					int stateId=intent.getIntExtra("stateId",0);
					if (actionYes.equals("skype")) {
						openSkype();
					}  
					else if(actionYes.equals("confirm_interview")){
						confirmInterview(stateId);
					}
					if (actionYes.equals("send_complete")) {
						interviewSuccess(stateId);
					}
					 else if(actionYes.equals("start_interview")){
						long interviewTime=intent.getLongExtra("interviewTime",0);
						startInterview(interviewTime,stateId);
					}
					else if(actionYes.equals("send_recommend")){
						openFeedback(stateId);
					}
					
					else if(actionYes.equals("get_recommend")){
						openRecommend(stateId);
					}
					else if(actionYes.equals("view_invite")){
						String address=intent.getStringExtra("enterpriseAddress");
						showInviteDialog(stateId,address);
					}
					else if(actionYes.equals("view_offer")){
						viewOffer(stateId);
					}
					else if(actionYes.equals("confirm_resume")){
						int enterpriseId=intent.getIntExtra("enterpriseId",0);
						int interviewerId=intent.getIntExtra("interviewerId",0);
						confirmResume(stateId,enterpriseId,interviewerId);
					}

			} else if (action.equals("cn.ixnoro.job.intent.action.APPOINTMENT_BTN_NO")) {
					
					String actionNo = intent.getStringExtra("action");
					int stateId=intent.getIntExtra("stateId",0);
					if(actionNo.equals("cancel_interview")||actionNo.equals("refuse_interview")){
						showCancelDialog(stateId);
					}
					else if(actionNo.equals("send_problem")){
						openTrouble(stateId);
					}
					else if(actionNo.equals("refuse_resume")){
						int enterpriseId=intent.getIntExtra("enterpriseId",0);
						int interviewerId=intent.getIntExtra("interviewerId",0);
						showRefuseDialog(stateId,enterpriseId,interviewerId);
					}
			} else if (action.equals("cn.ixnoro.job.intent.action.REFRESH_APPOINTMENT")) {
					loadStates(false);
			}
		}
	};

	private IntentFilter buildIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixnoro.job.intent.action.APPOINTMENT_BTN_YES");
		filter.addAction("cn.ixnoro.job.intent.action.APPOINTMENT_BTN_NO");
		filter.addAction("cn.ixnoro.job.intent.action.REFRESH_APPOINTMENT");
		return filter;
	}

	private class MessageCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				try {
			    String[] item=String.valueOf(msg.obj).split("#");
			    int interviewerId=Integer.parseInt(item[1]);
				openInterviewer(interviewerId,item[0]);
				} catch (Exception e) {
				}
				break;
			}
			return false;
		}
	}

	// 加载和显示面试进度
	private void loadStates(boolean showLoading) {
		if (showLoading)
			showLoading(getString(R.string.loading));

		emptyView.setVisibility(View.GONE);
		refreshing = true;
		RequestParams param = Utils.buildCommonParams();
		param.put("recordId", record.mRecordId);

		ApiClient.getInstance().request(APIConfig.API.GetStates, param, statesCallback, this);
	}

	private ResponseHandler statesCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();

			if (refreshing) {
				refreshScrollView.onRefreshComplete();
				refreshing = false;
			}

			ApiResult result = Utils.handleResponse(
					PageApplicantInterviewRecordDetail.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					List<JSONObject> array = JsonHelper.getObjectList(
							result.getJsonData(), "workFlow");
					ArrayList<InterviewState> list = JsonModelMapper
							.parseInterviewStates(array);
					if (list.size() > 0) {
						showStates(list);
					}
				} else {
					if (states.isEmpty()) {
						emptyView.setVisibility(View.VISIBLE);
						emptyText.setText(R.string.appointment_load_fail);
					} else
						showToast(R.string.load_fail);
				}
			}

		}

		@Override
		public void showError(int status) {
			hideLoading();
			if (refreshing) {
				refreshScrollView.onRefreshComplete();
				refreshing = false;
			}
			if (states.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.appointment_load_fail);
			} else
				showToast(R.string.load_fail);
		}
	};

	private void showStates(ArrayList<InterviewState> data) {
		states.clear();
		states.addAll(data);
		int size = states.size();
		InterviewState lastState = states.get(size - 1);

		ArrayList<InterviewState> applyList = new ArrayList<InterviewState>();
		ArrayList<InterviewState> successList = new ArrayList<InterviewState>();
		ArrayList<InterviewState> interviewingList = new ArrayList<InterviewState>();
		ArrayList<InterviewState> invitationList = new ArrayList<InterviewState>();
		ArrayList<InterviewState> offerList = new ArrayList<InterviewState>();

		applyContent.setVisibility(View.GONE);
		successContent.setVisibility(View.GONE);
		interviewingContent.setVisibility(View.GONE);
		invitationContent.setVisibility(View.GONE);
		offerContent.setVisibility(View.GONE);

		for (InterviewState is : states) {
			switch (is.getStateStage()) {
			case 1:
				applyList.add(is);
				applyContent.setVisibility(View.VISIBLE);
				break;
			case 2:
				successList.add(is);
				successContent.setVisibility(View.VISIBLE);
				break;
			case 3:
				interviewingList.add(is);
				interviewingContent.setVisibility(View.VISIBLE);
				break;
			case 4:
				invitationList.add(is);
				invitationContent.setVisibility(View.VISIBLE);
				break;
			case 5:
				offerList.add(is);
				offerContent.setVisibility(View.VISIBLE);
				break;
			}
		}

		int lastStage = 0;
		if (applyList.size() > 0) {
			lastStage = 1;
		}
		if (successList.size() > 0) {
			lastStage = 2;
		}
		if (interviewingList.size() > 0) {
			lastStage = 3;
		}
		if (invitationList.size() > 0) {
			lastStage = 4;
		}
		if (offerList.size() > 0) {
			lastStage = 5;
		}

		// 更新顶部五个阶段图标
		updateStageIcons(lastStage);

		fillStageList(applyListView, applyList, lastState, lastStage);
		fillStageList(successListView, successList, lastState, lastStage);
		fillStageList(interviewingListView, interviewingList, lastState,
				lastStage);
		fillStageList(invitationListView, invitationList, lastState, lastStage);
		fillStageList(offerListView, offerList, lastState, lastStage);

		// 滚动到底部
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				((ScrollView) refreshScrollView.getRefreshableView())
						.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void updateStageIcons(int lastStateStage) {
		switch (lastStateStage) {
		case 1:
			applyIcon.setImageResource(R.drawable.icon_apply);
			applyText.setTextColor(this.colorGreen);

			successIcon.setImageResource(R.drawable.icon_appointment_disable);
			successText.setTextColor(this.colorGrey);
			interviewingIcon
					.setImageResource(R.drawable.icon_interviewing_disable);
			interviewingText.setTextColor(this.colorGrey);
			invitationIcon.setImageResource(R.drawable.icon_invitation_disable);
			invitationText.setTextColor(this.colorGrey);
			offerIcon.setImageResource(R.drawable.icon_offer_disable);
			offerText.setTextColor(this.colorGrey);
			break;
		case 2:
			applyIcon.setImageResource(R.drawable.icon_apply_small);
			applyText.setTextColor(this.colorGreen);

			successIcon.setImageResource(R.drawable.icon_appointment);
			successText.setTextColor(this.colorGreen);
			interviewingIcon
					.setImageResource(R.drawable.icon_interviewing_disable);
			interviewingText.setTextColor(this.colorGrey);
			invitationIcon.setImageResource(R.drawable.icon_invitation_disable);
			invitationText.setTextColor(this.colorGrey);
			offerIcon.setImageResource(R.drawable.icon_offer_disable);
			offerText.setTextColor(this.colorGrey);
			break;
		case 3:
			applyIcon.setImageResource(R.drawable.icon_apply_small);
			applyText.setTextColor(this.colorGreen);

			successIcon.setImageResource(R.drawable.icon_appointment_small);
			successText.setTextColor(this.colorGreen);
			interviewingIcon.setImageResource(R.drawable.icon_interviewing);
			interviewingText.setTextColor(this.colorGreen);
			invitationIcon.setImageResource(R.drawable.icon_invitation_disable);
			invitationText.setTextColor(this.colorGrey);
			offerIcon.setImageResource(R.drawable.icon_offer_disable);
			offerText.setTextColor(this.colorGrey);
			break;
		case 4:
			applyIcon.setImageResource(R.drawable.icon_apply_small);
			applyText.setTextColor(this.colorGreen);

			successIcon.setImageResource(R.drawable.icon_appointment_small);
			successText.setTextColor(this.colorGreen);
			interviewingIcon
					.setImageResource(R.drawable.icon_interviewing_small);
			interviewingText.setTextColor(this.colorGreen);
			invitationIcon.setImageResource(R.drawable.icon_invitation);
			invitationText.setTextColor(this.colorGreen);
			offerIcon.setImageResource(R.drawable.icon_offer_disable);
			offerText.setTextColor(this.colorGrey);
			break;
		case 5:
			applyIcon.setImageResource(R.drawable.icon_apply_small);
			applyText.setTextColor(this.colorGreen);

			successIcon.setImageResource(R.drawable.icon_appointment_small);
			successText.setTextColor(this.colorGreen);
			interviewingIcon
					.setImageResource(R.drawable.icon_interviewing_small);
			interviewingText.setTextColor(this.colorGreen);
			invitationIcon.setImageResource(R.drawable.icon_invitation_small);
			invitationText.setTextColor(this.colorGreen);
			offerIcon.setImageResource(R.drawable.icon_offer);
			offerText.setTextColor(this.colorGreen);
			break;
		}

	}

	/**
	 * 显示五个状态
	 * 
	 * @param view
	 * @param data
	 * @param lastState
	 * @param lastStage
	 */
	private void fillStageList(LinearLayout view,
			ArrayList<InterviewState> data, InterviewState lastState,
			int lastStage) {
		view.removeAllViews();
		int size = data.size();

		if (size > 0) {

			ItemAppointmentBtns btnsItem = null;
			// 从后往前找第一个可操作的状态作为按钮项
			for (int i = size - 1; i >= 0; i--) {
				InterviewState is = data.get(i);
				if (is.getCanJump() == 0 && !TextUtils.isEmpty(is.getOperation())) {
					if (is.getStateStage() == lastStage) {
						btnsItem = new ItemAppointmentBtns(this, is, true);
					} else {
						btnsItem = new ItemAppointmentBtns(this, is, false);
					}
					break;
				}
			}
			
			for (int i = 0; i < size; i++) {
				InterviewState is = data.get(i);
				ItemAppointmentTxt item = new ItemAppointmentTxt(this);
				item.setDate(DateUtil.format2(new Date(is.getStateTime()),
						"yyyy-MM-dd HH:mm:ss"));
				
				int messageCode=0;
				if(!TextUtils.isEmpty(is.getExtInfo())&&is.getExtInfo().indexOf("interviewer")>-1){
					messageCode=100;
				}
				item.setMessage(is.getStateInfo(), is.getExtInfo(), handler2, messageCode);
				
				if (i == 0) {
					item.setShowLineTop(false);
				} else {
					item.setShowLineTop(true);
				}

				if (i == size - 1) {// 最后一个
					if (btnsItem == null) {
						item.setShowDivision(false);
					} else {
						item.setShowDivision(true);
					}
				} else {
					item.setShowDivision(true);
				}

				if (is.getStateId() == lastState.getStateId()) {
					item.setDot(false);
					if (btnsItem == null) {
						item.setShowFuzzyLine(true);
					} else {
						item.setShowFuzzyLine(false);
					}

				} else {
					item.setDot(true);
					item.setShowFuzzyLine(false);
				}
				item.syncLineHeight();
				view.addView(item);
			}

			if (btnsItem != null) {
				view.addView(btnsItem);
			}

		}

	}

	// 打开添加skype界面
	private void openSkype() {

		Intent intent = new Intent(this, PageApplicantFillSkype.class);
		intent.putExtra("title", getString(R.string.action_skype));
		startActivity(intent);

	}

	// 确认面试
	private void confirmInterview(int stateId) {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("stateId", stateId);

		ApiClient.getInstance().request(APIConfig.API.ApplicantConfirmInterview, param,
				new ResponseHandler() {

					@Override
					public void onSuccess(JSONObject content,
							RequestParams params) {
						hideLoading();
						ApiResult result = Utils.handleResponse(
								PageApplicantInterviewRecordDetail.this,
								content);
						if (result != null) {
							if (result.isSuccess()) {
								showToast(R.string.submit_success);
								// 刷新
								loadStates(false);
								// 发出广播刷新
								Utils.sendBroadcast2(
										"cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
								
								AppConfig.getInstance().setNewRecordFlag(true);
								Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
								
							} else
								showToast(R.string.submit_fail);
						}
					}

					@Override
					public void showError(int status) {
						hideLoading();
						showToast(R.string.submit_fail);
					}
				}, this);
	}

	// 显示取消面试
	private void showCancelDialog(final int stateId) {
		Dialog dialog = new Dialog(this, getString(R.string.app_name),
				getString(R.string.confirm_cancel_interview_tip));
		dialog.setAcceptText(getString(R.string.confirm));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setCancelable(false);
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelInterview(stateId);
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.show();
	}

	// 面试者取消面试
	private void cancelInterview(int stateId) {

		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("stateId", stateId);

		ApiClient.getInstance().request(APIConfig.API.ApplicantCancelInterview, param,
				new ResponseHandler() {

					@Override
					public void onSuccess(JSONObject content,
							RequestParams params) {
						hideLoading();
						ApiResult result = Utils.handleResponse(
								PageApplicantInterviewRecordDetail.this,
								content);
						if (result != null) {
							if (result.isSuccess()) {
								showToast(R.string.interview_applicant_cancel_success);
								// 刷新
								loadStates(false);
								// 发出广播刷新
								Utils.sendBroadcast2(
										"cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
								
								AppConfig.getInstance().setNewRecordFlag(true);
								Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
								
							} else
								showToast(R.string.submit_fail);
						}
					}

					@Override
					public void showError(int status) {
						hideLoading();
						showToast(R.string.submit_fail);
					}
				}, this);
	}

	// 面试完成 
	private void interviewSuccess(final int stateId) {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("stateId", stateId);

		ApiClient.getInstance().request(APIConfig.API.InterviewSuccess, param,
				new ResponseHandler() {

					@Override
					public void onSuccess(JSONObject content,
							RequestParams params) {
						hideLoading();
						ApiResult result = Utils.handleResponse(
								PageApplicantInterviewRecordDetail.this,
								content);
						if (result != null) {
							if (result.isSuccess()) {
								// 打开面试反馈页
								Intent successIntent=new Intent(PageApplicantInterviewRecordDetail.this,PageApplicantInterviewFeedback.class);
								successIntent.putExtra("stateId", stateId);
								startActivity(successIntent);
								
								// 刷新
								loadStates(false);
								// 发出广播刷新
								Utils.sendBroadcast2(
										"cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
								
								AppConfig.getInstance().setNewRecordFlag(true);
								Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
								
							} else
								showToast(R.string.submit_fail);
						}
					}

					@Override
					public void showError(int status) {
						hideLoading();
						showToast(R.string.submit_fail);
					}
				}, this);
	}

	//打开反馈问题界面
	private void openTrouble(int stateId){
		Intent intent=new Intent(this,PageInterviewTrouble.class);
		intent.putExtra("stateId", stateId);
		intent.putExtra("isApplicant", true);
		startActivity(intent);
	}
	
	//开始面试
	private void startInterview(long interviewTime,int stateId){
		Intent intent=new Intent(this,PageApplicantStartInterview.class);
		intent.putExtra("interviewTime", interviewTime);
		intent.putExtra("stateId", stateId);
		startActivity(intent);
	}
	
	//打开反馈界面
	private void openFeedback(int stateId){
		Intent intent=new Intent(this,PageApplicantInterviewFeedback.class);
		intent.putExtra("isApplicant", true);
		intent.putExtra("stateId", stateId);
		startActivity(intent);
	}
	
	//接受招聘方简历
	private void confirmResume(int stateId,int enterpriseId,int interviewerId){
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("stateId", stateId);
		param.put("enterpriseId", enterpriseId);
		param.put("interviewerId", interviewerId);

		ApiClient.getInstance().request(APIConfig.API.ResumeConfirmed, param,
				new ResponseHandler() {

					@Override
					public void onSuccess(JSONObject content,
							RequestParams params) {
						hideLoading();
						ApiResult result = Utils.handleResponse(
								PageApplicantInterviewRecordDetail.this,
								content);
						if (result != null) {
							if (result.isSuccess()) {
								showToast(R.string.submit_success);
								// 刷新
								loadStates(false);
								// 发出广播刷新
								Utils.sendBroadcast2(
										"cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
								
								AppConfig.getInstance().setNewRecordFlag(true);
								Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
								
							} else
								showToast(R.string.submit_fail);
						}
					}

					@Override
					public void showError(int status) {
						hideLoading();
						showToast(R.string.submit_fail);
					}
				}, this);
	}
	
	// 显示拒绝招聘方简历确认框
	private void showRefuseDialog(final int stateId,final int enterpriseId,final int interviewerId) {
		Dialog dialog = new Dialog(this, getString(R.string.app_name),
				getString(R.string.confirm_refuse_enterprise_tip));
		dialog.setAcceptText(getString(R.string.action_refuse_resume));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setCancelable(false);
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseResume(stateId,enterpriseId,interviewerId);
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.show();
	}
	
	//拒绝招聘方简历
	private void refuseResume(int stateId,int enterpriseId,int interviewerId){
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("stateId", stateId);
		param.put("enterpriseId", enterpriseId);
		param.put("interviewerId", interviewerId);

		ApiClient.getInstance().request(APIConfig.API.ResumeRefused, param,
				new ResponseHandler() {

					@Override
					public void onSuccess(JSONObject content,
							RequestParams params) {
						hideLoading();
						ApiResult result = Utils.handleResponse(
								PageApplicantInterviewRecordDetail.this,
								content);
						if (result != null) {
							if (result.isSuccess()) {
								showToast(R.string.submit_success);
								// 刷新
								loadStates(false);
								// 发出广播刷新
								Utils.sendBroadcast2(
										"cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
								
								AppConfig.getInstance().setNewRecordFlag(true);
								Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
								
							} else
								showToast(R.string.submit_fail);
						}
					}

					@Override
					public void showError(int status) {
						hideLoading();
						showToast(R.string.submit_fail);
					}
				}, this);
	}
	
	//打开查看推荐信界面
	private void openRecommend(int stateId){
		Intent intent=new Intent(this,PageApplicantViewRecommend.class);
		intent.putExtra("stateId", stateId);
		startActivity(intent);
	}
	
	//显示面试邀请函
	private void showInviteDialog(int stateId,String address){
		DialogInterviewInvite dlg=new DialogInterviewInvite(this,address);
		dlg.show();
	}
	
	//查看录取函
	private void viewOffer(int stateId){
		loadOfferDetail(stateId);
	}
	
	// 加载offer详情
	private void loadOfferDetail(int stateId) {
		showLoading(getString(R.string.loading));
		RequestParams param = Utils.buildCommonParams();
		param.put("stateId", stateId);

		ApiClient.getInstance().request(APIConfig.API.GetInterviewOfferDetail, param,
				offerDetailCallback, this);
	}

	private ResponseHandler offerDetailCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils
					.handleResponse(
							PageApplicantInterviewRecordDetail.this,
							content);
			if (result != null) {
				if (result.isSuccess()) {
					int stateId=Integer.parseInt(params.getValue("stateId"));
					Offer offer=JsonModelMapper.parseOffer(JsonHelper.getObject(result.getJsonData(), "offer"));
					//显示offer弹窗
					showOfferDialog(stateId,offer);

				} else
					showToast(R.string.load_fail);
			}
		}

		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.load_fail);
		}
	};
	
	// 显示offer弹窗
	private void showOfferDialog(final int stateId,Offer offer) {
		DialogOffer.OfferActionListener offerListener=new DialogOffer.OfferActionListener() {
			@Override
			public void onSend() {
				
			}
			
			@Override
			public void onRefuse(int stateId, int offerId) {
				//拒绝offer
				denyOffer(stateId);
				
			}
			
			@Override
			public void onChange() {
				
			}
			
			@Override
			public void onAgree(int stateId, int offerId) {
				//接受offer
				acceptOffer(stateId);
			}
		};
		DialogOffer dlg = new DialogOffer(this, stateId, offer,3, offerListener);
		dlg.show();
	}
	

	// 接受offer
	private void acceptOffer(int stateId) {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("stateId", stateId);

		ApiClient.getInstance().request(APIConfig.API.AcceptInterviewOffer, param,
				acceptOfferCallback, this);
	}

	private ResponseHandler acceptOfferCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils
					.handleResponse(
							PageApplicantInterviewRecordDetail.this,
							content);
			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.submit_success);
					// 刷新
					loadStates(true);
					// 发出广播刷新
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
					
					AppConfig.getInstance().setNewRecordFlag(true);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
					
				} else
					showToast(R.string.submit_fail);
			}
		}

		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.submit_fail);
		}
	};
	
	// 拒绝offer
	private void denyOffer(int stateId) {
		showLoading(getString(R.string.submit_ing));
		RequestParams param = Utils.buildCommonParams();
		param.put("stateId", stateId);

		ApiClient.getInstance().request(APIConfig.API.DenyInterviewOffer, param,
				denyOfferCallback, this);
	}

	private ResponseHandler denyOfferCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils
					.handleResponse(
							PageApplicantInterviewRecordDetail.this,
							content);
			if (result != null) {
				if (result.isSuccess()) {
					showToast(R.string.submit_success);
					// 刷新
					loadStates(true);
					// 发出广播刷新
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.APPLICANT_INTERIVEW_RECORD");
					
					AppConfig.getInstance().setNewRecordFlag(true);
					Utils.sendBroadcast2("cn.ixnoro.job.intent.action.RECORD_ICON_FLASH");
					
				} else
					showToast(R.string.submit_fail);
			}
		}

		@Override
		public void showError(int status) {
			hideLoading();
			showToast(R.string.submit_fail);
		}
	};
}
