/*
 * Issues blocking HTTP GET requests and form-encoded POST requests with a new Apache
 * DefaultHttpClient on each call, and returns the response body as one string. Both request
 * methods read the body through readStream, which joins the body's lines without their line
 * terminators. Failures are only logged. Callers get an empty string on any exception and null
 * when the response entity has no content stream.
 */
package com.dorvenia.hxhy.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpHelper {
	/** The HXHY server's address: system property hxhy.server. */
	public static String server() {
		// Falls back to the built-in default only when the system property is unset.
		return System.getProperty("hxhy.server", "203.0.113.10");
	}

	private static String readStream(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			// readLine drops line terminators and nothing adds them back, so a body of "a\nb"
			// comes back as "ab". Bytes are decoded with the platform default charset.
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} finally {
			in.close();
		}
		return total.toString();
	}

	public static String get(String url) {
		String result = "";

		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			result = is != null ? readStream(is) : null;

		} catch (Exception e) {
			Log.d("InputStream", e.toString());
		}

		return result;
	}

	/**
	 * Post to URL
	 * */
	public static String post(String strURL, String params) {
		String result = "";

		try {

			HttpClient httpclient = new DefaultHttpClient();

			// Prepare a request object
			HttpPost httppost = new HttpPost(strURL);

			// Set parameters
            StringEntity se = new StringEntity(params);
            // params becomes the raw request body, so it must already be URL-encoded name=value
            // pairs joined by '&'.
            httppost.setEntity(se);
            httppost.setHeader("Content-Type",
                    "application/x-www-form-urlencoded");

			// Execute the request
			HttpResponse response = httpclient.execute(httppost);

			// Get the response entity
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			result = is != null ? readStream(is) : null;

		} catch (Exception e) {
			Log.d("InputStream", e.toString());
		}

		return result;
	}

}
