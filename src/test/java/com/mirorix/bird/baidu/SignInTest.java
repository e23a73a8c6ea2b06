/*
 * Drives the Login and Register screens opened from snsLogin. A valid sign-in or registration sets
 * AppBird.token, closes the screen, saves the account in the "passWord" preferences and enters the
 * wap game, while bad input is refused with toasts. Accounts are created on the server through
 * postService with fresh names, and the last tests cover AppBird.gameLogin for an unknown token
 * and the html5 path, where initial data is sent once.
 */
package com.mirorix.bird.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.duoku.Login;
import com.baidu.duoku.Register;
import com.mirorix.app.bird.AppBird;
import com.mirorix.util.SysFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends BirdTestBase {

	private static String newName() {
		// nanoTime modulo 100000000 gives up to eight digits, for example bird12345678, which
		// makes a clash with names registered earlier on the shared server unlikely.
		return "bird" + System.nanoTime() % 100000000;
	}

	private <T extends Activity> T opened(Activity from, Class<T> type) {
		// Takes the activity that `from` started, fails if it is a different class, and builds it
		// with the same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Login openLogin() throws Exception {
		ssdObj("snsLogin");
		idle();
		return opened(activity, Login.class);
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the id and password fields that Login and Register share, clicks the view with id c,
	 * then drains the looper so posted replies are handled.
	 */
	private static void submit(Activity screen, String id, String password) {
		((EditText) screen.findViewById(R.id.LoginID)).setText(id);
		((EditText) screen.findViewById(R.id.PassWord)).setText(password);
		screen.findViewById(R.id.c).performClick();
		idle();
	}

	private static void assertEnteredWapGame() throws Exception {
		String url = lastUrl();
		assertTrue(url, url.matches("http://game\\.example/portal\\.do\\?vp=2&sso=sso\\d+&src=0"));
	}

	@Test
	public void signInEntersTheGameAndSavesTheAccount() throws Exception {
		String name = newName();
		postService.register(name, "secret1");
		start();
		Login login = openLogin();
		submit(login, name, "secret1");
		// The sign-in completes inside submit's idle(), so the token is already set at this point.
		assertTrue(AppBird.token.startsWith("token"));
		assertEquals(Login.token, AppBird.token);
		assertTrue(login.isFinishing());
		assertEnteredWapGame();

		// Opening Login again shows the account was saved: both fields come prefilled, and the id
		// is stored in the passWord preferences.
		Login again = openLogin();
		assertEquals(name, text(again, R.id.LoginID));
		assertEquals("secret1", text(again, R.id.PassWord));
		assertEquals(name, SysFunc.storageGet(again, "passWord", "id"));
	}

	@Test
	public void signInRefusesEmptyFieldsWrongPasswordAndUnknownName() throws Exception {
		String name = newName();
		postService.register(name, "secret1");
		start();
		Login login = openLogin();
		// Empty fields raise both toasts from a single submit, so each field is checked
		// separately.
		submit(login, "", "");
		assertTrue(ShadowToast.showedToast("用户名不能为空"));
		assertTrue(ShadowToast.showedToast("密码不能为空"));
		submit(login, name, "wrong11");
		assertTrue(ShadowToast.showedToast("密码错误"));
		submit(login, newName(), "secret1");
		assertTrue(ShadowToast.showedToast("用户名不存在"));
		// After all three refusals the screen stays open and no token is set.
		assertFalse(login.isFinishing());
		assertEquals("", AppBird.token);
	}

	@Test
	public void registerSignsInAndEntersTheGame() throws Exception {
		start();
		Login login = openLogin();
		// Clicking the view with id a on Login finishes it and opens Register.
		login.findViewById(R.id.a).performClick();
		assertTrue(login.isFinishing());
		Register register = opened(login, Register.class);
		String name = newName();
		submit(register, name, "secret1");
		assertEquals(Register.token, AppBird.token);
		assertTrue(register.isFinishing());
		assertEnteredWapGame();
		assertEquals(name, SysFunc.storageGet(register, "passWord", "id"));
	}

	@Test
	public void registerChecksItsRulesAndTakenNames() throws Exception {
		start();
		// Register is built directly here, without going through Login.
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		// The expected toasts show that a name may not start with 0 or be 11 digits starting with
		// 1, and that "ab" and "123" break the name and password length limits.
		submit(register, "0bird", "secret1");
		assertTrue(ShadowToast.showedToast("用户名开头不能取0"));
		submit(register, "13800138000", "secret1");
		assertTrue(ShadowToast.showedToast("用户名开头不能取1的连续11位数字"));
		submit(register, "ab", "123");
		assertTrue(ShadowToast.showedToast("用户名长度错误"));
		assertTrue(ShadowToast.showedToast("密码长度错误"));
		String name = newName();
		// Registering the name on the server first makes the app's own registration hit a taken
		// name.
		postService.register(name, "secret1");
		submit(register, name, "secret1");
		assertTrue(ShadowToast.showedToast("用户名已注册"));
		assertFalse(register.isFinishing());
		assertEquals("", AppBird.token);
	}

	@Test
	public void registerAndLoginButtonsNavigate() throws Exception {
		start();
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		register.findViewById(R.id.a).performClick();
		assertTrue(register.isFinishing());
		Login login = opened(register, Login.class);
		login.findViewById(R.id.d).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void wapGameLoginWithAnUnknownTokenFails() throws Exception {
		start();
		// gameLogin is called directly with a token the server does not know, and the page stays
		// on wap.html.
		AppBird.token = "unknown";
		AppBird.gameLogin();
		idle();
		assertTrue(ShadowToast.showedToast("登陆失败,请稍后再试"));
		assertEquals("file:///android_asset/wap.html", lastUrl());
	}

	@Test
	@Config(qualifiers = "w1024dp-h600dp-land")
	public void html5GameLoginSendsInitialDataOnlyTheFirstTime() throws Exception {
		start();
		// Setting Login.token and calling Login.callback.LoginOk imitates a finished sign-in
		// without opening the screen.
		Login.token = "token-html5";
		Login.callback.LoginOk();
		// The first task sends game.initdata with data.json from assets, read here through
		// readAssetsFile for comparison, and the later drain delivers the servers call.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("javascript:game.initdata(" + SysFunc.readAssetsFile(activity, "data.json") + ")",
				shadowOf(webView()).getLastLoadedUrl());
		assertEquals("javascript:birdbiz.game.servers('21','token-html5','1.0')", lastUrl());

		webView().loadUrl("about:blank");
		// A second gameLogin skips initdata, so its first task already yields the servers call.
		AppBird.gameLogin();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("javascript:birdbiz.game.servers('21','token-html5','1.0')",
				shadowOf(webView()).getLastLoadedUrl());
	}
}
