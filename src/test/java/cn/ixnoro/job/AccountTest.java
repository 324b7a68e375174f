/*
 * Drives the account screens under Robolectric against a test backend: each test builds the real
 * activities, types into their fields, clicks their buttons and waits with TestBackend.idleUntil
 * until the asynchronous answer shows up as a toast, a started activity or a stored preference. It
 * then checks both the app's Preferences and the backend's Store. Accounts are made either through
 * the screens or directly with TestBackend.call, and each test uses phone numbers no other test
 * uses. Reads of the backend's stored JSON happen inside synchronized blocks on backend.store.
 */
package cn.ixnoro.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.smssdk.SMSSDK;
import jobserver.JobServer;
import jobserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The backend the app's API calls reach; tests read its store to check what the server side
	 * saved.
	 */
	private final JobServer backend = TestBackend.get();

	@Before
	public void loggedOut() {
		// Brings the app back to a logged-out start before every test; later checks such as an
		// empty token rely on it.
		TestBackend.resetApp();
		// SMS pages of earlier tests were never destroyed; they would hear this test's SMS events.
		SMSSDK.unregisterAllEventHandler();
	}

	@Test
	public void loginOpensHomeOfUserTypeAndStoresToken() {
		// Registering straight through the backend leaves only the login flow to the screens;
		// registerApplicant yields user type 1.
		TestBackend.call("/job/user/registerApplicant", "account", "13900000101", "pwd", "secret1");
		// While the appointment guide has not been shown, an applicant's login opens the guide
		// entry page; once it has been shown, the main page.
		Preferences.setAppointGuideShown(false);
		assertEquals(PageAppointmentGuideEntry.class.getName(), login("13900000101", "secret1"));
		assertEquals(account("13900000101").token, Preferences.getToken());
		assertEquals(1, Preferences.getUserType());

		Preferences.setAppointGuideShown(true);
		assertEquals(PageMain.class.getName(), login("13900000101", "secret1"));

		// An interviewer account needs an invite code and a real name; its login opens the
		// interviewer home instead.
		TestBackend.call("/job/user/registerInterviewer", "account", "13900000102", "pwd", "secret2", "code", "ZP2015A",
				"realName", "王面试");
		assertEquals(PageInterviewerMain.class.getName(), login("13900000102", "secret2"));
		assertEquals(account("13900000102").token, Preferences.getToken());
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyField() {
		TestBackend.call("/job/user/registerApplicant", "account", "13900000111", "pwd", "secret1");
		PageLogin page = Robolectric.buildActivity(PageLogin.class).setup().get();
		// Only the phone is typed, so the empty password is refused with a hint before any
		// request, which is why no idling is needed.
		type(page, R.id.page_login_phone_input, "13900000111");
		page.findViewById(R.id.page_login_btn).performClick();
		assertEquals(page.getString(R.string.login_error_hint), ShadowToast.getTextOfLatestToast());

		type(page, R.id.page_login_password_input, "wrong1");
		page.findViewById(R.id.page_login_btn).performClick();
		// A wrong password is refused by the backend, whose answer arrives asynchronously, so the
		// test waits for the failure toast.
		TestBackend.idleUntil(() -> ShadowToast.showedToast(page.getString(R.string.login_fail)));
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());
		assertEquals("", Preferences.getToken());
	}

	@Test
	public void registerChecksSmsCodeAndPhoneThenOpensInviteCode() {
		// The controller is kept so this page can later be paused, stopped and brought back.
		ActivityController<PageRegister> first = Robolectric.buildActivity(PageRegister.class).setup();
		PageRegister page = first.get();
		String code = smsCode(page, R.id.page_reg_phone_input, R.id.page_reg_get_code, "13900000121");
		// The user leaves to read the SMS and comes back: auto login, with no token yet, forces nothing.
		first.pause().stop();
		// Leaving the foreground is recorded in the default preferences, and not at once, so the
		// test waits for the flag to turn false.
		TestBackend.idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(page).getBoolean("isCurrentRunningForeground", true));
		// Coming back starts the auto login check; with no token stored it must neither show the
		// relogin toast nor close the page.
		first.restart().start().resume();
		settle();
		assertFalse(ShadowToast.showedToast(page.getString(R.string.relogin)));
		assertFalse(page.isFinishing());
		// A code surely unlike the sent one: if the SMS carried 0000, 1111 is typed, otherwise
		// 0000.
		type(page, R.id.page_reg_code_input, code.equals("0000") ? "1111" : "0000");
		// The five-character password is refused synchronously with the length hint before the
		// code is checked anywhere.
		type(page, R.id.page_reg_password_input, "12345");
		page.findViewById(R.id.page_reg_submit_btn).performClick();
		assertEquals(page.getString(R.string.login_pwd_limit), ShadowToast.getTextOfLatestToast());
		type(page, R.id.page_reg_password_input, "secret1");
		// One click unticks the protocol box, which starts ticked, so submitting now gives the
		// protocol hint; the next click ticks it again.
		page.findViewById(R.id.page_register_protocol_cb).performClick();
		page.findViewById(R.id.page_reg_submit_btn).performClick();
		assertEquals(page.getString(R.string.reg_protocol_hint), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.page_register_protocol_cb).performClick();
		// With the password and protocol accepted, the wrong code reaches SMS verification and
		// fails asynchronously.
		page.findViewById(R.id.page_reg_submit_btn).performClick();
		TestBackend.idleUntil(() -> ShadowToast.showedToast(page.getString(R.string.sms_code_error)));
		assertNull(shadowOf(page).getNextStartedActivity());

		type(page, R.id.page_reg_code_input, code);
		page.findViewById(R.id.page_reg_submit_btn).performClick();
		TestBackend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		// The phone and password go on as extras to the invite-code step, which inviteCodePage
		// reproduces directly in later tests.
		assertEquals(PageInviteCode.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000121", next.getStringExtra("account"));
		assertEquals("secret1", next.getStringExtra("pwd"));
		// The first page is destroyed before a second register page is built for the next phone
		// number.
		first.destroy();

		// That account already exists, so a correct SMS code still ends in the account-exists
		// toast and no next page.
		TestBackend.call("/job/user/registerApplicant", "account", "13900000122", "pwd", "secret1");
		PageRegister again = Robolectric.buildActivity(PageRegister.class).setup().get();
		type(again, R.id.page_reg_code_input, smsCode(again, R.id.page_reg_phone_input, R.id.page_reg_get_code, "13900000122"));
		type(again, R.id.page_reg_password_input, "secret1");
		again.findViewById(R.id.page_reg_submit_btn).performClick();
		TestBackend.idleUntil(() -> ShadowToast.showedToast(again.getString(R.string.reg_account_exist)));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void registerApplicantWithoutInviteCodeLogsInAndOpensGuide() {
		// The invite-code page is built directly with the extras, skipping the SMS step; the
		// account does not exist yet.
		PageInviteCode page = inviteCodePage("13900000131");
		page.findViewById(R.id.page_invite_code_require).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		// The require link only explains; its OK button just closes the dialog.
		info.findViewById(R.id.dlg_require_invite_code_ok).performClick();
		assertFalse(info.isShowing());
		// Skipping the code asks for confirmation; its OK registers an applicant and logs in.
		page.findViewById(R.id.page_invite_code_jump).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_require_invite_code_ok).performClick();
		TestBackend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(PageAppointmentGuideEntry.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		Store.Account a = account("13900000131");
		assertEquals(1, a.userType);
		assertEquals(a.token, Preferences.getToken());
		assertEquals(a.id, Preferences.getUserId());
	}

	@Test
	public void registerInterviewerWithInviteCodeAndAvatar() throws Exception {
		PageInviteCode page = inviteCodePage("13900000141");
		// An unknown code is refused by the backend, and the page stays.
		type(page, R.id.page_invite_code_code_input, "NOSUCHCODE");
		page.findViewById(R.id.page_invite_code_btn).performClick();
		TestBackend.idleUntil(() -> ShadowToast.showedToast(page.getString(R.string.invite_code_check_error)));
		assertNull(shadowOf(page).getNextStartedActivity());

		type(page, R.id.page_invite_code_code_input, "ZP2015B");
		page.findViewById(R.id.page_invite_code_btn).performClick();
		TestBackend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		// The started intent is used to build the base-info page, so it gets the extras the
		// invite-code page passed on.
		PageRegInterviewerBaseInfo info = Robolectric.buildActivity(PageRegInterviewerBaseInfo.class, next).setup().get();
		type(info, R.id.page_reg_interview_baseinfo_name_input, "李面试");
		type(info, R.id.page_reg_interview_baseinfo_job_input, "技术总监");
		type(info, R.id.page_reg_interview_baseinfo_company_input, "某科技");
		type(info, R.id.page_reg_interview_baseinfo_shortintro_input, "十年开发经验");
		info.findViewById(R.id.page_reg_interviewer_baseinfo_btn).performClick();
		// The avatar is checked before any request, so the toast is there right after the click.
		assertEquals(info.getString(R.string.reg_interviewer_avatar_empty_tip), ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.page_reg_interviewer_baseinfo_avatar).performClick();
		// Item 1 of the avatar chooser opens the gallery pick, as the ACTION_PICK check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Nothing answers the pick under Robolectric, so the test writes a 40 by 40 blue JPEG to
		// the output file the app asked for and returns RESULT_OK itself.
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// The avatar icon turns visible only once the app has processed the picked image.
		TestBackend.idleUntil(() -> info.findViewById(R.id.page_reg_interviewer_baseinfo_avatar_icon).getVisibility() == View.VISIBLE);

		info.findViewById(R.id.page_reg_interviewer_baseinfo_btn).performClick();
		TestBackend.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
		assertEquals(PageInterviewerMain.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		Store.Account a = account("13900000141");
		assertEquals(2, a.userType);
		assertEquals(a.token, Preferences.getToken());
		assertEquals(2, Preferences.getUserType());
		synchronized (backend.store) {
			assertEquals("李面试", a.info.getString("realName"));
			assertEquals("某科技", a.ext.getString("company"));
			// Stripping baseUrl plus "/files/" from the stored icon URL and extension leaves the
			// key of the uploaded file in store.files.
			String icon = a.info.getString("iconUrl") + a.info.getString("iconExt");
			assertTrue(backend.store.files.containsKey(icon.substring((backend.baseUrl + "/files/").length())));
			assertTrue(backend.store.usedInviteCodes.contains("ZP2015B"));
		}
	}

	@Test
	public void findBackPasswordBySmsLogsInWithNewPassword() {
		TestBackend.call("/job/user/registerApplicant", "account", "13900000151", "pwd", "oldpwd1");
		PageFindbackPwd page = Robolectric.buildActivity(PageFindbackPwd.class).setup().get();
		// The SMS code is sent to a phone that already has an account, as finding back a password
		// needs.
		String code = smsCode(page, R.id.page_findback_pwd_phone_input, R.id.page_find_back_pwd_get_code, "13900000151");
		type(page, R.id.page_findback_pwd_code_input, code);
		type(page, R.id.page_findback_pwd_password_input, "newpwd1");
		page.findViewById(R.id.page_findback_pwd_submit_btn).performClick();
		TestBackend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(PageMain.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(account("13900000151").token, Preferences.getToken());
		// Both logins go straight to the backend: only the new password is accepted now.
		assertNotEquals(JobServer.OK, loginCode("13900000151", "oldpwd1"));
		assertEquals(JobServer.OK, loginCode("13900000151", "newpwd1"));
	}

	@Test
	public void autoLoginRenewsUserAndStaleTokenLogsOut() {
		logIn("13900000161");
		PageMain main = Robolectric.buildActivity(PageMain.class).setup().get();
		int id = account("13900000161").id;
		// PageMain's auto login fills in the user id asynchronously from the backend.
		TestBackend.idleUntil(() -> Preferences.getUserId() == id);
		assertEquals(account("13900000161").token, Preferences.getToken());
		settle();

		// An interviewer logged in on another device since: this device's token is stale.
		Preferences.setToken(TestBackend.call("/job/user/registerInterviewer", "account", "13900000162", "pwd", "secret2",
				"code", "ZP2015C", "realName", "赵面试").optString("token"));
		Preferences.setUserType(2);
		// Logging in again on the backend leaves the token saved on the device stale, as the
		// relogin toast below shows.
		TestBackend.call("/job/user/login", "account", "13900000162", "pwd", "secret2");
		PageInterviewerMain home = Robolectric.buildActivity(PageInterviewerMain.class).setup().get();
		// The stale token makes auto login show the relogin toast and open the login entry page.
		TestBackend.idleUntil(() -> ShadowToast.showedToast(home.getString(R.string.relogin)));
		assertEquals(PageLoginEntry.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", Preferences.getToken());
		assertEquals(0, Preferences.getUserType());
		// The logout clears token and user type and finishes every open home page, including the
		// PageMain built earlier.
		assertTrue(home.isFinishing() && main.isFinishing());
		settle();
	}

	@Test
	public void settingLogsOutToLoginEntry() {
		logIn("13900000171");
		PageSetting page = Robolectric.buildActivity(PageSetting.class).setup().get();
		page.findViewById(R.id.page_setting_account).performClick();
		// The confirm button is found by its label text, walking the dialog's view tree.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.confirm));
		// Logging out is not finished by the click itself, so the test idles briefly first.
		TestBackend.idleFor(100);
		assertEquals(PageLoginEntry.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", Preferences.getToken());
		assertTrue(page.isFinishing());
	}

	@Test
	public void settingChecksVersionAgainstBackendsLatest() {
		logIn("13900000172");
		PageSetting page = Robolectric.buildActivity(PageSetting.class).setup().get();
		page.findViewById(R.id.page_setting_check_version).performClick();
		TestBackend.idleUntil(() -> ShadowToast.showedToast(page.getString(R.string.version_is_newest)));

		// An app version below the backend's latest makes the check open an update dialog carrying
		// that version and its notes.
		AppConfig.getInstance().setAppVersion("0.9");
		page.findViewById(R.id.page_setting_check_version).performClick();
		TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.gc.materialdesign.widgets.Dialog);
		String shown = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains(page.getString(R.string.version_check_version_title, "1.0")));
		assertTrue(shown, shown.contains("修复已知问题\n优化使用体验"));
	}

	@Test
	public void aboutAndProtocolPagesShowTheirText() {
		// No login is needed for the about and protocol pages.
		PageSetting setting = Robolectric.buildActivity(PageSetting.class).setup().get();
		setting.findViewById(R.id.page_setting_about).performClick();
		Intent about = shadowOf(setting).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(PageAbout.class, about).setup().get();
		assertTrue(text(page.getWindow().getDecorView()).contains("面试助手"));

		PageRegister register = Robolectric.buildActivity(PageRegister.class).setup().get();
		register.findViewById(R.id.page_register_protocol).performClick();
		Intent protocol = shadowOf(register).getNextStartedActivity();
		page = Robolectric.buildActivity(PageProtocol.class, protocol).setup().get();
		assertTrue(text(page.getWindow().getDecorView()).contains("协议"));
	}

	@Test
	public void privateSettingStoresAcceptInterviewInBackend() throws Exception {
		Store.Account a = logIn("13900000181");
		PageSetting setting = Robolectric.buildActivity(PageSetting.class).setup().get();
		setting.findViewById(R.id.page_setting_private).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.page_setting_private).getVisibility());
		PagePrivateSetting page = Robolectric.buildActivity(PagePrivateSetting.class, next).setup().get();
		CompoundButton toggle = (CompoundButton) page.findViewById(R.id.page_private_setting_switch);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		// The preference turns false once the backend has answered, which then keeps the choice in
		// ext under accecptInterview.
		TestBackend.idleUntil(() -> !Preferences.isAcceptInterview());
		synchronized (backend.store) {
			assertEquals(0, a.ext.getInt("accecptInterview"));
		}
	}

	/** A new applicant, logged in on this device. */
	private Store.Account logIn(String phone) {
		// The token from the registration answer is saved directly, so the device counts as logged
		// in without the login screen.
		Preferences.setToken(TestBackend.call("/job/user/registerApplicant", "account", phone, "pwd", "secret1").optString("token"));
		Preferences.setUserType(1);
		return account(phone);
	}

	/** Lets the other requests the home screens sent at start answer, so none lands in a later step. */
	private static void settle() {
		// Idles on wall-clock time for half a second, since no single event marks when every
		// pending answer is in.
		long end = System.currentTimeMillis() + 500;
		TestBackend.idleUntil(() -> System.currentTimeMillis() > end);
	}

	private String login(String phone, String pwd) {
		PageLogin page = Robolectric.buildActivity(PageLogin.class).setup().get();
		type(page, R.id.page_login_phone_input, phone);
		type(page, R.id.page_login_password_input, pwd);
		page.findViewById(R.id.page_login_btn).performClick();
		TestBackend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		// The class name of the started activity tells which page the login opened.
		return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
	}

	private static int loginCode(String phone, String pwd) {
		// Goes straight to the backend, bypassing the app, and returns only its resultCode.
		return TestBackend.call("/job/user/login", "account", phone, "pwd", pwd).optInt("resultCode");
	}

	private PageInviteCode inviteCodePage(String phone) {
		Intent intent = new Intent().putExtra("account", phone).putExtra("pwd", "secret1");
		// The same extras the register page passes on after a correct SMS code.
		return Robolectric.buildActivity(PageInviteCode.class, intent).setup().get();
	}

	/** Types the phone number, asks for a code and reads it from the SMS the stand-in sent. */
	private static String smsCode(Activity page, int phoneId, int buttonId, String phone) {
		type(page, phoneId, phone);
		page.findViewById(buttonId).performClick();
		TestBackend.idleFor(100);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(phone, sms.getDestinationAddress());
		// Every non-digit is stripped from the SMS text, so a text like "code 1234." gives "1234".
		return sms.getText().replaceAll("\\D", "");
	}

	/**
	 * Collects the text of every TextView under the view, depth first, each followed by a newline,
	 * so tests can search a whole dialog.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/**
	 * Clicks every TextView whose text equals the label; contentEquals also compares styled text
	 * with the plain label.
	 */
	private static void click(View view, String label) {
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			click(((ViewGroup) view).getChildAt(i), label);
		}
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/**
	 * Looks the account up by phone under the store's lock.
	 */
	private Store.Account account(String phone) {
		synchronized (backend.store) {
			return backend.store.byPhone(phone);
		}
	}
}
