/*
 * Runs the interviewer's side of the interview workflow under Robolectric against the shared
 * JobServer. Applicants and records are prepared through its endpoints, and interviewer profiles
 * are written straight into its store. Helpers such as confirmed() and rated() bring a record to a
 * given state, call() and ok() send a request with an account's token and unwrap its data, and
 * info() or fromQueue() open the applicant's page for that record. Screens are driven by tapping
 * views and answering dialogs, each started activity is built from its intent with build(), and
 * results are passed back by hand with receiveResult. settle() runs after every test and also
 * inside login(), so pending requests finish before the preferences are cleared or a new account
 * logs in.
 */
package cn.ixnoro.job;

import static cn.ixnoro.job.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.ixnoro.job.TestBackend.idleFor;
import static cn.ixnoro.job.TestBackend.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.timessquare.CalendarPickerView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.model.Interviewer;
import jobserver.JobServer;
import jobserver.Store.Account;

/** The interviewer's home and the interview workflow from the interviewer's side. */
@RunWith(RobolectricTestRunner.class)
public class InterviewerWorkflowTest {

	/**
	 * Milliseconds in a day and in an hour, used for interview times relative to now.
	 */
	private static final long DAY = 86400000L, HOUR = 3600000L;
	/**
	 * The two action buttons of the applicant page; their labels change with the record's state,
	 * and tests wait on the right one's label to know the page has loaded.
	 */
	private static final int LEFT = page_applicant_info_new_left_btn, RIGHT = page_applicant_info_new_right_btn;
	/**
	 * The same JobServer TestBackend hands out; each test makes its own accounts on it.
	 */
	private static final JobServer backend = TestBackend.get();

	/**
	 * waiting only sends interest, so it shows in the queue tab; booked is sent an interview
	 * request, so it shows in the interview tab awaiting confirmation.
	 */
	@Test
	public void homeTabsListScheduledInterviewsAndApplicantQueue() throws Exception {
		Account me = interviewer("甲"), booked = applicant("张一"), waiting = applicant("李一");
		ok(call(waiting, "/job/workflow/sendInterest", "interviewerId", "" + me.id));
		ok(call(me, "/job/workflow/applyToApplicant", "applicantId", "" + booked.id, "interviewDate", later(DAY)));
		InterviewRecord record = (InterviewRecord) fromQueue(me, waiting, booked).getSerializableExtra("record");
		// The queue row hands the applicant page a record whose id is 0; id and applicant user id
		// are joined so both are checked in one assertion.
		assertEquals(0 + " " + waiting.id, record.mRecordId + " " + record.mApplicant.mUserId);
	}

	@Test
	public void applicantPageShowsDetailsCareersVideoAndInterviewState() throws Exception {
		Account me = interviewer("乙"), a = applicant("王二");
		String video = backend.baseUrl + "/files/v.3gp";
		ok(call(a, "/job/user/updateApplicantSelfIntro", "selfIntroTitle", "五年安卓", "selfIntro", "热爱移动"));
		ok(call(a, "/job/user/updateApplicantVideo", "videoUrl", video, "videoImg", backend.baseUrl + "/files/v.jpg"));
		ok(call(a, "/job/user/updateEducation", "id", "0", "school", "复旦", "major", "计算机", "level", "2", "year", "2008-2012"));
		confirmed(me, a, DAY);
		login(me);

		PageApplicantInfoNew page = info(me, a, "开始面试");
		assertEquals("取消面试", text(page, LEFT));
		assertEquals("热爱移动", text(page, frag_applicant_info_base_detail_self_intro_info_text));
		assertEquals("男 | 本科 | 工作年限：3年经验", text(page, frag_applicant_info_base_detail_base_detail_txt));
		assertEquals(View.VISIBLE, page.findViewById(frag_applicant_info_base_detail_interview_time).getVisibility());
		assertEquals(1, ((ViewGroup) page.findViewById(frag_applicant_info_career_list)).getChildCount());
		assertEquals(1, ((ViewGroup) page.findViewById(frag_applicant_info_career_education_list)).getChildCount());
		tap(page, frag_applicant_info_base_detail_self_intro_info_video);
		// The video view starts PagePlayVideo with the stored video url.
		assertEquals(video, next(page, PagePlayVideo.class).getStringExtra("videoUrl"));
	}

