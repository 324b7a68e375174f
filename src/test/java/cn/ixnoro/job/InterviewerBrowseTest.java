/*
 * Robolectric tests of how an applicant browses interviewers: the paged list on PageMain's second
 * tab, the interviewer page with its careers and jobs, the job page opened from it, and applying
 * for an interview with a complete or incomplete profile. Helpers first build accounts in the
 * shared backend through its endpoints. The applicant is then logged in on the device by storing
 * its token and running AutoLogin, so pages load as they would for a real user. Tests open pages,
 * wait with TestBackend.idleUntil for the UI to fill from the backend, and check texts, started
 * intents and the backend's workflow.
 */
package cn.ixnoro.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.ixnoro.job.adapter.InterviewerAdapter;
import cn.ixnoro.job.api.JsonModelMapper;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.image.ImageLoader;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.util.AutoLoginManager;
import cn.ixnoro.job.widget.FillInfoTipDialog;
import cn.ixnoro.job.widget.ItemCareerView;
import cn.ixnoro.job.widget.ItemJobInfo;
import cn.ixnoro.job.widget.TagView;
import jobserver.JobServer;
import jobserver.Store.Account;

@RunWith(RobolectricTestRunner.class)
public class InterviewerBrowseTest {

	private final JobServer backend = TestBackend.get();

	@Before
	public void freshInstall() {
		TestBackend.resetApp();
	}

