package com.cmcc.mvpad.sm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.cmcc.mvpad.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.ShadowDeviceSurfaceView;

/**
 * The player chain as the app joins it: MVApplication unpacks libPELib.so from its asset with
 * Utils.copySo, PowerEngine loads it from the files directory, and HuaweiPlayer turns the
 * engine's events into VideoPlayerActivity's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class HuaweiPlayerTest {

    private final List<Integer> messages = new ArrayList<Integer>();
    private HuaweiPlayer player;

    @Before
    public void setUp() {
        // Each test has a new files directory, while MVApplication skips the copy once its
        // preferences (kept across tests) say it is done.
        assertTrue(Utils.copySo("libPELib.zip"));
        player = new HuaweiPlayer();
        player.initPlayer(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        }, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        player.release();
        long deadline = System.currentTimeMillis() + 5000;
        while (player.getCurrentStatus() != IPlayerManager.STATE_CLOSED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    private void open(String url, long position) {
        player.openVideo(Uri.parse(url), 1, position, new SurfaceView(RuntimeEnvironment.getApplication()), null);
    }

    /** Runs the main looper until the message has come, or fails after 10 s. */
    private void awaitMessage(int what) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!messages.contains(what)) {
            assertTrue("no message " + what + " in " + messages, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playsToTheEndOfTheStream() throws Exception {
        open("http://127.0.0.1/media/c1.3gp?dur=2", 0);

        awaitMessage(IPlayerManager.PLAY_EVENT_STATE_ONCOMPLETION);

        // size; buffering begins, 50 %, 75 %; play time 0 s; buffered; 1 s, 2 s; the end
        assertEquals(Arrays.asList(1009, 1004, 1006, 1006, 1010, 1006, 1005, 1010, 1010, 1007), messages);
        assertEquals(2000, player.duration());
        assertEquals(2000, player.getCurrentPosition());
        assertEquals(640, player.getVideoWidth());
        assertEquals(360, player.getVideoHeigth());
    }

    @Test
    public void pausesAndSeeks() throws Exception {
        open("http://127.0.0.1/media/c1.3gp?dur=60", 5000);
        awaitMessage(IPlayerManager.PLAY_EVENT_STATE_ONBUFFERINGCOMPLETE);
        assertEquals(IPlayerManager.STATE_PLAYING, player.getCurrentStatus());
        assertTrue(player.getCurrentPosition() >= 5000);

        player.pause();
        awaitStatus(IPlayerManager.STATE_PAUSE);
        int pausedAt = player.getCurrentPosition();
        Thread.sleep(1200);
        assertEquals(pausedAt, player.getCurrentPosition());

        messages.clear();
        player.seekTo(30000);
        awaitMessage(IPlayerManager.PLAY_EVENT_STATE_ONSEEKCOMPLETE);
        assertEquals(IPlayerManager.STATE_PLAYING, player.getCurrentStatus());
        assertTrue(player.getCurrentPosition() >= 30000);
    }

    private void awaitStatus(int status) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (player.getCurrentStatus() != status) {
            assertTrue("status " + player.getCurrentStatus(), System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
