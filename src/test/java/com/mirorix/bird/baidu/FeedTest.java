/*
 * Checks feed sharing through ssdObj.snsFeed: with no kept Weibo token the app signs in, stores
 * the token and posts; with a kept token it posts at once; and a refused connection leaves the
 * page unrewarded. Posted statuses are read back from the server's statuses list.
 */
package com.mirorix.bird.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.weibo.sdk.android.Oauth2AccessToken;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends BirdTestBase {

	private void share() throws Exception {
		// Arguments follow snsFeed's order, and the assertions expect describe and mediaurl joined
		// by a space as the text, with imageurl as original_pic.
		ssdObj("snsFeed", "words", "Bird", "Playing Bird", "http://game.example/", "http://game.example/bird.png", "", "");
	}

	private static void assertPosted() throws Exception {
		assertEquals("javascript:birdbiz.feed.success()", lastUrl());
		// Only the newest status is checked, because the server's list is shared by every test in
		// the class.
		JSONObject status = new JSONObject(server.statuses.get(server.statuses.size() - 1));
		assertEquals("Playing Bird http://game.example/", status.getString("text"));
		assertEquals("http://game.example/bird.png", status.getString("original_pic"));
	}

	@Test
	public void withoutATokenSignsInKeepsTheTokenAndShares() throws Exception {
		start();
		share();
		assertPosted();
		Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(activity);
		assertFalse(kept.getToken().isEmpty());
		assertEquals(true, kept.isSessionValid());
	}

	@Test
	public void withAKeptTokenSharesAtOnce() throws Exception {
		start();
		AccessTokenKeeper.keepAccessToken(activity, new Oauth2AccessToken("kept-token", "3600"));
		share();
		assertPosted();
		// The kept token is unchanged afterwards, which shows that no new sign-in took place.
		assertEquals("kept-token", AccessTokenKeeper.readAccessToken(activity).getToken());
	}

	@Test
	public void aFailedPostLeavesThePageUnrewarded() throws Exception {
		start();
		AccessTokenKeeper.keepAccessToken(activity, new Oauth2AccessToken("kept-token", "3600"));
		// Pointing http.proxyPort at a port that was just opened and closed makes proxied HTTP
		// connections fail to connect, so the feed post fails.
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			share();
			// No success call reaches the page, so the last URL stays the start page.
			assertEquals("file:///android_asset/wap.html", lastUrl());
		} finally {
			// Restores the previous port so later tests reach the server again.
			System.setProperty("http.proxyPort", port);
		}
	}
}
