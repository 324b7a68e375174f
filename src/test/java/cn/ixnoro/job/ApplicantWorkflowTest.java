/*
 * Runs the applicant's side of the interview workflow against the in-process backend: each test
 * signs in a new applicant, makes the interviewer act through direct backend calls made with the
 * interviewer's token, and checks what the applicant's pages show and what the backend records.
 * timeline rebuilds the record-detail page from the newest record each time the backend state has
 * moved on, backing out of the page opened before it. Pages started by a page are followed with
 * started and next, while texts, tap and shown find visible text views in a page, view or dialog
 * so buttons are found by their label. Record state is read back with record, whose
 * applicantStatus and applicantOver codes the tests compare.
 */
package cn.ixnoro.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.widget.DialogInterviewInvite;
import cn.ixnoro.job.widget.DialogOffer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import jobserver.JobServer;
import jobserver.Store.Account;

@RunWith(RobolectricTestRunner.class)
public class ApplicantWorkflowTest {

	/**
	 * QQ is the package name of the video-call app that installQq registers and the interview page
	 * launches.
	 */
	private static final String PWD = "123456", QQ = "com.tencent.mobileqq";
	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000.
	 */
	private static final long DAY = 86400000;
	private final JobServer backend = TestBackend.get();
	private int applicantId;
	/**
	 * The timeline page opened last, so the next timeline call can press back on it first.
	 */
	private Activity open;

	/** Preferences keeps one SharedPreferences for the JVM: what a test stored goes with it. */
	@Before
	public void freshInstall() {
		// Each test signs in through signInApplicant, which resets the app again after
		// registering.
		TestBackend.resetApp();
	}

