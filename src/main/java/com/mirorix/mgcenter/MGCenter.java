/*
 * Keeps one process-wide instance that holds the Activity and callback and is replaced on every
 * getInstance call; package code such as MGUpload reaches it through get(), so getInstance must
 * run before get(), which otherwise returns null.
 */
package com.mirorix.mgcenter;

import android.app.Activity;

/**
 * 平台中心:保存当前Activity和回调,供上传等功能使用
 */
public class MGCenter {
	private static MGCenter instance;

	final MGCallback callback;
	final Activity activity;

	private MGCenter(MGCallback callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;
	}

	// 每次启动时以新的Activity和回调重新初始化
	public static MGCenter getInstance(String appId, String secret, String serverUrl, MGCallback callback,
			Activity activity, String channel, boolean landscape) {
		instance = new MGCenter(callback, activity);
		return instance;
	}

	static MGCenter get() {
		return instance;
	}
}
