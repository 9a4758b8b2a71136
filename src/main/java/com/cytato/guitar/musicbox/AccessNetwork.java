/*
 * Builds the form string from params once, then either appends it to the URL as a query or writes
 * it as the request body when op is POST. The whole response body is read into memory and decoded
 * as UTF-8 before one message goes to the handler, so the handler's code runs on its own looper's
 * thread. On an IOException only a stack trace is printed and no message is sent.
 */
package com.cytato.guitar.musicbox;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends one HTTP request off the main thread and hands the answer's text to the handler as
 * message 0x123. POST sends the parameters form-encoded in the body, GET in the query.
 */
public class AccessNetwork implements Runnable {
	private String op;
	private String url;
	private List<NameValuePair> params;
	private Handler handler;

	public AccessNetwork(String op, String url, List<NameValuePair> params, Handler handler) {
		this.op = op;
		this.url = url;
		this.params = params;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				// Puts '&' between pairs but not before the first.
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			boolean post = "POST".equals(op);
			HttpURLConnection conn = (HttpURLConnection) new URL(
					post || form.length() == 0 ? url : url + "?" + form).openConnection();
			conn.setRequestMethod(op);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Reading the input stream completes the request; HttpURLConnection throws an
			// IOException here for an error status, which ends in the catch below.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			handler.sendMessage(handler.obtainMessage(0x123, body.toString("UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