	@Test
	public void inviteFromQueueCancelAndReappoint() throws Exception {
		Account me = interviewer("丙"), a = applicant("赵三");
		ok(call(a, "/job/workflow/sendInterest", "interviewerId", "" + me.id));
		PageApplicantInfoNew page = build(fromQueue(me, a, null));
		// For a queued applicant, the right button reads "约TA面试" once the page has loaded.
		idleUntil(() -> text(page, RIGHT).equals("约TA面试"));
		tap(page, RIGHT);
		// Today at 00:00 is already past, so this time is refused with a toast.
		pickDate(0);
		pickTime(0, 0);
		click(dialog(), "确定");
		assertEquals("面试时间不能早于现在", toast());
		// Example: tomorrow's local midnight plus 10 h 30 min is that midnight plus 37,800,000 ms,
		// the date the backend must store.
		long when = pickDate(1) + 10 * HOUR + 30 * 60000L;
		pickTime(10, 30);
		click(dialog(), "确定");
		idleUntil(page::isFinishing);
		assertEquals("约面请求已发送", toast());
		// "0 1 when" is applicantStatus 0, interviewerStatus 1 and the chosen date; the cancel
		// below turns the interviewer status to 2, and the new appointment sets it back to 1 with
		// the new date.
		assertEquals("0 1 " + when, applicantsRecord(a));

		// A null label skips info()'s wait, so the wait on the left button is done here instead.
		PageApplicantInfoNew cancel = info(me, a, null);
		idleUntil(() -> text(cancel, LEFT).equals("取消面试"));
		tap(cancel, LEFT);
		click(dialog(), "确定");
		idleUntil(cancel::isFinishing);
		assertEquals("0 2 " + when, applicantsRecord(a));

		PageApplicantInfoNew again = info(me, a, "约TA面试");
		tap(again, RIGHT);
		// Two days ahead at 09:00, that day's midnight plus 32,400,000 ms.
		when = pickDate(2) + 9 * HOUR;
		pickTime(9, 0);
		click(dialog(), "确定");
		idleUntil(again::isFinishing);
		assertEquals("0 1 " + when, applicantsRecord(a));
	}

	@Test
	public void runInterviewMarkCompleteAndRecommendWithLevelsAndTags() throws Exception {
		Account me = interviewer("丁"), a = applicant("孙五");
		// Ten minutes ahead (600,000 ms), so the test can idle the clock past the start.
		confirmed(me, a, 600000L);
		login(me);
		// A launchable package is registered with the shadow package manager so the start button
		// has an app to open; the assertion below checks the launch went to that package.
		PackageInfo qq = new PackageInfo();
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = qq.packageName = "com.tencent.mobileqq";
		launcher.activityInfo.name = "Main";
		ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		apps.installPackage(qq);
		apps.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(qq.packageName), launcher);

		PageApplicantInfoNew page = info(me, a, "开始面试");
		tap(page, RIGHT);
		PageInterviewerStartInterview start = build(next(page, PageInterviewerStartInterview.class));
		// The account shown is the applicant's skypeAccount, which applicant() sets to "qq_" plus
		// the name.
		assertEquals("qq_孙五", text(start, page_interviewer_start_interview_account));
		tap(start, page_interviewer_start_interview_start_btn);
		assertEquals(qq.packageName, shadowOf(start).getNextStartedActivity().getComponent().getPackageName());
		// 601,000 ms is one second past the interview time; by then the applicant page has
		// finished and the start page has opened the completion page.
		idleFor(601000);
		assertTrue(page.isFinishing());
		PageInterviewComplete complete = build(next(start, PageInterviewComplete.class));
		tap(complete, page_interview_complete_success);
		idleUntil(complete::isFinishing);

