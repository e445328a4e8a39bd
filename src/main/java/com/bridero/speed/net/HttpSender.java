/*
 * Posts text bodies as UTF-8 to a given URL on a background thread, so callers never block.
 * Failures and non-200 answers are only logged.
 */
package com.bridero.speed.net;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据上报通道: 在后台线程以 POST 发送, 失败只记录日志.
 */
public final class HttpSender {
	/**
	 * Static, so all instances share one thread and their posts run one at a time, in the order
	 * they were submitted.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	public final void send(final String url, final String content) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				post(url, content);
			}
		});
	}

	private static void post(String url, String content) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after ten seconds, and the timeout lands in the
			// catch below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(content.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w("HttpSender", "POST " + url + " answered " + code);
			}
		} catch (Exception e) {
			Log.w("HttpSender", "POST " + url + " failed", e);
		} finally {
			if (conn != null) {
				// Releases the connection whether the post succeeded, got a non-200 code or threw.
				conn.disconnect();
			}
		}
	}
}
