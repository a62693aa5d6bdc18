/*
 * Lists the stored users as a single-choice list and returns the picked user id to the caller.
 * onCreate loads each user JSON from ResourceManager and marks the current user's row;
 * HXHYListAdapter draws rows from items and selectedPosition, HXHYListItemClickListener moves the
 * selection, and doneAction reports it.
 */
package com.dorvenia.hxhy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorvenia.hxhy.store.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HXHYListActivity extends Activity {
	/**
	 * JSON objects from ResourceManager.loadUser, each read through its "user" object for "userid"
	 * and "truename".
	 */
	List items;
	ListView listView;
	HXHYListAdapter adapter;
	/**
	 * Index into items, -1 meaning no row is picked.
	 */
	int selectedPosition;

	int[] tagColors = {R.color.list_tag_color_0, R.color.list_tag_color_1,
			R.color.list_tag_color_2, R.color.list_tag_color_3, R.color.list_tag_color_4};

	public void cancelAction(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Returns RESULT_OK with USER_ID only when a picked row's id differs from the current user; no
	 * selection, an unreadable id, no current user, or picking the current user all end as a
	 * cancel.
	 */
	public void doneAction(View view) {
		String userId, currentUserid;

		userId = null;
		currentUserid = ResourceManager.currentUser();

		if (selectedPosition != -1) {
			try {
				userId = ((JSONObject) items.get(selectedPosition)).getJSONObject("user").getString("userid");
			}
			catch (Exception e) {
			}
		}

		if (currentUserid == null || userId == null || currentUserid.equals(userId)) {
			cancelAction(null);
		}
		else {
			Intent resultIntent = new Intent();
			Bundle results = new Bundle();

			results.putString("USER_ID", userId);
			resultIntent.putExtras(results);

			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ResourceManager.getInstance(this);
		List userIds = ResourceManager.listUsers();

		items = new ArrayList();
		selectedPosition = -1;

		String currentUserId = ResourceManager.currentUser();
		for (int i = 0; i < userIds.size(); i++) {
			JSONObject user = ResourceManager.loadUser((String) userIds.get(i));
			// Users that fail to load are skipped, so positions in items can differ from positions
			// in userIds.
			if (user != null) {
				items.add(user);

				try {
					// With no current user this comparison throws and the catch swallows it,
					// leaving selectedPosition at -1.
					if (currentUserId.equals(user.getJSONObject("user").getString("userid"))) {
						selectedPosition = items.size() - 1;
					}
				}
				catch (Exception ignore) {

				}
			}
		}

		setContentView(R.layout.hxhy_list_layout);

		listView = (ListView) findViewById(R.id.hxhyListView);
		adapter = new HXHYListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HXHYListItemClickListener(this));
	}
}
