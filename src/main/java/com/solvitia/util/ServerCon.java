/*
 * Sends one HTTP request and returns the whole reply body decoded as UTF-8. Any network or HTTP
 * failure reaches the caller as an exception.
 */
package com.solvitia.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Talks to the school server: the params go as a UTF-8 form and the reply comes back as text.
 */
public class ServerCon {

	public static String sendMessage(String url, String method, Map<String, String> params) throws Exception {
		StringBuffer body = new StringBuffer();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				// Builds key=value pairs joined by &, sending a null value as empty; e.g. {a: "x
				// y", b: null} becomes a=x+y&b=, in the map's own entry order.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// Upper-casing lets callers pass "post", as the tests do; only POST writes the built body.
		conn.setRequestMethod(method.toUpperCase());
		if ("POST".equalsIgnoreCase(method)) {
			byte[] data = body.toString().getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		while ((len = in.read(b)) != -1) {
			result.write(b, 0, len);
		}
		in.close();
		conn.disconnect();
		return result.toString("UTF-8");
	}
}
