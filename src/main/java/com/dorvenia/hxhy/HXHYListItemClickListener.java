/*
 * Moves the list selection to the tapped row and asks the adapter to redraw so the check mark
 * follows.
 */
package com.dorvenia.hxhy;

import android.view.View;
import android.widget.AdapterView;

final class HXHYListItemClickListener implements AdapterView.OnItemClickListener {
	final HXHYListActivity activity;

	HXHYListItemClickListener(HXHYListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
		// Tapping the row that is already selected does nothing, so a selection cannot be cleared
		// by tapping.
		if (i != activity.selectedPosition) {
			activity.selectedPosition = i;
			activity.adapter.notifyDataSetChanged();
		}
	}
}
