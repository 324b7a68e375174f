// Stand-in for the cloud-storage upload SDK's upload manager (obfuscated name com.a.a.c.h).
// Sends the bytes or the file, with token and key, to the stand-in backend's upload receiver:
// POST <job.server>/upload as multipart/form-data (text parts "token" and "key", file part "file"),
// on a background thread. Progress and completion are reported on the main thread.
package com.a.a.c;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Unlike the real manager, which posts to the storage service's upload hosts and splits large
 * files into resumable blocks, this stub sends the whole body in one multipart POST to the
 * job.server system property's /upload, on a new thread for each call.
 */
public final class h {

	private static final int NETWORK_ERROR = -1;
	private static final int CANCELLED = -2;

	public void a(byte[] data, String key, String token, f completion, i options) {
		start(null, data, key, token, completion, options);
	}

	public void a(String filePath, String key, String token, f completion, i options) {
		start(filePath, null, key, token, completion, options);
	}

	private void start(final String filePath, final byte[] data, final String key, final String token,
			final f completion, final i options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(filePath, data, key, token, completion, options);
			}
		}).start();
	}

	private void upload(String filePath, byte[] data, final String key, String token, final f completion,
			final i options) {
		Handler main = new Handler(Looper.getMainLooper());
		int status = CANCELLED;
		JSONObject body = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			// A null options fails here, where the real manager falls back to default options.
			if (!options.cancel.a()) {
				String boundary = "----upload" + System.nanoTime();
				StringBuilder head = new StringBuilder();
				if (options.params != null) {
					// Every param is sent as a form part, whereas the real options keep only those
					// with an x: prefix.
					for (Map.Entry<String, String> p : options.params.entrySet()) {
						part(head, boundary, p.getKey(), p.getValue());
					}
				}
				part(head, boundary, "token", token);
				if (key != null) {
					part(head, boundary, "key", key);
				}
				File file = filePath != null ? new File(filePath) : null;
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
						.append(file != null ? file.getName() : "file").append("\"\r\nContent-Type: ")
						.append(options.mimeType).append("\r\n\r\n");
				byte[] headBytes = head.toString().getBytes("UTF-8");
				byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
				final long size = file != null ? file.length() : data.length;
				in = file != null ? new FileInputStream(file) : new ByteArrayInputStream(data);

				conn = (HttpURLConnection) new URL(System.getProperty("job.server", "https://www.jobserver.example")
						+ "/upload").openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				conn.setFixedLengthStreamingMode(headBytes.length + size + tail.length);
				OutputStream out = conn.getOutputStream();
				out.write(headBytes);
				byte[] buf = new byte[8192];
				long sent = 0;
				int n;
				while (!options.cancel.a() && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					sent += n;
					final double percent = (double) sent / size;
					main.post(new Runnable() {
						@Override
						public void run() {
							options.progress.a(key, percent);
						}
					});
				}
				if (!options.cancel.a()) {
					out.write(tail);
					out.close();
					status = conn.getResponseCode();
					body = parse(status < 400 ? conn.getInputStream() : conn.getErrorStream());
				}
			}
		} catch (IOException ex) {
			status = NETWORK_ERROR;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		final com.a.a.b.j info = new com.a.a.b.j(status);
		final JSONObject response = body;
		main.post(new Runnable() {
			@Override
			public void run() {
				completion.a(key, info, response);
			}
		});
	}

	private static void part(StringBuilder sb, String boundary, String name, String value) {
		sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name)
				.append("\"\r\n\r\n").append(value).append("\r\n");
	}

	private static JSONObject parse(InputStream stream) throws IOException {
		if (stream == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = stream.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		stream.close();
		try {
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (JSONException ex) {
			return null;
		}
	}
}
