/*
 * Robolectric tests of what the app opens at launch: on a first start the welcome page leads to a
 * three-page guide, whose last page opens the login entry, and a StartUp action log reaches the
 * backend; on a later start with no token the welcome page goes straight to the login entry, whose
 * login button opens the login page. Each test begins from cleared preferences and configuration
 * against one shared backend.
 */
package cn.ixnoro.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixnoro.job.event.Preferences;
import jobserver.JobServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * The backend starts once per JVM, so its store keeps action logs and accounts from earlier
	 * tests.
	 */
	private final JobServer backend = TestBackend.get();

	@Before
	public void freshInstall() {
		// Preferences and AppConfig are static; without clearing them, a guide flag or token from
		// another test would change which page the welcome page opens.
		TestBackend.resetApp();
	}

	@Test
	public void firstStartShowsGuideThenLoginEntryAndLogsStartup() {
		PageWelcome welcome = Robolectric.buildActivity(PageWelcome.class).setup().get();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(PageGuide.class.getName(), next.getComponent().getClassName());

		PageGuide guide = Robolectric.buildActivity(PageGuide.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.page_guide_viewpage);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Advances the main looper's clock five seconds so delayed posts on the last guide page
		// run before its enter view is checked.
		TestBackend.idleFor(5000);
		View enter = guide.findViewById(R.id.item_guide_3_enter);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		TestBackend.idleFor(100);
		assertEquals(PageLoginEntry.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// The log is uploaded in the background; this polls for up to ten seconds, holding the
		// store's lock as the server threads do when they add logs.
		TestBackend.idleUntil(() -> {
			synchronized (backend.store) {
				for (JSONObject log : backend.store.actionLogs) {
					if ("StartUp".equals(log.optString("actionType"))) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void laterStartWithoutTokenOpensLoginEntry() {
		// Marks the guide as seen without storing a token, so the welcome page picks the login
		// entry.
		Preferences.setFirstGuideShown(true);
		PageWelcome welcome = Robolectric.buildActivity(PageWelcome.class).setup().get();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(PageLoginEntry.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		PageLoginEntry entry = Robolectric.buildActivity(PageLoginEntry.class, next).setup().get();
		entry.findViewById(R.id.page_login_entry_login).performClick();
		assertEquals(PageLogin.class.getName(),
				shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}
}
