/*
 * Builds a UTF-8 URL-encoded form body from the pairs and posts it with a 10-second connect
 * timeout and a 20-second read timeout. The body is returned only for HTTP 200. Any other status
 * and any exception both give null, so callers cannot tell a server error from a network failure.
 */
package com.android.changshu.client.util;

import android.util.Log;

import com.android.changshu.client.config.Global;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts a form to the server and returns the answer's body, or null when the request fails.
 */
public class JsonUtil {

	public static String jsonData(List<NameValuePair> params) {
		return jsonData(params, Global.address);
	}

	/**
	 * Posts to the given address; an empty one means Global.address.
	 */
	public static String jsonData(List<NameValuePair> params, String address) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair p : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL("".equals(address) ? Global.address : address).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(CameraUtils.readStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Log.e("JsonUtil", "request failed", e);
			return null;
		} finally {
			// The connection is released on every path, including the early null return for a
			// non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
