/*
 * Shows the details of one video or audio item in a dialog and drives the actions on it: play,
 * download, collect, comment and, for audio, an in-dialog player. The host calls refreshDialog to
 * prepare the panel and then dialogUpdate with a map whose keys "content", "lives", "contentSets"
 * and "recommends" fill the views; initCategoryUi picks the video or the audio layout from the
 * content's category. For audio, the dialog binds to VoicePlayService, packs a PlayerContent
 * playlist into voicePlayIntent and calls the service through iPlayer once onServiceConnected has
 * set it. contentsStack keeps the earlier content maps so the prev button can step back through
 * recommendations. Dismissal flows through dismiss, which reports the audio page to the activity,
 * and the dismiss listener, which unbinds, saves the play index and clears the views unless
 * isReset was turned off.
 */
package com.cmcc.mvpad.ui.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.other.Rotate3dAnimation;
import com.cmcc.mvpad.sm.download.DownloadForder;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.sm.media.IPlayerManager;
import com.cmcc.mvpad.sm.media.MediaUtils;
import com.cmcc.mvpad.sm.media.PlayerServiceInterface;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.sm.media.VoicePlayService;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.ui.adapter.ContentListAdapter;
import com.cmcc.mvpad.ui.adapter.ContentSetAdapter;
import com.cmcc.mvpad.ui.adapter.UserCommentListAdapter;
import com.cmcc.mvpad.ui.view.MyListView;
import com.cmcc.mvpad.ui.view.SyncImageView;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Several paths cast the Context to BaseActivity without checking (initDialog, the message
 * handlers, dismiss for audio), so the dialog must be built with a BaseActivity. View fields such
 * as iconView, contentName, btn_quit and radioGroup are re-pointed by initCategoryUi to whichever
 * layout is visible, so later writes always reach the shown panel.
 */
public class DetailsDialog extends Dialog {
	
	public static final int MSG_UPDATE_DO_PLAY = 5;
	public static final int MSG_UPDATE_DO_DOWNLOAD = 6;
	
	private final static int ANIM_TYPE_ENTER_FIRST = 1; //首次进入DialogWindow的动画
	private final static int ANIM_TYPE_ENTER_NEXT = 2; //下一个相关视频进入DialogWindow的动画
	private final static int ANIM_TYPE_QUIT_FIRST = 3; //首次退出DialogWindow的动画
	private final static int ANIM_TYPE_QUIT_NEXT = 4; //连续播放时退出DialogWindow的动画
	/**
	 * Row width for the recommendation grid; transformGridList splits the flat recommends list
	 * into rows of this many items.
	 */
	private final static int GRID_COLUMN_NUM = 4;
	private final static float TARGET_POS_X = 340;
	private final static float TARGET_POS_Y = 100;
	
	private int animType = ANIM_TYPE_ENTER_FIRST;
	
	private MyLogger logger = MyLogger.getLogger();
	private ViewGroup containerView;
	private View touchView;
	private TextView contentName;
	private TextView contentDuring;
	private TextView contentDesc;
	private SyncImageView iconView;
	private ImageView btn_quit;
	private Button btn_prev;
	private ImageView btn_play;
	private Button btn_collect;
	private Button btn_download;
	private MyListView recommendGrid;
	private ContentListAdapter recommendAdapter;
	private ContentSetAdapter contentSetAdapter;
	private RotateAnimation rotateAnim;
	private TextView gridListHeaderView;
	private ViewGroup progressContainseView;
	private MyListView contentSetListView;
	/**
	 * Rebuilt for every selected episode in a batch download, so each DownloadItem gets its own
	 * folder object filled from currentContents.
	 */
	private DownloadForder forder;
	/**
	 * These strings start empty; dialogUpdate overwrites them from the content map and sets them
	 * back to empty when a map has no content. btn_play tests playUrl against "" to decide whether
	 * it can play.
	 */
	private String playUrl = "";
	private String downloadUrl = "";
	private String contentUrl = "";
	private String contentId = "";
	private String nodeId = ""; 
	private Context cxt = null;
	/**
	 * Set by showContentSet; when true the download button first enters multi-select mode instead
	 * of downloading a single item.
	 */
	private boolean isContentSet;
	/**
	 * The episode list whose indices match the content-set list rows minus the header row; for
	 * live audio dialogUpdate replaces it with the "live" list from the lives map.
	 */
	private ArrayList<Map<String,Object>> contentSetList;
	private ScrollView gridContainerView;
	/**
	 * The content map now shown; when only "lives" is given it is synthesized from the live
	 * fields. The dismiss listener and musicChange write "current_index" into it so the next
	 * dialogUpdate with the same map resumes at that track.
	 */
	private Map<String, Object> content;
	private Map<String, Object> lives;
	/**
	 * The whole map from the last dialogUpdate call with non-null input; it is pushed onto
	 * contentsStack when a recommendation is opened and supplies the folder name, description and
	 * image for batch downloads.
	 */
	private Map<String, Object> currentContents;
	/**
	 * History for btn_prev: the top entry is the page the prev button names and returns to. reset
	 * empties it.
	 */
	private Stack<Map<String,Object>> contentsStack;
	private ArrayList<Map<String,Object>> recommends;
	/**
	 * One-shot flag read by the dismiss listener: true clears the views, false keeps them once
	 * (for dismiss(false) while the dialog is reopened with new data) and then flips back to true.
	 */
	private boolean isReset = true;
	private BaseActivity activity = null;
	/**
	 * Set when stepping back through history; setWindowAnim uses it to choose the back animation
	 * once and then clears it.
	 */
	private boolean isBack = false;
	
	//语音播放使用数据
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private ImageView btn_voiceplay;	// 语音播放
	private ImageView btn_voicepre;
	private ImageView btn_voicenext;
	private boolean isAudioMedia = false; // 是否是语音播放的内容
	/**
	 * Null until onServiceConnected runs, so each player action checks it first; seekToNewPosition
	 * is reached only from branches that already did.
	 */
	private PlayerServiceInterface iPlayer = null;
	private SeekBar mediaSeekBar = null;// 媒体播放进度条
	private AudioManager am = null;
	private SeekBar voiceControl = null;
	/**
	 * Last position and length read from the player, also moved by seek-bar drags and prev/next
	 * seeking; remaining time is shown as duration minus this position.
	 */
	private long currentPlayPostion = -1; // 当前播放位置
	private long duration = 0;
	private long leaveTime = 0;
	private boolean isDarma = true; // 是否连续剧
	/**
	 * 0 = single repeat, 1 = order play, 2 = list repeat, matching the order of playTypeMsg. In
	 * mode 0 the prev/next buttons seek within the track instead of changing track. dialogUpdate
	 * sets it back to 1 whenever it restarts the service.
	 */
	private int playTypeModel = 1; // 播放模式
	private Intent voicePlayIntent = null;
	private ListView userCommentList;
	private String category = "";
	/**
	 * True when the dialog's map carries "dialog_show_type"; such dialogs hide the comment tab and
	 * the action buttons and send play type 0 to the player.
	 */
	private boolean isLocalDialog = false; // 判断是否是从本地点进来的
	/**
	 * Index of the playing track in the content-set list; saved into the content map as
	 * "current_index" and read back in dialogUpdate.
	 */
	private int currentPlayIndex = 0; // 当前播放的节目下标
	/**
	 * Ensures bindService runs at most once per dialog instance, however many audio items are
	 * shown.
	 */
	private boolean hasBindService = false;
	/**
	 * Filled in initDialog and indexed by playTypeModel to show the mode name when it changes.
	 */
	private String[] playTypeMsg = new String[3];
	private UserCommentListAdapter adapter;
	private InputMethodManager imm = null;
	private LinearLayout userCommentLayout;
	private EditText textComment;
	private RadioGroup radioGroup;
	
	/**
	 * A theme of 0 makes Dialog fall back to the context's default dialog theme.
	 */
	public DetailsDialog(Context context){
		this(context, 0);
	}
	public DetailsDialog(Context context, int theme) {
		super(context, theme);
		// requestFeature has to run before setContentView, which initDialog calls next, or the
		// window throws; so this line must stay ahead of initDialog.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		contentsStack = new Stack<Map<String,Object>>();
		
		cxt = context;
		// activity stays null for other contexts, which turns off the download requests that go
		// through it.
		if(cxt instanceof BaseActivity){
			activity = (BaseActivity)cxt;
		}
		initDialog();
	}
	
	//防止内存泄露
	public void reset(){
		// Called by the dismiss listener unless isReset was cleared: it drops the episode and
		// recommendation data, empties the history so the next open shows no prev button, and
		// returns labels and the cover image to their defaults.
		if(contentSetList != null){
			contentSetList = null;
		}
		if(!contentsStack.isEmpty()){
			contentsStack.removeAllElements();
		}
		contentName.setText("");
		contentDuring.setText("");
		contentDesc.setText("");
		iconView.setImageResource(R.drawable.cover);
		contentDuring.setVisibility(View.INVISIBLE);
		btn_prev.setVisibility(View.GONE);
		btn_collect.setText(R.string.btn_collect);
		contentSetList = null;
		recommends = null;
		// Adapters are emptied rather than replaced so their lists stop holding the old maps while
		// the dialog is hidden.
		if(recommendAdapter != null){
			recommendAdapter.setContentsList(null);
			recommendAdapter.notifyDataSetChanged();
		}
		if(contentSetAdapter != null){
			contentSetAdapter.setContentsList(null);
			contentSetAdapter.notifyDataSetChanged();
		}
		if(recommendGrid != null){
			recommendGrid.setVisibility(View.GONE);
		}
	}
	
