/*
 * Checks BirdActivity's ssdObj bridge and its key handling: the sound players and their lifecycle
 * pauses, the exit confirmation, menu and reload behaviour in wap and html5 modes, version
 * reporting, the screen switch and the loading spinner. Screen qualifiers choose the mode: the
 * default narrow screen loads wap.html, while the landscape 1024x600dp screen runs the html5
 * client.
 */
package com.mirorix.bird.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mirorix.app.bird.AppBird;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends BirdTestBase {

	/**
	 * Reads a private static MediaPlayer of AppBird by field name, such as mpBg or mpAction, so
	 * that its Robolectric shadow state can be asserted.
	 */
	private static MediaPlayer player(String name) throws Exception {
		Field field = AppBird.class.getDeclaredField(name);
		field.setAccessible(true);
		return (MediaPlayer) field.get(null);
	}

	private static State state(String name) throws Exception {
		return shadowOf(player(name)).getState();
	}

	/**
	 * Sends a key-down straight to the activity and returns whether the activity consumed it.
	 */
	private boolean key(int keyCode) {
		return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void soundPlaysPausesAndResumes() throws Exception {
		// Every data source gets an empty MediaInfo, so ShadowMediaPlayer can prepare and start
		// without real audio files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
		start();
		ssdObj("musicBgStart", "bg");
		assertEquals(State.STARTED, state("mpBg"));
		assertTrue(player("mpBg").isLooping());
		ssdObj("musicAction", "bg");
		assertEquals(State.STARTED, state("mpAction"));
		// The argument "none" is expected to put the action player back in the IDLE state.
		ssdObj("musicAction", "none");
		assertEquals(State.IDLE, state("mpAction"));

		// Pausing the activity pauses the background music, and resuming restarts it.
		activity.onPause();
		assertEquals(State.PAUSED, state("mpBg"));
		activity.onResume();
		assertEquals(State.STARTED, state("mpBg"));

		// After musicBgStop, a pause and resume cycle must leave the player PAUSED, so resume
		// restarts only music that is still wanted.
		ssdObj("musicBgStop");
		activity.onPause();
		activity.onResume();
		assertEquals(State.PAUSED, state("mpBg"));
	}

	@Test
	public void backKeyAndSnsExitAskBeforeExit() throws Exception {
		start();
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button dismisses the dialog without killing the process.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		ssdObj("snsExit");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming kills the app's own process, which ShadowProcess records instead of ending
		// the test JVM.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	@Config(qualifiers = "w1024dp-h600dp-land")
	public void menuKeyOpensTheGameMenuInHtml5Mode() throws Exception {
		start();
		assertTrue(key(KeyEvent.KEYCODE_MENU));
		// In html5 mode the menu key is consumed and forwarded to the page as a JavaScript call.
		assertEquals("javascript:birdbiz.game.menu(21)", lastUrl());
	}

	@Test
	public void menuKeyDoesNothingInWapMode() throws Exception {
		start();
		key(KeyEvent.KEYCODE_MENU);
		// In wap mode the last URL stays the start page, so the menu key triggers no page call.
		assertEquals("file:///android_asset/wap.html", lastUrl());
	}

	@Test
	public void snsReloadLoadsThePageAgain() throws Exception {
		start();
		// Loading about:blank first makes the check show that snsReload issued a fresh load and
		// did not just leave the start URL in place.
		webView().loadUrl("about:blank");
		ssdObj("snsReload");
		assertEquals("file:///android_asset/wap.html", lastUrl());
	}

	@Test
	@Config(qualifiers = "w1024dp-h600dp-land")
	public void snsReloadInitsTheHtml5ClientAgain() throws Exception {
		start();
		webView().loadUrl("about:blank");
		ssdObj("snsReload");
		// In html5 mode, reload runs config.initClient again instead of loading a page.
		assertEquals("javascript:config.initClient(21,'0','1.0','android')", lastUrl());
	}

	@Test
	public void snsVersionTellsThePageTheVersion() throws Exception {
		start();
		ssdObj("snsVersion");
		assertEquals("javascript:birdbiz.game.version(21,'1.0')", lastUrl());
	}

	@Test
	public void snsSetscreenGoesLandscapeAndFullscreen() throws Exception {
		start();
		ssdObj("snsSetscreen");
		// The extra idle runs the work posted by the bridge call before the activity state is
		// asserted directly.
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void spinnerShowsAndHides() throws Exception {
		start();
		// Called statically, outside the bridge; the spinner is taken to be the newest dialog
		// shown.
		AppBird.processShow();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		AppBird.processHide();
		assertFalse(spinner.isShowing());
	}
}
