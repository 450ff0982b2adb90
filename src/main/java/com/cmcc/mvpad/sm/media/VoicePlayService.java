/*
 * Keeps one MediaPlayer at a time. playIndex picks an entry and either plays a local path directly
 * or asks the server for the play URL, then playUrl builds a new player and prepares it
 * asynchronously; onPrepared starts play, and onCompletion picks the next entry by play mode.
 * Every state change goes through setState, which records the state, broadcasts it and starts or
 * stops the one-second time ticker. releasePlayer runs before any new player and on every stop
 * path, so isPrepared is true only while player holds a prepared instance.
 */
package com.cmcc.mvpad.sm.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the audio list of the details dialog in the background. It is started with intent_page =
 * {"playContents": PlayerContent}, is driven through PlayerServiceInterface and the MUSIC_PLAY
 * broadcast, and reports through the player_state, playindex and time_update broadcasts.
 */
public class VoicePlayService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final MyLogger logger = MyLogger.getLogger();

	private MediaPlayer player;
	/**
	 * Binder calls check this before touching player, because a player that is still preparing or
	 * has been released must not be queried.
	 */
	private boolean isPrepared = false;
	private int state = IPlayerManager.STATE_INIT;
	private List<Video> videoList;
	private int currentIndex = 0;
	private int playType = GlobalSetting.PLAY_TYPE_VIDEO;
	/**
	 * Set through setPlayTypeModel; 1 by default, so a list plays through once.
	 */
	private int playTypeModel = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver lives from onCreate to onDestroy, so commands can arrive before any list
		// has been given.
		registerReceiver(commandReceiver, new IntentFilter(Contants.MUSIC_PLAY));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or a map without playContents, leaves the current list and playback as
		// they are.
		HttpMapParcelable hmp = intent == null ? null : (HttpMapParcelable) intent.getParcelableExtra("intent_page");
		if (hmp != null && hmp.getParcelMap() != null && hmp.getParcelMap().get("playContents") != null) {
			PlayerContent playContents = (PlayerContent) hmp.getParcelMap().get("playContents");
			videoList = playContents.getVideoList();
			playType = playContents.getPlayType();
			playIndex(playContents.getContentIndex());
		}
		// START_NOT_STICKY: if the process is killed, the service is not recreated until it is
		// started again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(commandReceiver);
		releasePlayer();
		super.onDestroy();
	}

	private final PlayerServiceInterface.Stub binder = new PlayerServiceInterface.Stub() {
		@Override
		public int getCurrentState() {
			return state;
		}

		@Override
		public int getPlayingPosition() {
			// The player is read only when prepared, so 0 comes back while buffering and after a
			// release.
			return isPrepared ? player.getCurrentPosition() : 0;
		}

		@Override
		public int getDuration() {
			return isPrepared ? player.getDuration() : 0;
		}

		@Override
		public void seekTo(int position) {
			if (isPrepared) {
				player.seekTo(position);
			}
		}

		@Override
		public void play(int arg0, int arg1) {
			// Prepared: play on in place. Not prepared but a player exists: it is still preparing
			// and onPrepared will start it, so nothing is done. No player: the current entry is
			// loaded again from the start.
			if (isPrepared) {
				player.start();
				setState(IPlayerManager.STATE_PLAYING);
			} else if (player == null) {
				playIndex(currentIndex);
			}
		}

		@Override
		public void pause() {
			if (isPrepared && player.isPlaying()) {
				player.pause();
				setState(IPlayerManager.STATE_PAUSE);
			}
		}

		@Override
		public void playNext() {
			if (videoList != null && !videoList.isEmpty()) {
				// With 5 entries, index 4 goes to 0; in playPriv, index 0 gives (0 + 5 - 1) % 5 =
				// 4. The size is added before subtracting because % on a negative int gives a
				// negative result in Java.
				playIndex((currentIndex + 1) % videoList.size());
			}
		}

		@Override
		public void playPriv() {
			if (videoList != null && !videoList.isEmpty()) {
				playIndex((currentIndex + videoList.size() - 1) % videoList.size());
			}
		}

		@Override
		public void release() {
			// Only the player goes; the list and index stay, so a later play() starts the current
			// entry again.
			releasePlayer();
			setState(IPlayerManager.STATE_CLOSED);
		}

		@Override
		public void setPlayTypeModel(int model) {
			// Stored as given; any value other than 0 or 2 behaves like 1 in onCompletion.
			playTypeModel = model;
		}
	};

	/**
	 * command "release" stops the player; command "play" plays playUrl, a play request URL such as
	 * an order's answer gives.
	 */
	private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("command");
			if ("release".equals(command)) {
				releasePlayer();
				setState(IPlayerManager.STATE_CLOSED);
			} else if ("play".equals(command)) {
				// playUrl is a request URL, not media, so it goes through requestPlay like a list
				// entry does.
				requestPlay(intent.getStringExtra("playUrl"));
			}
		}
	};

	/**
	 * A local list plays the file path itself; other lists ask the server for the play URL.
	 */
	private void playIndex(int index) {
		// No list, or an index outside it, changes nothing, not even currentIndex.
		if (videoList == null || index < 0 || index >= videoList.size()) {
			return;
		}
		currentIndex = index;
		// playindex goes out before loading so the list can be marked at once; STATE_INIT follows.
		Intent intent = new Intent("playindex");
		intent.putExtra("playindex", index);
		sendBroadcast(intent);
		setState(IPlayerManager.STATE_INIT);
		Video video = videoList.get(index);
		// A local list plays getPlayUrl directly; other types send getParamUrl to the server.
		if (playType == GlobalSetting.PLAY_TYPE_LOCAL) {
			playUrl(video.getPlayUrl());
		} else {
			requestPlay(video.getParamUrl());
		}
	}

	private void requestPlay(String paramUrl) {
		// The current player is released before the request, so the old track stops while the
		// answer is pending; the reply arrives in playHandler.
		releasePlayer();
		HttpBindingAsyncTask task = new HttpBindingAsyncTask(playHandler, 0, Utils.fomartRequestUrl(paramUrl), 3);
		Controller.getInstance().execute(task);
	}

	/**
	 * An empty status plays urls[0].url. Any other status needs an order first: the answer goes
	 * to the activities as do_order, which plays it through MUSIC_PLAY once ordered.
	 */
	private Handler playHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 with a non-null obj is taken as an answer; anything else becomes
			// STATE_ERROR.
			if (msg.what != 1 || msg.obj == null) {
				setState(IPlayerManager.STATE_ERROR);
				return;
			}
			Map<String, Object> playData = (Map<String, Object>) msg.obj;
			// A missing status counts as empty, which means the track can play now.
			String status = playData.containsKey("status") ? (String) playData.get("status") : "";
			if ("".equals(status)) {
				List<Map<String, Object>> urls = (List<Map<String, Object>>) playData.get("urls");
				if (urls != null && !urls.isEmpty()) {
					// Only the first URL is tried.
					playUrl((String) urls.get(0).get("url"));
				} else {
					setState(IPlayerManager.STATE_ERROR);
				}
			} else {
				Map<String, Object> bindData = new HashMap<String, Object>();
				// bind_data is added to the answer map itself, and that map is passed on by key
				// through HttpMapParcelable, so a receiver in this process sees the very same map.
				bindData.put("action", "action_audio_play");
				playData.put("bind_data", bindData);
				Map<String, Object> orderMap = new HashMap<String, Object>();
				orderMap.put("order_data", playData);
				HttpMapParcelable hmp = new HttpMapParcelable();
				hmp.setParcelMap(orderMap);
				Intent intent = new Intent("do_order");
				intent.putExtra("do_order", hmp);
				// No state is set here; requestPlay already released the player, and it stays
				// released until a play command arrives.
				sendBroadcast(intent);
			}
		}
	};

	private void playUrl(String url) {
		// Any previous player is released first so only one exists; the listeners are set before
		// prepareAsync so onPrepared cannot be missed.
		releasePlayer();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(url);
			player.prepareAsync();
			setState(IPlayerManager.STATE_BUFFER);
		} catch (Exception e) {
			logger.e(e);
			releasePlayer();
			setState(IPlayerManager.STATE_ERROR);
		}
	}

	private void releasePlayer() {
		// The ticker is stopped first, so no time_update follows a release.
		timeHandler.removeCallbacks(timeUpdate);
		isPrepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(int newState) {
		state = newState;
		Intent intent = new Intent("player_state");
		intent.putExtra("player_state", newState);
		sendBroadcast(intent);
		// Every state change cancels the ticker and only PLAYING restarts it, one second later, so
		// pause, buffering and errors all stop time_update.
		timeHandler.removeCallbacks(timeUpdate);
		if (newState == IPlayerManager.STATE_PLAYING) {
			timeHandler.postDelayed(timeUpdate, 1000);
		}
	}

	private final Handler timeHandler = new Handler();

	/** time_update goes out every second while playing. */
	private final Runnable timeUpdate = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent("time_update"));
			// Reposts itself; only the removeCallbacks in setState and releasePlayer end the
			// chain.
			timeHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The flag is set before the PLAYING broadcast, so getPlayingPosition and getDuration
		// answer as soon as play is announced.
		isPrepared = true;
		mp.start();
		setState(IPlayerManager.STATE_PLAYING);
	}

	/**
	 * Play mode 0 repeats the track, 1 goes on to the next and stops after the last, 2 goes on and
	 * wraps to the first. A live stream just stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		int size = videoList == null ? 0 : videoList.size();
		// With 3 entries and mode 1, indexes 0 and 1 go on to the next and index 2 stops; mode 2
		// at index 2 goes to (2 + 1) % 3 = 0. A live stream stops in every mode, even mode 0.
		if (playType != GlobalSetting.PLAY_TYPE_LIVE && playTypeModel == 0) {
			mp.seekTo(0);
			mp.start();
		} else if (playType != GlobalSetting.PLAY_TYPE_LIVE && size > 0 && (playTypeModel == 2 || currentIndex < size - 1)) {
			playIndex((currentIndex + 1) % size);
		} else {
			setState(IPlayerManager.STATE_STOPED);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		releasePlayer();
		setState(IPlayerManager.STATE_ERROR);
		return true;
	}
}
