/*
 * Drives the interviewer's own profile screen and the editing screens it opens under Robolectric,
 * against a JobServer whose Store the tests read and write directly. Each test seeds the logged-in
 * account's info, ext, careers, enterprise or jobInfos under the store's lock. It then opens
 * PageInterviewer through profile() and walks forms with next(), which builds each started screen
 * from the intent the page asked for, and back(), which hands a finished screen's result to its
 * starter. After each save the test checks both the store, again under its lock, and what the
 * profile page now shows. When screens are nested, back() is called child first so each result
 * reaches the screen below it.
 */
package cn.ixnoro.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jobserver.JobServer;
import jobserver.Store;

@RunWith(RobolectricTestRunner.class)
public class InterviewerProfileTest {

	/**
	 * One backend for the whole class, taken from TestBackend; this class reads and writes
	 * backend.store only inside synchronized (backend.store), the same lock profile() holds while
	 * the page lays out.
	 */
	private final JobServer backend = TestBackend.get();
	/**
	 * The account logged in for the current test; logIn() makes a new one before each test, so no
	 * test sees another's account data.
	 */
	private Store.Account me;

	/** A fresh install with an interviewer made straight in the store, logged in as the app keeps a login. */
	@Before
	public void logIn() {
		TestBackend.resetApp();
		me = TestBackend.account(2);
		TestBackend.logIn(me);
	}

	/**
	 * My profile once both tabs show GetUserDetail's answer. The backend is held while the screen
	 * lays out its tabs, as a real network is slower than the first frame.
	 */
	private PageInterviewer profile() {
		PageInterviewer page;
		// setup() runs with the store locked, so the tabs are laid out before any answer lands;
		// the private-info row reads the placeholder checked below until the answer replaces it.
		synchronized (backend.store) {
			page = Robolectric.buildActivity(PageInterviewer.class).setup().get();
		}
		TestBackend.idleUntil(() -> !text(page, R.id.frag_interviewer_private_info_txt).equals("点击设置"));
		return page;
	}

	/** Clicks a view and opens the screen it starts, with the intent it started. */
	private Activity next(Activity from, int id, Class<? extends Activity> type) {
		return next(from, from.findViewById(id), type);
	}

