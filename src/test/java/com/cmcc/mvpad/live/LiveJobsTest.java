/*
 * Robolectric tests that reach the live TV guide the way a user does, through the home screen's
 * live tab, and check what LivingsView draws and what its taps start. The tests read the guide
 * only through draw, which renders it onto a fresh Canvas and returns the shadow's record of the
 * text and bitmaps drawn. ruler turns the hour labels in that record into the x of midnight and
 * the pixels per minute, and tap turns such a position back into a touch. Every test starts from
 * openGuide, which waits until a day's programmes are drawn, and the host is stopped after each
 * test.
 */
package com.cmcc.mvpad.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.ui.activity.IndexActivity;
import com.cmcc.mvpad.ui.activity.LivingActivity;
import com.cmcc.mvpad.ui.activity.VideoPlayerActivity;
import com.cmcc.mvpad.ui.view.LivingsView;
import com.cmcc.mvpad.ui.view.UserDivPopupWin;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;
import stubs.host.ShadowDeviceSurfaceView;
import stubs.host.ShadowManagedDialogs;
import stubs.host.ShadowDeviceContext;

/** The live TV guide's jobs, from the app's start, against the stand-in video platform. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {ShadowDeviceSurfaceView.class, ShadowDeviceContext.class, ShadowManagedDialogs.class})
public class LiveJobsTest {
	// Bound for every poll and activity wait; a wait that runs out fails its assertion.
	private static final long WAIT_MS = 20000;
	/** Rows of the guide start below its 30 px hour ruler and are 75 px high at mdpi. */
	private static final int FIRST_ROW_Y = 30 + 37;

	private AppHost host;
	private LivingActivity living;
	private LivingsView guide;

	@Before
	public void openGuide() throws Exception {
		host = AppHost.start();
		// A stored login UUID skips the first-run guide, so the launch reaches IndexActivity.
		MyPreference.getInstance(MVApplication.getInstance()).storeLoginUUId("returning-client");
		host.launch();
		IndexActivity index = host.waitFor(IndexActivity.class, WAIT_MS);
		assertNotNull("the home screen came", index);
		index.findViewById(R.id.navi_item_zhibo).performClick();
		living = host.waitFor(LivingActivity.class, WAIT_MS);
		assertNotNull("the live tab opened the guide", living);
		guide = (LivingsView) living.findViewById(R.id.extends_view);
		// The tests tap by the ruler's positions, so setup waits until the hour labels are drawn.
		waitForDay();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void guideShowsTodaysChannelsAndProgrammesFromTheServer() {
		assertEquals("News 24", ((TextView) living.findViewById(R.id.recommendChannelName)).getText().toString());
		List<String> channels = new ArrayList<String>();
		List<String> firstRow = new ArrayList<String>();
		List<String> thirdRow = new ArrayList<String>();
		ShadowCanvas drawn = draw();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
			// Rows start at y = 30 and are 75 px high, so text at y = 67 falls in row 0 and text
			// at y = 217 in row 2 (187 / 75).
			int row = (int) (e.y - 30) / 75;
			// Channel names stand at x = 80 (LivingsView: MARGIN_LEFT + 60 + MARGIN_LEFT); programmes
			// scrolled under the channel column draw their text elsewhere.
			if (e.y > 30 && e.x == 80) {
				channels.add(e.text);
			} else if (e.y > 30 && row == 0) {
				firstRow.add(e.text);
			} else if (e.y > 30 && row == 2) {
				thirdRow.add(e.text);
			}
		}
		assertEquals(Arrays.asList("News 24", "Movie Channel", "Kids Channel"), channels);
		List<String> news = Arrays.asList("Night News", "World Report", "Morning News", "Business Hour",
				"Noon Headlines", "Weather and Traffic", "Evening News");
		List<String> kids = Arrays.asList("Cartoon Time", "Story Hour", "Science for Kids", "Drawing Club");
		// Which programme is visible depends on the scroll, so any of the news channel's titles is
		// accepted in the first row, and none of the kids channel's; the failure message lists
		// what the row held.
		assertTrue(firstRow.toString(), firstRow.stream().anyMatch(news::contains));
		assertFalse(firstRow.stream().anyMatch(kids::contains));
		assertTrue(thirdRow.toString(), thirdRow.stream().anyMatch(kids::contains));

		// Each frame reads the channels' cached logos (drawn at x = 5) and closes their files again.
		assertTrue(host.waitUntil(() -> draw().getDescription().contains("Bitmap at (5,"), WAIT_MS));
		// Counted after the logos appear, so if every frame left a logo file open, the 100 frames
		// below would add at least 100; fewer than 50 extra passes.
		int open = openFiles();
		for (int i = 0; i < 100; i++) {
			draw();
		}
		assertTrue("files left open", openFiles() - open < 50);
	}

	@Test
	public void programmeOnNowPlaysLive() {
		float[] ruler = ruler();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(Utils.getServerTime());
		// Minutes since midnight in server time plus half a minute, to land inside the current
		// minute: at 14:05 this is 845.5, and with 00:00 at x = 100 and 2 px per minute the tap
		// lands at x = 1791.
		float minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 0.5f;
		tap(ruler[0] + minute * ruler[1], FIRST_ROW_Y);

		PlayerContent played = player();
		// Play type 2 is what the guide must hand the player for a programme on now, and the URL
		// must ask for the live stream.
		assertEquals(2, played.getPlayType());
		Video current = played.getVideoList().get(played.getContentIndex());
		assertEquals("News 24", current.getChannelName());
		assertTrue(current.getPlayUrl(), current.getPlayUrl().contains("live=1"));
	}

	@Test
	public void bookingFutureProgrammeAfterLoginStoresItAndMarksItBooked() {
		// All of tomorrow's programmes lie in the future, so any of them can be booked.
		living.findViewById(R.id.tomorrow).performClick();
		waitForDay();
		// Before the booking, no programme carries the reserve icon.
		assertFalse(draw().getDescription().contains("icon_reserve"));

		// x = 300 on the first row falls on Night News; tapped before login, it only warns and
		// opens the login popup.
		tap(300, FIRST_ROW_Y);
		assertTrue(ShadowToast.showedToast(living.getString(R.string.not_login_validate)));
		// The popup the tap opened is read from the static UserDivPopupWin.popWin.
		View login = UserDivPopupWin.popWin.getContentView();
		((EditText) login.findViewById(R.id.userdiv_staticlogin_phonenum)).setText("13800138000");
		((EditText) login.findViewById(R.id.userdiv_staticlogin_pwd)).setText("abc123");
		login.findViewById(R.id.userdiv_staticlogin_loginbtn).performClick();
		// Login finishes asynchronously, so the flag is polled.
		assertTrue("logged in", host.waitUntil(() -> GlobalSetting.isLogin, WAIT_MS));

		tap(300, FIRST_ROW_Y);
		Dialog booking = shown(R.id.content_name);
		assertTrue(((TextView) booking.findViewById(R.id.content_name)).getText().toString().endsWith("Night News"));
		booking.findViewById(R.id.dialog_positive_button).performClick();
		// The booking is written to the database after the click, so the reserve table is polled
		// until it holds a row.
		assertTrue("booked", host.waitUntil(
				() -> !DatabaseImpl.getInstance(MVApplication.getInstance()).queryAllReserve().isEmpty(), WAIT_MS));
		TextView result = (TextView) shown(R.id.message).findViewById(R.id.message);
		assertTrue(result.getText().toString(), result.getText().toString().startsWith("Booked."));
		// Once the programme is booked, the frame draws the reserve icon.
		assertTrue(draw().getDescription().contains("icon_reserve"));

		// The result dialog is closed first so that shown cannot return the old message on the
		// next tap.
		shown(R.id.message).findViewById(R.id.dialog_positive_button).performClick();
		tap(300, FIRST_ROW_Y);
		result = (TextView) shown(R.id.message).findViewById(R.id.message);
		// Booking the same programme a second time is refused with the already-booked text.
		assertTrue(result.getText().toString(), result.getText().toString().startsWith(living.getString(R.string.reserve_ok_already)));
	}

	/** How many files the process has open. */
	private static int openFiles() {
		// Each entry of /proc/self/fd is one open descriptor, so this works only where that Linux
		// directory exists.
		return new File("/proc/self/fd").list().length;
	}

	/** The dialog on screen that holds this view. */
	private static Dialog shown(int viewId) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walked from newest to oldest, so when several showing dialogs hold the view, the latest
		// one wins.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
				return dialogs.get(i);
			}
		}
		throw new AssertionError("no dialog shows " + viewId);
	}

	/** Waits until the guide shows a day's programmes again. */
	private void waitForDay() {
		// ruler stays null until both hour labels are drawn, which marks the day as loaded.
		assertTrue("the day's programmes came", host.waitUntil(() -> ruler() != null, WAIT_MS));
	}

	/** Where the hour ruler puts 00:00, and its pixels per minute; null while no day is shown. */
	private float[] ruler() {
		ShadowCanvas drawn = draw();
		Float zero = null;
		Float one = null;
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
			// Only text above y = 30 belongs to the hour ruler.
			if (e.y < 30 && "00:00".equals(e.text)) {
				zero = e.x;
			} else if (e.y < 30 && "01:00".equals(e.text)) {
				one = e.x;
			}
		}
		// With 00:00 at x = 100 and 01:00 at x = 220, this gives {100, 2}.
		return zero == null || one == null ? null : new float[] {zero, (one - zero) / 60};
	}

	private ShadowCanvas draw() {
		// A new Canvas on every call, so the shadow's history holds only this frame.
		Canvas canvas = new Canvas();
		guide.draw(canvas);
		return Shadow.extract(canvas);
	}

	private void tap(float x, float y) {
		// The main looper is advanced 400 ms so that work posted by the last action has run before
		// the touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		long t = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, at the same point, so the view sees a tap and
		// not a drag.
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the click's handlers run, including any dialog or activity they start.
		host.idle();
	}

	/** The player the app opened, and what it was handed to play. */
	private PlayerContent player() {
		VideoPlayerActivity player = host.waitFor(VideoPlayerActivity.class, WAIT_MS);
		assertNotNull("the player opened", player);
		// The player's intent carries an HttpMapParcelable under intent_page, whose map holds the
		// PlayerContent under playContents.
		HttpMapParcelable page = player.getIntent().getParcelableExtra("intent_page");
		return (PlayerContent) page.getParcelMap().get("playContents");
	}
}
