/*
 * Caches a list row's three views, filled in by HXHYListAdapter.getView, so recycled rows skip
 * findViewById.
 */
package com.dorvenia.hxhy;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

final class ListItemViewHolder {
	final HXHYListAdapter owner;
	FrameLayout tagColorView;
	ImageView checkMarkView;
	TextView titleView;

	ListItemViewHolder(HXHYListAdapter owner) {
		this.owner = owner;
	}
}
