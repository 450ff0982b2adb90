/*
 * Drives the app's browsing screens by tapping, dragging and key presses on real views, then
 * checks what the app shows or starts. Each test starts a fresh AppHost, launches the app as a
 * returning user through home(), and waits with waitFor or waitUntil for screens, dialogs and
 * server answers to arrive. The private helpers at the bottom turn gestures into touch events,
 * scroll lists while drawing frames, run the main looper with a moving clock, and read titles from
 * list adapters and from the player's start intent. Detail dialogs come from
 * ShadowDialog.getLatestDialog(), so each one is dismissed before the next tap that should land on
 * the screen behind it.
 */
package com.cmcc.mvpad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.ui.dialog.SearchPop;
import com.cmcc.mvpad.ui.view.MyGallery;
import com.cmcc.mvpad.ui.view.UserDivPopupWin;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.AppHost;
import stubs.host.ShadowDeviceSurfaceView;
import stubs.host.ShadowManagedDialogs;
import stubs.host.ShadowDeviceContext;

/**
 * Browsing: the home screen, categories and listen, search and the detail dialog, each run from
 * the views a user taps, through the app, against the stand-in platform (AppHost, VideoServer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {ShadowDeviceSurfaceView.class, ShadowDeviceContext.class, ShadowManagedDialogs.class})
public class BrowseJobsTest {
	// Limit handed to every waitFor and waitUntil call in this class, so each asynchronous step,
	// from a screen opening to a server answer reaching a view, gets the same allowance.
	private static final long WAIT = 20000;
	// Description of the banner's first item; it is checked when the home screen arrives and again
	// once the banner has turned back round to that item.
	private static final String LONG_ROAD = "Two brothers drive across the country to bury their father.";

	// Created in setUp and stopped in tearDown, so each test gets its own AppHost; every launch,
	// wait and idle in the tests goes through it.
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** A returning user (his client id stored at first run) starts the app and lands on the home screen. */
	private IndexActivity home() {
		// Stored before host.launch(), so the id is already there when the app starts and reads
		// it.
		MyPreference.getInstance(MVApplication.getInstance()).storeLoginUUId("dev-0001");
		host.launch();
		// A screen that never opens comes back as null, and assertNotNull fails here rather than
		// with a NullPointerException further on.
		IndexActivity home = host.waitFor(IndexActivity.class, WAIT);
		assertNotNull(home);
		return home;
	}

	@Test
	public void homeBannerTurnsByItselfItsPlayButtonPlaysOrOpensTheWebAndRowsOpenDetails() {
		IndexActivity home = home();
		MyGallery banner = (MyGallery) home.findViewById(R.id.recommend_images);
		TextView detail = (TextView) home.findViewById(R.id.recommend_detail);
		// Waits until the selected banner view holds a BitmapDrawable, so the first item is in
		// place before its description is compared.
		assertTrue(host.waitUntil(() -> ((ImageView) banner.getSelectedView()).getDrawable() instanceof BitmapDrawable, WAIT));
		assertEquals(LONG_ROAD, detail.getText().toString());

		// A key press back (the banner moves on by itself with the same move) shows the last item,
		// a web page.
		banner.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Gives the banner one second of main-thread time, with the clock moving, so its scroll
		// settles on the last item before the description is read.
		runFor(1000);
		assertEquals("The summer film festival: what is on, and where.", detail.getText().toString());
		home.findViewById(R.id.play_index).performClick();
		// For a web item the play button starts an ACTION_VIEW on a page address rather than the
		// player.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The expected address is built from the server's own initData address by swapping the
		// path, so host and port always match the server: …/apad/apad/initData.msp becomes
		// …/web/festival.html.
		assertEquals(host.server.initDataUrl().replace("/apad/apad/initData.msp", "/web/festival.html"), web.getDataString());
		// The banner keeps turning by itself and comes back round to the first item; the play
		// button tested at the end of this test depends on that.
		assertTrue(host.waitUntil(() -> LONG_ROAD.equals(detail.getText().toString()), WAIT));

		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.navigation_index);
		assertEquals("Movies", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		// Selects the second tab; host.idle() then lets its grid fill before the first cell is
		// clicked.
		tabs.getChildAt(1).performClick();
		host.idle();
		GridView row = (GridView) home.findViewById(R.id.grid_images);
		row.performItemClick(row.getChildAt(0), 0, 0);
		// The title view is taken from the new detail dialog at once, and the wait covers the name
		// arriving after the dialog shows.
		TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_contentName);
		assertTrue(host.waitUntil(() -> "Harbour Lights".equals(name.getText().toString()), WAIT));
		// Dismissed so that the next click reaches the home screen and not this dialog.
		ShadowDialog.getLatestDialog().dismiss();

		home.findViewById(R.id.play_index).performClick();
		// With the banner back on its first item, the play button opens the player, and playing()
		// reads the title from the player's start intent.
		assertEquals("The Long Road", playing(host.waitFor(VideoPlayerActivity.class, WAIT)));
	}

	@Test
	public void listenAndCategoriesShowNodesInGridOrListPageByPullingAndOpenOrPlayByCategory() {
		// The listen entry on the home navigation opens ListenActivity, whose first tab's grid
		// should hold three nodes.
		home().findViewById(R.id.navi_item_tinyin).performClick();
		ListenActivity listen = host.waitFor(ListenActivity.class, WAIT);
		GridView grid = (GridView) listen.findViewById(R.id.gridview);
		assertTrue(host.waitUntil(() -> grid.getAdapter().getCount() == 3, WAIT));
		RadioGroup tabs = (RadioGroup) listen.findViewById(R.id.content_list_tab);
		assertEquals("Music", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		// Refresh reloads the grid; the first tab must still read Music afterwards.
		listen.findViewById(R.id.c_btn_refresh).performClick();
		assertTrue(host.waitUntil(() -> grid.getAdapter().getCount() > 0, WAIT));
		assertEquals("Music", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		// Switches from grid to list; in list mode the row's own play button, not the row, opens
		// the audio detail, whose name sits in text_voicecontentName.
		listen.findViewById(R.id.display_mode_btn).performClick();
		host.idle();
		// row() only finds rows that are laid out, so the target has to be on screen after the
		// idle.
		row((ListView) listen.findViewById(R.id.show_list), "Evening Jazz").findViewById(R.id.contentList_btn_play).performClick();
		TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_voicecontentName);
		assertTrue(host.waitUntil(() -> "Evening Jazz".equals(name.getText().toString()), WAIT));
		ShadowDialog.getLatestDialog().dismiss();

		// The category entry opens ContentListActivity, which pages its results; "1 / 2" is page
		// one of two.
		listen.findViewById(R.id.navi_item_fenlei).performClick();
		ContentListActivity categories = host.waitFor(ContentListActivity.class, WAIT);
		GridView titles = (GridView) categories.findViewById(R.id.gridview);
		TextView page = (TextView) categories.findViewById(R.id.contens_page_info);
		assertTrue(host.waitUntil(() -> "1 / 2".equals(page.getText().toString()), WAIT));
		// A click on the first title opens its detail dialog.
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_contentName);
		assertTrue(host.waitUntil(() -> "The Long Road".equals(title.getText().toString()), WAIT));
		ShadowDialog.getLatestDialog().dismiss();
		View pull = categories.findViewById(R.id.pull_refresh_grid);
		// Dragging the pull-to-refresh grid up by 300 px loads page two, which holds two titles;
		// dragging down by the same amount returns to page one.
		drag(pull, -300);
		assertTrue(host.waitUntil(() -> "2 / 2".equals(page.getText().toString()), WAIT));
		assertEquals(2, titles.getAdapter().getCount());
		drag(pull, 300);
		assertTrue(host.waitUntil(() -> "1 / 2".equals(page.getText().toString()), WAIT));
		// In list mode paging follows scrolling instead: flinging to the last row loads page two.
		categories.findViewById(R.id.display_mode_btn).performClick();
		host.idle();
		ListView list = (ListView) categories.findViewById(R.id.show_list);
		flingTo(list, true);
		assertTrue(host.waitUntil(() -> "2 / 2".equals(page.getText().toString()), WAIT));

		RadioGroup nodes = (RadioGroup) categories.findViewById(R.id.content_list_tab);
		assertEquals("Series", ((RadioButton) nodes.getChildAt(1)).getText().toString());
		// The Series node has a single page; its rows are found by title, since their order is not
		// checked.
		nodes.getChildAt(1).performClick();
		assertTrue(host.waitUntil(() -> "1 / 1".equals(page.getText().toString()), WAIT));
		// performItemClick needs the row's real position and id, so both are taken from the list
		// rather than assumed.
		int doctors = list.getPositionForView(row(list, "City Doctors"));
		list.performItemClick(row(list, "City Doctors"), doctors, list.getItemIdAtPosition(doctors));
		TextView series = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_contentName);
		assertTrue(host.waitUntil(() -> "City Doctors".equals(series.getText().toString()), WAIT));
		ShadowDialog.getLatestDialog().dismiss();
		// The play button of a series row opens the player on its first episode, "Harbour Lights
		// 1".
		row(list, "Harbour Lights").findViewById(R.id.contentList_btn_play).performClick();
		assertEquals("Harbour Lights 1", playing(host.waitFor(VideoPlayerActivity.class, WAIT)));
	}

	@Test
	public void searchFromHotKeywordsOrTypingShowsPagedLiveAndVideoResultsSortedByHotOrNew() {
		IndexActivity home = home();
		home.findViewById(R.id.btn_search_pop).performClick();
		// The search popup lives in the activity's mSearchPop field and is read by reflection; its
		// content view is the list of hot keywords.
		SearchPop pop = ReflectionHelpers.getField(home, "mSearchPop");
		ListView keywords = (ListView) pop.getContentView();
		assertTrue(host.waitUntil(() -> keywords.getAdapter() != null, WAIT));
		assertEquals("Harbour", keywords.getAdapter().getItem(0));
		// Clicking the first hot keyword, Harbour, opens a SearchResultActivity for it.
		keywords.performItemClick(null, 0, 0);
		SearchResultActivity results = host.waitFor(SearchResultActivity.class, WAIT);
		assertEquals("Harbour", ((TextView) results.findViewById(R.id.searchresult_keyname)).getText().toString());
		// Two results; the button of the order in force is hidden, the hot one here, just as the
		// sort-by-new click below hides its own button.
		assertEquals("2", ((TextView) results.findViewById(R.id.searchresult_keynum)).getText().toString());
		assertEquals(View.GONE, results.findViewById(R.id.btn_sort_hot).getVisibility());

		AutoCompleteTextView box = (AutoCompleteTextView) results.findViewById(R.id.c_top_searchbar);
		// Typing in the top bar fills its autocomplete adapter; the search action then opens a
		// second result screen, told apart from the first by identity.
		box.setText("e");
		assertTrue(host.waitUntil(() -> box.getAdapter() != null, WAIT));
		assertEquals("Evening Jazz", box.getAdapter().getItem(0));
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(host.waitUntil(() -> host.current() instanceof SearchResultActivity && host.current() != results, WAIT));
		SearchResultActivity found = (SearchResultActivity) host.current();
		ListView rows = (ListView) found.findViewById(R.id.searchresult_listview);
		TextView page = (TextView) found.findViewById(R.id.shuzi);
		// This page label has no spaces, unlike the category screen's "1 / 2".
		assertEquals("1/2", page.getText().toString());
		assertEquals("News 24", title(rows, 0));
		// title() skips the adapter's first item, so row 3 is list position 4; that is why
		// position 4 is selected to reach The Long Road.
		assertEquals("The Long Road", title(rows, 3));
		rows.setSelection(4);
		host.idle();
		// Children are numbered from the first visible position, so 4 minus
		// getFirstVisiblePosition() turns list position 4 into a child index.
		rows.getChildAt(4 - rows.getFirstVisiblePosition()).findViewById(R.id.content).performClick();
		host.idle();
		// This same Dialog object is shown again for the next item, which is why the later wait
		// checks detail.isShowing().
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(host.waitUntil(() -> "The Long Road".equals(text(detail, R.id.text_contentName)), WAIT));
		detail.dismiss();
		// The run's first audio detail, opened from the results, shows in the audio panel.
		assertEquals("Evening Jazz", title(rows, 10));
		// By the same one-item offset, row 10 is list position 11.
		rows.setSelection(11);
		host.idle();
		rows.getChildAt(11 - rows.getFirstVisiblePosition()).findViewById(R.id.content).performClick();
		assertTrue(host.waitUntil(() -> detail.isShowing() && "Evening Jazz".equals(text(detail, R.id.text_voicecontentName)), WAIT));
		// A visible dialog_mediaplay marks the audio panel.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dialog_mediaplay).getVisibility());
		detail.dismiss();

		// Sorting by new puts The Silk Merchant at row 3, hides the new button and enables the hot
		// one; sorting by hot then brings The Long Road back to row 3.
		found.findViewById(R.id.btn_sort_new).performClick();
		assertTrue(host.waitUntil(() -> "The Silk Merchant".equals(title(rows, 3)), WAIT));
		assertEquals(View.GONE, found.findViewById(R.id.btn_sort_new).getVisibility());
		assertTrue(found.findViewById(R.id.btn_sort_hot).isEnabled());
		found.findViewById(R.id.btn_sort_hot).performClick();
		assertTrue(host.waitUntil(() -> "The Long Road".equals(title(rows, 3)), WAIT));

		// Flinging to the bottom loads page two, and flinging back to the top returns to page one.
		flingTo(rows, true);
		assertTrue(host.waitUntil(() -> "2/2".equals(page.getText().toString()), WAIT));
		flingTo(rows, false);
		assertTrue(host.waitUntil(() -> "1/2".equals(page.getText().toString()), WAIT));
	}

	@Test
	public void detailShowsASeriesWithEpisodesRecommendationsAndCommentsAndTakesCommentsAndFavouritesOnceLoggedIn() {
		IndexActivity home = home();
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.navigation_index);
		tabs.getChildAt(1).performClick();
		host.idle();
		GridView row = (GridView) home.findViewById(R.id.grid_images);
		// The first cell of the second tab opens the detail of Harbour Lights, a series.
		row.performItemClick(row.getChildAt(0), 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(host.waitUntil(() -> "Harbour Lights".equals(text(detail, R.id.text_contentName)), WAIT));
		assertEquals("Life and work in a small fishing port.", text(detail, R.id.content_desc));
		ListView episodes = (ListView) detail.findViewById(R.id.contentset_list);
		// A ListView's adapter also counts its header views, so these are taken off to leave the
		// episodes and recommendations alone.
		assertEquals(3, episodes.getAdapter().getCount() - episodes.getHeaderViewsCount());
		ListView recommended = (ListView) detail.findViewById(R.id.dialog_grid);
		assertEquals(1, recommended.getAdapter().getCount() - recommended.getHeaderViewsCount());
		host.idle();
		// Pulls the episode list down by 200 px; nothing is asserted about it, it only has to run
		// without failing.
		drag(episodes, 200);

		// The user tab loads comments into a list whose adapter is set once they arrive: one
		// comment.
		detail.findViewById(R.id.navigation_detail_user).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.user_comment_list);
		assertTrue(host.waitUntil(() -> comments.getAdapter() != null, WAIT));
		assertEquals(1, comments.getAdapter().getCount());
		// Favouriting while logged out is refused with a toast and opens the user popup held in
		// UserDivPopupWin's static popWin.
		detail.findViewById(R.id.btn_collect).performClick();
		assertTrue(host.waitUntil(() -> "Log in first.".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		PopupWindow user = ReflectionHelpers.getStaticField(UserDivPopupWin.class, "popWin");
		assertTrue(user.isShowing());
		View login = user.getContentView();
		((EditText) login.findViewById(R.id.userdiv_staticlogin_phonenum)).setText("13800138000");
		((EditText) login.findViewById(R.id.userdiv_staticlogin_pwd)).setText("abc123");
		login.findViewById(R.id.userdiv_staticlogin_loginbtn).performClick();
		// The login is complete once GlobalSetting.isLogin turns true.
		assertTrue(host.waitUntil(() -> GlobalSetting.isLogin, WAIT));

		// The item is opened again, so the detail is reloaded for the logged-in user; the same
		// dialog object shows it.
		row.performItemClick(row.getChildAt(0), 0, 0);
		assertTrue(host.waitUntil(() -> "Harbour Lights".equals(text(detail, R.id.text_contentName)), WAIT));
		detail.findViewById(R.id.btn_collect).performClick();
		assertTrue(host.waitUntil(() -> "Added to your favourites.".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		detail.findViewById(R.id.navigation_detail_user).performClick();
		((EditText) detail.findViewById(R.id.edit_user_submit)).setText("Lovely harbour views.");
		detail.findViewById(R.id.btn_user_submit).performClick();
		assertTrue(host.waitUntil(() -> "Thank you for your comment.".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		// Switching to info and back to the user tab reloads the comments, now two with the one
		// just sent; the list is looked up again in case it was replaced.
		detail.findViewById(R.id.navigation_detail_info).performClick();
		detail.findViewById(R.id.navigation_detail_user).performClick();
		ListView updated = (ListView) detail.findViewById(R.id.user_comment_list);
		assertTrue(host.waitUntil(() -> updated.getAdapter() != null && updated.getAdapter().getCount() == 2, WAIT));

		// The first item of the third tab has a single recommendation, so its list holds exactly
		// one row besides the headers.
		tabs.getChildAt(2).performClick();
		host.idle();
		row.performItemClick(row.getChildAt(0), 0, 0);
		assertTrue(host.waitUntil(() -> "A year beneath the surface of a great lake.".equals(text(detail, R.id.content_desc)), WAIT));
		ListView one = (ListView) detail.findViewById(R.id.dialog_grid);
		assertEquals("one recommendation, one row", 1, one.getAdapter().getCount() - one.getHeaderViewsCount());
	}

	private static String text(Dialog dialog, int id) {
		// Throws a NullPointerException if the id is not in the dialog, and a ClassCastException
		// if it is not a TextView.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String title(ListView rows, int row) {
		// getItem(row + 1) steps over the adapter's first position, the list's header, and reads
		// contentName from the row's map, so row 0 is the first result.
		return (String) ((Map<?, ?>) rows.getAdapter().getItem(row + 1)).get("contentName");
	}

	/** The list row showing this title. */
	private static View row(ListView list, String title) {
		// Only laid-out children are searched; a row scrolled out of view is not found, and the
		// AssertionError names the title that was missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.contentName);
			if (name != null && title.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** A finger drags the view by dy pixels (up if negative) and lets go. */
	private void drag(View view, int dy) {
		// Every event shares down time t, and the moves are spaced 10 ms apart after it.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of a tenth each: for dy = -300 the finger goes to y-30, y-60, … y-300,
			// then lifts there at t+110.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Lets the release's effects, such as a page load, be processed before the caller goes on.
		host.idle();
	}

	/**
	 * A finger flicks the list up (or down) until its last (or first) row shows; the screen draws
	 * a frame each step while the list moves, as a device does, which is when the list measures
	 * its scroll extent.
	 */
	private void flingTo(ListView list, boolean bottom) {
		// The frame is the list's size, so the list must already be laid out with a non-zero width
		// and height, which Bitmap.createBitmap requires.
		Canvas frame = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
		// At most 20 drags, stopping early once the last row (bottom) or the first row (top) is
		// visible; running out of tries does not fail here, the caller's later wait does.
		for (int i = 0; i < 20 && (bottom ? list.getLastVisiblePosition() < list.getCount() - 1 : list.getFirstVisiblePosition() > 0); i++) {
			drag(list, bottom ? -400 : 400);
			// One hundred drawn and idled frames after each drag let the fling run on, as it would
			// on a device.
			for (int f = 0; f < 100; f++) {
				list.draw(frame);
				host.idle();
			}
		}
	}

	/**
	 * Runs the main thread for a while as a device does, where time passes as it works, so that
	 * the banner's scroll, which re-posts itself at once until its time is up, comes to rest.
	 */
	private static void runFor(long ms) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		long next;
		// A zero next-task time means the queue is empty and ends the loop; tasks due after end
		// stay queued.
		while ((next = main.getNextScheduledTaskTime().toMillis()) != 0 && next <= end) {
			main.runOneTask();
			// Each task moves the clock on by 1 ms, so a task that re-posts itself for now runs at
			// most about ms times: for 1000 ms, about a thousand runs.
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
		// Then the clock is moved to end; max(0, …) keeps the step from going negative when the
		// tasks have already pushed the clock past end.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
	}

	/** The title a player screen was opened on. */
	private static String playing(Activity player) {
		// The player's "intent_page" extra carries a map whose playContents holds the video list
		// and the chosen index; the name at that index is the one played.
		HttpMapParcelable page = player.getIntent().getParcelableExtra("intent_page");
		PlayerContent content = (PlayerContent) page.getParcelMap().get("playContents");
		return content.getVideoList().get(content.getContentIndex()).getName();
	}
}
