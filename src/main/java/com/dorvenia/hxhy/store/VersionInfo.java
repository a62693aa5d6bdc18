/*
 * Parses a platform-info XML string, looks for the Item element whose platform attribute is
 * ANDROID, and keeps its version and disable settings. parsed records whether parsing finished
 * without throwing. isForceUpdate and hasNewVersion compare minVersion or lastVersion with the
 * installed version name from Preferences, numerically and part by part. Any comparison failure
 * counts as no update.
 */
package com.dorvenia.hxhy.store;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VersionInfo {

	public String lastVersion;
	public String minVersion;
	public boolean disabled;
	public String disabledMsg;
	public String appUrl;
	public boolean parsed;
	
	
	public VersionInfo(String platformInfoXml) {
		try {
			parseXml(platformInfoXml);
			this.parsed = true;
		} catch (Exception e) {
			e.printStackTrace();
			this.parsed = false;
		}
	}
	
	/**
	 *  Parse xml string.
	 */
	private void parseXml(String platformInfoXml) throws IOException,
		XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(platformInfoXml));
		
		int event = parser.getEventType();
		
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("Item")) {
						String platform = parser.getAttributeValue(null, "platform");
						// Each matching Item overwrites the one before, so the last ANDROID entry
						// wins. Attributes it lacks become null.
						if (platform != null && platform.equals("ANDROID")) {
							
							this.lastVersion = parser.getAttributeValue(null, "lastVersion");
							this.minVersion = parser.getAttributeValue(null, "minVersion");
							String attrDisabled = parser.getAttributeValue(null, "disabled");
							// Only the exact value "1" disables.
							this.disabled = attrDisabled != null && attrDisabled.equals("1");
							this.disabledMsg = parser.getAttributeValue(null, "disabledMsg");
							this.appUrl = parser.getAttributeValue(null, "appUrl");
						}
					}
					break;
			}
			
			event = parser.next();
		}
	}

	public final boolean isForceUpdate(final Context context) {
		boolean update = false;

		try {
			// current < min, need update now
			if (compareVersions(this.minVersion, Preferences.getAppVersion(context)) > 0) {
				update = true;
			}
		} catch (Exception e) {

		}

		return update;
	}

	public final boolean hasNewVersion(final Context context) {
		boolean update = false;

		try {
			// current < last, a newer version exists
			if (compareVersions(this.lastVersion, Preferences.getAppVersion(context)) > 0) {
				update = true;
			}
		} catch (Exception e) {

		}

		return update;
	}

	/** Compares dotted versions part by part as numbers, so 1.10 comes after 1.9. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// Missing parts count as 0, so "1.2" equals "1.2.0", and comparing "1.2.1" with "1.2"
			// gives 1.
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
