/*
 * Robolectric tests that build each page as an activity from a hand-made intent, drive its views,
 * and check what the shared in-process backend store holds afterwards. Every test starts from
 * TestBackend.resetApp and usually seeds accounts or records through backend calls before building
 * a page. A page's next step is followed by reading the intent it started and building that
 * activity from it. Replies to startActivityForResult are handed back with receiveResult. Backend
 * work finishes asynchronously, so tests wait with idleUntil on a visible condition and read the
 * store only while holding its lock.
 */
package cn.ixnoro.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixnoro.job.adapter.DataListAdapter;
import cn.ixnoro.job.api.JsonHelper;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.Topic;
import cn.ixnoro.job.widget.TagView;
import jobserver.JobServer;
import jobserver.Store.Account;

/** The pages of another version that nothing starts, each opened by the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {

	/**
	 * One backend instance is shared by all tests, so store reads below are made inside
	 * synchronized (backend.store) blocks.
	 */
	private final JobServer backend = TestBackend.get();

	/**
	 * Runs before every test, so no test sees the accounts, tokens or preferences left by another.
	 */
	@Before
	public void freshInstall() {
		TestBackend.resetApp();
	}

	@Test
	public void applicantRegistersInTwoSteps() {
		// A new phone number per test keeps byPhone from finding an account made earlier.
		String phone = TestBackend.phone();
		PageRegApplicantBaseInfo base = build(PageRegApplicantBaseInfo.class,
				new Intent().putExtra("account", phone).putExtra("pwd", "pw"));
		// Choice indices are zero-based rows of the choice dialog. The stored numbers asserted
		// below come from the page's own mapping of those rows.
		type(base, R.id.page_reg_applicant_real_name_input, "李四");
		choose(base, R.id.page_reg_applicant_baseinfo_gender, 1);
		choose(base, R.id.page_reg_applicant_baseinfo_workyear, 2);
		choose(base, R.id.page_reg_applicant_baseinfo_city, 0);
		choose(base, R.id.page_reg_applicant_baseinfo_education, 1);
		click(base, R.id.page_reg_applicant_baseinfo_btn);
		PageRegApplicantExtInfo ext = open(base, PageRegApplicantExtInfo.class);
		click(ext, R.id.page_reg_applicant_extinfo_job);
		tap("Java开发");
		type(ext, R.id.page_reg_applicant_extinfo_app_input, "记账本");
		click(ext, R.id.page_reg_applicant_extinfo_btn);
		// Peeking leaves the started intent in place, so next can still take and check it
		// afterwards. The wait is needed because the extinfo save returns only after the backend
		// replies.
		TestBackend.idleUntil(() -> shadowOf(ext).peekNextStartedActivity() != null);
		next(ext, PageAppointmentGuide.class);
		synchronized (backend.store) {
			Account a = backend.store.byPhone(phone);
			// All fields are joined with "|" into one string, so a single assertion shows every
			// mismatch at once. The order is name, gender, jobCode, jobCate, workYear, city,
			// education, first app.
			assertEquals("李四|2|1004|1|35|1|2|记账本", a.info.optString("realName") + "|" + a.info.optInt("gender") + "|"
					+ a.ext.optString("jobCode") + "|" + a.ext.optInt("jobCate") + "|" + a.ext.optInt("workYear") + "|"
					+ a.ext.optInt("city") + "|" + a.ext.optInt("education") + "|" + a.apps.get(0).optString("appName"));
			// The token the page stored locally must match the one the backend issued to this
			// account.
			assertEquals(a.token, Preferences.getToken());
		}
		assertEquals(1, Preferences.getUserType());
	}

	@Test
	public void interviewerRegistersWithJobsAndTags() throws Exception {
		// Appending nanoTime makes the invite code unique, so it cannot already be in
		// usedInviteCodes.
		String phone = TestBackend.phone(), code = "OV" + System.nanoTime();
		synchronized (backend.store) {
			// The code must be listed as valid in the store before the registration request
			// reaches the backend.
			backend.store.data.getJSONArray("inviteCodes").put(code);
		}
		PageRegInterviewerJob jobs = build(PageRegInterviewerJob.class, new Intent().putExtra("account", phone)
				.putExtra("pwd", "pw").putExtra("inviteCode", code).putExtra("realName", "王五").putExtra("job", "技术总监")
				.putExtra("company", "丁公司").putExtra("intro", "十年经验"));
		click(jobs, R.id.page_reg_interviewer_job_btn);
		// With no job chosen, submitting only shows this toast and starts no page.
		assertEquals("请至少选择一个职位", ShadowToast.getTextOfLatestToast());
		click(jobs, R.id.page_reg_interviewer_job_2);
		tap("Java开发");
		click(jobs, R.id.page_reg_interviewer_job_btn);
		PageRegInterviewerTag tags = open(jobs, PageRegInterviewerTag.class);
		View tag = ((TagView) tags.findViewById(R.id.page_reg_interviewer_tag_label)).getChildAt(0);
		tag.performClick();
		click(tags, R.id.page_reg_interviewer_tag_btn);
		TestBackend.idleUntil(() -> shadowOf(tags).peekNextStartedActivity() != null);
		next(tags, PageInterviewerMain.class);
		synchronized (backend.store) {
			Account a = backend.store.byPhone(phone);
			assertEquals("2|王五|丁公司|1004|1", a.userType + "|" + a.info.optString("realName") + "|"
					+ a.ext.optString("company") + "|" + a.ext.optString("jobTwo") + "|" + a.ext.optInt("jobCate2"));
			// The tag JSON is searched for the quoted code, so a match on part of a longer code
			// does not count.
			assertTrue(a.ext.optString("tag").contains(code(tag)));
			// A successful registration moves the invite code into usedInviteCodes.
			assertTrue(backend.store.usedInviteCodes.contains(code));
		}
	}

	@Test
	public void topicsAreListedAndANewOneIsPosted() {
		Account me = applicant("赵六");
		// A topic posted straight to the backend gives the list a known first row.
		TestBackend.call("/job/topic/addTopic", "token", me.token, "content", "第一个话题");
		PageTopic page = build(PageTopic.class, new Intent());
		DataListAdapter<?> topics = adapter(page, R.id.page_topic_list_listview);
		// The list fills asynchronously after the page is set up.
		TestBackend.idleUntil(() -> topics.getCount() > 0);
		assertEquals("第一个话题", ((Topic) topics.getItem(0)).mContent);

		click(page, R.id.page_topic_list_add);
		Intent add = next(page, PageAddTopic.class);
		PageAddTopic form = build(PageAddTopic.class, add);
		type(form, R.id.page_add_topic_input, "新话题");
		click(form, R.id.page_add_topic_send);
		TestBackend.idleUntil(form::isFinishing);
		// The form's own result code is passed back to the list page, which reloads. The new topic
		// is then expected as the first row.
		shadowOf(page).receiveResult(add, shadowOf(form).getResultCode(), null);
		TestBackend.idleUntil(() -> "新话题".equals(((Topic) topics.getItem(0)).mContent));
	}

	@Test
	public void interviewerListPageListsTheInterviewers() {
		interviewer("面试官乙", "1001");
		applicant("钱七");
		PageInterviewerList page = build(PageInterviewerList.class, new Intent());
		DataListAdapter<?> list = adapter(page, R.id.page_interviewer_listview);
		TestBackend.idleUntil(() -> list.getCount() > 0);
		click(page, R.id.page_interviewer_list_main_back);
		assertTrue(page.isFinishing());
	}

	@Test
	public void applicantPageShowsTheProfileAndItsEditorSavesIt() {
		// Extra key/value pairs after the name go straight into updateUserInfo.
		Account me = applicant("孙七", "jobCode", "1004", "jobCate", "1", "age", "25");
		PageApplicant page = applicantPage();
		assertEquals("孙七", text(page, R.id.page_applicant_name));
		click(page, R.id.page_applicant_edit);
		Intent edit = next(page, PageApplicantBaseInfo.class);
		PageApplicantBaseInfo form = build(PageApplicantBaseInfo.class, edit);
		// The editor is filled from the intent the applicant page sent, including age 25.
		assertEquals("25", text(form, R.id.page_applicant_edit_age));
		type(form, R.id.page_applicant_edit_name, "孙小七");
		choose(form, R.id.page_applicant_edit_city_view, 2);
		click(form, R.id.page_applicant_edit_save);
		TestBackend.idleUntil(form::isFinishing);
		synchronized (backend.store) {
			assertEquals("孙小七|3|25|1004", me.info.optString("realName") + "|" + me.ext.optInt("city") + "|"
					+ me.ext.optInt("age") + "|" + me.ext.optString("jobCode"));
		}
		// Returning the form's result intent lets the page refresh its name without another
		// backend load.
		shadowOf(page).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		assertEquals("孙小七", text(page, R.id.page_applicant_name));
		// The job text is derived from jobCode 1004 with jobCate 1, shown as Java开发.
		assertEquals("Java开发", text(page, R.id.page_applicant_job));
	}

	@Test
	public void extInfoSavesTheChosenTagsAndKeepsTheApps() {
		Account me = applicant("郑八", "jobCode", "1004", "jobCate", "1");
		// id "0" with an app name creates the first app, which the ext page must show and keep.
		TestBackend.call("/job/user/updateApplicantApp", "token", me.token, "id", "0", "appName", "记账本");
		PageApplicant page = applicantPage();
		click(page, R.id.page_applicant_ext_info);
		PageApplicantExtInfo ext = open(page, PageApplicantExtInfo.class);
		assertEquals("记账本", text(ext, R.id.page_applicant_extinfo_app_name1));
		View tag = ((TagView) ext.findViewById(R.id.page_applicant_extinfo_tag_label)).getChildAt(0);
		tag.performClick();
		click(ext, R.id.page_applicant_extinfo_save);
		TestBackend.idleUntil(ext::isFinishing);
		synchronized (backend.store) {
			assertTrue(me.ext.optString("tag").contains(code(tag)));
			assertEquals("记账本", me.apps.get(0).optString("appName"));
		}
	}

	@Test
	public void applicationFormSendsJobAndTimesThenTakesTheSkypeAccount() {
		Account iv = interviewer("面试官丙", "1004");
		Account me = applicant("周八", "iconUrl", "img/zhou", "iconExt", ".png");
		// Keeps the locally stored icon URL equal to the one the backend holds for this applicant.
		Preferences.setIconUrl("img/zhou");
		PageApplyInterview form = build(PageApplyInterview.class, new Intent());
		click(form, R.id.page_apply_interview_submit_btn);
		// Submitting before a job is chosen shows only this toast.
		assertEquals("请选择职位", ShadowToast.getTextOfLatestToast());
		click(form, R.id.page_apply_interview_job);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_choose_job_list_content)).getChildAt(0).performClick();
		assertEquals("Java开发", text(form, R.id.page_apply_interview_job));
		click(form, R.id.page_apply_interview_start_time);
		pickTime(form, 9, 30);
		click(form, R.id.page_apply_interview_end_time);
		pickTime(form, 18, 0);
		click(form, R.id.page_apply_interview_week_6);
		click(form, R.id.page_apply_interview_submit_btn);
		TestBackend.idleUntil(form::isFinishing);
		Intent done = next(form, PageApplyComplete.class);
		synchronized (backend.store) {
			// Only week_6 is clicked, yet 1 through 6 are expected, so the form starts with days
			// 1–5 selected. The times are sent zero-padded, for example 9:30 becomes 09:30.
			assertEquals("1004|09:30|18:00|1,2,3,4,5,6", me.ext.optString("applyJobCode") + "|" + me.ext.optString("applySTime")
					+ "|" + me.ext.optString("applyETime") + "|" + me.ext.optString("applyWeek"));
		}
		// The apply call must have created a record visible in the interviewer's appointment list.
		assertNotNull(record(iv, me));
		PageApplyComplete complete = build(PageApplyComplete.class, done);
		type(complete, R.id.page_apply_complete_skype, "skype_zhou");
		click(complete, R.id.page_apply_complete_submit_btn);
		TestBackend.idleUntil(complete::isFinishing);
		synchronized (backend.store) {
			assertEquals("skype_zhou", me.info.optString("skypeAccount"));
		}
		// The page also saves the Skype account locally after the backend accepts it.
		assertEquals("skype_zhou", Preferences.getSkypeAccount());
	}

	@Test
	public void appointedApplicantIsGivenATimeFromTheList() throws Exception {
		Account iv = interviewer("面试官丁", "1002");
		Account ap = applicant("吴九");
		// A record exists before the interviewer's list page loads, so the list shows exactly one
		// row.
		TestBackend.call("/job/workflow/apply", "token", ap.token, "jobcode", "1002", "cateid", "1", "startTime", "09:00",
				"week", "1,2,3");
		login(iv);
		PageAppointApplicant list = build(PageAppointApplicant.class, new Intent());
		Intent open = openRow(list, R.id.page_appoint_applicant_listview);
		PageApplicantInfo info = applicantInfo(open, "接受预约");
		// The week string 1,2,3 is shown as weekday names.
		assertEquals("周一,周二,周三", text(info, R.id.page_applicant_info_week));
		click(info, R.id.page_applicant_info_submit_btn);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Gives the date picker dialog time to attach before it is looked up by tag.
		TestBackend.idleFor(10);
		DatePickerDialog date = (DatePickerDialog) info.getSupportFragmentManager().findFragmentByTag("datepicker");
		// Tomorrow is among the days the picker shows, and the user taps it.
		assertTrue(date.getMinYear() <= day.get(Calendar.YEAR) && day.get(Calendar.YEAR) <= date.getMaxYear());
		date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getView().findViewById(R.id.done).performClick();
		pickTime(info, 10, 0);
		tap("确定");
		TestBackend.idleUntil(info::isFinishing);
		JSONObject record = record(iv, ap);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 0);
		// Times are compared in whole minutes, because day still carries the seconds and
		// milliseconds of now. For example, 10:00:37.123 and 10:00:00.000 both divide to the same
		// minute.
		assertEquals(day.getTimeInMillis() / 60000, record.getLong("interviewDate") / 60000);
		// After the interviewer picks a time, the statuses read applicant 0 and interviewer 1.
		assertEquals("0|1", record.getInt("applicantStatus") + "|" + record.getInt("interviewerStatus"));
		// The list reloads: the applicant waits no more.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		TestBackend.idleUntil(() -> list.findViewById(R.id.page_appoint_applicant_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void confirmingApplicantsInterviewIsCancelledFromTheList() throws Exception {
		Account iv = interviewer("面试官戊", "1003");
		Account ap = applicant("冯十");
		TestBackend.call("/job/workflow/apply", "token", ap.token, "jobcode", "1003", "cateid", "1", "week", "6,7");
		TestBackend.call("/job/workflow/applyApplicantInterview", "token", iv.token, "recordId",
				String.valueOf(record(iv, ap).getInt("recordId")), "interviewDate", String.valueOf(System.currentTimeMillis() + 86400000L));
		login(iv);
		PageConfirmingApplicant list = build(PageConfirmingApplicant.class, new Intent());
		PageApplicantInfo info = applicantInfo(openRow(list, R.id.page_confirming_applicant_listview), "取消面试");
		click(info, R.id.page_applicant_info_submit_btn);
		tap("确定");
		TestBackend.idleUntil(info::isFinishing);
		// Cancelling sets interviewerStatus to 2 on the same record.
		assertEquals(2, record(iv, ap).getInt("interviewerStatus"));
	}

	@Test
	public void interviewerEditorSavesProfileJobsTagsAndCareers() {
		// An empty job leaves the job choice for the editor to fill.
		Account iv = login(interviewer("面试官己", ""));
		TestBackend.call("/job/user/updateInterviewerCareer", "token", iv.token, "id", "0", "company", "乙公司", "job", "架构师",
				"startYear", "2010", "endYear", "2015");
		JSONObject detail = TestBackend.call("/job/user/getUserDetail", "token", iv.token).optJSONObject("data");
		// The intent extras are parsed from getUserDetail the same way a caller would build them,
		// so the page sees real backend data.
		PageInterviewerBaseInfo page = build(PageInterviewerBaseInfo.class, new Intent()
				.putExtra("interviewer", JsonModelMapper.parseInterviewer(detail.optJSONObject("user")))
				.putExtra("careerList", JsonModelMapper.parseCareers(JsonHelper.getObjectList(detail, "careerList"))));
		// One career row per career in the list; a single career was added above.
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.page_interviewer_baseinfo_career_list)).getChildCount());
		type(page, R.id.page_interviewer_baseinfo_job, "技术总监");
		type(page, R.id.page_interviewer_baseinfo_company, "己公司");
		type(page, R.id.page_interviewer_baseinfo_skype_account, "skype_ji");
		click(page, R.id.page_interviewer_baseinfo_edit_job);
		Intent edit = next(page, PageInterviewerJob.class);
		PageInterviewerJob jobs = build(PageInterviewerJob.class, edit);
		click(jobs, R.id.page_interviewer_job_1);
		tap("Java开发");
		click(jobs, R.id.page_interviewer_job_back);
		// The jobs page's back button sets the result forwarded here, which updates the shown job.
		shadowOf(page).receiveResult(edit, shadowOf(jobs).getResultCode(), shadowOf(jobs).getResultIntent());
		assertEquals("Java开发", text(page, R.id.page_interviewer_baseinfo_job_txt));
		View tag = ((TagView) page.findViewById(R.id.page_interviewer_baseinfo_tag_label)).getChildAt(0);
		tag.performClick();
		click(page, R.id.page_interviewer_baseinfo_save);
		TestBackend.idleUntil(page::isFinishing);
		synchronized (backend.store) {
			assertEquals("技术总监|己公司|skype_ji|1004|1|乙公司", iv.ext.optString("job") + "|" + iv.ext.optString("company") + "|"
					+ iv.info.optString("skypeAccount") + "|" + iv.ext.optString("jobOne") + "|" + iv.ext.optInt("jobCate1")
					+ "|" + iv.careers.get(0).optString("company"));
			assertTrue(iv.ext.optString("tag").contains(code(tag)));
		}
	}

	// ---------------------------------------------------------------- helpers

	/** A tag label's code ("cateId#code") as the tag JSON holds it. */
	private static String code(View tag) {
		// substring(2) drops the first two characters, a one-digit cateId and '#'. The rest is
		// wrapped in quotes, so "1#x" becomes "\"x\"".
		return "\"" + tag.getTag().toString().substring(2) + "\"";
	}

	/** An applicant registered through the backend, logged in, with the profile fields the old form sends. */
	private Account applicant(String name, String... fields) {
		String token = TestBackend.call("/job/user/registerApplicant", "account", TestBackend.phone(), "pwd", "pw").optString("token");
		// The pairs list alternates key and value, so fields must have an even count.
		List<String> pairs = new ArrayList<String>(Arrays.asList("token", token, "name", name));
		pairs.addAll(Arrays.asList(fields));
		TestBackend.call("/job/user/updateUserInfo", pairs.toArray(new String[0]));
		synchronized (backend.store) {
			// Logs in the stored account for this token, so pages act as this applicant.
			return login(backend.store.byToken(token));
		}
	}

	/** An interviewer made in the store (registering takes an invite code) who interviews for the job. */
	private Account interviewer(String name, String job) {
		// userType 2 is the interviewer type, as the interviewer registration test asserts.
		Account a = TestBackend.account(2);
		// Only jobCode1 and jobCate1 are set; jobCate1 is always 1 here.
		TestBackend.call("/job/user/updateUserInfo", "token", a.token, "name", name, "jobCode1", job, "jobCate1", "1");
		return a;
	}

	private static Account login(Account a) {
		TestBackend.logIn(a);
		return a;
	}

	/** The interviewer's record with the applicant, as the interviewer's pages read it. */
	private static JSONObject record(Account iv, Account ap) {
		// The records are read through the same call the interviewer's pages use, so they match
		// what those pages show.
		JSONObject reply = TestBackend.call("/job/workflow/getAllAppointApplicant", "token", iv.token);
		for (JSONObject r : JsonHelper.getObjectList(reply.optJSONObject("data"), "records")) {
			if (r.optJSONObject("baseUser").optInt("id") == ap.id) {
				return r;
			}
		}
		// Returns null when no record links the two, so callers that read fields straight from it
		// need a record to exist.
		return null;
	}

	private PageApplicant applicantPage() {
		PageApplicant page = build(PageApplicant.class, new Intent());
		// Waits until the profile has loaded, shown by a non-empty job field.
		TestBackend.idleUntil(() -> !text(page, R.id.page_applicant_job).isEmpty());
		return page;
	}

	/** Waits for the list's one row and taps it; returns the intent it sends. */
	private static Intent openRow(Activity page, int list) {
		DataListAdapter<?> rows = adapter(page, list);
		// Waiting for exactly one row ensures index 0 is the seeded record.
		TestBackend.idleUntil(() -> rows.getCount() == 1);
		// getView with no recycled view builds a fresh row, whose click starts the info page.
		rows.getView(0, null, null).performClick();
		// Gives the click's handler time to start the activity before next reads it.
		TestBackend.idleFor(10);
		return next(page, PageApplicantInfo.class);
	}

	/** The applicant page the list opens, once its record has loaded and it offers the action. */
	private static PageApplicantInfo applicantInfo(Intent open, String action) {
		PageApplicantInfo info = build(PageApplicantInfo.class, open);
		// The button text appears only after the record loads. Matching it to the action also
		// checks the page chose the right mode for the record's state.
		TestBackend.idleUntil(() -> action.equals(text(info, R.id.page_applicant_info_submit_btn)));
		return info;
	}

	private static DataListAdapter<?> adapter(Activity page, int list) {
		// The pull-to-refresh widget wraps the ListView that actually holds the adapter.
		ListView view = ((PullToRefreshListView) page.findViewById(list)).getRefreshableView();
		return (DataListAdapter<?>) view.getAdapter();
	}

	/** Sets the time in the open time picker and taps its done button. */
	private static void pickTime(FragmentActivity page, int hour, int minute) {
		// The idle before lets the dialog fragment attach. The idle after lets the done click
		// deliver the time to the page.
		TestBackend.idleFor(10);
		View picker = ((TimePickerDialog) page.getSupportFragmentManager().findFragmentByTag("timepicker")).getView();
		((RadialPickerLayout) picker.findViewById(R.id.time_picker)).setTime(hour, minute);
		picker.findViewById(R.id.done_button).performClick();
		TestBackend.idleFor(10);
	}

	/** Opens the choice list by its field and taps row i. */
	private static void choose(Activity page, int field, int i) {
		// Clicking the field opens a choice dialog; rows are read from the latest dialog, so only
		// one may be open at a time.
		click(page, field);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_choose_list_content)).getChildAt(i).performClick();
	}

	/** Taps the text in the open dialog. */
	private static void tap(String text) {
		// Searches the whole dialog window for a TextView whose text equals the given text, then
		// clicks it.
		TestBackend.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).performClick();
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume, so its views are ready when
		// this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// The intent the page started is checked and then used to build the next page, as the app
		// would.
		return build(type, next(from, type));
	}

	private static Intent next(Activity from, Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so each started page can be taken
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test if the page started a different activity than expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
	}

	private static void type(Activity page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