	public void initDialog(){
		// Runs once from the constructor: inflates the layout, then finds views and wires
		// listeners. Every lookup below depends on setContentView having run first.
		this.setContentView(R.layout.a_details_dialog);
		setWindowAnim();
		// Applies the default window animation and a transparent background so only the inflated
		// layout is drawn.
		windowDeploy(0, 0);//设置window属性
		setCanceledOnTouchOutside(true);
		
		// The three strings must stay in this order, because playTypeModel 0, 1 and 2 index them
		// directly.
		playTypeMsg[0] = cxt.getString(R.string.single_repeat);
		playTypeMsg[1] =cxt.getString(R.string.order_play);
		playTypeMsg[2] = cxt.getString(R.string.list_repeat);
		textComment = (EditText) findViewById(R.id.edit_user_submit);
		textComment.setText("");
		containerView = (ViewGroup) findViewById(R.id.dialog_contains);
		imm= (InputMethodManager)MVApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The dialog starts in the video layout; initCategoryUi swaps to the audio layout when the
		// category calls for it.
		findViewById(R.id.dialog_programinfo).setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_mediaplay).setVisibility(View.GONE);
		iconView = (SyncImageView) containerView.findViewById(R.id.icon);
		contentName = (TextView) containerView.findViewById(R.id.text_contentName);
		radioGroup = (RadioGroup)findViewById(R.id.detail_navigation);
		userCommentLayout = (LinearLayout) findViewById(R.id.layout_user);
		userCommentList = (ListView) findViewById(R.id.user_comment_list);
		containerView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		contentDuring = (TextView) containerView.findViewById(R.id.text_duration);
		contentDesc = (TextView) containerView.findViewById(R.id.content_desc);
		btn_prev = (Button) containerView.findViewById(R.id.dialog_prev_content);
		
