/*
 * Drives the app's playback features end to end through its real screens, running under
 * Robolectric on a landscape tablet configuration: video on demand, series episodes, live TV with
 * time shift and replay, local and part-downloaded files, background audio, and paid titles that
 * need an order. Each test starts a fresh AppHost, clicks views just as a user would, and then
 * waits on conditions that it reads from the app's private fields, the played-URL log and its
 * database. The private helpers hold the shared steps: they open a home-screen item's detail
 * dialog, wait for the player to be buffered and playing, tap or drag on views, and sign in.
 */
package com.cmcc.mvpad.sm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.model.History;
import com.cmcc.mvpad.sm.download.DownloadConsts;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.sm.download.FileDownloader;
import com.cmcc.mvpad.ui.activity.DownloadActivity;
import com.cmcc.mvpad.ui.activity.IndexActivity;
import com.cmcc.mvpad.ui.activity.ListenActivity;
import com.cmcc.mvpad.ui.activity.LivingActivity;
import com.cmcc.mvpad.ui.activity.LocalMediaActivity;
import com.cmcc.mvpad.ui.activity.VideoPlayerActivity;
import com.cmcc.mvpad.ui.dialog.VolumeDialog;
import com.cmcc.mvpad.ui.view.LivingsView;
import com.cmcc.mvpad.ui.view.UserDivPopupWin;
import com.huawei.PELib.PowerEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.AppHost;
import stubs.host.ShadowDeviceSurfaceView;
import stubs.host.ShadowManagedDialogs;
import stubs.host.ShadowDeviceContext;

