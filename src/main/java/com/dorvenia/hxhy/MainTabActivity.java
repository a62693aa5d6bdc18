/*
 * Hosts three tabs, each running a whole activity: VideoPlayback under "AR", InfoActivity under
 * "Info" and AboutActivity under "About".
 */
package com.dorvenia.hxhy;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback.VideoPlayback;

public class MainTabActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

		TabHost.TabSpec arTs = tabHost.newTabSpec("AR");
		TabHost.TabSpec infoTs = tabHost.newTabSpec("Info");
		TabHost.TabSpec aboutTs = tabHost.newTabSpec("About");

		infoTs.setIndicator("Info");
		infoTs.setContent(new Intent(this, InfoActivity.class));

		aboutTs.setIndicator("About");
		aboutTs.setContent(new Intent(this, AboutActivity.class));

		arTs.setIndicator("AR");
		arTs.setContent(new Intent(this, VideoPlayback.class));

		// Tabs show in the order added, so AR is the first tab and the one shown on start.
		tabHost.addTab(arTs);
		tabHost.addTab(infoTs);
		tabHost.addTab(aboutTs);
	}

}
