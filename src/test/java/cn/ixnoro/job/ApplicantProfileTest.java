/*
 * Drives the applicant's profile screens end to end against the in-process backend: each test
 * registers a fresh applicant, sometimes seeds data straight through the backend's HTTP calls,
 * then opens PageApplicantNew and steps through its editor pages. An editor page is reached with
 * open, which builds the activity from the intent the profile started for a result, and is closed
 * with save or returnResult, which feed that page's result back so the profile reloads. What the
 * screens show is checked against the account held in backend.store, always read under that
 * store's lock. Dialogs are answered by finding the latest shown dialog and clicking inside it.
 */
package cn.ixnoro.job;

import static cn.ixnoro.job.R.id.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.widget.ProgressPieDialog;
import jobserver.JobServer;
import jobserver.Store.Account;

@RunWith(RobolectricTestRunner.class)
public class ApplicantProfileTest {

	/**
	 * Static, so it keeps counting across the per-test instances JUnit makes: the first test
	 * registers 13900081101, the next 13900081102, and so on, so no test reuses an account.
	 */
	private static int phones = 0;

	private final JobServer backend = TestBackend.get();
	private String token;
	private Account account;

	/** An applicant logged in as registration leaves it. */
	@Before
	public void logIn() throws Exception {
		TestBackend.resetApp();
		// Registration returns the token and userId that the app would otherwise store after
		// signing up; they are written to Preferences so the screens call the backend as this
		// user.
		JSONObject reply = TestBackend.call("/job/user/registerApplicant", "account", "13900081" + (100 + ++phones), "pwd", "secret");
		token = reply.getString("token");
		Preferences.setToken(token);
		Preferences.setUserId(reply.getJSONObject("data").getInt("userId"));
		Preferences.setUserType(1);
		synchronized (backend.store) {
			// The Account object is the live store entry, so later assertions on it see what the
			// app's saves wrote.
			account = backend.store.byToken(token);
		}
	}

	@Test
	public void profileShowsBackendStateWithHintOnEachIncompleteTab() {
		// Seeded before the screen opens so its first detail load already has them. Gender 1 shows
		// as 男, education 2 as 本科 and city 1 as 上海, the codes the assertions below rely on.
		post("updateApplicantBaseDetail", "name", "张三", "gender", "1", "education", "2", "workYear", "3");
		post("updateApplicantExpectWork", "jobCode", "1001", "jobCate", "1", "salary", "15", "city", "1");
		post("updateApplicantSelfIntro", "selfIntroTitle", "安卓老兵", "selfIntro", "五年安卓");
		post("updateApplicantCareer", "id", "0", "company", "甲公司", "job", "开发", "year", "2010-2015");
		post("updateApplicantApp", "id", "0", "appName", "记账本", "packageName", "a.b");

		PageApplicantNew profile = openProfile();
		assertEquals("张三", text(profile, frag_applicant_new_name));
		assertEquals("男 | 本科 | 工作年限：3年经验", text(profile, frag_applicant_base_detail_base_detail_txt));
		assertEquals("上海 | 15K | Android开发", text(profile, frag_applicant_base_detail_expect_work_txt));
		assertEquals("五年安卓", text(profile, frag_applicant_base_detail_self_intro_info_text));
		assertEquals(View.VISIBLE, shown(profile, frag_applicant_base_detail_apply_time_hint));
		assertEquals("甲公司", text(profile, item_applicant_career_company));
		assertEquals("记账本", text(profile, frag_applicant_career_app_name1));
		assertEquals(View.VISIBLE, shown(profile, frag_applicant_career_education_empty_add));
		// Tab 0 lacks the apply time, tab 1 the education; neither counts for the full profile.
		assertTrue(hint(profile, 0));
		// hint reads the tab's right-hand compound drawable, which is set while that tab is
		// incomplete.
		assertTrue(hint(profile, 1));
		assertEquals(View.GONE, shown(profile, frag_applicant_new_tip));
		assertEquals("安卓老兵", text(profile, frag_applicant_new_intro_title));
	}