		recommendGrid = (MyListView) containerView.findViewById(R.id.dialog_grid);
		gridListHeaderView = new TextView(cxt);
		gridListHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 40));
		gridListHeaderView.setPadding(25, 0, 0, 0);
		// Header text is 20 at density 1.0 and 14 at density 1.5; any other density keeps the
		// TextView's default size.
		DisplayMetrics dm = ((BaseActivity)cxt).getDevicesDisplayMetrics();
		if(dm.density == 1.0f){
			gridListHeaderView.setTextSize(20.0f);
		}else if(dm.density == 1.5f){
			gridListHeaderView.setTextSize(14.0f);
		}
		gridListHeaderView.setText(R.string.text_dialog_recommengs);
		gridListHeaderView.setGravity(Gravity.BOTTOM);
		// Adding the header as not selectable keeps clicks on it from reaching the item listener.
		recommendGrid.addHeaderView(gridListHeaderView, null, false);
		recommendGrid.setAllowScroll(false);
		btn_play = (ImageView) containerView.findViewById(R.id.btn_play);
		btn_collect = (Button)containerView.findViewById(R.id.btn_collect);
		btn_download = (Button)containerView.findViewById(R.id.btn_download);
		gridContainerView = (ScrollView) containerView.findViewById(R.id.dialog_grid_container);
		progressContainseView = (ViewGroup) containerView.findViewById(R.id.progressContainer);
		contentSetListView = (MyListView) containerView.findViewById(R.id.contentset_list);
		// Lets focusable children such as the row CheckBoxes take focus inside the rows.
		contentSetListView.setItemsCanFocus(true);
		TextView headerView = new TextView(cxt);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 50));
		headerView.setTextSize(20.0f);
		headerView.setText(R.string.text_dialog_contentlist);
		headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.divider_2);
		headerView.setGravity(Gravity.CENTER);
		// This non-selectable header shifts every row's list position up by one, which is why
		// itemClickListener subtracts 1 before indexing contentSetList.
		contentSetListView.addHeaderView(headerView, null, false);
		contentSetListView.setSelectionAfterHeaderView();
		contentSetListView.setOnItemClickListener(itemClickListener);
		
		//设置button监听事件
		btn_prev.setOnClickListener(clickListener);
		btn_play.setOnClickListener(clickListener);
		btn_collect.setOnClickListener(clickListener);
		btn_download.setOnClickListener(clickListener);
		((Button)containerView.findViewById(R.id.btn_user_submit)).setOnClickListener(clickListener);
		
		//for Audio
		btn_voiceplay 	 = (ImageView) containerView.findViewById(R.id.btn_voiceplay);
		btn_voicepre 	 = (ImageView) containerView.findViewById(R.id.btn_voicepre);
		btn_voicenext = (ImageView) containerView.findViewById(R.id.btn_voicenext);
		mediaSeekBar = (SeekBar) containerView.findViewById(R.id.mediaSeekBar);
		
		// The play button's drawable mirrors the player state: btn_voiceplayer_play while playing,
		// btn_voiceplayer_pause otherwise. The dialog opens in the not-playing look.
		btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_pause);
		mediaSeekBar.setOnSeekBarChangeListener(mSeekListener);
		btn_voiceplay.setOnClickListener(onPlayerClickListener);
		btn_voicepre.setOnClickListener(onPlayerClickListener);
		btn_voicenext.setOnClickListener(onPlayerClickListener);
		ImageView playModel = (ImageView)containerView.findViewById(R.id.voice_playmodel);
		playModel.setOnClickListener(onPlayerClickListener);
		
		// On every dismissal of an audio page the dialog unbinds from the player service and
		// stores the current track index in the content map, so reopening that map resumes at the
		// same track.
		this.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
				if(isAudioMedia && content != null){
					if(cxt != null){
						try{
							// unbindService throws if the connection is not bound, so the call
							// sits in a try block.
							cxt.unbindService(conn);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					content.put("current_index", currentPlayIndex);
				}
				if(isReset){
					reset();
				}else{
					isReset = true;
				}
			}
		});
	}
	
	/**
	 * Handles the audio transport buttons. Every branch does nothing until the player service has
	 * connected.
	 */
	private View.OnClickListener onPlayerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_voiceplay:
				try {
					// While playing, a click pauses; in any other state it plays.
					if(iPlayer != null){
					if(iPlayer.getCurrentState() == IPlayerManager.STATE_PLAYING) {
						btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_pause);
						if(iPlayer != null){
							doPause();
						}
					}else{
						btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_play);
						if(iPlayer != null){
							doPlay();
						}
					}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_voicepre:
				try {
					if(iPlayer != null){
					// In single-repeat mode prev and next jump by a tenth of the track instead of
					// changing track. With duration 300000 and position 100000, prev seeks to
					// 70000; from position 20000 it would reach -10000 and is clamped to 0. Both
					// buttons stay disabled until startService or a playerStateChanged update
					// enables them again.
					if ( playTypeModel == 0) {
						btn_voicepre.setEnabled(false);
						btn_voicenext.setEnabled(false);
						currentPlayPostion = iPlayer.getPlayingPosition();
						duration = iPlayer.getDuration();
						long newposition = currentPlayPostion - duration/10;
						if (newposition < 0){
							newposition = 0;
						}
						seekToNewPosition(newposition);
					} else {
						// In the other modes the service moves to the previous track of its
						// playlist.
						iPlayer.playPriv();
					}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_voicenext:
				try {
					if(iPlayer != null){
					if ( playTypeModel == 0) {
						btn_voicepre.setEnabled(false);
						btn_voicenext.setEnabled(false);
						currentPlayPostion = iPlayer.getPlayingPosition();
						duration = iPlayer.getDuration();
						// Next is clamped the other way: with duration 300000 and position 280000
						// the target 310000 becomes 300000.
						long newposition = currentPlayPostion + duration/10;
						if (newposition > duration)
							newposition = duration;
						seekToNewPosition(newposition);
					} else {
						iPlayer.playNext();
					}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
				
			case R.id.voice_playmodel:
				changePlayModel();
				break;
			}
		}
	};
	
	/**
	 * Resumes or starts playback and enables seeking, except for the live category, where the seek
	 * bar stays disabled.
	 */
	private void doPlay(){
		try {
			if(iPlayer != null){
				iPlayer.play(0, 0);
				if(Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category)){
					mediaSeekBar.setEnabled(false);
				}else{
					mediaSeekBar.setEnabled(true);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pausing also disables the seek bar, so drags cannot seek a paused track.
	 */
	private void doPause(){
		if(iPlayer != null){
			try {
				iPlayer.pause();
				mediaSeekBar.setEnabled(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Cycles 0 → 1 → 2 → 0. The value indexes both playTypeMsg (single repeat, order play, list
	 * repeat) and Contants.playModelResouseId, so both need three entries in this order. Before
	 * the player has connected, the mode stays as it is.
	 */
	private void changePlayModel(){
		if(iPlayer == null){
			return;
		}
		if(playTypeModel < 2){
			playTypeModel++;
		}else{
			playTypeModel = 0;
		}
		try {
			iPlayer.setPlayTypeModel(playTypeModel);
			((ImageView)containerView.findViewById(R.id.voice_playmodel)).setBackgroundResource(Contants.playModelResouseId[playTypeModel]);
			((BaseActivity)cxt).showMsg(playTypeMsg[playTypeModel],1000);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void setPlayProgress(){
		// Refreshes the audio progress UI from the player. With duration 240000 and position
		// 60000, the bar max becomes 240000, progress 60000, and the labels read the elapsed time
		// and the 180000 remaining. A duration of 0 leaves the UI as it was; a remote failure or a
		// non-audio page shows zeroes.
		if(iPlayer != null && isAudioMedia){
			try {
				if(iPlayer.getDuration()>0 ){
					currentPlayPostion = iPlayer.getPlayingPosition();
					duration = iPlayer.getDuration();
					leaveTime =  duration - currentPlayPostion;
					// Duration and position are cast to int for the SeekBar, so the bar's units
					// are the player's own.
					mediaSeekBar.setMax((int) duration);
					mediaSeekBar.setProgress(iPlayer.getPlayingPosition());
					mCurrentTime.setText(MediaUtils.stringForTime(currentPlayPostion));
					mTotalTime.setText(MediaUtils.stringForTime(leaveTime));
					btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_play);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				if(mediaSeekBar != null)
					mediaSeekBar.setProgress(0);
				mCurrentTime.setText("00:00");
				mTotalTime.setText("00:00");
			}
		}else{
			if(mediaSeekBar != null)
				mediaSeekBar.setProgress(0);
			if(mCurrentTime!= null)
				mCurrentTime.setText("00:00");
			if(mTotalTime != null)
				mTotalTime.setText("00:00");
		}
	}
	
	/**
	 * Moves the player and the labels to newPos. The long is turned into an int by parsing its
	 * decimal text, so a value outside the int range throws NumberFormatException, which is
	 * caught; the labels are updated either way.
	 */
	private void seekToNewPosition(long newPos) {
		logger.d(" previousPro  newposition = " + newPos);
		currentPlayPostion = newPos;
		try {
			iPlayer.seekTo(Integer.parseInt(String.valueOf(newPos)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		logger.d("#################### " + MediaUtils.stringForTime(newPos));
		// With an unknown length (0), the bar is left alone and only the labels change.
		if(duration > 0){
			mediaSeekBar.setProgress((int) newPos);
		}
		mCurrentTime.setText(MediaUtils.stringForTime(newPos));
		mTotalTime.setText(MediaUtils.stringForTime(duration - newPos));
	}
	
	/**
	 * Volume keys return false so the key is not consumed and the system still handles it; the
	 * dialog only resyncs its volume slider. All other keys use the default dialog handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		logger.d("###################### keyCode = " + keyCode);
		boolean retCode = false;
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			setSeekBarProgress();
		} else {
			retCode = super.onKeyDown(keyCode, event);
		}
		return retCode;
	}
	
	/**
	 * Scales the music stream volume to the slider range with integer math: a slider max of 100
	 * and volume 7 of 15 give progress 700 / 15 = 46.
	 */
	private void setSeekBarProgress() {
		if (voiceControl != null) {
			int sysMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int currentValue = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int progress = voiceControl.getMax() * currentValue / sysMax;
			voiceControl.setProgress(progress);
		}
	}

	/**
	 * Shared by the volume slider and the media seek bar, which are told apart by view id.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener
	= new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
		}
		
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			// Maps slider progress to a stream volume: max 100, stream max 15 and progress 30 give
			// 450 / 100 = 4. Progress low enough to round to 0 (for example 5) also switches the
			// ringer to silent; any higher value restores normal mode.
			if (bar.getId() == R.id.media_voicecontrol) {
				int max = bar.getMax();
				int sysMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int volume = sysMax * progress / max;
				if (volume <= 0) {
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				} else {
					am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
				am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			} else if (bar.getId() == R.id.mediaSeekBar) {
				currentPlayPostion = progress;
				mCurrentTime.setText(MediaUtils.stringForTime(currentPlayPostion));
				mTotalTime.setText(MediaUtils
						.stringForTime(duration - currentPlayPostion));
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// Before the player has connected, a drag moves only the labels.
			if (bar.getId() == R.id.mediaSeekBar && iPlayer != null) {
				try {
					// A drag to the end seeks one unit before the player's duration: with duration
					// 200000, a drop at 200000 seeks to 199999 while the stored position becomes
					// duration.
					if (currentPlayPostion >= iPlayer.getDuration()) {
						iPlayer.seekTo(iPlayer.getDuration() - 1);
						currentPlayPostion = duration;
					} else {
						iPlayer.seekTo((int) currentPlayPostion);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Groups recommendations into rows of GRID_COLUMN_NUM for the list adapter. With 10 items and
	 * 4 columns, a row is closed at i = 3, 7 and at the last index 9, giving rows of 4, 4 and 2. A
	 * null or empty input returns null.
	 */
	private ArrayList<ArrayList<Map<String,Object>>> transformGridList(ArrayList<Map<String,Object>> contents){
		ArrayList<ArrayList<Map<String,Object>>> gridList = null;
		if(contents != null && contents.size() > 0){
			ArrayList<Map<String,Object>> listItem = new ArrayList<Map<String,Object>>();
			gridList = new ArrayList<ArrayList<Map<String,Object>>>();
			int count = contents.size();
			for(int i=0;i<count;i++){
				listItem.add(contents.get(i));
				if((i%GRID_COLUMN_NUM) == GRID_COLUMN_NUM-1 || i == count-1){
					gridList.add(listItem);
					listItem = new ArrayList<Map<String,Object>>();
				}
			}
		}
		if(gridList != null){logger.d("gridList.size=="+gridList.size());}
		return gridList;
	}
	
	/**
	 * A non-empty list switches to episode mode: the single play button and duration are hidden,
	 * download becomes "select download", and the list is sized to adapter count × 50 + 100
	 * pixels, for example 6 rows give 400. A null or empty list restores single-item mode.
	 */
	private void showContentSet(ArrayList<Map<String,Object>> contentSet){
		if(contentSet != null && contentSet.size() >=1 ){
			contentDuring.setVisibility(View.GONE);
			btn_play.setVisibility(View.GONE);
			contentSetListView.setVisibility(View.VISIBLE);
			btn_download.setText(R.string.btn_select_download);
			isContentSet = true;
			// The adapter reports selection changes through itemCheckHandler, which keeps the
			// collect and download labels and enablement in step.
			contentSetAdapter = new ContentSetAdapter(cxt, contentSet, itemCheckHandler);
			contentSetAdapter.setClickedIndex(currentPlayIndex);
			contentSetAdapter.setCategory(category);
			contentSetListView.setAdapter(contentSetAdapter);
			contentSetListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, contentSetAdapter.getCount()*50+100));
		}else{
			contentDuring.setVisibility(View.VISIBLE);
			btn_play.setVisibility(View.VISIBLE);
			contentSetListView.setVisibility(View.GONE);
			btn_download.setText(R.string.btn_download);
			isContentSet = false;
		}
	}
	
	public void refreshDialog(View touchView, Map<String, Object> contents){
		// Prepares the panel before the full data arrives: actions are disabled until dialogUpdate
		// re-enables them, the layout is chosen by category, and the cover placeholder and name
		// are shown.
		setButtonEnable(false);
		logger.d("---refreshDialog---isBack =="+ isBack);
		logger.d("####################### refreshDialog");
		// The values must be maps or these casts throw ClassCastException.
		content = (Map<String, Object>) contents.get("content");
		lives = (Map<String, Object>) contents.get("lives");
		if(content == null && lives != null){
			content = new HashMap<String, Object>();
			content.put("contentName", lives.get("liveName"));
			content.put("playUrl", lives.get("playUrl"));
			content.put("desc", lives.get("desc"));
			content.put("category", lives.get("category"));
			// The synthesized content map is written back so later lookups on the same map find it
			// under "content".
			contents.put("content", content);
		}
		
		if(content != null){
			String name = (String) content.get("contentName");
			category = (String)content.get("category");
			contentUrl = (String)content.get("contentUrl");
			logger.d("########################## contentUrl = " + contentUrl);
			initCategoryUi(content);
			if(category != null && (Contants.CATEGORY_FOR_CONTENTSET.equals(category) || Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category))){
				contentDuring.setVisibility(View.GONE);
				btn_play.setVisibility(View.GONE);
				contentSetListView.setVisibility(View.VISIBLE);
				btn_download.setText(R.string.btn_select_download);
			}else{
				contentDuring.setVisibility(View.VISIBLE);
				btn_play.setVisibility(View.VISIBLE);
				contentSetListView.setVisibility(View.GONE);
				btn_download.setText(R.string.btn_download);
			}
			iconView.setRecycled(false);
			iconView.setImageResource(R.drawable.cover);
			contentName.setText(name);
			// Scrolls the description back to the top so a new item does not open at the previous
			// item's scroll offset.
			if(contentDesc.getParent() != null && contentDesc.getParent() instanceof ScrollView){
				((ScrollView)contentDesc.getParent()).scrollTo(0, 0);
			}
			contentDuring.setText("");
		}
	}
	
	private void initCategoryUi(Map<String, Object> contents){
		// Chooses the layout by category. The three frequency categories select the audio layout
		// and bind the player service; video and video content sets select the video layout. Any
		// other non-null category leaves the layout alone but still attaches the tab and show
		// listeners.
		String desc = (String)content.get("desc");
		
		if(category != null){
			if(Contants.CATEGORY_FOR_FREQUENCY.equals(category) || Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category)  || Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category)){
				// Audio pages show no recommendation grid. dialogUpdate sets recommends before
				// calling this method, so clearing it here hides the grid for audio.
				recommends = null;
				
				isAudioMedia = true;
				findViewById(R.id.dialog_programinfo).setVisibility(View.GONE);
				findViewById(R.id.dialog_mediaplay).setVisibility(View.VISIBLE);
				// The audio layout has its own icon, name and quit views, so the fields are
				// re-pointed and later text and image writes land on the visible layout.
				iconView = (SyncImageView) containerView.findViewById(R.id.icon_voiceplay);
				btn_quit = (ImageView) containerView.findViewById(R.id.btn_voicequit);
				contentName = (TextView) containerView.findViewById(R.id.text_voicecontentName);
				
				am = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
				voiceControl = (SeekBar) containerView.findViewById(R.id.media_voicecontrol);
				voiceControl.setOnSeekBarChangeListener(mSeekListener);
				int sysMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int currentValue = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				// The volume slider starts at the current music volume, scaled the same way as in
				// setSeekBarProgress.
				int progress = voiceControl.getMax() * currentValue / sysMax;
				voiceControl.setProgress(progress);
				mCurrentTime = (TextView) containerView.findViewById(R.id.voiceplay_curtime);
				mTotalTime = (TextView) containerView.findViewById(R.id.voiceplay_totletime);
				radioGroup = (RadioGroup)findViewById(R.id.voice_detail_navigation);
				// A single audio track has no program list, so that tab is hidden and the
				// introduction tab is selected; content sets and live channels open on the program
				// list.
				if(!Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category) && !Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category)){
					findViewById(R.id.audio_navigation_programlist).setVisibility(View.GONE);
					radioGroup.check(R.id.audio_program_introduction);
				}else{
					findViewById(R.id.audio_navigation_programlist).setVisibility(View.VISIBLE);
					radioGroup.check(R.id.audio_navigation_programlist);
				}
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.FILL_PARENT);
				// Live and local pages hide the action buttons and let each panel fill the space;
				// the introduction panel is hidden and the list container shown.
				if(Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category) || isLocalDialog){
					findViewById(R.id.dialog_buttons_group).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_dialog_program_introduction).setLayoutParams(params);
					findViewById(R.id.dialog_grid_container).setLayoutParams(params);
					findViewById(R.id.layout_user).setLayoutParams(params);
					userCommentLayout.setVisibility(View.GONE);
					gridContainerView.setVisibility(View.VISIBLE);
					findViewById(R.id.layout_dialog_program_introduction).setVisibility(View.GONE);
					
				}else{
					findViewById(R.id.dialog_buttons_group).setVisibility(View.VISIBLE);
					// Other audio pages give the panels a fixed height from the dimension resource
					// and show either the list (content sets) or the introduction text.
					params.height = (int)cxt.getResources().getDimension(R.dimen.d_detail_recommend_height);
					findViewById(R.id.layout_dialog_program_introduction).setLayoutParams(params);
					findViewById(R.id.dialog_grid_container).setLayoutParams(params);
					findViewById(R.id.layout_user).setLayoutParams(params);
					if(gridListHeaderView != null){
						gridListHeaderView.setVisibility(View.GONE);
					}
					userCommentLayout.setVisibility(View.GONE);
					gridContainerView.setVisibility(Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category) ? View.VISIBLE : View.GONE);
					findViewById(R.id.layout_dialog_program_introduction).setVisibility(Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category) ? View.GONE : View.VISIBLE);
					((TextView)findViewById(R.id.dialog_program_introduction)).setText(desc);
				}
				
				voicePlayIntent = new Intent(cxt, VoicePlayService.class);
				// Binding is asynchronous; iPlayer stays null until onServiceConnected runs, which
				// is why the player calls check it.
				if(!hasBindService){
					cxt.bindService(voicePlayIntent, conn, Context.BIND_AUTO_CREATE);
					hasBindService = true;
				}
			}else if(Contants.CATEGORY_FOR_VIDEO.equals(category) || Contants.CATEGORY_FOR_CONTENTSET.equals(category)){
				isAudioMedia = false;
				findViewById(R.id.dialog_programinfo).setVisibility(View.VISIBLE);
				findViewById(R.id.dialog_mediaplay).setVisibility(View.GONE);
				iconView = (SyncImageView) containerView.findViewById(R.id.icon);
				btn_quit = (ImageView) containerView.findViewById(R.id.btn_quit);
				contentName = (TextView) containerView.findViewById(R.id.text_contentName);
				radioGroup = (RadioGroup)findViewById(R.id.detail_navigation);
				radioGroup.check(R.id.navigation_detail_info);
			}
			radioGroup.setOnCheckedChangeListener(radioGroupChangedListener);
			// Each call replaces the show listener. When the dialog appears with a comment tab
			// already selected, it loads the comments, since selecting a tab programmatically
			// before showing does not fetch them.
			this.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Log.d("", "Test--->In onShow  AnimType=="+animType);
					if(radioGroup != null){
						int checkedID=radioGroup.getCheckedRadioButtonId();
						if(checkedID==R.id.audio_navigation_detail_user || checkedID==R.id.navigation_detail_user){
							getCommentList();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Restarts playback from voicePlayIntent, so callers must put the "intent_page" extra on it
	 * first. Any running player is given the current mode and released before the service is
	 * started again. The transport buttons are enabled and the seek bar enabled except for live.
	 */
	private void startService(){
		if(iPlayer != null){
			try {
				iPlayer.setPlayTypeModel(playTypeModel);
				iPlayer.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		cxt.startService(voicePlayIntent);
		if(cxt instanceof BaseActivity){
			GlobalSetting.isAudioPlaying = true;
		}
		btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_pause);
		btn_voicenext.setEnabled(true);
		btn_voicepre.setEnabled(true);
		if(Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category)){
			mediaSeekBar.setEnabled(false);
		}else{
			mediaSeekBar.setEnabled(true);
		}
	}
	
	/**
	 * Turned off by refreshDialog and on again by dialogUpdate, so collect, download and play
	 * cannot act before the item's data has arrived.
	 */
	private void setButtonEnable(boolean isEnable) {
		btn_collect.setEnabled(isEnable);
		btn_download.setEnabled(isEnable);
		btn_play.setEnabled(isEnable);
	}
	
	public void dialogUpdate(Map<String, Object> contents){
		// Fills the dialog from the full item map. A null map only stops the progress indicator
		// and restores the tab panels. Otherwise it records the map, derives content from "lives"
		// when needed, sets up the layout, and for audio builds the playlist and may restart the
		// service.
		logger.d("####################### dialogUpdate");
		textComment.setText("");
		stopProgressAnim(); //确保进度指示器关闭
		// Restores the panel that matches the selected tab, since stopProgressAnim shows the grid
		// regardless of tab.
		int checkedId=radioGroup.getCheckedRadioButtonId();
		if(checkedId==R.id.navigation_detail_info){
			userCommentLayout.setVisibility(View.GONE);
			gridContainerView.setVisibility(View.VISIBLE);
		}else if(checkedId==R.id.navigation_detail_user){
			userCommentLayout.setVisibility(View.VISIBLE);
			gridContainerView.setVisibility(View.GONE);
		}else if(checkedId==R.id.audio_program_introduction){
			userCommentLayout.setVisibility(View.GONE);
			gridContainerView.setVisibility(View.GONE);
			findViewById(R.id.layout_dialog_program_introduction).setVisibility(View.VISIBLE);
		}
		if(contents != null){
			setButtonEnable(true);
			
			currentContents = contents;
			// The mere presence of the "dialog_show_type" key marks a local page; its value is not
			// read.
			if(contents.containsKey("dialog_show_type")){
				isLocalDialog = true;
				findViewById(R.id.audio_navigation_detail_user).setVisibility(View.GONE);
			}else{
				isLocalDialog = false;
			}
			
			content = (Map<String, Object>) contents.get("content");
			lives = (Map<String, Object>) contents.get("lives");
			
			// Unlike refreshDialog, this conversion forces the live category so the live branch
			// below runs.
			if(content == null && lives != null){
				content = new HashMap<String, Object>();
				content.put("contentName", lives.get("liveName"));
				content.put("playUrl", lives.get("playUrl"));
				content.put("desc", lives.get("desc"));
				content.put("contentUrl", lives.get("contentUrl"));
				content.put("category", Contants.CATEGORY_FOR_FREQUENCY_LIVE);
				contents.put("content", content);
			}
			
			contentSetList = (ArrayList<Map<String, Object>>) contents.get("contentSets");
			recommends = (ArrayList<Map<String, Object>>) contents.get("recommends");
			
			if (content != null) {
				contents.put("content", content);
				
				String name = (String) content.get("contentName");
				String desc = (String) content.get("desc");
				String during = (String) content.get("filmlength");
				contentUrl = (String) content.get("contentUrl");
				category = (String)content.get("category");
				
				// Must run before the views are written below, because it re-points iconView and
				// contentName to the audio layout when needed.
				initCategoryUi(contents);
				
				String imgUrl = (String) content.get("imgUrl");
				playUrl = (String) content.get("playUrl");
				downloadUrl = (String) content.get("downloadUrl");
				contentId = (String) content.get("contentId");
				nodeId = (String) content.get("nodeId");
				if (!"".equals(imgUrl) && imgUrl != null) {
					iconView.setImageUrl(imgUrl);
				} else {
					iconView.setImageResource(R.drawable.cover);
				}
				contentName.setText(name);
				contentDuring.setText(new StringBuilder(cxt.getResources()
						.getString(R.string.filmlength)).append(during)
						.toString());
				contentDesc.setText(desc);
				// Going through String.valueOf accepts both a Boolean true and the string "true".
				if ("true".equals(String.valueOf(content.get("isMultiScreen")))) {
					findViewById(R.id.icon_cloud).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.icon_cloud).setVisibility(View.GONE);
				}
				logger.d(new StringBuilder(
						"%%%%%%%%%%%%%%%%%%% desc = ").append(desc).toString());
			} else {
				// With no content, any running audio is stopped by broadcasting the "release"
				// command on Contants.MUSIC_PLAY, the global audio state is cleared, and the
				// player UI is put in its closed state.
				GlobalSetting.audioPlayContent = null;
				playUrl = "";
				downloadUrl = "";
				contentUrl = "";
				try {
					Intent intent = new Intent(
							Contants.MUSIC_PLAY);
					intent.putExtra("command", "release");
					cxt.sendBroadcast(intent);
					GlobalSetting.isAudioPlaying = false;
					contentUrl = null;
					playerStateChanged(IPlayerManager.STATE_CLOSED);
				} catch (Exception ex) {
				}
			}
			// Each layout has its own quit button, so the listener is attached to the one matching
			// the current category.
			if(isAudioMedia){
				btn_quit = (ImageView) containerView.findViewById(R.id.btn_voicequit);
			}else{
				btn_quit = (ImageView) containerView.findViewById(R.id.btn_quit);
			}
			if(btn_quit != null){
				btn_quit.setOnClickListener(clickListener);
			}
			
			if (isAudioMedia && content != null) {
				GlobalSetting.audioPlayContent = contents;
				PlayerContent playObject = new PlayerContent();
				List<Video> videoList = new ArrayList<Video>();
				// Live audio plays one stream chosen by MediaUtils.getCurrentLiveIndex from the
				// "live" list; seeking, prev/next and mode changes are disabled and play type 2 is
				// sent.
				if(Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category)){
					Map<String, Object> liveMap = (Map<String, Object>) contents.get("lives");
					if (liveMap != null && liveMap.containsKey("live")) {
						contentSetList = (ArrayList<Map<String, Object>>) liveMap.get("live");
						if(contentSetList != null && !contentSetList.isEmpty()){
							Video video = new Video();
							int currentIndex = MediaUtils.getCurrentLiveIndex(contentSetList);
							video.setPlayUrl(String.valueOf(contentSetList.get(currentIndex).get("playUrl")));
							video.setParamUrl(String.valueOf(contentSetList.get(currentIndex).get("playUrl")));
							videoList.add(video);
						}
					}
					mCurrentTime.setText("00:00");
					mTotalTime.setText("00:00");
					mediaSeekBar.setEnabled(false);
					btn_voicepre.setEnabled(false);
					btn_voicenext.setEnabled(false);
					containerView.findViewById(R.id.voice_playmodel).setEnabled(false);
					playObject.setPlayType(2);
				} else {
					// A single track becomes a one-item playlist and a content set becomes one
					// Video per episode; local pages send play type 0, others 1.
					if(Contants.CATEGORY_FOR_FREQUENCY.equals(category)){
						Video video = new Video();
						video.setParamUrl(String.valueOf(content.get("playUrl")));
						video.setName((String)content.get("contentName"));
						video.setPlayUrl(String.valueOf(content.get("playUrl")));
						videoList.add(video);
					}else {
						if(Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category) && contentSetList != null){
							for(int i = 0;i < contentSetList.size();i++){
								Video video = new Video();
								video.setParamUrl(String.valueOf(contentSetList.get(i).get("playUrl")));
								video.setPlayUrl(String.valueOf(contentSetList.get(i).get("playUrl")));
								video.setName((String)contentSetList.get(i).get("contentName"));
								videoList.add(video);
							}
						}
					}
					mediaSeekBar.setEnabled(true);
					btn_voicepre.setEnabled(true);
					btn_voicenext.setEnabled(true);
					containerView.findViewById(R.id.voice_playmodel).setEnabled(true);
					if(isLocalDialog){
						playObject.setPlayType(0);
					}else{
						playObject.setPlayType(1);
					}
				}
				
				playObject.setDarma(isDarma);
				playObject.setVideoList(videoList);
				
				// The saved index may be an Integer or a String, so it is parsed from its text;
				// when absent, playback starts at the first track.
				if(content.containsKey("current_index") && content.get("current_index") != null){
					currentPlayIndex = Integer.parseInt(String.valueOf(content.get("current_index")));
				}else{
					currentPlayIndex = 0;
				}
				playObject.setContentIndex(currentPlayIndex);
				Map<String, Object> playMap = new HashMap<String, Object>();
				playMap.put("playContents", playObject);
				if(content !=null){
					playMap.put("playing_background", content.get("playing_background"));
				}
				// The playlist and background reach the service as a parcelable map under
				// "intent_page" on voicePlayIntent.
				HttpMapParcelable hmp = new HttpMapParcelable();
				hmp.setParcelMap(playMap);
				voicePlayIntent.putExtra("intent_page", hmp);
				// When "bind_data" holds "playing_background", that key is removed and the service
				// is not restarted, so the current mode is kept. The removal makes this one-shot:
				// a later dialogUpdate with the same map resets the mode to order play (1) and
				// restarts playback, as does any map without that key.
				if(contents.containsKey("bind_data")){
					HashMap<String, Object>	mediaData = (HashMap<String, Object>) contents.get("bind_data");
					if(mediaData != null && mediaData.containsKey("playing_background")){
						mediaData.remove("playing_background");
						((ImageView)containerView.findViewById(R.id.voice_playmodel)).setBackgroundResource(Contants.playModelResouseId[playTypeModel]);
					}else{
						playTypeModel = 1;
						((ImageView)containerView.findViewById(R.id.voice_playmodel)).setBackgroundResource(Contants.playModelResouseId[playTypeModel]);
						startService();
					}
				}else{
					playTypeModel = 1;
					((ImageView)containerView.findViewById(R.id.voice_playmodel)).setBackgroundResource(Contants.playModelResouseId[playTypeModel]);
					startService();
				}
			}
			// Runs after the live branch, which may have replaced contentSetList with the live
			// list.
			showContentSet(contentSetList);
			if (recommends != null) {
				recommendGrid.setVisibility(View.VISIBLE);
				recommendGrid.setDivider(cxt.getResources().getDrawable(R.color.transparent));
				recommendGrid.setInsetGrid(true);
				ArrayList<ArrayList<Map<String, Object>>> gridListArrays = transformGridList(recommends);
				recommendAdapter = new ContentListAdapter(cxt, gridListArrays, ContentListAdapter.DIALOGDETAILS);
				recommendAdapter.setDialog(this);
				recommendGrid.setAdapter(recommendAdapter); 
			}
			setPrevContentName();
			logger.d("----go to fullScroll");
			gridContainerView.requestLayout();
			// The scroll to the top is posted 500 ms later so it runs after the re-layout
			// requested just above.
			gridContainerView.postDelayed(new Runnable(){
				@Override
				public void run() {
					gridContainerView.setFocusable(true);
					gridContainerView.scrollTo(0, 0);
				}
			}, 500);
			
		}
	}
	
	/**
	 * Labels the prev button with the content name at the top of the history, or hides it when the
	 * history is empty. The label is not changed when the top entry has no content map.
	 */
	private void setPrevContentName(){
		if(contentsStack.isEmpty()){
			btn_prev.setVisibility(View.INVISIBLE);
		}else{
			Map<String, Object> prevContents = contentsStack.peek();
			if(prevContents != null){
				Map<String, Object> prevContent = (Map<String, Object>) prevContents.get("content");
				if(prevContent != null){
					String prevContentName = (String) prevContent.get("contentName");
					btn_prev.setText(prevContentName);
					btn_prev.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * isBack is consumed here, so the back animation applies to one transition only.
	 */
	private void setWindowAnim(){
		logger.d("setWindowAnim---isBack =="+ isBack);
		Window window = getWindow();
		int animId = R.style.dialogWindowAnim;
		if(isBack){
			isBack = false;
			animId = R.style.dialogWindowAnim_back;
		}
		window.setWindowAnimations(animId);//自定义Dialog弹出动画效果
	}
	
	private void windowDeploy(int x, int y){  //设置window属性
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);// 添加动画
		window.setBackgroundDrawableResource(R.color.transparent);//透明背景
	}
	
	/**
	 * For a finished request (what 1) the server's "msg" is shown whether "result" is "true" or
	 * not.
	 */
	private Handler collectHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map;
			switch (msg.what) {
			case 1:
				map = (Map<String, Object>) msg.obj;
				if ("true".equals(map.get("result"))) {
					((BaseActivity) cxt).showMsg((String) map.get("msg"));
				} else {
					((BaseActivity) cxt).showMsg((String) map.get("msg"));
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends the add-to-favourites request when a favourites URL is configured and contentUrl is
	 * not empty. The URL carries the content and node ids, contentUrl in single quotes, and the
	 * encrypt key joined directly to the app UUID; the reply goes to collectHandler.
	 */
	private void collectQuest() {
		if (GlobalSetting.favoritesUrl != null && !"".equals(GlobalSetting.favoritesUrl)
				&& !"".equals(contentUrl)) {
			String url = new StringBuilder(GlobalSetting.favoritesUrl)
					.append("&contentId=").append(contentId)
					.append("&nodeId=").append(nodeId).append("&urlPath='")
					.append(contentUrl).append("'").append("&encryptKey=")
					.append(GlobalSetting.encryptKey).append(Utils.getAppUUID())
					.append("&ua=")
					.append("samsung_gt-p7510_android").toString();
			logger.e("=======url========" + GlobalSetting.favoritesUrl);
			HttpBindingAsyncTask collectTask = new HttpBindingAsyncTask(collectHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
			Controller.getInstance().execute(collectTask);
		}
	}
	
	
	/**
	 * Hides the recommendation area and shows the progress container while data loads;
	 * stopProgressAnim reverses this.
	 */
	public void startProgressAnim(){
		gridContainerView.setVisibility(View.GONE);
		progressContainseView.setVisibility(View.VISIBLE);
		rotateAnim = new RotateAnimation(0, 360, 30, 30);
		rotateAnim.setDuration(1500);
		rotateAnim.setRepeatMode(Animation.RESTART);
		rotateAnim.setRepeatCount(50);
		rotateAnim.setInterpolator(new LinearInterpolator());
	}
	
	/**
	 * Shows the comments layout when the comment tab is selected and the grid otherwise, then
	 * hides the progress container and cancels the rotation if it is still running.
	 */
	public void stopProgressAnim(){
		int checkedId=radioGroup.getCheckedRadioButtonId();
		if(checkedId==R.id.navigation_detail_user){
			userCommentLayout.setVisibility(View.VISIBLE);
			gridContainerView.setVisibility(View.GONE);
		}else{
			gridContainerView.setVisibility(View.VISIBLE);
		}
		progressContainseView.setVisibility(View.GONE);
		if(rotateAnim != null && !rotateAnim.hasEnded()){
			rotateAnim.cancel();
		}
	}
	//差值动画
	private Animation getRotateAnim(int type, View rotateView){
		final float centerX = rotateView.getWidth()/2.0f;
		final float centerY = rotateView.getHeight()/2.0f;
		Log.d("", "Test--->centerX=="+centerX+"---->centerY=="+centerY);
		float fromDegrees = 0, toDegrees = 0, offsetX = 0, offsetY = 0;
		FrameLayout.LayoutParams layoutPar = (FrameLayout.LayoutParams)rotateView.getLayoutParams();
		layoutPar.leftMargin = touchView.getLeft();
		layoutPar.topMargin = touchView.getTop();
		
		if(type == ANIM_TYPE_ENTER_FIRST){
			fromDegrees = 0; toDegrees = 90;
			
			offsetX = 0;
			offsetY = 0;
		}else if(type == ANIM_TYPE_ENTER_NEXT){
			fromDegrees = 90; toDegrees = 180;
			
			offsetX = TARGET_POS_X - touchView.getLeft();
			offsetY = TARGET_POS_Y - touchView.getTop();
		}else if(type == ANIM_TYPE_QUIT_FIRST){
			fromDegrees = 180; toDegrees = 90;
			
			offsetX = touchView.getLeft()-TARGET_POS_X;
			offsetY = touchView.getTop()-TARGET_POS_Y;
		}else if(type == ANIM_TYPE_QUIT_NEXT){
			fromDegrees = 90; toDegrees = 0;
			
			offsetX = 0;
			offsetY = 0;
		}
		Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, offsetX, offsetY, 310.0f, true);
		return rotation;
	}
	
	/**
	 * Lets callers choose whether the dismiss listener clears the views; false is used when the
	 * dialog is reopened straight away with new data.
	 */
	public void dismiss(boolean isReset){
		this.isReset = isReset;
		this.dismiss();
	}
	
	@Override
	public void dismiss() {
		logger.d("---Dialog dismiss");
		// For audio, the page URL is handed to the activity with "&category=<category>" appended.
		// For example "...?id=1" becomes "...?id=1&category=X"; the contains check stops a second
		// dismissal from appending it again.
		if (isAudioMedia) {
			if(contentUrl != null && !contentUrl.contains("category")){
				logger.d("---Dialog dismiss**************1111111111111***********************");
				contentUrl = new StringBuilder(contentUrl).append("&")
						.append("category").append("=").append(category)
						.toString();
			}
			((BaseActivity) cxt).setVoicePlayData(contentUrl,isLocalDialog);			
		}
		// Applies the window animation (the back one if isBack was set) before the dismiss runs.
		setWindowAnim();
		super.dismiss();
	}
	
	/**
	 * Posts the typed comment, URL-encoded, with the content id and key. Empty text shows a prompt
	 * instead; an empty comment URL sends nothing.
	 */
	private void submitUserComment(){
		if(textComment != null){
			String userComment = textComment.getText().toString();
			if(userComment != null && !"".equals(userComment)){
				if(!"".equals(GlobalSetting.commentUrl)){
					String url = new StringBuilder(GlobalSetting.commentUrl)
						.append("&content=").append(URLEncoder.encode(userComment))
						.append("&contId=").append(contentId)
						.append("&encryptKey=").append(GlobalSetting.encryptKey).append(Utils.getAppUUID())
						.append("&ua=")
						.append("samsung_gt-p7510_android").toString();
					logger.d("############# userComment url = " + GlobalSetting.commentUrl);
					HttpBindingAsyncTask commentTask = new HttpBindingAsyncTask(sendCommentHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
					Controller.getInstance().execute(commentTask);
				}
			}else{
				((BaseActivity) cxt).showMsg(R.string.layout_user_comment_nul);
			}
		}
	}
	
	/**
	 * On a finished request the server message is shown, and the input is cleared only when
	 * "result" is "true".
	 */
	private Handler sendCommentHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Map<String, Object> map;
			switch (msg.what) {
			case 1:
				map = (Map<String, Object>) msg.obj;
				if ("true".equals(map.get("result"))) {
					((BaseActivity) cxt).showMsg((String) map.get("msg"));
					textComment.setText("");
				} else {
					((BaseActivity) cxt).showMsg((String) map.get("msg"));
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Loads comments for the current content; nothing is requested while contentId or the comment
	 * list URL is empty.
	 */
	private void getCommentList(){
		if(!"".equals(contentId) && !"".equals(GlobalSetting.commentListUrl)){
			String url = new StringBuilder(GlobalSetting.commentListUrl)
				.append("&contId=").append(contentId).toString();
			logger.e("=======url========" + url);
			HttpBindingAsyncTask commentListTask = new HttpBindingAsyncTask(commentListHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
			Controller.getInstance().execute(commentListTask);
		}
	}

	/**
	 * Converts each returned map into a UserComment from "content", "checkTime" and "email", and
	 * installs a new adapter each time so the list shows only the latest result.
	 */
	private Handler commentListHandler = new Handler(){
		public void handleMessage(Message msg) {
			Map<String, Object> map;
			switch (msg.what) {
			case 1:
				map = (Map<String, Object>) msg.obj;
				ArrayList<Map<String, Object>> commArrayList = (ArrayList<Map<String, Object>>) map.get("commentList");
				int size = commArrayList.size();
				List<UserCommentListAdapter.UserComment> commentList = new ArrayList<UserCommentListAdapter.UserComment>();
				for (int i = 0; i < size; i++) {
					Map<String, Object> hashMap = commArrayList.get(i);
					UserCommentListAdapter.UserComment userComment = new UserCommentListAdapter.UserComment();
					userComment.comment = (String) hashMap.get("content");
					userComment.time = (String) hashMap.get("checkTime");
					userComment.userName = (String) hashMap.get("email");
					commentList.add(userComment);
				}
				adapter = new UserCommentListAdapter(cxt, commentList);
				userCommentList.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * One listener serves prev, play, quit, collect, download and comment submit, matched against
	 * the current view fields; btn_quit is whichever quit button dialogUpdate last wired.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isSelectMode = contentSetAdapter == null ? false : contentSetAdapter.isSelectMode();
			logger.d("----isContentSet=="+isContentSet+"---isSelectMode=="+isSelectMode);
			if(v.equals(btn_prev)){
				// In select mode the prev button reads "back" and leaves select mode, restoring
				// the labels and the grid. Otherwise it pops the history and reopens the dialog on
				// that map.
				if(isContentSet && contentSetAdapter.isSelectMode()){
					contentSetAdapter.setSelectMode(false);
					setPrevContentName();
					contentSetAdapter.notifyDataSetChanged();
					btn_collect.setText(R.string.btn_collect);
					btn_download.setText(R.string.btn_select_download);
					btn_download.setEnabled(true);
					
					recommendGrid.setVisibility(View.VISIBLE);
					gridContainerView.postDelayed(new Runnable(){
						@Override
						public void run() {
							gridContainerView.setFocusable(true);
							gridContainerView.scrollTo(0, 0);
						}
					}, 500);
				}else{
					logger.d("----btn_prev.onClick");
					if(!contentsStack.isEmpty()){
						// isBack makes setWindowAnim, which runs inside dismiss, choose the back
						// animation; dismiss(false) keeps the views so dialogUpdate can refill
						// them at once.
						isBack = true;
						Map<String, Object> showMap = contentsStack.pop();
						dismiss(false);
						if(cxt instanceof BaseActivity){
							((BaseActivity)cxt).showDetailDialog(null, null);
							dialogUpdate(showMap);
						}
					}
				}
				
			}else if(v.equals(btn_play)){
				// Plays the single item through the activity and then dismisses with a full reset.
				logger.d("----btn_play.onClick----PlayUrl=="+playUrl);
				if(!"".equals(playUrl)){
					if(cxt instanceof BaseActivity){
						((BaseActivity)cxt).requestPlay(playUrl, null, 1, false);
						dismiss(true);
					}
				}else{
					((BaseActivity)cxt).showMsg(R.string.play_url_isnull);
				}
			}else if(v.equals(btn_quit)){
				dismiss();
			}else if(v.equals(btn_collect)){
				logger.d("----btn_collect.onClick");
				// In select mode the collect button toggles select all or none, deciding by its
				// current label; outside select mode it sends the favourites request.
				if(isContentSet && contentSetAdapter.isSelectMode()){
					if(cxt.getResources().getString(R.string.btn_text_select_none).equals(btn_collect.getText())){
						btn_collect.setText(R.string.btn_text_select_all);
						contentSetAdapter.setSelectNone(true);
						contentSetAdapter.notifyDataSetChanged();
					}else{
						btn_collect.setText(R.string.btn_text_select_none);
						contentSetAdapter.setSelectAll(true);
						contentSetAdapter.notifyDataSetChanged();
					}
				}else{
					collectQuest();
				}
				
			}else if(v.equals(btn_download)){
				// For a content set, the first press switches to the list tab and enters select
				// mode; a press while in select mode downloads the ticked episodes.
				if(isContentSet){
					if(!isAudioMedia){
						radioGroup.check(R.id.navigation_detail_info);
						userCommentLayout.setVisibility(View.GONE);
						findViewById(R.id.layout_dialog_program_introduction).setVisibility(View.GONE);
						gridContainerView.setVisibility(View.VISIBLE);
					}else{
						radioGroup.check(R.id.audio_navigation_programlist);
						userCommentLayout.setVisibility(View.GONE);
						gridContainerView.setVisibility(View.VISIBLE);
						findViewById(R.id.layout_dialog_program_introduction).setVisibility(View.GONE);
					}
					
					if(contentSetAdapter.isSelectMode()){
						SparseBooleanArray mSparseBooleanArray = contentSetAdapter.getSelectArray();
						int size = mSparseBooleanArray.size();
						List<DownloadItem> itemList = new ArrayList<DownloadItem>();
						for(int i = 0;i < size;i++){
							// Keys of the selection array are positions in contentSetList; only
							// keys whose value is true become DownloadItems, each typed audio or
							// video by the page.
							if(mSparseBooleanArray.get(mSparseBooleanArray.keyAt(i))){
								int position = mSparseBooleanArray.keyAt(i);
								DownloadItem item = new DownloadItem();
								item.setReqUrl((String)contentSetList.get(position).get("downloadUrl"));
								item.setContentID((String)contentSetList.get(position).get("contentId"));
								item.setName((String)contentSetList.get(position).get("contentName"));
								if(isAudioMedia){
									item.setMediaType("audio");
								}else{
									item.setMediaType("video");
								}
								forder = new DownloadForder();
								if(currentContents != null && currentContents.containsKey("content")){
									Map<String, Object> cMap = (Map<String, Object>)currentContents.get("content");
									if(cMap.containsKey("contentName")){
										forder.setForderName((String) cMap.get("contentName"));
									}
									
									if(cMap.containsKey("desc")){
										forder.setForderDesc((String)cMap.get("desc"));
									}
									
									if(cMap.containsKey("imgUrl")){
										forder.setImgUrl((String)cMap.get("imgUrl"));
									}
								}
								item.setDramaFolder(forder);
								itemList.add(item);
							}
						}
						// The dialog closes and the request is sent only when at least one item is
						// selected and an activity is present; either way, select mode handling
						// ends here.
						if(activity != null && itemList.size() > 0){
							DetailsDialog.this.dismiss();
							activity.sendReqDownloadUrl(itemList);
						}
						return;
					}
					
					// Entering select mode starts with nothing ticked and download disabled;
					// itemCheckHandler enables it once a row is ticked.
					contentSetAdapter.setSelectMode(true);
					btn_prev.setText(R.string.back);
					btn_collect.setText(R.string.btn_text_select_all);
					btn_prev.setVisibility(View.VISIBLE);
					btn_download.setText(R.string.btn_download);
					btn_download.setEnabled(false);
					contentSetAdapter.notifyDataSetChanged();
					gridContainerView.scrollTo(0, 0);
					recommendGrid.setVisibility(View.GONE);
					if(contentSetAdapter != null){
						contentSetAdapter.setSelectNone(true);
						contentSetAdapter.notifyDataSetChanged();
					}
				}else{
					// Single-item download: the dialog closes first, and the request is sent only
					// when content exists and an activity is present.
					DetailsDialog.this.dismiss();
					DownloadItem item = new DownloadItem();
					item.setReqUrl(downloadUrl);
					item.setContentID(contentId);
					if(content != null){
						item.setName((String)content.get("contentName"));
						if(isAudioMedia){
							item.setMediaType("audio");
						}else{
							item.setMediaType("video");
						}
						if(activity != null){
							activity.sendReqDownloadUrl(item);
						}
					}
				}
			}else if(v.getId() == R.id.btn_user_submit){
				submitUserComment();
			}
		}
	};
	/**
	 * showContentSet hands this handler to ContentSetAdapter. SELECT_ALL sets select-none and
	 * enables download; SELECT_NOT_ALL sets select-all; SELECT_NONE disables download and sets
	 * select-all; SELECT_NOT_NONE enables download.
	 */
	private Handler itemCheckHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			logger.d("----Flag=="+msg.arg1);
			if(msg.arg1 == ContentSetAdapter.SELECT_ALL){
				btn_collect.setText(R.string.btn_text_select_none);
				btn_download.setEnabled(true);
			}else if(msg.arg1 == ContentSetAdapter.SELECT_NOT_ALL){
				btn_collect.setText(R.string.btn_text_select_all);
			}else if(msg.arg1 == ContentSetAdapter.SELECT_NOT_NONE){
				btn_download.setEnabled(true);
			}else if(msg.arg1 == ContentSetAdapter.SELECT_NONE){
				btn_download.setEnabled(false);
				btn_collect.setText(R.string.btn_text_select_all);
			}
		}
	};
	
	/**
	 * Any tab change hides the soft keyboard. Only the video comment tab fetches comments here;
	 * the audio comment tab just switches panels.
	 */
	private RadioGroup.OnCheckedChangeListener radioGroupChangedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(textComment != null){
				imm.hideSoftInputFromWindow(textComment.getWindowToken(), 0);
			}
			switch(checkedId){
			case R.id.navigation_detail_info:
				userCommentLayout.setVisibility(View.GONE);
				findViewById(R.id.layout_dialog_program_introduction).setVisibility(View.GONE);
				gridContainerView.setVisibility(View.VISIBLE);
				break;
			case R.id.navigation_detail_user:
				userCommentLayout.setVisibility(View.VISIBLE);
				gridContainerView.setVisibility(View.GONE);
				findViewById(R.id.layout_dialog_program_introduction).setVisibility(View.GONE);
				InputMethodManager imm= (InputMethodManager)MVApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(textComment != null){
					imm.hideSoftInputFromWindow(textComment.getWindowToken(), 0);
				}
				getCommentList();
				break;
			case R.id.audio_program_introduction:
				userCommentLayout.setVisibility(View.GONE);
				gridContainerView.setVisibility(View.GONE);
				findViewById(R.id.layout_dialog_program_introduction).setVisibility(View.VISIBLE);
				break;
			case R.id.audio_navigation_programlist:
				userCommentLayout.setVisibility(View.GONE);
				gridContainerView.setVisibility(View.VISIBLE);
				findViewById(R.id.layout_dialog_program_introduction).setVisibility(View.GONE);
				break;
			case R.id.audio_navigation_detail_user:
				userCommentLayout.setVisibility(View.VISIBLE);
				gridContainerView.setVisibility(View.GONE);
				findViewById(R.id.layout_dialog_program_introduction).setVisibility(View.GONE);
				break;
			default:break;
			}
		}
	};
	
	/**
	 * Content-set rows: in select mode a click toggles the row's first child CheckBox; otherwise
	 * the row plays. Recommendation clicks open that item in a fresh detail dialog.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			logger.d("---ContentActivity ----onItemClick-->Id=="+id+"--position=="+position);
			if(parent.equals(contentSetListView)){
				if(contentSetAdapter.isSelectMode()){
					int count = 0;
					if(view instanceof ViewGroup){
						count = ((ViewGroup) view).getChildCount();
						CheckBox box = (CheckBox)((ViewGroup) view).getChildAt(0);
						if(box != null){
							logger.d("当前 CheckBox isnull=="+ box);
							box.setChecked(!box.isChecked());
						}
					}
					logger.d("当前 View类型为=="+view.toString()+"---count=="+count);
				}else{
					if(contentSetList != null && contentSetList.size() > 0 && id >= 0){
						// The header row makes positions one-based: with 5 episodes, position 3
						// maps to index 2.
						Map<String, Object> content = contentSetList.get((position-1)%contentSetList.size());
						if(content != null){
							String playUrl = (String)content.get("playUrl");
							if(isAudioMedia){
								// An audio content set rebuilds the whole playlist, marks the
								// clicked row and restarts the service at that index; other audio
								// categories do nothing on a row click.
								if(Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category)){
									logger.d("当前 position== "+position );
									contentSetAdapter.setClickedIndex((position-1)%contentSetList.size());
									contentSetAdapter.notifyDataSetChanged();
									
									List<Video> videoList = new ArrayList<Video>();
									PlayerContent playObject = new PlayerContent();
									Video video;
									for(int i = 0;i < contentSetList.size();i++){
										video = new Video();
										video.setParamUrl(String.valueOf(contentSetList.get(i).get("playUrl")));
										video.setPlayUrl(String.valueOf(contentSetList.get(i).get("playUrl")));
										video.setName((String)contentSetList.get(i).get("contentName"));
										videoList.add(video);
									}
									if(isLocalDialog){
										playObject.setPlayType(0);
									}else{
										playObject.setPlayType(1);
									}
									playObject.setDarma(isDarma);
									playObject.setVideoList(videoList);
									currentPlayIndex = (position - 1)%contentSetList.size();
									playObject.setContentIndex(currentPlayIndex);
									Map<String, Object> playMap = new HashMap<String, Object>();
									playMap.put("playContents", playObject);
									if(content != null){
										playMap.put("playing_background", content.get("playing_background"));
									}
									HttpMapParcelable hmp = new HttpMapParcelable();
									hmp.setParcelMap(playMap);
									voicePlayIntent.putExtra("intent_page", hmp);
									startService();
									return;
								}
							}else{
								// Video episodes go to the activity's player with the full list
								// and the clicked index, then the dialog closes.
								if(cxt instanceof BaseActivity){
									Map<String, Object> requestMap = new HashMap<String, Object>();
									requestMap.put("play_list", contentSetList);
									requestMap.put("current_index", (position-1)%contentSetList.size());
									requestMap.put("isDarma", true);
									((BaseActivity)cxt).requestPlay(playUrl, requestMap, 1, false);
									dismiss(true);
								}
							}
						}
					}
				}
			}else if(parent.equals(recommendGrid)){
				// The current page is pushed first so the prev button can return to it after the
				// recommended item opens.
				if(currentContents != null) {
					contentsStack.push(currentContents);
				}
				if(recommends != null && recommends.size() > 0){
					Map<String, Object> content = recommends.get(position%recommends.size());
					if (content != null) {
						dismiss(false);
						if(cxt instanceof BaseActivity){
							((BaseActivity)cxt).showDetailDialog(null, content);
						}
					}
				}
			}
		}
	};
	
	//服务
	private ServiceConnection conn = new ServiceConnection() {  
        // Turns the binder into the player interface; from then on the transport buttons and
        // progress updates act on the service.
        @Override  
        public void onServiceConnected(ComponentName name, IBinder service) {  
            // 获取到 iPlayer服务接口  
            iPlayer = PlayerServiceInterface.Stub.asInterface(service);
        }
        @Override  
        public void onServiceDisconnected(ComponentName name) {  
        }  
    };
	
    public Map<String, Object> getCurrentContents(){
    	return currentContents;
    }

	/**
	 * Returns the live stack, not a copy, so callers' pushes and pops change this dialog's
	 * history.
	 */
	public Stack<Map<String, Object>> getContentsStack() {
		return contentsStack;
	}
	
	//用于歌曲播放列表点击audio悬浮窗
	public void musicChange(int playIndex){
		// Keeps the highlighted row and the saved "current_index" in step with a track change made
		// elsewhere.
		logger.d("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&DetailsDialog&&&&&&&&&&&&&&&&&:"+playIndex);
		currentPlayIndex = playIndex;
		if (contentSetAdapter != null) {
			contentSetAdapter.setClickedIndex(currentPlayIndex);
			contentSetAdapter.notifyDataSetChanged();
		}
		if (content != null) {
			content.put("current_index", currentPlayIndex);
		}
	}
	
	//播放状态改变
	public void playerStateChanged(int state) {
		// Updates the audio controls for each player state. The null checks cover views that are
		// set only once the audio layout is in use. Seeking is enabled only while playing and
		// never for live. The play icon shows "play" only while playing. Stopped, closed and error
		// states also reset progress, and an error shows a load-failure message. Unknown states
		// are ignored.
		if(state == IPlayerManager.STATE_INIT){
			logger.d("&&&&&&&&&&playerStateCh&&&&&&&&&& STATE_INIT :" + state);
			if(mediaSeekBar != null){
				mediaSeekBar.setProgress(0);
			}
			if(btn_voiceplay != null){
				btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_pause);
			}
		}else if(state == IPlayerManager.STATE_PLAYING){
			logger.d("&&&&&&&&&&playerStateCh&&&&&&&&&& STATE_PLAYING :" + state);
			if(Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category)){
				mediaSeekBar.setEnabled(false);
			}else{
				if(mediaSeekBar != null){
					mediaSeekBar.setEnabled(true);
				}
			}
			if(btn_voiceplay != null){
				btn_voiceplay.setEnabled(true);
				btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_play);
			}
			if(btn_voicepre != null){
				btn_voicepre.setEnabled(true);
			}
			if(btn_voicenext != null){
				btn_voicenext.setEnabled(true);
			}
		}else if(state == IPlayerManager.STATE_PAUSE){
			logger.d("&&&&&&&&&&playerStateCh&&&&&&&&&& STATE_PAUSE :" + state);
			if(mediaSeekBar != null){
				mediaSeekBar.setEnabled(false);
			}
			if(btn_voiceplay != null){
				btn_voiceplay.setEnabled(true);
				btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_pause);
			}
			if(btn_voicepre != null){
				btn_voicepre.setEnabled(true);
			}
			if(btn_voicenext != null){
				btn_voicenext.setEnabled(true);
			}
		}else if(state == IPlayerManager.STATE_BUFFER){
			logger.d("&&&&&&&&&&playerStateCh&&&&&&&&&& STATE_BUFFER :" + state);
			if(mediaSeekBar != null){
				mediaSeekBar.setEnabled(false);
			}
			if(btn_voiceplay != null){
				btn_voiceplay.setEnabled(true);
			}
			if(btn_voicepre != null){
				btn_voicepre.setEnabled(true);
			}
			if(btn_voicenext != null){
				btn_voicenext.setEnabled(true);
			}
		}else if(state == IPlayerManager.STATE_STOPED){
			logger.d("&&&&&&&&&&playerStateCh&&&&&&&&&& STATE_STOPED :" + state);
			if(mediaSeekBar != null){
				mediaSeekBar.setEnabled(false);
				mediaSeekBar.setProgress(0);
			}
			if(btn_voiceplay != null){
				btn_voiceplay.setEnabled(true);
				btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_pause);
			}
			if(btn_voicepre != null){
				btn_voicepre.setEnabled(true);
			}
			if(btn_voicenext != null){
				btn_voicenext.setEnabled(true);
			}
		}else if(state == IPlayerManager.STATE_CLOSED){
			logger.d("&&&&&&&&&&playerStateCh&&&&&&&&&& STATE_CLOSED :" + state);
			if(mediaSeekBar != null){
				mediaSeekBar.setEnabled(false);
				mediaSeekBar.setProgress(0);
			}
			if(mCurrentTime != null && mTotalTime != null){
				mCurrentTime.setText("00:00");
				mTotalTime.setText("00:00");
			}
			if(btn_voiceplay != null){
				btn_voiceplay.setEnabled(true);
				btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_pause);
			}
			if(btn_voicepre != null){
				btn_voicepre.setEnabled(true);
			}
			if(btn_voicenext != null){
				btn_voicenext.setEnabled(true);
			}
		}else if(state == IPlayerManager.STATE_ERROR){
			logger.d("&&&&&&&&&&playerStateCh&&&&&&&&&& STATE_ERROR :" + state);
			if(mediaSeekBar != null){
				mediaSeekBar.setEnabled(false);
				mediaSeekBar.setProgress(0);
			}
			if(btn_voiceplay != null){
				btn_voiceplay.setEnabled(true);
				btn_voiceplay.setBackgroundResource(R.drawable.btn_voiceplayer_pause);
			}
			if(btn_voicepre != null){
				btn_voicepre.setEnabled(true);
			}
			if(btn_voicenext != null){
				btn_voicenext.setEnabled(true);
			}
			if(cxt instanceof BaseActivity){
				((BaseActivity) cxt).showMsg(R.string.player_load_error);
			}
		}
	}
}
