/*
 * Runs the avatar upload in two steps that share static state: showDialog stores the server, app
 * and sso and offers an image picker, then onActivityResult, which must be called with the
 * Activity's result, reads the picked content and posts it to the server's upload endpoint. The
 * JSON reply's code and url go to the MGCallback held by MGCenter, so MGCenter.getInstance must
 * have run first.
 */
package com.mirorix.mgcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mirorix.util.HttpPoster;
import com.mirorix.util.SysFunc;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 头像上传:选择图片后上传到文件服务器,结果交给MGCallback.UploadReturn
 */
public class MGUpload {
	/**
	 * Request code that ties the picker result back to this class; onActivityResult ignores every
	 * other code.
	 */
	private static final int REQUEST_PICK = 0x4d47;

	private static String server;
	private static String app;
	private static String sso;

	public static void showDialog(String serverUrl, String appName, String userSso) {
		server = serverUrl;
		app = appName;
		sso = userSso;
		final Activity activity = MGCenter.get().activity;
		new AlertDialog.Builder(activity).setTitle("上传头像")
				.setPositiveButton("选择图片", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						activity.startActivityForResult(intent, REQUEST_PICK);
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker delivers no data, so nothing is sent and UploadReturn is not called.
		if (requestCode != REQUEST_PICK || data == null || data.getData() == null) {
			return;
		}
		MGCenter center = MGCenter.get();
		try {
			// 按ISO-8859-1逐字节读出,发送时原样还原
			String image = SysFunc.readText(center.activity.getContentResolver().openInputStream(data.getData()),
					"ISO-8859-1");
			// app and sso are URL-encoded into the query, and the body carries the raw image bytes
			// with a 30-second timeout; if the post fails or the reply is not JSON with an integer
			// code, the catch ends the call without invoking UploadReturn.
			String ret = HttpPoster.post(server + "/upload?app=" + URLEncoder.encode(app, "UTF-8") + "&sso=" + URLEncoder.encode(sso, "UTF-8"), image,
					"application/octet-stream", "ISO-8859-1", true, 30000);
			JSONObject obj = new JSONObject(ret);
			// optString yields an empty string when the reply has no url.
			center.callback.UploadReturn(obj.getInt("code"), obj.optString("url"));
		} catch (Exception e) {
		}
	}
}
