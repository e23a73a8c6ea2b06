// Stand-in for the Weibo SDK's sign-in (a sign-in service is not rebuilt here): authorize grants
// a new token at once, with no dialog and no server.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
	private static final Weibo INSTANCE = new Weibo();

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return INSTANCE;
	}

	/**
	 * Gives a random token that lasts one day at once, while the SDK shows a sign-in dialog first.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
