/*
 * Static Android helpers for the package version, screen size, string storage in private
 * SharedPreferences, asset and stream reading, and string resources. readText is the shared stream
 * reader that readAssetsFile, HttpPoster and MGUpload build on.
 */
package com.mirorix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.DisplayMetrics;

import com.mirorix.util.bean.ScreenSize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SysFunc {

	// 版本号(versionName)
	public static String version(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An unknown package name gives "0" rather than an exception.
			return "0";
		}
	}

	// 屏幕宽高(像素)
	public static ScreenSize getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new ScreenSize(dm.widthPixels, dm.heightPixels);
	}

	// 本地存储,没有时返回null
	public static String storageGet(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void storageSet(Context context, String name, String key, String value) {
		// commit() writes synchronously, so a storageGet right after this call returns the new
		// value.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	// 读取assets下的文本文件
	public static String readAssetsFile(Context context, String file) {
		try {
			// Asset text is decoded as UTF-8, and an IOException such as a missing file gives
			// null.
			return readText(context.getAssets().open(file), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	// 读出流的全部内容并关闭
	public static String readText(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads in 4096-byte chunks until read returns no bytes; all bytes are buffered before
		// decoding, so a multi-byte character split across two chunks still decodes intact.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		// The caller hands the stream over: readText closes it once the read is done.
		in.close();
		// An unknown charset name makes toString throw UnsupportedEncodingException, which is an
		// IOException.
		return out.toString(charset);
	}

	public static String getResString(Context context, int id) {
		return context.getResources().getString(id);
	}
}
