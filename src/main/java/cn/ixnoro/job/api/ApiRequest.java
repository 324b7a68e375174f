/*
 * Runs one HTTP call on a worker thread and reports its outcome through a ResponseHandler. run
 * picks a GET, a form POST or a multipart upload, depending on the method and on whether the
 * params carry a file path, and retries on IOException as ApiHelper allows. It sends status 0 with
 * the body, 1 for an empty or missing body, or 2 when there is no network or retries stop, between
 * notifyStart and notifyEnd. Each builder opens its own HttpURLConnection, sets headers through a
 * configure method, reads the reply, unzips it when the server says gzip, and closes everything in
 * finally. Only the upload steps share the boundary field.
 */
package cn.ixnoro.job.api;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.util.IOUtil;
import cn.ixnoro.job.util.LogUtil;
import cn.ixnoro.job.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.message.BasicNameValuePair;

public class ApiRequest implements Runnable {

	private final String method;
	private final String url;
	private final RequestParams params;
	private final ResponseHandler handler;

	/**
	 * Multipart separator. uploadFile sets it fresh before writeParams and writeFile read it, and
	 * it is null until the first upload.
	 */
	private String boundary;

	public ApiRequest(String url, RequestParams params, String method, ResponseHandler handler) {
		this.url = url;
		this.method = method;
		this.params = params;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.notifyStart();
		if (JobApplication.getInstance().isNetworkAvailable()) {
			// Loop flag that starts true and takes shouldRetry's answer after each IOException; a
			// completed attempt leaves through the return below instead.
			boolean isRequestSuccess = true;
			int executionCount = 0;
			ApiHelper retryHandler = new ApiHelper(1);
			String responseString = null;
			while (isRequestSuccess) {
				try {
					// An interrupted thread skips the request and leaves responseString null, so
					// it is reported as status 1 below.
					if (!Thread.currentThread().isInterrupted()) {
						if ("GET".equals(method)) {
							responseString = doGet();
						} else if (TextUtils.isEmpty(params.getFilePath())) {
							responseString = doPost();
						} else {
							responseString = uploadFile(params.getFileName(), params.getFilePath());
						}
					}

					// Null means a non-200 reply or, for POST, any exception caught inside doPost;
					// both become status 1 rather than a retry.
					if (TextUtils.isEmpty(responseString)) {
						handler.sendStatus(1);
					} else {
						handler.sendResult(0, responseString, params);
					}
					handler.notifyEnd();
					return;
				} catch (IOException ioe) {
					executionCount++;
					// Only ApiHelper's answer, built with 1, decides whether the loop runs again;
					// once it is false the loop ends and the status-2 path below runs.
					isRequestSuccess = retryHandler.shouldRetry(ioe, executionCount);
				}
			}
		}

		// Reached with no network or after retries stop, so both cases report status 2.
		handler.sendStatus(2);
		handler.notifyEnd();
	}

