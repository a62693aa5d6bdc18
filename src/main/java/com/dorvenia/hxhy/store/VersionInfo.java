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
						if (platform != null && platform.equals("ANDROID")) {
							
							this.lastVersion = parser.getAttributeValue(null, "lastVersion");
							this.minVersion = parser.getAttributeValue(null, "minVersion");
							String attrDisabled = parser.getAttributeValue(null, "disabled");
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
			float min = Float.parseFloat(this.minVersion);
			float current = Float.parseFloat(Preferences.getAppVersion(context));

			// current < min, need update now
			if (min > current) {
				update = true;
			}
		} catch (Exception e) {

		}

		return update;
	}

	public final boolean hasNewVersion(final Context context) {
		boolean update = false;

		try {
			float last = Float.parseFloat(this.lastVersion);
			float current = Float.parseFloat(Preferences.getAppVersion(context));

			// current < last, a newer version exists
			if (last > current) {
				update = true;
			}
		} catch (Exception e) {

		}

		return update;
	}
	
}