	@Test
	public void firstStartRunsAppointmentGuideThenMainLaterStartsGoStraightToMain() throws Exception {
		signInApplicant();
		// Removing job 1001 locally makes the home page fetch its name again, checked at the end
		// of this test.
		JobRepository.getInstance().deleteJob("1001");
		Activity entry = next(Robolectric.buildActivity(PageWelcome.class).setup().get(), PageAppointmentGuideEntry.class);
		entry.findViewById(R.id.page_appointment_guide_entry_next).performClick();
		Activity guide = next(entry, PageAppointmentGuide.class);
		TextView tip = (TextView) guide.findViewById(R.id.page_appointment_guide_tip);
		assertTrue(texts(guide).contains(guide.getString(R.string.appointment_guide_text1)));
		for (int text : new int[] { R.string.appointment_guide_tip1, R.string.appointment_guide_tip2,
				R.string.appointment_guide_tip3 }) {
			assertEquals(guide.getString(text), tip.getText().toString());
			// Two seconds pass before each tap on the guide moves it to the next tip; after the
			// third tip it starts PageMain.
			TestBackend.idleFor(2000);
			guide.findViewById(R.id.page_appointment_guide_main).performClick();
		}
		Intent main = started(guide, PageMain.class);

		// A newer version on the server: the home page offers it.
		JSONObject version = backend.store.data.getJSONObject("version");
		Activity home;
		synchronized (backend.store) {
			// Raised under the store's lock, as every store write here is, and set back in the
			// finally block so other tests see version 1.0.
			version.put("version", "1.1");
		}
		try {
			home = Robolectric.buildActivity(PageMain.class, main).setup().get();
			String update = home.getString(R.string.version_check_version_title, "1.1");
			TestBackend.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d).contains(update)));
		} finally {
			synchronized (backend.store) {
				version.put("version", "1.0");
			}
		}
		ViewPager pager = (ViewPager) home.findViewById(R.id.page_main_viewpage);
		// Visiting all four tabs makes each one load, among them whatever brings the job name
		// back.
		for (int tab = 0; tab < 4; tab++) {
			pager.setCurrentItem(tab);
			TestBackend.idleFor(100);
		}
		TestBackend.idleUntil(() -> "Android开发".equals(JobRepository.getInstance().getJobName("1001")));

		// Once the guide has been shown, a later start goes from the welcome page straight to
		// PageMain.
		started(Robolectric.buildActivity(PageWelcome.class).setup().get(), PageMain.class);
	}

	@Test
	public void recordListShowsEachInterviewerAndStateAndOpensTimeline() throws Exception {
		signInApplicant();
		appoint(interviewerToken(), DAY);
		// The second interviewer's interview is confirmed by the applicant, so it is the newest
		// record and shows appoint success, while the first stays unconfirmed.
		applicant("/job/workflow/applicantConfirmInterview", "stateId", "" + appoint(secondInterviewer().token, DAY)
				.optInt("stateId"));
		// Marked shown so PageMain opens directly instead of starting the appointment guide.
		Preferences.setAppointGuideShown(true);
		Activity home = Robolectric.buildActivity(PageMain.class).setup().get();
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.page_applicant_interview_record_listview))
				.getRefreshableView();
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
		String newest = texts(list.getAdapter().getView(0, null, list));
		// Row 0 is the newest record, from the second interviewer.
		assertTrue(newest.contains("赵经理") && newest.contains(home.getString(R.string.interview_state_appoint_success)));
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(texts(row).contains("王面试官") && texts(row).contains(home.getString(R.string.interview_state_i_agree)));

		// A row click opens that record's timeline.
		row.performClick();
		Activity page = next(home, PageApplicantInterviewRecordDetail.class);
		TestBackend.idleUntil(() -> texts(page).contains("王面试官邀请你在"));
	}

	@Test
	public void confirmThenCancelAppointment() {
		signInApplicant();
		appoint(interviewerToken(), DAY);
		Activity page = timeline("邀请你在");
		tap(page, page.getString(R.string.action_agree));
		TestBackend.idleUntil(() -> texts(page).contains("你已同意在"));
		assertEquals(page.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		// applicantStatus 1 is an agreed appointment; cancelling sets it to 2.
		assertEquals(1, record().optInt("applicantStatus"));

		tap(page, page.getString(R.string.action_cancel_and_reapply));
		tap(ShadowDialog.getLatestDialog(), page.getString(R.string.confirm));
		TestBackend.idleUntil(() -> texts(page).contains("你取消了与"));
		assertEquals(2, record().optInt("applicantStatus"));
		assertFalse(texts(page).contains(page.getString(R.string.action_start_interview)));
	}

	@Test
	public void moveTheStateNoLongerAllowsIsRefused() {
		signInApplicant();
		String interviewer = interviewerToken();
		String recordId = "" + appoint(interviewer, DAY).optInt("recordId");
		Activity page = timeline("邀请你在");
		// The interviewer cancels first, so the page still offers the applicant's cancel, but the
		// backend refuses it and the status stays 0.
		as(interviewer, "/job/workflow/cancelApplicantInterview", "recordId", recordId);
		tap(page, page.getString(R.string.action_cancel_and_reapply));
		tap(ShadowDialog.getLatestDialog(), page.getString(R.string.confirm));
		TestBackend.idleUntil(() -> page.getString(R.string.submit_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, record().optInt("applicantStatus"));
	}

	@Test
	public void giveAccountStartInterviewMarkDoneAndRateInterviewer() throws Exception {
		signInApplicant();
		appointAndConfirm(interviewerToken());
		Activity page = timeline("约定的面试时间已到");
		tap(page, page.getString(R.string.action_start_interview));
		Activity start = next(page, PageApplicantStartInterview.class);
		((EditText) start.findViewById(R.id.page_applicant_start_interview_skype)).setText("qq10086");
		View button = start.findViewById(R.id.page_applicant_start_interview_submit_btn);
		button.performClick();
		// Without QQ installed, the first tap only saves the account, in Preferences and in the
		// backend.
		TestBackend.idleUntil(() -> "qq10086".equals(Preferences.getSkypeAccount()));
		synchronized (backend.store) {
			assertEquals("qq10086", backend.store.accounts.get(applicantId).info.optString("skypeAccount"));
		}
		installQq();
		// With QQ installed, the same tap launches it; after that the completion page is started.
		button.performClick();
		assertEquals(QQ, shadowOf(start).getNextStartedActivity().getPackage());
		TestBackend.idleFor(600);
		Activity complete = next(start, PageInterviewComplete.class);
		complete.findViewById(R.id.page_interview_complete_success).performClick();
		TestBackend.idleUntil(complete::isFinishing);
		// applicantOver moves from 1 after success to 3 after feedback; a reported problem sets 2,
		// an accepted offer 4 and a refused one 5.
		assertEquals(1, record().optInt("applicantOver"));

		Activity feedback = next(complete, PageApplicantInterviewFeedback.class);
		feedback.findViewById(R.id.page_applicant_interview_feedback_good).performClick();
		((EditText) feedback.findViewById(R.id.page_applicant_interview_feedback_input)).setText("面试官很专业");
		feedback.findViewById(R.id.page_applicant_interview_feedback_submit).performClick();
		TestBackend.idleUntil(feedback::isFinishing);
		assertEquals(3, record().optInt("applicantOver"));
		TestBackend.idleUntil(() -> texts(page).contains("你已推荐"));
	}

	@Test
	public void reportInterviewProblem() throws Exception {
		signInApplicant();
		appointAndConfirm(interviewerToken());
		Activity page = timeline("约定的面试时间已到");
		tap(page, page.getString(R.string.action_send_problem));
		Activity trouble = next(page, PageInterviewTrouble.class);
		((EditText) trouble.findViewById(R.id.page_interview_trouble_input)).setText("视频一直连不上");
		trouble.findViewById(R.id.page_interview_trouble_submit).performClick();
		TestBackend.idleUntil(trouble::isFinishing);
		assertEquals(2, record().optInt("applicantOver"));
		TestBackend.idleUntil(() -> texts(page).contains("你反馈了面试中遇到的问题"));
		assertFalse(texts(page).contains(page.getString(R.string.action_send_complete)));
	}

	@Test
	public void doneThenReadRecommendationViewInvitationAndAcceptOffer() throws Exception {
		signInApplicant();
		String interviewer = interviewerToken();
		String recordId = appointAndConfirm(interviewer);
		Activity page = timeline("约定的面试时间已到");
		tap(page, page.getString(R.string.action_send_complete));
		TestBackend.idleUntil(() -> texts(page).contains("你已完成与"));
		Intent next = started(page, PageApplicantInterviewFeedback.class);
		// Instead of using the feedback page, the test rates the interviewer through the backend
		// with the stateId from its intent.
		applicant("/job/workflow/recInterviewerSuccess", "stateId", "" + next.getIntExtra("stateId", 0), "level", "3",
				"message", "很满意");
		rateApplicant(interviewer, recordId);

		Activity rated = timeline("已评价了你的面试");
		tap(rated, rated.getString(R.string.action_see_commend));
		Activity view = next(rated, PageApplicantViewRecommend.class);
		TestBackend.idleUntil(() -> texts(view).contains("期望月薪20k"));
		assertTrue(texts(view).contains("很满意") && texts(view).contains(view.getString(R.string.interviewer_feedback_level_super)));
		// The recommend button is hidden on this page.
		assertFalse(view.findViewById(R.id.page_applicant_view_recommend_btn).isShown());

		as(interviewer, "/job/workflow/interviewerSendInvite", "recordId", recordId, "address", "上海市张江路1号");
		Activity invited = timeline("邀请你到公司参加现场面试");
		tap(invited, invited.getString(R.string.action_view_invite));
		Dialog invite = ShadowDialog.getLatestDialog();
		// The invite dialog shows the address the interviewer sent.
		assertTrue(invite instanceof DialogInterviewInvite && texts(invite).contains("上海市张江路1号"));

		Activity offered = offer(interviewer, recordId);
		Dialog offer = viewOffer(offered);
		assertTrue(texts(offer).contains("月薪20k"));
		offer.findViewById(R.id.dlg_view_offer_agree).performClick();
		TestBackend.idleUntil(() -> texts(offered).contains("你已接受Offer"));
		assertEquals(4, record().optInt("applicantOver"));
	}

	@Test
	public void refusedOfferCanNoLongerBeAnswered() {
		signInApplicant();
		String interviewer = interviewerToken();
		JSONObject data = appoint(interviewer, DAY);
		String recordId = "" + data.optInt("recordId");
		applicant("/job/workflow/applicantConfirmInterview", "stateId", "" + data.optInt("stateId"));
		// Here the rating is sent with recordId rather than a stateId.
		applicant("/job/workflow/recInterviewerSuccess", "recordId", recordId, "level", "2", "message", "一般");
		rateApplicant(interviewer, recordId);
		as(interviewer, "/job/workflow/interviewerSendInvite", "recordId", recordId, "address", "北京");
		Activity page = offer(interviewer, recordId);
		viewOffer(page).findViewById(R.id.dlg_view_offer_refuse).performClick();
		TestBackend.idleUntil(() -> texts(page).contains("你已拒绝Offer"));
		assertEquals(5, record().optInt("applicantOver"));

		// Reopening the offer after refusing it hides the agree button.
		assertEquals(View.GONE, viewOffer(page).findViewById(R.id.dlg_view_offer_agree).getVisibility());
	}

	@Test
	public void confirmOrRefuseSharingResume() throws Exception {
		signInApplicant();
		String interviewer = interviewerToken();
		String[] share = { "recordId", "" + appoint(interviewer, DAY).optInt("recordId"), "interviewerId",
				"" + secondInterviewer().id };
		// The same share is sent twice: the first is confirmed, the second refused through the
		// confirmation dialog's button of the same label.
		as(interviewer, "/job/workflow/shareToInterviewer", share);
		Activity page = timeline("星河网络希望查看你的简历");
		tap(page, page.getString(R.string.action_confirm_resume));
		TestBackend.idleUntil(() -> texts(page).contains("你已同意向星河网络提供简历"));
		assertFalse(texts(page).contains(page.getString(R.string.action_confirm_resume)));

		as(interviewer, "/job/workflow/shareToInterviewer", share);
		Activity again = timeline("你已同意向星河网络提供简历");
		tap(again, again.getString(R.string.action_refuse_resume));
		tap(ShadowDialog.getLatestDialog(), again.getString(R.string.action_refuse_resume));
		TestBackend.idleUntil(() -> texts(again).contains("你已拒绝向星河网络提供简历"));
	}

	/** Registers a new applicant through the backend and signs the app in as them. */
	private void signInApplicant() {
		String phone;
		synchronized (backend.store) {
			// The store's id counter makes each applicant's phone unique, such as 1370007 followed
			// by the next id.
			phone = "1370007" + backend.store.nextId();
		}
		JSONObject reply = TestBackend.call("/job/user/registerApplicant", "account", phone, "pwd", PWD);
		// Resetting after registering clears what the app stored, so the token and flags below are
		// written to a fresh install.
		TestBackend.resetApp();
		applicantId = reply.optJSONObject("data").optInt("userId");
		// With the first guide marked shown, the welcome page goes to the appointment guide rather
		// than the first-start guide.
		Preferences.setFirstGuideShown(true);
		Preferences.setToken(reply.optString("token"));
		Preferences.setUserType(1);
	}

	/** The interviewer of these tests (invite code ZP2015E, registered once): a fresh token. */
	private static String interviewerToken() {
		JSONObject reply = TestBackend.call("/job/user/login", "account", "13900070001", "pwd", PWD);
		// Logs in first and registers only if that fails, so the interviewer is made once per
		// backend and reused after.
		if (reply.optInt("resultCode") != 100) {
			reply = TestBackend.call("/job/user/registerInterviewer", "account", "13900070001", "pwd", PWD, "code",
					"ZP2015E", "realName", "王面试官", "company", "星辰科技", "job", "技术总监");
		}
		return reply.optString("token");
	}

	/** Another interviewer, with an enterprise, made in the backend's store. */
	private Account secondInterviewer() throws Exception {
		synchronized (backend.store) {
			Account a = backend.store.byPhone("13900070002");
			if (a == null) {
				a = new Account();
				a.id = backend.store.nextId();
				a.userType = 2;
				a.phone = "13900070002";
				// A fixed token lets this account be used without logging in.
				a.token = "i7-second-interviewer";
				// The enterprise name 星河网络 is the name the share-resume texts show.
				a.enterprise = new JSONObject().put("id", backend.store.nextId()).put("name", "星河网络");
				a.info.put("realName", "赵经理");
				backend.store.accounts.put(a.id, a);
			}
			return a;
		}
	}

	/** The interviewer proposes an interview in inMillis to the applicant: its recordId and stateId. */
	private JSONObject appoint(String token, long inMillis) {
		return as(token, "/job/workflow/applyToApplicant", "applicantId", "" + applicantId, "recordId", "0", "interviewDate",
				"" + (System.currentTimeMillis() + inMillis)).optJSONObject("data");
	}

	/** An interview the applicant has confirmed and whose time has come: its recordId. */
	private String appointAndConfirm(String token) throws InterruptedException {
		JSONObject data = appoint(token, 1000);
		applicant("/job/workflow/applicantConfirmInterview", "stateId", "" + data.optInt("stateId"));
		// Real time must pass the interview date because that date is wall-clock time; the
		// timeline then shows that the agreed time has come.
		Thread.sleep(1100);
		return "" + data.optInt("recordId");
	}

	private static void rateApplicant(String token, String recordId) {
		as(token, "/job/workflow/recApplicantSuccess", "recordId", recordId, "techLevel", "4", "businessLevel", "3",
				"logicLevel", "3", "speakLevel", "2", "potentialLevel", "3", "canDoit", "1", "tag", "", "recContent", "基础扎实",
				"requirement", "期望月薪20k");
	}

	/** The interviewer sends an offer; the timeline then shows it. */
	private Activity offer(String token, String recordId) {
		as(token, "/job/workflow/interviewerSendOffer", "recordId", recordId, "jobCode", "1001", "jobCate", "1", "salary",
				"20k", "offerDate", "2030年01月02日");
		return timeline("向你发送了Offer");
	}

	/** A request with this token, as another device sends it. */
	private static JSONObject as(String token, String path, String... pairs) {
		// Arrays.copyOf pads the token pair with nulls up to the full length and arraycopy fills
		// the rest: four pairs values give an array of six.
		String[] all = Arrays.copyOf(new String[] { "token", token }, pairs.length + 2);
		System.arraycopy(pairs, 0, all, 2, pairs.length);
		return TestBackend.call(path, all);
	}

	private static JSONObject applicant(String path, String... pairs) {
		return as(Preferences.getToken(), path, pairs);
	}

	/** The applicant's newest record as the backend stores it. */
	private static JSONObject record() {
		// Page 1's first record is the newest one.
		return applicant("/job/workflow/getApplicantInterviewRecord", "page", "1").optJSONObject("data")
				.optJSONArray("records").optJSONObject(0);
	}

	/** The page the activity started next, built from its intent. */
	private static <T extends Activity> T next(Activity from, Class<T> page) {
		return Robolectric.buildActivity(page, started(from, page)).setup().get();
	}

	/** The intent of the page the activity started next, which must be of this class. */
	private static Intent started(Activity from, Class<?> page) {
		// Idling 1.1 seconds lets starts posted with a delay happen first; getNextStartedActivity
		// then consumes the start it returns.
		TestBackend.idleFor(1100);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Back from the timeline open before; the newest record's timeline as its row opens it, once it shows this. */
	private Activity timeline(String shown) {
		if (open != null) {
			open.onBackPressed();
		}
		// The intent carries the record parsed the way the list page parses it, so the page gets
		// the same object a row click would give it.
		Intent intent = new Intent().putExtra("record", JsonModelMapper.parseInterviewRecords(JsonHelper.getObjectList(
				applicant("/job/workflow/getApplicantInterviewRecord", "page", "1").optJSONObject("data"), "records")).get(0));
		Activity page = Robolectric.buildActivity(PageApplicantInterviewRecordDetail.class, intent).setup().get();
		TestBackend.idleUntil(() -> texts(page).contains(shown));
		// Remembered so the next call backs out of this page first.
		return open = page;
	}

	/** The video-call app the interview page launches. */
	private static void installQq() {
		PackageInfo qq = new PackageInfo();
		qq.packageName = QQ;
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = QQ;
		launcher.activityInfo.name = QQ + ".Splash";
		ShadowPackageManager pm = shadowOf(JobApplication.getInstance().getPackageManager());
		pm.installPackage(qq);
		// The launcher resolve info lets a launch intent for the QQ package resolve.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(QQ), launcher);
	}

	/** Taps "view offer" and returns the offer dialog once it has loaded. */
	private static Dialog viewOffer(Activity page) {
		Dialog before = ShadowDialog.getLatestDialog();
		tap(page, page.getString(R.string.action_view_offer));
		// Comparing with the dialog from before keeps an earlier offer dialog from being returned
		// when the offer is viewed a second time.
		TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DialogOffer);
		return ShadowDialog.getLatestDialog();
	}

	private static String texts(Object where) {
		StringBuilder all = new StringBuilder();
		for (TextView v : shown(where)) {
			// Joined with newlines, so contains can match a whole label or a part of one text.
			all.append(v.getText()).append('\n');
		}
		return all.toString();
	}

	/** Clicks the shown view whose text is label. */
	private static void tap(Object where, String label) {
		for (TextView v : shown(where)) {
			if (v.getText().toString().equals(label)) {
				// Clicks only the first view whose text equals label exactly, then idles 50 ms so
				// its handlers run; if none matches, the label is thrown as an AssertionError.
				v.performClick();
				TestBackend.idleFor(50);
				return;
			}
		}
		throw new AssertionError(label);
	}

	/** The visible texts of a view, page or dialog. */
	private static List<TextView> shown(Object where) {
		List<TextView> list = new ArrayList<TextView>();
		// Anything that is neither a View nor an Activity is cast to Dialog.
		collect(where instanceof View ? (View) where : (where instanceof Activity ? ((Activity) where).getWindow()
				: ((Dialog) where).getWindow()).getDecorView(), list);
		return list;
	}

	private static void collect(View v, List<TextView> list) {
		// Only VISIBLE views count, and the children of a hidden group are skipped; texts come in
		// the order the tree is walked, parent before child.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				list.add((TextView) v);
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), list);
			}
		}
	}
}
