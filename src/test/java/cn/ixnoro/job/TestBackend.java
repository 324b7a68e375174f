package cn.ixnoro.job;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;

import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import jobserver.JobServer;
import jobserver.Store.Account;

/** Starts the stand-in backend once and points the app at it; waits for requests to answer. */
public final class TestBackend {

	/** The password of the accounts tests make. */
	public static final String PASSWORD = "pw1234";

	private static JobServer server;
	private static final AtomicLong PHONES = new AtomicLong(13800000000L);

	public static synchronized JobServer get() {
		if (server == null) {
			try {
				JobServer s = new JobServer();
				System.setProperty("job.server", s.start());
				server = s;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * Sends one API request to the backend as another device would (path of APIConfig, then name and
	 * value pairs) and returns the whole reply; used to set up what a test starts from.
	 */
	public static JSONObject call(String path, String... pairs) {
		get();
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("job.server") + path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = conn.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A square photo of one colour, as PNG bytes. */
	public static byte[] png(int size, int color) {
		Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A phone number no other test in this JVM has used. */
	public static String phone() {
		return String.valueOf(PHONES.incrementAndGet());
	}

	/**
	 * An account made straight in the backend's store, with a token: for interviewers, whom the app
	 * registers only with an invite code (one use each, in the backend's data file).
	 */
	public static Account account(int userType) {
		JobServer s = get();
		synchronized (s.store) {
			Account a = new Account();
			a.id = s.store.nextId();
			a.userType = userType;
			a.phone = phone();
			a.password = PASSWORD;
			a.token = UUID.randomUUID().toString().replace("-", "");
			s.store.accounts.put(a.id, a);
			return a;
		}
	}

	/** Signs the app in as the account, as a login leaves it. */
	public static void logIn(Account a) {
		Preferences.setToken(a.token);
		Preferences.setUserId(a.id);
		Preferences.setUserType(a.userType);
	}

	/**
	 * Clears what the app keeps across tests in one JVM: its preferences (cached statically) and
	 * the AppConfig singleton, so each test starts as a fresh install.
	 */
	public static void resetApp() {
		Preferences.getPrefs().edit().clear().commit();
		AppConfig old = AppConfig.getInstance();
		try {
			Field instance = AppConfig.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// What the application set up at its start stays.
		AppConfig.getInstance().setAppVersion(old.getAppVersion());
		AppConfig.getInstance().setImei(old.getImei());
	}

	/** Runs the main looper until the condition holds, as the answer of a background request arrives. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first view in the tree, depth first, that the test accepts; null when none does. */
	public static View find(View view, Predicate<View> which) {
		if (which.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), which);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Lets the main looper's clock run on, so delayed posts and animations finish. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