	@Test
	public void editBaseDetailWithPhotoUploadsItAndProfileShowsIt() throws Exception {
		PageApplicantNew profile = openProfile();
		click(profile, frag_applicant_base_detail_base_detail);
		PageApplicantBaseDetail page = open(profile, PageApplicantBaseDetail.class);
		click(page, page_applicant_base_detail_avatar);
		// Item 1 of the avatar dialog is the gallery pick, checked by the ACTION_PICK that photo
		// asserts; item 0 below is the camera.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		photo(page, Intent.ACTION_PICK);
		// A photo taken replaces it: the camera writes it, then the crop app writes its square.
		click(page, page_applicant_base_detail_avatar);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = photo(page, MediaStore.ACTION_IMAGE_CAPTURE);
		// The crop request must read the very file the camera wrote, so its data URI equals the
		// camera's EXTRA_OUTPUT.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), photo(page, "com.android.camera.action.CROP").getData());

		type(page, page_applicant_base_detail_name, "  ");
		click(page, page_applicant_base_detail_save);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		// A blank name is refused before any upload, so no progress dialog may appear.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressPieDialog);
		type(page, page_applicant_base_detail_name, "李四");
		click(page, page_applicant_base_detail_gender);
		// A list choice at index i is stored as i + 1: gender index 1 becomes 2 (女) and education
		// index 2 becomes 3 (硕士), as the store checks below show.
		choose(1);
		click(page, page_applicant_base_detail_education);
		choose(2);
		// Zero work years is shown as 不到1年 on the profile.
		type(page, page_applicant_base_detail_workyear_txt, "0");
		click(page, page_applicant_base_detail_save);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressPieDialog && ShadowDialog.getLatestDialog().isShowing());
		TestBackend.idleUntil(page::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		synchronized (backend.store) {
			assertEquals("李四", account.info.getString("realName"));
			assertEquals(2, account.info.getInt("gender"));
			assertEquals(3, account.ext.getInt("education"));
			assertTrue(file(account.info.getString("iconUrl") + account.info.getString("iconExt")) != null);
		}
		returnResult(profile, page);
		assertEquals("李四", text(profile, frag_applicant_new_name));
		assertEquals("女 | 硕士 | 不到1年", text(profile, frag_applicant_base_detail_base_detail_txt));
		// Until now the header showed the default shape; the photo comes from the backend's URL.
		ImageView header = (ImageView) profile.findViewById(frag_applicant_new_avatar);
		// The avatar loads asynchronously from iconUrl, so this waits rather than asserting at
		// once.
		TestBackend.idleUntil(() -> header.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void editExpectedWorkTimesAndSelfIntroAreStoredAndShown() throws Exception {
		post("updateApplicantBaseDetail", "name", "张三", "gender", "1", "education", "2", "workYear", "0");
		PageApplicantNew profile = openProfile();

		click(profile, frag_applicant_base_detail_expect_work);
		PageApplicantWork work = open(profile, PageApplicantWork.class);
		click(work, page_applicant_work_expect_job);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(widget_job_list_1)).getChildAt(0).performClick();
		click(work, page_applicant_work_expect_salary);
		((EditText) ShadowDialog.getLatestDialog().findViewById(dlg_salary_input_text)).setText("20");
		ShadowDialog.getLatestDialog().findViewById(dlg_salary_input_confirm).performClick();
		click(work, page_applicant_work_expect_city);
		// City index 1 is 北京 on screen and is stored as city 2.
		choose(1);
		save(profile, work, page_applicant_work_save);
		assertEquals("北京 | 20K | Android开发", text(profile, frag_applicant_base_detail_expect_work_txt));

		click(profile, frag_applicant_base_detail_apply_time);
		PageCanApplyTime time = open(profile, PageCanApplyTime.class);
		pickTime(time, page_can_apply_time_start_time, 18, 0);
		// An end of 9:00 before a start of 18:00 must be refused on save with a toast, leaving the
		// page open.
		pickTime(time, page_can_apply_time_end_time, 9, 0);
		click(time, page_can_apply_time_week_6);
		// Weekdays 6 and 7 are stored as "6,7" and summarised as 周末.
		click(time, page_can_apply_time_week_7);
		click(time, page_can_apply_time_save);
		assertEquals("结束时间需晚于开始时间", ShadowToast.getTextOfLatestToast());
		pickTime(time, page_can_apply_time_end_time, 21, 30);
		save(profile, time, page_can_apply_time_save);
		assertEquals("18:00-21:30 | 周末", text(profile, frag_applicant_base_detail_apply_time_txt));
		// Tab 0 still shows its hint here because the self-intro is still missing.
		assertTrue(hint(profile, 0));

		click(profile, frag_applicant_base_detail_self_intro_setting);
		PageApplicantSelfIntro intro = open(profile, PageApplicantSelfIntro.class);
		type(intro, page_applicant_self_intro_title, "产品新人");
		type(intro, page_applicant_self_intro_desc, "热爱产品");
		save(profile, intro, page_applicant_self_intro_save);
		assertEquals("热爱产品", text(profile, frag_applicant_base_detail_self_intro_info_text));
		assertEquals("产品新人", text(profile, frag_applicant_new_intro_title));
		// Basic details, expected work, time and intro are all there now.
		assertFalse(hint(profile, 0));
		synchronized (backend.store) {
			assertEquals("1001 20 2", account.ext.getString("applyJobCode") + " " + account.ext.getString("applySalary") + " " + account.ext.getInt("city"));
			assertEquals("18:00 21:30 6,7", account.ext.getString("applySTime") + " " + account.ext.getString("applyETime") + " " + account.ext.getString("applyWeek"));
			assertEquals("产品新人", account.ext.getString("selfIntroTitle"));
		}

		// Signed in on another device meanwhile: the backend refuses the save, which is not shown as done.
		click(profile, frag_applicant_base_detail_expect_work);
		PageApplicantWork again = open(profile, PageApplicantWork.class);
		// The app keeps the old token, which the backend now rejects with the expiry message.
		TestBackend.call("/job/user/login", "account", account.phone, "pwd", "secret");
		click(again, page_applicant_work_save);
		TestBackend.idleUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save leaves the page's result as RESULT_CANCELED, so the profile does not
		// treat it as saved.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void educationAndCareerEntriesAreAddedEditedAndRemoved() throws Exception {
		PageApplicantNew profile = openProfile();
		click(profile, frag_applicant_career_education_empty_add);
		PageApplicantEducation education = open(profile, PageApplicantEducation.class);
		type(education, page_applicant_education_school, "清华大学");
		type(education, page_applicant_education_major, "计算机");
		click(education, page_applicant_education_level);
		choose(1);
		click(education, page_applicant_education_year);
		// The year dialog's default range is 2010 to 2014, which the next assertion expects.
		confirmYears();
		save(profile, education, page_applicant_education_save);
		assertEquals("2010-2014", text(profile, item_applicant_education_year));
		row(profile, frag_applicant_career_education_list, 0).performClick();
		education = open(profile, PageApplicantEducation.class);
		type(education, page_applicant_education_school, "北京大学");
		save(profile, education, page_applicant_education_save);
		assertEquals("北京大学", text(profile, item_applicant_education_school));

		addCareer(profile, "甲公司");
		// Adding twice covers both add buttons: the empty-list button for the first career and the
		// list's own button after that.
		addCareer(profile, "乙公司");
		// The newest career comes first, on the screen as in the backend's list.
		assertEquals("乙公司", text(profile, item_applicant_career_company));
		assertFalse(hint(profile, 1));
		// Row 1 is 甲公司, the older career, so the edit lands on careers.get(1) in the store.
		row(profile, frag_applicant_career_career_list, 1).performClick();
		PageApplicantCareer career = open(profile, PageApplicantCareer.class);
		type(career, page_applicant_career_job, "架构师");
		save(profile, career, page_applicant_career_save);
		synchronized (backend.store) {
			assertEquals("乙公司", account.careers.get(0).getString("company"));
			assertEquals("架构师", account.careers.get(1).getString("job"));
		}

		row(profile, frag_applicant_career_education_list, 0).performClick();
		save(profile, open(profile, PageApplicantEducation.class), page_applicant_education_remove);
		row(profile, frag_applicant_career_career_list, 0).performClick();
		// Row 0 is 乙公司, the newest, leaving only 甲公司 in the list and the store.
		save(profile, open(profile, PageApplicantCareer.class), page_applicant_career_remove);
		assertEquals(View.VISIBLE, shown(profile, frag_applicant_career_education_empty_add));
		assertEquals(1, ((ViewGroup) profile.findViewById(frag_applicant_career_career_list)).getChildCount());
		// With education empty again, tab 1 gets its hint back.
		assertTrue(hint(profile, 1));
		synchronized (backend.store) {
			assertTrue(account.educations.isEmpty());
			assertEquals(1, account.careers.size());
			assertEquals("甲公司", account.careers.get(0).getString("company"));
		}
	}

	@Test
	public void appsAreAddedEditedAndRemovedUpToFive() throws Exception {
		for (int i = 1; i <= 4; i++) {
			// Four apps are seeded so the fifth, added through the screen, fills the last slot.
			post("updateApplicantApp", "id", "0", "appName", "作品" + i, "packageName", "app.n" + i);
		}
		PageApplicantNew profile = openProfile();
		click(profile, frag_applicant_career_app_list_add);
		PageAddAppInfo app = open(profile, PageAddAppInfo.class);
		type(app, page_add_appinfo_name, "作品5");
		click(app, page_add_appinfo_year_view);
		confirmYears();
		save(profile, app, page_add_appinfo_save_btn);
		assertEquals("作品5", text(profile, frag_applicant_career_app_name5));

		click(profile, frag_applicant_career_app_list_add);
		assertEquals("最多只能添加5个作品", ShadowToast.getTextOfLatestToast());
		// At the limit the profile shows the toast and starts no editor page.
		assertNull(shadowOf(profile).peekNextStartedActivityForResult());

		click(profile, frag_applicant_career_app_app2);
		app = open(profile, PageAddAppInfo.class);
		type(app, page_add_appinfo_name, "记账本");
		save(profile, app, page_add_appinfo_save_btn);
		assertEquals("记账本", text(profile, frag_applicant_career_app_name2));
		click(profile, frag_applicant_career_app_app1);
		// Removing the first app shifts the rest up: 记账本 moves from slot 2 to slot 1 and slot 5
		// turns INVISIBLE.
		save(profile, open(profile, PageAddAppInfo.class), page_add_appinfo_remove_btn);
		assertEquals("记账本", text(profile, frag_applicant_career_app_name1));
		assertEquals(View.INVISIBLE, shown(profile, frag_applicant_career_app_app5));
		synchronized (backend.store) {
			assertEquals(4, account.apps.size());
			assertEquals("记账本 app.n2", account.apps.get(0).getString("appName") + " " + account.apps.get(0).getString("appPackageName"));
			// Index 3 is 作品5, added through the screen with the default start year.
			assertEquals("2010", account.apps.get(3).getString("startDate"));
		}
	}

	@Test
	public void videoRecordedIsUploadedStoredAndPlaysFromItsUrl() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// A front-facing camera is registered so the record page has a camera to open.
		ShadowCamera.addCameraInfo(0, front);
		post("updateApplicantSelfIntro", "selfIntroTitle", "安卓老兵", "selfIntro", "");
		PageApplicantNew profile = openProfile();
		click(profile, frag_applicant_base_detail_self_intro_setting);
		PageApplicantSelfIntro intro = open(profile, PageApplicantSelfIntro.class);
		click(intro, page_applicant_self_intro_video);
		PageApplicantResume resume = open(intro, PageApplicantResume.class);
		click(resume, page_applicant_resume_recorder_btn);
		PageRecordVideo record = open(resume, PageRecordVideo.class);

		click(record, page_record_video_btn);
		// The first two taps start and stop recording; the third plays the take back.
		click(record, page_record_video_btn);
		// Playing the take back shows where it was recorded; the recording goes there.
		click(record, page_record_video_btn);
		String path = shadowOf((VideoView) record.findViewById(page_record_video_replay)).getVideoURIString();
		byte[] video = { 0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4' };
		// Robolectric records nothing, so these bytes stand in the recorder's file and the store
		// must hold them unchanged after upload.
		Files.write(Paths.get(path), video);
		record.onBackPressed();
		click(record, page_record_video_upload);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressPieDialog);
		TestBackend.idleUntil(record::isFinishing);
		assertEquals("视频上传成功", ShadowToast.getTextOfLatestToast());
		returnResult(resume, record);
		// Results go back one page at a time, from the recorder up to the profile, in the order
		// the pages were started.
		returnResult(intro, resume);
		click(intro, page_applicant_self_intro_back);
		returnResult(profile, intro);
		String url;
		synchronized (backend.store) {
			url = account.ext.getString("videoUrl");
			assertArrayEquals(video, file(url));
		}

		assertEquals(View.VISIBLE, shown(profile, frag_applicant_base_detail_self_intro_info_video));
		click(profile, frag_applicant_base_detail_self_intro_info_video);
		// The player page is built from the intent the profile started for the video row.
		VideoView player = (VideoView) Robolectric.buildActivity(PagePlayVideo.class, shadowOf(profile).getNextStartedActivity())
				.setup().get().findViewById(page_play_video_content);
		assertEquals(url, shadowOf(player).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
	}

	private void addCareer(PageApplicantNew profile, String company) {
		View add = profile.findViewById(frag_applicant_career_career_list_add);
		(add.getVisibility() == View.VISIBLE ? add : profile.findViewById(frag_applicant_career_career_empty_add)).performClick();
		PageApplicantCareer career = open(profile, PageApplicantCareer.class);
		type(career, page_applicant_career_company, company);
		type(career, page_applicant_career_job, "开发");
		click(career, page_applicant_career_year);
		confirmYears();
		save(profile, career, page_applicant_career_save);
	}

	private void post(String endpoint, String... pairs) {
		// The token pair goes first, followed by the caller's name-value pairs; resultCode 100 is
		// the backend's success code.
		String[] all = new String[pairs.length + 2];
		all[0] = "token";
		all[1] = token;
		System.arraycopy(pairs, 0, all, 2, pairs.length);
		assertEquals(100, TestBackend.call("/job/user/" + endpoint, all).optInt("resultCode"));
	}

	private byte[] file(String url) {
		// Stored files are keyed by the part of the URL after "/files/", which is seven characters
		// long: ".../files/abc" reads key "abc".
		return backend.store.files.get(url.substring(url.indexOf("/files/") + 7));
	}

	/** The profile as PageMain's header button opens it, once GetUserDetail has answered. */
	private PageApplicantNew openProfile() {
		PageApplicantNew profile;
		// The backend answers once the screen has laid out its tabs, as it does on a device.
		synchronized (backend.store) {
			profile = Robolectric.buildActivity(PageApplicantNew.class,
					new Intent(RuntimeEnvironment.getApplication(), PageApplicantNew.class)).setup().get();
			// Holding the store's lock while the screen is built and idles keeps backend handlers
			// that take the same lock from replying until the tabs exist.
			TestBackend.idleFor(100);
		}
		// getApplicant is set once the detail reply has been applied; the extra idle lets the tabs
		// fill from it.
		TestBackend.idleUntil(() -> profile.getApplicant() != null);
		TestBackend.idleFor(100);
		return profile;
	}

	private static <T extends Activity> T open(Activity from, Class<T> page) {
		TestBackend.idleFor(100);
		// Peeks rather than consumes, so returnResult can later take the same started-for-result
		// entry and answer it.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/** Taps the button (confirming a removal), waits for the backend and hands the result back. */
	private static void save(Activity from, Activity page, int button) {
		click(page, button);
		if (ShadowDialog.getLatestDialog() instanceof com.gc.materialdesign.widgets.Dialog) {
			ArrayList<View> ok = new ArrayList<View>();
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
			// The dialog may hold more than one view with the text 确定; the last one found is
			// clicked.
			ok.get(ok.size() - 1).performClick();
		}
		TestBackend.idleUntil(page::isFinishing);
		returnResult(from, page);
	}

	private static void returnResult(Activity from, Activity page) {
		// Consumes the pending started-for-result entry, so each open must be matched by exactly
		// one returnResult.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		TestBackend.idleFor(100);
	}

	/** Answers the camera, gallery or crop app: a real small image where it was asked to write. */
	private static Intent photo(PageApplicantBaseDetail page, String action) throws Exception {
		Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(action, intent.getAction());
		// Writes a 50 by 50 PNG to the path the request named in EXTRA_OUTPUT, as a camera,
		// gallery or crop app would.
		try (FileOutputStream out = new FileOutputStream(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(page).receiveResult(intent, Activity.RESULT_OK, new Intent());
		// A capture is followed by a crop request, so only the gallery and crop results update the
		// avatar and are waited for.
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			ImageView avatar = (ImageView) page.findViewById(page_applicant_base_detail_avatar_icon);
			TestBackend.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
		}
		return intent;
	}

	private static void pickTime(Activity page, int field, int hour, int minute) {
		click(page, field);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void choose(int i) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(dlg_choose_list_content)).getChildAt(i).performClick();
	}

	private static void confirmYears() {
		ShadowDialog.getLatestDialog().findViewById(dlg_choose_year_confirm).performClick();
	}

	private static void click(Activity page, int view) {
		page.findViewById(view).performClick();
	}

	private static void type(Activity page, int field, String text) {
		((EditText) page.findViewById(field)).setText(text);
	}

	private static int shown(Activity page, int view) {
		return page.findViewById(view).getVisibility();
	}

	private static View row(Activity page, int list, int i) {
		return ((ViewGroup) page.findViewById(list)).getChildAt(i);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static boolean hint(PageApplicantNew profile, int tab) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) profile.findViewById(page_applicant_info_new_tab)).getChildAt(0);
		// Index 2 of getCompoundDrawables is the right-hand drawable, the hint marker.
		return ((TextView) tabs.getChildAt(tab)).getCompoundDrawables()[2] != null;
	}
}
