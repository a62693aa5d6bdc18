/*
 * Shows the about screen with the app version and an HTML-formatted contact text, and lets the
 * user start an email to the configured address through a system chooser.
 */
package com.dorvenia.hxhy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenia.hxhy.store.Preferences;

public class AboutActivity extends Activity {
	TextView versionView;
	TextView contactView;

	/**
	 * Bound to a view click; the send intent is typed message/rfc822 so the chooser offers mail
	 * apps, with recipient and subject from string resources. If no activity can take it, a short
	 * toast is shown instead of the app crashing.
	 */
	public void contactAction(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.EMAIL_TO)});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.EMAIL_SUBJECT));

		try {
			startActivity(Intent.createChooser(emailIntent, getString(R.string.EMAIL_SUBJECT)));
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.ERROR_CANNOT_SEND_EMAIL), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hxhy_about);
		versionView = (TextView) findViewById(R.id.versionTv);
		contactView = (TextView) findViewById(R.id.contactTv);

		// The version label is the resource prefix followed directly by the value from
		// Preferences, with no separator added here.
		versionView.setText(getString(R.string.APP_VERSION) + Preferences.getAppVersion(this));
		// ABOUT_CONTACT holds HTML markup, so it is parsed and set as a spannable to keep its
		// formatting.
		contactView.setText(Html.fromHtml(getString(R.string.ABOUT_CONTACT)),
				TextView.BufferType.SPANNABLE);
	}
}
