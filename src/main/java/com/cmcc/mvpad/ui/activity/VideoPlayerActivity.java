/*
 * Plays video full screen for local files (including ones still downloading), single items,
 * episode lists, replays and timed live schedules. It drives an IPlayer created in setupView
 * through a SurfaceView, and the surface's creation triggers open. Player events reach
 * playerHandler, which switches between the loading layer and the control layer. The loading layer
 * has a bouncing strip moved by updateProcessBarHandler. The control layer's buttons and seek bar
 * drive pause, seeks, episode changes and live time-shift. A one-second timeUpdateHandler loop
 * calls setProgress to mirror position, remaining time and download progress on a 0..1000 bar,
 * while mHandler fades the pad and polls the volume. Fields such as currentVideo,
 * currentPlayIndex, currentPlayPostion and isSeekFlag link these paths, and saveToHistory records
 * the position on pause and completion.
 */
package com.cmcc.mvpad.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.model.History;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.sm.download.FileDownloader;
import com.cmcc.mvpad.sm.media.HuaweiPlayer;
import com.cmcc.mvpad.sm.media.IPlayer;
import com.cmcc.mvpad.sm.media.IPlayerManager;
import com.cmcc.mvpad.sm.media.MediaUtils;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.ui.adapter.MediaPlayListAdapter;
import com.cmcc.mvpad.ui.dialog.PlayListDialog;
import com.cmcc.mvpad.ui.dialog.VolumeDialog;
import com.cmcc.mvpad.ui.view.MediaSurfaceView;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own surface callback, so surfaceCreated is where playback first opens. It is also
 * the touch listener of the base layout, so double taps reach the gesture detector.
 */
public class VideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnTouchListener {

	private MyLogger logger = MyLogger.getLogger();

	/**
	 * What value of the loading-animation message: open posts it, each tick reposts it after 100
	 * ms, and onPlayerStart, showErrorPage and onDestroy remove it.
	 */
	private static final int LOADING_PROGRAM = 0;
	/**
	 * Delay before the control pad fades out; each showControlPad, and each deferred hide,
	 * re-posts FADE_OUT this far ahead.
	 */
	private static final long VIEW_TIMEOUT = 5000;
	private static final int FADE_OUT = 1;
	private static final int REFRESH_VOLUME = 2;
	/**
	 * Scale of the seek bar: positions map as MAX_LENGTH * position / duration, so 30000 of 120000
	 * gives 250. Several formulas below use the literal 1000 for the same scale.
	 */
	private static final int MAX_LENGTH = 1000;

	/** 播放类型 */
	private int playType = GlobalSetting.PLAY_TYPE_VIDEO;

	/**
	 * Bar value of the last drag, on the 0..1000 scale. onProgressChanged writes it for non-live
	 * content, and for live time-shift it is read from the bar; it is -1 until a drag happens.
	 */
	private float currentProgress = -1;
	/** 比例切换 ：true 全屏 false 默认 */
	private boolean isDefaultDisplay = false;

	private IPlayer mPlayer;
	private DisplayMetrics dm;
	private MediaSurfaceView surface;
	private SurfaceHolder surfaceHolder;
	/** 开始播放加载背景 */
	private RelativeLayout playerBuffLayout;
	/** 控制条容器布局 */
	private RelativeLayout playerBaseLayout;
	/** 控制条布局 */
	private RelativeLayout controlPad;
	/** 切换全屏幕按钮 */
	private ImageView mChangeSizeButton;
	/** 下一个按钮 */
	private ImageView mNextButton;
	/** 播放按钮 */
	private ImageView mPlayButton;
	/** 上一个按钮 */
	private ImageView mPreviousButton;
	/** 列表按钮 */
	private ImageView mChooseButton;
	/** 音量按钮 */
	private ImageView mVolume;
	/** 进度条 */
	private ProgressBar mProgress;
	/** 总的时间 */
	private TextView mTotalTime;
	/** 当前时间 */
	private TextView mCurrentTime;
	/** 打开网页按钮 */
	private ImageView mJumpTpWeb;
	/**
	 * Text on the loading layer showing loadingText, which is either the waiting message or the
	 * load-error message.
	 */
	private TextView loadingInfo;
	/**
	 * Strip animated sideways by changing its left margin through layoutParams.
	 */
	private ImageView processBar;

	/**
	 * True while showControlPad has the pad on screen; hideControlPad only hides when this is set.
	 */
	private boolean isControlPadShow = false;
	/**
	 * Set while a control click or a seek-bar drag is handled, so a fade-out arriving meanwhile is
	 * rescheduled instead of hiding the pad.
	 */
	private boolean isControlPadAlive = false;
	/**
	 * 当前播放时间
	 */
	private long currentPlayPostion = -1;
	/** 视频列表集合 */
	private List<Video> videoList;

	/** 当前视频 */
	private Video currentVideo;
	/** 当前节目节目索引 */
	private int currentPlayIndex = 0;

	/**
	 * Parcelled request from the intent; setupData copies its type, series flag, list and index
	 * into fields.
	 */
	private PlayerContent playContents;
	/**
	 * URL handed to open. A live time-shift opens a separate seek URL while this one keeps the
	 * live stream, so reopening it returns to live.
	 */
	private String playUrl;
	private String programName;
	/** 正在跳转播放位置 */
	private boolean isSeekFlag = false;

	/**
	 * Layout params of processBar; the animation changes leftMargin and reapplies them on each
	 * tick.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/** 进度条移动距离 */
	private int processOffset = 0;
	/**
	 * Direction of the loading strip, flipped at the ends of its 0 to 180 travel.
	 */
	private boolean isLeftToRight = true;

	/** 是否为剧集（多集列表） */
	private boolean isDarma = false;
	/**
	 * Animation ticks since the last onBufferStart. Past 600 ticks at 100 ms each, about a minute,
	 * the load counts as failed.
	 */
	private int loadTimes = 0;

	private Context context;
	private GestureDetector gestrueDetector;
	private MediaPlayListAdapter playListAdapter;
	private Dialog playListDialog;
	private VolumeDialog volumeDialog;
	/**
	 * Start and end of the current live entry as epoch milliseconds on the server's date, set by
	 * getCurrentLive. A zero span means a live item without a usable schedule and disables the
	 * bar.
	 */
	private long trueStart = 0;
	private long trueEnd = 0;
	/**
	 * Length reported by the player and refreshed by setProgress. The ten-percent skips and drag
	 * targets use it, so it is 0 until the first progress tick.
	 */
	private long duration = 0;
	/**
	 * Remaining time, duration minus position, which mTotalTime shows.
	 */
	private long leaveTime = 0;
	private String loadingText = "";
	/** 时移播放时，拖住后存储的直播资源点 */
	private long currentSeekLivePlayPosition = 0;
	/**
	 * True while a live item plays from a time-shift seek URL instead of the live stream.
	 * setProgress then draws the seek position and returns to live once it catches up.
	 */
	private boolean liveSeekFlag = false;
	/**
	 * False between buffering begin and buffering complete, so the time-shift counter only
	 * advances while media actually plays.
	 */
	private boolean liveSeekBuff = true;
	/**
	 * Set by doSuspend in onPause. surfaceCreated then skips open, so the suspended player is
	 * kept; doPlay clears it.
	 */
	private boolean isSuspend = false;
	/**
	 * Download being watched while it is still being written. It is taken from
	 * FileDownloader.playItem when the play URL contains .tmp-.
	 */
	private DownloadItem downloadItem;
	/**
	 * Turns on the download limits: seeks and skips stop short of the downloaded share, and
	 * playback pauses on reaching it.
	 */
	private boolean isPlayOnDownloading = false;

