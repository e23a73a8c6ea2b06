/*
 * Gives the Robolectric tests one server per class and a per-test reset of AppBird's static
 * WebView, mpFile and token. Its helpers start BirdActivity, drain the main looper and read the
 * WebView's last loaded URL. ssdObj calls the page-facing bridge by reflection, using the method
 * name and argument count, so the tests drive the app the way page JavaScript would.
 */
package com.mirorix.bird.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mirorix.app.bird.AppBird;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Starts BirdActivity as the launcher does, with the stand-in server answering. */
public abstract class BirdTestBase {
	protected static StandInServer server;
	protected BirdActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void resetStatics() throws Exception {
		// AppBird keeps one WebView for the process; each test is a new process start.
		setStatic("mWebView", null);
		setStatic("mpFile", null);
		AppBird.token = "";
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field field = AppBird.class.getDeclaredField(name);
		// setAccessible lets the test write private static fields; a renamed field fails with
		// NoSuchFieldException.
		field.setAccessible(true);
		field.set(null, value);
	}

	protected BirdActivity start() {
		// setup() runs the create, start and resume steps, then idle() runs the work the activity
		// posted during startup.
		activity = Robolectric.buildActivity(BirdActivity.class).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected static WebView webView() throws Exception {
		Field field = AppBird.class.getDeclaredField("mWebView");
		field.setAccessible(true);
		return (WebView) field.get(null);
	}

	protected static String lastUrl() throws Exception {
		// Draining the looper first lets posted loadUrl calls land before the URL is read.
		idle();
		return shadowOf(webView()).getLastLoadedUrl();
	}

	/** Calls a method of the object that the page reaches as ssdObj; what it posts waits for idle(). */
	protected static void ssdObj(String name, Object... args) throws Exception {
		Object bridge = shadowOf(webView()).getJavascriptInterface("ssdObj");
		for (Method method : bridge.getClass().getMethods()) {
			// Only the name and argument count are matched, so the first method with that count
			// wins and argument types are not checked; invoke throws if they do not fit.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				method.invoke(bridge, args);
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}
}
