/*
 * Robolectric tests of downloading, driven through the screens a user taps or straight through
 * FileDownloader, against the video server inside AppHost. Progress and order are read from
 * FileDownloader's static downloadList: an item joins it when queued and leaves it when finished.
 * Each item's state is also checked, and the tests expect 1 for running, 2 for failed, 3 for
 * waiting behind a running item and 4 for paused. The server's media rate is lowered to catch
 * items mid-download and set to 0 before the tests wait for them to finish. Every finished file is
 * compared byte by byte with VideoServer.byteAt.
 */
package com.cmcc.mvpad.sm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.ui.activity.DownloadActivity;
import com.cmcc.mvpad.ui.activity.IndexActivity;
import com.cmcc.mvpad.ui.activity.ListenActivity;
import com.cmcc.mvpad.ui.activity.LocalMediaActivity;
import com.cmcc.mvpad.ui.activity.VideoPlayerActivity;
import com.cmcc.mvpad.ui.view.pulgridview.PullToRefreshGridView;
import com.cmcc.mvpad.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.AppHost;
import stubs.host.ShadowManagedDialogs;
import stubs.host.ShadowDeviceContext;
import stubs.video.VideoServer;

/** Downloads and local media, run from the views a user taps, against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {ShadowManagedDialogs.class, ShadowDeviceContext.class})
public class DownloadJobsTest {
	// Bound for every poll and activity wait.
	private static final long WAIT = 30000;
	/** "The Long Road": a 3 000 000-byte video on the home screen's first row. */
	private static final long MOVIE_BYTES = 3000000;

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		// a returning user, past the first-run guide
		MyPreference.getInstance(MVApplication.getInstance()).storeLoginUUId("dev-0001");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void anItemIsDownloadedFromItsDetail() throws IOException {
		IndexActivity index = home();
		openDetail(index, 0, 0);
		clickDownload();
		// The item joins downloadList once the click has been answered, and leaves it when done.
		assertTrue(host.waitUntil(() -> downloads().size() == 1, WAIT));
		assertEquals(index.getString(R.string.add_downloaditem_success), ShadowToast.getTextOfLatestToast());
		// Kept before the list empties, so the folder of its file can still be found afterwards.
		DownloadItem item = downloads().get(0);
		assertTrue(host.waitUntil(() -> downloads().isEmpty(), WAIT));
		// A finished download is named name&contentId plus the file type, in the folder its
		// partial file used.
		assertDownloaded(new File(item.getFile().getParent(), "The Long Road&1001.3gp"), MOVIE_BYTES);
	}

	@Test
	public void severalEpisodesAreDownloadedOneAfterTheOtherIntoTheSeriesFolder() throws IOException {
		host.server.setMediaRate(50000);
		downloadEpisodes(home(), 2);
		// Episodes of a series share one folder, named after the series.
		File folder = downloads().get(0).getFile().getParentFile();
		assertEquals("Harbour Lights", folder.getName());
		ListenActivity listen = navigate(R.id.navi_item_tinyin, ListenActivity.class);
		GridView audios = ((PullToRefreshGridView) listen.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(host.waitUntil(() -> audios.getChildCount() > 0, WAIT));
		// The first audio tile opens its detail, and that detail's download button then adds the
		// song.
		audios.performItemClick(audios.getChildAt(0), 0, audios.getItemIdAtPosition(0));
		clickDownload();
		// Three items in all: two episodes and the song.
		assertTrue(host.waitUntil(() -> downloads().size() == 3, WAIT));
		DownloadActivity screen = navigate(R.id.navi_item_xiazai, DownloadActivity.class);
		// While the first episode runs, the second waits in state 3.
		assertEquals(3, downloads().get(1).getState());
		// The song waits paused while the episodes finish and leave; its tile moves up to the
		// first, which showed an episode, and shows the song's own picture there.
		int song = pictureHeight(row(screen, 2));
		row(screen, 2).findViewById(R.id.down_btn).performClick();
		host.server.setMediaRate(0);
		GridView grid = screen.findViewById(R.id.gridView_downList);
		// Both episodes finish and leave the list, so the grid shrinks to the song's single tile.
		assertTrue(host.waitUntil(() -> downloads().size() == 1 && grid.getChildCount() == 1, WAIT));
		assertEquals("Evening Jazz", ((TextView) row(screen, 0).findViewById(R.id.down_name)).getText().toString());
		// An equal height shows that the reused tile took the song's picture and not the
		// episode's.
		assertEquals(song, pictureHeight(row(screen, 0)));
		// Resuming the song lets it finish, which leaves the list and grid empty and shows the
		// empty-list message.
		row(screen, 0).findViewById(R.id.down_btn).performClick();
		assertTrue(host.waitUntil(() -> downloads().isEmpty() && grid.getChildCount() == 0
				&& screen.findViewById(R.id.local_down_msg).getVisibility() == View.VISIBLE, WAIT));
		// Each episode is served as 1 000 000 bytes.
		assertDownloaded(new File(folder, "Harbour Lights 2&1212.3gp"), 1000000);
		assertDownloaded(new File(folder, "Harbour Lights 3&1213.3gp"), 1000000);
	}

	@Test
	public void theDownloadsScreenShowsProgressPausesResumesAndPlaysFromTenPercent() throws IOException {
		host.server.setMediaRate(100000);
		openDetail(home(), 0, 0);
		clickDownload();
		assertTrue(host.waitUntil(() -> downloads().size() == 1, WAIT));
		DownloadActivity screen = navigate(R.id.navi_item_xiazai, DownloadActivity.class);
		View row = row(screen, 0);
		TextView speed = row.findViewById(R.id.down_state);
		TextView progress = row.findViewById(R.id.down_progress);
		// The speed must start with a non-zero digit and end in B/S, and the progress is a space
		// followed by a percentage, such as " 12%".
		assertTrue(host.waitUntil(() -> speed.getText().toString().matches("[1-9].*B/S")
				&& progress.getText().toString().matches(" [1-9]\\d*%"), WAIT));

		row.findViewById(R.id.down_btn).performClick();
		assertTrue(host.waitUntil(() -> screen.getString(R.string.download_pause).equals(speed.getText().toString()), WAIT));
		DownloadItem item = downloads().get(0);
		// State 4 is paused.
		assertEquals(4, item.getState());
		long paused = item.getDownLength();
		// A condition that never holds turns waitUntil into a 1.5-second wait.
		host.waitUntil(() -> false, 1500);
		// At most 64 KiB may still arrive after the pause.
		assertTrue(item.getDownLength() - paused <= 64 * 1024);
		// a file manager removes the partial file while it is paused; the resumed one starts as served
		assertTrue(item.getFile().delete());

		row.findViewById(R.id.down_btn).performClick();
		// Read after the resume click, so growth past this value proves that new bytes arrived.
		long stopped = item.getDownLength();
		assertTrue(host.waitUntil(() -> item.getState() == 1 && item.getDownLength() > stopped, WAIT));
		// The partial file was deleted, so the resumed download must start again from byte 0, and
		// its first 1024 bytes must match the served ones.
		try (RandomAccessFile in = new RandomAccessFile(item.getFile(), "r")) {
			for (int i = 0; i < 1024; i++) {
				assertEquals(VideoServer.byteAt(i), in.readByte());
			}
		}

		View play = row.findViewById(R.id.down_imgage_play);
		// The play button appears partway through, and by then at least 10 percent must have
		// arrived.
		assertTrue(host.waitUntil(() -> play.getVisibility() == View.VISIBLE, WAIT));
		assertTrue(item.getProgress() >= 10);
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PlayerContent played = played();
		// FileDownloader.playItem is set to the very item being played.
		assertSame(item, FileDownloader.playItem);
		// Play type 0 plays a local file, here given by the partial file's path.
		assertEquals(0, played.getPlayType());
		assertEquals(item.getFile().getAbsolutePath(), played.getVideoList().get(0).getPlayUrl());
		// An unfinished file keeps the .tmp- prefix until it completes.
		assertTrue(item.getFile().getName().startsWith(".tmp-"));
	}

	@Test
	public void selectAllThenDeleteRemovesEveryDownloadAndItsFiles() {
		host.server.setMediaRate(20000);
		downloadEpisodes(home(), 2);
		File folder = downloads().get(0).getFile().getParentFile();
		DownloadActivity screen = navigate(R.id.navi_item_xiazai, DownloadActivity.class);
		// Waits until both episode rows are shown before edit mode is entered.
		row(screen, 1);
		screen.findViewById(R.id.top_bar_edit).performClick();
		screen.findViewById(R.id.top_bar_selcet_all).performClick();
		host.idle();
		View delete = screen.findViewById(R.id.top_bar_delete);
		// Delete is enabled once something is selected.
		assertTrue(delete.isEnabled());
		delete.performClick();
		host.idle();
		assertTrue(downloads().isEmpty());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.local_down_msg).getVisibility());
		// Deleting every episode also removes the series folder.
		assertFalse(folder.exists());
	}

	@Test
	public void anUnfinishedDownloadComesBackPausedAtTheNextStart() throws IOException {
		host.server.setMediaRate(100000);
		IndexActivity index = home();
		openDetail(index, 0, 0);
		clickDownload();
		// More than 300000 bytes of the first film are on disk before the second film is added.
		assertTrue(host.waitUntil(() -> !downloads().isEmpty() && downloads().get(0).getDownLength() > 300000, WAIT));
		openDetail(index, 0, 2);
		clickDownload();
		assertTrue(host.waitUntil(() -> downloads().size() == 2, WAIT));
		// Back on the home screen asks whether to quit, and the dialog's positive button confirms.
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
		DownloadItem before = downloads().get(0);
		// The app has finished and logged out of the portal once no activity is current and the
		// portal has no login.
		assertTrue(host.waitUntil(() -> host.current() == null && host.portal.loggedIn() == null, WAIT));
		// The length when the app stopped; after relaunch it may come back smaller, never larger.
		long saved = before.getDownLength();

		// Starts the app again on top of what the first run left on disk.
		host.relaunch();
		assertNotNull(host.waitFor(IndexActivity.class, WAIT));
		DownloadActivity screen = navigate(R.id.navi_item_xiazai, DownloadActivity.class);
		View row = row(screen, 0);
		DownloadItem item = downloads().get(0);
		// An unfinished download comes back paused, not running.
		assertEquals(4, item.getState());
		assertTrue(item.getDownLength() > 300000 && item.getDownLength() <= saved);
		assertEquals(screen.getString(R.string.download_pause), ((TextView) row.findViewById(R.id.down_state)).getText().toString());

		row.findViewById(R.id.down_btn).performClick();
		// Resuming sets the first film running.
		assertTrue(host.waitUntil(() -> item.getState() == 1, WAIT));
		// the second film, resumed while the first runs, waits and then starts with the address it kept
		DownloadItem second = downloads().get(1);
		row(screen, 1).findViewById(R.id.down_btn).performClick();
		// Resumed while the first film runs, the second film waits in state 3.
		assertTrue(host.waitUntil(() -> second.getState() == 3, WAIT));
		host.server.setMediaRate(0);
		assertTrue(host.waitUntil(() -> downloads().isEmpty(), WAIT));
		assertDownloaded(new File(item.getFile().getParent(), "The Long Road&1001.3gp"), MOVIE_BYTES);
		// The second film is served as 2 500 000 bytes.
		assertDownloaded(new File(second.getFile().getParent(), "Paper Moon Hotel&1002.3gp"), 2500000);
	}

	@Test
	public void localMediaListsTheDownloadsPlaysVideoOfflineOpensAudioAndDeletes() {
		// The item joins the downloads only when the platform has answered the click, so each
		// download is waited for by its finished file, not by an empty list.
		File root = new File(DownloadConsts.SDCARD_PATH + DownloadConsts.DOWNLOAD_FOlDER);
		// The audio file keeps the .mp4 type in its name.
		File audio = new File(root, "Evening Jazz&2001.mp4");
		// A fast rate, so each download finishes within the wait.
		host.server.setMediaRate(2000000);
		IndexActivity index = home();
		openDetail(index, 0, 0);
		clickDownload();
		assertTrue(host.waitUntil(() -> new File(root, "The Long Road&1001.3gp").isFile() && downloads().isEmpty(), WAIT));
		// Downloads only episode 2, which becomes the series folder's single file.
		downloadEpisodes(index, 1);
		assertTrue(host.waitUntil(() -> downloads().isEmpty(), WAIT));
		ListenActivity listen = navigate(R.id.navi_item_tinyin, ListenActivity.class);
		GridView audios = ((PullToRefreshGridView) listen.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertTrue(host.waitUntil(() -> audios.getChildCount() > 0, WAIT));
		audios.performItemClick(audios.getChildAt(0), 0, audios.getItemIdAtPosition(0));
		clickDownload();
		assertTrue(host.waitUntil(() -> audio.isFile() && downloads().isEmpty(), WAIT));

		LocalMediaActivity local = navigate(R.id.navi_item_meitiku, LocalMediaActivity.class);
		GridView media = local.findViewById(R.id.local_media_grid);
		// Three tiles: the series folder, the film and the song.
		assertTrue(host.waitUntil(() -> media.getChildCount() == 3, WAIT));
		assertEquals("Harbour Lights", name(media, 0));

		// An audio tile opens a detail dialog rather than the player.
		clickTile(media, "Evening Jazz");
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail.isShowing());
		assertTrue(((TextView) detail.findViewById(R.id.text_voicecontentName)).getText().toString().startsWith("Evening Jazz"));
		detail.dismiss();

		clickTile(media, "Harbour Lights");
		// A folder tile opens into its episodes, here only Harbour Lights 2.
		assertTrue(host.waitUntil(() -> media.getChildCount() == 1 && "Harbour Lights 2".equals(name(media, 0)), WAIT));
		// Back returns from the folder to the three top-level tiles.
		local.findViewById(R.id.top_bar_back).performClick();
		assertTrue(host.waitUntil(() -> media.getChildCount() == 3, WAIT));

		local.findViewById(R.id.top_bar_edit).performClick();
		host.idle();
		// In edit mode each tile has a checkbox, and only the song's is ticked.
		tile(media, "Evening Jazz").findViewById(R.id.media_checkbox).performClick();
		host.idle();
		local.findViewById(R.id.top_bar_delete).performClick();
		assertTrue(host.waitUntil(() -> media.getChildCount() == 2, WAIT));
		assertFalse(audio.exists());
		// Deleting a medium also removes the .desc file beside it.
		assertFalse(new File(audio.getParent(), "Evening Jazz&2001.desc").exists());

		// Leaves edit mode before the film's tile is tapped.
		local.findViewById(R.id.top_bar_cancel).performClick();
		clickTile(media, "The Long Road");
		shadowOf(Looper.getMainLooper()).idle();
		PlayerContent played = played();
		// A downloaded film plays with type 0 and its file path as the URL.
		assertEquals(0, played.getPlayType());
		assertEquals(new File(audio.getParent(), "The Long Road&1001.3gp").getPath(),
				played.getVideoList().get(played.getContentIndex()).getPlayUrl());
	}

	@Test
	public void aDownloadLargerThanTheFreeSpaceStaysPausedAndWritesNothing() {
		// Asks for 10 MiB more than the card has free.
		DownloadItem item = item("The Long Road", "1001", Utils.getFreeSpace(DownloadConsts.SDCARD_PATH) + 10 * 1024 * 1024);
		FileDownloader downloader = FileDownloader.getInstance(MVApplication.getInstance());
		downloader.addDownloadItem(item);
		// An item that does not fit is paused at once, and no file is created for it.
		assertEquals(4, item.getState());
		assertFalse(item.getFile().exists());
		// it keeps no place in the queue: one that fits starts
		DownloadItem next = item("Harbour Lights 2", "1212", 1000000);
		downloader.addDownloadItem(next);
		// The next item starts running at once, so the oversized item holds no running slot.
		assertEquals(1, next.getState());
	}

	@Test
	public void aDownloadWhoseAddressIsGoneFailsAndTheOnesBehindItStillRunOneAtATime() {
		host.server.setMediaRate(20000);
		FileDownloader downloader = FileDownloader.getInstance(MVApplication.getInstance());
		// Added first, so it is the item the queue tries first.
		DownloadItem gone = item("Withdrawn", "9999", 0);
		DownloadItem second = item("Harbour Lights 2", "1212", 1000000);
		DownloadItem third = item("Harbour Lights 3", "1213", 1000000);
		downloader.addDownloadItem(gone);
		downloader.addDownloadItem(second);
		downloader.addDownloadItem(third);
		// The item whose address is gone ends in state 2.
		assertTrue(host.waitUntil(() -> gone.getState() == 2, WAIT));
		// A one-second wait lets the queue settle before the states are read.
		host.waitUntil(() -> false, 1000);
		// After the failure only the next item runs, and the third still waits.
		assertEquals(1, second.getState());
		assertEquals(3, third.getState());
	}

	@Test
	public void aDownloadAskedForWithoutTheCardRunsWhenTheDownloadsOpenWithTheCardBack() throws IOException {
		IndexActivity index = home();
		// The card is reported missing while the download is asked for.
		host.storage(false);
		openDetail(index, 0, 0);
		clickDownload();
		assertTrue(host.waitUntil(() -> downloads().size() == 1, WAIT));
		File folder = downloads().get(0).getFile().getParentFile();
		host.storage(true);
		// Opening the downloads screen with the card back starts the held item.
		navigate(R.id.navi_item_xiazai, DownloadActivity.class);
		assertTrue(host.waitUntil(() -> downloads().isEmpty(), WAIT));
		assertDownloaded(new File(folder, "The Long Road&1001.3gp"), MOVIE_BYTES);
	}

	/** An item as the detail's download button makes it, with the address the platform gave for its bytes. */
	private DownloadItem item(String name, String id, long bytes) {
		DownloadItem item = new DownloadItem();
		item.setName(name);
		item.setContentID(id);
		// The request URL swaps initData for download in the server's base URL and adds the
		// content id as a query.
		item.setReqUrl(host.server.initDataUrl().replace("initData", "download") + "?contentId=" + id);
		// Everything from /apad/ on is replaced, so id 1001 gets a media path of /media/1001.3gp.
		item.setDownloadUrl(host.server.initDataUrl().replaceFirst("/apad/.*", "/media/" + id + ".3gp"));
		item.setFileType(".3gp");
		// The size is set by hand, so a test can declare more than the card holds.
		item.setDataLength(bytes);
		return item;
	}

	private IndexActivity home() {
		host.launch();
		IndexActivity index = host.waitFor(IndexActivity.class, WAIT);
		assertNotNull(index);
		return index;
	}

	/** Opens the detail of an item in a row (tab) of the home screen's recommendations. */
	private void openDetail(IndexActivity index, int tab, int position) {
		RadioGroup tabs = index.findViewById(R.id.navigation_index);
		// The tabs are filled asynchronously, so their count is polled.
		assertTrue(host.waitUntil(() -> tabs.getChildCount() > tab, WAIT));
		tabs.getChildAt(tab).performClick();
		GridView grid = index.findViewById(R.id.grid_images);
		assertTrue(host.waitUntil(() -> grid.getChildCount() > position, WAIT));
		// Tapping a recommendation opens its detail as a dialog, which clickDownload then reads as
		// the latest one.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	private void clickDownload() {
		Dialog detail = ShadowDialog.getLatestDialog();
		View download = detail.findViewById(R.id.btn_download);
		// Polled until the button is enabled before it is clicked.
		assertTrue(host.waitUntil(download::isEnabled, WAIT));
		download.performClick();
		host.idle();
	}

	/** Downloads episodes 2 on of the series "Harbour Lights" from its detail, ticking episode 1 and unticking it. */
	private void downloadEpisodes(IndexActivity index, int count) {
		openDetail(index, 1, 0);
		clickDownload();
		AdapterView<?> episodes = ShadowDialog.getLatestDialog().findViewById(R.id.contentset_list);
		// Taps rows 1 to count + 1 and then row 1 again: for count 2 this ticks 1, 2 and 3 and
		// unticks 1, leaving 2 and 3.
		for (int i = 1; i <= count + 1; i++) {
			episodes.performItemClick(episodes.getChildAt(i), i, episodes.getItemIdAtPosition(i));
		}
		episodes.performItemClick(episodes.getChildAt(1), 1, episodes.getItemIdAtPosition(1));
		// The second click on the download button confirms the ticked episodes.
		clickDownload();
		assertTrue(host.waitUntil(() -> downloads().size() == count, WAIT));
	}

	private <T extends Activity> T navigate(int naviItem, Class<T> screen) {
		// Clicks the navigation item on whichever activity is current.
		host.current().findViewById(naviItem).performClick();
		T activity = host.waitFor(screen, WAIT);
		assertNotNull(activity);
		return activity;
	}

	private View row(DownloadActivity screen, int position) {
		GridView grid = screen.findViewById(R.id.gridView_downList);
		assertTrue(host.waitUntil(() -> grid.getChildCount() > position, WAIT));
		return grid.getChildAt(position);
	}

	/** The height of the picture a download tile shows. */
	private static int pictureHeight(View row) {
		// Assumes the tile's image is a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.down_imgage)).getDrawable()).getBitmap().getHeight();
	}

	/** What the player the app has just started is to play. */
	private static PlayerContent played() {
		// Peeks without consuming, so the started intent stays queued.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		return (PlayerContent) ((HttpMapParcelable) started.getParcelableExtra("intent_page")).getParcelMap().get("playContents");
	}

	private static String name(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.media_name)).getText().toString();
	}

	private static View tile(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(name(grid, i))) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError(name + " is not shown");
	}

	private static void clickTile(GridView grid, String name) {
		View tile = tile(grid, name);
		// The click needs the adapter position, which can differ from the child index.
		int position = grid.getPositionForView(tile);
		grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
	}

	private List<DownloadItem> downloads() {
		// Reads FileDownloader's private static downloadList by reflection on every call, so each
		// poll sees the list as it is now.
		return ReflectionHelpers.getStaticField(FileDownloader.class, "downloadList");
	}

	private static void assertDownloaded(File file, long length) throws IOException {
		assertTrue(file + " is missing", file.isFile());
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			assertEquals(file + " is as long as served", length, in.length());
			// The whole file is read at once, which works because the lengths used here fit an
			// int.
			byte[] bytes = new byte[(int) length];
			in.readFully(bytes);
			for (int i = 0; i < length; i++) {
				// Each byte must equal what VideoServer.byteAt gives for that offset.
				assertEquals(VideoServer.byteAt(i), bytes[i]);
			}
		}
	}
}
