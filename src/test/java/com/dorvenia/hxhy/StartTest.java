/*
 * Builds the main tab screen, checks which activity each tab launches, then starts the AR tab's
 * activity from that tab's intent and waits for its first dialog. It prints the tab labels, the
 * visible texts and that dialog with its buttons as plain text, and draws the AR window with the
 * dialog centred over it into a PNG. texts walks the view tree depth first to collect the printed
 * lines, and NATIVE graphics mode is what lets draw produce real pixels.
 */
package com.dorvenia.hxhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback.VideoPlayback;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start, as README's start command runs it: prints what the screen shows and writes
 * target/start.png. Robolectric keeps a TabHost's tabs in its shadow and starts no tab's activity,
 * so the open tab's activity is started here from its tab, as the tab host would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startShowsTheTabsWithArOpen() throws Exception {
		TestHost.reset();
		TestHost.server();
		MainTabActivity main = Robolectric.setupActivity(MainTabActivity.class);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		ShadowTabHost tabs = shadowOf(tabHost);
		// The AR tab is the one open at start.
		assertEquals("AR", tabHost.getCurrentTabTag());
		assertEquals(InfoActivity.class.getName(), shadowOf(tabs.getSpecByTag("Info")).getContentAsIntent().getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), shadowOf(tabs.getSpecByTag("About")).getContentAsIntent().getComponent().getClassName());

		Intent arIntent = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		assertEquals(VideoPlayback.class.getName(), arIntent.getComponent().getClassName());
		Activity ar = Robolectric.buildActivity(VideoPlayback.class, arIntent).setup().get();
		// With no current user, the AR screen is expected to end up showing a dialog, which is
		// awaited here.
		TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		StringBuilder screen = new StringBuilder("Tabs:");
		// Remembered so the open tab's label can be bracketed and that tab reopened after the
		// walk.
		int current = tabHost.getCurrentTab();
		tabHost.setCurrentTab(0);
		// Steps through the tabs from index 0; the loop relies on getCurrentTabTag returning null
		// once the index passes the last tab.
		for (int i = 0; tabHost.getCurrentTabTag() != null; tabHost.setCurrentTab(++i)) {
			String label = shadowOf(tabs.getCurrentTabSpec()).getIndicatorLabel();
			// The open tab's label is printed in brackets, the others bare, e.g. " [AR]" for the
			// tab open at start.
			screen.append(i == current ? " [" + label + "]" : " " + label);
		}
		// Puts back the tab that was open before the walk.
		tabHost.setCurrentTab(current);
		screen.append('\n');
		texts(ar.getWindow().getDecorView(), screen);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		screen.append("Dialog: ").append(shadowOf(dialog).getMessage());
		// Negative first, then positive, so the button labels print in that order.
		for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			screen.append(" [").append(dialog.getButton(which).getText()).append(']');
		}
		System.out.println(screen);
		// The printout must include the no-current-user message.
		assertTrue(screen.toString().contains(main.getString(R.string.MAIN_NO_CURRENT_USER)));

		View decor = ar.getWindow().getDecorView();
		// The bitmap takes the size of the AR window's decor view.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		decor.draw(canvas);
		View dialogView = dialog.getWindow().getDecorView();
		// Shifts the canvas by half the size difference so the dialog is drawn centred; a 480-wide
		// window and a 400-wide dialog give an x offset of 40.
		canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
		dialogView.draw(canvas);
		// The path is relative to the working directory; FileOutputStream throws if target/ does
		// not exist there.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View view, StringBuilder screen) {
		// Only text views that are shown and not empty are printed, so hidden panels and blank
		// labels add nothing.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			screen.append(((TextView) view).getText()).append('\n');
		}
		// Visits children in index order, so texts appear in view-tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
