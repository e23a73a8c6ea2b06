/*
 * Exercises the request paths: queued snsAjax calls answered one per main-loop task, WebViewClient
 * link routing, wap payment, and the signing and sending helpers of util.RestRequest. The
 * RestRequest assertions expect the server to echo the sent parameters as JSON. A last test runs
 * util.Authcode's main in a separate JVM and checks the shape of what it prints.
 */
package com.mirorix.bird.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import util.RestRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest extends BirdTestBase {
	/**
	 * Shared endpoint for the snsAjax checks and the RestRequest checks.
	 */
	private static final String API = "http://game.example/api/user/save.do";

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// %032x on a positive BigInteger keeps leading zeros, which gives the 32-char lowercase
		// hex MD5 that the expected signatures use.
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static Map<String, String> params() {
		// LinkedHashMap keeps the insertion order b, a, empty, so any sorting seen in the results
		// comes from RestRequest; the empty value is absent from every expected output.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("b", "x y");
		params.put("a", "1");
		params.put("empty", "");
		return params;
	}

	private static boolean linkTaken(String url) throws Exception {
		WebView view = webView();
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void snsAjaxAnswersEachQueuedRequestInTurn() throws Exception {
		start();
		// Three requests are queued before any of them runs, and each runOneTask below answers
		// exactly one, in order.
		ssdObj("snsAjax", API, "score=10", "save");
		// A null body is expected to produce an empty object in the success call.
		ssdObj("snsAjax", API, null, "load");
		// The unreachable host is answered with cberror carrying an empty object.
		ssdObj("snsAjax", "http://nowhere.example/api", "a=1", "lost");
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("javascript:birdapi.cbsuccess('save',{\"score\":\"10\"})", shadowOf(webView()).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("javascript:birdapi.cbsuccess('load',{})", shadowOf(webView()).getLastLoadedUrl());
		// lastUrl drains the rest of the queue before it reads.
		assertEquals("javascript:birdapi.cberror('lost',{})", lastUrl());
	}

	@Test
	public void wapLinksGoHomePayLoadOrOpenOutside() throws Exception {
		start();
		// linkTaken returns the WebViewClient's decision, where true means the WebView does not
		// load the link by itself.
		assertTrue(linkTaken("http://game.example/go/plat.do?x=1"));
		assertEquals("javascript:birdbiz.user.detail({})", lastUrl());

		int before = server.orders.size();
		// A renren pay link must create exactly one order on the server, with the amount 5 taken
		// from its query.
		assertTrue(linkTaken("http://game.example/pay/renren.do?amount=5"));
		assertEquals(before + 1, server.orders.size());
		assertTrue(server.orders.containsValue(5));
		assertEquals("javascript:birdbiz.user.detail({})", lastUrl());

		// Other links on the game host are taken over and then loaded into the WebView by the app.
		assertTrue(linkTaken("http://game.example/rank.do"));
		assertEquals("http://game.example/rank.do", lastUrl());

		// an outside page opens in the browser, away from ssdObj
		assertTrue(linkTaken("http://elsewhere.example/page"));
		assertEquals("http://game.example/rank.do", lastUrl());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/page", browser.getDataString());
	}

	@Test
	public void snsWapPayMakesAnOrder() throws Exception {
		start();
		ssdObj("snsWapPay", "http://game.example/api/pay/renrenclient.do?amount=7");
		assertTrue(server.orders.containsValue(7));
	}

	@Test
	public void restRequestSignsAndSends() throws Exception {
		// the signature follows the last value
		assertEquals("1" + md5("a=1b=x y" + "secret"), new JSONObject(RestRequest.request(API, params(), "secret")).getString("a"));
		// A null secret, or the two-argument form, sends the parameters unsigned, and the echo
		// keeps b before a, as in the map.
		assertEquals("{\"b\":\"x y\",\"a\":\"1\"}", RestRequest.request(API, params(), null));
		assertEquals("{\"b\":\"x y\",\"a\":\"1\"}", RestRequest.request(API, params()));
		// The fourth argument becomes the separator between the sorted pairs.
		assertEquals("1" + md5("a=1,b=x y" + "secret"), new JSONObject(RestRequest.request(API, params(), "secret", ",")).getString("a"));
		assertEquals("{\"b\":\"x y\",\"a\":\"1\"}", RestRequest.post(API, params()));
		// The replace lets the check accept either "x y" or "x+y", so only the rest of the echo is
		// pinned.
		assertEquals("{\"b\":\"x+y\",\"a\":\"1\"}", RestRequest.post(API, params(), false).replace(" ", "+"));
		assertEquals("{\"c\":\"3\"}", RestRequest.postForm(API, "c=3"));
		assertEquals("{\"b\":\"x y\",\"a\":\"1\"}", RestRequest.get(API, params()));
		JSONObject json = new JSONObject(RestRequest.postData(API, "{\"k\":1}"));
		// postData and postXml are checked through the content type and body that the server
		// echoes.
		assertEquals("application/json;charset=UTF-8", json.getString("type"));
		assertEquals("{\"k\":1}", json.getString("body"));
		JSONObject xml = new JSONObject(RestRequest.postXml(API, "<k>1</k>"));
		assertEquals("text/xml;charset=UTF-8", xml.getString("type"));
		assertEquals("<k>1</k>", xml.getString("body"));
		// An unreachable host gives null instead of an exception.
		assertNull(RestRequest.request("http://nowhere.example/api", params()));
	}

	@Test
	public void signingHelpersGiveWhatTheirCodeSays() throws Exception {
		// sigUrlParam keeps map order in the URL part and form-encodes spaces as '+', while the
		// signature covers the sorted, unencoded pairs joined by the separator.
		assertEquals("b=x+y&a=1&sig=" + md5("a=1&b=x y" + "secret"), RestRequest.sigUrlParam(params(), "sig", "secret", "&"));
		// sigUrlParamSky sorts the URL part too and signs the encoded pairs with no separator,
		// even when the separator argument is null.
		assertEquals("a=1&b=x+y&sig=" + md5("a=1b=x+y" + "secret"), RestRequest.sigUrlParamSky(params(), "sig", "secret", null));
		// sigUrlParamMsina hashes the sorted pairs with key=K appended and nothing after it.
		assertEquals(md5("a=1b=x ykey=K"), RestRequest.sigUrlParamMsina(params(), "K"));
		// The entry "b=&2" is expected to hash as b=2, and the sorted entries are joined by the
		// empty separator before the secret.
		assertEquals(md5("a=1b=2" + "s"), RestRequest.signature(new ArrayList<String>(Arrays.asList("b=&2", "a=1")), "s", "", true));
		// A null secret makes signature return null.
		assertNull(RestRequest.signature(new ArrayList<String>(Arrays.asList("a=1")), null, "&"));
		assertEquals("a=1&b=2", RestRequest.reqSort(new ArrayList<String>(Arrays.asList("b=2", "a=1"))));
		// By these cases, a limit of 3 cuts a 4- or 5-char input to its first 2 chars, while a
		// 3-char input stays whole and 0 means no cut.
		assertEquals("a+b", RestRequest.urlEncode("a b", 0));
		assertEquals("a+", RestRequest.urlEncode("a bcd", 3));
		assertEquals("ab", RestRequest.urlSub("abcd", 3));
		assertEquals("abc", RestRequest.urlSub("abc", 3));
	}

	@Test
	public void authcodeMainPrintsAnEncodingOnAPlainJvm() throws Exception {
		// Runs util.Authcode from the compiled main classes in a fresh JVM, so main runs without
		// any Android runtime.
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath(), "util.Authcode").redirectErrorStream(true).start();
		String printed = new String(java.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertEquals(0, java.waitFor());
		// The output must be four hex chars followed by Base64 text, and the printed text is
		// passed as the assertion message.
		assertTrue(printed, printed.matches("[0-9a-f]{4}[A-Za-z0-9+/]+=*"));
		assertEquals("", StandInServer.authcodeDecode(printed));
	}
}