		PageInterviewerInterviewFeedback feedback = build(next(complete, PageInterviewerInterviewFeedback.class));
		// Each level button maps to a stored value checked below: tech_high 3, busi_normal 2,
		// logic_super 4, speak_low 1, potential_high 3, fit_yes gives canDoit 1; addtag opens the
		// tag screen.
		for (int v : new int[] { page_interviewer_interview_feedback_tech_high, page_interviewer_interview_feedback_busi_normal,
				page_interviewer_interview_feedback_logic_super, page_interviewer_interview_feedback_speak_low,
				page_interviewer_interview_feedback_potential_high, page_interviewer_interview_feedback_fit_yes,
				page_interviewer_interview_feedback_addtag }) {
			tap(feedback, v);
		}
		Intent tagIntent = next(feedback, PageEditTag.class);
		PageEditTag tags = build(tagIntent);
		click(tags.getWindow().getDecorView(), "Android");
		tags.onBackPressed();
		// Handed over as RESULT_OK with whatever result intent the tag screen set on Back.
		shadowOf(feedback).receiveResult(tagIntent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
		type(feedback, page_interviewer_interview_feedback_input, "基础扎实");
		type(feedback, page_interviewer_interview_feedback_requirement, "20K");
		tap(feedback, page_interviewer_interview_feedback_submit);
		idleUntil(feedback::isFinishing);
		assertEquals("评价已提交", toast());

		// Read back through the interviewer's own endpoint, so the check covers what the submit
		// stored, not what the page shows.
		JSONObject rec = ok(call(me, "/job/workflow/getRecommendDetail", "recordId", recordId(me, a))).getJSONObject("applicantRec");
		String got = "";
		for (String key : new String[] { "recommend", "requirement", "canDoit", "techLevel", "businessLevel", "logicLevel",
				"speakLevel", "potentialLevel" }) {
			got += rec.get(key) + " ";
		}
		// Joined in key order with a trailing space: the two texts, then canDoit 1 and the five
		// levels 3 2 4 1 3.
		assertEquals("基础扎实 20K 1 3 2 4 1 3 ", got);
		assertEquals("Android", new JSONArray(rec.getString("recTag")).getJSONObject(0).getString("name"));
	}

	@Test
	public void reportProblemThenViewIt() throws Exception {
		Account me = interviewer("戊"), a = applicant("周六");
		confirmed(me, a, DAY);
		// With the interview marked done, the left button reads "遇到问题" instead of cancel.
		ok(call(me, "/job/workflow/interviewerInterviewSuccess", "recordId", recordId(me, a)));
		login(me);

		PageApplicantInfoNew page = info(me, a, "面试完成");
		assertEquals("遇到问题", text(page, LEFT));
		tap(page, LEFT);
		PageInterviewTrouble trouble = build(next(page, PageInterviewTrouble.class));
		tap(trouble, page_interview_trouble_submit);
		// An empty report is refused with a toast.
		assertEquals("请填写遇到的问题", toast());
		type(trouble, page_interview_trouble_input, "没有上线");
		tap(trouble, page_interview_trouble_submit);
		idleUntil(trouble::isFinishing);
		// The report text shows up in the record's states for the applicant.
		assertTrue(ok(call(a, "/job/workflow/states", "recordId", recordId(me, a))).toString().contains("反馈面试中遇到了问题"));

		// After a report, the right button reads "重新约面" and the left one reopens the report
		// read-only, filled from the backend.
		PageApplicantInfoNew again = info(me, a, "重新约面");
		tap(again, LEFT);
		PageInterviewTrouble view = build(next(again, PageInterviewTrouble.class));
		idleUntil(() -> text(view, page_interview_trouble_input).equals("没有上线"));
		assertFalse(view.findViewById(page_interview_trouble_input).isEnabled());
	}

