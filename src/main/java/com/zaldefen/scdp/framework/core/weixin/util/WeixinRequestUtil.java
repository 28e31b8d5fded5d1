package com.zaldefen.scdp.framework.core.weixin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP calls to the WeChat server. Both methods return the body of the reply read as UTF-8, and
 * throw IOException when the server cannot be reached or answers with an error status.
 */
public class WeixinRequestUtil {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Sends a GET request to url.
	 */
	public static String httpRequestGet(String url) throws IOException {
		HttpURLConnection conn = openConnection(url, "GET");
		try {
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Sends body as JSON in a POST request to url.
	 */
	public static String httpRequestPost(String url, String body) throws IOException {
		HttpURLConnection conn = openConnection(url, "POST");
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				if (body != null) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection openConnection(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
