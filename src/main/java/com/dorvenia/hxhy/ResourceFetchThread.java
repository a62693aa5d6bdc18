/*
 * Background thread that posts the encrypted payload as the form field "arg" to the getSource
 * endpoint and hands the raw reply to a ResourceResponseTask on InfoActivity's handler.
 */
package com.dorvenia.hxhy;

import com.dorvenia.hxhy.net.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class ResourceFetchThread extends Thread {
	final InfoActivity activity;
	private final boolean updateMode;
	private final String payload;

	ResourceFetchThread(InfoActivity activity, String payload, boolean updateMode) {
		this.activity = activity;
		this.payload = payload;
		this.updateMode = updateMode;
	}

	@Override
	public final void run() {
		String data = null;
		try {
			data = HttpHelper.post("http://" + HttpHelper.server() + ":5595/Api/getSource", "arg=" + URLEncoder.encode(payload, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Posted even when data is null, as after an encoding failure, so the response task runs
		// on the main thread and reports the failure there.
		activity.handler.post(new ResourceResponseTask(this, data, updateMode));
	}
}
