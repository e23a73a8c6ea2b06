/*
 * Persists a Weibo OAuth token and its expiry time in one private SharedPreferences file and
 * rebuilds a token object from it on demand; keepAccessToken and readAccessToken must agree on the
 * file name and the two keys.
 */
package com.mirorix.bird.baidu;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存微博的access_token和过期时间
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously, so a readAccessToken right after this call sees the new
		// values.
		pref.edit().putString("token", token.getToken()).putLong("expiresTime", token.getExpiresTime()).commit();
	}

	// 没有保存时token为空
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		// A missing expiry reads back as 0.
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
