/*
 * Drives the utility, web-page, sign-in, score and debug-upload code against a local WebService
 * started before each test, checking the intents, dialogs, loaded URLs and callbacks it produces.
 * Most calls only queue work, so a test ticks the device to run the event list, waits for
 * background threads with tickUntil and idles the main looper before reading results. Pages are
 * not really loaded: page() fires the page start and finish callbacks for a chosen URL and returns
 * the JavaScript interface, so a test can answer as the site would. Sign-in state lives in the
 * aMyMenuAuth singleton and a saved check file, so a second launch() in the same test sees what
 * the first one saved.
 */
package jp.co.welrenix.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.welrenix.library.io.aDebugFileStream;
import jp.co.welrenix.prism_sp_demo.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import service.WebService;

/** aUtility, aUtilityActivity, the sign-in, aGameCenter and aDebugFileStream against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * The base address that every service URL is checked against.
	 */
	static final String SERVICE = "http://www.studio.example/sp/taisenbaka/";
	Device device;
	aUtility util;

	@Before
	public void start() throws Exception {
		WebService.start();
		launch();
	}

	void launch() {
		device = new Device().start();
		device.tick();
		util = aUtility.getInstance();
		// Sets a fixed device id; the name of the sign-in check file is built from it.
		shadowOf(device.activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
	}

	/** Runs the queued events, then waits for their background work. */
	void tickUntil(BooleanSupplier done) throws InterruptedException {
		device.tick();
		// Polls every 10 ms for up to 1000 rounds, about ten seconds, then idles the main looper
		// so results posted to it are delivered even if the wait ran out.
		for(int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int button) {
		// Clicks a button on the newest alert and idles the looper so its listener runs before the
		// test goes on.
		alert().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static aMyMenuAuthActivity.JSInterface page(aMyMenuAuthActivity auth, String url) {
		// Fires start and finish for the URL, so the activity checks that URL as if the page had
		// loaded it.
		shadowOf(auth._webview).getWebViewClient().onPageStarted(auth._webview, url, null);
		shadowOf(auth._webview).getWebViewClient().onPageFinished(auth._webview, url);
		return (aMyMenuAuthActivity.JSInterface)shadowOf(auth._webview).getJavascriptInterface("welrenix");
	}

	@Test
	public void alertsAnswerThroughTheirStateAndHoldTouchWhileShown() {
		// The dialog appears only after a tick runs the queued event, and touch stays disabled
		// while it is up.
		util.showAlertView("hello");
		device.tick();
		assertEquals("OK", alert().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertFalse(aGlobal.getInstance().isTouchEventEnabled());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(aGlobal.getInstance().isTouchEventEnabled());

		aState state = new aState();
		// The state reads -1 until a button is pressed; with three buttons, the negative button is
		// index 2.
		util.showAlertView("pick", new String[] { "a", "b", "c" }, 3, state);
		assertEquals(-1, state.getState());
		device.tick();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, state.getSelectedIndex());
		assertTrue(aGlobal.getInstance().isTouchEventEnabled());

		util.showIndicatorView("wait");
		device.tick();
		Dialog indicator = ShadowDialog.getLatestDialog();
		assertTrue(indicator instanceof ProgressDialog && indicator.isShowing());
		assertFalse(aGlobal.getInstance().isTouchEventEnabled());
		// Hiding also waits for a tick, and then gives touch back.
		util.hideIndicatorView();
		device.tick();
		assertFalse(indicator.isShowing());
		assertTrue(aGlobal.getInstance().isTouchEventEnabled());
	}

	@Test
	public void aSiteAddressIsFetchedThenShownOrOpened() throws Exception {
		aState state = new aState();
		// The address is fetched in the background: the state is CONNECTING at once and turns
		// COMPLETED or FAILED later.
		util.requestSiteURL("top", state);
		assertEquals(aUtility.STATE_CONNECTING, state.getState());
		tickUntil(() -> state.getState() != aUtility.STATE_CONNECTING);
		assertEquals(aUtility.STATE_COMPLETED, state.getState());
		String site = SERVICE + "prism_sp_demo/top/";
		// showSite opens the fetched address inside aUtilityActivity for a result, while openSite
		// hands it to an outside viewer with ACTION_VIEW.
		util.showSite();
		device.tick();
		Intent shown = shadowOf(device.activity).getNextStartedActivityForResult().intent;
		assertEquals(aUtilityActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(site, shown.getStringExtra("url"));
		util.openSite();
		assertEquals(Intent.ACTION_VIEW, shadowOf(device.activity).peekNextStartedActivity().getAction());
		assertEquals(site, shadowOf(device.activity).getNextStartedActivity().getDataString());
		util.openURL("http://example.org/");
		assertEquals("http://example.org/", shadowOf(device.activity).getNextStartedActivity().getDataString());

		// Nothing answers on port 1.
		System.setProperty("http.proxyPort", "1");
		// With the proxy port set, the same request ends FAILED instead of COMPLETED.
		util.requestSiteURL("top", state);
		tickUntil(() -> state.getState() != aUtility.STATE_CONNECTING);
		assertEquals(aUtility.STATE_FAILED, state.getState());
	}

	@Test
	public void digestsCiphersStringsAndTheNetworkState() {
		// The standard MD5 of "abc" in lower-case hex; the byte form hashes only the 3 bytes from
		// offset 1.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", aUtility.md5("abc"));
		assertEquals(aUtility.md5("abc"), aUtility.md5("xabcx".getBytes(), 1, 3));
		String secret = aUtility.encrypt(aUtility.md5("key"), "text");
		assertEquals("text", aUtility.decrypt(aUtility.md5("key"), secret));
		// A ciphertext opened with another key's digest gives null rather than wrong text.
		assertNull(aUtility.decrypt(aUtility.md5("other"), secret));
		assertEquals("Yes", aUtility.localize("quit_yes"));
		assertTrue(aUtility.isNetworkAvailable());
		shadowOf(device.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(aUtility.isNetworkAvailable());
	}

	@Test
	public void pagesShowTheirURLGoBackAndCloseOnErrorOrCancel() {
		Intent intent = new Intent(device.activity, aUtilityActivity.class).putExtra("url", SERVICE + "help.php");
		aUtilityActivity page = Robolectric.buildActivity(aUtilityActivity.class, intent).setup().get();
		assertEquals(SERVICE + "help.php", shadowOf(page._webview).getLastLoadedUrl());
		shadowOf(page._webview).setCanGoBack(true);
		// With history, the back key goes back inside the page and returns false, leaving the
		// activity open.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(page._webview).getGoBackInvocations());
		assertFalse(page.isFinishing());
		((aUtilityActivity.JSInterface)shadowOf(page._webview).getJavascriptInterface("welrenix")).cancel();
		assertTrue(page.isFinishing());

		page = Robolectric.buildActivity(aUtilityActivity.class, intent).setup().get();
		// A load error shows an alert, and its OK button closes the page.
		shadowOf(page._webview).getWebViewClient().onReceivedError(page._webview, -2, "down", SERVICE + "help.php");
		assertEquals("通信エラーが発生しました。", shadowOf(alert()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aSignInCountsOnlyFromTheServicePageAndIsReusedOnTheNextLaunch() {
		aMyMenuAuth.getInstance().authenticate();
		Intent request = shadowOf(device.activity).getNextStartedActivityForResult().intent;
		aMyMenuAuthActivity auth = Robolectric.buildActivity(aMyMenuAuthActivity.class, request).setup().get();
		// The login address carries the app name and a ref built from it.
		String login = SERVICE + "appli_login.php?appli=prism_sp_demo&ref=appli_login_prism_sp_demo";
		assertEquals(login, shadowOf(auth._webview).getLastLoadedUrl());
		// The verified user id arrives encrypted under the digest of "user_verify".
		String suid = aUtility.encrypt(aUtility.md5("user_verify"), "user1");
		// An answer while a page from another host is loaded is ignored; only a service page
		// counts.
		page(auth, "http://other.example/appli_login.php").auth_verified(suid, "OK");
		assertFalse(auth.isFinishing());
		page(auth, login).auth_verified(suid, "OK");
		assertTrue(auth.isFinishing());
		assertEquals(1, shadowOf(auth).getResultCode());
		// Handing result 1 back to the game activity marks the user signed in with the decrypted
		// id.
		shadowOf(device.activity).receiveResult(request, 1, null);
		assertTrue(aMyMenuAuth.getInstance().isAuthenticated());
		assertEquals("user1", aMyMenuAuth.getInstance()._uid);

		launch();
		// The relaunch reads the saved counter and id, finishes at once with result 1 and counts
		// this launch as 2.
		auth = Robolectric.buildActivity(aMyMenuAuthActivity.class).setup().get();
		assertTrue(auth.isFinishing());
		assertEquals(1, shadowOf(auth).getResultCode());
		assertEquals(2, auth._counter);
		assertEquals("user1", aMyMenuAuth.getInstance()._uid);
	}

	@Test
	public void aSavedCounterAt10ChecksOnlineAndAnUnreadableFileStartsOver() throws Exception {
		aMyMenuAuthActivity auth = Robolectric.buildActivity(aMyMenuAuthActivity.class).setup().get();
		aMyMenuAuth.getInstance()._uid = "user1";
		// With the counter saved at 10, the next launch checks online instead of finishing at
		// once.
		auth._counter = 10;
		assertTrue(auth.save());
		auth = Robolectric.buildActivity(aMyMenuAuthActivity.class).setup().get();
		String check = shadowOf(auth._webview).getLastLoadedUrl();
		assertTrue(check.startsWith(SERVICE + "appli_check.php?uid="));
		String uid = URLDecoder.decode(check.substring(check.indexOf("=") + 1, check.indexOf("&")), "UTF-8");
		// The uid in the check URL is encrypted under the digest of the app name plus
		// "appli_check".
		assertEquals("user1", aUtility.decrypt(aUtility.md5("prism_sp_demoappli_check"), uid));
		page(auth, check).check_completed("OK");
		assertEquals(1, shadowOf(auth).getResultCode());
		// A passed check resets the counter to 1.
		assertEquals(1, auth._counter);

		// The check file is named by the digest of the device id, the app name and "mycheck";
		// three plain bytes make it unreadable.
		try(OutputStream out = device.activity.openFileOutput(aUtility.md5("356938035643809prism_sp_demomycheck") + ".dat", 0)) {
			out.write("abc".getBytes());
		}
		auth = Robolectric.buildActivity(aMyMenuAuthActivity.class).setup().get();
		assertTrue(shadowOf(auth._webview).getLastLoadedUrl().startsWith(SERVICE + "appli_login.php"));
		// An unreadable file sends the user back to the login page with no id.
		assertNull(aMyMenuAuth.getInstance()._uid);
	}

	@Test
	public void aFailedOrRefusedSignInEndsTheGameUnauthenticated() {
		aMyMenuAuth.getInstance().authenticate();
		Intent request = shadowOf(device.activity).getNextStartedActivityForResult().intent;
		aMyMenuAuthActivity auth = Robolectric.buildActivity(aMyMenuAuthActivity.class, request).setup().get();
		page(auth, SERVICE + "appli_login.php").auth_failed();
		assertEquals("認証に失敗しました。", shadowOf(alert()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(auth.isFinishing() && device.activity.isFinishing());
		shadowOf(device.activity).receiveResult(request, shadowOf(auth).getResultCode(), null);
		// After a failed sign-in, authenticate still returns true, but the user is not signed in.
		assertTrue(aMyMenuAuth.getInstance().authenticate());
		assertFalse(aMyMenuAuth.getInstance().isAuthenticated());

		// Not registered: yes opens the service's site.
		launch();
		auth = Robolectric.buildActivity(aMyMenuAuthActivity.class).setup().get();
		// The answer NG with an empty id brings up the alert; both activities end, and the result
		// is not 1.
		page(auth, SERVICE + "appli_login.php").auth_verified("", "NG");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(SERVICE, shadowOf(device.activity).getNextStartedActivity().getDataString());
		assertTrue(auth.isFinishing() && device.activity.isFinishing());
		assertNotEquals(1, shadowOf(auth).getResultCode());

		boolean[] cancelled = { false };
		// An SSL error is answered by cancelling the handler.
		shadowOf(auth._webview).getWebViewClient().onReceivedSslError(auth._webview, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);

		launch();
		// With no network, the activity only shows the alert and loads no page.
		shadowOf(device.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		auth = Robolectric.buildActivity(aMyMenuAuthActivity.class).setup().get();
		assertEquals("ネットワークに接続できません。通信状態を確認してください。", shadowOf(alert()).getMessage());
		assertNull(shadowOf(auth._webview).getLastLoadedUrl());
	}

	@Test
	public void scoresNeedAUidAndAreAcknowledgedWhenTheCheckMatches() throws Exception {
		List<String> heard = new CopyOnWriteArrayList<>();
		aGameCenter center = aGameCenter.getInstance();
		center.setListener(new aGameCenterListener() {
			@Override
			public void reportScoreCompleted(String category, int value, int state) {
				heard.add(category + " " + value + " " + state);
			}

			@Override
			public void reportScoreCompleted(String category, int[] value, int[] param, int state) {
				heard.add(category + " " + Arrays.toString(value) + Arrays.toString(param) + " " + state);
			}
		});
		// Without a uid, reportScore returns false and queues no event.
		assertFalse(center.reportScore("stage1", 10));
		assertTrue(aGlobal.getInstance().getEventList().isEmpty());

		aMyMenuAuth.getInstance()._uid = "user1";
		// One report with values and params is heard twice, first through the single-value
		// callback with its first value 3, then with both arrays; state 1 means acknowledged.
		assertTrue(center.reportScore("stage1", new int[] { 3, 10 }, new int[] { 7 }));
		tickUntil(() -> heard.size() == 2);
		assertEquals(Arrays.asList("stage1 3 1", "stage1 [3, 10][7] 1"), heard);

		// Signed in again as someone else before it was sent: the check no longer matches.
		heard.clear();
		// A single-value report is also heard twice; the first entry carries state 2.
		center.reportScore("stage1", 5);
		aMyMenuAuth.getInstance()._uid = "user2";
		tickUntil(() -> heard.size() == 2);
		assertEquals("stage1 5 2", heard.get(0));

		center.showLeaderBoard("stage1");
		device.tick();
		String board = shadowOf(device.activity).getNextStartedActivityForResult().intent.getStringExtra("url");
		// The leaderboard opens in a page with the current uid, encrypted under the digest of the
		// app name plus "leaderboard".
		assertTrue(board.startsWith(SERVICE + "leaderboard.php?uid=") && board.endsWith("&appli=prism_sp_demo&id=stage1"));
		String uid = URLDecoder.decode(board.substring(board.indexOf("=") + 1, board.indexOf("&")), "UTF-8");
		assertEquals("user2", aUtility.decrypt(aUtility.md5("prism_sp_demoleaderboard"), uid));
	}

	@Test
	public void debugFilesArePostedToTheDataServer() throws Exception {
		aDebugFileStream fs = new aDebugFileStream();
		// "dev" is passed with the name, but the upload is stored under the name alone.
		assertTrue(fs.openWrite("dump.dat", "dev"));
		fs.write((byte)1);
		fs.write(true);
		fs.write((short)2);
		fs.write(3);
		fs.write(1.5f);
		fs.close();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(expected);
		out.writeByte(1);
		out.writeBoolean(true);
		out.writeShort(2);
		out.writeInt(3);
		out.writeFloat(1.5f);
		// The posted bytes match DataOutputStream's encoding of the same values, with nothing
		// added.
		assertArrayEquals(expected.toByteArray(), WebService.uploads.get("dump.dat"));
	}
}
