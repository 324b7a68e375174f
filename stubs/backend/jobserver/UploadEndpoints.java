/*
 * The stand-in backend's upload tokens and its file store, in place of the cloud
 * storage the app uploads to. POST /upload takes a multipart/form-data upload (text parts "token"
 * and "key", file part "file") with a token this backend issued for that key; GET /files/<path>
 * serves the stored bytes.
 *
 * Keys and URLs (base = JobServer.baseUrl, e.g. http://127.0.0.1:40123):
 * - image: imagePath = base/files/img/<n>, extName ".jpg"; the app uploads with key imagePath +
 *   extName, stored as img/<n>.jpg and served at base/files/img/<n>.jpg (and at
 *   base/files/img/<n>_200.jpg, the size the app asks for avatars);
 * - video: uploadKey = video/<n>.3gp, videoUrl = base/files/video/<n>.3gp, videoImg =
 *   base/files/video/<n>.png.
 * A key is taken either as the full URL or as the bare path under /files/.
 */
package jobserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

class UploadEndpoints {

	private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

	static void register(final JobServer server) {
		final Store store = server.store;

		server.on("/job/upload/getImageToken", call -> {
			call.user();
			return imageToken(server);
		});
		// Asked for during interviewer registration, before the app has a token.
		server.on("/job/upload/getImageTokenByReg", call -> imageToken(server));
		server.on("/job/upload/getVideoToken", call -> {
			call.user();
			String name = "video/" + store.nextId();
			return new JSONObject().put("uploadToken", issue(store, name + ".3gp")).put("uploadKey", name + ".3gp")
					.put("videoUrl", server.baseUrl + "/files/" + name + ".3gp")
					.put("videoImg", server.baseUrl + "/files/" + name + ".png");
		});
	}

	private static JSONObject imageToken(JobServer server) throws Exception {
		String name = "img/" + server.store.nextId();
		return new JSONObject().put("uploadToken", issue(server.store, name + ".jpg"))
				.put("imagePath", server.baseUrl + "/files/" + name).put("extName", ".jpg");
	}

	/** A new upload token, good for the file at this path. */
	private static String issue(Store store, String path) {
		String token = UUID.randomUUID().toString().replace("-", "");
		store.uploadTokens.put(token, path);
		return token;
	}

	/** POST /upload: stores the file when the token was issued for its key; 200 {key, hash}, else 401. */
	static void receive(JobServer server, HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = multipart(exchange);
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
		byte[] file = parts.get("file");
		String prefix = server.baseUrl + "/files/";
		String path = key != null && key.startsWith(prefix) ? key.substring(prefix.length()) : key;
		synchronized (server.store) {
			if (path == null || file == null || !path.equals(server.store.uploadTokens.get(token))) {
				JobServer.send(exchange, 401, "{\"error\":\"no upload token for this key\"}");
				return;
			}
			server.store.files.put(path, file);
			if (path.startsWith("video/")) {
				// The video's frame image (videoImg) is a placeholder: a grey PNG made here, as no
				// frame is decoded from the video.
				server.store.files.put(path.replace(".3gp", ".png"), png(0x808080));
			}
		}
		try {
			String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(file));
			JobServer.send(exchange, 200, new JSONObject().put("key", key).put("hash", hash).toString());
		} catch (Exception e) {
			JobServer.send(exchange, 500, "{\"error\":\"" + e + "\"}");
		}
	}

	/** GET /files/<path>: the stored bytes; <name>_200<ext> is served as <name><ext>. */
	static void serveFile(JobServer server, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/files/".length());
		byte[] bytes;
		synchronized (server.store) {
			bytes = server.store.files.get(path);
			if (bytes == null) {
				bytes = server.store.files.get(path.replaceFirst("_200(\\.\\w+)$", "$1"));
			}
		}
		if (bytes == null) {
			JobServer.send(exchange, 404, "{\"error\":\"not found\"}");
			return;
		}
		String type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".png") ? "image/png"
				: path.endsWith(".3gp") ? "video/3gpp" : path.endsWith(".html") ? "text/html; charset=utf-8"
				: "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The parts of a multipart/form-data body, by name. */
	private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = "\r\n--" + type.substring(at + 9).split(";")[0].replace("\"", "");
		// Each byte as one ISO-8859-1 character, so the body can be cut as text and turned back.
		String body = "\r\n" + new String(JobServer.readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (name.find()) {
				parts.put(name.group(1), part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	/** A small solid-colour PNG (48x48, RGB), made in code for placeholder images. */
	static byte[] png(int rgb) {
		int size = 48;
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + 3 * size);
			// Each row starts with filter byte 0, then red, green, blue per pixel.
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] zipped = new byte[raw.length + 64];
		zipped = Arrays.copyOf(zipped, deflater.deflate(zipped));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", zipped);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(name);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