	private String doGet() throws IOException {
		String requestUrl = url;
		if (params != null) {
			// Pairs are appended with no separator, so url must already end where the query
			// starts; for example, ".../list?" with a=1 and b=2 gives ".../list?a=1&b=2".
			requestUrl += params.toEncodedString();
		}
		LogUtil.log("ApiRequest", "---" + requestUrl);

		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
            if (params != null) {
                configureConnection(conn, "GET", params.toEncodedString());
            }
            else {
                configureConnection(conn, "GET", "");
            }
			conn.connect();

			int status = conn.getResponseCode();
			// Any non-200 reply is dropped unread and yields null.
			if (status != 200) {
				return null;
			}

			is = new BufferedInputStream(conn.getInputStream());

			// Only a gzip Content-Encoding is unwrapped; other encodings are read as they are.
			if (!TextUtils.isEmpty(conn.getContentEncoding()) && conn.getContentEncoding().equalsIgnoreCase("GZIP")) {
				is = new GZIPInputStream(is);
			}

			return IOUtil.readToString(is);
		} finally {
			IOUtil.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String doPost() throws IOException {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(this.url);
			conn = (HttpURLConnection) url.openConnection();

            if (params != null) {
                configureConnection(conn, "POST", params.toBodyString());
            }
            else {
                configureConnection(conn, "POST", "");
            }
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.connect();

			os = new BufferedOutputStream(conn.getOutputStream());
			// The body is the URL-encoded form from toBytes, the same text doGet puts in the
			// query, not the toBodyString form.
			os.write(params.toBytes());
			os.flush();

			int status = conn.getResponseCode();
			if (status != 200) {
				return null;
			}

			is = new BufferedInputStream(conn.getInputStream());

			if (!TextUtils.isEmpty(conn.getContentEncoding()) && conn.getContentEncoding().equalsIgnoreCase("GZIP")) {
				is = new GZIPInputStream(is);
			}

            return IOUtil.readToString(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(is);
			IOUtil.closeQuietly(os);
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}

	private String uploadFile(String imageName, String recodingName) throws IOException {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream is = null;
		try {
			URL url = new URL(this.url);
			conn = (HttpURLConnection) url.openConnection();

			// A new random boundary for each upload; it must be set before the Content-Type header
			// is built and before writeParams and writeFile read the field.
			boundary = UUID.randomUUID().toString();
			configureMultipartConnection(conn, boundary);
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());
			// Text fields go first, then the file part, whose writer also emits the closing
			// boundary.
			writeParams(dos);

			writeFile(dos, params.getFileName(), params.getFilePath());

			dos.flush();

			int status = conn.getResponseCode();
			if (status != 200) {
				return null;
			}

			is = new BufferedInputStream(conn.getInputStream());
			if (!TextUtils.isEmpty(conn.getContentEncoding()) && conn.getContentEncoding().equalsIgnoreCase("GZIP")) {
				is = new GZIPInputStream(is);
			}

			return IOUtil.readToString(is);
		} finally {
			IOUtil.closeQuietly(is);
			IOUtil.closeQuietly(dos);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void configureConnection(HttpURLConnection conn, String method, String meta) throws IOException {
		// Timeouts are in milliseconds: 30 s to connect and 40 s between reads.
		conn.setReadTimeout(40000);
		conn.setConnectTimeout(30000);
		conn.setUseCaches(false);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("User-agent", "tiaocaoAPIClient Platform/Android");
		String apkSign = Utils.getSignatureMd5();
		// Without a readable signature the request goes out without the header.
		if (apkSign != null) {
			// The header carries an MD5 hex digest of the signature MD5 from Utils, not the raw
			// value.
			String sign = Utils.md5Hex(apkSign);
			conn.addRequestProperty("sign", sign);
		}

	}

	private void configureMultipartConnection(HttpURLConnection conn, String boundary) throws IOException {
		// Streams the body in 128 KB chunks, so the file need not be buffered to compute a
		// Content-Length; this must be set before connect.
		conn.setChunkedStreamingMode(128 * 1024);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setReadTimeout(40000);
		conn.setConnectTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Accept-Encoding", "gzip");
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("User-agent", "LightAPIClient Platform/Android");
		// The boundary in this header must match the one written between the parts.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	private void writeParams(DataOutputStream dos) throws IOException {
		StringBuffer sbuffer = new StringBuffer();
		for (BasicNameValuePair pair : params.getPairs()) {
			String name = pair.getName();
			String value = pair.getValue();

			// Each pair becomes one part: a boundary line, a disposition with the name, a text
			// type, a blank line, then the value.
			sbuffer.append("--" + boundary + "\r\n");
			sbuffer.append("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
			sbuffer.append("Content-Type: text/plain; charset=UTF-8\r\n");
			sbuffer.append("\r\n");
			sbuffer.append(value);
			sbuffer.append("\r\n");
		}
		// All text parts go out in one write, and getBytes uses the platform default charset.
		dos.write(sbuffer.toString().getBytes());
	}

	private void writeFile(DataOutputStream dos, String imageName, String recodingName) throws IOException {
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append("--" + boundary + "\r\n");
		// The part name comes from the argument, but the filename sent is always image.jpg,
		// whatever file is read.
		sbuffer.append("Content-Disposition: form-data; name=\"" + imageName + "\"; filename=\"image.jpg\"" + "\r\n");
		sbuffer.append("Content-Type: application/octet-stream; charset=UTF-8" + "\r\n");
		sbuffer.append("\r\n");
		dos.write(sbuffer.toString().getBytes());

		String realUrl = recodingName;

		if (recodingName.startsWith("file://")) {
			realUrl = recodingName.substring(6, recodingName.length());
		} else if (recodingName.startsWith("content://")) {
			Cursor cursor = null;
			try {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Uri uri = Uri.parse(recodingName);
				// Resolves a content URI through the MediaStore DATA column. Any failure, such as
				// a null or empty cursor, is swallowed and realUrl stays the URI string, so the
				// FileInputStream below then throws.
				cursor = JobApplication.getInstance().getContentResolver().query(uri, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				realUrl = cursor.getString(columnIndex);
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		FileInputStream fis = new FileInputStream(realUrl);
		try {
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			// Copies the file in 8 KB chunks and writes only the bytes each read returned.
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
		} finally {
			fis.close();
		}

		// CRLF ends the file part, then "--boundary--" closes the whole body, so no part may be
		// written after this.
		dos.writeBytes("\r\n");
		dos.writeBytes("--" + boundary + "--" + "\r\n");
	}

}
