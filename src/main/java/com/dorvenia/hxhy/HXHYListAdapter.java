/*
 * Adapts HXHYListActivity.items to list rows, reading the list and the selection straight from the
 * activity, so a notifyDataSetChanged after the activity changes them is enough to redraw. Each
 * row shows a colored tag, the user's "truename" and a check mark on the selected row.
 */
package com.dorvenia.hxhy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

final class HXHYListAdapter extends BaseAdapter {
	final HXHYListActivity activity;

	HXHYListAdapter(HXHYListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reports 0 if items is not yet set, since the exception is swallowed.
	 */
	@Override
	public final int getCount() {
		int retval = 0;
		try {
			retval = activity.items.size();
		} catch (Exception ignore) {
		}
		return retval;
	}

	@Override
	public final Object getItem(int i) {
		Object retval = null;
		try {
			retval = activity.items.get(i);
		} catch (Exception ignore) {
		}
		return retval;
	}

	/**
	 * Every row reports id 0; rows are told apart only by position.
	 */
	@Override
	public final long getItemId(int i) {
		return 0;
	}

	@Override
	public final View getView(int index, View inflateView, ViewGroup viewGroup) {
		ListItemViewHolder holder;
		String name = null;

		// A recycled row keeps its ListItemViewHolder in the view tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (inflateView == null) {
			inflateView = View.inflate(activity.getApplicationContext(), R.layout.hxhy_list_item, null);
			holder = new ListItemViewHolder(this);
			holder.tagColorView = (FrameLayout) inflateView.findViewById(R.id.tagColorView);
			holder.titleView = (TextView) inflateView.findViewById(R.id.titleTv);
			holder.checkMarkView = (ImageView) inflateView.findViewById(R.id.checkMarkImageView);
			inflateView.setTag(holder);
		} else {
			holder = (ListItemViewHolder) inflateView.getTag();
		}

		// Tag colors cycle through the five entries; for example row 7 takes 7 % 5 = 2,
		// list_tag_color_2.
		holder.tagColorView.setBackgroundResource(activity.tagColors[index % activity.tagColors.length]);
		try {
			name = (((JSONObject) activity.items.get(index)).getJSONObject("user")).getString("truename");
			holder.titleView.setText(name);
		} catch (Exception e) {
			e.printStackTrace();
			// A row without a readable name is cleared so a recycled view does not keep the
			// previous user's name.
			holder.titleView.setText(null);
		}

		if (index == activity.selectedPosition) {
			holder.checkMarkView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the check mark's space, so titles stay aligned.
			holder.checkMarkView.setVisibility(View.INVISIBLE);
		}

		return inflateView;
	}
}
