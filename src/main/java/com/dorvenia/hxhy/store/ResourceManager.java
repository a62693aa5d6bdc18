/*
 * Holds the current user's profile and resource lists, persisted as encrypted JSON through
 * Preferences and as files under external storage. saveUser stores a user's JSON under "USER_"+id
 * and marks that user current. reload reads that JSON back, keeps the valid "need" and "handle"
 * resources and copies bundled assets for the demo user. It then calls refreshLists, which finds
 * the cached xml/dat files and builds the paired image and video lists. currentUser, saveUser,
 * listUsers, loadUser and the asset copy read appContext, which is set only when getInstance first
 * builds the singleton, so getInstance must run before them.
 */
package com.dorvenia.hxhy.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResourceManager {

	static ResourceManager instance = null;
	/**
	 * Application context kept across calls, set by the constructor.
	 */
	static Context appContext = null;

	public static ResourceManager getInstance(Context context) {
		// After the first call, later calls ignore their context argument and return the first
		// instance.
		if (instance == null) {
			instance = new ResourceManager(context);
		}

		return instance;
	}

	private ResourceManager(Context context) {
		appContext = context.getApplicationContext();
	}

	public UserInfo userInfo;
	public final ArrayList<Resource> needResources = new ArrayList<Resource>();
	public final ArrayList<Resource> handleResources = new ArrayList<Resource>();
	public final ArrayList<Resource> bgResources = new ArrayList<Resource>();

	/**
	 * images.get(i) and videos.get(i) share a baseName, because refreshLists adds them only in
	 * pairs.
	 */
	public final ArrayList<Resource> images = new ArrayList<Resource>();
	public final ArrayList<Resource> videos = new ArrayList<Resource>();

	/**
	 * Path of the working copy of the cached xml handle resource. It is null unless both an xml
	 * and a dat file were cached and copied.
	 */
	public String xmlPath;
	public String datPath;

	public static String currentUser() {

		String result = Preferences.getPref(appContext, "CURRENT_USER");

		if (result != null) {
			result = result.trim();
		}

		return result;
	}

	public static String getUserDir(String userId) {

		// Everything for a user lives under <external storage>/Application/.HXHY/<userId>. The
		// directory is created as a side effect.
		String result = Environment.getExternalStorageDirectory().getPath()
				+ "/Application/.HXHY";

		result = result + "/" + userId;

		File localDir = new File(result);
		if (!localDir.exists())
			localDir.mkdirs();

		return result;
	}

	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles())
					deleteRecursive(child);
			}
			// Children are deleted first because a directory must be empty before it can be
			// deleted.
			fileOrDirectory.delete();
		}
	}

	private static void copyRecursive(File src, File dest) throws IOException {
		if (src.isDirectory()) {
			// copy folder
			if (!dest.exists()) {
				dest.mkdirs();
			}
			String files[] = src.list();
			int fileCount = src.listFiles().length;

			for (int i = 0; i < fileCount; i++) {
				File srcFile = new File(src, files[i]);
				File destFile = new File(dest, files[i]);
				copyRecursive(srcFile, destFile);
			}
		} else {
			// copy file
			try (InputStream in = new FileInputStream(src);
					OutputStream out = new FileOutputStream(dest)) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
	}

	public static void copyFile(String srcPath, String destPath)
			throws IOException {
		File source = new File(srcPath);
		File dest = new File(destPath);

		// Clearing dest first keeps an old file or directory there from mixing with the new copy.
		deleteRecursive(dest);

		copyRecursive(source, dest);
	}

	public final boolean tryReload() {
		if (hasCurrentUser()) {
			reload();
			// True only when reload found both an xml and a dat resource on disk and copied them.
			return xmlPath != null;
		}

		return false;
	}

	public final boolean isReady() {
		if (hasCurrentUser() && xmlPath != null) {
			return true;
		}

		return false;
	}

	public final int getVideoCount() {

		return videos.size();
	}

	public final int indexOfVideo(String basename) {
		int result = -1;
		if (basename != null && basename.length() > 0) {
			for (int i = 0; i < videos.size(); i++) {
				Resource res = videos.get(i);
				// Returns the first match. The index is valid in both videos and images.
				if (res.baseName != null && res.baseName.equals(basename)) {
					result = i;
					break;
				}
			}
		}

		return result;
	}

	public static void saveUser(String userId, JSONObject json) {
		// Marks the user current, then stores its JSON under the "USER_" key that reload reads.
		Preferences.putPref(appContext, userId, "CURRENT_USER");

		Preferences.putPref(appContext, json.toString(), userKey(userId));

	}

	public static List<String> listUsers() {

		List<String> result = new ArrayList<String>();

		Context context = appContext;
		SharedPreferences prefs = context.getSharedPreferences("HXHY",
				Context.MODE_PRIVATE);
		Map<String, ?> prefKeys = prefs.getAll();
		Iterator<?> iterator = prefKeys.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ?> pair = (Map.Entry<String, ?>) iterator.next();

			// The result holds full keys such as "USER_42", not bare ids.
			if (pair.getKey().startsWith("USER_")) {
				result.add(pair.getKey());
			}
		}

		return result;
	}

	public static JSONObject loadUser(String userId) {

		JSONObject result = null;
		// Reads the key exactly as given, so it takes the full keys from listUsers. A bare id does
		// not match the "USER_" key that saveUser wrote.
		String json = Preferences.getPref(appContext, userId);
		if (json != null) {
			try {
				result = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;

	}

	public final void reload() {
		userInfo = null;
		needResources.clear();
		handleResources.clear();
		bgResources.clear();
		// Resets xmlPath, datPath, images and videos, so each early return below leaves an empty
		// state.
		refreshLists();

		String userId = currentUser();

		if (userId == null || userId.length() <= 0) {
			return; // no current user, no resources
		}

		JSONObject json = loadUserJson(userId);
		if (json == null) {
			return; // current user invalid, no resources
		}

		JSONObject userJson = null;
		try {
			userJson = json.getJSONObject("user");
		} catch (JSONException e) {
		}
		if (userJson != null) {
			try {
				// UserInfo requires "userid", so it is copied in from the current user id.
				userJson.put("userid", userId);
			} catch (JSONException e) {
			}
			try {
				// Any missing profile field throws here and leaves userInfo null, while the
				// resources below still load.
				userInfo = new UserInfo(userJson);
			} catch (JSONException e) {
			}
		}

		JSONObject resJson = null;
		try {
			resJson = json.getJSONObject("resources");
		} catch (JSONException e) {
		}
		if (resJson != null) {
			JSONArray arrayNeed = null;
			try {
				arrayNeed = resJson.getJSONArray("need");
			} catch (JSONException e) {
			}
			if (arrayNeed != null) {
				if (arrayNeed.length() > 0) {
					for (int i = 0; i < arrayNeed.length(); i++) {
						try {
							JSONObject resourceJson = arrayNeed
									.getJSONObject(i);
							// Resource needs userid to build its localPath.
							resourceJson.put("userid", userId);
							Resource r = new Resource(resourceJson);
							// Entries whose "valid" is not 1 are dropped.
							if (r.valid) {
								needResources.add(r);
							}
						} catch (JSONException e) {
						}
					}
				}
			}

			JSONArray arrayHandle = null;
			try {
				arrayHandle = resJson.getJSONArray("handle");
			} catch (JSONException e) {
			}
			if (arrayHandle != null) {
				if (arrayHandle.length() > 0) {
					for (int i = 0; i < arrayHandle.length(); i++) {
						try {
							JSONObject resourceJson = arrayHandle
									.getJSONObject(i);
							resourceJson.put("userid", userId);
							Resource r = new Resource(resourceJson);
							if (r.valid) {
								handleResources.add(r);
							}
						} catch (JSONException e) {
						}
					}
				}
			}

		}

		// the demo user's resources come from the bundled assets
		if (userId.equals("HXHY_DEMO")) {
			try {
				if (handleResources.size() > 0) {
					for (Resource r : handleResources) {
						// Demo files come from assets/Demo/<name> and are written to localPath, so
						// isCached holds without a download. The first failing copy stops the
						// remaining copies.
						copyAsset("Demo/" + r.name, r.localPath);
					}
				}
				if (needResources.size() > 0) {
					for (Resource r : needResources) {
						copyAsset("Demo/" + r.name, r.localPath);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Runs again now that the lists and the demo files exist.
		refreshLists();
	}

	private void refreshLists() {
		xmlPath = null;
		datPath = null;

		images.clear();
		videos.clear();

		Resource xmlRes = null;
		Resource datRes = null;

		if (this.handleResources.size() > 0) {
			for (Resource r : this.handleResources) {
				// Only files already on disk count. When there are several, the last cached xml
				// and the last cached dat win.
				if (r.isCached()) {
					if ("xml".equalsIgnoreCase(r.fileType)) {
						xmlRes = r;
					} else if ("dat".equalsIgnoreCase(r.fileType)) {
						datRes = r;
					}
				}
			}

			if (xmlRes != null && datRes != null) {
				xmlPath = ResourceManager.getUserDir(xmlRes.userId) + "/"
						+ "." + xmlRes.name;
				try {
					ResourceManager.copyFile(xmlRes.localPath, xmlPath);
				} catch (IOException e) {
					xmlPath = null;
					e.printStackTrace();
				}

				datPath = ResourceManager.getUserDir(datRes.userId) + "/"
						+ "." + datRes.name;
				try {
					ResourceManager.copyFile(datRes.localPath, datPath);
				} catch (IOException e) {
					datPath = null;
					e.printStackTrace();
				}

				// Both paths are set together or not at all.
				if (xmlPath == null || datPath == null) {
					xmlPath = null;
					datPath = null;
				}
			}
		}

		if (this.needResources.size() > 0) {

			HashMap<String, String> bases = new HashMap<String, String>();
			HashMap<String, Resource> videos = new HashMap<String, Resource>();
			HashMap<String, Resource> images = new HashMap<String, Resource>();

			for (Resource r : this.needResources) {
				bases.put(r.baseName, "1");

				// String.valueOf turns a null fileType into "null", which matches no type.
				String type = String.valueOf(r.fileType).toLowerCase();
				if (type.equals("png") || type.equals("jpeg")
						|| type.equals("jpg")) {
					// A later resource with the same baseName replaces an earlier one.
					images.put(r.baseName, r);
				} else {
					type = String.valueOf(r.fileType).toLowerCase();
					if (type.equals("m4v") || type.equals("mp4")
							|| type.equals("mov")) {
						videos.put(r.baseName, r);
					}
				}
			}

			for (String base : bases.keySet()) {
				Resource v = videos.get(base);
				Resource i = images.get(base);
				// A baseName is kept only when it has both an image and a video, for example
				// "intro.png" with "intro.mp4". The output order follows HashMap iteration and is
				// unspecified.
				if (v != null && i != null) {
					this.images.add(i);
					this.videos.add(v);
				}
			}

		}
	}

	public final List<Resource> getPendingResources() {

		// Lists bg, then need, then handle resources, each in its own list order. Only valid
		// resources not yet on disk are returned.
		ArrayList<Resource> result = new ArrayList<Resource>();

		for (Resource r : this.bgResources) {
			if (r.valid && !r.isCached()) {
				result.add(r);
			}
		}

		for (Resource r : this.needResources) {
			if (r.valid && !r.isCached()) {
				result.add(r);
			}
		}
		for (Resource r : this.handleResources) {
			if (r.valid && !r.isCached()) {
				result.add(r);
			}
		}

		return result;
	}
	
	public final List<Resource> getAllValidResources() {

		ArrayList<Resource> result = new ArrayList<Resource>();

		for (Resource r : this.bgResources) {
			if (r.valid) {
				result.add(r);
			}
		}

		for (Resource r : this.needResources) {
			if (r.valid) {
				result.add(r);
			}
		}
		for (Resource r : this.handleResources) {
			if (r.valid) {
				result.add(r);
			}
		}

		return result;
	}
	
	private static String userKey(String userId) {
		return "USER_" + userId;
	}

	private static JSONObject loadUserJson(String userId) {
		JSONObject result = null;
		String json = Preferences.getPref(appContext, userKey(userId));
		if (json != null) {
			try {
				result = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static void clearTempFile(String fileName) {
		// fileName is relative to the shared temp directory, which is the parent of the per-user
		// temp directories the downloader writes to.
		String fullname = getTempDir() + "/" + fileName;
		File tmpFile = new File(fullname);
		if (tmpFile.exists()) {
			deleteRecursive(tmpFile);
		}

	}

	private static boolean hasCurrentUser() {
		return currentUser() != null;
	}

	private static String getTempDir() {
		String result = Environment.getExternalStorageDirectory().getPath()
				+ "/Application/.HXHY/temp";

		File tmpDir = new File(result);

		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}

		return result;
	}

	private static void copyAsset(String assetName, String destName)
			throws IOException {

		File dest = new File(destName);

		deleteRecursive(dest);

		AssetManager am = appContext.getAssets();
		// Writes destName fresh after deleteRecursive, copying 1 KB at a time.
		try (InputStream in = am.open(assetName);
				OutputStream out = new FileOutputStream(destName)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	public static String getTempSubDir(String dirName) {
		String result = getTempDir() + "/" + dirName;

		File tmpDir = new File(result);

		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}

		return result;
	}

}