	@Test
	public void readRecommendationsThenInviteOnSiteAndSendOffer() throws Exception {
		Account me = interviewer("己"), a = applicant("吴七");
		rated(me, a);
		login(me);
		Robolectric.buildActivity(PageInterviewerMain.class).setup();
		// Opening the home page fills JobRepository's job catalogue; waiting here makes sure it is
		// loaded before the later screens are opened.
		idleUntil(() -> !JobRepository.getInstance().getAllJobs().isEmpty());

		PageApplicantInfoNew page = info(me, a, "查看联系方式");
		tap(page, LEFT);
		PageInterviewerViewRecommend recs = build(next(page, PageInterviewerViewRecommend.class));
		// The applicant's rating from rated(): message "很专业", level 3 shown as "满意", and below it
		// the interviewer's own recContent.
		idleUntil(() -> text(recs, page_interviewer_view_recommend_content).equals("很专业"));
		assertEquals("满意", text(recs, page_interviewer_view_recommend_level));
		assertEquals("沟通顺畅", text(recs, page_interviewer_view_recommend_recommend));

		tap(page, RIGHT);
		Intent inviteIntent = next(page, PageSendInterviewInvite.class);
		PageSendInterviewInvite invite = build(inviteIntent);
		// The invite defaults to the enterprise address interviewer() stored.
		assertEquals("张江路1号", text(invite, page_send_invite_address));
		tap(invite, page_send_invite_confirm);
		// The success page starts only after the invite request answers, so the test waits for it.
		idleUntil(() -> shadowOf(invite).peekNextStartedActivity() != null);
		Intent successIntent = next(invite, PageSendInviteSuccess.class);
		PageSendInviteSuccess success = build(successIntent);
		assertEquals(a.phone, text(success, page_send_invite_success_phone));
		tap(success, page_send_invite_success_call);
		assertEquals("tel:" + a.phone, shadowOf(success).getNextStartedActivity().getDataString());
		// "view_invite" in the applicant's states shows the invitation was stored.
		assertTrue(ok(call(a, "/job/workflow/states", "recordId", recordId(me, a))).toString().contains("view_invite"));
		tap(success, page_send_invite_success_back);
		// Results are handed back by hand, innermost first: success to invite, then invite to the
		// applicant page, which then shows the phone.
		shadowOf(invite).receiveResult(successIntent, shadowOf(success).getResultCode(), null);
		shadowOf(page).receiveResult(inviteIntent, shadowOf(invite).getResultCode(), null);
		idleFor(10);
		assertEquals(View.VISIBLE, page.findViewById(frag_applicant_info_base_detail_phone).getVisibility());

		tap(page, RIGHT);
		PageSendInterviewOffer offer = build(next(page, PageSendInterviewOffer.class));
		tap(offer, page_send_offer_confirm);
		// Confirming with no job chosen is refused.
		assertEquals("请输入职位", toast());
		tap(offer, page_send_offer_job_view);
		// The job dialog lists the enterprise's posted job by name.
		click(dialog(), "Android开发");
		tap(offer, page_send_offer_date_view);
		pickDate(7);
		type(offer, page_send_offer_salary, "20K");
		tap(offer, page_send_offer_confirm);
		// A valid offer first opens a preview dialog, and its send button is what sends it.
		idleUntil(() -> dialog().findViewById(dlg_view_offer_content) != null);
		String content = text(dialog().getWindow().getDecorView(), dlg_view_offer_content);
		assertTrue(content, content.contains("Android开发") && content.contains("20K"));
		dialog().findViewById(dlg_view_offer_send).performClick();
		idleUntil(offer::isFinishing);
		assertEquals("Offer已发送", toast());

		// With an offer sent, the right button reads "查看Offer".
		PageApplicantInfoNew again = info(me, a, "查看Offer");
		// Kept to tell the new dialog apart from any shown earlier; the new one shows the same
		// content plus the status "等待处理".
		Dialog before = dialog();
		tap(again, RIGHT);
		idleUntil(() -> dialog() != before);
		View shown = dialog().getWindow().getDecorView();
		assertEquals(content + "等待处理", text(shown, dlg_view_offer_content) + text(shown, dlg_view_offer_status));
	}

