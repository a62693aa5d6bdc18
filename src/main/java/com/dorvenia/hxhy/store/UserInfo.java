/*
 * Copies a user's profile fields out of JSON. Every key read is required, so any missing one makes
 * the constructor throw JSONException, and userType is always "celeb".
 */
package com.dorvenia.hxhy.store;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo {
	private JSONObject json;

	public UserInfo(JSONObject json) throws JSONException {
		this.json = json;

		userId = json.getString("userid");
		userName = json.getString("username");
		trueName = json.getString("truename");
		tel = json.getString("tel");
		email = json.getString("email");
		note = json.getString("note");
		userType = "celeb";
	}

	public String userType;
	public String userId;
	public String userName;
	public String trueName;
	public String tel;
	public String email;
	public String note;
}
