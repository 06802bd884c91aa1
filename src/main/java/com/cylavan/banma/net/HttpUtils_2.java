/*
 * Sends a form-encoded POST to NetConst.SERVER plus the method name and returns the response body
 * as a UTF-8 string. The caller's parameters are copied in order, then UserID from SPF and
 * EquipmentID from NetConst.IMEI are added, overwriting any caller entries with those keys.
 */
package com.cylavan.banma.net;

import com.cylavan.banma.utils.SPF;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form POSTs to the server: method name appended to NetConst.SERVER, the user and device ids
 * added to the parameters.
 */
public class HttpUtils_2 {

	public static String post(String method, Map<String, String> headers, Map<String, String> params) throws Exception {
		Map<String, String> all = new LinkedHashMap<String, String>();
		if (params != null) all.putAll(params);
		all.put("UserID", SPF.getUserId());
		all.put("EquipmentID", NetConst.IMEI);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			// A null value, from the caller or from the stored ids, drops that key from the body
			// instead of sending it empty.
			if (e.getValue() == null) continue;
			// The separator goes only between pairs, so {a=1, b=2} becomes a=1&b=2.
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(NetConst.SERVER + method).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// For an error status such as 500, getInputStream throws, so the caller gets an
			// exception instead of a body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on success and on every exception.
			conn.disconnect();
		}
	}
}
