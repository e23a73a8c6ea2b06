// Stand-in for the Weibo SDK's StatusesAPI: posts a status with an image URL to the Weibo API
// over plain http, so that Java's proxy settings can bring it to the stand-in server.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class StatusesAPI {
	static final String SERVER = "http://api.weibo.com/2/statuses/";
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * Blocks for the whole request and calls the listener on the calling thread before returning,
	 * while the SDK's API classes send the request on a background thread.
	 */
	public void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
		StringBuilder body = new StringBuilder();
		body.append("status=").append(encode(status));
		body.append("&url=").append(encode(imageUrl));
		body.append("&access_token=").append(encode(token.getToken()));
		if (lat != null) {
			body.append("&lat=").append(encode(lat));
		}
		if (lon != null) {
			body.append("&long=").append(encode(lon));
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + "upload_url_text.json").openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code >= 400) {
				listener.onError(new WeiboException(code + " " + read(conn.getErrorStream())));
			} else {
				listener.onComplete(read(conn.getInputStream()));
			}
		} catch (IOException e) {
			listener.onIOException(e);
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(out);
			in.close();
		}
		return out.toString("UTF-8");
	}
}
