/*
 * Shows an interviewer's profile and lets the user apply to them or open a private chat. onCreate
 * draws a header from the interviewer passed in the intent, then requests the full profile; the
 * response callback replaces the interviewer and stores the careers, enterprise and apply flag
 * before fillData(true) draws every section. The bottom button goes either through sendInterest,
 * which first checks that the applicant profile is complete, or straight to chat. Job rows send
 * clicks back through handler5 to open the job page.
 */
package cn.ixnoro.job;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnoro.job.api.APIConfig;
import cn.ixnoro.job.api.ApiClient;
import cn.ixnoro.job.api.ApiResult;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.api.RequestParams;
import cn.ixnoro.job.api.ResponseHandler;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Career;
import cn.ixnoro.job.model.Enterprise;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.CustomImageView;
import cn.ixnoro.job.widget.FillInfoTipDialog;
import cn.ixnoro.job.widget.ItemCareerView;
import cn.ixnoro.job.widget.ItemJobInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PageInterviewerInfo extends BaseActivity {
	
	private View backView;
	private TextView titleView;
	private CustomImageView iconView;
	private TextView nameView;
	private TextView companyJobView;
	private TextView shortIntroView;
	
	private View jobView;
	private LinearLayout jobListLayout;
	
	private View descView;
	private TextView descTextView;
	
	private View careerView;
	private LinearLayout careerListLayout;
	
	private View wechatView;
	private TextView wechatTextView;
	
	private View companyInfoView;
	private TextView peopleCountView;
	private TextView websiteView;
	private TextView companyNameView;
	private View peopleCountContainer;
	private View peopleCountLine;
	
	private View companyDescView;
	private TextView companyDescTextView;
	
	private TextView applyButton;
	
	/**
	 * Starts as the object from the intent extras, and is replaced by the server's version once
	 * the profile loads.
	 */
	private Interviewer interviewer;
	private Enterprise enterprise;
	/**
	 * Null until the profile request succeeds; fillData only builds career rows when this is
	 * non-null and non-empty.
	 */
	private ArrayList<Career> careers;
	/**
	 * Starts true and is overwritten by the server's canApply value. It becomes false after a
	 * successful interest request, which switches the button from applying to chatting.
	 */
	private boolean canApply = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_interviewer_info);
		
		backView = findViewById(R.id.page_interviewer_info_back);
		titleView = (TextView) findViewById(R.id.page_interviewer_info_title);
		iconView = (CustomImageView) findViewById(R.id.page_interviewer_info_icon);
		nameView = (TextView) findViewById(R.id.page_interviewer_info_name);
		companyJobView = (TextView) findViewById(R.id.page_interviewer_info_companyjob);
		shortIntroView = (TextView) findViewById(R.id.page_interviewer_info_shortIntro);
		
		jobView = findViewById(R.id.page_interviewer_info_job);
		jobListLayout = (LinearLayout) findViewById(R.id.page_interviewer_info_job_list);
		
		descView = findViewById(R.id.page_interviewer_info_desc);
		descTextView = (TextView) findViewById(R.id.page_interviewer_info_desc_txt);
		
		careerView = findViewById(R.id.page_interviewer_info_career);
		careerListLayout = (LinearLayout) findViewById(R.id.page_interviewer_info_career_list);
		
		wechatView = findViewById(R.id.page_interviewer_info_wechat);
		wechatTextView = (TextView) findViewById(R.id.page_interviewer_info_wechat_txt);
		
		companyInfoView = findViewById(R.id.page_interviewer_info_company_info);
		peopleCountView = (TextView) findViewById(R.id.page_interviewer_info_people_count);
		peopleCountContainer = findViewById(R.id.page_interviewer_info_peoplecount_view);
		peopleCountLine = findViewById(R.id.page_interviewer_info_peoplecount_line);
		websiteView = (TextView) findViewById(R.id.page_interviewer_info_website);
		companyNameView = (TextView) findViewById(R.id.page_interviewer_info_company_name);
		companyDescView = findViewById(R.id.page_interviewer_info_company_desc);
		companyDescTextView = (TextView) findViewById(R.id.page_interviewer_info_company_desc_txt);
		
		applyButton = (TextView) findViewById(R.id.page_interviewer_info_btn);
		
		backView.setOnClickListener(clickListener);
		applyButton.setOnClickListener(clickListener);
		
		// This must be created before fillData(true) runs, because each job row is given this
		// handler to report clicks.
		handler5 = new Handler(new JobClickHandler());
		
		// The starting intent must carry a serializable "interviewer" extra. Without the extras
		// bundle, b is null and this activity fails here.
		Bundle b = getIntent().getExtras();
		interviewer = (Interviewer) b.getSerializable("interviewer");
		
		// The header is drawn from the passed object so it shows while the full profile loads;
		// every optional section stays hidden until the load finishes.
		fillData(false);
		
		loadInterviewerInfo();
	}

	/**
	 * With full false, only the title, icon, name, company/job line and short intro are set. With
	 * full true, the apply button and each section with data are shown. Every section is hidden at
	 * the top first, so a section whose data is empty stays GONE.
	 */
	private void fillData(boolean full) {
		
		jobView.setVisibility(View.GONE);
		descView.setVisibility(View.GONE);
		careerView.setVisibility(View.GONE);
		wechatView.setVisibility(View.GONE);
		companyInfoView.setVisibility(View.GONE);
		companyDescView.setVisibility(View.GONE);
		applyButton.setVisibility(View.GONE);
		
		titleView.setText(interviewer.mName);
		
		String iconUrl = interviewer.mIconUrl;
		String iconExt = interviewer.mIconExt;
		if (TextUtils.isEmpty(iconUrl)) {
			iconView.setImageResource(R.drawable.icon_default_user_big);
		} else {
			// A size suffix goes between the base URL and the extension: for example "img/42" with
			// ".jpg" becomes "img/42_200.jpg".
			iconUrl = iconUrl + "_200" + iconExt;
			ImageLoader.getInstance().displayImage(iconUrl, iconView,
					new ImageLoadListener() {

						@Override
						public void onLoadFailed(String imageUri) {
							iconView.setImageResource(R.drawable.icon_default_user_big);
						}

						@Override
						public void onLoadComplete(String imageUri,
								Bitmap loadedImage) {
							if (loadedImage != null) {
								iconView.setImageBitmap(loadedImage);
							} else {
								// A load that completes with a null bitmap falls back to the same
								// default icon as a failed load.
								iconView.setImageResource(R.drawable.icon_default_user_big);
							}
						}
					});
		}
		
		nameView.setText(interviewer.mName);
		// The company and job are joined with no separator.
		String text = interviewer.mCompany + interviewer.mJob;
		companyJobView.setText(text);
		
		if (!TextUtils.isEmpty(interviewer.mShortIntro)) {
			shortIntroView.setText(interviewer.mShortIntro);
			shortIntroView.setVisibility(View.VISIBLE);
		} else {
			shortIntroView.setVisibility(View.GONE);
		}
		
		if (full) {
			applyButton.setVisibility(View.VISIBLE);
			//HR不可以申请私信
			if(Preferences.getUserType() == 2) {
				applyButton.setText(getString(R.string.interviewer_info_private_msg));
				applyButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
			} else {
				if(canApply) {
					applyButton.setText(getString(R.string.interviewer_info_apply));
					// This literal ARGB colour marks the apply state; the chat state uses the
					// btn_green resource.
					applyButton.setBackgroundColor(0xFF288BFF);
				} else {
					applyButton.setText(getString(R.string.interviewer_info_private_msg));
					applyButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
				}
			}
			//职位列表
			if(enterprise!=null&&enterprise.mJobInfos!=null&&enterprise.mJobInfos.size()>0) {
				
				jobView.setVisibility(View.VISIBLE);
				
				int size = enterprise.mJobInfos.size();
				
	            // Rows are appended to jobListLayout without clearing it first, so each full fill
	            // adds the list again.
	            for (int i = 0; i < size; i++) {
	                JobInfo jobInfo = enterprise.mJobInfos.get(i);
	                
	                ItemJobInfo item = new ItemJobInfo(this);
	                boolean showLine = false;
	                // Only the last row leaves out its divider; with 3 jobs, rows 0 and 1 show a
	                // line and row 2 does not.
	                if(i==size-1) {
	                	showLine = false;
	                } else {
	                	showLine = true;
	                }
	                // The enterprise logo is shared by every job row, since jobs carry no logo of
	                // their own here.
	                item.setJobInfo(jobInfo, enterprise.mLogo, showLine, handler5);
	                jobListLayout.addView(item);
	            }
			}
			
			//描述
			if(!TextUtils.isEmpty(interviewer.mIntro)) {
				descView.setVisibility(View.VISIBLE);
				descTextView.setText(interviewer.mIntro);
			}
			
			//职业经历
			if (careers != null && careers.size() > 0) {
				careerView.setVisibility(View.VISIBLE);
				
				int size = careers.size();
				for (int i = 0; i < size; i++) {
					ItemCareerView item = new ItemCareerView(this);
					Career career = careers.get(i);
					// The second argument follows the same divider rule as the job rows: true for
					// every row but the last.
					item.setCareer(career, i != size - 1);
					careerListLayout.addView(item);
				}
			}
			
			//微信
			if(!TextUtils.isEmpty(interviewer.mWechat)) {
				wechatView.setVisibility(View.VISIBLE);
				wechatTextView.setText(interviewer.mWechat);
			}
			
			//企业信息
			if(enterprise!=null) {
				companyInfoView.setVisibility(View.VISIBLE);
				
				// When companySizeText gives an empty string, both the people-count row and its
				// divider line are hidden, so no blank row appears.
				String peopleCntTxt = Utils.companySizeText(enterprise.mPeopleCount);
				if (TextUtils.isEmpty(peopleCntTxt)) {
					peopleCountContainer.setVisibility(View.GONE);
					peopleCountLine.setVisibility(View.GONE);
				} else {
					peopleCountContainer.setVisibility(View.VISIBLE);
					peopleCountLine.setVisibility(View.VISIBLE);
					peopleCountView.setText(peopleCntTxt);
				}
				
				websiteView.setText(enterprise.mWebsite);
				companyNameView.setText(enterprise.mName);
				//企业描述
				if(!TextUtils.isEmpty(enterprise.mDesc)) {
					companyDescView.setVisibility(View.VISIBLE);
					companyDescTextView.setText(enterprise.mDesc);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests that were issued with this activity as the last argument of
		// request.
		ApiClient.getInstance().cancelRequests(this);
	}
	
	private void loadInterviewerInfo() {

		showLoading(getString(R.string.loading));
		RequestParams param = Utils.buildCommonParams();
		// Only the interviewer's user id is added to the common parameters to identify the
		// profile.
		param.put("interviewerId", interviewer.mUserId);
		ApiClient.getInstance().request(APIConfig.API.GetInterviewerInfo, param, infoCallback, this);
	}
	
	private ResponseHandler infoCallback = new ResponseHandler() {

		@Override
		public void onSuccess(JSONObject content, RequestParams params) {

			hideLoading();
			// When handleResponse returns null, nothing else happens here: no toast and no redraw,
			// though the loading indicator is already hidden.
			ApiResult result = Utils.handleResponse(PageInterviewerInfo.this, content);
			if (result != null) {
				if (result.isSuccess()) {
					JSONObject json = result.getJsonData();
					
					JSONObject iv = JsonHelper.getObject(json, "interviewer");
					// The fields are assigned before fillData(true), which reads all of them. The
					// order inside this block matters only in that fillData comes last.
					interviewer = JsonModelMapper.parseInterviewer(iv);
					
					List<JSONObject> careerList = JsonHelper.getObjectList(json, "careers");
					careers = JsonModelMapper.parseCareers(careerList);
					
					JSONObject ejson = JsonHelper.getObject(json, "enterprise");
					enterprise = JsonModelMapper.parseEnterprise(ejson);
					
					canApply = JsonHelper.getBoolean(json, "canApply");
					
					fillData(true);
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
	 * Opens the message screen for this interviewer. REORDER_TO_FRONT brings an existing message
	 * screen in the task to the front instead of stacking a new one.
	 */
	private void startChat() {
		Intent intent = new Intent(this, PageMessageDetail.class);
		intent.putExtra("targetUserId", interviewer.mUserId);
		intent.putExtra("targetUserName", interviewer.mName);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	/**
	 * 请填写完整信息
	 */
	private void showFillInfoTip() {
		// On confirm, only the first incomplete section is opened, checked in this order: base
		// details, then work expectation, then career. The user has to come back and apply again
		// to reach the next one.
		FillInfoTipDialog.ConfirmListener listener = new FillInfoTipDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				if(!AppConfig.getInstance().isFullApplicantBaseDetail()) {
					Intent intent = new Intent(PageInterviewerInfo.this, PageApplicantBaseDetail.class);
					intent.putExtra("icon", Preferences.getIconUrl());
					intent.putExtra("iconExt", Preferences.getIconExtName());
					intent.putExtra("name", Preferences.getUserName());
					// The base-detail screen is given zeros for gender, education and work years,
					// along with the stored icon, name and skype account.
					intent.putExtra("gender", 0);
					intent.putExtra("education", 0);
					intent.putExtra("workyear", 0);
					intent.putExtra("skype",Preferences.getSkypeAccount());
					// "from" carries this class's simple name so the opened screen can tell where
					// it was started from.
					intent.putExtra("from", PageInterviewerInfo.class.getSimpleName());
					startActivity(intent);
				} else if(!AppConfig.getInstance().isFullApplicantExpect()) {
					Intent intent = new Intent(PageInterviewerInfo.this, PageApplicantWork.class);
					intent.putExtra("jobCode", "");
					intent.putExtra("jobCate", 0);
					intent.putExtra("salary", "0");
					intent.putExtra("city", 0);
					intent.putExtra("from", PageInterviewerInfo.class.getSimpleName());
					startActivity(intent);
				} else if(!AppConfig.getInstance().isFullApplicantCareer()) {
					Intent intent = new Intent(PageInterviewerInfo.this, PageApplicantCareer.class);
					intent.putExtra("from", PageInterviewerInfo.class.getSimpleName());
					startActivity(intent);
				}
			}
		};
		String tip = getString(R.string.apply_fill_info_first);
		FillInfoTipDialog dlg = new FillInfoTipDialog(this,tip,listener);
		dlg.show();
	}

	/**
	 * The request is only sent when all three local completeness flags are true; otherwise the
	 * fill-info dialog is shown and no network call is made.
	 */
	private void sendInterest() {
		if(!AppConfig.getInstance().isFullApplicantBaseDetail()||!AppConfig.getInstance().isFullApplicantExpect()||!AppConfig.getInstance().isFullApplicantCareer()) {
			showFillInfoTip();
		} else {
			showLoading(getString(R.string.submit_ing));
			RequestParams param = Utils.buildCommonParams();
			param.put("interviewerId", interviewer.mUserId);
			ApiClient.getInstance().request(APIConfig.API.SendInterest, param, sendInterestCallback, this);
		}
	}
	
	private ResponseHandler sendInterestCallback = new ResponseHandler() {
		
		@Override
		public void onSuccess(JSONObject content, RequestParams params) {
			hideLoading();
			ApiResult result = Utils.handleResponse(PageInterviewerInfo.this, content);
			if(result!=null) {
				if(result.isSuccess()) {
					JSONObject json = result.getJsonData();
					// The server can still report the profile as incomplete; in that case none of
					// the interestResult codes are read.
					boolean fullInfo = JsonHelper.getBoolean(json, "fullInfo");
					if(fullInfo) {
						//提交结果
						int interestResult = JsonHelper.getInt(json, "interestResult");
						/**
						 * 申请结果：
						 * 0：申请失败
						 * 1：申请成功
						 * 2：不能重复申请
						 * 3：超过最大申请限制
						 * 
						 */
						switch (interestResult) {
						case 0:
							showToast(R.string.submit_fail);
							break;

						case 1:
							showToast(R.string.interviewer_info_interest_success);
							// After a successful application, canApply turns false and the button
							// is restyled the same way fillData styles it, so the next tap opens
							// chat instead of applying again.
							canApply = false;
							applyButton.setText(getString(R.string.interviewer_info_private_msg));
							applyButton.setBackgroundColor(getResources().getColor(R.color.btn_green));
							// Records app-wide that an interview application was made.
							AppConfig.getInstance().setHasApplyedInterview(true);
							break;
							
						case 2:
							showToast(R.string.interviewer_info_interest_repeat);
							break;
							
						case 3:
							showToast(R.string.interviewer_info_interest_max);
							break;

						default:
							// Codes other than 0 to 3 give no feedback.
							break;
						}
						
					} else {
						//信息不完整，跳转到各个部分填写
						if(!AppConfig.getInstance().isFullApplicantBaseDetail()||!AppConfig.getInstance().isFullApplicantExpect()||!AppConfig.getInstance().isFullApplicantCareer()) {
							showFillInfoTip();
						}
					}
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
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.page_interviewer_info_back:
				finish();
				break;
			
			case R.id.page_interviewer_info_btn:
				//HR直接进入私聊
				if(Preferences.getUserType() == 2) {
					startChat();
				} else {
					if(canApply) {
						sendInterest();
					} else {
						startChat();
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Given to each ItemJobInfo; a message with what 100 and a JobInfo in obj opens that job's
	 * detail page.
	 */
	private Handler handler5;

	private class JobClickHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				JobInfo jobInfo = (JobInfo) msg.obj;
				Intent intent = new Intent(PageInterviewerInfo.this, PageJobInfo.class);
				intent.putExtra("jobInfo", jobInfo);
				// enterprise is non-null here, because job rows are only built when enterprise and
				// its job list exist.
				intent.putExtra("city",enterprise.mCity);
				startActivity(intent);
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback, as
			// Handler.Callback defines.
			return false;
		}
	}
	
}
