/*
 * Turns one resource entry of a user's JSON into public fields. Each key is read on its own, so a
 * missing or mistyped key just leaves that field at its default. The constructor then adds an
 * extension to the file name when it lacks one, derives baseName and type, and builds localPath
 * under the user's storage directory; isCached checks whether that path exists. A null json leaves
 * every field at its default, including a null localPath.
 */
package com.dorvenia.hxhy.store;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class Resource {

	public Resource(JSONObject json) {
		this.json = json;

		if (json != null) {
			try {
				userId = json.getString("userid");
			} catch (JSONException e) {
			}
			try {
				id = json.getInt("id");
			} catch (JSONException e) {
			}
			try {
				fileType = json.getString("filetype");
			} catch (JSONException e) {
			}
			try {
				name = json.getString("name");
			} catch (JSONException e) {
			}
			if (name != null) {
				String ext = null;
				int i = name.lastIndexOf(".");
				// An extension needs a dot after the first character and at least one character
				// after the dot. "clip.mp4" keeps its name, while "clip" or ".clip" with filetype
				// "mp4" becomes "clip.mp4" or ".clip.mp4".
				if (i > 0 && i < name.length() - 1) {
					ext = name.substring(i + 1);
				}
				if (ext == null && fileType != null) {
					name += "." + fileType;
				}
			}
			int i = name != null ? name.lastIndexOf(".") : -1;
			// For example, "clip.mp4" gives "clip". A name with no dot after its first character
			// is its own baseName.
			if (i > 0) {
				baseName = name.substring(0, i);
			} else {
				baseName = name;
			}

			try {
				size = json.getInt("filesize");
			} catch (JSONException e) {
			}
			try {
				version = json.getInt("version");
			} catch (JSONException e) {
			}
			try {
				uptime = json.getInt("uptime");
			} catch (JSONException e) {
			}
			try {
				valid = json.getInt("valid") == 1;
			} catch (JSONException e) {
			}
			try {
				url = json.getString("url");
			} catch (JSONException e) {
			}
			String typeString = null;
			try {
				typeString = json.getString("type");
			} catch (JSONException e) {
			}
			type = 0;
			if (typeString != null) {
				if (typeString.equals("need")) {
					type = 1;
				} else if (typeString.equals("appbg")) {
					type = 2;
				} else if (typeString.equals("handle")) {
					type = 3;
				}
			}

			// getUserDir also creates this directory. For example, type 1, uptime 42 and name
			// "clip.mp4" give <userDir>/1_42_clip.mp4.
			localPath = ResourceManager.getUserDir(userId) + "/" + type + "_"
					+ uptime + "_" + this.name;

			if ("xml".equalsIgnoreCase(this.fileType)
					|| "dat".equalsIgnoreCase(this.fileType)) {
				localPath = ResourceManager.getUserDir(userId) + "/." + type
						+ "_" + uptime + "_" + this.name;
			}

		}
	}

	public String userId;
	public int id;
	public String baseName;
	public String fileType;
	public String name;
	public int size;
	public int version;
	public int uptime;
	public boolean valid; // true when "valid" == 1
	public String url;
	public String localPath;

	/**
	 * Resource Type 0: unknown 1: need 2: appbg 3: handle
	 */
	public int type;

	public JSONObject json;

	public final boolean isCached() {
		// Requires localPath, which is set only when json was non-null.
		File file = new File(localPath);
		return file.exists();
	}

}
