/*
 * Robolectric tests that drive the app's background paths against the shared TestBackend server:
 * push broadcasts, boot and user-present starts of JobService, page-view upload, stale-token
 * logout, and the piracy and forced-update dialogs. Each test starts from resetApp and logs in
 * through the backend where it needs a user. It then fires a broadcast or opens pages, and polls
 * with TestBackend.idleUntil until the backend store or the app's preferences show the outcome.
 * Every read of backend.store is made inside synchronized (backend.store). The helpers at the end
 * build push intents, wait for receipts, count page views and find dialog views by their text.
 */
package cn.ixnoro.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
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

import cn.ixnoro.job.category.JobRepository;
import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.MessageGroup;
import cn.ixnoro.job.service.JobService;
import jobserver.JobServer;
import jobserver.Store;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * Action of every push intent sent here; a client-id change and a payload push are told apart
	 * only by the "action" extra.
	 */
	private static final String PUSH = "cn.ixnoro.job.intent.action.PUSH";
	/**
	 * One backend serves all tests, so checks are keyed by the logged-in account's id (push ids,
	 * receipt ids) and entries left by other accounts cannot match.
	 */
	private final JobServer backend = TestBackend.get();
	private final Application app = RuntimeEnvironment.getApplication();

	/** The process-wide state these tests set (Preferences keeps its first instance) goes back to a fresh install's. */
	@Before
	public void freshInstall() {
		TestBackend.resetApp();
	}

	@Test
	public void changedPushClientIdIsRegisteredAndStored() {
		Store.Account me = logIn();
		// The client id carries this account's id, so the wait below can only succeed on the value
		// this test sent.
		app.sendBroadcast(new Intent(PUSH).putExtra("action", 10002).putExtra("clientid", "cid-" + me.id));
		// The backend account is asserted only after the local value appears, so the test expects
		// the registration to be finished by then.
		TestBackend.idleUntil(() -> ("cid-" + me.id).equals(Preferences.getPushId()));
		synchronized (backend.store) {
			assertEquals("cid-" + me.id, me.pushId);
		}
	}

	@Test
	public void pushInForegroundTellsOpenPagesAndIsReceipted() throws Exception {
		Store.Account me = logIn();
		// Cleared so that the list read below holds only the broadcasts this push causes.
		shadowOf(app).clearBroadcastIntents();
		// Log ids are id*10+n, e.g. account 7 gives 71 and 72, so each push in a test has its own
		// receipt and none collides with another account's.
		app.sendBroadcast(payload(1, me.id * 10 + 1, new JSONObject()));
		waitForReceipt(me.id * 10 + 1);
		assertTrue(AppConfig.getInstance().isNewRecordFlag());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Each of the three page broadcasts must have been sent at least once; the action name is
		// the assertion message, so a failure names the missing one.
		for (String action : new String[] { "APPLICANT_INTERIVEW_RECORD", "RECORD_ICON_FLASH", "REFRESH_APPOINTMENT" }) {
			assertTrue(action, sent.stream().anyMatch(i -> ("cn.ixnoro.job.intent.action." + action).equals(i.getAction())));
		}
		// Notification 102 is posted but carries no content intent, so tapping it opens nothing.
		assertNull(shadowOf(notifications()).getNotification(102).contentIntent); // sound only

		// With the chat open, the message goes to it by broadcast, with no notification.
		AppConfig.getInstance().setDisplayMsgDetail(true);
		try {
			app.sendBroadcast(payload(6, me.id * 10 + 2, new JSONObject().put("targetUserId", 77).put("content", "see you at 3")));
			waitForReceipt(me.id * 10 + 2);
		} finally {
			// Reset in finally so that a failed wait cannot leave later tests seeing the chat as
			// open, since AppConfig outlives the test.
			AppConfig.getInstance().setDisplayMsgDetail(false);
		}
		// findFirst().get() throws NoSuchElementException, failing the test, if no chat broadcast
		// was sent.
		Intent chat = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "cn.ixnoro.job.intent.action.MESSAGE_PUSH_RECEIVE".equals(i.getAction())).findFirst().get();
		assertEquals("see you at 3", chat.getStringExtra("content"));
		assertEquals(77, chat.getIntExtra("targetUserId", 0));
	}

	@Test
	public void pushInBackgroundPostsNotificationOpeningThePageItNames() throws Exception {
		Store.Account me = logIn();
		// A launcher task set as the only running task puts another app on top, which is the
		// background case this test needs.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		app.sendBroadcast(payload(2, me.id * 10 + 1, new JSONObject()));
		waitForReceipt(me.id * 10 + 1);
		// The notification's PendingIntent is unwrapped to the Intent it would start, so its
		// target page and extras can be checked.
		Intent open = shadowOf(shadowOf(notifications()).getNotification(101).contentIntent).getSavedIntent();
		assertEquals(PageInterviewerMain.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("fromPush", false));

		// Screen locked: a private message opens the chat with its sender.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		// An empty task list together with the keyguard in restricted input mode is the
		// locked-screen case.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		app.sendBroadcast(payload(4, me.id * 10 + 2, new JSONObject().put("targetUserId", 77).put("targetUserName", "Li Si")));
		waitForReceipt(me.id * 10 + 2);
		open = shadowOf(shadowOf(notifications()).getNotification(102).contentIntent).getSavedIntent();
		assertEquals(PageMessageDetail.class.getName(), open.getComponent().getClassName());
		// The chat partner is expected to come from the push's extData: targetUserId 77 and
		// targetUserName.
		MessageGroup group = (MessageGroup) open.getSerializableExtra("group");
		assertEquals(77, group.mTargetUserId);
		assertEquals("Li Si", group.mTargetUserName);
	}

	@Test
	public void bootStartsJobServiceWhichUploadsStoredPageViews() {
		// Integer.MAX_VALUE as the cut-off so no stored action log survives, and the drained-queue
		// check below starts from an empty queue.
		JobRepository.getInstance().deleteActionLogsBefore(Integer.MAX_VALUE);
		Robolectric.buildActivity(PageLoginEntry.class).setup();
		// The backend's count before the service runs; the wait below needs it to grow, so views
		// recorded by earlier tests do not count.
		int before = pageViews("PageLoginEntry");
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the boot broadcast to its receiver.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(JobService.class.getName(), start.getComponent().getClassName());

		// A started service is only recorded, not run, so the service is built from that intent
		// and given one start command.
		Robolectric.buildService(JobService.class, start).create().startCommand(0, 1);
		// Done when the backend holds a new view and getLatestAction returns null, that is, no
		// action is left stored on the device.
		TestBackend.idleUntil(() -> pageViews("PageLoginEntry") > before && JobRepository.getInstance().getLatestAction() == null);

		// While it runs, a page that opens has its view sent on.
		Robolectric.buildActivity(PageAbout.class).setup();
		TestBackend.idleUntil(() -> pageViews("PageAbout") > 0 && JobRepository.getInstance().getLatestAction() == null);
	}

	@Test
	public void magicBroadcastStartsJobServiceOnlyWhenNotRunning() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, JobService.class);
		// JobService listed as running: the user-present broadcast must start nothing.
		shadowOf(am).setServices(Collections.singletonList(running));
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		// With no services listed, the same broadcast must start JobService.
		shadowOf(am).setServices(Collections.emptyList());
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(JobService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void staleTokenLogsOutToLoginEntry() {
		Store.Account me = logIn();
		// A second login for the same account; the test expects the token this device holds to be
		// refused from then on.
		TestBackend.call("/job/user/login", "account", me.phone, "pwd", "secret1"); // another device
		PageAbout open = Robolectric.buildActivity(PageAbout.class).setup().get();
		PageApplicantFillSkype page = Robolectric.buildActivity(PageApplicantFillSkype.class).setup().get();
		((EditText) page.findViewById(R.id.page_applicant_fill_skype_skype)).setText("live:me");
		// The submit makes a request with the stale token; the wait ends once any activity has
		// been started from this page.
		page.findViewById(R.id.page_applicant_fill_skype_submit_btn).performClick();
		TestBackend.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);

		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(PageLoginEntry.class.getName(), next.getComponent().getClassName());
		assertEquals(app.getString(R.string.relogin), ShadowToast.getTextOfLatestToast());
		assertEquals("", Preferences.getToken());
		assertEquals(0, Preferences.getUserType());
		assertTrue(page.isFinishing());
		// The page that got no reply must close as well.
		assertTrue(open.isFinishing());
	}

	@Test
	public void piracyReplyShowsDialogThatClosesTheApp() throws Exception {
		AppConfig.getInstance().setHasHandlerPiracy(false); // as PageWelcome does at each start
		// Port 0 binds a free loopback port; the stub answers every path with resultCode 104 and
		// an empty token.
		HttpServer piracy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		piracy.createContext("/", exchange -> {
			byte[] body = "{\"resultCode\":104,\"message\":\"piracy\",\"data\":{},\"token\":\"\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		piracy.start();
		// The old base address is kept so finally can put it back and later tests reach the real
		// backend again.
		String server = System.getProperty("job.server");
		System.setProperty("job.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + piracy.getAddress().getPort());
		try {
			PageAbout open = Robolectric.buildActivity(PageAbout.class).setup().get();
			PageSetting page = Robolectric.buildActivity(PageSetting.class).setup().get();
			page.findViewById(R.id.page_setting_check_version).performClick();
			// Waits for the material Dialog class rather than any dialog, and for it to be
			// showing.
			TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.gc.materialdesign.widgets.Dialog
					&& ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.apk_piracy_alert_tip)));
			// Clicks the view whose whole text is the cancel label; the test expects that to close
			// every open page.
			click(dialog.getWindow().getDecorView(), app.getString(R.string.cancel));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(page.isFinishing());
			assertTrue(open.isFinishing());
		} finally {
			System.setProperty("job.server", server);
			piracy.stop(0);
		}
	}

	@Test
	public void forcedUpdateAtStartClosesThePages() throws Exception {
		logIn();
		JSONObject version;
		synchronized (backend.store) {
			// The original version entry is kept for finally; a copy with version 9.0 and
			// minVersion 2.0 replaces it for this test.
			version = backend.store.data.getJSONObject("version");
			backend.store.data.put("version", new JSONObject(version.toString()).put("version", "9.0").put("minVersion", "2.0"));
		}
		try {
			// Starts at 0; after cancelling the forced update the test expects it to still be 0.
			Preferences.setLastCheckVersion(0L);
			PageAbout open = Robolectric.buildActivity(PageAbout.class).setup().get();
			PageMain main = Robolectric.buildActivity(PageMain.class).setup().get();
			TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
					&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
							app.getString(R.string.version_check_version_title, "9.0")));
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.cancel));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(main.isFinishing());
			assertTrue(open.isFinishing());
			assertEquals(0L, Preferences.getLastCheckVersion());
		} finally {
			synchronized (backend.store) {
				backend.store.data.put("version", version);
			}
		}
	}

	/** Registers an applicant through the backend and leaves it logged in on this device. */
	private Store.Account logIn() {
		// Random 8-digit suffix from 10000000 to 99999998, e.g. a random value of 0 gives
		// 13910000000, an 11-digit phone unlikely to clash with earlier registrations.
		String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
		JSONObject reply = TestBackend.call("/job/user/registerApplicant", "account", phone, "pwd", "secret1");
		Preferences.setToken(reply.optString("token"));
		// Type 1 is the applicant type the registration above creates.
		Preferences.setUserType(1);
		AppConfig.getInstance().setHasHandleLogout(false); // as a login does
		synchronized (backend.store) {
			return backend.store.byPhone(phone);
		}
	}

	/**
	 * Builds a payload push: JSON with pushLogId, type, title, desc and extData, sent as UTF-8
	 * bytes under action 10001. A JSONException from put is rethrown unchecked.
	 */
	private static Intent payload(int type, int logId, JSONObject extData) {
		try {
			String json = new JSONObject().put("pushLogId", logId).put("type", type).put("title", "新消息")
					.put("desc", "点击查看").put("extData", extData).toString();
			return new Intent(PUSH).putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Polls until the backend has stored a push receipt whose logId matches, which marks that the
	 * app finished handling that push.
	 */
	private void waitForReceipt(int logId) {
		TestBackend.idleUntil(() -> {
			synchronized (backend.store) {
				return backend.store.workflow.pushReceipts.stream().anyMatch(r -> r.optInt("logId") == logId);
			}
		});
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Counts the backend's action logs with actionType PageView and actionName equal to the given
	 * page name.
	 */
	private int pageViews(String page) {
		synchronized (backend.store) {
			return (int) backend.store.actionLogs.stream()
					.filter(l -> "PageView".equals(l.optString("actionType")) && page.equals(l.optString("actionName"))).count();
		}
	}

	/**
	 * Depth-first text of a view tree: each TextView's text followed by a newline, then the texts
	 * of a ViewGroup's children in order; other views add nothing.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Depth-first search for the first visible, clickable view whose whole trimmed text equals the
	 * label, e.g. a button whose only text is the cancel label. Returns false when nothing
	 * matches; otherwise it returns what performClick returns.
	 */
	private static boolean click(View v, String label) {
		if (v.getVisibility() == View.VISIBLE && v.isClickable() && texts(v).trim().equals(label)) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}
}
