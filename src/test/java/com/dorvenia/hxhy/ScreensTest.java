/*
 * Checks three secondary screens under Robolectric: the about screen's version text and its
 * contact action, the help dialog on the info screen, and the album list that lets the user switch
 * to another saved user, after which InfoActivity fetches that user's album. setUp resets the
 * app's statics and makes sure the server is running before each test.
 */
package com.dorvenia.hxhy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenia.hxhy.store.ResourceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		TestHost.server();
	}

	@Test
	public void aboutShowsTheVersionAndContactNeedsAMailApp() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());

		// With activity checking on, startActivity throws when no activity can handle the intent,
		// which is how the test gives the device no mail app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.contactAction(null);
		// The contact action is expected to turn that failure into this toast.
		assertEquals(about.getString(R.string.ERROR_CANNOT_SEND_EMAIL), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsTheHelpText() {
		InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
		info.helpAction(null);
		assertEquals(info.getString(R.string.HELP_DETAIL), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void myAlbumChoosesAnotherUserForInfoToFetch() throws Exception {
		ResourceManager.saveUser("1002", new JSONObject("{\"user\":{\"userid\":\"1002\",\"truename\":\"Han Meimei\"}}"));
		// The test expects the row for 1001, saved last, to carry the check mark, and the other
		// saved user, 1002, to be the one chosen below.
		ResourceManager.saveUser("1001", new JSONObject("{\"user\":{\"userid\":\"1001\",\"truename\":\"Li Lei\"}}"));
		InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
		info.myAlbumAction(null);
		Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
		HXHYListActivity list = Robolectric.buildActivity(HXHYListActivity.class, request).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.hxhyListView);
		// Makes the ListView create its row views so getChildAt returns rows without a layout
		// pass.
		shadowOf(listView).populateItems();

		// Index of a row that is not the current user; it stays -1 only if every row is current.
		int other = -1;
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			boolean current = ((TextView) row.findViewById(R.id.titleTv)).getText().toString().equals("Li Lei");
			// Keeps the last non-current row seen.
			other = current ? other : i;
			// Each row's colour strip must use the colour listed at the same index in tagColors.
			assertEquals(list.getColor(list.tagColors[i]), ((ColorDrawable) row.findViewById(R.id.tagColorView).getBackground()).getColor());
			assertEquals(current ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.checkMarkImageView).getVisibility());
		}

		list.doneAction(null);
		// Done without picking another row returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		// Picking the other user's row makes Done return RESULT_OK with that choice.
		shadowOf(listView).performItemClick(other);
		list.doneAction(null);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		shadowOf(info).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// Waits for both the user switch and a dialog, since the download does not finish on the
		// main thread.
		TestHost.idleUntil(() -> "1002".equals(ResourceManager.currentUser()) && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(info.getString(R.string.UPDATE_SUCCESS), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
