/*
 * Runs StartActivity on the AppHost device and drives its WLAN dialogs: joining a secured hotspot
 * picked from the scan list, and signing in at the carrier portal with a static password, after a
 * failed try, or with a password sent by SMS. Each test gets a fresh host before and stops it
 * after, and waits through host.waitUntil, which also advances the main looper and follows the
 * activities the app starts. Success is judged by the Wi-Fi configuration the app added, by the
 * number the portal reports as logged in, and by IndexActivity reaching the front.
 */
package com.cmcc.mvpad.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.StartActivity;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.ui.activity.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.host.AppHost;
import stubs.host.ShadowDeviceContext;
import stubs.host.ShadowManagedDialogs;

/** The carrier WLAN jobs through StartActivity's own dialogs, against the stand-in portal in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {ShadowManagedDialogs.class, ShadowDeviceContext.class})
public class CarrierWlanTest {
	// The same number AppHost signs in with at start-up; the portal accepts it with password
	// 654321 and rejects it with 000000.
	private static final String PHONE = "13800138000";
	// Every wait gives up after 20 seconds of real time, which makes the surrounding assert fail.
	private static final long WAIT = 20000;

	private AppHost host;
	private Application app;
	private StartActivity activity;

	@Before
	public void setUp() throws Exception {
		// Starting the host resets the app's static state and signs in at the portal, so every
		// test begins from the same device.
		host = AppHost.start();
		app = RuntimeEnvironment.getApplication();
		// a returning user, past the first-run guide
		MyPreference.getInstance(app).storeLoginUUId("dev-0001");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void joinsListedSecuredWlan() {
		// Off Wi-Fi with one WPA2 hotspot in range, start-up shows the network list as the latest
		// dialog.
		host.offWifiNear("HomeNet", "[WPA2-PSK-CCMP]");
		activity = host.launch();

		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Clicking the first row opens the password dialog, which then becomes the latest dialog.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.login_password)).setText("secret123");
		password.findViewById(R.id.dialog_positive_button).performClick();
		assertTrue(host.waitUntil(() -> app.getString(R.string.wifi_connected_successed).equals(activity.loginProcessInfo.getText().toString()), WAIT));
		WifiConfiguration added = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0);
		// SSID and key are expected in double quotes, the form WifiConfiguration uses for ASCII
		// values.
		assertEquals("\"HomeNet\"", added.SSID);
		assertEquals("\"secret123\"", added.preSharedKey);

		// the join's 90-second timeout has nothing left to report once the join succeeded
		assertNotNull(host.waitFor(IndexActivity.class, WAIT));
		// Advances the main looper by 90 seconds of its clock in one step, so any pending timeout
		// task runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertFalse(ShadowToast.showedToast(app.getString(R.string.net_connect_fail)));
	}

	@Test
	public void staticLoginGoesOnToStartUpRequest() {
		Dialog login = openCmccLogin();
		fillAndSend(login, R.id.static_login_number, PHONE, R.id.static_login_password, "654321");
		assertNotNull(host.waitFor(IndexActivity.class, WAIT));
		// The portal records the number that signed in; null means no one did.
		assertEquals(PHONE, host.portal.loggedIn());
	}

	@Test
	public void staticLoginWithWrongPasswordShowsFailure() {
		Dialog login = openCmccLogin();
		fillAndSend(login, R.id.static_login_number, PHONE, R.id.static_login_password, "000000");
		assertTrue(host.waitUntil(() -> app.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()), WAIT));
		// After a failed sign-in the login dialog stays open, so the same dialog can be filled in
		// again below.
		assertTrue(login.isShowing());
		assertNull(host.portal.loggedIn());

		// the dialog shown again takes another user, whose password has a space, an ampersand and an equals sign
		fillAndSend(login, R.id.static_login_number, "13700137000", R.id.static_login_password, "my pass&key=1");
		assertNotNull(host.waitFor(IndexActivity.class, WAIT));
		assertEquals("13700137000", host.portal.loggedIn());
	}

	@Test
	public void dynamicPasswordBySmsThenLogin() {
		Dialog login = openCmccLogin();
		login.findViewById(R.id.dymanic_password_login).performClick();
		((EditText) login.findViewById(R.id.dynamic_login_number)).setText(PHONE);
		login.findViewById(R.id.get_dynamic_password).performClick();
		// Waiting for the confirmation toast first ensures the portal has already sent a password
		// that smsTo can return.
		assertTrue(host.waitUntil(() -> ("The dynamic password was sent to " + PHONE).equals(ShadowToast.getTextOfLatestToast()), WAIT));

		fillAndSend(login, R.id.dynamic_login_number, PHONE, R.id.dynamic_login_password, host.portal.smsTo(PHONE));
		assertNotNull(host.waitFor(IndexActivity.class, WAIT));
		assertEquals(PHONE, host.portal.loggedIn());
	}

	/** Start-up on the CMCC WLAN, signed out at its portal: the check meets the portal and dialog 357 opens. */
	private Dialog openCmccLogin() {
		// Signing out at the portal first makes the start-up check meet the portal's login page
		// instead of an open connection.
		host.signOut();
		activity = host.launch();
		// The cmcc_login_type view tells the CMCC login dialog apart from any dialog shown before
		// it, so polling continues until that one is the latest.
		assertTrue(host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cmcc_login_type) != null, WAIT));
		return ShadowDialog.getLatestDialog();
	}

	private static void fillAndSend(Dialog dialog, int numberId, String number, int passwordId, String password) {
		((EditText) dialog.findViewById(numberId)).setText(number);
		((EditText) dialog.findViewById(passwordId)).setText(password);
		// The positive button submits whichever form, static or dynamic, the given ids belong to.
		dialog.findViewById(R.id.dialog_positive_button).performClick();
	}
}
