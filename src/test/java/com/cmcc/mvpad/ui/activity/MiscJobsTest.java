/*
 * Drives the speed test, software update, exit and Wi-Fi loss through the dialogs the app shows,
 * then checks the settings it stores, the intents it sends out and whether it ends. Each test
 * starts a fresh AppHost and stores the client id before any launch; tests that need the home
 * screen launch through home(), and the update tests set what the server offers before launching.
 * Dialogs are found by their message text through dialogSaying, which waits for a showing dialog
 * whose R.id.message equals the given string resource. host.outside holds intents sent out of the
 * app, and host.current() turns null once the app has ended.
 */
package com.cmcc.mvpad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.other.Contants;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.AppHost;
import stubs.host.ShadowManagedDialogs;
import stubs.host.ShadowDeviceContext;
import stubs.video.VideoServer;

/** Speed test, software update, exit and Wi-Fi loss, from where a user meets them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {ShadowManagedDialogs.class, ShadowDeviceContext.class})
public class MiscJobsTest {
	// Limit handed to every waitFor and waitUntil call in this class.
	private static final long WAIT = 30000;
	/** The stand-in platform's update package is this long (its apkBytes setting). */
	private static final int APK_BYTES = 300000;

	private AppHost host;
	// The Robolectric application, used for strings, preferences, the content resolver and
	// recorded broadcasts.
	private Application app;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		app = RuntimeEnvironment.getApplication();
		// Stored in setUp, before any launch, so every test starts as a returning user.
		MyPreference.getInstance(app).storeLoginUUId("dev-0001");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void speedTestGradesTheDownloadAndKeepsTheChosenQuality() {
		home().findViewById(R.id.navi_icon_signal).performClick();
		host.idle();
		Dialog check = ShadowDialog.getLatestDialog();
		TextView speed = (TextView) check.findViewById(R.id.d_network_speed);

		check.findViewById(R.id.d_network_check_btn).performClick();
		// The speed must read as a whole number from 1 up followed by KB/S; the [1-9] rules out a
		// leading zero and a zero reading.
		assertTrue(host.waitUntil(() -> speed.getText().toString().matches("[1-9]\\d*KB/S"), WAIT));
		// The stand-in serves it over loopback, far above the best grade's 150 KB/s.
		assertEquals(app.getString(R.string.net_status_better), text(check, R.id.d_network_status));
		((RadioButton) check.findViewById(R.id.malv_radio_smooth)).performClick();
		// Picking the smooth rate updates its label at once, so no wait is needed.
		assertEquals(app.getString(R.string.malv_smooth), text(check, R.id.d_network_rate_mode));
		// Closing with back keeps the choice both in GlobalSetting.playSpeed and in the stored
		// preference, each as "2".
		check.onBackPressed();
		host.idle();

		assertFalse(check.isShowing());
		assertEquals("2", GlobalSetting.playSpeed);
		assertEquals("2", MyPreference.getInstance(app).getMalv_High());
	}

	@Test
	public void optionalUpdateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		// With false the server offers an optional update (update_free); with true, as the next
		// tests show, a forced one (update_force).
		host.server.setLatestVersion("2.0", false);
		host.launch();
		dialogSaying(R.string.update_free).findViewById(R.id.dialog_positive_button).performClick();

		// The first intent in host.outside appears when the download has finished and the
		// installer is asked to open the package.
		assertTrue(host.waitUntil(() -> !host.outside.isEmpty(), WAIT));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.update_finished), text(progress, R.id.text_update));
		assertEquals(1000, ((ProgressBar) progress.findViewById(R.id.update_progress_bar)).getProgress());
		Intent install = host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri apk = install.getData();
		// A content URI with a read grant hands the package to the installer through the app's
		// provider rather than a file path.
		assertEquals("content", apk.getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// What the installer reads through the URI is the package the platform served.
		try (InputStream in = app.getContentResolver().openInputStream(apk)) {
			// Length and every byte are compared with VideoServer.byteAt(i), so a short or altered
			// download fails at the first byte that differs.
			byte[] bytes = in.readAllBytes();
			assertEquals(APK_BYTES, bytes.length);
			for (int i = 0; i < bytes.length; i++) {
				assertEquals(VideoServer.byteAt(i), bytes[i]);
			}
		}
	}

	@Test
	public void declinedUpdateGoesOnWhenOptionalAndEndsTheAppWhenForced() {
		host.server.setLatestVersion("2.0", false);
		host.launch();
		dialogSaying(R.string.update_free).findViewById(R.id.dialog_negative_button).performClick();
		// Declining the optional update still reaches the home screen.
		assertNotNull(host.waitFor(IndexActivity.class, WAIT));

		host.server.setLatestVersion("2.0", true);
		host.relaunch();
		// Declining the forced update ends the app: host.current() turns null and no installer
		// intent is sent.
		dialogSaying(R.string.update_force).findViewById(R.id.dialog_negative_button).performClick();
		assertTrue(host.waitUntil(() -> host.current() == null, WAIT));
		assertTrue(host.outside.isEmpty());
	}

	@Test
	public void aPackageThatCannotBeFetchedIsReportedAndTheAppEnds() {
		host.server.setLatestVersion("2.0", true);
		host.launch();
		Dialog ask = dialogSaying(R.string.update_force);
		// The platform withdraws the package before it is fetched, so its address answers 404.
		host.server.setLatestVersion(null, false);
		// Agreeing now makes the fetch fail, which shows http_failed; confirming it ends the app
		// without sending anything out.
		ask.findViewById(R.id.dialog_positive_button).performClick();

		dialogSaying(R.string.http_failed).findViewById(R.id.dialog_positive_button).performClick();
		assertTrue(host.waitUntil(() -> host.current() == null, WAIT));
		assertTrue(host.outside.isEmpty());

		// At the next start the platform is gone from the network when the package is fetched.
		host.server.setLatestVersion("2.0", true);
		host.relaunch();
		ask = dialogSaying(R.string.update_force);
		// The server is stopped between the offer and the click, so the fetch cannot connect and
		// leads to the same failure dialog and exit.
		host.server.stop();
		ask.findViewById(R.id.dialog_positive_button).performClick();
		dialogSaying(R.string.http_failed).findViewById(R.id.dialog_positive_button).performClick();
		assertTrue(host.waitUntil(() -> host.current() == null, WAIT));
	}

	@Test
	public void backAsksThenEndsTheAppAndItStartsAgainFromItsIcon() {
		// Back on the home screen asks, through logout_msg, before ending the app.
		home().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialogSaying(R.string.logout_msg).findViewById(R.id.dialog_positive_button).performClick();

		assertTrue("the app ends and logs out of the portal it logged in to",
				host.waitUntil(() -> host.current() == null && host.portal.loggedIn() == null, WAIT));
		boolean audioReleased = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// Any one MUSIC_PLAY broadcast with command "release" among all those sent is enough.
			audioReleased |= Contants.MUSIC_PLAY.equals(sent.getAction()) && "release".equals(sent.getStringExtra("command"));
		}
		assertTrue("the background audio was not told to stop", audioReleased);
		// Signed in again and started in the same process, the app is not cut short by the exit before.
		host.signIn();
		home();
	}

	@Test
	public void losingWlanOffersTheMobileNetwork() {
		home();
		// Losing Wi-Fi shows wifi_error_to_3G, and confirming it closes the dialog.
		host.loseWifi();

		Dialog lost = dialogSaying(R.string.wifi_error_to_3G);
		lost.findViewById(R.id.dialog_positive_button).performClick();
		host.idle();
		assertFalse(lost.isShowing());
	}

	private IndexActivity home() {
		host.launch();
		IndexActivity index = host.waitFor(IndexActivity.class, WAIT);
		assertNotNull("the home screen did not open", index);
		return index;
	}

	private Dialog dialogSaying(int message) {
		// Resolves the resource to text, waits for a showing dialog whose message equals it
		// exactly, then looks it up again to return it.
		String words = app.getString(message);
		assertTrue("no dialog saying " + words, host.waitUntil(() -> dialogShowing(words) != null, WAIT));
		return dialogShowing(words);
	}

	private static Dialog dialogShowing(String words) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs without an R.id.message view are skipped rather than failing the lookup.
			if (d.isShowing() && d.findViewById(R.id.message) != null && words.equals(text(d, R.id.message))) {
				return d;
			}
		}
		return null;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
