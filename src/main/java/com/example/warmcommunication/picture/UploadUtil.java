/*
 * Sends a multipart/form-data POST built by hand over HttpURLConnection and returns the reply body
 * as UTF-8 text. The text fields are written first, then each file as its own part, then the
 * closing boundary. The private copy loop serves both the file parts and the reply.
 */
package com.example.warmcommunication.picture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 上传：表单字段 params 与文件 files（均可为 null），返回服务器的应答文本
 */
public class UploadUtil {

	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		// With a random UUID as the boundary, the field or file content is unlikely to contain the
		// separator.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Getting the output stream opens the connection, so every request property has to be set
		// before this line.
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + entry.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(entry.getValue());
				copy(in, out);
				in.close();
				// Each part's content has to end with CRLF before the next boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The boundary followed by two dashes ends the body; without it the server cannot tell
		// that the last part is complete.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();

		// Reading the reply waits for the server; an HTTP error status makes this throw an
		// IOException instead of returning the error body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		copy(in, response);
		in.close();
		conn.disconnect();
		return response.toString("UTF-8");
	}

	/**
	 * Copies in 8 KB chunks until the end of the stream and closes neither stream; the caller
	 * closes them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
