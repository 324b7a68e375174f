/*
 * Renders one row of a chat conversation. Each row variant lives in one inflated layout, and each
 * bind hides every variant and then shows the one chosen from the Message's fields. bind checks
 * the cases in a fixed order: applicant card, interviewer card, applicant tip, interviewer tip,
 * then by mType a plain bubble, an operation card or tip, or a recommendation card. Taps are not
 * handled here. They are posted to the Handler given to bind as a message code with a payload. The
 * listeners read the message, applicant, interviewer and clickType fields, so they always act on
 * the latest bind. Since handler is set only by bind, a listener that checks it does nothing
 * before the first bind.
 */
package cn.ixnoro.job.adapteritem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnoro.job.R;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.image.ImageLoadListener;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.model.Message;
import cn.ixnoro.job.util.DateUtil;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.CustomImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ItemMessageDetail extends RelativeLayout {
	/**
	 * Message from the latest bind; the click listeners read its target objects and user types
	 * when tapped, not when registered.
	 */
	private Message message;

	private Context context;
	/**
	 * Receives every tap event from this row; it stays null until the first bind.
	 */
	private Handler handler;
	/**
	 * 0 when the row is neither card, 1 for an applicant card and 2 for an interviewer card; set
	 * by bind and read by the root click listener.
	 */
	private int clickType;
	/**
	 * Target applicant passed to bind on its own, apart from the one inside the message; the icon
	 * and view listeners send this one.
	 */
	private Applicant applicant;
	private Interviewer interviewer;

	private View leftContainer;// 左边 对方消息
	private CustomImageView leftIcon;
	private TextView leftDate;
	private TextView leftContent;

	private View rightContainer;// 右边 自己消息
	private CustomImageView rightIcon;
	private TextView rightDate;
	private TextView rightContent;

	private View tipContainer;// 操作提示
	private TextView tipDate;
	private TextView tipText;

	private TextView allTip;// 纯文本提示
	private View interviewerInfo;// 面试官信息，【面试官】点击

	private CustomImageView interviewerIcon;
	private ImageView interviewerVip;
	private ImageView interviewerLevel;
	private TextView interviewerName;
	private TextView interviewerJob;
	private TextView interviewerIntro;

	private View interviewerJobContainer1;
	private View interviewerJobContainer2;
	private TextView interviewerJobName1;
	private TextView interviewerJobName2;

	private View applicantInfo;// 求职者信息，【求职者】点击
	private CustomImageView applicantIcon;
	private TextView applicantName;
	private TextView applicantExpectCity;
	private TextView applicantExpectJob;
	private TextView applicantWorkYear;
	private TextView applicantApplyTime;
	private ImageView appIcon1;// 应用
	private ImageView appIcon2;
	private TextView appName1;
	private TextView appName2;

	private View operationContainer;// 操作信息(备选人、约面)
	private TextView operationDate;
	private CustomImageView operationIcon;
	private TextView operationText;
	private TextView operationDeny;
	private TextView operationAccept;

	private View recommendLeftContainer;// 推荐(左)
	private View recommendRightContainer;// 推荐(右)
	private TextView recommendLeftDate;
	private TextView recommendRightDate;

	private CustomImageView recommendLeftIcon;
	private CustomImageView recommendRightIcon;
	private View recommendLeftMain;
	private View recommendRightMain;
	private TextView recommendLeftTitle;
	private TextView recommendRightTitle;
	private CustomImageView recommendLeftUserImg;
	private CustomImageView recommendRightUserImg;
	private TextView recommendLeftUsername;
	private TextView recommendRightUsername;
	private TextView recommendLeftUserJob;
	private TextView recommendRightUserJob;

	public ItemMessageDetail(Context context) {
		this(context, null);
	}

	/**
	 * Every child view is looked up once here and cached in fields, so bind only changes
	 * visibility and content. An id missing from item_message_detail would leave its field null.
	 */
	public ItemMessageDetail(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_message_detail, this);

		leftContainer = findViewById(R.id.item_message_detail_left);
		leftIcon = (CustomImageView) findViewById(R.id.item_message_detail_left_icon);
		leftDate = (TextView) findViewById(R.id.item_message_detail_left_date);
		leftContent = (TextView) findViewById(R.id.item_message_detail_left_content);

		rightContainer = findViewById(R.id.item_message_detail_right);
		rightIcon = (CustomImageView) findViewById(R.id.item_message_detail_right_icon);
		rightDate = (TextView) findViewById(R.id.item_message_detail_right_date);
		rightContent = (TextView) findViewById(R.id.item_message_detail_right_content);

		tipContainer = findViewById(R.id.item_message_detail_tip);
		tipDate = (TextView) findViewById(R.id.item_message_detail_tip_date);
		tipText = (TextView) findViewById(R.id.item_message_detail_tip_txt);

		allTip = (TextView) findViewById(R.id.item_message_detail_all_tip);

		interviewerInfo = findViewById(R.id.item_message_detail_interviewer_info);
		interviewerIcon = (CustomImageView) findViewById(R.id.item_message_detail_interviewer_icon);
		interviewerVip = (ImageView) findViewById(R.id.item_message_detail_interviewer_vip);
		interviewerLevel = (ImageView) findViewById(R.id.item_message_detail_interviewer_level);
		interviewerName = (TextView) findViewById(R.id.item_message_detail_interviewer_name);
		interviewerJob = (TextView) findViewById(R.id.item_message_detail_interviewer_job);
		interviewerIntro = (TextView) findViewById(R.id.item_message_detail_interviewer_intro);
		interviewerJobContainer1 = findViewById(R.id.item_message_detail_interviewer_job_1);
		interviewerJobContainer2 = findViewById(R.id.item_message_detail_interviewer_job_2);
		interviewerJobName1 = (TextView) findViewById(R.id.item_message_detail_interviewer_job_name1);
		interviewerJobName2 = (TextView) findViewById(R.id.item_message_detail_interviewer_job_name2);

		applicantInfo = findViewById(R.id.item_message_detail_applicant_info);// 求职者信息，【求职者】点击
		applicantIcon = (CustomImageView) findViewById(R.id.item_message_detail_applicant_icon);
		applicantName = (TextView) findViewById(R.id.item_message_detail_applicant_name);
		applicantExpectCity = (TextView) findViewById(R.id.item_message_detail_applicant_expect_city);
		applicantExpectJob = (TextView) findViewById(R.id.item_message_detail_applicant_expect_job);
		applicantWorkYear = (TextView) findViewById(R.id.item_message_detail_applicant_job_work_year);
		applicantApplyTime = (TextView) findViewById(R.id.item_message_detail_applicant_apply_time);
		appIcon1 = (ImageView) findViewById(R.id.item_message_detail_app_icon1);// 应用
		appIcon2 = (ImageView) findViewById(R.id.item_message_detail_app_icon2);
		appName1 = (TextView) findViewById(R.id.item_message_detail_app_name1);
		appName2 = (TextView) findViewById(R.id.item_message_detail_app_name2);

		operationContainer = findViewById(R.id.item_message_detail_operation);// 操作信息(备选人、约面)
		operationDate = (TextView) findViewById(R.id.item_message_detail_operation_date);
		operationIcon = (CustomImageView) findViewById(R.id.item_message_detail_operation_icon);
		operationText = (TextView) findViewById(R.id.item_message_detail_operation_text);
		operationDeny = (TextView) findViewById(R.id.item_message_detail_operation_deny);// 拒绝
		operationAccept = (TextView) findViewById(R.id.item_message_detail_operation_accept);// 接受

		recommendLeftContainer = findViewById(R.id.item_message_detail_recommend_left);// 推荐(左)
		recommendRightContainer = findViewById(R.id.item_message_detail_recommend_right);// 推荐(右)
		recommendLeftDate = (TextView) findViewById(R.id.item_message_detail_recommend_left_date);
		recommendRightDate = (TextView) findViewById(R.id.item_message_detail_recommend_right_date);

		recommendLeftIcon = (CustomImageView) findViewById(R.id.item_message_detail_recommend_left_icon);
		recommendRightIcon = (CustomImageView) findViewById(R.id.item_message_detail_recommend_right_icon);
		recommendLeftMain = findViewById(R.id.item_message_detail_recommend_left_main);
		recommendRightMain = findViewById(R.id.item_message_detail_recommend_right_main);
		recommendLeftTitle = (TextView) findViewById(R.id.item_message_detail_recommend_left_title);
		recommendRightTitle = (TextView) findViewById(R.id.item_message_detail_recommend_right_title);
		recommendLeftUserImg = (CustomImageView) findViewById(R.id.item_message_detail_recommend_left_userimg);
		recommendRightUserImg = (CustomImageView) findViewById(R.id.item_message_detail_recommend_right_userimg);
		recommendLeftUsername = (TextView) findViewById(R.id.item_message_detail_recommend_left_username);
		recommendRightUsername = (TextView) findViewById(R.id.item_message_detail_recommend_right_username);
		recommendLeftUserJob = (TextView) findViewById(R.id.item_message_detail_recommend_left_userjob);
		recommendRightUserJob = (TextView) findViewById(R.id.item_message_detail_recommend_right_userjob);

		// A tap on the whole row sends code 100 with the message's applicant for an applicant
		// card, or code 101 with its interviewer for an interviewer card. With clickType 0 nothing
		// is sent.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					if (clickType == 1) {
						handler.sendMessage(handler.obtainMessage(100, message.mTargetApplicant));
					} else if (clickType == 2) {
						handler.sendMessage(handler.obtainMessage(101, message.mTargetInterviewer));
					}
				}
			}
		});

		// The operation avatar opens only an applicant (code 100). It sends nothing unless the
		// message's target user type is 1.
		operationIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (handler != null && message.mTargetUserType == 1) {

					handler.sendMessage(handler.obtainMessage(100, applicant));

				}

			}
		});

		// The incoming-message avatar sends code 100 with the bound applicant for target type 1
		// and code 101 with the bound interviewer for type 2. Any other type sends nothing.
		leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					if (message.mTargetUserType == 1) {
						handler.sendMessage(handler.obtainMessage(100, applicant));
					} else if (message.mTargetUserType == 2) {
						handler.sendMessage(handler.obtainMessage(101, interviewer));
					}
				}
			}
		});

		// The outgoing-message avatar sends code 104 with the viewer's own user type, autoboxed as
		// an Integer payload.
		rightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(104, message.mMyUserType));
				}
			}
		});

	}

	/**
	 * Must be called for each row before it is shown; it replaces all state from a previous bind
	 * so a recycled view shows only the new message.
	 */
	public void bind(Message msg, Handler handler, Applicant targetApplicant, Interviewer targetInterviewer, int targetRecordId,
			HashMap<String, String> jobNameMap) {

		this.message = msg;
		this.handler = handler;

		this.applicant = targetApplicant;
		this.interviewer = targetInterviewer;
		// Reset so a recycled row that last showed a card does not keep sending card clicks.
		this.clickType = 0;

		// Hide every variant first. Each branch below makes only its own container visible, and a
		// branch that returns early leaves the row blank.
		leftContainer.setVisibility(GONE);
		rightContainer.setVisibility(GONE);
		tipContainer.setVisibility(GONE);
		applicantInfo.setVisibility(GONE);
		interviewerInfo.setVisibility(GONE);
		operationContainer.setVisibility(GONE);
		allTip.setVisibility(GONE);

		recommendLeftContainer.setVisibility(GONE);
		recommendRightContainer.setVisibility(GONE);

		// Order matters: a message carrying a target applicant is shown as an applicant card even
		// if it also has tips or a type.
		if (msg.mTargetApplicant != null) {// 对方是求职者
			bindApplicant(msg.mTargetApplicant, msg.mApplicantApp, jobNameMap);
			clickType = 1;
		} else if (msg.mTargetInterviewer != null) {// 对方是面试官
			clickType = 2;
			bindInterviewer(msg.mTargetInterviewer, msg.mJobInfos, jobNameMap);
		} else if (!TextUtils.isEmpty(msg.mApplcantTip)) {// 求职者提示
			showTip(msg.mApplcantTip);
		} else if (!TextUtils.isEmpty(msg.mInterviewerTip)) {// 面试官提示
			showTip(msg.mInterviewerTip);
		} else if (msg.mType == 0) { // 普通消息
			if (msg.mIsSender) {
				bindRightMessage(msg);
			} else {
				bindLeftMessage(msg);
			}
		} else if (msg.mType == 1) { // 约面、备选人操作
			// With no ext info there is nothing to read the operation kind from, so the row stays
			// fully hidden.
			if (TextUtils.isEmpty(msg.mExtInfo))
				return;
			// Only type 1 selects the "apply sent" text; every other value, including whatever
			// JsonHelper gives for a missing key, selects the "appointment sent" text.
			int type = JsonHelper.getInt(JsonHelper.parseJson(msg.mExtInfo), "type");
			String tip;
			if (type == 1) {
				tip = Utils.getString2(R.string.msg_apply_has_send);
			} else {
				tip = Utils.getString2(R.string.msg_appoint_has_send);
			}
			// The sender sees only a dated tip. The receiver gets the operation card with its deny
			// and accept buttons.
			if (msg.mIsSender) {
				bindTip(msg.mDate, tip);
			} else {
				bindOperation(msg.mDate, msg.mTargetUserIconUrl, msg.mTargetUserIconExt, msg.mCanOperation, msg.mOperationExtInfo, msg.mExtInfo);
			}
		} else if (msg.mType == 2) { // 推荐消息
			if (TextUtils.isEmpty(msg.mExtInfo))
				return;
			// Recommendation fields come from the ext info JSON, and its applicant ids travel with
			// the tap payload.
			JSONObject json = JsonHelper.parseJson(msg.mExtInfo);
			String title = JsonHelper.getString(json, "title");
			String userImg = JsonHelper.getString(json, "userImg");
			String userImgExt = JsonHelper.getString(json, "userImgExt");
			String name = JsonHelper.getString(json, "name");
			String job = JsonHelper.getString(json, "job");
			String webUrl = JsonHelper.getString(json, "webUrl");
			int applicantId = JsonHelper.getInt(json, "applicantId");
			int applicantRecordId = JsonHelper.getInt(json, "applicantRecordId");

			// The sender's card goes on the right with the viewer's own icon; the receiver's goes
			// on the left with the other user's icon.
			if (msg.mIsSender) {// 右 - 发送者
				bindRecommendRight(msg.mDate, msg.mMyUserIconUrl, msg.mMyUserIconExt, title, userImg, userImgExt, name, job, webUrl, applicantId,
						applicantRecordId);
			} else {// 左 - 接收者
				bindRecommendLeft(msg.mDate, msg.mTargetUserIconUrl, msg.mTargetUserIconExt, title, userImg, userImgExt, name, job, webUrl,
						applicantId, applicantRecordId);
			}
		}
	}

	/**
	 * Shows the small default avatar when there is no URL. Otherwise it builds the sized URL, e.g.
	 * iconUrl "abc" and iconExt ".jpg" give "abc_200.jpg". A failed load or a null bitmap falls
	 * back to the large default avatar instead.
	 */
	private void loadIcon(final CustomImageView view, String iconUrl, String iconExt) {
		if (TextUtils.isEmpty(iconUrl)) {
			view.setImageResource(R.drawable.icon_default_user);
		} else {
			String url = iconUrl + "_200" + iconExt;
			ImageLoader.getInstance().displayImage(url, view, new ImageLoadListener() {
				@Override
				public void onLoadFailed(String uri) {
					view.setImageResource(R.drawable.icon_default_user_big);
				}

				@Override
				public void onLoadComplete(String uri, Bitmap bitmap) {
					if (bitmap != null) {
						view.setImageBitmap(bitmap);
					} else {
						view.setImageResource(R.drawable.icon_default_user_big);
					}
				}
			});
		}
	}

	/**
	 * Incoming plain message: the other user's avatar, the text, and mDate read as epoch
	 * milliseconds in "yyyy-MM-dd HH:mm" form.
	 */
	private void bindLeftMessage(Message msg) {
		leftContainer.setVisibility(VISIBLE);
		loadIcon(leftIcon, msg.mTargetUserIconUrl, msg.mTargetUserIconExt);
		leftContent.setText(msg.mContent);
		leftDate.setText(DateUtil.format2(new Date(msg.mDate), "yyyy-MM-dd HH:mm"));
	}

	/**
	 * Same as the left bubble, but with the viewer's own avatar fields.
	 */
	private void bindRightMessage(Message msg) {
		rightContainer.setVisibility(VISIBLE);
		loadIcon(rightIcon, msg.mMyUserIconUrl, msg.mMyUserIconExt);
		rightContent.setText(msg.mContent);
		rightDate.setText(DateUtil.format2(new Date(msg.mDate), "yyyy-MM-dd HH:mm"));
	}

	/**
	 * Full-width text tip with no date or avatar.
	 */
	private void showTip(String tip) {
		allTip.setVisibility(VISIBLE);
		allTip.setText(tip);
	}

	/**
	 * The applicant card's second line shows the self-intro title when there is one. Otherwise it
	 * shows "<work-year label> | <job name>", with the job name looked up in jobNameMap by the
	 * applied job code.
	 */
	private void bindApplicant(Applicant applicant, ArrayList<ApplicantApp> appList, HashMap<String, String> jobNameMap) {
		applicantInfo.setVisibility(VISIBLE);
		loadIcon(applicantIcon, applicant.mIconUrl, applicant.mIconExt);

		applicantName.setText(applicant.mRealName);
		String city = Utils.cityName(applicant.mCity);
		applicantExpectCity.setText(city);
		String jobName = jobNameMap.get(applicant.mApplyJobCode);
		applicantExpectJob.setText(jobName);

		String workYear = Utils.workYearLabel(applicant.mWorkYear);
		String text = workYear + " | " + jobName;
		if (TextUtils.isEmpty(applicant.mSelfIntroTitle)) {
			applicantWorkYear.setText(text);
		} else {
			applicantWorkYear.setText(applicant.mSelfIntroTitle);
		}

		// The apply-time line is the prefix plus either the empty-range text, when mWeek is empty,
		// or "sTime-eTime|days". For example sTime "9:00" and eTime "18:00" give "9:00-18:00|"
		// followed by the weekday text.
		text = Utils.getString2(R.string.msg_apply_time);
		if (TextUtils.isEmpty(applicant.mWeek)) {
			text += Utils.getString2(R.string.people_info_time_range_empty);
		} else {
			text += applicant.mSTime + "-" + applicant.mETime;
			text += "|" + Utils.workDaysText(applicant.mWeek);
		}
		applicantApplyTime.setText(text);

		// Both app slots start hidden. The loop then fills them in list order with the first two
		// apps that have an icon URL. For a list [no-icon, A, B, C], slot 1 gets A, slot 2 gets B,
		// and C is never reached.
		appIcon1.setVisibility(View.GONE);
		appIcon2.setVisibility(View.GONE);
		appName1.setVisibility(View.GONE);
		appName2.setVisibility(View.GONE);
		if (appList != null) {
			String url;
			String name;
			int appIndex = 0;
			for (ApplicantApp app : appList) {
				if (appIndex == 2)
					break;

				if (TextUtils.isEmpty(app.mAppIconUrl))
					continue;

				appIndex++;
				// App icons use URL plus extension with no "_200" size suffix and are drawn at
				// 21dp, unlike avatars that go through loadIcon.
				url = app.mAppIconUrl + app.mAppIconExt;
				name = app.mAppName;

				switch (appIndex) {
				case 1:
					appIcon1.setVisibility(View.VISIBLE);
					appName1.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(url, appIcon1, Utils.dpToPx(21));
					appName1.setText(name);
					break;
				case 2:
					appIcon2.setVisibility(View.VISIBLE);
					appName2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(url, appIcon2, Utils.dpToPx(21));
					appName2.setText(name);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Fills the interviewer card: avatar, VIP badge only when mVip is 1, and a level badge for
	 * levels 1 to 3 that is hidden for any other level.
	 */
	private void bindInterviewer(Interviewer interviewer, ArrayList<JobInfo> jobList, HashMap<String, String> jobNameMap) {
		interviewerInfo.setVisibility(VISIBLE);

		loadIcon(interviewerIcon, interviewer.mIconUrl, interviewer.mIconExt);

		if (interviewer.mVip == 1) {
			interviewerVip.setVisibility(View.VISIBLE);
		} else {
			interviewerVip.setVisibility(View.GONE);
		}

		interviewerLevel.setVisibility(View.VISIBLE);
		switch (interviewer.mLevel) {
		case 1:
			interviewerLevel.setImageResource(R.drawable.icon_level_normal);
			break;
		case 2:
			interviewerLevel.setImageResource(R.drawable.icon_level_high);
			break;
		case 3:
			interviewerLevel.setImageResource(R.drawable.icon_level_super);
			break;
		default:
			interviewerLevel.setVisibility(View.GONE);
			break;
		}

		interviewerName.setText(interviewer.mName);
		// Company and job are joined with no separator inside brackets, e.g. company "X" and job
		// "Y" give "[XY]".
		String text = "[" + interviewer.mCompany + interviewer.mJob + "]";
		interviewerJob.setText(text);
		interviewerIntro.setText(interviewer.mShortIntro);

		// Up to two job slots are shown, for list indexes 0 and 1; later entries are looped over
		// with no effect. A job with an empty code shows its custom name; otherwise the name comes
		// from jobNameMap.
		interviewerJobContainer1.setVisibility(View.GONE);
		interviewerJobContainer2.setVisibility(View.GONE);
		if (jobList != null && jobList.size() > 0) {
			int size = jobList.size();
			JobInfo jobInfo;
			for (int i = 0; i < size; i++) {
				jobInfo = jobList.get(i);
				if (i == 0) {
					interviewerJobContainer1.setVisibility(View.VISIBLE);
					interviewerJobName1.setVisibility(View.VISIBLE);
					String jobName;
					if (TextUtils.isEmpty(jobInfo.mJobCode)) {
						jobName = jobInfo.mCustomJobName;
					} else {
						jobName = jobNameMap.get(jobInfo.mJobCode);
					}
					interviewerJobName1.setText(jobName);
				} else if (i == 1) {
					interviewerJobContainer2.setVisibility(View.VISIBLE);
					interviewerJobName2.setVisibility(View.VISIBLE);
					String jobName;
					if (TextUtils.isEmpty(jobInfo.mJobCode)) {
						jobName = jobInfo.mCustomJobName;
					} else {
						jobName = jobNameMap.get(jobInfo.mJobCode);
					}
					interviewerJobName2.setText(jobName);
				}
			}

		}
	}

	/**
	 * Dated one-line tip shown to the sender of an apply or appointment operation.
	 */
	private void bindTip(long time, String tip) {
		tipContainer.setVisibility(VISIBLE);
		tipDate.setText(DateUtil.format2(new Date(time), "yyyy-MM-dd HH:mm"));
		tipText.setText(tip);
	}

	/**
	 * Receiver-side operation card. The ext info "type" picks the wording: 1 means a backup
	 * candidate, any other value means an interview appointment. canOperation decides whether deny
	 * and accept are live.
	 */
	private void bindOperation(long time, String iconUrl, String iconExt, boolean canOperation, final String operationExtInfo, final String extInfo) {
		operationContainer.setVisibility(VISIBLE);
		operationDate.setText(DateUtil.format2(new Date(time), "yyyy-MM-dd HH:mm"));

		loadIcon(operationIcon, iconUrl, iconExt);

		JSONObject json = JsonHelper.parseJson(extInfo);
		int type = JsonHelper.getInt(json, "type");
		int recordId = JsonHelper.getInt(json, "recordId");
		if (type == 1) {// 备选人
			// A positive recordId selects the "apply" wording; zero or a negative id selects the
			// "interest" wording.
			if (recordId > 0) {
				operationText.setText(R.string.msg_operation_apply);
			} else {
				operationText.setText(R.string.msg_operation_interest);
			}
			operationAccept.setText(R.string.msg_setting_time);
		} else { // 约面
			// For an appointment, appointTime is read as epoch milliseconds and inserted into the
			// text resource, and then that time substring is recoloured.
			long appointTime = JsonHelper.getLong(json, "appointTime");
			Date atime = new Date(appointTime);
			String timeStr = DateUtil.format2(atime, "yyyy-MM-dd HH:mm");
			String content = context.getString(R.string.msg_operation_appoint, timeStr);
			SpannableString sp = new SpannableString(content);
			// The span covers the first place the formatted time appears in the final text. For "…
			// 2020-01-01 10:00 …" it spans exactly those 16 characters.
			int start = content.indexOf(timeStr);
			int end = start + timeStr.length();
			sp.setSpan(new ForegroundColorSpan(0xff0269e2), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			operationText.setText(sp);
			operationAccept.setText(R.string.msg_agree_interviewer);
		}

		// Live buttons post code 102 (deny) or 103 (accept) with the raw ext info string, so the
		// receiver can parse the operation kind and ids itself.
		if (canOperation) {// 可以操作
			operationDeny.setTextColor(0xff4d4d4d);
			operationDeny.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(102, extInfo));
					}
				}
			});
			operationAccept.setTextColor(0xff58b000);
			operationAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(103, extInfo));
					}
				}
			});
		} else {// 已操作
			// Greyed buttons need their listeners cleared too. A recycled row would otherwise keep
			// the previous message's deny and accept actions.
			operationDeny.setTextColor(0xff979797);
			operationDeny.setOnClickListener(null);
			operationAccept.setTextColor(0xff979797);
			operationAccept.setOnClickListener(null);

			// An already-handled operation can turn accept back into a "view" link. Type "view"
			// posts code 105 with the operation ext info, and "viewApplicant" posts code 100 with
			// the bound applicant, but only for target type 1. Any other type leaves both buttons
			// grey.
			if (!TextUtils.isEmpty(operationExtInfo)) {// 查看 面试详情、求职者详情
				JSONObject extJson = JsonHelper.parseJson(operationExtInfo);
				if (extJson != null) {
					String optType = JsonHelper.getString(extJson, "type");
					if (!TextUtils.isEmpty(optType)) {
						if (optType.equals("view")) {
							operationAccept.setTextColor(0xff58b000);
							operationAccept.setText(R.string.msg_view_interview);
							operationAccept.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (handler != null) {
										handler.sendMessage(handler.obtainMessage(105, operationExtInfo));
									}
								}
							});
						} else if (optType.equals("viewApplicant")) {
							operationAccept.setTextColor(0xff58b000);
							operationAccept.setText(R.string.msg_view_interview);
							operationAccept.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (message.mTargetUserType == 1) {
										handler.sendMessage(handler.obtainMessage(100, applicant));
									}
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Left (received) recommendation card: sender avatar, title, and the recommended person's
	 * picture, name and job.
	 */
	private void bindRecommendLeft(long date, String iconUrl, String iconExt, String title, String userImg, String userImgExt, final String name,
			String job, final String webUrl, final int applicantId, final int applicantRecordId) {
		recommendLeftContainer.setVisibility(VISIBLE);
		recommendLeftDate.setText(DateUtil.format2(new Date(date), "yyyy-MM-dd HH:mm"));
		loadIcon(recommendLeftIcon, iconUrl, iconExt);
		recommendLeftTitle.setText(title);

		loadIcon(recommendLeftUserImg, userImg, userImgExt);
		recommendLeftUsername.setText(name);
		recommendLeftUserJob.setText(job);

		// Tapping the card body posts code 106 with a new map of webUrl, name, applicantId and
		// applicantRecordId; the two ids are boxed as Integer values.
		recommendLeftMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("webUrl", webUrl);
					data.put("name", name);
					data.put("applicantId", applicantId);
					data.put("applicantRecordId", applicantRecordId);
					handler.sendMessage(handler.obtainMessage(106, data));
				}
			}
		});
	}

	/**
	 * Mirror of the left card for the sender's own recommendation. It differs only in which
	 * containers it fills; bind passes the viewer's own icon for it.
	 */
	private void bindRecommendRight(long date, String iconUrl, String iconExt, String title, String userImg, String userImgExt, final String name,
			String job, final String webUrl, final int applicantId, final int applicantRecordId) {
		recommendRightContainer.setVisibility(VISIBLE);
		recommendRightDate.setText(DateUtil.format2(new Date(date), "yyyy-MM-dd HH:mm"));
		loadIcon(recommendRightIcon, iconUrl, iconExt);
		recommendRightTitle.setText(title);

		loadIcon(recommendRightUserImg, userImg, userImgExt);
		recommendRightUsername.setText(name);
		recommendRightUserJob.setText(job);

		recommendRightMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("webUrl", webUrl);
					data.put("name", name);
					data.put("applicantId", applicantId);
					data.put("applicantRecordId", applicantRecordId);
					handler.sendMessage(handler.obtainMessage(106, data));
				}
			}
		});
	}
}
