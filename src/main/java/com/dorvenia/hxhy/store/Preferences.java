/*
 * Helpers around the private "HXHY" SharedPreferences file, where each stored value is
 * AES-encrypted through AesCipher and Base64-encoded. Also holds small Android utilities for
 * reading assets, checking connectivity, getting the app version name and capitalizing text.
 * getPref and putPref work as a pair: values written by putPref are decrypted and trimmed by
 * getPref.
 */
package com.dorvenia.hxhy.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Preferences {

	public static String getPref(Context context, String key) {
		String pref = null;
		SharedPreferences prefs = context.getSharedPreferences("HXHY",
				Context.MODE_PRIVATE);

		pref = prefs.getString(key, null);

		try {
			if (pref != null) {
				pref = AesCipher.decrypt(pref);
				// Removes the cipher's space padding. This also strips any spaces at either end of
				// the value the caller originally stored.
				pref = pref.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A value that fails to decrypt is read as missing.
			pref = null;
		}

		return pref;
	}

	public static void putPref(Context context, String value, String key) {
		SharedPreferences prefs = context.getSharedPreferences("HXHY",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		// A null or empty value removes the key instead of storing it, so getPref then returns
		// null.
		if (value == null || value.length() == 0) {
			ed.remove(key);
		} else {
			try {
				value = AesCipher.encrypt(value);
				ed.putString(key, value);
			} catch (Exception e) {
				// If encryption fails the old value stays, but commit still runs below.
				e.printStackTrace();
			}
		}

		ed.commit();
	}

	public static String readAsset(final String assetName, Context context) {

		String result = null;

		try {
			InputStream assetsXml = context.getAssets().open(assetName);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = assetsXml.read(buffer)) > 0) {
				content.write(buffer, 0, len);
			}
			assetsXml.close();
			// Returns null if the asset can't be opened or read.
			result = content.toString("UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		return wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	public static String getAppVersion(Context context) {
		String result = "";

		try {
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		// Any lookup failure yields "" rather than null.
		return result;
	}

	public static String capitalize(String name) {
		String result = "";
		// For example, "anna" becomes "Anna", and null or "" gives "".
		if (name != null && name.length() != 0) {
			result = name;

			char firstLetter = name.charAt(0);
			if (!Character.isUpperCase(firstLetter)) {
				firstLetter = Character.toUpperCase(firstLetter);
				result = firstLetter + name.substring(1);
			}
		}

		return result;
	}
}
