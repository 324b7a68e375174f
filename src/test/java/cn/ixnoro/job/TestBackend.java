package cn.ixnoro.job;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import cn.ixnoro.job.event.AppConfig;
import cn.ixnoro.job.event.Preferences;
import jobserver.JobServer;

/** Starts the stand-in backend once and points the app at it; waits for requests to answer. */
public final class TestBackend {

	private static JobServer server;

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

	/** Lets the main looper's clock run on, so delayed posts and animations finish. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
