/*
 * Wraps HttpURLConnection for one-shot GET and POST calls that return the response body as text,
 * or null on any exception, including an HTTP error status, since getInputStream throws for those.
 * post is the general form, and the three helper posts fix a UTF-8 content type and the default
 * timeout.
 */
package com.mirorix.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求,失败时返回null
 */
public class HttpPoster {
	/**
	 * Default connect and read timeout in milliseconds, used by get and the helper posts.
	 */
	private static final int TIMEOUT = 10000;

	public static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return SysFunc.readText(conn.getInputStream(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @param withRes 是否读取返回内容
	 */
	public static String post(String url, String data, String contentType, String charset, boolean withRes, int timeout) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			// The body is encoded with the same charset that later decodes the reply, so
			// ISO-8859-1 text maps one char to one byte in both directions.
			out.write(data.getBytes(charset));
			out.close();
			if (!withRes) {
				// Without withRes only the status is checked: 200 gives an empty string and
				// anything else gives null, so callers can tell success from failure without
				// reading a body.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? "" : null;
			}
			return SysFunc.readText(conn.getInputStream(), charset);
		} catch (Exception e) {
			return null;
		}
	}

	public static String postWithRes(String url, String data) {
		return post(url, data, "application/x-www-form-urlencoded;charset=UTF-8", "UTF-8", true, TIMEOUT);
	}

	public static String postJSONWithRes(String url, String data) {
		return post(url, data, "application/json;charset=UTF-8", "UTF-8", true, TIMEOUT);
	}

	public static String postXMLWithRes(String url, String data) {
		return post(url, data, "text/xml;charset=UTF-8", "UTF-8", true, TIMEOUT);
	}
}