	@Test
	public void tabListsInterviewersLoadsNextPagesAndReloadsOnPull() {
		// Twenty plain interviewers plus the full one make at least 21, so the list needs more
		// than one page.
		for (int i = 0; i < 20; i++) {
			interviewer("面试官" + i);
		}
		Account shown = fullInterviewer();
		applicant(0);
		// Taken after all accounts exist; the adapter's rows are compared by position against this
		// list.
		List<Account> all = interviewers();

		PageMain main = Robolectric.buildActivity(PageMain.class).setup().get();
		((ViewPager) main.findViewById(R.id.page_main_viewpage)).setCurrentItem(1);
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.page_interviewer_listview);
		ListView list = pull.getRefreshableView();
		InterviewerAdapter adapter = (InterviewerAdapter) list.getAdapter();
		// The first page holds 20 rows.
		TestBackend.idleUntil(() -> adapter.getCount() == 20);
		for (int i = 0; i < 20; i++) {
			assertEquals(all.get(i).id, adapter.getItem(i).mUserId);
		}
		// Each time the last row comes into view, the next page is appended.
		while (adapter.getCount() < all.size()) {
			// Next page size, e.g. with 21 interviewers and 20 rows shown, min(40, 21) = 21, so
			// the last page may be short.
			int expected = Math.min(adapter.getCount() + 20, all.size());
			list.setSelection(adapter.getCount() - 1);
			TestBackend.idleUntil(() -> adapter.getCount() == expected);
		}
		// The full interviewer's position in backend order is also its row in the adapter.
		int at = all.indexOf(shown);
		assertEquals(shown.id, adapter.getItem(at).mUserId);
		View row = adapter.getView(at, null, list);
		assertEquals("面试官甲", text(row, R.id.item_interviewer_name));
		assertEquals("[甲公司技术总监]", text(row, R.id.item_interviewer_job));
		assertEquals("后端开发", text(row, R.id.item_interviewer_job_name1));
		// Only one job was set for this interviewer, so the second job slot is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.item_interviewer_job_2).getVisibility());
		ImageView icon = (ImageView) row.findViewById(R.id.item_interviewer_icon);
		// Width 30 matches the icon fullInterviewer put in the store, so the downloaded image has
		// been drawn.
		TestBackend.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 30);

		row.performClick();
		TestBackend.idleFor(10);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PageInterviewerInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(shown.id, ((Interviewer) open.getSerializableExtra("interviewer")).mUserId);

		// Pulling down at the top of the list asks for page 1 again, which replaces all rows.
		list.setSelection(0);
		TestBackend.idleFor(100);
		// Every event shares one timestamp. The gesture goes down at y=10, moves in 60-pixel steps
		// through 40, 100, ... 400 and lifts at 400, a drag the test expects to start a refresh.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 60) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// Back to 20 rows: page 1 replaced the pages appended above.
		TestBackend.idleUntil(() -> adapter.getCount() == 20);
	}

	@Test
	public void interviewerPageShowsDetailsCareersAndJobsAndOpensAJob() {
		Account iv = fullInterviewer();
		applicant(0);
		PageInterviewerInfo page = open(iv);
		assertEquals("面试官甲", text(page, R.id.page_interviewer_info_name));
		assertEquals("甲公司技术总监", text(page, R.id.page_interviewer_info_companyjob));
		assertEquals("十年后端经验", text(page, R.id.page_interviewer_info_desc_txt));
		assertEquals("wx_jia", text(page, R.id.page_interviewer_info_wechat_txt));
		assertEquals("甲科技有限公司", text(page, R.id.page_interviewer_info_company_name));
		// fullInterviewer sent peopleCount 2; the page is expected to show it as this range.
		assertEquals("20-99人", text(page, R.id.page_interviewer_info_people_count));
		assertEquals("做软件的公司", text(page, R.id.page_interviewer_info_company_desc_txt));
		assertEquals("申请面试", text(page, R.id.page_interviewer_info_btn));
		ViewGroup careers = (ViewGroup) page.findViewById(R.id.page_interviewer_info_career_list);
		assertEquals(1, careers.getChildCount());
		ItemCareerView career = (ItemCareerView) careers.getChildAt(0);
		assertEquals("乙公司", text(career, R.id.item_career_view_company));
		assertEquals("2010 - 2015", text(career, R.id.item_career_view_year));
		ViewGroup jobs = (ViewGroup) page.findViewById(R.id.page_interviewer_info_job_list);
		assertEquals(1, jobs.getChildCount());
		ItemJobInfo job = (ItemJobInfo) jobs.getChildAt(0);
		assertEquals("后端开发", text(job, R.id.item_job_info_content));
		assertEquals("10k-20k", text(job, R.id.item_job_info_salary));

		job.performClick();
		TestBackend.idleFor(10);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(PageJobInfo.class.getName(), next.getComponent().getClassName());
		// The job page is built from the intent the click started, as the app would open it.
		PageJobInfo jobPage = Robolectric.buildActivity(PageJobInfo.class, next).setup().get();
		assertEquals("后端开发", text(jobPage, R.id.page_job_info_name));
		assertEquals("[北京海淀]", text(jobPage, R.id.page_job_info_city));
		assertEquals("10k-20k", text(jobPage, R.id.page_job_info_salary));
		assertEquals("写服务端", text(jobPage, R.id.page_job_info_desc_txt));
		TagView tags = (TagView) jobPage.findViewById(R.id.page_job_info_tag_label);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tags.getChildCount(); i++) {
			labels.add(((TextView) tags.getChildAt(i)).getText().toString());
		}
		// Tags in order: education, work years, then the tag named in the job's tag JSON.
		assertEquals("[本科, 经验3-5年, Java]", labels.toString());
	}

	@Test
	public void applyWithCompleteProfileIsStoredAndTurnsButtonToMessage() {
		Account iv = fullInterviewer();
		Account me = applicant(3);
		PageInterviewerInfo page = open(iv);
		// A second page opened before applying, so it still offers to apply after the first one
		// has.
		PageInterviewerInfo other = open(iv);
		page.findViewById(R.id.page_interviewer_info_btn).performClick();
		TestBackend.idleUntil(() -> "已标记为感兴趣".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (backend.store) {
			// canApply turning false shows the application reached the backend.
			assertFalse(backend.store.workflow.canApply(me.id, iv.id));
		}
		assertEquals("发私信", text(page, R.id.page_interviewer_info_btn));

		// A page opened before still offers to apply: the backend answers that it is sent already.
		other.findViewById(R.id.page_interviewer_info_btn).performClick();
		TestBackend.idleUntil(() -> "已经标记过感兴趣了".equals(ShadowToast.getTextOfLatestToast()));
		// Opened now, the page offers a chat with the interviewer instead.
		PageInterviewerInfo again = open(iv);
		assertEquals("发私信", text(again, R.id.page_interviewer_info_btn));
		again.findViewById(R.id.page_interviewer_info_btn).performClick();
		// Read without idling: the test expects the chat to start at once on click.
		Intent chat = shadowOf(again).getNextStartedActivity();
		assertEquals(PageMessageDetail.class.getName(), chat.getComponent().getClassName());
		assertEquals(iv.id, chat.getIntExtra("targetUserId", 0));
	}

	@Test
	public void applyWithIncompleteProfileWalksToTheFirstMissingPart() {
		Account iv = fullInterviewer();
		// Only base details are filled, so the expectation part is the first one missing.
		Account me = applicant(1);
		PageInterviewerInfo page = open(iv);
		page.findViewById(R.id.page_interviewer_info_btn).performClick();
		FillInfoTipDialog dialog = (FillInfoTipDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dlg_fill_info_tip_ok).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(PageApplicantWork.class.getName(), next.getComponent().getClassName());
		assertEquals("PageInterviewerInfo", next.getStringExtra("from"));
		synchronized (backend.store) {
			// No application may have been stored when the profile is incomplete.
			assertTrue(backend.store.workflow.canApply(me.id, iv.id));
		}
	}

	/** The interviewer page as the list opens it, once the app knows its user (AutoLogin) and the page has loaded. */
	private PageInterviewerInfo open(Account iv) {
		// The Interviewer extra is parsed from the account's user JSON by JsonModelMapper.
		Intent intent = new Intent().putExtra("interviewer", JsonModelMapper.parseInterviewer(iv.toUser()));
		PageInterviewerInfo page = Robolectric.buildActivity(PageInterviewerInfo.class, intent).setup().get();
		// The action button becomes visible only once the page has loaded.
		TestBackend.idleUntil(() -> page.findViewById(R.id.page_interviewer_info_btn).getVisibility() == View.VISIBLE);
		return page;
	}

	private static String text(Activity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The interviewers the backend lists, in its order. */
	private List<Account> interviewers() {
		List<Account> all = new ArrayList<Account>();
		synchronized (backend.store) {
			for (Account a : backend.store.accounts.values()) {
				// Type 2 is the interviewer type that TestBackend.account(2) creates.
				if (a.userType == 2) {
					all.add(a);
				}
			}
		}
		return all;
	}

	@Test
	public void photoShownSmallFirstIsShownWholeAtFullSize() {
		synchronized (backend.store) {
			// A 120-pixel image is stored as img/whole.png while the URL names whole_200.png; the
			// test expects that URL to serve the stored image.
			backend.store.files.put("img/whole.png", TestBackend.png(120, Color.BLUE));
		}
		String url = backend.baseUrl + "/files/img/whole_200.png";
		ImageView small = new ImageView(RuntimeEnvironment.getApplication());
		ImageView whole = new ImageView(RuntimeEnvironment.getApplication());
		// Shown with size 30 first; the test expects a scaled-down bitmap narrower than 120.
		ImageLoader.getInstance().displayImage(url, small, 30);
		TestBackend.idleUntil(() -> small.getDrawable() instanceof BitmapDrawable);
		// Same URL without a size must give the full 120-pixel bitmap, not the small one decoded
		// before.
		ImageLoader.getInstance().displayImage(url, whole);
		TestBackend.idleUntil(() -> whole.getDrawable() instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) small.getDrawable()).getBitmap().getWidth() < 120);
		assertEquals(120, ((BitmapDrawable) whole.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * An interviewer made in the store (registration would take an invite code) and logged in,
	 * with a name set through its profile endpoint.
	 */
	private Account interviewer(String name) {
		// Type 2 makes an interviewer directly in the store; its token is then used for the
		// profile call.
		Account a = TestBackend.account(2);
		TestBackend.call("/job/user/updateInterviewerPrivateInfo", "token", a.token, "name", name);
		return a;
	}

	/** An interviewer with photo, details, a career, a company and one job opening. */
	private Account fullInterviewer() {
		Account a = interviewer("面试官甲");
		synchronized (backend.store) {
			// The icon file is stored as img/iv<id>.png, while the profile below sends the URL
			// without extension plus iconExt ".png".
			backend.store.files.put("img/iv" + a.id + ".png", TestBackend.png(30, Color.BLUE));
		}
		String t = a.token;
		TestBackend.call("/job/user/updateInterviewerPrivateInfo", "token", t, "name", "面试官甲",
				"iconUrl", backend.baseUrl + "/files/img/iv" + a.id, "iconExt", ".png", "intro", "十年后端经验",
				"wechat", "wx_jia", "skype", "qq_jia");
		TestBackend.call("/job/user/updateInterviewerBaseDetail", "token", t, "company", "甲公司", "job", "技术总监",
				"shortIntro", "招后端");
		TestBackend.call("/job/user/updateInterviewerCareer", "token", t, "id", "0", "company", "乙公司", "job", "架构师",
				"startYear", "2010", "endYear", "2015");
		// The reply is kept because the job below needs the enterprise id it returns.
		JSONObject company = TestBackend.call("/job/user/updateInterviewerCompany", "token", t, "id", "0",
				"name", "甲科技有限公司", "peopleCount", "2", "website", "jia.example", "desc", "做软件的公司");
		TestBackend.call("/job/user/updateInterviewerJobInfo", "token", t, "id", "0",
				"enterpriseId", String.valueOf(company.optJSONObject("data").optJSONObject("enterprise").optInt("id")),
				"customJobName", "后端开发", "salary", "3", "education", "2", "workYear", "35", "address", "北京海淀",
				"desc", "写服务端", "tag", "[{\"cateId\":1,\"code\":\"java\",\"name\":\"Java\"}]");
		return a;
	}

	/**
	 * An applicant registered through the backend and stored as the app stores a registration,
	 * with the first parts of base details, expectation and a career. The app learns how complete
	 * the profile is from AutoLogin, as at the start of its main page.
	 */
	private Account applicant(int parts) {
		// System.nanoTime keeps each registered account number distinct.
		JSONObject reply = TestBackend.call("/job/user/registerApplicant", "account", "198" + System.nanoTime(), "pwd", "pw");
		String token = reply.optString("token");
		if (parts > 0) {
			TestBackend.call("/job/user/updateApplicantBaseDetail", "token", token, "name", "张三", "gender", "1",
					"education", "2");
		}
		if (parts > 1) {
			TestBackend.call("/job/user/updateApplicantExpectWork", "token", token, "jobCode", "java", "jobCate", "1",
					"salary", "15", "city", "1");
		}
		if (parts > 2) {
			TestBackend.call("/job/user/updateApplicantCareer", "token", token, "id", "0", "company", "丙公司",
					"job", "工程师", "year", "3", "jobDesc", "开发");
		}
		Preferences.setToken(token);
		Preferences.setUserId(reply.optJSONObject("data").optInt("userId"));
		Preferences.setUserType(1);
		AppConfig.getInstance().setHasHandleLogout(false);
		// Set to the opposite of the expected outcome, so the wait below only ends once AutoLogin
		// has written its own value: true for parts 0, false otherwise.
		AppConfig.getInstance().setFullApplicantBaseDetail(parts == 0);
		// AutoLogin runs with a freshly built login page as its activity.
		AutoLoginManager.getInstance().autoLogin(Robolectric.buildActivity(PageLoginEntry.class).setup().get());
		// Relational > binds tighter than ==, so this reads isFullApplicantBaseDetail() == (parts
		// > 0), e.g. parts 3 waits for true.
		TestBackend.idleUntil(() -> AppConfig.getInstance().isFullApplicantBaseDetail() == parts > 0);
		synchronized (backend.store) {
			// The account is looked up by the stored token, so the caller gets the same account
			// the device is logged in as.
			return backend.store.byToken(Preferences.getToken());
		}
	}
}
