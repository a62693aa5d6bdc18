package com.dorvenia.hxhy;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The AR screen's own layer over the camera view: the About and Resources buttons, the empty panel
 * shown while there is no album, and a loading panel with a message. Its panels take no touches, so
 * the camera view beneath still gets them.
 */
public final class ScreenLayout {
	public View rootView;
	final View emptyPanel;
	final View loadingPanel;
	final TextView loadingMsg;

	public ScreenLayout(Activity activity) {
		rootView = activity.getLayoutInflater().inflate(R.layout.screen_layout, null);
		emptyPanel = rootView.findViewById(R.id.emptyPanel);
		loadingPanel = rootView.findViewById(R.id.loadingPanel);
		loadingMsg = (TextView) rootView.findViewById(R.id.loadingMsg);
	}

	public final void setLoading(boolean loading, String message) {
		loadingMsg.setText(message);
		loadingPanel.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public final void setEmptyState(boolean empty) {
		emptyPanel.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
