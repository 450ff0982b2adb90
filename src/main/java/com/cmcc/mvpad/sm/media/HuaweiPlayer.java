/*
 * Wraps one PowerEngine per openVideo: each open creates a new engine, registers this object for
 * all of its callbacks and starts play. While no engine exists, control methods do nothing and
 * queries answer CLOSED or 0. The callbacks update the volatile fields that the getters read and
 * turn engine events into IPlayerManager message codes sent through mHandler, so initPlayer must
 * come before openVideo. isSeeking ties a seekTo to the next onBufferingComplete, and
 * lastPlaySecond throttles the time updates.
 */
package com.cmcc.mvpad.sm.media;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceView;

import com.huawei.PELib.OnBufferingUpdateListener;
import com.huawei.PELib.OnCompletionListener;
import com.huawei.PELib.OnErrorListener;
import com.huawei.PELib.OnPlayTimeListener;
import com.huawei.PELib.OnVideoSizeListener;
import com.huawei.PELib.PowerEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * IPlayer on PowerEngine. The engine's listeners are called on its native thread, so they only
 * post the IPlayerManager messages to the handler given in initPlayer.
 */
public class HuaweiPlayer implements IPlayer, OnErrorListener, OnCompletionListener,
		OnBufferingUpdateListener, OnPlayTimeListener, OnVideoSizeListener {

	/**
	 * Passed to PowerEngine.create as its buffer argument.
	 */
	private static final int BUFFER_TIME = 1000;

	private Handler mHandler;
	private Context context;
	private PowerEngine engine;
	/**
	 * Volatile because the engine's callback thread writes these while other code reads them; both
	 * stay 0 until the first onVideoSize.
	 */
	private volatile int videoWidth = 0;
	private volatile int videoHeight = 0;
	private volatile boolean isSeeking = false;
	/**
	 * -1 matches no second, so the first onPlayTime always sends an update, even at time 0.
	 */
	private volatile int lastPlaySecond = -1;

	@Override
	public void initPlayer(Handler mHandler, Context context) {
		this.mHandler = mHandler;
		this.context = context;
	}

	@Override
	public int getCurrentStatus() {
		if (engine == null) {
			return IPlayerManager.STATE_CLOSED;
		}
		// Any engine status not listed here reads as STATE_CLOSED, the same as having no engine.
		switch (engine.getStatus()) {
		case PowerEngine.Status_Started:
			return IPlayerManager.STATE_PLAYING;
		case PowerEngine.Status_Paused:
			return IPlayerManager.STATE_PAUSE;
		case PowerEngine.Status_Buffering:
			return IPlayerManager.STATE_BUFFER;
		case PowerEngine.Status_Prepared:
			return IPlayerManager.STATE_PREPARE;
		case PowerEngine.Status_Idle:
			return IPlayerManager.STATE_INIT;
		case PowerEngine.Status_Stoped:
			return IPlayerManager.STATE_STOPED;
		case PowerEngine.Status_Error:
			return IPlayerManager.STATE_ERROR;
		default:
			return IPlayerManager.STATE_CLOSED;
		}
	}

	/**
	 * The engine loads libPELib.so from the package's files directory and plays into the view.
	 * A position above 0 (ms) is where play starts.
	 */
	@Override
	public void openVideo(Uri contentUri, int resultType, long position, SurfaceView surface, GLSurfaceView glSurface) {
		// Reset first, so a pending seek flag or a second count left over from the last video
		// cannot change the new video's messages.
		isSeeking = false;
		lastPlaySecond = -1;
		// The second argument is the parent of getFilesDir(), which is the app's data directory.
		engine = PowerEngine.create(contentUri.toString(), context.getFilesDir().getParent(), (byte) 0, BUFFER_TIME, null,
				surface, glSurface);
		// A failed create is reported as an error message rather than thrown; engine stays null,
		// so every later control call does nothing.
		if (engine == null) {
			mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_ONERROR);
			return;
		}
		engine.setOnErrorListener(this);
		engine.setOnCompletionListener(this);
		engine.setOnBufferingUpdateListener(this);
		engine.setOnPlayTimeListener(this);
		engine.setOnVideoSizeListener(this);
		engine.setRenderParam("STAGEFRIGHT", "OVERLAY_FORMAT_DEFAULT", "RGBX");
		engine.start(position > 0 ? (int) position : -1);
	}

	@Override
	public int getCurrentPosition() {
		return engine == null ? 0 : engine.getCurrentPosition();
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public int getVideoHeigth() {
		return videoHeight;
	}

	@Override
	public void stop() {
		if (engine != null) {
			engine.stop();
		}
	}

	@Override
	public void pause() {
		if (engine != null) {
			engine.pause();
		}
	}

	@Override
	public void suspend() {
		if (engine != null) {
			engine.suspend();
		}
	}

	@Override
	public void release() {
		if (engine != null) {
			engine.release();
		}
	}

	@Override
	public void resume(boolean autoStart) {
		if (engine != null) {
			// With autoStart false only resume is called; true also calls start(-1), the same
			// start without a position that start() uses.
			engine.resume();
			if (autoStart) {
				engine.start(-1);
			}
		}
	}

	@Override
	public void start() {
		if (engine != null) {
			engine.start(-1);
		}
	}

	@Override
	public int seekTo(int position) {
		if (engine != null) {
			// The flag is set before seeking so that the end of buffering that follows is reported
			// as a seek completion. The position is returned as given, even when there is no
			// engine.
			isSeeking = true;
			engine.seekTo(position);
		}
		return position;
	}

	/**
	 * Time-shift inside a live slot: the live URL gets the chosen moment as seek=&lt;epoch ms&gt;,
	 * and content_position is that moment's distance from the slot start in seconds.
	 */
	@Override
	public Map<String, String> changeLivePlayUrl(String liveUrl, long slotStart, long slotEnd, float progress, int maxProgress) {
		// The long span times progress is worked out in float, then divided and cut to long.
		// Example: slotStart 1000000, slotEnd 4600000, progress 30 of 100 gives 1000000 + 3600000
		// * 30 / 100 = 2080000, and content_position (2080000 - 1000000) / 1000 = 1080.
		long seekTime = slotStart + (long) ((slotEnd - slotStart) * progress / maxProgress);
		Map<String, String> playMap = new HashMap<String, String>();
		// '&' is used when the URL already has a query, '?' otherwise.
		playMap.put("live_seek_url", liveUrl + (liveUrl.contains("?") ? "&" : "?") + "seek=" + seekTime);
		playMap.put("content_position", String.valueOf((seekTime - slotStart) / 1000));
		return playMap;
	}

	@Override
	public void start(long pPosition) {
		if (engine != null) {
			engine.start((int) pPosition);
		}
	}

	@Override
	public boolean isPlaying() {
		return engine != null && engine.isPlaying();
	}

	@Override
	public long duration() {
		return engine == null ? 0 : engine.getDuration();
	}

	@Override
	public void onError(PowerEngine engine, int what, int extra) {
		// what and extra are dropped; the handler only learns that an error happened.
		mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_ONERROR);
	}

	@Override
	public void onCompletion(PowerEngine engine) {
		mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_ONCOMPLETION);
	}

	@Override
	public void onBufferingBegin(PowerEngine engine) {
		mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_ONBUFFERINGBEGIN);
	}

	@Override
	public void onBufferingUpdate(PowerEngine engine, int percent) {
		// The percent is not forwarded; whoever handles the message has to ask the player for
		// state.
		mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_ONBUFFERINGUPDATE);
	}

	/**
	 * The end of buffering after a seek is reported as the seek's completion.
	 */
	@Override
	public void onBufferingComplete(PowerEngine engine) {
		mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_ONBUFFERINGUPDATE);
		if (isSeeking) {
			isSeeking = false;
			mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_ONSEEKCOMPLETE);
		} else {
			mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_ONBUFFERINGCOMPLETE);
		}
	}

	/**
	 * Sent at most once per second of play time.
	 */
	@Override
	public void onPlayTime(PowerEngine engine, int playTime) {
		// playTime 1500 and 1999 both give second 1, so only the first of them sends; 2000 gives 2
		// and sends again. Any change counts, so a jump backwards sends too.
		if (playTime / 1000 != lastPlaySecond) {
			lastPlaySecond = playTime / 1000;
			mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_TIME_UPDATE);
		}
	}

	@Override
	public void onVideoSize(PowerEngine engine, int height, int width) {
		// The engine passes height before width, and the fields are filled in that order.
		videoHeight = height;
		videoWidth = width;
		mHandler.sendEmptyMessage(IPlayerManager.PLAY_EVENT_STATE_ONVIDEOSIZECHANGED);
	}
}