/** Video and audio playback and paid content, from where a user starts them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {ShadowDeviceSurfaceView.class, ShadowDeviceContext.class, ShadowManagedDialogs.class})
public class PlaybackJobsTest {
	// Timeout in milliseconds for every host.waitUntil and host.waitFor call and for stepUntil; a
	// few checks pass their own shorter limit instead.
	private static final long WAIT = 20000;
	// Number used both to sign in and to look up the SMS code that host.server issued for this
	// account.
	private static final String PHONE = "13800138000";

	// Replaced in every setUp, so no test sees screens, players or downloads left over from
	// another test.
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		// Written right after the host starts and before any test opens a screen.
		MyPreference.getInstance(MVApplication.getInstance()).storeLoginUUId("dev-0001");
	}

	@After
	public void tearDown() throws Exception {
		// Pairs with AppHost.start in setUp; each test begins from a newly started host.
		host.stop();
	}

	// Plays the first home item, pauses and resumes it, seeks to the middle, raises the volume,
	// leaves, and then checks that the resume prompt restarts at the saved point.
	@Test
	public void videoPlaysPausesSeeksAndResumesFromItsHistory() {
		detail(0, 0).findViewById(R.id.btn_play).performClick();
		VideoPlayerActivity player = playing();
		// 5400000 ms is 90:00, so dragging to half the track should land at 45:00, the value the
		// time checks below rely on.
		assertEquals(5400000, engine(player).duration());

		View play = player.findViewById(R.id.playPro);
		// The same button toggles between paused and playing, so a second click must bring back
		// STATE_PLAYING.
		play.performClick();
		assertTrue(host.waitUntil(() -> engine(player).getCurrentStatus() == IPlayerManager.STATE_PAUSE, WAIT));
		play.performClick();
		assertTrue(host.waitUntil(() -> engine(player).getCurrentStatus() == IPlayerManager.STATE_PLAYING, WAIT));

		// Tapping the player surface shows the control bar; without it the seek bar is not laid
		// out for the drag.
		player.findViewById(R.id.player_base_layout).performClick();
		drag((SeekBar) player.findViewById(R.id.media_progress), 0.5f);
		TextView time = (TextView) player.findViewById(R.id.time_current);
		// A plain string compareTo works here because the time text is fixed-width mm:ss, so
		// "45:01" or any later time sorts at or after it.
		assertTrue(host.waitUntil(() -> time.getText().toString().compareTo("45:01") >= 0, WAIT));

		player.findViewById(R.id.player_volume).performClick();
		VolumeDialog volume = (VolumeDialog) ShadowDialog.getLatestDialog();
		// Lets the volume dialog lay out before it is touched, so the tap coordinates fall inside
		// a measured view.
		host.idle();
		// A tap 10 px from the left edge of the volume view is expected to set the music stream to
		// its maximum, which the next line checks.
		tap(volume.findViewById(R.id.volume_view), 10, 0);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.dismiss();

		player.onBackPressed();
		assertTrue("the player is released once its screen is left",
				host.waitUntil(() -> engine(player).getCurrentStatus() == IPlayerManager.STATE_CLOSED, WAIT));
		// The history row is written after the player closes, so the test waits for it rather than
		// reading it at once.
		assertTrue(host.waitUntil(() -> history("1001") != null, WAIT));
		long saved = history("1001").getPlayPosition();
		// The position is stored in seconds: 2700 s is 45:00, and the upper bound of 2760 allows
		// up to one minute of play after the seek.
		assertTrue("saved at " + saved + " s", saved >= 2700 && saved < 2760);

		detail(0, 0).findViewById(R.id.btn_play).performClick();
		Dialog resume = prompt();
		String prompt = ((TextView) resume.findViewById(R.id.message)).getText().toString();
		// The prompt formats the saved seconds through MediaUtils.stringForTime2, so the expected
		// text is built with that same call.
		assertEquals("The Long Road\nPlayed " + MediaUtils.stringForTime2(saved) + "\nContinue from there?", prompt);
		resume.findViewById(R.id.dialog_positive_button).performClick();
		VideoPlayerActivity resumed = playing();
		// getCurrentPosition is in milliseconds, hence saved * 1000.
		assertTrue("resumes where it was left", host.waitUntil(() -> engine(resumed).getCurrentPosition() >= saved * 1000, 5000));
	}

	// Opens episode 2 of the second tab's first series, steps to the next episode and back, picks
	// one from the playlist, lets one run out, and finally resumes episode 2 from the detail
	// dialog.
	@Test
	public void seriesMovesOnByButtonPlaylistAndByItselfAndAnEpisodeResumes() {
		ListView episodes = (ListView) detail(1, 0).findViewById(R.id.contentset_list);
		// The episode list fills in asynchronously; it must hold more than three rows before row 2
		// can be clicked.
		assertTrue(host.waitUntil(() -> episodes.getChildCount() > 3, WAIT));
		episodes.performItemClick(episodes.getChildAt(2), 2, episodes.getItemIdAtPosition(2));
		// Row 2 of the list plays content 1212; playing checks that id against the engine's URL.
		VideoPlayerActivity player = playing("1212");
		player.findViewById(R.id.player_base_layout).performClick();
		drag((SeekBar) player.findViewById(R.id.media_progress), 0.5f);
		TextView time = (TextView) player.findViewById(R.id.time_current);
		// The seek lands past 22:31, and 1350000 ms (22:30) is the mark that the resume checks
		// below expect.
		assertTrue(host.waitUntil(() -> time.getText().toString().compareTo("22:31") >= 0, WAIT));

		player.findViewById(R.id.nextPro).performClick();
		playing("1213");
		player.findViewById(R.id.previousPro).performClick();
		// Next and then previous bring back 1212, and this must resume from the point that the
		// seek reached.
		playing("1212");
		assertTrue("episode 2 goes on where it was left", host.waitUntil(() -> engine(player).getCurrentPosition() >= 1350000, 5000));

		player.findViewById(R.id.choosePro).performClick();
		// The choose button opens a playlist dialog; its first row is episode 1211.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		playing("1211");

		player.findViewById(R.id.player_base_layout).performClick();
		// 0.999 of the track puts 1211 at its very end, so the player should move on to 1212 by
		// itself.
		drag((SeekBar) player.findViewById(R.id.media_progress), 0.999f);
		playing("1212");

		player.onBackPressed();
		Dialog series = detail(1, 0);
		ListView rows = (ListView) series.findViewById(R.id.contentset_list);
		assertTrue(host.waitUntil(() -> rows.getChildCount() > 3, WAIT));
		rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
		String resume = ((TextView) prompt().findViewById(R.id.message)).getText().toString();
		// The played time depends on timing, so only the mm:ss shape is matched and not the exact
		// value.
		assertTrue(resume, resume.matches("Harbour Lights 2\nPlayed \\d\\d:\\d\\d\nContinue from there\\?"));
		// prompt() returns the latest dialog again, which is the same resume prompt that was read
		// just above.
		prompt().findViewById(R.id.dialog_positive_button).performClick();
		VideoPlayerActivity resumed = playing("1212");
		assertTrue("the episode resumes", host.waitUntil(() -> engine(resumed).getCurrentPosition() >= 1350000, 5000));
	}

	// Plays the live channel, drags past the live edge and back to the start of the shift window,
	// then replays one of yesterday's programmes from the guide.
	@Test
	public void liveShiftsInTimeOnTheBarAndAPastProgrammeReplays() {
		home().findViewById(R.id.navi_item_zhibo).performClick();
		LivingActivity living = host.waitFor(LivingActivity.class, WAIT);
		assertNotNull(living);
		TextView channel = (TextView) living.findViewById(R.id.recommendChannelName);
		// The channel name is filled in asynchronously; waiting for it ensures the play button has
		// a channel to start.
		assertTrue(host.waitUntil(() -> "News 24".equals(channel.getText().toString()), WAIT));
		living.findViewById(R.id.live_play).performClick();
		VideoPlayerActivity player = playing("live/c1");
		// A live stream reports a duration of 0.
		assertEquals(0, engine(player).duration());

		player.findViewById(R.id.player_base_layout).performClick();
		SeekBar bar = (SeekBar) player.findViewById(R.id.media_progress);
		drag(bar, 1f);
		assertTrue("past the live point the bar goes on at the live point: " + bar.getProgress() + " of " + bar.getSecondaryProgress(),
				host.waitUntil(() -> Math.abs(bar.getProgress() - bar.getSecondaryProgress()) <= 1, 3000));
		drag(bar, 0f);
		// A time shift to the start of the window must not show the end-of-play page that a
		// finished title would show.
		assertEquals("no end page", View.GONE, player.findViewById(R.id.play_more).getVisibility());
		// The shift restarts the stream with a URL that carries live=1 and a seek parameter.
		playing("live/c1.3gp?live=1&seek=");
		// The condition never holds, so this is a fixed three-second wait; its false result is
		// ignored.
		host.waitUntil(() -> false, 3000);
		assertTrue("the bar stays at the shifted point, not at the live edge: " + bar.getProgress(), bar.getProgress() <= 10);

		player.onBackPressed();
		living.findViewById(R.id.yesterday).performClick();
		LivingsView guide = (LivingsView) living.findViewById(R.id.extends_view);
		// The guide is ready only once its private mLivingsMap is filled, so that field is polled
		// by reflection.
		assertTrue(host.waitUntil(() -> ReflectionHelpers.getField(guide, "mLivingsMap") != null, WAIT));
		// a programme of yesterday in the first channel's row, below the 30 px hour ruler
		tap(guide, 300, 67);
		// Replays of past programmes use the media/c1_ URL prefix instead of the live one, and the
		// expected length is 3600000 ms, one hour.
		VideoPlayerActivity replay = playing("media/c1_");
		assertEquals(3600000, engine(replay).duration());
		replay.onBackPressed();
		// A replay is saved in history under content id 301 with the channel's name as its title.
		assertTrue(host.waitUntil(() -> history("301") != null && "News 24".equals(history("301").getPlayName()), WAIT));
	}

	// Downloads a film and an episode, plays the episode while it is still downloading, waits for
	// it to finish, and then plays the finished film from the local media screen with a seek.
	@Test
	public void localFilePlaysAndSeeksAndOneStillDownloadingPlaysWhatIsDown() {
		File folder = new File(DownloadConsts.SDCARD_PATH + DownloadConsts.DOWNLOAD_FOlDER);
		download(detail(0, 0));
		// Finished downloads are saved as "name&id.3gp" in the download folder.
		assertTrue(host.waitUntil(() -> new File(folder, "The Long Road&1001.3gp").isFile(), WAIT));
		// Media transfer is slowed before the episode download starts, so it is still running when
		// it gets played.
		host.server.setMediaRate(200000);
		Dialog series = detail(1, 0);
		download(series);
		ListView episodes = (ListView) series.findViewById(R.id.contentset_list);
		assertTrue(host.waitUntil(() -> episodes.getChildCount() > 1, WAIT));
		episodes.performItemClick(episodes.getChildAt(1), 1, episodes.getItemIdAtPosition(1));
		download(series);
		List<DownloadItem> downloads = ReflectionHelpers.getStaticField(FileDownloader.class, "downloadList");
		// Waits until FileDownloader's static downloadList holds exactly one item, which is then
		// taken as the episode in progress.
		assertTrue(host.waitUntil(() -> downloads.size() == 1, WAIT));
		DownloadItem item = downloads.get(0);

		host.current().findViewById(R.id.navi_item_xiazai).performClick();
		DownloadActivity screen = host.waitFor(DownloadActivity.class, WAIT);
		GridView rows = (GridView) screen.findViewById(R.id.gridView_downList);
		assertTrue(host.waitUntil(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.down_imgage_play).isShown(), WAIT));
		rows.getChildAt(0).findViewById(R.id.down_imgage_play).performClick();
		// A download still in progress is played from its ".tmp-" file.
		VideoPlayerActivity player = playing(".tmp-Harbour Lights 1&1211.3gp");
		SeekBar bar = (SeekBar) player.findViewById(R.id.media_progress);
		player.findViewById(R.id.player_base_layout).performClick();
		// Secondary progress shows how much of the file is already down; the test waits for at
		// least 100 before it checks the controls.
		assertTrue(host.waitUntil(() -> bar.getSecondaryProgress() >= 100, WAIT));
		assertFalse(bar.isEnabled());
		assertFalse(player.findViewById(R.id.nextPro).isEnabled());
		// The bar is disabled, so the drag to 0.9 should leave progress below 100, short of the
		// downloaded part.
		drag(bar, 0.9f);
		assertTrue("the bar stays short of what is down", bar.getProgress() < 100);
		// The item's state reaches 5 when the bar's secondary progress reaches 1000, its full
		// length.
		assertTrue(host.waitUntil(() -> item.getState() == 5 && bar.getSecondaryProgress() == 1000, WAIT));
		player.onBackPressed();
		// When the download finishes, the file is renamed without ".tmp-" in the same folder.
		assertTrue(host.waitUntil(() -> new File(item.getFile().getParent(), "Harbour Lights 1&1211.3gp").isFile(), WAIT));

		host.current().findViewById(R.id.navi_item_meitiku).performClick();
		LocalMediaActivity local = host.waitFor(LocalMediaActivity.class, WAIT);
		GridView media = (GridView) local.findViewById(R.id.local_media_grid);
		assertTrue(host.waitUntil(() -> media.getChildCount() == 2, WAIT));
		// Grid order is not relied on, so the film is found by the name shown on its tile.
		for (int i = 0; i < media.getChildCount(); i++) {
			if ("The Long Road".equals(((TextView) media.getChildAt(i).findViewById(R.id.media_name)).getText().toString())) {
				media.performItemClick(media.getChildAt(i), i, media.getItemIdAtPosition(i));
			}
		}
		VideoPlayerActivity offline = playing("mydownload/The Long Road&1001.3gp");
		offline.findViewById(R.id.player_base_layout).performClick();
		drag((SeekBar) offline.findViewById(R.id.media_progress), 0.5f);
		TextView time = (TextView) offline.findViewById(R.id.time_current);
		// On the local file, the seek to half of the track must reach at least 50:01.
		assertTrue(host.waitUntil(() -> time.getText().toString().compareTo("50:01") >= 0, WAIT));
	}

	// Starts an audio title before its player service connects, controls it, moves on through an
	// audiobook's chapters, leaves the dialog while sound goes on, reopens it from the top-bar
	// icon, and then plays a live radio station.
	@Test
	public void audioPlaysInTheBackgroundWithItsControlsAndTopBarIcon() {
		// host.played records every media URL started, in order, so its size counts plays.
		List<String> played = host.played;
		home().findViewById(R.id.navi_item_tinyin).performClick();
		ListenActivity listen = host.waitFor(ListenActivity.class, WAIT);
		GridView grid = (GridView) listen.findViewById(R.id.gridview);
		assertTrue(host.waitUntil(() -> grid.getChildCount() > 0, WAIT));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		// The controls show before the player service has connected, and a quick user taps them.
		assertTrue(stepUntil(() -> detail.findViewById(R.id.dialog_mediaplay).getVisibility() == View.VISIBLE));
		detail.findViewById(R.id.btn_voiceplay).performClick();
		detail.findViewById(R.id.voice_playmodel).performClick();
		drag((SeekBar) detail.findViewById(R.id.mediaSeekBar), 0.5f);
		// Taps made before the connection must still end in exactly one play.
		assertTrue(host.waitUntil(() -> played.size() == 1 && state(detail) == IPlayerManager.STATE_PLAYING, WAIT));
		assertTrue(played.get(0), played.get(0).contains("/media/2001.mp4"));

		View play = detail.findViewById(R.id.btn_voiceplay);
		play.performClick();
		assertTrue(host.waitUntil(() -> state(detail) == IPlayerManager.STATE_PAUSE, WAIT));
		play.performClick();
		TextView time = (TextView) detail.findViewById(R.id.voiceplay_curtime);
		assertTrue(host.waitUntil(() -> state(detail) == IPlayerManager.STATE_PLAYING && time.getText().toString().compareTo("00:01") >= 0, WAIT));

		((RadioGroup) listen.findViewById(R.id.content_list_tab)).getChildAt(1).performClick();
		assertTrue(host.waitUntil(() -> grid.getChildCount() > 0
				&& ((TextView) grid.getChildAt(0).findViewById(R.id.itemtext)).getText().toString().startsWith("Journey"), WAIT));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(host.waitUntil(() -> played.size() == 2 && state(detail) == IPlayerManager.STATE_PLAYING, WAIT));
		assertEquals("an audiobook opens on its chapters", View.VISIBLE, detail.findViewById(R.id.dialog_grid_container).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layout_dialog_program_introduction).getVisibility());
		detail.findViewById(R.id.btn_voicenext).performClick();
		assertTrue(host.waitUntil(() -> played.size() == 3 && state(detail) == IPlayerManager.STATE_PLAYING, WAIT));
		// The next button moves from chapter 2111 to chapter 2112.
		assertTrue(played.toString(), played.get(1).contains("/media/2111.mp4") && played.get(2).contains("/media/2112.mp4"));

		// This second click on the play-mode button, together with the one made before playback,
		// should leave the repeat-list mode that is checked after the reopen.
		detail.findViewById(R.id.voice_playmodel).performClick();
		detail.findViewById(R.id.btn_voicequit).performClick();
		View icon = listen.findViewById(R.id.c_top_voiceplaying);
		// After quitting the dialog, the top-bar icon shows that audio is still playing.
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		assertTrue(host.waitUntil(() -> detail.isShowing()
				&& ((TextView) detail.findViewById(R.id.text_voicecontentName)).getText().toString().startsWith("Journey"), WAIT));
		host.waitUntil(() -> false, 1000);
		// Reopening must not restart playback, so no new URL is added during the one-second wait.
		assertEquals("the playing one goes on", 3, played.size());
		assertEquals(IPlayerManager.STATE_PLAYING, state(detail));
		assertEquals("the repeat-list icon, as the service plays", listen.getDrawable(R.drawable.btn_order_repeat).getConstantState(),
				detail.findViewById(R.id.voice_playmodel).getBackground().getConstantState());

		detail.findViewById(R.id.btn_voicequit).performClick();
		((RadioGroup) listen.findViewById(R.id.content_list_tab)).getChildAt(2).performClick();
		assertTrue(host.waitUntil(() -> grid.getChildCount() > 0
				&& "City FM".equals(((TextView) grid.getChildAt(0).findViewById(R.id.itemtext)).getText().toString()), WAIT));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Dialog radio = ShadowDialog.getLatestDialog();
		assertTrue(host.waitUntil(() -> played.size() == 4 && state(radio) == IPlayerManager.STATE_PLAYING
				&& position(radio) >= 1000, WAIT));
		// A live station is played from a /live/ URL that carries no dur= parameter.
		assertTrue("the station's programme on now, live", played.get(3).contains("/live/2201") && !played.get(3).contains("dur="));
		assertFalse("live does not seek", radio.findViewById(R.id.mediaSeekBar).isEnabled());
	}

	// A paid title asks for an order; ordering when signed out asks for a login first, and after
	// sign-in the billing answer leaves the title unpaid.
	@Test
	public void paidTitleAsksForAnOrderThatBillingLeavesUnpaid() {
		Dialog order = orderFor(detail(0, 1));
		// When signed out, the order dialog shows the order choices but no password row.
		assertEquals(View.VISIBLE, order.findViewById(R.id.order_group).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.linear_password).getVisibility());
		order.findViewById(R.id.dialog_positive_button).performClick();
		assertTrue("asked to log in first", host.waitUntil(() -> UserDivPopupWin.popWin != null && UserDivPopupWin.popWin.isShowing(), WAIT));
		signIn();

		orderFor(detail(0, 1)).findViewById(R.id.dialog_positive_button).performClick();
		assertUnpaid();
	}

	// A signed-in order of one title needs the account password, and one series episode uses an
	// SMS code; both end unpaid, and the password never appears in the log.
	@Test
	public void orderAsksForThePasswordOrTheSmsCode() {
		login();
		Dialog order = orderFor(detail(0, 3));
		// The SMS-code button is hidden for this title, so the password is the only option.
		assertEquals(View.GONE, order.findViewById(R.id.dyn_password).getVisibility());
		order.findViewById(R.id.dialog_positive_button).performClick();
		assertEquals(host.current().getString(R.string.layout_input_err_pwd), ShadowToast.getTextOfLatestToast());
		((EditText) order.findViewById(R.id.edt_dyn_password)).setText("abc123");
		// Log lines that are already there are skipped, so only the lines written by this order
		// attempt are searched for the password.
		int logged = ShadowLog.getLogs().size();
		order.findViewById(R.id.dialog_positive_button).performClick();
		assertUnpaid();
		List<ShadowLog.LogItem> log = ShadowLog.getLogs();
		for (ShadowLog.LogItem line : log.subList(logged, log.size())) {
			assertFalse("the password is kept out of the log: " + line.msg, String.valueOf(line.msg).contains("abc123"));
		}

		ListView episodes = (ListView) detail(1, 1).findViewById(R.id.contentset_list);
		assertTrue(host.waitUntil(() -> episodes.getChildCount() > 2, WAIT));
		episodes.performItemClick(episodes.getChildAt(1), 1, episodes.getItemIdAtPosition(1));
		order = awaitOrder();
		order.findViewById(R.id.dyn_password).performClick();
		// The code is requested by the button in the order dialog and read back from the server's
		// record for this number.
		assertTrue(host.waitUntil(() -> host.server.dynamicCode(PHONE) != null, WAIT));
		((EditText) order.findViewById(R.id.edt_dyn_password)).setText(host.server.dynamicCode(PHONE));
		order.findViewById(R.id.dialog_positive_button).performClick();
		assertUnpaid();
	}

	// The download button stays disabled until the detail has loaded, so the test waits for it;
	// the idle then lets the click's work run.
	private void download(Dialog detail) {
		View download = detail.findViewById(R.id.btn_download);
		assertTrue(host.waitUntil(download::isEnabled, WAIT));
		download.performClick();
		host.idle();
	}

	/** The state of the audio player that the detail dialog is bound to. */
	private static int state(Dialog detail) {
		// RemoteException is checked, so it is turned into an AssertionError so that this call can
		// be used inside waitUntil lambdas.
		try {
			return ReflectionHelpers.<PlayerServiceInterface>getField(detail, "iPlayer").getCurrentState();
		} catch (RemoteException e) {
			throw new AssertionError(e);
		}
	}

	// Reads the same bound iPlayer field as state, and wraps the checked exception in the same
	// way.
	private static int position(Dialog detail) {
		try {
			return ReflectionHelpers.<PlayerServiceInterface>getField(detail, "iPlayer").getPlayingPosition();
		} catch (RemoteException e) {
			throw new AssertionError(e);
		}
	}

	/** The prompt in front, once it shows. */
	private Dialog prompt() {
		// Only a showing dialog that has a positive button counts, so a detail dialog that is
		// still showing is not mistaken for the prompt.
		assertTrue(host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button) != null, WAIT));
		return ShadowDialog.getLatestDialog();
	}

	/** Presses the detail's play button and waits for the order dialog. */
	private Dialog orderFor(Dialog detail) {
		detail.findViewById(R.id.btn_play).performClick();
		return awaitOrder();
	}

	private Dialog awaitOrder() {
		// The order_group view tells the order dialog apart from the detail dialog that opened it.
		assertTrue("the order dialog", host.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.order_group) != null, WAIT));
		return ShadowDialog.getLatestDialog();
	}

	/** The billing stand-in's answer shows, and nothing plays. */
	private void assertUnpaid() {
		assertTrue(host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("The billing service did not confirm"), WAIT));
		// A half-second pause gives a wrongly started player time to come to the front before the
		// check.
		host.waitUntil(() -> false, 500);
		assertFalse(host.current() instanceof VideoPlayerActivity);
	}

	private void login() {
		// The user-area button opens the popup, and userdiv_id shows its sign-in form, which
		// signIn then fills in.
		home().findViewById(R.id.btn_user_area).performClick();
		UserDivPopupWin.popWin.getContentView().findViewById(R.id.userdiv_id).performClick();
		signIn();
	}

	/** Signs in on the user area's form. */
	private void signIn() {
		View login = UserDivPopupWin.popWin.getContentView();
		((EditText) login.findViewById(R.id.userdiv_staticlogin_phonenum)).setText(PHONE);
		((EditText) login.findViewById(R.id.userdiv_staticlogin_pwd)).setText("abc123");
		login.findViewById(R.id.userdiv_staticlogin_loginbtn).performClick();
		// Sign-in is finished only when GlobalSetting.isLogin turns true; the popup is dismissed
		// after that.
		assertTrue(host.waitUntil(() -> GlobalSetting.isLogin, WAIT));
		UserDivPopupWin.popWin.dismiss();
	}

	/** Opens the home screen's row item's detail dialog, under the given tab, once its detail came. */
	private Dialog detail(int tab, int item) {
		// Reuses the home screen when it is already in front; otherwise it launches the app and
		// waits for it.
		IndexActivity home = host.current() instanceof IndexActivity ? (IndexActivity) host.current() : home();
		((RadioGroup) home.findViewById(R.id.navigation_index)).getChildAt(tab).performClick();
		GridView row = (GridView) home.findViewById(R.id.grid_images);
		// The row's items load asynchronously; the item index must exist before it is clicked.
		assertTrue(host.waitUntil(() -> row.getChildCount() > item, WAIT));
		row.performItemClick(row.getChildAt(item), item, row.getItemIdAtPosition(item));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View play = dialog.findViewById(R.id.btn_play);
		// The play button becomes enabled only when the title's detail has arrived.
		assertTrue(host.waitUntil(play::isEnabled, WAIT));
		return dialog;
	}

	private IndexActivity home() {
		// launch brings the app's entry screen up; waitFor returns null after WAIT, which the
		// assert turns into a failure.
		host.launch();
		IndexActivity home = host.waitFor(IndexActivity.class, WAIT);
		assertNotNull(home);
		return home;
	}

	/** The player in front, once it has buffered and plays. */
	private VideoPlayerActivity playing() {
		// An empty id matches any URL, since every URL contains "/".
		return playing("");
	}

	/** The player in front, once it has buffered and plays the media of this title. */
	private VideoPlayerActivity playing(String contentId) {
		VideoPlayerActivity player = host.waitFor(VideoPlayerActivity.class, WAIT);
		assertNotNull("the player opened", player);
		// Playing means three things at once: the engine reports STATE_PLAYING, the end page is
		// hidden, and PowerEngine's static mUrl contains "/" followed by the given id, such as
		// "/1212".
		assertTrue("it plays " + contentId, host.waitUntil(() -> engine(player).getCurrentStatus() == IPlayerManager.STATE_PLAYING
				&& player.findViewById(R.id.player_end_include).getVisibility() == View.GONE
				&& String.valueOf((Object) ReflectionHelpers.getStaticField(PowerEngine.class, "mUrl")).contains("/" + contentId), WAIT));
		return player;
	}

	private static IPlayer engine(VideoPlayerActivity player) {
		// Reads the activity's private mPlayer field; it is read again for every check, so a
		// replaced engine is seen.
		return ReflectionHelpers.getField(player, "mPlayer");
	}

	/** The play history kept for this title, or null. */
	private static History history(String contentId) {
		History h = DatabaseImpl.getInstance(MVApplication.getInstance()).queryHistoryByContentId(0, contentId);
		// The query result is used without a null check; a row whose content id differs from the
		// one asked for is treated as no history.
		return contentId.equals(h.getContentId()) ? h : null;
	}

	private void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make a tap; the idle then runs the click
		// that follows from it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.idle();
	}

	/** Runs the main thread's work one message at a time, as it comes, until the condition holds. */
	private static boolean stepUntil(BooleanSupplier condition) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The deadline uses wall-clock time, because Robolectric's uptime clock does not advance
		// while the loop sleeps.
		long end = System.currentTimeMillis() + WAIT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// When the queue is empty the loop sleeps briefly so that background threads can post
			// work; otherwise it runs exactly one task and checks the condition again.
			if (main.isIdle()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			} else {
				main.runOneTask();
			}
		}
		return true;
	}

	/** A finger put on the bar at this fraction of its track and lifted. */
	private void drag(SeekBar bar, float fraction) {
		// x is the point at that fraction of the track inside the padding; for example, width 300
		// with 10 px padding on each side and 0.5 gives 10 + 0.5 × 280 = 150, at half the bar's
		// height.
		tap(bar, bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), bar.getHeight() / 2f);
	}
}