	/**
	 * Shared by the play-list and volume dialogs. The pad is made visible again, and
	 * hideControlPad then either hides it or reschedules the fade.
	 */
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			controlPad.setVisibility(View.VISIBLE);
			hideControlPad();
		}
	};

	/**
	 * Window flags and the no-title feature come before init, which receives the layout, because
	 * Android honours requestWindowFeature only before content is added. The global audio-play
	 * state is reset to none.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dm = getDevicesDisplayMetrics();
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Double taps on the base layout toggle between fit and fill sizing, like the size button.
		gestrueDetector = new GestureDetector(new DoubleTapGesture());
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		context = this;
		init(R.layout.p_player);

		GlobalSetting.audioPlayContent = null;
		GlobalSetting.isAudioPlaying = false;

	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		// Without this extra, or without a "playContents" entry, every field keeps its default and
		// playUrl stays null, which open shows as a load error.
		HttpMapParcelable hmp = (HttpMapParcelable) getIntent().getParcelableExtra("intent_page");
		if (hmp != null) {
			if (hmp.getParcelMap() != null && hmp.getParcelMap().containsKey("playContents")) {
				playContents = (PlayerContent) hmp.getParcelMap().get("playContents");
			}
			if (playContents != null) {
				playType = playContents.getPlayType();

				isDarma = playContents.isDarma();

				currentPlayPostion = 0;
				if (playType == GlobalSetting.PLAY_TYPE_LOCAL) {
					// Local files start in fill mode, where the frame covers the whole screen.
					isDefaultDisplay = true;
					videoList = playContents.getVideoList();
					currentPlayIndex = playContents.getContentIndex();
					// The index is only checked against the upper bound; an out-of-range index
					// leaves currentVideo null and nothing to play.
					if (videoList != null && videoList.size() > 0 && currentPlayIndex < videoList.size()) {
						currentVideo = videoList.get(currentPlayIndex);
					}
					if (currentVideo != null) {
						playUrl = currentVideo.getPlayUrl();
						programName = currentVideo.getName();
					}
				} else if (playType == GlobalSetting.PLAY_TYPE_VIDEO || playType == GlobalSetting.PLAY_TYPE_LIVE_BACK) {
					videoList = playContents.getVideoList();
					currentPlayIndex = playContents.getContentIndex();
					logger.d(">>>>>>>>>>>> currentPlayIndex = " + currentPlayIndex);
					if (videoList != null && videoList.size() > 0 && currentPlayIndex < videoList.size()) {
						currentVideo = videoList.get(currentPlayIndex);
					}
					if (currentVideo != null) {
						playUrl = currentVideo.getPlayUrl();
						programName = currentVideo.getName();
					}

				} else if (playType == GlobalSetting.PLAY_TYPE_LIVE) {
					videoList = playContents.getVideoList();
					// Live content picks its entry by the server clock instead of by index.
					getCurrentLive();

				}
			}
		}
		if (currentVideo != null) {
			// The stored play position is cast to int before it becomes the start position passed
			// to open.
			currentPlayPostion = (int) currentVideo.getPlayPosition();
		}
		// A play URL containing .tmp- marks a file still being downloaded, so the shared playItem
		// becomes its download record.
		if (playUrl != null && playUrl.contains(".tmp-")) {
			isPlayOnDownloading = true;
			downloadItem = FileDownloader.playItem;
		}
	}

	@Override
	protected void setupView() {

		playerBuffLayout = (RelativeLayout) findViewById(R.id.player_end_include);
		playerBaseLayout = (RelativeLayout) findViewById(R.id.player_base_layout);
		playerBaseLayout.setOnTouchListener(this);
		playerBaseLayout.setFocusable(true);
		playerBaseLayout.setLongClickable(true);
		playerBaseLayout.setClickable(true);
		playerBaseLayout.setOnClickListener(onPlayerClickListener);

		controlPad = (RelativeLayout) findViewById(R.id.player_control_pad);
		controlPad.setOnClickListener(onPlayerClickListener);

		mChangeSizeButton = (ImageView) findViewById(R.id.player_change_size);
		mPreviousButton = (ImageView) controlPad.findViewById(R.id.previousPro);
		mPlayButton = (ImageView) controlPad.findViewById(R.id.playPro);
		mNextButton = (ImageView) controlPad.findViewById(R.id.nextPro);
		mChooseButton = (ImageView) controlPad.findViewById(R.id.choosePro);
		mVolume = (ImageView) controlPad.findViewById(R.id.player_volume);
		mProgress = (ProgressBar) controlPad.findViewById(R.id.media_progress);
		mCurrentTime = (TextView) findViewById(R.id.time_current);
		mTotalTime = (TextView) findViewById(R.id.total_time);

		mPreviousButton.setOnClickListener(onPlayerClickListener);
		mPlayButton.setOnClickListener(onPlayerClickListener);

		mNextButton.setOnClickListener(onPlayerClickListener);
		mChooseButton.setOnClickListener(onPlayerClickListener);
		mVolume.setOnClickListener(onPlayerClickListener);
		mChangeSizeButton.setOnClickListener(onPlayerClickListener);

		mProgress.setMax(MAX_LENGTH);

		// Drags are only handled when the layout's bar is a SeekBar; a plain ProgressBar only
		// displays.
		if (mProgress instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}

		surface = (MediaSurfaceView) findViewById(R.id.player_view);
		surface.setZOrderOnTop(false);
		surfaceHolder = surface.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		// The surface buffer starts at screen size; setVideoSize later sets it to the scaled video
		// size.
		surfaceHolder.setFixedSize(dm.widthPixels, dm.heightPixels);
		// Registering the callback is what starts playback, because surfaceCreated calls open.
		surfaceHolder.addCallback(this);

		mJumpTpWeb = (ImageView) playerBuffLayout.findViewById(R.id.play_more);
		mJumpTpWeb.setOnClickListener(onPlayerClickListener);
		ImageView playBack = (ImageView) playerBuffLayout.findViewById(R.id.preplay_back);

		playBack.setOnClickListener(onPlayerClickListener);

		playerBaseLayout.setVisibility(View.VISIBLE);
		// Single items have no episode list, so the list button is shown disabled.
		if (!isDarma) {
			mChooseButton.setBackgroundResource(R.drawable.choose_enable);
			mChooseButton.setEnabled(false);
		}

		if (playType == GlobalSetting.PLAY_TYPE_LIVE) {
			mNextButton.setBackgroundResource(R.drawable.next_enable);
			mNextButton.setEnabled(false);
			mPreviousButton.setBackgroundResource(R.drawable.previous_enable);
			mPreviousButton.setEnabled(false);

			// A zero span is what getCurrentLive leaves when it falls back to the first entry.
			// Times then read 00:00 and the bar is locked; otherwise the entry's schedule times
			// are shown.
			if (trueEnd - trueStart == 0) {
				mCurrentTime.setText("00:00");
				mTotalTime.setText("00:00");
				mProgress.setEnabled(false);
			} else {
				mCurrentTime.setText(currentVideo.getStartTime());
				mTotalTime.setText(currentVideo.getEndTime());
			}

		} else if (playType == GlobalSetting.PLAY_TYPE_LOCAL && isPlayOnDownloading) {
			mProgress.setEnabled(false);
			mNextButton.setBackgroundResource(R.drawable.next_enable);
			mNextButton.setEnabled(false);
			mPreviousButton.setBackgroundResource(R.drawable.previous_enable);
			mPreviousButton.setEnabled(false);
		}

		loadingInfo = (TextView) findViewById(R.id.play_program_name);

		processBar = (ImageView) findViewById(R.id.startplay_process_bar);
		layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.startplay_process_bar).getLayoutParams();

		// The player reports its events to playerHandler, and it has to exist before
		// surfaceCreated calls open.
		mPlayer = new HuaweiPlayer();
		mPlayer.initPlayer(playerHandler, context);
	}

	@Override
	protected void onRestart() {
		logger.d(">>>>>>>>>>>>>>>>>>>>>> onRestart ");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		logger.d(">>>>>>>>>>>>>>>>>>>>>> onStart ");
		super.onStart();
	}

	@Override
	protected void onResume() {
		logger.d(">>>>>>>>>>>>>>>>>>>>>> onResume  isSuspend = " + isSuspend);

		super.onResume();
	} 

	@Override
	protected void onPause() {
		logger.d(">>>>>>>>>>>>>>>>>>>>>> onPause ");
		// Stops the one-second progress loop so it does not read a player that is being released
		// or suspended.
		if (timeUpdateHandler != null && timeUpdateHandler.hasMessages(1010)) {
			timeUpdateHandler.removeMessages(1010);
		}
		// History is saved before the player is released or suspended, so the last position is
		// kept. playType 2, or a screen that is finishing, releases the player fully; other types
		// suspend only in status 2 or 3.
		if (mPlayer != null) {
			saveToHistory();
			if (playType == GlobalSetting.PLAY_TYPE_LIVE || isFinishing()) {
				mPlayer.release();
				mPlayButton.setBackgroundResource(R.drawable.btn_player_pause);
			} else {
				if (mPlayer.getCurrentStatus() == IPlayerManager.STATE_PLAYING || mPlayer.getCurrentStatus() == IPlayerManager.STATE_PAUSE) {
					doSuspend();
				}
			}
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		logger.d(">>>>>>>>>>>>>>>>>>>>>> onStop ");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		logger.d(">>>>>>>>>>>>>>>>>>>>>> onDestroy ");
		// Stops the loading animation so no tick reaches a finished screen.
		if (updateProcessBarHandler != null) {
			updateProcessBarHandler.removeMessages(LOADING_PROGRAM);
		}
		// A finished download goes to the downloader's completion step, while an unfinished one is
		// only marked as no longer playing. Either way the shared playItem is cleared.
		if (isPlayOnDownloading && downloadItem != null) {

			if (downloadItem.getState() == DownloadItem.DOWNLOAD_STATUS_FINISHED) {
				FileDownloader.getInstance(this).onPlayComplete(downloadItem);
			} else {
				downloadItem.setPlaying(false);
			}

			FileDownloader.playItem = null;
		}
		super.onDestroy();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		logger.d(">>>>>>>>>>>>>>>>>>>>>> surfaceChanged ");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logger.d(">>>>>>>>>>>>>>>>>> surfaceCreated isSuspend = " + isSuspend);
		surfaceHolder = holder;

		// After a suspend the recreated surface does not reopen the stream; in this class only
		// doPlay, reached from the play button, resumes it.
		if (!isSuspend) {
			open(playUrl);
		}
	}

	/**
	 * Opens the URL at currentPlayPostion and switches to the loading layer with the animation
	 * running; the layer stays until a buffering-complete or seek-complete event runs
	 * onPlayerStart. A null or empty URL instead shows the program name with the load-error text
	 * and starts no animation, so no timeout follows.
	 */
	private void open(String playUrl) {
		if (playUrl != null && !"".equals(playUrl)) {
			// The previous stream is released before a new one is opened on the same surface.
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer.openVideo(Uri.parse(playUrl), playType, currentPlayPostion, surface, null);
			findViewById(R.id.media_loading).setVisibility(View.VISIBLE);
			loadingText = getString(R.string.player_media_loading) + "  " + programName + "  " + getString(R.string.player_media_waitting);
			onBufferStart();
			updateProcessBarHandler.sendEmptyMessage(LOADING_PROGRAM);

			// Marks the download as being played; onDestroy undoes this.
			if (isPlayOnDownloading && downloadItem != null) {
				downloadItem.setPlaying(true);
			}

		} else {
			findViewById(R.id.media_loading).setVisibility(View.INVISIBLE);
			if (programName == null) {
				programName = "";
			}

			loadingText = programName + "  " + getString(R.string.player_load_error);
			onBufferStart();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		logger.d(">>>>>>>>>>>>>>>>>>>>>> surfaceDestroyed ");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the base layout goes through the detector, and its result tells the view
		// whether the event was consumed.
		return gestrueDetector.onTouchEvent(event);
	}

	private class DoubleTapGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			logger.d("MyGesture  onDoubleTap");
			isDefaultDisplay = !isDefaultDisplay;
			setupVideoSize();

			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			return super.onDoubleTapEvent(e);
		}
	}

	/**
	 * Used by the ten-percent skip buttons. isSeekFlag stops setProgress from overwriting the
	 * target, and the labels and bar move at once. The bar and skip buttons stay disabled until a
	 * seek-complete event runs onPlayerStart. newPos must fit in an int, since it is parsed as
	 * one.
	 */
	private void seekToNewPosition(long newPos) {
		logger.d(" previousPro  newposition = " + newPos);
		isSeekFlag = true;
		currentPlayPostion = newPos;
		if (timeUpdateHandler != null && timeUpdateHandler.hasMessages(1010)) {
			timeUpdateHandler.removeMessages(1010);
		}
		mPlayer.seekTo(Integer.parseInt(String.valueOf(newPos)));
		logger.d("#################### " + MediaUtils.stringForTime(newPos));

		if (duration > 0) {
			// Guarded against a zero duration; for example, newPos 90000 of 600000 draws 150.
			mProgress.setProgress((int) (MAX_LENGTH * newPos / duration));
		}
		mCurrentTime.setText(MediaUtils.stringForTime(newPos));
		mTotalTime.setText(MediaUtils.stringForTime((duration - newPos)));
		mProgress.setEnabled(false);

		mNextButton.setBackgroundResource(R.drawable.next_enable);
		mNextButton.setEnabled(false);
		mPreviousButton.setBackgroundResource(R.drawable.previous_enable);
		mPreviousButton.setEnabled(false);
	}

	View.OnClickListener onPlayerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every control except the base layout holds the pad open while its handler runs; the
			// flag is cleared again at the end.
			if (v.getId() != R.id.player_base_layout) {
				isControlPadAlive = true;
			}
			switch (v.getId()) {
			case R.id.previousPro:
				// A series moves one episode back and saves the current one first; a single item
				// jumps back a tenth of the duration.
				if (isDarma) {
					if (currentPlayIndex >= 1) {
						currentPlayIndex--;
						if (currentPlayIndex >= 0 && currentPlayIndex < videoList.size()) {
							MediaUtils.saveToList(currentVideo);
							currentVideo = videoList.get(currentPlayIndex);
							playChooseVideo(currentVideo);
						}
					}
				} else {
					// Example: with duration 600000 at position 30000, the target is -30000,
					// clamped to 0.
					long newposition = currentPlayPostion - duration / 10;
					logger.d(" previousPro  newposition = " + newposition);
					if (newposition <= 0) {
						newposition = 0;
					}
					seekToNewPosition(newposition);
				}
				break;
			case R.id.playPro:
				// Live streams are not paused: the button releases the stream, and a later press
				// reopens it through rePlay.
				if (mPlayer.getCurrentStatus() == IPlayerManager.STATE_PLAYING) {
					if (playType == GlobalSetting.PLAY_TYPE_LIVE) {
						doRelease();
					} else {
						doPause();
					}
				} else {
					if (playType == GlobalSetting.PLAY_TYPE_LIVE) {
						rePlay();
					} else {
						doPlay();
					}
					// Progress updates restart one second later, once play has begun.
					if (timeUpdateHandler != null) {
						if (timeUpdateHandler.hasMessages(1010)) {
							timeUpdateHandler.removeMessages(1010);
						}
						timeUpdateHandler.sendEmptyMessageDelayed(1010, 1000);
					}
				}
				break;
			case R.id.nextPro:
				if (isDarma) {
					if (currentPlayIndex < videoList.size() - 1) {
						currentPlayIndex++;
						if (currentPlayIndex >= 0 && currentPlayIndex < videoList.size()) {
							MediaUtils.saveToList(currentVideo);
							currentVideo = videoList.get(currentPlayIndex);
							playChooseVideo(currentVideo);
						}
					}
				} else {
					long newposition = currentPlayPostion + duration / 10;
					// While downloading, a skip landing within 5 of the downloaded share is
					// ignored. For example, with duration 600000 at 50 percent, targets of 299995
					// or more are dropped.
					if (isPlayOnDownloading && downloadItem != null) {
						if (newposition >= duration * downloadItem.getProgress() / 100 - 5) {
							return;
						}
					}
					if (newposition > duration) {
						newposition = duration;
					}
					seekToNewPosition(newposition);
				}
				break;
			case R.id.choosePro:
				if (isDarma) {
					showPlayList();
				}

				break;
			case R.id.player_base_layout:
				// Taps on the video toggle the pad.
				if (!isControlPadShow) {
					showControlPad();
				} else {
					hideControlPad();
				}
				break;
			case R.id.play_more:
				jumpToWeb();
				break;
			case R.id.player_volume:
				showVolueDialog();
				break;
			case R.id.preplay_back:
				goBack();
				break;
			case R.id.player_change_size:
				isDefaultDisplay = !isDefaultDisplay;
				setupVideoSize();
				break;
			default:
				break;
			}
			isControlPadAlive = false;
		}
	};
	/**
	 * FADE_OUT hides the pad. REFRESH_VOLUME re-reads the music stream volume every 50 ms for the
	 * icon, from showControlPad until hideControlPad removes it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FADE_OUT:
				hideControlPad();
				break;
			case REFRESH_VOLUME:
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				setVolumeLevel(level);
				mHandler.sendEmptyMessageDelayed(REFRESH_VOLUME, 50);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Shows the pad if it is hidden and starts the volume polling. It then restarts the fade timer
	 * on every call, so each call keeps the pad up for VIEW_TIMEOUT more.
	 */
	private void showControlPad() {
		if (controlPad.getVisibility() != View.VISIBLE) {
			isControlPadAlive = false;
			isControlPadShow = true;
			controlPad.setVisibility(View.VISIBLE);
			mChangeSizeButton.setVisibility(View.VISIBLE);
			mHandler.removeMessages(REFRESH_VOLUME);
			mHandler.sendEmptyMessage(REFRESH_VOLUME);

		}

		mHandler.removeMessages(FADE_OUT);
		Message msg = mHandler.obtainMessage(FADE_OUT);
		mHandler.sendMessageDelayed(msg, VIEW_TIMEOUT);
		setupVideoSize();
	}

	private void hideControlPad() {
		// The pad is not hidden while a dialog is open; the dialog's dismiss listener calls back
		// here.
		if ((volumeDialog == null || !volumeDialog.isShowing()) && (playListDialog == null || !playListDialog.isShowing())) {
			// If the pad is already hidden or a control is holding it, the fade is rescheduled
			// instead.
			if (isControlPadShow && !isControlPadAlive) {
				controlPad.setVisibility(View.INVISIBLE);
				mChangeSizeButton.setVisibility(View.INVISIBLE);
				isControlPadShow = false;
				mHandler.removeMessages(REFRESH_VOLUME);
			} else {
				mHandler.removeMessages(FADE_OUT);
				Message msg = mHandler.obtainMessage(FADE_OUT);
				mHandler.sendMessageDelayed(msg, VIEW_TIMEOUT);
			}
		}
	}

	/**
	 * Scales the player's video size to the screen by aspect ratio. With isDefaultDisplay false
	 * the whole frame fits inside the screen; with true it fills the screen and overflows on the
	 * other axis. Example on 1280x800 (1.6) with 640x480 (1.33): fit gives 1066x800, fill gives
	 * 1280x960.
	 */
	private void setupVideoSize() {

		if (mPlayer != null) {
			int videoWidth = mPlayer.getVideoWidth();
			int videoHeigth = mPlayer.getVideoHeigth();
			// Returns early while the player reports no video height, which also avoids dividing
			// by zero.
			if (videoHeigth <= 0 || dm.heightPixels <= 0) {
				return;
			}
			float fVideo = (float) videoWidth / (float) videoHeigth;
			float fDm = (float) dm.widthPixels / (float) dm.heightPixels;
			if (!isDefaultDisplay) {
				if (fVideo < fDm) {
					videoWidth = (dm.heightPixels * videoWidth) / videoHeigth;
					videoHeigth = dm.heightPixels;
				} else {
					videoHeigth = (dm.widthPixels * videoHeigth) / videoWidth;
					videoWidth = dm.widthPixels;
				}
				setVideoSize(surface, videoWidth, videoHeigth);
				mChangeSizeButton.setBackgroundResource(R.drawable.btn_player_full_screen);
			} else {
				if (fVideo < fDm) {
					videoHeigth = (dm.widthPixels * videoHeigth) / videoWidth;
					videoWidth = dm.widthPixels;
				} else {
					videoWidth = (dm.heightPixels * videoWidth) / videoHeigth;
					videoHeigth = dm.heightPixels;
				}
				setVideoSize(surface, videoWidth, videoHeigth);
				mChangeSizeButton.setBackgroundResource(R.drawable.btn_player_normal_screen);
			}
		}
	}

	/**
	 * Applies the size to the view's layout params, to the view's own surface size and, when it is
	 * a SurfaceView, to the holder's buffer.
	 */
	private void setVideoSize(MediaSurfaceView view, int width, int height) {
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = width;
			params.height = height;
			view.setLayoutParams(params);
			view.setSurfaceSize(width, height);
			if (view instanceof SurfaceView) {
				view.getHolder().setFixedSize(width, height);
			}
		}
	}

	/**
	 * Resumes the player unless it is in error, clears isSuspend, and re-enables the bar and skip
	 * buttons except for live or still-downloading content. In error it only shows a message.
	 */
	private void doPlay() {
		if (mPlayer != null && mPlayer.getCurrentStatus() != IPlayerManager.STATE_ERROR) {
			mPlayer.start();
			isSuspend = false;
			if (!isPlayOnDownloading && playType != GlobalSetting.PLAY_TYPE_LIVE) {
				mProgress.setEnabled(true);
			}
			mPlayButton.setBackgroundResource(R.drawable.btn_player_play);

			if (playType != GlobalSetting.PLAY_TYPE_LIVE && !isPlayOnDownloading) {
				mNextButton.setBackgroundResource(R.drawable.btn_player_next);
				mNextButton.setEnabled(true);
				mPreviousButton.setBackgroundResource(R.drawable.btn_player_previous);
				mPreviousButton.setEnabled(true);
			}
		} else {
			showMsg(R.string.player_error);
		}
	}

	/**
	 * Pauses and locks the bar and skip buttons; doPlay or onPlayerStart unlocks them.
	 */
	private void doPause() {
		if (mPlayer != null) {
			mPlayer.pause();

			mPlayButton.setBackgroundResource(R.drawable.btn_player_pause);
			mProgress.setEnabled(false);

			mPreviousButton.setBackgroundResource(R.drawable.previous_enable);
			mPreviousButton.setEnabled(false);
			mNextButton.setBackgroundResource(R.drawable.next_enable);
			mNextButton.setEnabled(false);

		}
	}

	private void doRelease() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayButton.setBackgroundResource(R.drawable.btn_player_pause);
		}
	}

	/**
	 * Setting isSuspend here makes surfaceCreated skip open when the screen returns.
	 */
	private void doSuspend() {
		if (mPlayer != null) {
			mPlayer.suspend();
			isSuspend = true;
			mPlayButton.setBackgroundResource(R.drawable.btn_player_pause);
		}

	}

	/**
	 * Reopens playUrl from currentPlayPostion; the play button uses it for live items after a
	 * release.
	 */
	private void rePlay() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		open(playUrl);
	}

	/**
	 * Series episodes have no direct stream: the formatted param URL is requested in the
	 * background, and doPlayHandler plays the reply through playNext. An empty request URL leaves
	 * the player released with nothing opened. Other items open their play URL from the start.
	 */
	private void playChooseVideo(Video video) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		programName = video.getName();

		if (isDarma) {
			String requestUrl = Utils.fomartRequestUrl(video.getParamUrl());
			logger.d("requestUrl = " + requestUrl);
			if (requestUrl != null && !"".equals(requestUrl)) {
				HttpBindingAsyncTask getDownloadUrlTask = new HttpBindingAsyncTask(doPlayHandler, 0, requestUrl, 3);
				Controller.getInstance().execute(getDownloadUrlTask);
			}
		} else {
			if (video != null) {
				playUrl = video.getPlayUrl();
				currentPlayPostion = 0;
				open(playUrl);
			}
		}

	}

	/**
	 * Takes the first entry of the reply's "urls" list, which must not be empty, and copies its
	 * name and URL onto the current list entry. If "requestPlayUrl" is present, it also stores the
	 * param URL. If history then holds that contentId, play resumes at the saved position times
	 * 1000. The updated entry then becomes current and is opened.
	 */
	private void playNext(Map<String, Object> playData) {
		if (playData != null) {
			@SuppressWarnings("unchecked")
			List<Object> contents = (List<Object>) playData.get("urls");
			if (contents != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> content = (Map<String, Object>) contents.get(0);
				if (content != null) {
					if (videoList.size() > 0 && currentPlayIndex < videoList.size()) {
						if (content.containsKey("contentName")) {
							videoList.get(currentPlayIndex).setName((String) content.get("contentName"));
						}
						if (content.containsKey("url")) {
							videoList.get(currentPlayIndex).setPlayUrl((String) content.get("url"));
						}
						if (playData.containsKey("requestPlayUrl")) {
							videoList.get(currentPlayIndex).setParamUrl(Utils.getRequestUrl((String) playData.get("requestPlayUrl")));
							String contentId = Utils.getValue(videoList.get(currentPlayIndex).getParamUrl(), "contentId");

							// Login state picks which history set is searched: 1 when logged in, 0
							// otherwise.
							History history = database.queryHistoryByContentId(GlobalSetting.isLogin ? 1 : 0, contentId);
							if (history != null) {
								videoList.get(currentPlayIndex).setPlayPosition(history.getPlayPosition() * 1000);
							}
						}

						currentVideo = videoList.get(currentPlayIndex);
						programName = currentVideo.getName();
						playUrl = currentVideo.getPlayUrl();
						currentPlayPostion = currentVideo.getPlayPosition();
						open(playUrl);
					}
				}
			}
		}
	}

	/**
	 * Receives the reply to the request posted by playChooseVideo as what 1; a null body is only
	 * logged.
	 */
	private Handler doPlayHandler = new Handler() {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			logger.d("########## Msg.what = " + msg.what);
			switch (msg.what) {
			case 1:
				if (msg.obj == null) {
					logger.i("----- msg.obj == null 请先登录");
					break;
				}
				Map<String, Object> playData = (Map<String, Object>) msg.obj;
				logger.i("****  Map<String, Object> playData = " + playData.toString());
				String orderStatus = "";
				if (playData.containsKey("status")) {
					orderStatus = (String) playData.get("status");
				}
				logger.i("-----订购status = " + orderStatus);
				// An empty status plays at once. Any other status goes to doOrder, with bind_data
				// describing the whole list, the current index, the play type and the series flag.
				if ("".equals(orderStatus)) {
					playNext(playData);
				} else {
					List<Map<String, Object>> playList = new ArrayList<Map<String, Object>>();
					if (videoList != null && !videoList.isEmpty()) {
						for (Video item : videoList) {
							Map<String, Object> playItem = new HashMap<String, Object>();
							playItem.put("contentName", item.getName());
							playItem.put("playUrl", item.getParamUrl());
							playList.add(playItem);
						}
					}
					Map<String, Object> bindData = new HashMap<String, Object>();
					bindData.put("play_type", playType);
					bindData.put("action", "action_play");
					bindData.put("isDarma", isDarma);
					bindData.put("play_list", playList);
					bindData.put("current_index", currentPlayIndex);
					playData.put("bind_data", bindData);
					doOrder(playData);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Built anew on each call with the current index marked. Choosing a row saves the current
	 * episode and plays the chosen one.
	 */
	private void showPlayList() {
		playListAdapter = new MediaPlayListAdapter(this, videoList, currentPlayIndex);
		playListDialog = new PlayListDialog(this).setAdapter(playListAdapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				logger.d("######################## playListDialog position : " + position);
				playListDialog.dismiss();
				currentPlayIndex = position;
				if (currentPlayIndex >= 0 && currentPlayIndex < videoList.size()) {
					MediaUtils.saveToList(currentVideo);
					currentVideo = videoList.get(currentPlayIndex);
					playChooseVideo(currentVideo);
				}
			}
		});
		playListDialog.setOnDismissListener(onDismissListener);
		playListDialog.show();
		setupVideoSize();
	}

	/**
	 * Shares onDismissListener with the play list, which returns the pad to its fade cycle.
	 */
	private void showVolueDialog() {
		volumeDialog = new VolumeDialog(this);
		volumeDialog.setControlView(mVolume);
		volumeDialog.setOnDismissListener(onDismissListener);
		
		volumeDialog.show();
		setupVideoSize();
	}

	/**
	 * Runs on buffering complete and seek complete. It swaps the loading layer for the controls,
	 * records the position and sets which buttons are usable. It also stops the loading animation
	 * and restarts the progress loop. For a VIDEO series of three, index 0 disables previous,
	 * index 2 disables next, and a list of one disables both.
	 */
	private void onPlayerStart() {
		logger.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onPlayerStart");
		if (playerBuffLayout != null) {
			playerBuffLayout.setVisibility(View.GONE);
		}
		if (playerBaseLayout != null) {
			playerBaseLayout.setVisibility(View.VISIBLE);
		}

		mPlayButton.setBackgroundResource(R.drawable.btn_player_play);
		// currentPlayPostion still holds the start or seek target here; the player's own position
		// is read below only for non-live, non-downloading playback.
		currentVideo.setPlayPosition(currentPlayPostion);

		if (!isPlayOnDownloading && playType != GlobalSetting.PLAY_TYPE_LIVE) {
			mProgress.setEnabled(true);
		}

		if (playType != GlobalSetting.PLAY_TYPE_LIVE) {
			if (!isPlayOnDownloading) {
				mNextButton.setBackgroundResource(R.drawable.btn_player_next);
				mNextButton.setEnabled(true);
				mPreviousButton.setBackgroundResource(R.drawable.btn_player_previous);
				mPreviousButton.setEnabled(true);
				currentPlayPostion = mPlayer.getCurrentPosition();
			}
			// Live replay gets both skip buttons regardless of the downloading check above.
			if (playType == GlobalSetting.PLAY_TYPE_LIVE_BACK) {
				mNextButton.setBackgroundResource(R.drawable.btn_player_next);
				mPreviousButton.setBackgroundResource(R.drawable.btn_player_previous);
				mPreviousButton.setEnabled(true);
				mNextButton.setEnabled(true);

			} else if (playType == GlobalSetting.PLAY_TYPE_VIDEO) {
				if (isDarma && videoList != null) {
					if (videoList.size() <= 1) {
						mPreviousButton.setBackgroundResource(R.drawable.previous_enable);
						mPreviousButton.setEnabled(false);
						mNextButton.setBackgroundResource(R.drawable.next_enable);
						mNextButton.setEnabled(false);
					} else {
						if (currentPlayIndex == 0) {
							mPreviousButton.setBackgroundResource(R.drawable.previous_enable);
							mPreviousButton.setEnabled(false);
							mNextButton.setBackgroundResource(R.drawable.btn_player_next);
							mNextButton.setEnabled(true);
						} else if (currentPlayIndex == videoList.size() - 1) {
							mNextButton.setBackgroundResource(R.drawable.next_enable);
							mNextButton.setEnabled(false);
							mPreviousButton.setBackgroundResource(R.drawable.btn_player_previous);
							mPreviousButton.setEnabled(true);
						} else {
							mPreviousButton.setBackgroundResource(R.drawable.btn_player_previous);
							mPreviousButton.setEnabled(true);
							mNextButton.setBackgroundResource(R.drawable.btn_player_next);
							mNextButton.setEnabled(true);
						}
					}
				}
			}
		}
		updateProcessBarHandler.removeMessages(LOADING_PROGRAM);
		if (timeUpdateHandler != null) {
			if (timeUpdateHandler.hasMessages(1010)) {
				timeUpdateHandler.removeMessages(1010);
			}
			timeUpdateHandler.sendEmptyMessageDelayed(1010, 1000);
		}
		setupVideoSize();
	}

	/**
	 * Opens the configured web page through an external view intent and closes the player.
	 */
	private void jumpToWeb() {
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalSetting.JUMP_TO_WEB_URL));
		startActivity(webIntent);
		finish();
	}

	private void goBack() {
		finish();
	}

	/**
	 * Closes any dialog and shows the loading layer with loadingText, hiding the controls. It
	 * resets loadTimes, so the one-minute load limit counts from here.
	 */
	private void onBufferStart() {
		if (playListDialog != null && playListDialog.isShowing()) {
			playListDialog.dismiss();
		}
		if (volumeDialog != null && volumeDialog.isShowing()) {
			volumeDialog.dismiss();
		}

		playerBuffLayout.setVisibility(View.VISIBLE);
		mChangeSizeButton.setVisibility(View.INVISIBLE);
		findViewById(R.id.scrollbar_layout).setVisibility(View.VISIBLE);
		loadingInfo.setVisibility(View.VISIBLE);
		loadingInfo.setText(loadingText);
		mJumpTpWeb.setVisibility(View.GONE);
		playerBaseLayout.setVisibility(View.GONE);
		loadTimes = 0;

	}

	/**
	 * Stops the progress loop, marks the item as played to its full duration and saves history. A
	 * series with a next episode advances to it; otherwise the end layer appears with the web
	 * button instead of the loading text.
	 */
	private void onComplete() {
		if (playListDialog != null && playListDialog.isShowing()) {
			playListDialog.dismiss();
		}
		if (volumeDialog != null && volumeDialog.isShowing()) {
			volumeDialog.dismiss();
		}
		if (mChangeSizeButton != null) {
			mChangeSizeButton.setVisibility(View.INVISIBLE);
		}
		if (timeUpdateHandler != null && timeUpdateHandler.hasMessages(1010)) {
			timeUpdateHandler.removeMessages(1010);
		}
		mCurrentTime.setText(MediaUtils.stringForTime(0));
		mProgress.setProgress(0);
		currentPlayPostion = duration;
		currentVideo.setPlayPosition(duration);
		saveToHistory();
		if (isDarma && currentPlayIndex < videoList.size() - 1) {
			currentPlayIndex++;
			currentVideo = videoList.get(currentPlayIndex);
			playChooseVideo(currentVideo);
		} else {
			playerBaseLayout.setVisibility(View.GONE);
			playerBuffLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.scrollbar_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.media_loading).setVisibility(View.INVISIBLE);
			loadingInfo.setVisibility(View.GONE);
			mJumpTpWeb.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Receives the events of the player that setupView registers with initPlayer.
	 */
	Handler playerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			logger.d("#####  Message : " + msg.what);
			switch (msg.what) {

			case IPlayerManager.PLAY_EVENT_STATE_ONBUFFERINGBEGIN:
				logger.d("#####  Message : PLAY_EVENT_STATE_ONBUFFERINGBEGIN");
				liveSeekBuff = false;
				if (mProgress != null) {
					// For a still-downloading file, buffering once playback has reached the
					// downloaded share pauses playback. A zero secondary progress means no share
					// is known yet, so nothing pauses.
					if (isPlayOnDownloading) {
						if (mProgress.getProgress() >= mProgress.getSecondaryProgress()) {
							if (mProgress.getSecondaryProgress() > 0) {
								doPause();
							}
						}
					} else if (playType != GlobalSetting.PLAY_TYPE_LIVE) {
						mProgress.setEnabled(false);
					}
				}
				break;
			case IPlayerManager.PLAY_EVENT_STATE_ONSEEKCOMPLETE:
				logger.d("#####  Message : PLAY_EVENT_STATE_ONSEEKCOMPLETE");
				// Only local playback unlocks the controls here; onPlayerStart then applies the
				// rules for every type.
				if (playType == GlobalSetting.PLAY_TYPE_LOCAL) {
					isSeekFlag = false;
					mProgress.setEnabled(true);
					mNextButton.setBackgroundResource(R.drawable.btn_player_next);
					mNextButton.setEnabled(true);
					mPreviousButton.setBackgroundResource(R.drawable.btn_player_previous);
					mPreviousButton.setEnabled(true);
				}
				onPlayerStart();

				break;
			case IPlayerManager.PLAY_EVENT_STATE_ONBUFFERINGUPDATE:
				// Buffering progress after a seek ends the seek state, so setProgress resumes.
				isSeekFlag = false;
				logger.d("##### Message : PLAY_EVENT_STATE_ONBUFFERINGUPDATE ");

				break;
			case IPlayerManager.PLAY_EVENT_STATE_ONBUFFERINGCOMPLETE:
				logger.d("#### Message : PLAY_EVENT_STATE_ONBUFFERINGCOMPLETE");
				liveSeekBuff = true;
				onPlayerStart();

				break;
			case IPlayerManager.PLAY_EVENT_STATE_ONCOMPLETION:
				logger.d("#####  Message : PLAY_EVENT_STATE_ONCOMPLETION");
				onComplete();
				break;

			case IPlayerManager.PLAY_EVENT_STATE_ONERROR:
				showErrorPage();
				break;
			case IPlayerManager.PLAY_EVENT_STATE_ONVIDEOSIZECHANGED:
				logger.d("##### Message : PLAY_EVENT_STATE_ONVIDEOSIZECHANGED");
				break;
			case IPlayerManager.PLAY_EVENT_STATE_TIME_UPDATE:
				logger.d("##### Message : PLAY_EVENT_STATE_TIME_UPDATE");
				logger.d("##### Message : mPlayer.isPlaying() = " + mPlayer.isPlaying());
				// Each time update while a live time-shift plays unbuffered advances the seek
				// counter by one; setProgress turns it into a bar position.
				if (mPlayer.isPlaying() && playType == GlobalSetting.PLAY_TYPE_LIVE) {
					if (liveSeekFlag && liveSeekBuff) {
						currentSeekLivePlayPosition++;
						logger.d("##### Message : currentSeekLivePlayPosition = " + currentSeekLivePlayPosition);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each tick moves the strip 10 and bounces: 0, 10 … 180, where passing 175 turns it back, then
	 * down to 0. It reposts itself every 100 ms, and after 600 ticks the load fails through
	 * showErrorPage.
	 */
	private Handler updateProcessBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadTimes++;
			if (isLeftToRight) {
				processOffset += 10;
				if (processOffset > 175) {
					isLeftToRight = false;
				}
			} else {
				processOffset -= 10;
				if (processOffset <= 0) {
					isLeftToRight = true;
				}
			}
			layoutParams.leftMargin = processOffset;
			processBar.setLayoutParams(layoutParams);
			if (loadTimes <= 600) {
				updateProcessBarHandler.removeMessages(LOADING_PROGRAM);
				updateProcessBarHandler.sendEmptyMessageDelayed(LOADING_PROGRAM, 100);
			} else {
				showErrorPage();
			}
		}
	};

	private Handler notifyPlayingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Reposts itself every second, so once started it runs until a caller removes message 1010, as
	 * pauses, seeks and completion do.
	 */
	private Handler timeUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:
				if (mPlayer != null) {
					setProgress();
				}
				timeUpdateHandler.sendEmptyMessageDelayed(1010, 1000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Live items map server time onto the entry's span. At 15 minutes into a one-hour entry, 1000
	 * * 900000 / 3600000 = 250 is drawn as the secondary live mark, and also as progress when not
	 * time-shifted. Other items copy the player's position and remaining time unless a seek is
	 * pending or the duration is unknown.
	 */
	private void setProgress() {
		logger.d("------setProgress-----");
		if (playType == GlobalSetting.PLAY_TYPE_LIVE) {
			// A zero span has no schedule to map onto, so live bars are left as they are.
			if (trueEnd - trueStart != 0) {
				currentPlayPostion = Utils.getServerTime();
				long pos = 1;
				try {
					pos = 1000 * (currentPlayPostion - trueStart) / (trueEnd - trueStart);
				} catch (Exception e) {
					logger.w(e);
				}

				mProgress.setSecondaryProgress((int) pos);

				// During time-shift, once the computed seek progress reaches 1000 the shift ends:
				// the counter is reset from the current time and the live playUrl is reopened with
				// position -1.
				if (liveSeekFlag) {
					logger.d("------seek-----live-----");
					if (mProgress != null) {
						long seekProgress = ((currentSeekLivePlayPosition) * 1000 * (mProgress.getSecondaryProgress())) / ((currentPlayPostion > trueEnd ? trueEnd : Utils.getServerTime()) - trueStart);
						mProgress.setProgress((int) seekProgress);
						if (seekProgress >= 1000) {
							liveSeekFlag = false;
							currentSeekLivePlayPosition = (currentPlayPostion - trueStart) / 1000;
							mProgress.setEnabled(false);
							mPlayer.release();
							currentPlayPostion = -1;
							open(playUrl);
						}
					}
				} else {
					mProgress.setProgress((int) pos);

					// Past the entry's end the index advances, and past the last entry the screen
					// closes.
					if (videoList != null && videoList.size() > currentPlayIndex) {

						if (currentPlayPostion >= trueEnd) {
							currentPlayIndex++;
							if (currentPlayIndex >= videoList.size()) {
								finish();
								return;
							}
							currentVideo = videoList.get(currentPlayIndex);
						}
					}
				}
				// Once the server clock passes the entry's end, getCurrentLive picks the entry now
				// on air and resets the span.
				if (Utils.getServerTime() > trueEnd) {
					getCurrentLive();
				} else if (!liveSeekFlag) {
					long progress = mProgress.getMax() * (Utils.getServerTime() - trueStart) / (trueEnd - trueStart);
					mProgress.setProgress((int) progress);
				}
			}
		} else {
			// Skipped while a seek or drag is pending, so the bar does not jump back to the old
			// position.
			if (!isSeekFlag) {
				if (mPlayer.duration() > 0) {
					currentPlayPostion = mPlayer.getCurrentPosition();
					logger.d("######################## currentPlayPostion = " + MediaUtils.stringForTime(currentPlayPostion));
					currentVideo.setPlayPosition(currentPlayPostion);
					duration = mPlayer.duration();
					leaveTime = duration - currentPlayPostion;

					long progress = 0;
					if (duration > 0) {
						currentVideo.setDuration(duration);
						progress = (MAX_LENGTH) * currentPlayPostion / duration;
					}
					mCurrentTime.setText(MediaUtils.stringForTime(currentPlayPostion));
					mTotalTime.setText(MediaUtils.stringForTime((leaveTime)));
					mProgress.setProgress((int) progress);

					// The downloaded share is drawn as secondary progress on the same scale, so 42
					// percent gives 420. Reaching it pauses playback, and a finished download
					// fills the bar.
					if (isPlayOnDownloading && downloadItem != null) {
						int secondsryProgress = downloadItem.getProgress() * (MAX_LENGTH / 100);
						mProgress.setSecondaryProgress(secondsryProgress);
						if (progress >= secondsryProgress) {
							mProgress.setSecondaryProgress((int) progress);
							doPause();
						}
						if (downloadItem.getState() == DownloadItem.DOWNLOAD_STATUS_FINISHED) {
							mProgress.setSecondaryProgress(MAX_LENGTH);
						}
					}
				}
			}
		}
	}

	/**
	 * 拖动完成，开始播放片段 直播时移
	 */
	private void setTimeOffsetPlay() {
		// A drag to the very end after the entry has ended moves to the next entry and reopens the
		// live URL; on the last entry only the time-shift flag is set.
		if (currentProgress == 1000 && Utils.getServerTime() > trueEnd) {
			if (currentPlayIndex == videoList.size() - 1) {
				liveSeekFlag = true;
			} else {
				mProgress.setEnabled(false);
				currentPlayIndex++;
				currentVideo = videoList.get(currentPlayIndex);
				if (currentVideo != null)
					programName = currentVideo.getName();
				mProgress.setEnabled(false);
				mPlayer.release();
				currentPlayPostion = -1;
				open(playUrl);
				liveSeekFlag = false;
			}
		} else if (currentProgress < (1000 * (Utils.getServerTime() - trueStart) / (trueEnd - trueStart))) {
			// A drag behind the live point asks the player for a seek URL and a starting offset.
			// For example, 100 is behind when 15 minutes of a one-hour entry give 250.
			liveSeekFlag = true;
			mProgress.setEnabled(false);
			Map<String, String> playMap = mPlayer.changeLivePlayUrl(playUrl, trueStart, trueEnd, currentProgress, MAX_LENGTH);

			if (Utils.getServerTime() > trueEnd) {
				// For a finished entry the offset comes from the bar: 500 over a 3600000 span
				// gives 1800. Otherwise the player's content_position is used, or 0 when it is
				// missing or not a number.
				currentSeekLivePlayPosition = (long) (currentProgress * (trueEnd - trueStart) / 1000000f);
			} else {
				try {
					currentSeekLivePlayPosition = Integer.parseInt(playMap.get("content_position"));
				} catch (Exception e) {
					logger.w(e);
					currentSeekLivePlayPosition = 0;
				}
			}

			String playLiveSeekUrl = playMap.get("live_seek_url");
			mPlayer.release();
			// Position -1 is what the live reopen paths pass to open instead of a resume position.
			currentPlayPostion = -1;

			open(playLiveSeekUrl);
		} else {
			// A drag to or past the live point opens nothing, so the time updates stopped at the
			// drag's start go on from here.
			timeUpdateHandler.sendEmptyMessage(1010);
		}
	}

	/**
	 * Dragging stops the one-second loop and holds the pad. onStopTrackingTouch seeks, or hands
	 * live drags to setTimeOffsetPlay, and showControlPad then restarts the fade.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			isControlPadAlive = true;
			isSeekFlag = true;
			if (timeUpdateHandler != null && timeUpdateHandler.hasMessages(1010)) {
				timeUpdateHandler.removeMessages(1010);
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (fromuser && playType != GlobalSetting.PLAY_TYPE_LIVE) {
				// Labels follow the drag: progress 375 over duration 200000 shows 75000 elapsed
				// and 125000 left.
				currentProgress = progress;
				long position = (long) (duration * currentProgress / 1000f);
				mCurrentTime.setText(MediaUtils.stringForTime(position));
				mTotalTime.setText(MediaUtils.stringForTime((duration - position)));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// Unused for live items, where the drag value stands for a point in the schedule
			// instead.
			long newposition = (long) (mPlayer.duration() * currentProgress / 1000f);

			// A still-downloading file is not seeked past its downloaded share; such drags land on
			// the share, and the thumb is moved back to it.
			if (isPlayOnDownloading) {
				long secondrayProgress = mPlayer.duration() * bar.getSecondaryProgress() / MAX_LENGTH;

				if (newposition >= secondrayProgress) {
					mPlayer.seekTo((int) secondrayProgress);
					bar.setProgress(bar.getSecondaryProgress());
				} else {
					mPlayer.seekTo((int) newposition);
				}
			} else if (playType != GlobalSetting.PLAY_TYPE_LIVE) {
				// Targets at or past the end are clamped to the duration.
				if (newposition >= mPlayer.duration()) {
					mPlayer.seekTo((int) mPlayer.duration());
					currentPlayPostion = duration;
				} else {
					mPlayer.seekTo((int) newposition);
					currentPlayPostion = newposition;
				}
			}

			isControlPadAlive = false;
			if (playType != GlobalSetting.PLAY_TYPE_LIVE) {
				// The bar stays locked until the seek completes.
				if (!isPlayOnDownloading) {
					mProgress.setEnabled(false);
				}
			} else {
				currentProgress = bar.getProgress();
				setTimeOffsetPlay();
			}
			showControlPad();
		}
	};

	/** 显示加载错误页面 */
	private void showErrorPage() {
		// Releases the player and replaces the loading text with the load-error message. The
		// loading animation is stopped so it does not trigger the error again.
		if (mPlayer != null) {
			mPlayer.release();
		}
		findViewById(R.id.media_loading).setVisibility(View.INVISIBLE);

		loadingText = programName + "  " + getString(R.string.player_load_error);
		loadingInfo.setText(loadingText);
		updateProcessBarHandler.removeMessages(LOADING_PROGRAM);

	}

	/** 存储到历史记录 */
	private void saveToHistory() {
		logger.d(">>>>>>>>>>>>>>>playType = " + playType);
		logger.d(">>>>>>>>>>>>>>>currentPlayPostion = " + currentPlayPostion);
		// Local files are never saved. VIDEO items are saved with their current position only when
		// both duration and position are above 0. Live and replay items save a clone renamed to
		// the channel name, so currentVideo keeps its own name.
		if (currentVideo != null && playType != GlobalSetting.PLAY_TYPE_LOCAL) {
			if (playType == GlobalSetting.PLAY_TYPE_VIDEO) {
				currentVideo.setPlayPosition(currentPlayPostion);
				if (isDarma) {
					if (currentVideo.getDuration() > 0 && currentVideo.getPlayPosition() > 0) {
						logger.d("##video.getName() = " + currentVideo.getName());
						MediaUtils.saveToList(currentVideo);
					}
				} else {
					if (currentVideo.getDuration() > 0 && currentVideo.getPlayPosition() > 0) {
						MediaUtils.saveToList(currentVideo);
					}
				}
			} else if (playType == GlobalSetting.PLAY_TYPE_LIVE || playType == GlobalSetting.PLAY_TYPE_LIVE_BACK) {
			    Video saveVideo = currentVideo.getCloneInstance();
			    if (saveVideo != null) {
                    saveVideo.setName(currentVideo.getChannelName());
                    MediaUtils.saveToList(saveVideo);
                }
			}
		}
	}

	@Override
	protected void refresh() {

	}

	/**
	 * Maps the music stream level to four icons: above 10, 6 to 10, 1 to 5, and 0 or below. For
	 * example, level 7 shows voice_2.
	 */
	private void setVolumeLevel(int level) {
		if (mVolume != null) {
			if (level > 10) {
				mVolume.setImageResource(R.drawable.voice_3);
			} else if (level <= 10 && level > 5) {
				mVolume.setImageResource(R.drawable.voice_2);
			} else if (level <= 5 && level > 0) {
				mVolume.setImageResource(R.drawable.voice_1);
			} else {
				mVolume.setImageResource(R.drawable.voice_0);
			}
		}

	}

	/**
	 * Schedule times are placed on the server's current date, and the entry whose range contains
	 * now becomes current. With no match, trueStart and trueEnd keep the last parsed entry and
	 * currentVideo is left unchanged, unless none is current yet: then, as for a single entry, the
	 * first entry plays with a zero span. An empty list changes nothing.
	 */
	private void getCurrentLive() {

		// Server time, not device time, decides which entry is on air.
		long currentTime = Utils.getServerTime();
		Date date = new Date(currentTime);

		int size = videoList.size();
		if (size > 1) {
			for (int i = 0; i < size; i++) {

				if (Utils.changeCurrentDate(date, videoList.get(i).getStartTime()) != null) {
					trueStart = Utils.changeCurrentDate(date, videoList.get(i).getStartTime()).getTime();
				}
				if (Utils.changeCurrentDate(date, videoList.get(i).getEndTime()) != null) {
					trueEnd = Utils.changeCurrentDate(date, videoList.get(i).getEndTime()).getTime();
				}

				// Ranges are half-open: with entries 19:00–20:00 and 20:00–21:00, exactly 20:00
				// selects the second.
				if (currentTime >= trueStart && currentTime < trueEnd) {
					currentPlayIndex = i;
					currentVideo = videoList.get(i);
					playUrl = currentVideo.getPlayUrl();
					programName = currentVideo.getName();
					return;
				}
			}
		}
		if (size == 1 || size > 1 && currentVideo == null) {
			currentPlayIndex = 0;
			currentVideo = videoList.get(0);
			playUrl = currentVideo.getPlayUrl();
			programName = currentVideo.getName();
			trueStart = 0;
			trueEnd = 0;
		}

	}

	/**
	 * Only streamed content is checked. When cmWapIsConnect holds, only a recommendation message
	 * is shown; otherwise, without Wi-Fi, a playing stream is paused with a connection message.
	 */
	protected void showNetMessage() {
		if (playType != GlobalSetting.PLAY_TYPE_LOCAL) {

			if (cmWapIsConnect()) {
				showMsg(R.string.recommend_net);
			} else if (!isWifiConnected()) {
				if (mPlayer != null && mPlayer.isPlaying()) {

					doPause();

					showMsg(R.string.connect_internet_fail);
				}
			}
		}
	}
}
