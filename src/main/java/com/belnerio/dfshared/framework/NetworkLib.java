package com.belnerio.dfshared.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers shared by the screens: a connectivity check, a synchronous GET for background
 * threads, and a fire-and-forget GET.
 */
public class NetworkLib {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Blocks until the whole body is read, so it must not run on the main thread. A status of 400
	 * or above throws, as does any connection failure.
	 */
	public static String getString(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setReadTimeout(10000);
		connection.setConnectTimeout(10000);
		try {
			int code = connection.getResponseCode();
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Sends the request in the background and ignores the answer.
	 */
	public static void BlindGet(String url) {
		new HttpGet().request(url);
	}
}