	@Test
	public void shareWithAnotherInterviewerAndToWechatFriend() throws Exception {
		Account me = interviewer("庚"), a = applicant("陈十");
		rated(me, a);
		login(me);
		List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
		// AppConfig's private wxApi field is swapped by reflection for a method reference that
		// appends each request to sent; the old value is put back once a request has arrived.
		Field wx = AppConfig.class.getDeclaredField("wxApi");
		wx.setAccessible(true);
		Object wechat = wx.get(AppConfig.getInstance());
		wx.set(AppConfig.getInstance(), (IWXAPI) sent::add);

		PageApplicantInfoNew page = info(me, a, "查看联系方式");
		menu(page, m_share_interviewer);
		PageShareToInterviewer share = build(next(page, PageShareToInterviewer.class));
		ListView people = list(share, page_share_to_interviewer_listview);
		idleUntil(() -> rows(people) > 0);
		// Adapter positions count header views, so the first data row sits at the header count;
		// its interviewer id is where the share message should arrive.
		int first = people.getHeaderViewsCount(), to = ((Interviewer) people.getAdapter().getItem(first)).mUserId;
		// A row view made by the adapter is clicked; idling then lets the confirm dialog appear.
		people.getAdapter().getView(first, null, people).performClick();
		idleFor(100);
		click(dialog(), "确定");
		idleUntil(() -> "分享成功".equals(toast()));
		JSONArray msgs = ok(call(me, "/job/msg/getMessageDetail", "targetUserId", "" + to, "firstMsgId", "0")).getJSONArray("msgDetail");
		// The share shows up as the newest message to that interviewer, with type 2.
		assertEquals(2, msgs.getJSONObject(msgs.length() - 1).getInt("type"));

		menu(page, m_share_friend);
		idleUntil(() -> !sent.isEmpty());
		wx.set(AppConfig.getInstance(), wechat);
		// The shared web page is fetched from its url and must name the applicant.
		try (InputStream in = new URL(((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("陈十"));
		}
	}

	@Test
	public void sharedCandidateOpensAsTheRecipientsOwn() throws Exception {
		Account me = interviewer("辛"), other = interviewer("壬"), a = applicant("林十一");
		rated(me, a);
		// Sharing through the endpoint leaves a message whose extInfo is a JSON card, and its
		// fields become the web page's extras below.
		ok(call(me, "/job/workflow/shareToInterviewer", "recordId", recordId(me, a), "interviewerId", "" + other.id));
		JSONArray msgs = ok(call(other, "/job/msg/getMessageDetail", "targetUserId", "" + me.id, "firstMsgId", "0")).getJSONArray("msgDetail");
		JSONObject card = new JSONObject(msgs.getJSONObject(msgs.length() - 1).getString("extInfo"));
		login(other);

		PageWebRecommend web = build(new Intent(RuntimeEnvironment.getApplication(), PageWebRecommend.class)
				.putExtra("name", card.getString("name")).putExtra("webUrl", card.getString("webUrl"))
				.putExtra("applicantId", card.getInt("applicantId")).putExtra("applicantRecordId", card.getInt("applicantRecordId")));
		assertEquals("林十一的简历", text(web, page_recommend_web_title));
		tap(web, page_recommend_web_to_user);
		PageApplicantInfoNew page = build(next(web, PageApplicantInfoNew.class));
		idleUntil(() -> text(page, RIGHT).equals("约TA面试"));
		// Opened by the recipient, the page offers "约TA面试" and hides the left button.
		assertEquals(View.GONE, page.findViewById(LEFT).getVisibility());
	}

	@Test
	public void setInterviewAccount() throws Exception {
		Account me = interviewer("癸");
		login(me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageInterviewerFillSkype.class);
		PageInterviewerFillSkype page = build(intent);
		// tip1 shows while no account is set; after saving, a new page shows the stored account
		// and tip2.
		assertEquals(page.getString(R.string.interviewer_fill_skype_tip1), text(page, page_interviewer_fill_skype_skype_tip));
		type(page, page_interviewer_fill_skype_skype, "qq_778899");
		tap(page, page_interviewer_fill_skype_submit_btn);
		idleUntil(page::isFinishing);
		synchronized (backend.store) {
			assertEquals("qq_778899", me.info.getString("skypeAccount"));
		}
		// The same intent builds a second page, which loads the saved account.
		PageInterviewerFillSkype filled = build(intent);
		assertEquals("qq_778899", text(filled, page_interviewer_fill_skype_account));
		assertEquals(page.getString(R.string.interviewer_fill_skype_tip2), text(filled, page_interviewer_fill_skype_skype_tip));
	}

	// ------------------------------------------------------------------ set-up through the backend

	/** An interviewer with a complete profile, made in the store as the profile endpoints leave it. */
	private static Account interviewer(String name) throws Exception {
		// The fields filled here include the enterprise address the invite page defaults to and
		// one posted job with jobCode "1001"; the store is locked while they are written.
		Account a = TestBackend.account(2);
		synchronized (backend.store) {
			a.info.put("account", a.phone).put("phone", a.phone).put("realName", "面试官" + name).put("iconUrl", backend.baseUrl + "/files/i").put("iconExt", ".png");
			a.ext.put("company", "星辰").put("job", "总监").put("shortIntro", "十年研发");
			a.enterprise = new JSONObject().put("id", backend.store.nextId()).put("name", "星辰").put("address", "张江路1号");
			a.jobInfos.add(new JSONObject().put("id", backend.store.nextId()).put("jobCate", 1).put("jobCode", "1001"));
			return a;
		}
	}

	/** An interview a month away: the start page counts the wait down in days. */
	@Test
	public void startPageCountsDownAnInterviewAMonthAway() throws Exception {
		Account me = interviewer("钟"), a = applicant("周六");
		confirmed(me, a, 30 * DAY);
		login(me);
		PageApplicantInfoNew page = info(me, a, "开始面试");
		tap(page, RIGHT);
		PageInterviewerStartInterview start = build(next(page, PageInterviewerStartInterview.class));
		// A little time passes between later() and the page rendering, so thirty days ahead shows
		// as 29 days, 23 hours and some minutes.
		assertTrue(text(start, page_interviewer_start_interview_time).startsWith("29天23小时"));
	}

	/** An applicant registered and with a complete profile, through the endpoints. */
	private static Account applicant(String name) throws Exception {
		// Registration goes through the endpoint with a new phone number, and the token it returns
		// finds the account in the store.
		String token = TestBackend.call("/job/user/registerApplicant", "account", TestBackend.phone(), "pwd", "123456")
				.getString("token");
		Account a;
		synchronized (backend.store) {
			a = backend.store.byToken(token);
		}
		// gender 1, education 2 and workYear 3 make up the applicant page's base-detail line, and
		// skypeAccount is what the start page shows.
		ok(call(a, "/job/user/updateApplicantBaseDetail", "name", name, "gender", "1", "education", "2", "workYear", "3",
				"skypeAccount", "qq_" + name));
		// Expect-work with jobCode "1001", the same code interviewer() posts.
		ok(call(a, "/job/user/updateApplicantExpectWork", "jobCode", "1001", "jobCate", "1", "salary", "15", "city", "1"));
		ok(call(a, "/job/user/updateApplicantCareer", "id", "0", "company", "云海", "job", "安卓", "year", "2012-2015"));
		return a;
	}

	/** A record where the applicant has agreed to the interviewer's time; returns the invitation's state. */
	private static String confirmed(Account me, Account a, long in) throws Exception {
		// The interview request answers with the state id that the applicant then confirms; in is
		// milliseconds from now.
		String state = ok(call(me, "/job/workflow/applyToApplicant", "applicantId", "" + a.id, "interviewDate", later(in)))
				.getString("stateId");
		ok(call(a, "/job/workflow/applicantConfirmInterview", "stateId", state));
		return state;
	}

	/** A record after the interview, each side having rated the other. */
	private static void rated(Account me, Account a) throws Exception {
		// The applicant confirms an interview a day ahead and rates the interviewer level 3 with a
		// message; the interviewer then rates all five levels 3 with canDoit 1.
		ok(call(a, "/job/workflow/recInterviewerSuccess", "stateId", confirmed(me, a, DAY), "level", "3", "message", "很专业"));
		ok(call(me, "/job/workflow/recApplicantSuccess", "recordId", recordId(me, a), "techLevel", "3", "businessLevel", "3",
				"logicLevel", "3", "speakLevel", "3", "potentialLevel", "3", "canDoit", "1", "recContent", "沟通顺畅"));
	}

	private static JSONObject ownRecord(Account me, Account a) throws Exception {
		// Searches all of the interviewer's appointed records for the one whose baseUser is this
		// applicant, and fails with "no record" if none matches.
		JSONArray records = ok(call(me, "/job/workflow/getAllAppointApplicant")).getJSONArray("records");
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).getJSONObject("baseUser").getInt("id") == a.id) {
				return records.getJSONObject(i);
			}
		}
		throw new AssertionError("no record");
	}

	private static String recordId(Account me, Account a) throws Exception {
		return ownRecord(me, a).getString("recordId");
	}

	/** The applicant's own record: applicantStatus, interviewerStatus and interview date. */
	private static String applicantsRecord(Account a) throws Exception {
		// Takes the first record of page 1 as the applicant's record.
		JSONObject r = ok(call(a, "/job/workflow/getApplicantInterviewRecord", "page", "1")).getJSONArray("records").getJSONObject(0);
		return r.get("applicantStatus") + " " + r.get("interviewerStatus") + " " + r.get("interviewDate");
	}

	private static JSONObject call(Account a, String path, String... pairs) {
		// Example: call(a, "/p", "k", "v") sends token, a.token, k, v; the pairs alternate key and
		// value.
		String[] all = new String[pairs.length + 2];
		all[0] = "token";
		all[1] = a.token;
		System.arraycopy(pairs, 0, all, 2, pairs.length);
		return TestBackend.call(path, all);
	}

	private static JSONObject ok(JSONObject reply) throws Exception {
		// Any resultCode other than 100 fails the test, with the whole reply as the message.
		assertEquals(reply.toString(), 100, reply.getInt("resultCode"));
		return reply.getJSONObject("data");
	}

	private static String later(long millis) {
		// Absolute epoch milliseconds as a decimal string, taken when the helper is called.
		return "" + (System.currentTimeMillis() + millis);
	}

	/**
	 * Leaves the preferences as a fresh install has them for later tests (the app keeps them in a
	 * static), once the requests of the pages open have answered: each answer stores its token.
	 */
	@Before
	public void freshInstall() {
		TestBackend.resetApp();
	}

	@After
	public void settle() {
		// The app's executor must have no running task and the main looper no pending work before
		// the preferences are cleared, or a late answer could store its token after the clear.
		idleUntil(() -> ((ThreadPoolExecutor) AppConfig.getInstance().getExecutor()).getActiveCount() == 0
				&& shadowOf(Looper.getMainLooper()).isIdle());
		Preferences.getPrefs().edit().clear().commit();
	}

	/** Logs in as the login page leaves it. */
	private void login(Account a) {
		// settle() runs first so that answers to requests made as the previous user have landed
		// before this login is stored.
		settle();
		TestBackend.logIn(a);
	}

	// ------------------------------------------------------------------ screens

	/**
	 * Logs in and opens the home page, whose interview tab shows the record with booked (if any),
	 * then the queue tab, whose row of a opens the applicant's page: its intent.
	 */
	private Intent fromQueue(Account me, Account a, Account booked) throws Exception {
		login(me);
		PageInterviewerMain main = Robolectric.buildActivity(PageInterviewerMain.class).setup().get();
		ListView interviews = list(main, page_interviewer_interview_list);
		if (booked != null) {
			// The interview tab must list only the booked record, awaiting confirmation.
			idleUntil(() -> rows(interviews) == 1);
			assertEquals(booked.info.get("realName"), text(row(interviews, booked), item_applicant_record_name));
			assertEquals("等待确认", text(row(interviews, booked), item_applicant_record_sub_state));
		}
		((ViewPager) main.findViewById(page_interviewer_main_viewpage)).setCurrentItem(1);
		ListView queue = list(main, page_interviewer_appoint_list);
		idleUntil(() -> row(queue, a) != null && (booked == null || row(queue, booked) != null));
		assertEquals(a.info.get("realName"), text(row(queue, a), item_interview_queuing_name));
		row(queue, a).performClick();
		// Lets the click's work run before the started activity is read.
		idleFor(100);
		return next(main, PageApplicantInfoNew.class);
	}

	/** The applicant's page opened from a row of the interview list, once loaded. */
	private static PageApplicantInfoNew info(Account me, Account a, String right) throws Exception {
		PageApplicantInfoNew page = build(new Intent(RuntimeEnvironment.getApplication(), PageApplicantInfoNew.class)
				.putExtra("record", JsonModelMapper.parseInterviewRecord(ownRecord(me, a))));
		// A null label skips the wait, for callers that wait on something else.
		idleUntil(() -> right == null || text(page, RIGHT).equals(right));
		return page;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T build(Intent intent) throws Exception {
		// The first layout comes before the network answers, as on a device.
		synchronized (TestBackend.get().store) {
			// The activity class is loaded by the name in the intent's component, so any intent
			// from next() can be built.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		}
	}

	private static Intent next(Activity from, Class<? extends Activity> to) {
		// Reads the plain started-activity queue; results are handed back by hand with
		// receiveResult.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void tap(Activity page, int id) {
		page.findViewById(id).performClick();
	}

	private static void type(Activity page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	/** Picks the day this many days from today in the calendar dialog; returns its midnight. */
	private static long pickDate(int days) {
		AlertDialog dialog = (AlertDialog) dialog();
		Calendar day = Calendar.getInstance();
		// Example: days 1 moves the local calendar to tomorrow, then hour, minute, second and
		// millisecond are zeroed, giving tomorrow's local midnight.
		day.add(Calendar.DAY_OF_MONTH, days);
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		((CalendarPickerView) shadowOf(dialog).getView()).selectDate(day.getTime());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the next dialog or handler run before the caller looks.
		idleFor(10);
		return day.getTimeInMillis();
	}

	private static void pickTime(int hour, int minute) {
		TimePickerDialog dialog = (TimePickerDialog) dialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(10);
	}

	private static void menu(Activity page, int item) {
		tap(page, page_applicant_info_new_more);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the menu item instead of tapping it.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	/** Clicks the shown view that reads this text. */
	private static void click(Object in, String label) {
		View root = in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
		ArrayList<View> found = new ArrayList<View>();
		// Matches any view whose text contains the label, ignoring case, so the loop keeps only a
		// shown view with exactly the label and clicks the first one.
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown() && ((TextView) v).getText().toString().equals(label)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	private static String text(Object in, int id) {
		// in may be an Activity or any View, such as a dialog's decor view.
		return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static ListView list(Activity page, int id) {
		// The id names the pull-to-refresh wrapper, and the ListView is inside it.
		return ((PullToRefreshBase<ListView>) page.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// Example: 3 adapter items with 1 header and 1 footer give 1 data row; with no adapter yet
		// the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row of a record list that shows this applicant, or null. */
	private static View row(ListView list, Account a) {
		// Data rows start after the headers, and each item is a record matched by the applicant's
		// user id.
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
			if (((InterviewRecord) list.getAdapter().getItem(i)).mApplicant.mUserId == a.id) {
				// The adapter makes a new row view rather than returning the one on screen, so it
				// exists even before layout.
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}
}
