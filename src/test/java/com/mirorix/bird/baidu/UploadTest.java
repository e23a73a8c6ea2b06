/*
 * Follows an avatar upload from end to end: snsUpload shows a dialog whose positive button
 * launches an image picker, a cancelled result sends nothing, and a picked image is posted to the
 * server and reported to the page as birdbiz.user.head with the stored file's URL.
 */
package com.mirorix.bird.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends BirdTestBase {

	@Test
	public void pickedImageIsUploadedAndShownAsTheHead() throws Exception {
		// Bytes above 0x7f, a zero byte and CR/LF check that the ISO-8859-1 round trip keeps every
		// byte unchanged.
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, 1, (byte) 0xff, (byte) 0xe9, '\r', '\n' };
		Uri uri = Uri.parse("content://media/external/images/media/7");
		start();
		// The content resolver serves these bytes for the uri that the picker result will carry.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
		ssdObj("snsUpload", "head", "bird", "sso42");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		int stored = server.files.size();
		// A cancelled pick carries no data, so neither the page nor the server's file count
		// changes.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("file:///android_asset/wap.html", lastUrl());
		assertEquals(stored, server.files.size());

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		String url = lastUrl();
		assertTrue(url, url.matches("javascript:birdbiz\\.user\\.head\\('http://files\\.example/bird-\\d+\\.img'\\)"));
		// The file name is cut from after the last '/' up to the closing "')", so the stored bytes
		// can be looked up and compared.
		String name = url.substring(url.lastIndexOf('/') + 1, url.length() - 2);
		assertArrayEquals(image, server.files.get(name));
	}
}