	private Activity next(Activity from, View view, Class<? extends Activity> type) {
		view.performClick();
		// Idling runs any work the click posted before the started intent is read.
		TestBackend.idleFor(10);
		// Only activities started for result are seen here; the same intent is passed to
		// buildActivity, so extras such as enterpriseId reach the new screen.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the screen has finished and hands its result to the screen that started it. */
	private void back(Activity from, Activity to) {
		// from.getIntent() is the intent next() built the child with, so receiveResult can match
		// it to the starter's request and deliver that request's code with the child's result.
		TestBackend.idleUntil(from::isFinishing);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
	}

	/** Confirms the wheel dialog shown (years or region) as it stands. */
	private static void pickWheels() {
		// No check of which dialog it is: the dialog shown last must be the year or region wheel.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_choose_year_confirm).performClick();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void type(Activity page, int id, String value) {
		((EditText) page.findViewById(id)).setText(value);
	}

	/** Taps the row of the list dialog now shown. */
	private static void choose(int row) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_choose_list_content)).getChildAt(row).performClick();
	}

	/** Answers the camera or gallery as the device would: a real image in the file asked for. */
	private static void photo(Activity page, int color) throws Exception {
		// Precondition: the page has just started an activity for result carrying
		// MediaStore.EXTRA_OUTPUT; the image is written to that Uri's path, so the page finds a
		// real file there when RESULT_OK arrives with an empty intent.
		Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
		try (FileOutputStream file = new FileOutputStream(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			file.write(TestBackend.png(40, color));
		}
		shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Everything is seeded before profile() so the first answer already carries it; the avatar
	 * file is stored under "img/me" plus the id plus ".png" while iconUrl has no extension, so the
	 * red pixel can only show if the page joins iconExt to the url.
	 */
	@Test
	public void profileShowsWhatTheBackendHolds() throws Exception {
		synchronized (backend.store) {
			backend.store.files.put("img/me" + me.id + ".png", TestBackend.png(40, Color.RED));
			me.info.put("realName", "王面试").put("iconExt", ".png").put("iconUrl", backend.baseUrl + "/files/img/me" + me.id);
			me.ext.put("company", "星辰科技").put("job", "技术总监").put("shortIntro", "十年研发");
			me.careers.add(new JSONObject().put("id", backend.store.nextId()).put("company", "旧公司").put("job", "工程师")
					.put("startYear", "2010").put("endYear", "2014"));
		}
		// One posted job with jobCode "1001", which the job row shows as "Android开发".
		enterprise(new JSONObject().put("jobCate", 1).put("jobCode", "1001").put("salary", 3));
		PageInterviewer page = profile();
		assertEquals("王面试", text(page, R.id.page_interviewer_name));
		assertEquals("十年研发", text(page, R.id.page_interviewer_intro_title));
		assertEquals("王面试", text(page, R.id.frag_interviewer_private_info_txt));
		ImageView avatar = (ImageView) page.findViewById(R.id.page_interviewer_avatar);
		// The image arrives after the texts, so the test waits until the shown bitmap's pixel is
		// the seeded red instead of checking at once.
		TestBackend.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);
		assertEquals("星辰科技 | 技术总监", text(page, R.id.frag_interviewer_base_detail_txt));
		// With one career stored, the career row reads the "more" string;
		// careersAreAddedEditedAndRemoved shows it reads the setting string when none are stored.
		assertEquals(page.getString(R.string.interviewer_career_more), text(page, R.id.frag_interviewer_career_txt));
		assertEquals(page.getString(R.string.setting), text(page, R.id.frag_interviewer_company_txt));
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.frag_interviewer_job_list)).getChildCount());
		assertEquals("Android开发", text(page, R.id.item_job_info_content));
	}

	/**
	 * Private info saves only with an avatar set, and base detail only with a short intro; each
	 * refused save is checked by its toast before the missing part is filled in.
	 */
	@Test
	public void privateInfoWithPhotoAndSkillsThenBaseDetailAreSavedAndShown() throws Exception {
		PageInterviewer page = profile();
		Activity edit = next(page, R.id.frag_interviewer_private_info, PageInterviewerPrivateInfo.class);
		type(edit, R.id.page_interviewer_private_info_name, "李四");
		type(edit, R.id.page_interviewer_private_info_intro, "面过百人");
		type(edit, R.id.page_interviewer_private_info_skype, "qq42");
		// First save with name, intro and account typed but no avatar, refused with the avatar
		// tip.
		click(edit, R.id.page_interviewer_private_info_small_save);
		assertEquals(edit.getString(R.string.interviewer_private_info_avatar_tip), ShadowToast.getTextOfLatestToast());

		click(edit, R.id.page_interviewer_private_info_avatar);
		// Item 1 of the avatar chooser starts an activity for result, which photo() answers with a
		// blue image.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		photo(edit, Color.BLUE);
		ImageView icon = (ImageView) edit.findViewById(R.id.page_interviewer_private_info_icon);
		// Wait until the chosen image is decoded and shown before moving on.
		TestBackend.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable);

		Activity tags = next(edit, R.id.page_interviewer_private_info_skill_setting, PageEditTag.class);
		// The first tag of the tech group is picked; its text is compared later with the first
		// entry of the stored "tag" JSON array.
		TextView skill = (TextView) ((ViewGroup) tags.findViewById(R.id.page_edit_tag_tech)).getChildAt(0);
		skill.performClick();
		// Back is what finishes the tag screen with its result, which back() then hands to the
		// editor.
		tags.onBackPressed();
		back(tags, edit);

		click(edit, R.id.page_interviewer_private_info_save);
		back(edit, page);
		synchronized (backend.store) {
			assertEquals("李四", me.info.getString("realName"));
			// The key is "introdution" as the store holds it.
			assertEquals("面过百人", me.ext.getString("introdution"));
			assertEquals(skill.getText().toString(), new JSONArray(me.ext.getString("tag")).getJSONObject(0).getString("name"));
			// stored() strips the files prefix, so iconUrl plus iconExt must name a file the
			// upload put in the store.
			assertTrue(stored(me.info.getString("iconUrl") + me.info.getString("iconExt")));
		}
		assertEquals("李四", text(page, R.id.frag_interviewer_private_info_txt));
		// Once a name is set, the hint beside the private-info row is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.frag_interviewer_private_info_hint).getVisibility());

		edit = next(page, R.id.frag_interviewer_base_detail, PageInterviewerBaseDetail.class);
		type(edit, R.id.page_interviewer_base_detail_company, "云海网络");
		type(edit, R.id.page_interviewer_base_detail_job, "招聘经理");
		click(edit, R.id.page_interviewer_base_detail_save);
		// Company and job alone are refused with the short-intro tip.
		assertEquals(edit.getString(R.string.interviewer_base_detail_short_intro_tip), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.page_interviewer_base_detail_intro, "专注招聘");
		click(edit, R.id.page_interviewer_base_detail_save);
		back(edit, page);
		synchronized (backend.store) {
			assertEquals("云海网络", me.ext.getString("company"));
			assertEquals("招聘经理", me.ext.getString("job"));
			assertEquals("专注招聘", me.ext.getString("shortIntro"));
		}
		assertEquals("云海网络 | 招聘经理", text(page, R.id.frag_interviewer_base_detail_txt));
		// Unlike the private-info hint, the base-detail hint stays visible after saving.
		assertEquals(View.VISIBLE, page.findViewById(R.id.frag_interviewer_base_detail_hint).getVisibility());
		assertEquals("专注招聘", text(page, R.id.page_interviewer_intro_title));
	}

	@Test
	public void companyWithCameraLogoIsSavedAndOpensJobs() throws Exception {
		PageInterviewer page = profile();
		Activity edit = next(page, R.id.frag_interviewer_recruit_company, PageInterviewerCompany.class);
		// An empty company form is refused first, with the size tip.
		click(edit, R.id.page_interviewer_company_save);
		assertEquals(edit.getString(R.string.interviewer_company_size_tip), ShadowToast.getTextOfLatestToast());
		click(edit, R.id.page_interviewer_company_size);
		// Row 2 of the size list is stored as peopleCount 3, as checked below.
		choose(2);
		type(edit, R.id.page_interviewer_company_full_name, "星河信息技术有限公司");
		type(edit, R.id.page_interviewer_company_intro, "做云服务");

		click(edit, R.id.page_interviewer_company_logo);
		// Item 0 of the logo chooser; this path starts two activities for result in turn, and
		// photo() answers each one with a file at its EXTRA_OUTPUT path.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		photo(edit, Color.GREEN);
		photo(edit, Color.GREEN);
		ImageView logo = (ImageView) edit.findViewById(R.id.page_interviewer_company_icon);
		TestBackend.idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable);

		click(edit, R.id.page_interviewer_company_save);
		back(edit, page);
		synchronized (backend.store) {
			assertEquals("星河信息技术有限公司", me.enterprise.getString("name"));
			assertEquals(3, me.enterprise.getInt("peopleCount"));
			assertEquals("做云服务", me.enterprise.getString("description"));
			assertTrue(stored(me.enterprise.getString("logo")));
		}
		// A company saved with no posted jobs leaves the company row on the setting string and
		// shows the empty-jobs add button.
		assertEquals(page.getString(R.string.setting), text(page, R.id.frag_interviewer_company_txt));
		assertEquals(View.VISIBLE, page.findViewById(R.id.frag_interviewer_job_empty_add).getVisibility());
	}

	/**
	 * Callers hold the store lock. Example: baseUrl + "/files/img/me7.png" becomes the key
	 * "img/me7.png".
	 */
	private boolean stored(String url) {
		return backend.store.files.containsKey(url.substring((backend.baseUrl + "/files/").length()));
	}

	/** An enterprise of mine in the store, with job infos already posted. */
	private int enterprise(JSONObject... jobs) throws Exception {
		synchronized (backend.store) {
			// Replaces any enterprise and gives it a fresh id; each job object passed in is
			// changed in place to get its own id before it is appended, in argument order.
			me.enterprise = new JSONObject().put("id", backend.store.nextId()).put("peopleCount", 2);
			for (JSONObject job : jobs) {
				me.jobInfos.add(job.put("id", backend.store.nextId()));
			}
			return me.enterprise.getInt("id");
		}
	}

	/**
	 * With no jobs posted, the page offers the empty-state add button, which opens
	 * PageEditJobInfo.
	 */
	@Test
	public void jobFromTheCatalogueIsPosted() throws Exception {
		enterprise();
		PageInterviewer page = profile();
		Activity edit = next(page, R.id.frag_interviewer_job_empty_add, PageEditJobInfo.class);
		Activity choose = next(edit, R.id.page_edit_jobinfo_jobview, PageEditJobInfoChooseJob.class);
		// The first entry of the first catalogue list must be "Android开发"; picking it also fills
		// the description with the job_template_1001 string.
		TextView android = (TextView) ((ViewGroup) choose.findViewById(R.id.page_edit_jobinfo_choose_job_list_1)).getChildAt(0);
		assertEquals("Android开发", android.getText().toString());
		android.performClick();
		click(choose, R.id.page_edit_jobinfo_choose_job_save);
		back(choose, edit);
		assertEquals("Android开发", text(edit, R.id.page_edit_job_info_job_txt));
		assertEquals(edit.getString(R.string.job_template_1001), text(edit, R.id.page_edit_job_info_job_desc));

		click(edit, R.id.page_edit_jobinfo_save_btn);
		// Without an education, the save is refused with the education hint.
		assertEquals(edit.getString(R.string.interviewer_edit_job_info_education_hint), ShadowToast.getTextOfLatestToast());
		click(edit, R.id.page_edit_jobinfo_educationview);
		// The rows picked come back as stored values: education row 1 as 2, salary row 2 as 3 and
		// work-year row 3 as 35, as the joined assertion below checks.
		choose(1);
		click(edit, R.id.page_edit_jobinfo_salaryview);
		choose(2);
		click(edit, R.id.page_edit_jobinfo_workyearview);
		choose(3);
		click(edit, R.id.page_edit_jobinfo_addressview);
		// The region wheel is confirmed as it stands, so the expected address is read back from
		// the editor's address text rather than written out.
		pickWheels();
		Activity tags = next(edit, R.id.page_edit_jobinfo_tag_setting, PageEditJobInfoTag.class);
		((ViewGroup) tags.findViewById(R.id.page_edit_job_info_tag_tech)).getChildAt(1).performClick();
		tags.onBackPressed();
		back(tags, edit);

		click(edit, R.id.page_edit_jobinfo_save_btn);
		back(edit, page);
		JSONObject job;
		synchronized (backend.store) {
			assertEquals(1, me.jobInfos.size());
			job = me.jobInfos.get(0);
		}
		// The four values are joined into one string, so a failure shows them all at once.
		assertEquals("1001 2 3 35", job.get("jobCode") + " " + job.get("education") + " " + job.get("salary") + " " + job.get("workYear"));
		assertEquals(text(edit, R.id.page_edit_jobinfo_address_txt), job.getString("address"));
		assertEquals(1, new JSONArray(job.getString("tag")).length());
		assertEquals("Android开发", text(page, R.id.item_job_info_content));
	}

	/**
	 * The account starts with one job, so posting a second reaches the limit, after which the add
	 * button only shows a toast.
	 */
	@Test
	public void customJobIsPostedUpToTheLimit() throws Exception {
		enterprise(new JSONObject().put("jobCate", 1).put("jobCode", "1002").put("salary", 2));
		PageInterviewer page = profile();
		Activity edit = next(page, R.id.frag_interviewer_job_list_add, PageEditJobInfo.class);
		Activity choose = next(edit, R.id.page_edit_jobinfo_jobview, PageEditJobInfoChooseJob.class);
		// Custom-name path: add on the choose screen opens categories, cate3 opens the name form,
		// and results pass back name to category to choose screen, in that order.
		Activity cate = next(choose, R.id.page_edit_jobinfo_choose_job_add, PageEditJobChooseCate.class);
		Activity name = next(cate, R.id.page_edit_job_choose_cate3, PageEditJobCustomName.class);
		type(name, R.id.page_edit_job_custom_name_input, "插画师");
		click(name, R.id.page_edit_job_custom_name_save);
		back(name, cate);
		back(cate, choose);
		click(choose, R.id.page_edit_jobinfo_choose_job_save);
		back(choose, edit);
		assertEquals("插画师", text(edit, R.id.page_edit_job_info_job_txt));
		// Row 0 of each required list is enough for the save to go through.
		for (int id : new int[] { R.id.page_edit_jobinfo_educationview, R.id.page_edit_jobinfo_salaryview,
				R.id.page_edit_jobinfo_workyearview }) {
			click(edit, id);
			choose(0);
		}
		click(edit, R.id.page_edit_jobinfo_addressview);
		pickWheels();
		click(edit, R.id.page_edit_jobinfo_small_save);
		back(edit, page);
		synchronized (backend.store) {
			assertEquals(2, me.jobInfos.size());
			// The new job comes first both in jobInfos and in the page list, ahead of the seeded
			// "1002" job, and carries jobCate 3 from cate3.
			assertEquals("插画师", me.jobInfos.get(0).getString("customJobName"));
			assertEquals(3, me.jobInfos.get(0).getInt("jobCate"));
		}
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.frag_interviewer_job_list)).getChildCount());
		assertEquals("插画师", text(page, R.id.item_job_info_content));

		click(page, R.id.frag_interviewer_job_list_add);
		assertEquals(page.getString(R.string.interviewer_edit_add_job_limit), ShadowToast.getTextOfLatestToast());
		// Null shows the add button started nothing once the limit was hit.
		assertNull(shadowOf(page).getNextStartedActivityForResult());
	}

	@Test
	public void postedJobIsEditedThenRemoved() throws Exception {
		// A fully filled job, so the editor opens with every field set; jobCode "4006" shows as
		// "新媒体运营".
		int enterpriseId = enterprise(new JSONObject().put("jobCate", 4).put("jobCode", "4006").put("salary", 2)
				.put("education", 1).put("workYear", 1).put("address", "北京海淀区").put("desc", "运营"));
		PageInterviewer page = profile();
		// The first row of the job list opens the editor for that job, with the enterprise id in
		// its intent.
		Activity edit = next(page, row(page, R.id.frag_interviewer_job_list), PageEditJobInfo.class);
		assertEquals("新媒体运营", text(edit, R.id.page_edit_job_info_job_txt));
		assertEquals(enterpriseId, edit.getIntent().getIntExtra("enterpriseId", 0));
		click(edit, R.id.page_edit_jobinfo_salaryview);
		// Salary row 5 is stored as 6 and shown as the salary_50k string.
		choose(5);
		click(edit, R.id.page_edit_jobinfo_save_btn);
		back(edit, page);
		synchronized (backend.store) {
			assertEquals(6, me.jobInfos.get(0).getInt("salary"));
		}
		assertEquals(page.getString(R.string.salary_50k), text(page, R.id.item_job_info_salary));

		edit = next(page, row(page, R.id.frag_interviewer_job_list), PageEditJobInfo.class);
		click(edit, R.id.page_edit_jobinfo_remove_btn);
		// Removal goes through only after the confirmation dialog is accepted.
		confirm(edit);
		back(edit, page);
		synchronized (backend.store) {
			assertTrue(me.jobInfos.isEmpty());
		}
		// With the last job gone, the empty-state add button returns.
		assertEquals(View.VISIBLE, page.findViewById(R.id.frag_interviewer_job_empty_add).getVisibility());
	}

	@Test
	public void careersAreAddedEditedAndRemoved() throws Exception {
		PageInterviewer page = profile();
		// A fresh account has no careers, so the row reads the setting string.
		assertEquals(page.getString(R.string.setting), text(page, R.id.frag_interviewer_career_txt));
		Activity list = next(page, R.id.frag_interviewer_career, PageInterviewerCareerList.class);
		Activity edit = next(list, R.id.page_interviewer_career_list_add, PageInterviewerCareer.class);
		type(edit, R.id.page_interviewer_career_company, "老东家");
		type(edit, R.id.page_interviewer_career_job, "工程师");
		click(edit, R.id.page_interviewer_career_save_btn);
		// Company and job without a year are refused with the year hint.
		assertEquals(edit.getString(R.string.interviewer_career_year_empty_hint), ShadowToast.getTextOfLatestToast());
		click(edit, R.id.page_interviewer_career_year_view);
		// Confirming the year wheel unchanged gives startYear "2010".
		pickWheels();
		click(edit, R.id.page_interviewer_career_save_btn);
		back(edit, list);
		synchronized (backend.store) {
			assertEquals("老东家", me.careers.get(0).getString("company"));
			assertEquals("2010", me.careers.get(0).getString("startYear"));
		}
		assertEquals("老东家", text(list, R.id.item_career_company));

		edit = next(list, row(list, R.id.page_interviewer_career_list_main), PageInterviewerCareer.class);
		type(edit, R.id.page_interviewer_career_job, "架构师");
		// Saved through the small save button; the count stays 1, so editing replaces the career
		// rather than adding one.
		click(edit, R.id.page_interviewer_career_small_save);
		back(edit, list);
		synchronized (backend.store) {
			assertEquals(1, me.careers.size());
			assertEquals("架构师", me.careers.get(0).getString("job"));
		}
		assertEquals("架构师", text(list, R.id.item_career_job));

		edit = next(list, row(list, R.id.page_interviewer_career_list_main), PageInterviewerCareer.class);
		click(edit, R.id.page_interviewer_career_remove_btn);
		confirm(edit);
		back(edit, list);
		synchronized (backend.store) {
			assertTrue(me.careers.isEmpty());
		}
		// The list page is empty again once it has the removal result.
		assertEquals(0, ((ViewGroup) list.findViewById(R.id.page_interviewer_career_list_main)).getChildCount());
		list.onBackPressed();
		back(list, page);
		// Back on the profile, the career row reverts to the setting string.
		assertEquals(page.getString(R.string.setting), text(page, R.id.frag_interviewer_career_txt));
	}

	private static View row(Activity page, int list) {
		return ((ViewGroup) page.findViewById(list)).getChildAt(0);
	}

	/** Presses the confirm button of the dialog shown, which comes after its message. */
	private static void confirm(Activity page) {
		// Matching is by contained text, ignoring case, so more than one view can match; the last
		// match is pressed.
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, page.getString(R.string.confirm),
				View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
	}
}
