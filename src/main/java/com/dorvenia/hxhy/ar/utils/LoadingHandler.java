package com.dorvenia.hxhy.ar.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Shows (message 1) or hides (message 0) the loading indicator of the AR screen.
 */
public final class LoadingHandler extends Handler {
	public View loadingIndicator;

	/** Made in the activity's constructor, before it has a context: runs on the main looper. */
	public LoadingHandler(Activity activity) {
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message message) {
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(message.what == 1 ? View.VISIBLE : View.GONE);
		}
	}
}
