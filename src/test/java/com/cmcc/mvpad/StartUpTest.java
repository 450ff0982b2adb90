/*
 * Robolectric tests that launch the whole app through AppHost in a landscape 1280x800
 * configuration and check where start-up lands. A host is started before each test and stopped
 * after it, so every test begins with a fresh app. Whether a login UUID is stored beforehand
 * decides the path. With one stored, the app must reach IndexActivity with its rows and banner
 * filled. Without one, it must open DemonstrateActivity and store a new UUID.
 */
package com.cmcc.mvpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.ui.activity.DemonstrateActivity;
import com.cmcc.mvpad.ui.activity.IndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.host.AppHost;
import stubs.host.ShadowDeviceContext;

/** Start-up, from the launcher activity through the network check, the URL table and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ShadowDeviceContext.class)
public class StartUpTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void returningUserReachesTheHomePageWithItsData() {
		// Storing any UUID before launch marks the device as one that has run the app before.
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).storeLoginUUId("uuid-of-an-earlier-run");

		host.launch();
		// Start-up makes its network round trips first, so the wait allows up to 30 seconds.
		IndexActivity index = host.waitFor(IndexActivity.class, 30000);

		assertNotNull("the home page did not open", index);
		RadioGroup rows = (RadioGroup) index.findViewById(R.id.navigation_index);
		assertEquals("Movies", ((RadioButton) rows.getChildAt(0)).getText().toString());
		assertEquals("Documentaries", ((RadioButton) rows.getChildAt(2)).getText().toString());
		// The first row holds the six most watched movies; the banner text is the first featured title's.
		assertEquals(6, ((GridView) index.findViewById(R.id.grid_images)).getAdapter().getCount());
		TextView banner = (TextView) index.findViewById(R.id.recommend_detail);
		// The banner text arrives after the page has opened, so it is polled for up to 10 seconds
		// instead of being read once.
		assertTrue(host.waitUntil(() -> "Two brothers drive across the country to bury their father."
				.equals(banner.getText().toString()), 10000));
	}

	@Test
	public void firstRunRegistersTheClientAndOpensTheGuide() {
		host.launch();

		assertNotNull("the guide did not open", host.waitFor(DemonstrateActivity.class, 30000));
		assertNotEquals("login_uuid", MyPreference.getInstance(RuntimeEnvironment.getApplication()).getLoginUUId());
	}
}
