/*
 * Builds a new token from private shared preferences on every call, so it always reflects what is
 * saved at that moment. Only the static method is meant to be used, so the constructor is private.
 */
package com.android.changshu.client.util.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Reads the saved Sina Weibo token from the shared preferences "sina_token" (keys "token" and
 * "expires_time"); with nothing saved the token is empty and its session not valid.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_token";

	private AccessTokenKeeper() {
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expires_time", 0));
		return token;
	}
}
