package com.cmcc.mvpad.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.StartActivity;
import com.cmcc.mvpad.control.GlobalSetting;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.ShadowManagedDialogs;
import stubs.portal.PortalStandIn;

/** The carrier WLAN jobs through StartActivity's own dialogs, against the stand-in portal in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class CarrierWlanTest {
	private static final String PHONE = "13800138000";

	private PortalStandIn portal;
	private Application app;
	private WifiManager wifi;
	private StartActivity activity;

	@Before
	public void setUp() throws Exception {
		portal = new PortalStandIn();
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ReflectionHelpers.setStaticField(WifiSetting.class, "prefer", null);
		ReflectionHelpers.setStaticField(WifiAccessManager.class, "_wifiAccessManager", null);
		WifiSetting.getInstance(app).storeWlanGuideUrl(portal.guideUrl(), portal.guideHost());
		WifiSetting.getInstance(app).storeWlanGuideBackUpUrl(portal.guideUrl(), portal.guideHost());
		GlobalSetting.CMCC_AUTOLOGIN_IP = portal.portalBase();
		GlobalSetting.REDIRECTLOCATION = "";
		GlobalSetting.HAS_PORTALURL = false;
		GlobalSetting.baseUrl = "http://127.0.0.1:1/apad/initData.msp";
		ReflectionHelpers.setStaticField(AuthenPortal.class, "sInstance", new AuthenPortal(app));
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void joinsListedSecuredWlan() {
		shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412)));
		activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.login_password)).setText("secret123");
		password.findViewById(R.id.dialog_positive_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"HomeNet\"", added.SSID);
		assertEquals("\"secret123\"", added.preSharedKey);
		await(() -> app.getString(R.string.wifi_init_connection).equals(activity.loginProcessInfo.getText().toString()));
		assertTrue(shadowOf(wifi).isNetworkEnabled(added.networkId));

		connect("HomeNet", added.networkId);
		Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNetwork());
		app.sendBroadcast(joined);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.wifi_connected_successed), activity.loginProcessInfo.getText().toString());
	}

	@Test
	public void staticLoginGoesOnToStartUpRequest() {
		Dialog login = openCmccLogin();
		fillAndSend(login, R.id.static_login_number, PHONE, R.id.static_login_password, "654321");
		await(() -> app.getString(R.string.login_connect).equals(activity.loginProcessInfo.getText().toString()));
		assertEquals(PHONE, portal.loggedIn());
	}

	@Test
	public void staticLoginWithWrongPasswordShowsFailure() {
		Dialog login = openCmccLogin();
		fillAndSend(login, R.id.static_login_number, PHONE, R.id.static_login_password, "000000");
		await(() -> app.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isShowing());
		assertNull(portal.loggedIn());
	}

	@Test
	public void dynamicPasswordBySmsThenLogin() {
		Dialog login = openCmccLogin();
		login.findViewById(R.id.dymanic_password_login).performClick();
		((EditText) login.findViewById(R.id.dynamic_login_number)).setText(PHONE);
		login.findViewById(R.id.get_dynamic_password).performClick();
		await(() -> ("The dynamic password was sent to " + PHONE).equals(ShadowToast.getTextOfLatestToast()));

		fillAndSend(login, R.id.dynamic_login_number, PHONE, R.id.dynamic_login_password, portal.smsTo(PHONE));
		await(() -> app.getString(R.string.login_connect).equals(activity.loginProcessInfo.getText().toString()));
		assertEquals(PHONE, portal.loggedIn());
	}

	/** Start-up on the CMCC WLAN, not yet logged in: the check meets the portal and dialog 357 opens. */
	private Dialog openCmccLogin() {
		connect("CMCC", 1);
		activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cmcc_login_type) != null);
		return ShadowDialog.getLatestDialog();
	}

	private void connect(String ssid, int networkId) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(networkId);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifiNetwork());
	}

	private static NetworkInfo wifiNetwork() {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
	}

	private static void fillAndSend(Dialog dialog, int numberId, String number, int passwordId, String password) {
		((EditText) dialog.findViewById(numberId)).setText(number);
		((EditText) dialog.findViewById(passwordId)).setText(password);
		dialog.findViewById(R.id.dialog_positive_button).performClick();
	}

	/** Runs the main looper until the condition holds; the portal's HTTP runs on AsyncTask threads. */
	private static void await(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
