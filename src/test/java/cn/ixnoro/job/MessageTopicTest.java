/*
 * Robolectric tests that drive the message and topic screens against an in-process JobServer
 * backend. Users are built straight in the backend store, or through backend calls made with
 * another user's token via as, and then one user is logged into the app the way the login page
 * does it. Activities are opened directly, and tab fragments are placed in a bare
 * FragmentActivity. The tests then wait with idleUntil/idleFor until the UI or the store shows the
 * result. Row content is checked through texts, which wraps each visible TextView's text in bars,
 * so "|2|" matches a whole text view and not a digit inside a longer number.
 */
package cn.ixnoro.job;

import static cn.ixnoro.job.TestBackend.find;
import static cn.ixnoro.job.TestBackend.idleFor;
import static cn.ixnoro.job.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.fragment.MessageListFragment;
import cn.ixnoro.job.fragment.TopicListFragment;
import cn.ixnoro.job.model.MessageGroup;
import cn.ixnoro.job.util.AutoLoginManager;
import cn.ixnoro.job.util.Utils;
import cn.ixnoro.job.widget.FillInfoTipDialog;
import jobserver.JobServer;
import jobserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageTopicTest {

	/**
	 * Shared backend; the tests mostly read and write its store inside synchronized(backend.store)
	 * blocks.
	 */
	private final JobServer backend = TestBackend.get();

	/** Preferences outlives the test (a static): log out once running requests have answered. */
	@Before
	public void freshInstall() {
		TestBackend.resetApp();
	}

	@After
	public void logout() {
		settle();
		Preferences.clearUserData();
	}

	/** Waits until running requests have answered. */
	private static void settle() {
		// getActiveCount counts only tasks running on the app executor, so the idleFor that
		// follows gives callbacks posted by just-finished requests time to run on the main looper.
		idleUntil(() -> ((ThreadPoolExecutor) AppConfig.getInstance().getExecutor()).getActiveCount() == 0);
		idleFor(10);
	}

	@Test
	public void groupListShowsLastMessageAndUnreadCountAndOpeningClearsIt() throws Exception {
		int i = interviewer("王面试官");
		int a = applicant(1);
		send(i, a, "你好");
		send(i, a, "明天有空吗");
		login(a);
		FragmentActivity host = host(MessageListFragment.class);
		ListView list = list(host.findViewById(R.id.page_message_frag_listview));
		// The fragment loads groups asynchronously, so the test waits for the single group formed
		// by the two messages from one interviewer.
		idleUntil(() -> list.getAdapter().getCount() == 1);
		String row = texts(row(list, 0));
		// "|2|" is the unread badge for the two messages sent above.
		assertTrue(row, row.contains("王面试官") && row.contains("明天有空吗") && row.contains("|2|"));
		// The tip view starts PageReceiveMsgTip, and its back button must finish it.
		host.findViewById(R.id.page_message_frag_tip).performClick();
		PageReceiveMsgTip tip = open(PageReceiveMsgTip.class, shadowOf(host).getNextStartedActivity());
		tip.findViewById(R.id.page_receive_msg_tip_back).performClick();
		assertTrue(tip.isFinishing());

		// The row click starts the chat for a result; the unread badge in the row is already gone
		// before the chat page is built.
		row(list, 0).performClick();
		idleFor(10);
		Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
		assertFalse(texts(row(list, 0)).contains("|2|"));
		PageMessageDetail chat = open(PageMessageDetail.class, open);
		ListView thread = thread(chat);
		idleUntil(() -> rows(thread).contains("明天有空吗"));
		// Loading the thread makes the backend drop this user's unread flag.
		assertFalse(unread(a));

		// A message pushed while the thread is open shows there and is marked read (UpdateMsgNewCount).
		send(i, a, "下午三点");
		// A new backend message sets the unread flag again; the broadcast below copies the push
		// receiver's extras, given as alternating key/value arguments.
		assertTrue(unread(a));
		Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_PUSH_RECEIVE", "content", "下午三点",
				"createTime", System.currentTimeMillis(), "targetUserId", i);
		idleUntil(() -> !unread(a));
		assertTrue(rows(thread).contains("下午三点"));
	}

	@Test
	public void newUserChatsFromEmptyListToBothThreadsRefusingEmptyMessage() throws Exception {
		int i = interviewer("李面试官");
		int a = applicant(1);
		login(a);
		FragmentActivity host = host(MessageListFragment.class);
		// A user with no groups sees the empty text, and the tip stays hidden.
		idleUntil(() -> host.findViewById(R.id.page_message_frag_empty_text).isShown());
		assertFalse(host.findViewById(R.id.page_message_frag_tip).isShown());
		PageMessageDetail chat = chat(i, "李面试官");
		ListView thread = thread(chat);
		// The name passed in the intent appears in a thread row once the chat has loaded.
		idleUntil(() -> rows(thread).contains("李面试官"));
		EditText input = (EditText) chat.findViewById(R.id.page_message_detail_input);
		// Input of spaces only counts as empty, so it is refused with the input-hint toast and
		// nothing is sent.
		input.setText("   ");
		chat.findViewById(R.id.page_message_detail_send).performClick();
		assertEquals(chat.getString(R.string.applicant_msg_input_hint), ShadowToast.getTextOfLatestToast());

		input.setText("我想了解这个岗位");
		chat.findViewById(R.id.page_message_detail_send).performClick();
		idleUntil(() -> rows(thread).contains("我想了解这个岗位"));
		// A successful send clears the input box.
		assertEquals("", input.getText().toString());

		// Logging in as the interviewer replaces the saved user and token, so the same message
		// must reach the other side through the backend.
		login(i);
		PageMessageDetail other = chat(a, "");
		idleUntil(() -> rows(thread(other)).contains("我想了解这个岗位"));
	}

	@Test
	public void interviewerAnswersInterestWithDateFromCalendar() throws Exception {
		int i = interviewer("赵面试官");
		int a = applicant(2);
		// The applicant's interest shows on the interviewer's side as a card with the
		// msg_setting_time text.
		as(a, "/job/workflow/sendInterest", "interviewerId", "" + i);
		login(i);
		PageMessageDetail chat = chat(a, "");
		ListView thread = thread(chat);
		idleUntil(() -> rows(thread).contains(chat.getString(R.string.msg_setting_time)));
		// Accept on the card opens a calendar dialog; idleFor lets it show before it is fetched as
		// the latest dialog.
		card(thread).findViewById(R.id.item_message_detail_operation_accept).performClick();
		idleFor(10);

		Calendar day = Calendar.getInstance();
		// Two days ahead, the same offset appoint uses; the date is set inside the
		// CalendarPickerView found in the dialog's view tree.
		day.add(Calendar.DAY_OF_MONTH, 2);
		AlertDialog calendar = (AlertDialog) ShadowDialog.getLatestDialog();
		((CalendarPickerView) find(calendar.getWindow().getDecorView(), v -> v instanceof CalendarPickerView))
				.selectDate(day.getTime());
		calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time dialog follows the calendar, and 10:30 is the time expected in the record.
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		// A last confirm dialog sends the appointment.
		click(R.string.confirm);
		idleUntil(() -> rows(thread).contains(chat.getString(R.string.msg_appoint_has_send)));

		JSONObject record = record(a);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 30);
		// The values are compared in whole minutes because day keeps the current seconds and
		// milliseconds; for example 10:30:45.123 and 10:30:00.000 both divide down to the same
		// minute count.
		assertEquals(day.getTimeInMillis() / 60000, record.getLong("interviewDate") / 60000);
		// Accepting the interest sets interviewerStatus to 1.
		assertEquals(1, record.getInt("interviewerStatus"));
		View answered = card(thread);
		// Once the card is answered, its deny text turns grey 0xff979797 and the card offers the
		// view-interview text.
		assertEquals(0xff979797, ((TextView) answered.findViewById(R.id.item_message_detail_operation_deny)).getCurrentTextColor());
		assertTrue(texts(answered).contains(chat.getString(R.string.msg_view_interview)));
	}

	@Test
	public void applicantConfirmsAppointmentCard() throws Exception {
		int i = interviewer("钱面试官");
		int a = applicant(2);
		// Leaves an appointment card waiting for the applicant.
		appoint(a, i);
		login(a);
		PageMessageDetail chat = chat(i, "钱面试官");
		ListView thread = thread(chat);
		idleUntil(() -> rows(thread).contains(chat.getString(R.string.msg_agree_interviewer)));
		card(thread).findViewById(R.id.item_message_detail_operation_accept).performClick();
		idleUntil(() -> rows(thread).contains(chat.getString(R.string.msg_view_interview)));
		assertEquals(chat.getString(R.string.msg_operation_appoint_accept_success), ShadowToast.getTextOfLatestToast());
		// Confirming sets applicantStatus to 1 in the backend record.
		assertEquals(1, record(a).getInt("applicantStatus"));
	}

	/** Deny on a card: the interviewer turns an interest down, the applicant an appointment. */
	@Test
	public void denyOnCardsRefusesInterestAndCancelsAppointment() throws Exception {
		int i = interviewer("孙面试官");
		int a = applicant(2);
		as(a, "/job/workflow/sendInterest", "interviewerId", "" + i);
		login(i);
		PageMessageDetail chat = chat(a, "");
		// Denies the interest card that came from the applicant.
		deny(chat);
		idleUntil(() -> rows(thread(chat)).contains(chat.getString(R.string.msg_operation_interest_deny_success)));
		synchronized (backend.store) {
			// After the refusal, the workflow lets this applicant apply to this interviewer again.
			assertTrue(backend.store.workflow.canApply(a, i));
		}

		// A second interviewer gives the applicant a fresh appointment to cancel.
		int j = interviewer("周面试官");
		appoint(a, j);
		login(a);
		PageMessageDetail other = chat(j, "");
		deny(other);
		idleUntil(() -> rows(thread(other)).contains(other.getString(R.string.msg_operation_appoint_deny_success)));
		// Cancelling the appointment sets applicantStatus to 2.
		assertEquals(2, record(a).getInt("applicantStatus"));
	}

	@Test
	public void hiddenPagesListSystemMessagesAndTroubleReports() throws Exception {
		int i = interviewer("吴面试官");
		int a = applicant(2);
		appoint(a, i);
		// The record id is needed by the confirm and trouble calls and is checked in the feedback
		// row.
		String id = "" + record(a).getInt("recordId");
		synchronized (backend.store) {
			// Stores a 40-pixel blue PNG and points the applicant's icon at it, with the extension
			// held apart, so the feedback row has an avatar to load.
			backend.store.files.put("img/fb" + a + ".png", TestBackend.png(40, Color.BLUE));
			backend.store.accounts.get(a).info.put("iconUrl", backend.baseUrl + "/files/img/fb" + a).put("iconExt", ".png");
		}
		as(a, "/job/workflow/applicantConfirmInterview", "recordId", id);
		// The trouble message ends with the applicant id, so rows left by other tests cannot
		// match.
		as(a, "/job/workflow/interviewTrouble", "recordId", id, "message", "对方没上线" + a);
		login(i);
		// The hidden console opens with a null intent.
		PageHideClientService console = open(PageHideClientService.class, null);

		console.findViewById(R.id.page_hide_client_service_msg).performClick();
		PageMessage system = open(PageMessage.class, shadowOf(console).getNextStartedActivity());
		// On this page the tip is hidden.
		assertEquals(View.GONE, system.findViewById(R.id.page_message_tip).getVisibility());
		ListView groups = list(system.findViewById(R.id.page_message_listview));
		idleUntil(() -> rows(groups).contains("对方没上线" + a));
		// The group row carries the applicant's name, which applicant() builds from "求职者" and the
		// id.
		assertTrue(rows(groups).contains("求职者"));

		console.findViewById(R.id.page_hide_client_service_problem).performClick();
		PageHideInterviewFeedback problems = open(PageHideInterviewFeedback.class, shadowOf(console).getNextStartedActivity());
		ListView feedbacks = list(problems.findViewById(R.id.page_hide_interview_feedback_listview));
		idleUntil(() -> rows(feedbacks).contains("对方没上线" + a));
		View first = row(feedbacks, 0);
		String row = texts(first);
		// A feedback row names the reporter's role in brackets and shows the record id.
		assertTrue(row, row.contains("[求职者]") && row.contains("RecordID: " + id));
		ImageView icon = (ImageView) first.findViewById(R.id.item_hide_feedback_icon);
		// The avatar loads asynchronously; a BitmapDrawable shows it has arrived.
		idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void systemMessagePagesAreListedOnceAndReloadsStartAtTheFirst() throws Exception {
		// 21 separate applicants each send to user id 0, giving 21 groups, one more than the first
		// page of 20 rows awaited below.
		for (int k = 0; k < 21; k++) {
			send(applicant(0), 0, "求助");
		}
		login(interviewer("郑面试官"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageMessage.class);
		// A copy of the intent carries debug_system; the plain intent is reused later for a page
		// without system mode.
		PageMessage system = open(PageMessage.class, new Intent(intent).putExtra("debug_system", true));
		ListView groups = list(system.findViewById(R.id.page_message_listview));
		idleUntil(() -> groups.getAdapter().getCount() == 20);
		// The last row shown again while the next page is on its way asks for that page once.
		synchronized (backend.store) {
			groups.setSelection(19);
			idleFor(100);
			groups.setSelection(0);
			idleFor(100);
			groups.setSelection(19);
			idleFor(100);
		}
		idleUntil(() -> groups.getAdapter().getCount() > 20);
		settle();
		// If any group id were repeated, the distinct count would fall below the row count.
		assertEquals(groups.getAdapter().getCount(), distinctGroups(groups));

		// Back from a group, the first page is loaded again and replaces the list.
		groups.setSelection(0);
		row(groups, 0).performClick();
		idleFor(10);
		// Sending RESULT_OK back from the group page makes the list reload its first page, so the
		// count returns to 20.
		shadowOf(system).receiveResult(shadowOf(system).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idleUntil(() -> groups.getAdapter().getCount() == 20);

		// So does a refresh broadcast, which a page opened without system mode leaves alone.
		groups.setSelection(19);
		// Reaching the last row again loads the second page before the refresh is tested.
		idleUntil(() -> groups.getAdapter().getCount() > 20);
		groups.setSelection(0);
		PageMessage plain = open(PageMessage.class, intent);
		// Only the page in system mode reloads on this broadcast; the plain page stays empty.
		Utils.sendBroadcast2("cn.ixnoro.job.intent.action.MESSAGE_GROUP_REFRESH");
		idleUntil(() -> groups.getAdapter().getCount() == 20);
		settle();
		PullToRefreshListView pull = (PullToRefreshListView) plain.findViewById(R.id.page_message_listview);
		assertEquals(0, list(pull).getAdapter().getCount());
		// There a pull ends at once.
		pull.setRefreshing();
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
	}

	/**
	 * Counts distinct mGroupId values; for 21 rows in which one group shows twice, it returns 20.
	 */
	private static int distinctGroups(ListView list) {
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((MessageGroup) list.getAdapter().getItem(i)).mGroupId);
		}
		return ids.size();
	}

	@Test
	public void postTopicFromListRefusingEmptyOne() throws Exception {
		int a = applicant(1);
		login(a);
		// applicant(1) has base details, so the profile flag must be true.
		FragmentActivity host = topics(true);
		host.findViewById(R.id.page_topic_add).performClick();
		Intent add = shadowOf(host).getNextStartedActivityForResult().intent;
		PageAddTopic page = open(PageAddTopic.class, add);
		// Size before the post; the new topic is expected at this index.
		int before = backend.store.topics.size();
		// Sending with no text is refused with the empty-topic toast.
		page.findViewById(R.id.page_add_topic_send).performClick();
		assertEquals(page.getString(R.string.add_topic_empty_hint), ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.page_add_topic_input)).setText("面试前要准备什么？" + a);
		page.findViewById(R.id.page_add_topic_send).performClick();
		// A successful post finishes the page.
		idleUntil(page::isFinishing);
		synchronized (backend.store) {
			assertEquals(before + 1, backend.store.topics.size());
			assertEquals(a, backend.store.topics.get(before).authorId);
		}
		// Passing the page's result code back to the host makes the list reload, with the new
		// topic in row 0.
		shadowOf(host).receiveResult(add, shadowOf(page).getResultCode(), null);
		ListView list = list(host.findViewById(R.id.page_topic_listview));
		idleUntil(() -> texts(row(list, 0)).contains("面试前要准备什么？" + a));
	}

	@Test
	public void openTopicCommentAndPraiseCommentOnce() throws Exception {
		int b = applicant(1);
		// The topic id is read from data.id in the backend reply.
		int topic = as(b, "/job/topic/addTopic", "content", "转行可行吗" + b).getJSONObject("data").getInt("id");
		as(b, "/job/topic/sendComment", "topicId", "" + topic, "cmt", "我先说说");
		int a = applicant(1);
		login(a);
		FragmentActivity host = topics(true);
		ListView list = list(host.findViewById(R.id.page_topic_listview));
		idleUntil(() -> rows(list).contains("转行可行吗" + b));
		row(list, 0).performClick();
		idleFor(10);
		// peek leaves the started intent in the queue; it is reused below to send the result back.
		Intent open = shadowOf(host).peekNextStartedActivityForResult().intent;
		PageTopicDetail detail = open(PageTopicDetail.class, open);
		ListView comments = list(detail.findViewById(R.id.page_topic_detail_listview));
		idleUntil(() -> rows(comments).contains("我先说说"));

		((EditText) detail.findViewById(R.id.page_topic_detail_input)).setText("可行，我就是");
		detail.findViewById(R.id.page_topic_detail_send).performClick();
		idleUntil(() -> rows(comments).contains("可行，我就是"));
		assertEquals(detail.getString(R.string.topic_cmt_send_success), ShadowToast.getTextOfLatestToast());

		// The new comment takes row 0, so row 1 is the older comment; clicking it praises it.
		row(comments, 1).performClick();
		idleFor(10);
		// The praise count shows as a text view just before the comment text.
		assertTrue(texts(row(comments, 1)).contains("|1||我先说说|"));
		// The backend reply is checked as raw JSON text, seen by the praising user, so hasPraise
		// must be true.
		idleUntil(() -> {
			String stored = as(a, "/job/topic/getComments", "topicId", "" + topic).toString();
			return stored.contains("可行，我就是") && stored.contains("\"praiseCount\":1,\"hasPraise\":true");
		});

		// Back on the list, the topic counts both comments and the praise.
		detail.findViewById(R.id.page_topic_detail_back).performClick();
		// The detail's result intent goes back to the host, which then refreshes the topic row.
		shadowOf(host).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		idleUntil(() -> texts(row(list, 0)).contains("|3|"));
	}

	/** The first comment on a topic takes the place of the "no comments" hint. */
	@Test
	public void firstCommentReplacesTheEmptyHint() throws Exception {
		int b = applicant(1);
		as(b, "/job/topic/addTopic", "content", "没人回的话题" + b);
		login(b);
		FragmentActivity host = topics(true);
		ListView list = list(host.findViewById(R.id.page_topic_listview));
		idleUntil(() -> rows(list).contains("没人回的话题" + b));
		row(list, 0).performClick();
		idleFor(10);
		PageTopicDetail detail = open(PageTopicDetail.class, shadowOf(host).peekNextStartedActivityForResult().intent);
		View hint = detail.findViewById(R.id.page_topic_detail_empty_text);
		// With no comments the hint is shown first.
		idleUntil(hint::isShown);

		((EditText) detail.findViewById(R.id.page_topic_detail_input)).setText("我来第一个");
		detail.findViewById(R.id.page_topic_detail_send).performClick();
		idleUntil(() -> rows(list(detail.findViewById(R.id.page_topic_detail_listview))).contains("我来第一个"));
		assertFalse(hint.isShown());
	}

	/** Posting needs a base profile; an interviewer only reads topics. */
	@Test
	public void topicGatesFollowProfileAndUserType() throws Exception {
		// A profile-0 applicant lacks base details, so the flag must be false.
		login(applicant(0));
		FragmentActivity host = topics(false);
		host.findViewById(R.id.page_topic_add).performClick();
		idleFor(10);
		// Without base details, add shows FillInfoTipDialog and starts no page.
		assertTrue(ShadowDialog.getLatestDialog() instanceof FillInfoTipDialog);
		assertEquals(null, shadowOf(host).getNextStartedActivityForResult());

		login(interviewer("郑面试官"));
		FragmentActivity page = host(TopicListFragment.class);
		// For an interviewer the add button is not shown.
		assertFalse(page.findViewById(R.id.page_topic_add).isShown());
	}

	/** The topic tab, with the profile flags the main page's AutoLogin sets. */
	private static FragmentActivity topics(boolean fullBaseDetail) {
		FragmentActivity host = host(TopicListFragment.class);
		// Runs autoLogin on the host, then waits for the INTERVIEWER_FULL_INFO broadcast before
		// the profile flag is read.
		AutoLoginManager.getInstance().autoLogin(host);
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(b -> "cn.ixnoro.job.intent.action.INTERVIEWER_FULL_INFO".equals(b.getAction())));
		assertEquals(fullBaseDetail, AppConfig.getInstance().isFullApplicantBaseDetail());
		return host;
	}

	/** The applicant applies, the interviewer appoints a time two days on: a card for the applicant. */
	private void appoint(int a, int i) {
		as(a, "/job/workflow/sendInterest", "interviewerId", "" + i);
		// 2 * 86400000 ms puts the interview two days after now.
		as(i, "/job/workflow/applyToApplicant", "applicantId", "" + a, "interviewDate",
				"" + (System.currentTimeMillis() + 2 * 86400000L));
	}

	/** The applicant's latest record, as the backend holds it. */
	private JSONObject record(int a) throws Exception {
		// Reads records[0] from page 1 of the applicant's interview records.
		return as(a, "/job/workflow/getApplicantInterviewRecord", "page", "1").getJSONObject("data").getJSONArray("records").getJSONObject(0);
	}

	/** Deny on the thread's card, then the dialog's confirm. */
	private static void deny(PageMessageDetail chat) {
		ListView thread = thread(chat);
		// The card is ready once a row shows the exact text "拒绝" as a whole text view.
		idleUntil(() -> rows(thread).contains("|拒绝|"));
		card(thread).findViewById(R.id.item_message_detail_operation_deny).performClick();
		idleFor(10);
		// Confirms the dialog that opens after deny.
		click(R.string.confirm);
	}

	private boolean unread(int user) {
		synchronized (backend.store) {
			// Reads the unread flag under the store lock.
			return backend.store.workflow.hasUnread(user);
		}
	}

	private String token(int id) {
		synchronized (backend.store) {
			return backend.store.accounts.get(id).token;
		}
	}

	/** An interviewer as registerInterviewer leaves one, signed in on another device. */
	private int interviewer(String name) throws Exception {
		// Builds the account in the store without any backend call and fills the profile fields in
		// place.
		Store.Account a = TestBackend.account(2);
		synchronized (backend.store) {
			a.info.put("account", a.phone).put("phone", a.phone).put("realName", name).put("fakeName", "匿名" + a.id)
					.put("fakeIconUrl", "").put("fakeIconExt", "");
			a.ext.put("company", "某公司").put("job", "总监").put("shortIntro", "十年");
			return a.id;
		}
	}

	/** An applicant registered through the backend; profile 1: base details, 2: all an interest needs. */
	private int applicant(int profile) throws Exception {
		// Registers through the backend with a generated phone and the shared PASSWORD, so login
		// can later use them.
		int a = TestBackend.call("/job/user/registerApplicant", "account", TestBackend.phone(), "pwd", TestBackend.PASSWORD)
				.getJSONObject("data").getInt("userId");
		// Profile 1 and above adds base details, the minimum for posting topics.
		if (profile > 0) {
			as(a, "/job/user/updateApplicantBaseDetail", "name", "求职者" + a, "gender", "1", "education", "2");
		}
		// Profile 2 adds expected work and a career entry as well.
		if (profile > 1) {
			as(a, "/job/user/updateApplicantExpectWork", "jobCode", "1001", "jobCate", "1", "salary", "9000", "city", "1");
			as(a, "/job/user/updateApplicantCareer", "id", "0", "company", "甲公司", "job", "开发", "year", "2019");
		}
		return a;
	}

	/** Logs the user in as PageLogin does: the user saved, the token stored. */
	private void login(int id) throws Exception {
		String phone;
		synchronized (backend.store) {
			phone = backend.store.accounts.get(id).phone;
		}
		JSONObject reply = TestBackend.call("/job/user/login", "account", phone, "pwd", TestBackend.PASSWORD);
		// Saves the user and the token as the app would, so the app's own requests go out as this
		// user.
		JsonModelMapper.saveUserInfo(reply.getJSONObject("data").getJSONObject("user"));
		Preferences.setToken(reply.getString("token"));
	}

	private void send(int from, int to, String content) {
		as(from, "/job/msg/sendMessage", "targetUserId", "" + to, "content", content);
	}

	/** A request from this user's other device. */
	private JSONObject as(int user, String path, String... pairs) {
		// Puts the token first in the alternating key/value list; as(5, "/x", "k", "v") calls "/x"
		// with "token", the token of user 5, "k", "v".
		List<String> all = new ArrayList<String>(Arrays.asList(pairs));
		all.addAll(0, Arrays.asList("token", token(user)));
		return TestBackend.call(path, all.toArray(new String[0]));
	}

	/** The chat as PageInterviewerInfo and PageApplicantInfoNew open it. */
	private static PageMessageDetail chat(int targetUserId, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageMessageDetail.class)
				.putExtra("targetUserId", targetUserId).putExtra("targetUserName", name);
		return open(PageMessageDetail.class, intent);
	}

	private static <T extends Activity> T open(Class<T> page, Intent intent) {
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/** A tab fragment in a plain FragmentActivity, made as FragmentTabAdapter does. */
	private static FragmentActivity host(Class<? extends Fragment> type) {
		FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment before returning, so its views can be looked up at once.
		page.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, Fragment.instantiate(page, type.getName())).commitNow();
		return page;
	}

	private static ListView list(View pull) {
		// Unwraps the inner ListView; a view that is not a PullToRefreshListView makes the cast
		// fail.
		return ((PullToRefreshListView) pull).getRefreshableView();
	}

	private static ListView thread(PageMessageDetail chat) {
		return list(chat.findViewById(R.id.page_message_detail_listview));
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on each call, so a click on it
		// runs whatever listener getView attached.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rows(ListView list) {
		// Joins every row's texts, one row per line.
		String all = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			all += texts(row(list, i)) + "\n";
		}
		return all;
	}

	private static View card(ListView list) {
		// The loop has no bound; callers first wait for a card to appear.
		for (int i = 0;; i++) {
			if (row(list, i).findViewById(R.id.item_message_detail_operation).getVisibility() == View.VISIBLE) {
				return row(list, i);
			}
		}
	}

	/** The texts a view shows, each in bars. */
	private static String texts(View view) {
		// Hidden views and everything under them add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// A TextView showing "2" gives "|2|"; a layout holding "A" and "B" gives "|A||B|".
		String s = view instanceof TextView ? "|" + ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s += texts(((ViewGroup) view).getChildAt(i));
		}
		return s;
	}

	/** Clicks the latest dialog's button with this text. */
	private static void click(int text) {
		// Resolves the label from resources, then clicks the first TextView in the latest dialog
		// whose text equals it exactly.
		String label = RuntimeEnvironment.getApplication().getString(text);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				v -> v instanceof TextView && label.equals(((TextView) v).getText().toString())).performClick();
	}
}
