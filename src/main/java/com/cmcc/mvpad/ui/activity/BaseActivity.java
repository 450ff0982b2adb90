/*
 * Shared base for the app's screens. It wires the common top bar (search, keyword suggestions,
 * refresh, user area, signal test and the background-audio shortcut) and the bottom navigation
 * radio group. It also owns every managed dialog the screens use, each built in onCreateDialog by
 * its id. Network calls go through Controller as HttpBindingAsyncTask objects, and their results
 * come back on the Handler fields here, which open pages, update dialogs or chain further
 * requests. The Wi-Fi path runs checkNet, then the hotspot and login dialogs, then
 * getCheckWifiTask, until networkingSuccess. The play and download paths run requestPlay or
 * sendReqDownloadUrl, and a response carrying an order status goes through the order dialog before
 * the player or downloader is reached.
 */
package com.cmcc.mvpad.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.StartActivity;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.control.SystemEventManager;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.model.History;
import com.cmcc.mvpad.model.NetspeedItem;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.net.BaseUserTask;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.net.PlayHistroySaveAysncTask;
import com.cmcc.mvpad.net.UpdatedAysncTask;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.other.NetSpeedTask;
import com.cmcc.mvpad.sm.download.DownloadConsts;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.sm.download.FileDownloader;
import com.cmcc.mvpad.sm.media.MediaUtils;
import com.cmcc.mvpad.sm.media.MusicChangedIntentReceiver;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.ui.adapter.WlanChooseListAdapter;
import com.cmcc.mvpad.ui.dialog.ApadDialog;
import com.cmcc.mvpad.ui.dialog.DetailsDialog;
import com.cmcc.mvpad.ui.dialog.LoadingDialog;
import com.cmcc.mvpad.ui.dialog.MediaLoadingDialog;
import com.cmcc.mvpad.ui.dialog.NetworkCheckDialog;
import com.cmcc.mvpad.ui.dialog.SearchPop;
import com.cmcc.mvpad.ui.view.UserDivPopupWin;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;
import com.cmcc.mvpad.wlan.AuthenPortal;
import com.cmcc.mvpad.wlan.WifiAccessManager;
import com.cmcc.mvpad.wlan.WifiSetting;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must supply setupData, setupView and refresh, and call init with a layout so initView
 * can bind the shared widgets. Dialogs are opened with showDialog and a Contants id. Android runs
 * onCreateDialog for an id only once, until removeDialog drops it. That is why several buttons
 * call removeDialog after dismissDialog: the next show then rebuilds the dialog with fresh state.
 */
public abstract class BaseActivity extends Activity {
	
	
	protected MyLogger logger = MyLogger.getLogger();
	
	/**
	 * Set to this in onCreate. It is kept as a field so the anonymous listeners and handlers can
	 * reach the activity as a Context.
	 */
	protected Context cxt;
	/**
	 * Set in onDestroy. showProcessDialog and dismissProcessDialog check it so the loading dialog
	 * is never shown or dismissed on a finished window.
	 */
	private boolean destroyed = false;
	private LoadingDialog mLoadingDialog = null;
	private MediaLoadingDialog mMediaLoadingDialog = null;
	
	private ImageView searchPop = null;
	
	/**
	 * Bound in initView only when the layout has c_top_searchbar, and null otherwise. The
	 * suggestion and search code that touches it assumes the current layout has that view.
	 */
	protected AutoCompleteTextView edittext_inputkeyword = null;
	
	private ImageView signalPop = null;
	
	/**
	 * Keyword list from the last keywordsUrl response; showKeyWordList reads it to fill the search
	 * popup.
	 */
	private ArrayList<Map<String, Object>> keyWordList = null; 

	private SearchPop mSearchPop = null;
	
	private UserDivPopupWin userAreaPopWin = null;

	/**
	 * Controller singleton, fetched in onCreate and pointed back at this activity on every
	 * onResume, so responses reach the visible screen.
	 */
	protected Controller mController = null;

	// /------------Network Wifi-----
	protected WifiAccessManager mWifiAccessManager;

	/**
	 * Hotspot picked in the network choice dialog. The validate dialog, checkScanResult and the
	 * authentication-failed branch of handler all read it, so it must be set before any of them
	 * runs.
	 */
	private ScanResult scanResult = null;
	/**
	 * True after a Wi-Fi authentication failure. The validate dialog then shows the mask text in
	 * the password field, even when no saved configuration exists.
	 */
	private boolean isWifiConnectFail = false;
	private WifiConfiguration currentWifiConfig = null;
	/**
	 * Counts failed portal login attempts. sendWifiLogin returns the user to the hotspot list on
	 * the third failure and resets the count to 0.
	 */
	private int error_times = 0;
	/**
	 * Counts portal redirect rounds. Both the check task and the portal confirm dialog add to it;
	 * after three rounds the check task gives up and shows the hotspot list.
	 */
	private int portal_error_times = 0;
	/**
	 * Set by potralHandler just before it opens the portal page. onResume clears it and reruns the
	 * connectivity check one second after the user comes back.
	 */
	private boolean isPortalBack = false;
	private WifiInfo wifiInfo;

	/**
	 * Login mode chosen last time in the login dialog, restored when the dialog is rebuilt; -1
	 * leaves the layout's default mode.
	 */
	private int password_checked_id = -1;
	private boolean isSaveNumberChecked = false;
	private boolean isSavePasswordChecked = false;
	private boolean isDynamicSaveNumberChecked = false;

	// ------------Network Wifi-Dialog---------
	private Editable static_number_edit_value = null;
	private Editable static_password_edit_value = null;
	private Editable dynamic_number_edit_value = null;
	private Editable dynamic_password_edit_value = null;

	// -----------Network test--------
	private ImageView speed_image = null;
	/**
	 * Views of the speed-test dialog. createNetworkCheck binds them and speedTestFinish writes
	 * them, so they are null until that dialog has been built once.
	 */
	private TextView net_status = null;
	private TextView net_advice = null;
	private Button check_net = null;
	private RadioGroup malv_radio_group = null;
	private TextView malv_tx = null;
	private TextView net_speed = null;

	/**
	 * Badge with the number of running downloads. onResume looks it up and setDownCount refreshes
	 * it.
	 */
	private TextView downCountText = null;
	// ---------update the soft------------

	protected static final String UPDATE_FREE = "1";
	/**
	 * updateType is compared with these two values in createUpdateConfirm. Only UPDATE_FREE gives
	 * the optional dialog; any other value, including null, gives the forced one.
	 */
	protected static final String UPDATE_FORCE = "2";

	// ------------stop network test-----------
	private NetspeedItem net_speed_item;
	/**
	 * net_speed_item and this task are created together in createNetworkCheck, each time that
	 * dialog is built. speedHandler, speedTestFinish and the cancel listener all read the same
	 * item.
	 */
	private NetSpeedTask net_speed_task;

	/**
	 * Rescans allowed when no hotspot is found: two retries, then the connect-fail dialog is
	 * shown.
	 */
	private int retryTime = 0;


	/**
	 * Read by createUpdateConfirm to choose between the optional and forced update texts and
	 * buttons.
	 */
	protected String updateType = null;
	/**
	 * Set when the user is sent to system settings. The next onResume schedules checkNet after 10
	 * seconds and clears it.
	 */
	private boolean isSetting = false;
	/**
	 * True from onCreate until the first onPause. onResume therefore skips refresh on the first
	 * showing and refreshes on every later return.
	 */
	private boolean isNewIstanse = false;
	/**
	 * Set just before the resume-triggered refresh, so subclasses can tell it apart from a refresh
	 * the user asked for.
	 */
	protected boolean isAutoRefresh = false;

	// -----------Order---------
	private static final String ORDER_STATUS_001 = "001";
	/**
	 * Order status values in play or download responses. 001 orders without a password, 002 asks
	 * for a static password and 003 asks for a dynamic password.
	 */
	private static final String ORDER_STATUS_002 = "002";
	private static final String ORDER_STATUS_003 = "003";
	/**
	 * Content view of the order dialog. countDownHandler and getDynamicPwdHandler only touch the
	 * countdown views while it is non-null.
	 */
	private View mOrderView = null;
	private View bindPhonenumView = null;
	/**
	 * DatabaseImpl singleton from onCreate, used for the playback history lookups in
	 * openPlayerActivity.
	 */
	public IDatabase database = null;
	
	/**
	 * Progress views of the update dialog. showUpdateDialog binds them and updateHandler writes
	 * progress into them.
	 */
	private ProgressBar mProgress = null;
	private TextView pTextView = null;
	private String updateProgress = "0 / 0[kb]";
	/**
	 * The what value countDownHandler uses for its one-second ticks.
	 */
	public final static int  MSG_COUNT_DOWN = 1700;
	/**
	 * Countdown length in ticks of one second: 30 * 60 = 1800, which is 30 minutes.
	 */
	public final static int COUNT_DOWN = 30 * 60;
	/**
	 * Number typed in the bind-phone dialog, shared between its get-password and confirm buttons.
	 */
	private String bindPhoneNum = "";
	/**
	 * Filled on the first call to getDevicesDisplayMetrics and reused afterwards.
	 */
	private DisplayMetrics devicesDisplayMetrics = null;

	/**
	 * Created per instance with Contants.MUSIC_CHANGED. onCreate adds four more actions before
	 * registering the music receiver.
	 */
	protected IntentFilter musicChangedIntentFilter = new IntentFilter(
			Contants.MUSIC_CHANGED);

	private MusicChangedIntentReceiver musicChangedIntentReceiver = null;
	/**
	 * Set by createOrderConfirm from the once and months lists. orderProduct reads them to decide
	 * where the order URL comes from.
	 */
	private boolean hasOrderOnce = false;
	private boolean hasOrderMonth = false;

	private ActivityManager manager = null;

	/**
	 * Shows the downloader's running task count on the badge and hides it at zero; screens without
	 * the badge are left alone. downloader is assigned in onCreate, so this must not run before
	 * that.
	 */
	public void setDownCount() {
		
		int count = downloader.getDownloadingTasks();
		if (downCountText != null) {
			if (count > 0) {
				downCountText.setVisibility(View.VISIBLE);
				downCountText.setText(String.valueOf(count));
			} else {
				downCountText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * what values for handler: WIFITASK starts a connectivity check task and WIFICHECKNET reruns
	 * checkNet.
	 */
	public final static int WIFITASK = 0;
	public final static int WIFICHECKNET = 1;
	/**
	 * Bound in initView. onResume calls check on it for the six navigation screens, so their
	 * layouts must contain bottomNavigation.
	 */
	protected RadioGroup bottomNaviGroup;
	protected DetailsDialog detailDialog;

	/**
	 * Runs a search when the keyboard's search action fires. Empty input only shows a toast.
	 * Otherwise the text is URL-encoded as UTF-8 (for example "a b" becomes "a+b") and appended to
	 * searchUrl with page size 10 and page 0. The URL is stored in GlobalSetting.searchResultUrl
	 * and fetched, with the result going to searchResultHandler. Returning false leaves the view's
	 * default action handling in place.
	 */
	private TextView.OnEditorActionListener inputKeywordListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String keyWord = v.getText().toString();
				// Stored before encoding so initView can put the raw keyword back into the search
				// bar of the next screen.
				GlobalSetting.baseKeyWord = keyWord;
				logger.e("keyWord = " + keyWord);
				if ("".equals(keyWord)) {
					showMsg(R.string.search_keyword_nul);
					return false;
				} else {
					try {
						keyWord = URLEncoder.encode(keyWord, "utf-8");
						
						logger.e("keyWord URLEncoder.encode= " + keyWord);
						GlobalSetting.searchResultUrl = GlobalSetting.searchUrl + "&k="+keyWord+"&pagesSize=10&currentPage=0";
						logger.e("===============url=============" + GlobalSetting.searchResultUrl);
						
						HttpBindingAsyncTask keywordsTask = new HttpBindingAsyncTask(
								searchResultHandler, HttpBindingAsyncTask.GET,
								GlobalSetting.searchResultUrl,
								HttpBindingAsyncTask.CACHE_TYPE_ACTION);
						Controller.getInstance().execute(keywordsTask);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};
	/**
	 * Receives the suggestion results requested by the search bar's text watcher and shows them in
	 * the drop-down.
	 */
	private Handler tipKeywordHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:
				Map<String, Object> keywordMap = (Map<String, Object>) msg.obj;
				if (keywordMap != null) {
					ArrayList<Map<String, Object>> keyWordList = (ArrayList<Map<String, Object>>) keywordMap.get("keywords");
					showTipKeyWordList(keyWordList);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A suggestion tap closes the drop-down, makes the picked text the current keyword, and starts
	 * the same search request as the keyboard search action.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			edittext_inputkeyword.dismissDropDown();
			edittext_inputkeyword.clearComposingText();
			GlobalSetting.baseKeyWord = edittext_inputkeyword.getAdapter().getItem(position).toString();
			GlobalSetting.searchResultUrl = GlobalSetting.searchUrl + "&k="+URLEncoder.encode(GlobalSetting.baseKeyWord)
					+"&pagesSize=10&currentPage=0";

			
			if (searchResultHandler != null) {
				HttpBindingAsyncTask keywordsTask = new HttpBindingAsyncTask(
						searchResultHandler, HttpBindingAsyncTask.GET,
						GlobalSetting.searchResultUrl,
						HttpBindingAsyncTask.CACHE_TYPE_ACTION);
				Controller.getInstance().execute(keywordsTask);
			}
		}
		
	};
	
	/**
	 * Id of the highlighted bottom tab. It is static, so all screens share it. onResume sets it
	 * for the screen being shown, and the click listener ignores a tap on the tab that is already
	 * current.
	 */
	private static int currentCheckId = 0;
	/**
	 * Opens the screen for a tapped tab. The category and listen tabs always open a new screen
	 * with their URL. The other four tabs do nothing when this activity already is that screen
	 * type. Every accessNextPage form used here finishes the current activity.
	 */
	View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int checkedId = v.getId();
			logger.d("------currentCheckId -/- CheckedId =="+ currentCheckId + "--/--" +checkedId  +"---group=="+ v);
			if (checkedId != currentCheckId) {
				logger.d("CheckedId =="+ currentCheckId + "--/--" +checkedId  +"---group=="+ v);
				
				// Updated before navigating, so a second tap on the same tab during the transition
				// is ignored.
				currentCheckId = checkedId;
				if (checkedId == R.id.navi_item_fenlei) {
					accessNextPage(GlobalSetting.categoryUrl, ContentListActivity.class);
				} else if (checkedId == R.id.navi_item_tinyin) {
					accessNextPage(GlobalSetting.listenUrl, ListenActivity.class);
				} else if (checkedId == R.id.navi_item_redian) {
					if (!(BaseActivity.this instanceof IndexActivity)) {
						accessNextPage(IndexActivity.class);
					}
				} else if (checkedId == R.id.navi_item_zhibo) {
					if (!(BaseActivity.this instanceof LivingActivity)) {
						accessNextPage(LivingActivity.class);
					}
				} else if (checkedId == R.id.navi_item_meitiku) {
					if (!(BaseActivity.this instanceof LocalMediaActivity)) {
						accessNextPage(LocalMediaActivity.class);
					}
				} else if (checkedId == R.id.navi_item_xiazai) {
					if (!(BaseActivity.this instanceof DownloadActivity)) {
						accessNextPage(DownloadActivity.class);
					}
				}
			}
		}
	};
	
	/**
	 * Shared click handler for the top bar widgets that initView finds in the layout.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_search_pop) {
				// A new popup is made on every tap. The keyword request below fills it later
				// through keywordsRequestHandler, which reads mSearchPop.
				mSearchPop = new SearchPop(cxt);
				mSearchPop.showAsDropDown(v,
						-cxt.getResources()
								.getDimensionPixelSize(R.dimen.p_top_pop_x),
						cxt.getResources().getDimensionPixelSize(
								R.dimen.p_top_pop_y));

				HttpBindingAsyncTask keywordsTask = new HttpBindingAsyncTask(
						keywordsRequestHandler, HttpBindingAsyncTask.GET,
						GlobalSetting.keywordsUrl,
						1);
				// Runs without the loading dialog so the popup stays usable while the keywords
				// load.
				keywordsTask.setProcessDialogShow(false);
				mController.execute(keywordsTask);
			} else if (v.getId() == R.id.c_btn_refresh) {
				refresh();
			} else if (v.getId() == R.id.btn_user_area) {
				userAreaPopWin = UserDivPopupWin.getInstance(cxt);
				userAreaPopWin.showAsDropDown(v, false);
			} else if (v.getId() == R.id.navi_icon_signal) {
				showDialog(Contants.DIALOG_TYPE_WIFI_SPEED_TEST);
			} else if (v.getId() == R.id.c_top_voiceplaying) {
				// The background-audio shortcut acts only when both a voice content URL and the
				// audio content map are set.
				if (GlobalSetting.voiceContentUrl != null && !"".equals(GlobalSetting.voiceContentUrl)) {
					
					if (GlobalSetting.audioPlayContent != null) {
						Map<String, Object> bindData = null;
						if (GlobalSetting.audioPlayContent.containsKey("bind_data")) {
							bindData = (Map<String, Object>) GlobalSetting.audioPlayContent.get("bind_data");
						} else {
							bindData = new HashMap<String, Object>(); 
						}
						// The flag is written into bind_data, into the nested content map and at
						// the top level. showDetailDialog reads the top-level flag and forwards it
						// as bind_data with the details request.
						bindData.put("playing_background", true);
						
						if (GlobalSetting.audioPlayContent.containsKey("content") && 
								GlobalSetting.audioPlayContent.get("content") != null) {
							((Map<String, Object>)GlobalSetting.audioPlayContent.get("content")).put("contentUrl",GlobalSetting.voiceContentUrl);
						}
						GlobalSetting.audioPlayContent.put("bind_data", bindData);
						GlobalSetting.audioPlayContent.put("contentUrl",GlobalSetting.voiceContentUrl);
						GlobalSetting.audioPlayContent.put("playing_background",true); 
						showDetailDialog(null, GlobalSetting.audioPlayContent);
					}
				}
			}
		}
	};
	/**
	 * Saves the keyword list from a keywordsUrl response and hands it to the search popup.
	 */
	private Handler keywordsRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:
				Map<String, Object> keywordMap = (Map<String, Object>) msg.obj;
				if (keywordMap != null) {
					keyWordList = (ArrayList<Map<String, Object>>) keywordMap.get("keywords");
					showKeyWordList();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles the result of any search started here. The popup is closed for every message type.
	 * Only a non-null data response opens SearchResultActivity, which also finishes this screen.
	 */
	private Handler searchResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mSearchPop != null) {
				mSearchPop.dismiss();
			}
			switch (msg.what) {
			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:
				Map<String, Object> searchResultMap = (Map<String, Object>) msg.obj;
				if (searchResultMap != null) {
					accessNextPage(searchResultMap, SearchResultActivity.class, true);
					// Cleared so that, after the search page, any bottom tab counts as a change
					// and navigates.
					currentCheckId = 0;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the APK download started by sendDownloadApkRequest. A finished file longer than 10
	 * bytes is handed to the installer. Progress messages move the bar and label, and a failure
	 * shows a toast, a dialog or exits the app.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			logger.d("----updateHandler--msg=" + msg.toString());
			switch (msg.what) {
			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:
				if (msg.obj != null) {
					File apkFile = (File) msg.obj;
					if (apkFile != null && apkFile.exists()
							&& apkFile.length() > 10) {
						try {
							Utils.installAPK(apkFile.getAbsolutePath(),
									BaseActivity.this);
						} catch (Exception e) {
							logger.e(e);
						}
					}
				}
				break;
			case BaseUserTask.TASK_NOTIFY_TASK_CONNECTION_ERROR:
				showMsg(R.string.update_failed);
				break;
			case BaseUserTask.TASK_NOTIFY_TASK_PUBLIC_PROGRESS:
				if (msg.obj != null) {
					String txtProgress = "";
					// The bar gets progress * 1000 / totalLength, and a plain-text progress keeps
					// 1000. For example, 512000 of 1024000 bytes gives the label 500/1000[kb] and
					// a bar value of 500.
					long percent = 1000;
					if (msg.obj instanceof java.util.Map<?, ?>) {
						@SuppressWarnings("unchecked")
						Map<String, String> progressMap = (Map<String, String>) msg.obj;
						long progress = Long.parseLong(progressMap
								.get("progress"));
						long totalLength = Long.parseLong(progressMap
								.get("totalLength"));
						txtProgress = progress / 1024 + "/" + totalLength
								/ 1024 + "[kb]";
						percent = progress * 1000 / totalLength;
						logger.d("----updateHandler--percent=" + percent);

					} else {
						txtProgress = (String) msg.obj;
					}
					pTextView.setText(txtProgress);
					mProgress.setProgress((int) percent);
				}
				break;
			case Controller.MSG_TASK_EXECUTE_FAILED:
				logger.d("----updateHandler--MSG_TASK_EXECUTE_FAILED=");
				showDialog(Contants.DIALOG_LOADING_UPDATE_FAIL);

				break;
			// what 100 shows the HTTP failure toast and then leaves the application.
			case 100:
				showMsg(R.string.http_failed);
				Utils.exitApplication(BaseActivity.this);
				break;
			}
		}
	};

	/**
	 * Re-enables the View carried in msg.obj. The order dialog posts its dynamic-password button
	 * here 30 seconds after each request.
	 */
	Handler getOrderDynamicpwdHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.obj != null && msg.obj instanceof View)
			{
				((View)msg.obj).setEnabled(true);
			}
		}
	};
	
	/**
	 * Result of getDynamicPwdRequest. It toasts success or failure. When the order dialog is open
	 * and the request succeeded, it shows the hint with the formatted phone number, starts the
	 * 30-minute countdown from 1800 and disables the request button.
	 */
	public Handler getDynamicPwdHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg)
		{
			
			Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
			if (hashMap != null) {
				if ("true".equals(hashMap.get("result"))) {
					showMsg(R.string.dynamic_pwd_suc);
				}
				else
				{
					showMsg(R.string.dynamic_pwd_fal);
				}
			}
			
			if (mOrderView!= null && hashMap != null && "true".equals(hashMap.get("result"))) {
				LinearLayout linear_dyn_pswd_hint = (LinearLayout) mOrderView.findViewById(R.id.linear_dyn_pswd_hint);
				linear_dyn_pswd_hint.setVisibility(View.VISIBLE);
				TextView phoneNum = (TextView) mOrderView.findViewById(R.id.order_phonenum);
				phoneNum.setText(Utils.formatPhoneNum(GlobalSetting.curPhoneNum));
				TextView txtCountDown = (TextView) mOrderView.findViewById(R.id.txt_count_down);
				txtCountDown.setText(MediaUtils.stringForTime2(COUNT_DOWN));
				
				// Any countdown still pending from an earlier request is dropped, so only one
				// chain of ticks runs.
				countDownHandler.removeMessages(MSG_COUNT_DOWN);
				Message message = countDownHandler.obtainMessage(MSG_COUNT_DOWN);
				message.arg1 = COUNT_DOWN;
				countDownHandler.sendMessageDelayed(message, 1000);
				logger.i("-----30分钟倒计时开始----");
				Button dynPassword = (Button) mOrderView	.findViewById(R.id.dyn_password);
				dynPassword.setEnabled(false);
			}
	
			
		};
	};
	
	/**
	 * Runs one tick per second. It shows the remaining time and, once 30 ticks have passed (1800 -
	 * 30 = 1770), re-enables the request button with the re-get text. It posts the next tick with
	 * arg1 one lower until the count reaches 0. Ticks are ignored while there is no order view.
	 */
	public Handler countDownHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (null != mOrderView) {
				
				switch (msg.what) {
				case MSG_COUNT_DOWN:
					int nCountDown = msg.arg1;
					TextView txtCountDown = (TextView) mOrderView.findViewById(R.id.txt_count_down);
					txtCountDown.setText(MediaUtils.stringForTime2(nCountDown));
					if (  nCountDown == COUNT_DOWN - 30  ) {
						Button dynPassword = (Button) mOrderView	.findViewById(R.id.dyn_password);
						dynPassword.setEnabled(true);
						dynPassword.setText(cxt.getString(R.string.re_get_password));
					}
					if (nCountDown > 0) {
						Message message = countDownHandler.obtainMessage(MSG_COUNT_DOWN);
						message.arg1 = nCountDown - 1;
						countDownHandler.sendMessageDelayed(message, 1000);
					} else {
						countDownHandler.removeMessages(MSG_COUNT_DOWN);
					}
					
					break;
				}
			}
		};
	};

	
	/**
	 * Result of orderProduct. The server message is always toasted. On success, the bind_data sent
	 * with the request tells what to resume. Play reruns requestPlay with the returned playUrl.
	 * Download sets that URL on the item, or on the first list item, and requests the download URL
	 * again. Audio play broadcasts a play command with the URL and category.
	 */
	Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			logger.d(">>>>orderHandler msg = " + msg.what);
			switch (msg.what) {
			case 1:
				Map<String, Object> orderResulMap = (Map<String, Object>) msg.obj;
				String message = "";
				if (orderResulMap.containsKey("message")) {
					message = (String) orderResulMap.get("message");
				}
				showMsg(message);
				if ("true".equals(orderResulMap.get("result"))) {
					if (orderResulMap.containsKey("bind_data")) {
						Map<String, Object> requestData = (Map<String, Object>) orderResulMap.get("bind_data");
						if (requestData != null && requestData.containsKey("action")) {
							String action = String.valueOf(requestData.get("action"));
							logger.d(">>>>>>>>>>>>>>>>>>>>>>> Action = "+ action);
							if ("action_play".equals(action)) {
								// A player that is already showing is closed before the new play
								// request starts.
								if (cxt instanceof VideoPlayerActivity) {
									((VideoPlayerActivity)cxt).finish();
								}
								logger.i("****  Map<String, Object> requestData = "+ requestData.toString());
								// play_type must be present in bind_data and parse as an int,
								// otherwise parseInt throws here.
								requestPlay(String.valueOf(orderResulMap.get("playUrl")), requestData, 
										Integer.parseInt(String.valueOf(requestData.get("play_type"))),false);
							} else if ("action_download".equals(action)) {
								Object object = requestData.get("downloaditem");
								if (object instanceof DownloadItem) {
									DownloadItem item  = (DownloadItem) object;
									item.setReqUrl(String.valueOf(orderResulMap.get("playUrl")));
									sendReqDownloadUrl(item);
								}
								else 
								{
									List<DownloadItem> itemList = (List<DownloadItem>) object;
									itemList.get(0).setReqUrl(String.valueOf(orderResulMap.get("playUrl")));
									sendReqDownloadUrl(itemList);
								}
							} else if ("action_audio_play".equals(action)) {
								String playUrl = String.valueOf(orderResulMap.get("playUrl"));
								String category = (String) orderResulMap.get("category");
								Intent intent = new Intent(Contants.MUSIC_PLAY);
								intent.putExtra("command", "play");
								intent.putExtra("playUrl", playUrl);
								intent.putExtra("category", category);
								cxt.sendBroadcast(intent);
							}
						}
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fills the details dialog from its content request. detailDialog must already exist;
	 * showDetailDialog makes sure of that by showing DIALOG_TYPE_DETAILS before the request
	 * starts.
	 */
	protected Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:
				Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
				detailDialog.dialogUpdate(hashMap);
				break;
			case BaseUserTask.TASK_NOTIFY_TASK_ERROR_FAIL:
				showMsg(R.string.net_connect_fail);
				detailDialog.stopProgressAnim();
				break;
			case BaseUserTask.TASK_NOTIFY_GET_NULL:
				detailDialog.reset();
				detailDialog.stopProgressAnim();
				break;
			default:
				detailDialog.stopProgressAnim();
				break;
			}
		}
	};

	// to get net speed
	public Handler speedHandler = new Handler() {
		// Results from NetSpeedTask. On an exception, time and size are zeroed so speedTestFinish
		// shows 0KB/S; a timeout or normal finish shows the measured speed. Any other what, while
		// the test is still running, drops pending messages of that what and stops the animation.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NetspeedItem.NETSPEED_EXCEPTIONFINISH:
				net_speed_item.setTime(0);
				net_speed_item.setDownloadsize(0);
				speedTestFinish();
				stopNetSpeedCheckAnim();
				break;
			case NetspeedItem.NETSPEED_TIMEOUTFINISH:
				speedTestFinish();
				stopNetSpeedCheckAnim();
				break;
			case NetspeedItem.NETSPEED_NORMALFINISH:
				speedTestFinish();
				stopNetSpeedCheckAnim();
				break;
			default:
				if (net_speed_item.getFinishFlag() == false) {
					speedHandler.removeMessages(msg.what);
					stopNetSpeedCheckAnim();
				}
			}
		}
	};

	/**
	 * Mirrors the three save checkboxes into fields so a rebuilt login dialog can restore them.
	 */
	CompoundButton.OnCheckedChangeListener saveCheckboxListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView.getId() == R.id.save_number_box) {
				isSaveNumberChecked = isChecked;
			}
			if (buttonView.getId() == R.id.save_password_box) {
				isSavePasswordChecked = isChecked;
			}
			if (buttonView.getId() == R.id.dynamic_save_number_box) {
				isDynamicSaveNumberChecked = isChecked;
			}
		}
	};

	/**
	 * Keeps the last static login number so createLoginDialog can put it back when the dialog is
	 * rebuilt.
	 */
	TextWatcher staticNumberEditTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			static_number_edit_value = s;
		}
	};

	TextWatcher staticPasswordEditTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	TextWatcher dynamicNumberEditTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	TextWatcher dynamicPasswordEditTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Posts from AuthenPortal.autoLogin: what 0 toasts the login failure, what 1 toasts the text
	 * carried in msg.obj.
	 */
	public Handler autoLoginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:
				showMsg(R.string.login_fail);
				break;
			case 1:
				showMsg(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Main handler of the Wi-Fi flow, also given to WifiAccessManager. Besides WIFITASK,
	 * WIFICHECKNET and the WifiAccessManager states, any other what is taken as a string resource
	 * id and shown as progress text, but only on StartActivity.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WIFITASK:
				getCheckWifiTask().execute("");
				break;
			case WIFICHECKNET:
				checkNet();
				break;
			case WifiAccessManager.WIFI_AUTHENTICATION_FAILED:
				// An open network (security 0) can only be picked again from the list. A secured
				// one reopens the password dialog with the mask text.
				if (mWifiAccessManager.getSecurity(scanResult) == 0) {
					showMsg(R.string.open_wifi_auth_failed);
					showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
				} else {
					showMsg(R.string.wifi_auth_failed);
					isWifiConnectFail = true;
					showDialog(Contants.DIALOG_TYPE_WIFI_VALIDATE);
				}
				break;
			case WifiAccessManager.WIFI_CONNECTED_SUCCESSED:
				int text = (Integer) msg.obj;
				showToStartMsg(text);
				// Waits 4 seconds after the connection is made before checking that it reaches the
				// Internet.
				sendEmptyMessageDelayed(WIFITASK, 4000);
				break;
			case WifiAccessManager.WIFI_POST_STATUS_TO_UI:
				int textId = (Integer) msg.obj;
				showToStartMsg(textId);
				break;
			case WifiAccessManager.WIFI_POST_STATUS_DISENABLE:
				showDialog(Contants.DIALOG_TYPE_WIFI_CLOSE);
				break;
			default:
				showToStartMsg(msg.what);
				break;
			}
		};
	};
	/**
	 * Opens the portal redirect address in a browser. isPortalBack makes onResume rerun the check
	 * once the user returns.
	 */
	Handler potralHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			isPortalBack = true;
			Intent it = new Intent(Intent.ACTION_VIEW, Uri
					.parse(GlobalSetting.REDIRECTLOCATION));
			startActivity(it);
		};
	};
	
	/**
	 * Sets up the shared singletons and window options, then calls setupData. Finally it registers
	 * the music receiver, which onDestroy unregisters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNewIstanse = true;
		cxt = this;
		mController = Controller.getInstance();
		mController.setCurrentActivity(cxt);

		// Window features must be requested before any content view exists. Subclasses may call
		// init from setupData, so this call has to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWifiAccessManager = WifiAccessManager.getInstance(cxt);
		// Assigned before setupData so subclass setup, setDownCount and addDownloadTask can use
		// it.
		downloader = FileDownloader.getInstance(cxt);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		database = DatabaseImpl.getInstance(this.getApplicationContext());
		setupData(savedInstanceState);
		mSystemEventManager = SystemEventManager.getInstance();
		
		musicChangedIntentReceiver = new MusicChangedIntentReceiver(this);
		musicChangedIntentFilter.addAction("player_state");
		musicChangedIntentFilter.addAction("do_order");
		musicChangedIntentFilter.addAction("playindex");
		musicChangedIntentFilter.addAction("time_update");
		registerReceiver(musicChangedIntentReceiver, musicChangedIntentFilter);
		
	}
	
	/**
	 * Clearing isNewIstanse here is what allows the next onResume to run refresh.
	 */
	protected void onPause() {
		isNewIstanse = false;
		super.onPause();
	}

	/**
	 * Re-registers this screen with Controller and runs any pending network checks. It then syncs
	 * the bottom tab and download badge, refreshes when returning to the screen, and starts
	 * listening for Wi-Fi events.
	 */
	protected void onResume() {
		logger.d("--onResume ---Current Activity =="+this);
		super.onResume();
		mController.setCurrentActivity(cxt);
		if (isSetting) {
			handler.sendEmptyMessageDelayed(WIFICHECKNET, 10000);
			isSetting = false;
		}

		if (isPortalBack) {
			isPortalBack = false;
			handler.sendEmptyMessageDelayed(WIFITASK, 1000);
		}
		// Another screen chose to exit, so every screen finishes itself as it resumes.
		if (GlobalSetting.IS_EXITING) {
			finish();
		}

		// check does not fire the tab click listener, so currentCheckId is set by hand to match
		// the tab being checked.
		if (this instanceof IndexActivity){
			currentCheckId = R.id.navi_item_redian;
			bottomNaviGroup.check(R.id.navi_item_redian);
		}
		else if (this instanceof ContentListActivity) {
			currentCheckId = R.id.navi_item_fenlei;
			bottomNaviGroup.check(R.id.navi_item_fenlei);
		}
		else if (this instanceof ListenActivity) {
			currentCheckId = R.id.navi_item_tinyin;
			bottomNaviGroup.check(R.id.navi_item_tinyin);
		}
		else if (this instanceof LivingActivity) {
			currentCheckId = R.id.navi_item_zhibo;
			bottomNaviGroup.check(R.id.navi_item_zhibo);
		}
		else if (this instanceof LocalMediaActivity) {
			currentCheckId = R.id.navi_item_meitiku;
			bottomNaviGroup.check(R.id.navi_item_meitiku);
		}
		else if (this instanceof DownloadActivity) {
			currentCheckId = R.id.navi_item_xiazai;
			bottomNaviGroup.check(R.id.navi_item_xiazai);
		}
		
		// 不是开屏和播放界面
		if (!(this instanceof StartActivity) && !(this instanceof VideoPlayerActivity)) {
			// The splash and player screens have no download badge, so the lookup is skipped
			// there.
			downCountText = (TextView) findViewById(R.id.down_tip);
			setDownCount();
		}
		
		if (!isNewIstanse) {
			isAutoRefresh = true;
			logger.d("---Go to refresh ");
			refresh();
		}
		
		// The audio shortcut is on every screen except the splash, player and DemonstrateActivity,
		// and is visible only while audio is playing.
		if (!(this instanceof StartActivity) && !(this instanceof VideoPlayerActivity) && !(this instanceof DemonstrateActivity)) {
			if (GlobalSetting.isAudioPlaying) {
				findViewById(R.id.c_top_voiceplaying).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.c_top_voiceplaying).setVisibility(View.GONE);
			}
		}
		
		// Registered on each resume and unregistered in onDestroy; Wi-Fi events arrive at
		// wifiEventHandler.
		mSystemEventManager.registerWifiEvent(cxt);
		mSystemEventManager.setBorderListener(wifiEventHandler);

	}

	/**
	 * Sets the layout, binds the shared top bar and navigation widgets, then lets the subclass set
	 * up its own views. initView looks views up, so it must run after setContentView.
	 */
	protected void init(int layoutId) {
		setContentView(layoutId);
		initView();
		setupView();
	}


	/**
	 * Undoes the Wi-Fi event registration from onResume and the music receiver registration from
	 * onCreate.
	 */
	protected void onDestroy() {
		logger.d(">>>>>>>>>>>>>>>>>> onDestroy()");
		super.onDestroy();
		destroyed = true;
		SystemEventManager.getInstance().unregisterWifiEvent(cxt);
		unregisterReceiver(musicChangedIntentReceiver);
	}
	
	/**
	 * Binds each shared widget only when the current layout contains it, so a screen may leave any
	 * of them out.
	 */
	private void initView(){
		if (findViewById(R.id.btn_search_pop) != null) {
			searchPop = (ImageView) findViewById(R.id.btn_search_pop);
			searchPop.setOnClickListener(onClick);
		}
		
		if (findViewById(R.id.navi_icon_signal) != null) {
			signalPop = (ImageView) findViewById(R.id.navi_icon_signal);
			signalPop.setOnClickListener(onClick);
		}
		
		if (findViewById(R.id.c_btn_refresh) != null) {
			findViewById(R.id.c_btn_refresh).setOnClickListener(onClick);
		}
		
		if (findViewById(R.id.btn_user_area) != null) {
			findViewById(R.id.btn_user_area).setOnClickListener(onClick);
		}
		
		if (findViewById(R.id.c_top_voiceplaying) != null) {
			findViewById(R.id.c_top_voiceplaying).setOnClickListener(onClick);
		}
		if (findViewById(R.id.c_top_searchbar) != null) {
			edittext_inputkeyword = (AutoCompleteTextView) findViewById(R.id.c_top_searchbar);
			
			// Puts the last search keyword back into the search bar of the new screen.
			if (!"".equals(GlobalSetting.baseKeyWord)) {
				edittext_inputkeyword.setText(GlobalSetting.baseKeyWord);
			}
			edittext_inputkeyword.setOnEditorActionListener(inputKeywordListener);
			// Every edit sends a suggestion request for the current text, without the loading
			// dialog; results go to tipKeywordHandler. Nothing is sent while tipKeyWordUrl is null
			// or empty.
			edittext_inputkeyword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					String key = URLEncoder.encode(s.toString());
					if (GlobalSetting.tipKeyWordUrl != null && !"".equals(GlobalSetting.tipKeyWordUrl)) {
						String url = GlobalSetting.tipKeyWordUrl + "&key="+key;
						logger.e("=========url=============" + url);
						HttpBindingAsyncTask mHttpTipKeyword = new HttpBindingAsyncTask(tipKeywordHandler,
								HttpBindingAsyncTask.GET, url,
								HttpBindingAsyncTask.CACHE_TYPE_ACTION);
						mHttpTipKeyword.setProcessDialogShow(false);
						Controller.getInstance().execute(mHttpTipKeyword);
					}
				}
			});
		}
		
		
		bottomNaviGroup = (RadioGroup) findViewById(R.id.bottomNavigation);
		
		if (bottomNaviGroup != null) {
			int count = bottomNaviGroup.getChildCount();
			for (int index = 0;index < count;index++){
				RadioButton button = (RadioButton) bottomNaviGroup.getChildAt(index);
				if (button != null) {
				    button.setOnClickListener(radioButtonClickListener);
				}
			}
		}
	}
	
	/**
	 * Turns the keyword maps into strings, with a missing keyword becoming an empty string, and
	 * shows them as the search bar's drop-down. A null or empty list changes nothing.
	 */
	private void showTipKeyWordList(ArrayList<Map<String, Object>> keyList) {	
		if (keyList != null && keyList.size() != 0) {
			int size = keyList.size();
			String[] keyWords = new String[size];
			for (int index = 0; index < size; index++) {
				if (keyList.get(index).get("keyword") != null) {
					keyWords[index] = (String) keyList.get(index).get("keyword");
				} else {
					keyWords[index] = "";
				}
				
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(cxt,R.layout.a_textview, keyWords);
			edittext_inputkeyword.setAdapter(adapter);
			edittext_inputkeyword.showDropDown();
			edittext_inputkeyword.setOnItemClickListener(onItemClick);
		}
	}
	
	/**
	 * 获得设备像素相关信息
	 */
	public DisplayMetrics getDevicesDisplayMetrics() {
		// Read from the default display on the first call and cached, so later calls return the
		// same values.
		if (devicesDisplayMetrics == null) {
			devicesDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(devicesDisplayMetrics);
		}
		return devicesDisplayMetrics;
	}

	/**
	 * Fills the search popup from keyWordList, with searchResultHandler receiving keyword taps. It
	 * needs mSearchPop, which the search button creates before sending the request.
	 */
	private void showKeyWordList() {
		if (keyWordList != null && keyWordList.size() != 0) {
			int size = keyWordList.size();
			String[] keyWords = new String[size];
			for (int index = 0; index < size; index++) {
				if (keyWordList.get(index).get("keyword") != null) {
					keyWords[index] = (String) keyWordList.get(index).get("keyword");
				} else {
					keyWords[index] = "";
				}
				
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(cxt,R.layout.a_textview, keyWords);
			mSearchPop.setKeyWordData(keyWordList);
			mSearchPop.setKeyClickHandler(searchResultHandler);
			mSearchPop.setAdapter(adapter);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds managed dialogs by id. Android calls this only on the first showDialog of an id, or
	 * after removeDialog. dismissDialog keeps the instance, so later showDialog calls reuse it
	 * without running its case again.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		logger.d("---onCreateDialog-----");
		Dialog dialog = super.onCreateDialog(id, args);
		switch (id) {
		case Contants.DIALOG_TYPE_CHOICE_NET:
			// Hotspots are scanned, duplicates removed and the list sorted. With none found,
			// checkNet is retried after 1 second up to two times; after that the connect-fail
			// dialog is shown.
			List<ScanResult> scanResults = checkScanWifiHot();
			if (scanResults != null && scanResults.size() != 0) {
				dialog = showWifiDialog(scanResults);
				handler.sendEmptyMessage(R.string.choice_right_net);
			} else {
				handler.sendEmptyMessage(R.string.login_text_no_wifi);
				if (retryTime < 2) {
					retryTime++;
					handler.sendEmptyMessageDelayed(WIFICHECKNET, 1000);
				} else {
					showDialog(Contants.DIALOG_TYPE_WIFI_CONNECT_FAIL);
				}
			}
			break;
		case Contants.DIALOG_TYPE_WIFI_VALIDATE:
			boolean existConfig = false;
			// A saved configuration for the picked hotspot decides whether the dialog offers to
			// reuse its stored password.
			currentWifiConfig = mWifiAccessManager
					.getCurrentSelectedWifiConfig(scanResult);
			if (currentWifiConfig != null) {
				existConfig = true;
			}
			dialog = showWifiLoginDialog(currentWifiConfig,existConfig);
			break;
		case Contants.DIALOG_TYPE_WIFI_LOGIN:
			dialog = createLoginDialog();
			handler.sendEmptyMessage(R.string.login_after_validate);
			break;
		case Contants.DIALOG_TYPE_WIFI_CONNECT_FAIL:
			dialog = createWifiConnectFail();
			handler.sendEmptyMessage(R.string.wifi_auth_failed);
			break;
		case Contants.DIALOG_TYPE_WIFI_SPEED_TEST:
			dialog = createNetworkCheck();
			break;
		case Contants.DIALOG_TYPE_DETAILS:
			dialog = createDetailsDialog();
			break;
		case Contants.DIALOG_TYPE_ORDER:
			dialog = createOrderConfirm();
			break;
		// Both update ids build the same dialog; its text and buttons depend on updateType.
		case Contants.DIALOG_LOADING_FORCE_UPDATE:
			dialog = createUpdateConfirm();
			break;
		case Contants.DIALOG_LOADING_CHOOSE_UPDATE:
			dialog = createUpdateConfirm();
			break;
		case Contants.DIALOG_TYPE_UPDATE_DIALOG:
			dialog = showUpdateDialog();
			break;
		case Contants.DIALOG_LOADING_UPDATE_FAIL:
			dialog = new ApadDialog(cxt)
					.setMessage(R.string.http_failed)
					.setPositiveButton(R.string.dialog_positive,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.exitApplication(BaseActivity.this);
								}
							});
			break;
		case Contants.DIALOG_TYPE_AIRE_MODE_OR_WIFI:
			dialog = createAirplaneMode_Wifi_OnDialog(args);
			break;
		case Contants.DIALOG_TYPE_HTTP_TIMEOUT:
			dialog = createTimeout();
			break;
		case Contants.DIALOG_TYPE_WIFI_CLOSE:
			// No dialog is built for this id; only the status text is posted.
			handler.sendEmptyMessage(R.string.wifi_check_wifi_enable);
			break;
		case Contants.DIALOG_TYPE_PORTAL_CONFIRM:
			dialog = createPortalConfirm();
			// The portal confirm dialog can only be left through its buttons.
			dialog.setCancelable(false);
			break;
		case Contants.DIALOG_TYPE_LOGOUT:
			dialog = showLogoutDialog();
			break;
		case Contants.DIALOG_TYPE_WAPUSE:
			dialog = showWapUseDialog();
			break;
		case Contants.DIALOG_TYPE_CLOSE_PLAYER:
			dialog = createClosePlayerDialog();
			break;
		case Contants.DIALOG_TYPE_WLAN_TO_3G:
			dialog = showWifiChangeDialog();
			break;
		case Contants.DIALOG_TYPE_BIND_PHONENUM:
			dialog = createBindPhoneDialog();
			break;
		case Contants.DIALOG_TYPE_CONTINUE_PLAY:
			dialog = showContinuePlayDialog(args);
			break;
		case Contants.DIALOG_TYPE_CLEARCACHE:
			dialog = showClearCacheDialog(args);
			break;
		case Contants.DIALOG_TYPE_CANCELORDER:
			dialog = createOrderCancelDialog(args);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Timeout notice whose only button leaves the application.
	 */
	private Dialog createTimeout(){
		return new ApadDialog(cxt)
		.setIcon()
		.setTitles(R.string.dialog_tip)
		.setMessage(R.string.http_timeout)
		.setPositiveButton(R.string.dialog_positive,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.exitApplication(cxt);
					}
				});
	}
	
	/**
	 * Optional update: yes downloads when Utils.canUpdateApk allows it and an update check URL is
	 * set, and no continues the login on StartActivity. Forced update: yes downloads and no exits.
	 * Neither dialog can be cancelled with back.
	 */
	private Dialog createUpdateConfirm(){
		Dialog dialog;	
		if (UPDATE_FREE.equals(updateType)) {
			dialog = new ApadDialog(cxt)
					.setIcon()
					.setTitles(R.string.dialog_tip)
					.setMessage(R.string.update_free)
					.setPositiveButton(R.string.update_yes,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dismissDialog(Contants.DIALOG_LOADING_CHOOSE_UPDATE);
									// Removed so that a later check builds the dialog again with
									// the current updateType.
									removeDialog(Contants.DIALOG_LOADING_CHOOSE_UPDATE);
									if (Utils.canUpdateApk()
											&& GlobalSetting.checkUpdateUrl != null
											&& !"".equals(GlobalSetting.checkUpdateUrl)) {
										updateSoft();
									}
								}
							})
					.setNegativeButton(R.string.update_no,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The no button casts the context to StartActivity, so the
									// optional update dialog must only be shown on that screen.
									dismissDialog(Contants.DIALOG_LOADING_CHOOSE_UPDATE);
									removeDialog(Contants.DIALOG_LOADING_CHOOSE_UPDATE);
									((StartActivity) cxt).loginProgrom();
								}
							});
			dialog.setCancelable(false);
		} else {
			dialog = new ApadDialog(cxt)
					.setIcon()
					.setTitles(R.string.dialog_tip)
					.setMessage(R.string.update_force)
					.setPositiveButton(R.string.update_yes,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dismissDialog(Contants.DIALOG_LOADING_FORCE_UPDATE);
									removeDialog(Contants.DIALOG_LOADING_FORCE_UPDATE);
									updateSoft();
								}
							})
					.setNegativeButton(R.string.update_no,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Utils.exitApplication(cxt);
								}
							});
			dialog.setCancelable(false);
		}
		
		return dialog;
	}

	/**
	 * Shows the progress dialog first, so that mProgress and pTextView exist before updateHandler
	 * receives progress messages.
	 */
	private void updateSoft() {
		showDialog(Contants.DIALOG_TYPE_UPDATE_DIALOG);
		sendDownloadApkRequest(GlobalSetting.clientUpdateUrl);
	}

	/**
	 * Confirms leaving the player. Both the button and any dismissal finish this activity.
	 */
	private Dialog createClosePlayerDialog() {
		Dialog dialog= null;
		dialog = new ApadDialog(cxt)
		.setIcon()
		.setTitles(R.string.dialog_tip)
		.setMessage(R.string.player_close_message)
		.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cxt instanceof BaseActivity) {
					((BaseActivity) cxt).finish();
				}
			}
			
		});
		return dialog;
	}

	/**
	 * Downloads the APK named by the last path segment of the URL into UPDATE_APK_CACHE_PATH. For
	 * example, .../pkg/app.apk is saved as UPDATE_APK_CACHE_PATH + app.apk; a URL without a slash
	 * keeps its whole text as the name. Results go to updateHandler.
	 */
	public void sendDownloadApkRequest(String updateUrl) {
		logger.d("----sendDownloadApkRequest--updateUrl=" + updateUrl);
		if (updateUrl != null && !"".equals(updateUrl)) {
			String apkPath = (updateUrl.substring(updateUrl.lastIndexOf("/") + 1));
			apkPath = GlobalSetting.UPDATE_APK_CACHE_PATH + apkPath;
			UpdatedAysncTask update_task = new UpdatedAysncTask(updateUrl,
					apkPath);
			update_task.set_uiHandler(updateHandler);
			mController.executeUpdateTask(update_task);
		} else {
			logger.d("----没有升级地址--");
		}
	}

	/**
	 * Response map that triggered the order dialog, set by doOrder. createOrderConfirm,
	 * orderProduct and the dialog's buttons all read it.
	 */
	private Map<String, Object> mOrderMap;
	/**
	 * Builds the order dialog from mOrderMap. Package descriptions come from the first entries of
	 * once and months, and the password widgets depend on the status. It also keeps the view in
	 * mOrderView for the countdown and dynamic-password handlers.
	 */
	private Dialog createOrderConfirm() {
		logger.d("----create Order Confirm-----");
		mOrderView = LayoutInflater.from(cxt).inflate(R.layout.d_order, null);
		LinearLayout linear_password = (LinearLayout) mOrderView
				.findViewById(R.id.linear_password);
		LinearLayout linear_dyn_pswd_hint = (LinearLayout) mOrderView
				.findViewById(R.id.linear_dyn_pswd_hint);
		TextView orderDesc = (TextView) mOrderView.findViewById(R.id.desc);
		TextView txtPassword = (TextView) mOrderView
				.findViewById(R.id.txt_password);
		final Button dynPassword = (Button) mOrderView
				.findViewById(R.id.dyn_password);

		final EditText edtPassword = (EditText) mOrderView
				.findViewById(R.id.edt_dyn_password);

		// Requests a dynamic password for the current phone number, and posts the button to
		// getOrderDynamicpwdHandler so it is enabled again after 30 seconds.
		dynPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				logger.d("onClickListenerGetDynPassword");
				switch (view.getId()) {
				case R.id.dyn_password:

					getDynamicPwdRequest(GlobalSetting.curPhoneNum);

					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = dynPassword;
					getOrderDynamicpwdHandler.sendMessageDelayed(msg, 30000);
					break;
				default:
					break;
				}
			}
		});
		
		if (mOrderMap != null) {
			logger.d("----mOrderMap != null----");
			String orderStatus = "";
			if (mOrderMap.containsKey("status")) {
				orderStatus = (String) mOrderMap.get("status");
			}
			//order package info.
			String orderOnceDesc = "";
			String orderMonthDesc = "";
			// Reset on each build so a previous order's packages do not carry over into this one.
			hasOrderOnce = false;
			hasOrderMonth = false;
			if (mOrderMap.containsKey("once")) {
				List<Object> onceLists = (List<Object>) mOrderMap.get("once");
				if (onceLists != null && onceLists.size() > 0) {
					Map<String, Object> orderOnceMap = (Map<String, Object>) onceLists.get(0);
					hasOrderOnce = true;
					orderOnceDesc = (String) orderOnceMap.get("desc");
				}
			}
			if (mOrderMap.containsKey("months")) {
				List<Object> monthsLists = (List<Object>) mOrderMap.get("months");
				if (monthsLists != null && monthsLists.size() > 0) {
					Map<String, Object> orderMonthsMap = (Map<String, Object>) monthsLists.get(0);
					hasOrderMonth = true;
					orderMonthDesc = (String) orderMonthsMap.get("desc");
				}
			}
			//show package info
			if (hasOrderOnce && hasOrderMonth) {
				// With both packages, a radio group offers the choice and orderProduct later reads
				// the checked button. With a single package, its text goes into the description
				// instead.
				RadioGroup order_group = (RadioGroup) mOrderView.findViewById(R.id.order_group);
				if (order_group != null) {
					order_group.setVisibility(View.VISIBLE);
				}
				((RadioButton)mOrderView.findViewById(R.id.order_once)).setText(orderOnceDesc);
				((RadioButton)mOrderView.findViewById(R.id.order_months)).setText(orderMonthDesc);
			}
			else if (hasOrderOnce) {
				orderDesc.setText(orderOnceDesc);
			}
			else if (hasOrderMonth) {
				orderDesc.setText(orderMonthDesc);
			}
			
			//user operate view
			if (ORDER_STATUS_001.equals(orderStatus)) {
				logger.i("-----订购 001");
				linear_password.setVisibility(View.GONE);
				linear_dyn_pswd_hint.setVisibility(View.GONE);
			} else if (ORDER_STATUS_002.equals(orderStatus)) {
				logger.i("-----订购 002");
				txtPassword.setText(R.string.password);
				dynPassword.setVisibility(View.GONE);
				linear_dyn_pswd_hint.setVisibility(View.GONE);
				// The static password field takes at most 25 characters.
				edtPassword.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(25)
					});
			} else if (ORDER_STATUS_003.equals(orderStatus)) {
				logger.i("-----订购 003");
				txtPassword.setText(R.string.dynamic_password);
				dynPassword.setVisibility(View.VISIBLE);
				dynPassword.setText(R.string.get_dynamic_password);
				// The dynamic password field takes at most 10 characters.
				edtPassword
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								10) });
				linear_dyn_pswd_hint.setVisibility(View.GONE);
			}
		}

		return new ApadDialog(cxt)
				.setIcon()
				.setTitles(R.string.order_hint)
				.setView(mOrderView)
				.setPositiveButton(R.string.order, new View.OnClickListener() {

					// Checks the password by status: 002 through Utils.checkPassword, 003 must be
					// non-empty, any other status needs none. It then sends the order and removes
					// both the dialog and the countdown, so the next order rebuilds the dialog.
					@Override
					public void onClick(View v) {

						String orderStatus = "";
						if (mOrderMap.containsKey("status")) {
							orderStatus = (String) mOrderMap.get("status");
						}
						String password = "";
						if (ORDER_STATUS_002.equals(orderStatus)) {
							EditText edt_pswd = (EditText) mOrderView
									.findViewById(R.id.edt_dyn_password);
							if (!Utils.checkPassword(edt_pswd.getText()
									.toString())) {
								showMsg(R.string.layout_input_err_pwd);
								return;
							} else {
								password = edt_pswd.getText().toString();
							}
						} else if (ORDER_STATUS_003.equals(orderStatus)) {
							EditText edt_pswd = (EditText) mOrderView
									.findViewById(R.id.edt_dyn_password);
							if (edt_pswd.getText() == null
									|| "".equals(edt_pswd.getText().toString())) {
								showMsg(R.string.dynamic_pwd_nul);
								return;
							} else {
								password = edt_pswd.getText().toString();
							}
						}
						orderProduct(password);
						dismissDialog(Contants.DIALOG_TYPE_ORDER);
						removeDialog(Contants.DIALOG_TYPE_ORDER);
						countDownHandler.removeMessages(MSG_COUNT_DOWN);

					}
				}).setNegativeButton(R.string.cancel, new View.OnClickListener() {

					// Cancelling a download order on the download screen pauses the queued item
					// and starts the next task. Cancelling on the player closes the player.
					@Override
					public void onClick(View v) {
						if (mOrderMap != null) {
							if (mOrderMap.containsKey("bind_data")) {
								Map<String, Object> bindData = (Map<String, Object>) mOrderMap.get("bind_data");
								if (bindData != null && bindData.containsKey("downloaditem")) {
									Object downItem = bindData.get("downloaditem");
									if (cxt instanceof DownloadActivity && downItem instanceof DownloadItem) {
										DownloadItem item = (DownloadItem) downItem;
										FileDownloader fileDownloader = FileDownloader.getInstance(cxt);
										if (fileDownloader.isTaskInQuene(item)) {
											item.setState(DownloadItem.DOWNLOAD_STATUS_PAUSED);
											fileDownloader.startNextTask();
										}
									}
								}
							}

						}
						dismissDialog(Contants.DIALOG_TYPE_ORDER);
						removeDialog(Contants.DIALOG_TYPE_ORDER);
						countDownHandler.removeMessages(MSG_COUNT_DOWN);
						
						if (cxt instanceof VideoPlayerActivity) {
							((VideoPlayerActivity)cxt).finish();
						}
					}
				});

	}
		
	/**
	 * Asks the server to send a dynamic password to phoneNum; results go to getDynamicPwdHandler.
	 */
	protected void getDynamicPwdRequest(String phoneNum) {
		Controller
				.getInstance()
				.execute(
						new HttpBindingAsyncTask(
								getDynamicPwdHandler,
								0,
								GlobalSetting.sendDynPwdUrl + "&phoneNum="+phoneNum,
								3));
	}

	/**
	 * Picks the order URL from the first entry of once or months, using the radio choice when both
	 * exist. It formats the URL, appends the password when one was entered, and sends it with the
	 * original bind_data so orderHandler can resume the play or download.
	 */
	private void orderProduct(String password) {
		if (mOrderMap != null) {
			logger.d(">>>>orderMap = " + mOrderMap.toString());
			String httpUrl = "";
			
			if (hasOrderOnce && hasOrderMonth) {
				RadioGroup order_group = (RadioGroup) mOrderView.findViewById(R.id.order_group);
				int radioBtnId = order_group.getCheckedRadioButtonId();
				if (radioBtnId == R.id.order_once) {
					httpUrl = (String) ((Map<String, Object>) ((List<Object>)mOrderMap.get("once")).get(0)).get("url");
				} else if (radioBtnId == R.id.order_months){
					httpUrl = (String) ((Map<String, Object>) ((List<Object>)mOrderMap.get("months")).get(0)).get("url");
				}
			} else if (hasOrderOnce) {
				httpUrl = (String) ((Map<String, Object>) ((List<Object>)mOrderMap.get("once")).get(0)).get("url");
			} else if (hasOrderMonth) {
				httpUrl = (String) ((Map<String, Object>) ((List<Object>)mOrderMap.get("months")).get(0)).get("url");
			}
			
			String requestUrl = Utils.fomartRequestUrl(httpUrl);
			logger.d(">>>>order requestUrl = " + requestUrl);
			if (password != null && !"".equals(password)) {
				requestUrl += ("&password=" + password);
			}
			HttpBindingAsyncTask orderTask = new HttpBindingAsyncTask(
					orderHandler, 0,
					requestUrl, 3);
			if (mOrderMap != null && mOrderMap.containsKey("bind_data")) {
				orderTask.addMapKeyValue("bind_data", (Map<String, Object>)mOrderMap.get("bind_data"));
			}
			Controller.getInstance().execute(orderTask);
		}
	}

	/**
	 * Removes the dialog, logging any exception instead of throwing it.
	 */
	public void dismissMyDialog(int dialogType) {
		try {
			removeDialog(dialogType);
		} catch (Exception e) {
			logger.e(e);
		}

	}

	/**
	 * Shows the details dialog, which creates detailDialog on first use, then fills it. Local
	 * content is shown directly. Other content is drawn from the map and reloaded from contentUrl
	 * through dialogHandler, without the loading dialog.
	 */
	public void showDetailDialog(View touchView, Map<String, Object> currentContent) {
		showDialog(Contants.DIALOG_TYPE_DETAILS);
		if (detailDialog != null) {
			detailDialog.initDialog();
		}
		if (currentContent != null) {
			String dialogType = "";
			if (currentContent.containsKey("dialog_show_type")) {
				dialogType = (String) currentContent.get("dialog_show_type");
			}
			if ("local_details_dialog".equals(dialogType)) {
				showLocalDetailsDialog(currentContent);
			} else {
				detailDialog.refreshDialog(touchView, currentContent);
				String contentUrl = (String) currentContent.get("contentUrl");
				logger.d("--contentUrl =="+contentUrl);
				if (contentUrl != null) {
					detailDialog.startProgressAnim();
					HttpBindingAsyncTask showDetailTask = new HttpBindingAsyncTask(
							dialogHandler, HttpBindingAsyncTask.GET, contentUrl,
							HttpBindingAsyncTask.CACHE_TYPE_ACTION);
					// Passes the background-playing flag through bind_data so it comes back with
					// the response.
					if (currentContent.containsKey("playing_background")) {
						Map<String, Object> requestData = new HashMap<String, Object>();
						requestData.put("playing_background", currentContent.get("playing_background"));
						showDetailTask.addMapKeyValue("bind_data", requestData);
					}
					showDetailTask.setProcessDialogShow(false);
					mController.execute(showDetailTask);
				}
			}
		}
	}

	private void showLocalDetailsDialog(Map<String, Object> currentContent) {
		detailDialog.show();
		detailDialog.dialogUpdate(currentContent);
	}

	private Dialog createDetailsDialog() {
		detailDialog = new DetailsDialog(this);
		return detailDialog;
	}

	/**
	 * Assigned in onCreate from FileDownloader; setDownCount and addDownloadTask read its queue.
	 */
	protected FileDownloader downloader;
	private SystemEventManager mSystemEventManager;

	/**
	 * Builds the speed-test dialog with a new NetspeedItem and NetSpeedTask. The check button
	 * starts the animation and runs the task on a new thread that reports to speedHandler. The
	 * rate radio group starts from the stored preference. Cancelling stores the chosen rate and
	 * removes the dialog.
	 */
	private Dialog createNetworkCheck() {
		net_speed_item = new NetspeedItem();
		net_speed_task = new NetSpeedTask(cxt, net_speed_item, speedHandler);
		View mView = LayoutInflater.from(this).inflate(
				R.layout.d_network_check_content, null);
		speed_image = (ImageView) mView.findViewById(R.id.d_network_signal);
		net_status = (TextView) mView.findViewById(R.id.d_network_status);
		net_advice = (TextView) mView.findViewById(R.id.d_network_advice);
		check_net = (Button) mView.findViewById(R.id.d_network_check_btn);
		malv_radio_group = (RadioGroup) mView
				.findViewById(R.id.malv_radio_group);
		malv_tx = (TextView) mView.findViewById(R.id.d_network_rate_mode);
		net_speed = (TextView) mView.findViewById(R.id.d_network_speed);
		check_net.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startNetSpeedCheckAnim();
				// A new Thread is made on each tap because a Thread object cannot be started
				// twice; the runnable itself is shared.
				Thread thread = new Thread(net_speed_task);
				thread.start();
			}
		});

		final RadioButton malv_super_high = (RadioButton) mView
				.findViewById(R.id.malv_radio_super_high);
		final RadioButton malv_high = (RadioButton) mView
				.findViewById(R.id.malv_radio_high);
		RadioButton malv_smooth = (RadioButton) mView
				.findViewById(R.id.malv_radio_smooth);
		malv_radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.malv_radio_super_high) {
							malv_tx.setText(R.string.malv_super_high);
						} else if (checkedId == R.id.malv_radio_high) {
							malv_tx.setText(R.string.malv_high);
						} else {
							malv_tx.setText(R.string.malv_smooth);
						}
					}
				});
		String malv = MyPreference.getInstance(this).getMalv_High();
		if (Contants.MALV_SUPER_HIGH.equals(malv)) {
			malv_super_high.setChecked(true);
			malv_high.setChecked(false);
			malv_smooth.setChecked(false);
		} else if (Contants.MALV_HIGH.equals(malv)) {
			malv_super_high.setChecked(false);
			malv_high.setChecked(true);
			malv_smooth.setChecked(false);
		} else {
			malv_super_high.setChecked(false);
			malv_high.setChecked(false);
			malv_smooth.setChecked(true);
		}
		return new NetworkCheckDialog(cxt)
				.setView(mView)
				.setNetworkCheckDialogOnCancelListener(
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Marks the test finished so the default branch of speedHandler
								// ignores messages that arrive late.
								net_speed_item.setFinishFlag(true);
								net_speed_item.setDownloadsize(0);
								net_speed_item.setTime(0);
								stopNetSpeedCheckAnim();
								if (malv_super_high.isChecked()) {
									GlobalSetting.playSpeed = Contants.MALV_SUPER_HIGH;
									MyPreference.getInstance(BaseActivity.this)
											.storeMalv(Contants.MALV_SUPER_HIGH);
								} else if (malv_high.isChecked()) {
									GlobalSetting.playSpeed = Contants.MALV_HIGH;
									MyPreference.getInstance(BaseActivity.this)
											.storeMalv(Contants.MALV_HIGH);
								} else {
									GlobalSetting.playSpeed = Contants.MALV_SMOOTH;
									MyPreference.getInstance(BaseActivity.this)
											.storeMalv(Contants.MALV_SMOOTH);
								}
								// Removed so the next open builds a new dialog with a fresh item
								// and task.
								dismissMyDialog(Contants.DIALOG_TYPE_WIFI_SPEED_TEST);
							}
						});
	}

	/**
	 * Shows the speed in KB/S from the byte count and time. For example, downloadsize 2048000 and
	 * time 4000 give 2048000 * 1000 / 1024 / 4000 = 500. The signal image and texts are then
	 * chosen by Utils.speedStandard. A time of 0 always shows the worst signal and 0KB/S.
	 */
	public void speedTestFinish() {
		int speed;
		if (net_speed_item.getTime() != 0) {
			speed = (int) (net_speed_item.getDownloadsize() * 1000 / 1024 / net_speed_item
					.getTime());
			net_speed.setText(speed + "KB/S");
			switch (Utils.speedStandard(speed)) {
			case NetspeedItem.SPEED_FINE:
				speed_image.setImageDrawable(cxt.getResources().getDrawable(
						R.drawable.d_signal_3));
				net_status.setText(R.string.net_status_better);
				net_advice.setText(R.string.net_status_better_hint);
				break;
			case NetspeedItem.SPEED_MIDDLE:
				speed_image.setImageDrawable(cxt.getResources().getDrawable(
						R.drawable.d_signal_2));
				net_status.setText(R.string.net_status_nomal);
				net_advice.setText(R.string.net_status_better_hint);
				break;
			case NetspeedItem.SPEED_BAD:
				speed_image.setImageDrawable(cxt.getResources().getDrawable(
						R.drawable.d_signal_1));
				net_status.setText(R.string.net_status_bad);
				net_advice.setText(R.string.net_status_bad_hint);
				break;
			case NetspeedItem.SPEED_SUCK:
				speed_image.setImageDrawable(cxt.getResources().getDrawable(
						R.drawable.d_signal_0));
				net_status.setText(R.string.net_status_bad);
				net_advice.setText("");
				break;
			}
		} else {
			speed_image.setImageDrawable(cxt.getResources().getDrawable(
					R.drawable.d_signal_0));
			net_status.setText(R.string.net_status_bad);
			net_speed.setText("0KB/S");
			net_advice.setText("");
		}
	}

	/**
	 * The animation is the image view's background; clearing the foreground image lets it show
	 * through.
	 */
	private void startNetSpeedCheckAnim() {
		AnimationDrawable animator = (AnimationDrawable) speed_image
				.getBackground();
		speed_image.setImageDrawable(null);
		animator.start();
	}

	private void stopNetSpeedCheckAnim() {
		AnimationDrawable animator = (AnimationDrawable) speed_image
				.getBackground();
		animator.stop();
	}

	/**
	 * Shows one shared loading dialog for HTTP tasks. Pressing back while it shows detaches the
	 * task's binding handler, so the result is no longer delivered. Returning false keeps back's
	 * normal handling of the dialog.
	 */
	public void showProcessDialog(final HttpBindingAsyncTask httpListener) {
		logger.e("===========showProcessDialog===========");
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(cxt);
			mLoadingDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (httpListener != null) {
								if ((keyCode == KeyEvent.KEYCODE_BACK)
										&& mLoadingDialog.isShowing()) {
									httpListener.setTaskBindingHandler(null);
								}
							}
							return false;
						}
					});
		}

		if (!mLoadingDialog.isShowing() && !destroyed) {
			mLoadingDialog.show();
		}

	}

	/**
	 * Same shared loading dialog for saving play history, without detaching anything on back.
	 */
	public void showProcessDialog(final PlayHistroySaveAysncTask httpListener) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(cxt);
			mLoadingDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return false;
						}
					});
		}
		if (!mLoadingDialog.isShowing() && !destroyed) {
			mLoadingDialog.show();
		}

	}

	public void dismissProcessDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing() && !destroyed) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * The message comes from the dialog_type int in args, so args must be non-null; both show
	 * helpers pass one. Positive opens local media flagged no_wifi and finishes. Middle opens
	 * system settings, sets isSetting and exits. Negative exits, and cancel only dismisses.
	 */
	private Dialog createAirplaneMode_Wifi_OnDialog(Bundle args) {
		return new ApadDialog(cxt)
				.setIcon()
				.setTitles(R.string.dialog_tip)
				.setMessage(
						args.getInt("dialog_type",
								R.string.wifi_connect_not), 3)
				.setPositiveButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(cxt, LocalMediaActivity.class);
						intent.putExtra("no_wifi", true);
						startActivity(intent);
						dismissDialog(Contants.DIALOG_TYPE_AIRE_MODE_OR_WIFI);
						finish();
					}
				}).setMiddleButton(R.string.dialog_setting, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW); 
						intent.setClassName("com.android.settings", "com.android.settings.Settings");  
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						startActivity(intent);
						isSetting = true;
						dismissDialog(Contants.DIALOG_TYPE_AIRE_MODE_OR_WIFI);
						Utils.exitApplication(BaseActivity.this.cxt);
					}
				}).setNegativeButton(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
							dismissDialog(Contants.DIALOG_TYPE_AIRE_MODE_OR_WIFI);
							Utils.exitApplication(cxt);
							finish();
					}
				}).setOnDialogCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dismissDialog(Contants.DIALOG_TYPE_AIRE_MODE_OR_WIFI);
					}

				});
	}

	public void showAirplaneModeOnDialog() {
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", R.string.wifi_connect_not);
		showDialog(Contants.DIALOG_TYPE_AIRE_MODE_OR_WIFI, bundle);
	}

	/**
	 * Opens the same dialog with the same message as showAirplaneModeOnDialog.
	 */
	public void showWifiOnDialog() {
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", R.string.wifi_connect_not);
		showDialog(Contants.DIALOG_TYPE_AIRE_MODE_OR_WIFI, bundle);
	}

	/**
	 * Media loading dialog sized to the full screen. It is built and labelled on the first call
	 * and reused on later calls.
	 */
	public void showMediaProcessDialog(String name) {
		logger.e("===========showProcessDialog===========");
		if (mMediaLoadingDialog == null) {
			mMediaLoadingDialog = new MediaLoadingDialog(cxt);
			DisplayMetrics dm = getDevicesDisplayMetrics();
			mMediaLoadingDialog.setDialogSize(dm.widthPixels, dm.heightPixels);
			mMediaLoadingDialog.setLoadingInfo(getString(R.string.player_media_loading) + "  <<" + name + ">> "+  getString(R.string.player_media_waitting));
			mMediaLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				
				}
			});
		}
		if (!mMediaLoadingDialog.isShowing()) {
			mMediaLoadingDialog.show();
		}
		
		
	}
	

	public void dismissMediarocessDialog() {
		if (mMediaLoadingDialog != null && mMediaLoadingDialog.isShowing()) {
			mMediaLoadingDialog.dismiss();
		}
	}

	/**
	 * Opens name with map wrapped in an HttpMapParcelable under intent_page; the current screen
	 * finishes only when finishFlg is true.
	 */
	public void accessNextPage(Map<String, Object> map, Class<?> name, boolean finishFlg) {
		Intent intent = new Intent(this, name);
		HttpMapParcelable hmp = new HttpMapParcelable();
		hmp.setParcelMap(map);
		intent.putExtra("intent_page", hmp);
		startActivity(intent);
		
		if (finishFlg) {
			finish();
		}
	}
	
	/**
	 * Opens name with url under intent_url, and always finishes this screen.
	 */
	public void accessNextPage(String url,Class<?> name) {
		Intent intent = new Intent(this, name);
		intent.putExtra("intent_url", url);
		startActivity(intent);
		finish();
	}
	
	public void accessNextPage(Class<?> name) {
		Intent intent = new Intent(this, name);
		startActivity(intent);
		finish();
	}

	/**
	 * Subclasses reload their content here. It is called by the top bar refresh button and by
	 * onResume when the user returns to the screen.
	 */
	protected abstract void refresh();

	public void showMsg(String msg, int time) {
		Toast.makeText(this, msg, time).show();
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, 2000).show();
	}

	public void showMsg(int msg) {
		Toast.makeText(this, msg, 2000).show();
	}

	protected abstract void setupView();

	/**
	 * Positive opens system settings. Negative or cancel set IS_EXITING, so every resumed screen
	 * finishes, and then exit.
	 */
	private Dialog createWifiConnectFail() {
		return new ApadDialog(cxt)
		.setMessage(R.string.wifi_connect_net_failed)
		.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				intent.setAction(Intent.ACTION_VIEW); 
				intent.setClassName("com.android.settings", "com.android.settings.Settings");  
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				startActivity(intent);
			}
		}).setNegativeButton(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GlobalSetting.IS_EXITING = true;
				dismissDialog(Contants.DIALOG_TYPE_WIFI_CONNECT_FAIL);
				Utils.exitApplication(cxt);
				finish();
			}
		}).setOnDialogCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				GlobalSetting.IS_EXITING = true;
				dismissDialog(Contants.DIALOG_TYPE_WIFI_CONNECT_FAIL);
				Utils.exitApplication(cxt);
				finish();
			}

		});
	}

	/**
	 * Lists hotspots; a tap stores the choice in scanResult and connects through checkScanResult.
	 * Exit finishes StartActivity; on other screens it stops the detail animation and reports a
	 * connection failure to Controller.
	 */
	Dialog showWifiDialog(final List<ScanResult> scanResults) {
		return new ApadDialog(cxt)
				.setIcon()
				.setTitles(R.string.choice_wifi_net)
				.setAdapter(
						new WlanChooseListAdapter(cxt, scanResults),
						0,
						new android.widget.AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								dismissDialog(Contants.DIALOG_TYPE_CHOICE_NET);
								scanResult = scanResults.get(position);
								checkScanResult();
							}
						})
				.setNegativeButton(R.string.dialog_exit,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismissDialog(Contants.DIALOG_TYPE_CHOICE_NET);
								if (cxt instanceof StartActivity) {
									finish();
								} 
								else {
									if (detailDialog != null) {
										detailDialog.stopProgressAnim();
									}
									Controller.getInstance().httpConnectFail();
								}
							}
						}).setOnDialogCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dismissDialog(Contants.DIALOG_TYPE_CHOICE_NET);
						if (cxt instanceof StartActivity) {
							
							finish();
						}
					}

				});
	}

	/**
	 * Password dialog for a secured hotspot; the capability string of scanResult decides the
	 * encryption label. The fixed mask text in the field means "keep the saved password": tapping
	 * the field clears it, and submitting it unchanged connects with the saved config.
	 */
	Dialog showWifiLoginDialog(final WifiConfiguration config,final boolean existConfig) {
		logger.e("====showWifiLoginDialog======");
		View mView = LayoutInflater.from(this).inflate(
				R.layout.d_wifi_login_no_cmcc, null);
		TextView password_type = (TextView) mView
				.findViewById(R.id.password_type);
		final EditText password_edit = (EditText) mView
				.findViewById(R.id.login_password);

		String type;
		String text;
		type = scanResult.capabilities;

		if (type.contains("WEP")) {
			type = getString(R.string.wlan_wep_encryption);
			text = getText(R.string.using) + "  " + type
					+ getText(R.string.enter_password);
		}else if (type.contains("PSK")) {
			type = getString(R.string.wlan_wpa_wpa2_psk_encryption);
			text = getText(R.string.using) + "  " + type
					+ getText(R.string.enter_password);
		}else if (type.contains("EAP")) {
			type = getString(R.string.wlan_eap_encryption);
			text = getText(R.string.using) + "  " + type
					+ getText(R.string.enter_password);
		} else {
			type = getString(R.string.wlan_open_network);
			text = type + getText(R.string.enter_password);
		}
		password_type.setText(text);

		if (isWifiConnectFail) {
			// After an authentication failure, the mask is shown whether or not a saved config
			// exists.
			password_edit.setText("!@#$%*");
		} else {
			if (existConfig) {
				password_edit.setText("!@#$%*");
			}else{
				password_edit.setText("");
			}
		}
		String title = getString(R.string.confirm_wlan) + "  "
				+ scanResult.SSID;
		password_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("!@#$%*".equals(password_edit.getText().toString())) {
					password_edit.setText("");
				}
			}
		});

		return new ApadDialog(cxt)
				.setTitles(title)
				.setIcon()
				.setView(mView)
				.setPositiveButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String password_text = password_edit.getText()
								.toString();
						if ("".equals(password_text)) {
							showMsg(R.string.input_correct_digit_login_passwd);
						} else {
							dismissMyDialog(Contants.DIALOG_TYPE_WIFI_VALIDATE);
							// handler receives the connection outcome from WifiAccessManager.
							mWifiAccessManager.setHandler(handler);
							
							// A changed password rewrites the saved config; a networkId of -1
							// means it could not be saved, and the dialog is shown again. Without
							// a saved config, a new one is built from the typed password.
							if (existConfig) {
								if (!"!@#$%*".equals(password_text)) {
									WifiConfiguration wifiConfig = mWifiAccessManager.changeConfigPassword(config, password_text);
									if (wifiConfig.networkId == -1) {
										showMsg(R.string.save_config_fail);
										showDialog(Contants.DIALOG_TYPE_WIFI_VALIDATE);
									}else {
										mWifiAccessManager.connectWifiPointUseAlreadyConfig(wifiConfig);
									}
								}else {
									mWifiAccessManager.connectWifiPointUseAlreadyConfig(config);
								}
							}else {
								WifiConfiguration wifiConfig = mWifiAccessManager.getConfig(scanResult, password_edit.getText().toString());
								mWifiAccessManager.connectWifiPointWithoutConfig(wifiConfig);
							}
						}				
					}
				}).setNegativeButton(R.string.back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissMyDialog(Contants.DIALOG_TYPE_WIFI_VALIDATE);
						showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
					}
				}).setOnDialogCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dismissMyDialog(Contants.DIALOG_TYPE_WIFI_VALIDATE);
						showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
					}

				});
	}

	/**
	 * Login dialog for the portal, with static and dynamic password modes. It prefills from
	 * WifiSetting, then overrides with values kept from the last time the dialog was open. On
	 * submit it stores the number and password according to the save boxes before sending the
	 * login.
	 */
	Dialog createLoginDialog() {
		logger.e("=========createLoginDialog=======");
		View mView = LayoutInflater.from(this)
				.inflate(R.layout.d_wifi_login, null);
		final LinearLayout static_layout = (LinearLayout) mView
				.findViewById(R.id.static_layout);
		final LinearLayout dynamic_layout = (LinearLayout) mView
				.findViewById(R.id.dynamic_layout);

		final EditText static_number_edit = (EditText) mView
				.findViewById(R.id.static_login_number);
		final EditText static_password_edit = (EditText) mView
				.findViewById(R.id.static_login_password);
		final CheckBox save_number = (CheckBox) mView
				.findViewById(R.id.save_number_box);
		final CheckBox save_password = (CheckBox) mView
				.findViewById(R.id.save_password_box);

		static_number_edit.addTextChangedListener(staticNumberEditTextChangedListener);
		static_password_edit.addTextChangedListener(staticPasswordEditTextChangedListener);
		save_number.setOnCheckedChangeListener(saveCheckboxListener);
		save_password.setOnCheckedChangeListener(saveCheckboxListener);
		// Unchecking save-number also unchecks save-password, and checking save-password checks
		// save-number, so a password is never stored without its number.
		save_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox check = (CheckBox) v;
				if (check.isChecked() == false) {
					save_password.setChecked(false);
				}
			}
		});

		save_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox check = (CheckBox) v;
				if (check.isChecked()) {
					save_number.setChecked(true);
				}
			}
		});

		final EditText dynamic_number_edit = (EditText) mView
				.findViewById(R.id.dynamic_login_number);
		final EditText dynamic_password_edit = (EditText) mView
				.findViewById(R.id.dynamic_login_password);
		final CheckBox dynamic_save_number = (CheckBox) mView
				.findViewById(R.id.dynamic_save_number_box);
		
		dynamic_number_edit.addTextChangedListener(dynamicNumberEditTextChangedListener);
		dynamic_password_edit.addTextChangedListener(dynamicPasswordEditTextChangedListener);
		dynamic_save_number.setOnCheckedChangeListener(saveCheckboxListener);

		String number_str = WifiSetting.getInstance(cxt).getWifiNumber();

		if (WifiSetting.getInstance(cxt).getWifiAutologin()) {
			String password_str = WifiSetting.getInstance(cxt)
					.getWifiPassword();
			static_number_edit.setText(number_str);
			static_password_edit.setText(password_str);
			save_number.setChecked(true);
			save_password.setChecked(true);

		} else if (!"".equals(number_str)) {
			static_number_edit.setText(number_str);
			save_number.setChecked(true);
		}

		String notice_text = WifiSetting.getInstance(cxt).getCMCCNotice();
		if (!"".equals(notice_text)) {
			TextView cmcc_notice_text = (TextView) mView
					.findViewById(R.id.cmcc_notice_text);
			String tip = cxt.getResources().getString(
					R.string.wifi_login_notice_tip);
			notice_text = tip + notice_text;
			cmcc_notice_text.setText(notice_text);
		}
		String dynamic_number_str = WifiSetting.getInstance(cxt)
				.getDynamicWifiNumber();
		if (!"".equals(dynamic_number_str)) {
			dynamic_number_edit.setText(dynamic_number_str);
			dynamic_save_number.setChecked(true);
		}

		final RadioGroup cmcc_login_type = (RadioGroup) mView
				.findViewById(R.id.cmcc_login_type);
		cmcc_login_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.static_password_login) {
							password_checked_id = R.id.static_password_login;
							static_layout.setVisibility(View.VISIBLE);
							dynamic_layout.setVisibility(View.GONE);
						} else {
							password_checked_id = R.id.dymanic_password_login;
							static_layout.setVisibility(View.GONE);
							dynamic_layout.setVisibility(View.VISIBLE);

						}
					}

				});
		// Restores the mode chosen last time; the listener above switches the visible layout to
		// match.
		if (password_checked_id != -1) {
			cmcc_login_type.check(password_checked_id);
		}

		mView.findViewById(R.id.get_dynamic_password).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String phoneNumber = dynamic_number_edit.getText()
								.toString();
						if ("".equals(phoneNumber)) {
							showMsg(R.string.error_username);
						} else {
							// A dynamic password needs an 11-digit number that also passes
							// Utils.checkMobilePhone.
							if (phoneNumber.length() != 11) {
								showMsg(R.string.error_phonenumber);
							} else {
								if (Utils.checkMobilePhone(phoneNumber)) {
									String url = GlobalSetting.getAutoPwdUrl
											+ phoneNumber;
									// The portal call runs off the main thread, and its reply text
									// is toasted.
									new AsyncTask<String, Integer, String>() {

										@Override
										protected String doInBackground(
												String... params) {
											AuthenPortal au = new AuthenPortal(
													cxt);
											return au
													.getAutoPWDResult(params[0]);
										}

										@Override
										protected void onPostExecute(String msg) {
											showMsg(msg);
										};
									}.execute(url);
								} else {
									showMsg(R.string.input_correct_china_phonenumber);
								}
							}
						}
					}
				});

		int title = R.string.validate_cmcc;
		if("CMCC".equals(mWifiAccessManager.removeDoubleQuotes(mWifiAccessManager.getWifiInfo().getSSID()))){
			title = R.string.validate_cmcc;
		}


		// Values kept from the previous dialog take priority over the stored settings loaded
		// above.
		if(static_number_edit_value != null) {
			static_number_edit.setText(static_number_edit_value);
		}
		
		if(static_password_edit_value != null) {
			static_password_edit.setText(static_password_edit_value);
		}
		
		save_number.setChecked(isSaveNumberChecked);
		save_password.setChecked(isSavePasswordChecked);
		
		if(dynamic_number_edit_value != null) {
			dynamic_number_edit.setText(dynamic_number_edit_value);
		}
		
		if(dynamic_password_edit_value != null) {
			dynamic_password_edit.setText(dynamic_password_edit_value);
		}
		
		dynamic_save_number.setChecked(isDynamicSaveNumberChecked);
		
		return new ApadDialog(this)
				.setTitles(title)
				.setView(mView)
				.setPositiveButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String phoneNumber;
						String password;

						if (cmcc_login_type.getCheckedRadioButtonId() == R.id.static_password_login) {
							phoneNumber = static_number_edit.getText()
									.toString();
							password = static_password_edit.getText()
									.toString();
							sendWifiLogin(phoneNumber, password, AuthenPortal.MODE_STATIC_PWD);

							// Saving the password stores both number and password with auto login;
							// saving only the number stores just the number; neither turns auto
							// login off.
							if (save_password.isChecked()) {
								// your are trying to save password.
								WifiSetting.getInstance(cxt).storeWifiAutologin(
										phoneNumber, password);
							} else if (save_number.isChecked()) {
								WifiSetting.getInstance(cxt).storeWifiNumber(
										phoneNumber);
							} else {
								WifiSetting.getInstance(cxt).storeWifiAutologin(false);
							}
						} else {
							phoneNumber = dynamic_number_edit.getText()
									.toString();
							password = dynamic_password_edit.getText()
									.toString();
							if (dynamic_save_number.isChecked()) {
								WifiSetting.getInstance(cxt)
										.storeDynamicWifiNumber(phoneNumber);
							}

							sendWifiLogin(phoneNumber, password, AuthenPortal.MODE_RANDOM_PWD);
						}
					}
				}).setNegativeButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog(Contants.DIALOG_TYPE_WIFI_LOGIN);
						showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
					}
				}).setOnDialogCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dismissDialog(Contants.DIALOG_TYPE_WIFI_LOGIN);
						showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
					}
				});
	}

	/**
	 * Asks whether to retry the portal. Retrying counts a portal round and reruns the connectivity
	 * check after 1 second; logout finishes the screen.
	 */
	Dialog createPortalConfirm() {
		return new ApadDialog(cxt)
				.setIcon()
				.setTitles(R.string.dialog_tip)
				.setMessage(R.string.portal_validate_confirm)
				.setNegativeButton(R.string.dialog_logout,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismissDialog(Contants.DIALOG_TYPE_PORTAL_CONFIRM);
								finish();
							}
						})
				.setPositiveButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						portal_error_times++;
						dismissDialog(Contants.DIALOG_TYPE_PORTAL_CONFIRM);
						handler.sendEmptyMessageDelayed(WIFITASK, 1000);
					}
				});
	}

	/**
	 * Checks and sends a portal login. Each missing number, missing password or failed login adds
	 * to error_times; the third resets it, toasts the three-times message and returns to the
	 * hotspot list. A valid attempt closes the dialog and logs in off the main thread in static or
	 * dynamic mode. On success it continues with networkingSuccess; otherwise the login dialog is
	 * shown again.
	 */
	public void sendWifiLogin(final String number, final String password,final int pwdType) {
		if (number != null && "".equals(number) == false) {
			if (Utils.checkMobilePhone(number) == false) {
				error_times++;
				showMsg(R.string.input_correct_china_phonenumber);
			} else {
				if (password != null && "".equals(password) == false) {
					dismissDialog(Contants.DIALOG_TYPE_WIFI_LOGIN);
					handler.sendEmptyMessage(R.string.cmcc_loginning);
					new AsyncTask<String, Integer, Boolean>() {

						@Override
						protected Boolean doInBackground(String... params) {
							boolean result;
							
							if (pwdType == AuthenPortal.MODE_STATIC_PWD) {
								result = AuthenPortal.getInstance().login(number,password);
							}else {
								result = AuthenPortal.getInstance().autoLogin(number, password,autoLoginHandler);
							}
						
							return result;
						}
						
						@Override
						protected void onPostExecute(Boolean isLoginSuccess) {
							if (isLoginSuccess) {
								GlobalSetting.CMCC_LOGIN_FROM_CLIENT = true;
								networkingSuccess();
							} else {
								error_times++;
								handler.sendEmptyMessage(R.string.cmcc_validate_fail);
								// For example, a third failure in a row makes error_times 3, which
								// resets it to 0 and goes back to the hotspot list.
								if (error_times >= 3) {
									error_times = 0;
									showMsg(R.string.login_info_import_error_three_times);
									showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
								} else {
									if (pwdType == AuthenPortal.MODE_STATIC_PWD) {
										 showMsg(R.string.login_fail);
									}
 
									showDialog(Contants.DIALOG_TYPE_WIFI_LOGIN);
								}
							}
						}
					}.execute("");
				} else {
					error_times++;
					if (error_times >= 3) {
						error_times = 0;
						showMsg(R.string.login_info_import_error_three_times);
						dismissDialog(Contants.DIALOG_TYPE_WIFI_LOGIN);
						showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
					} else {
						showMsg(R.string.input_correct_digit_login_passwd);
					}
				}
			}
		} else {
			error_times++;
			if (error_times >= 3) {
				error_times = 0;
				showMsg(R.string.login_info_import_error_three_times);
				dismissDialog(Contants.DIALOG_TYPE_WIFI_LOGIN);
				showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
			} else {
				showMsg(R.string.input_correct_china_phonenumber);
			}
		}
	}

	/**
	 * Reads from WifiSetting whether Wi-Fi is the network to try first.
	 */
	boolean getFirstNet() {
		return WifiSetting.getInstance(this).getFirstNet();
	}

	boolean isWifiEnable() {
		return mWifiAccessManager.isWifiEnable();
	}

	/**
	 * Starts the network check when Wi-Fi comes first. A connected hotspot goes straight to the
	 * connectivity task, and an enabled but unconnected Wi-Fi opens the hotspot list. With Wi-Fi
	 * off, a usable mobile connection asks the user to confirm data use; otherwise the airplane or
	 * Wi-Fi dialog is shown.
	 */
	public void checkNet() {
		if (getFirstNet()) {
			logger.d("----....----.....---->>>first net is wifi");
			handler.sendEmptyMessage(R.string.login_text_using_wifi);
			if (isWifiEnable()) {
				GlobalSetting.CURRENTNETTYPE = GlobalSetting.NET;
				wifiInfo = mWifiAccessManager.getWifiInfo();
				logger.d("----....----.....---->>>wifiEnabled is true");
				if (wifiInfo.getNetworkId() != -1 && wifiInfo.getSSID() != null
						&& mWifiAccessManager.isWifiConnected()) {

					logger.d("---....----...---....---->>>WIFI has binded a wifi hot");
					GlobalSetting.WLAN_NAME = wifiInfo.getSSID();
					getCheckWifiTask().execute("");
				} else {
					logger.d("---....----...---....---->>>WIFI hasn't binded any wifi hot");
					handler.sendEmptyMessage(R.string.search_wlan);
					showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
				}
			} else {
				if (cmWapIsConnect()) {
					logger.d("----....----.....---->>>wifiEnabled is false");
					GlobalSetting.CURRENTNETTYPE = GlobalSetting.WAP;
					showDialog(Contants.DIALOG_TYPE_WAPUSE);
				} else {
					if (mWifiAccessManager.isAirplaneModeOn()) {
						showAirplaneModeOnDialog();
					} else {
						showWifiOnDialog();
					}
				}
			}
		} else {
			logger.e("=======the first net is not wlan========");
		}
	}
	
	/**
	 * True only when the active network is a connected, non-roaming mobile network and background
	 * data is allowed.
	 */
	protected boolean cmWapIsConnect() {
		boolean isConnect = false;
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info != null && mConnectivity.getBackgroundDataSetting() == true) {
				int netType = info.getType();
				if (netType == ConnectivityManager.TYPE_MOBILE
						&& !mTelephony.isNetworkRoaming()) {
					isConnect = info.isConnected();
				}
		}
	
		return isConnect;
	}
	
	/**
	 * True when the SIM state is READY; any exception counts as false.
	 */
	private boolean isCanUseSim() {
		try {
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True only when the active network is Wi-Fi and in the CONNECTED state.
	 */
	public boolean isWifiConnected(){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connMgr.getActiveNetworkInfo();
		return (active != null && active.getState() == NetworkInfo.State.CONNECTED && active.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Status text is shown only on StartActivity's login progress label; on other screens it is
	 * dropped.
	 */
	private void showToStartMsg(int msg) {
		if (this instanceof StartActivity) {
			StartActivity activity = (StartActivity) this;
			activity.loginProcessInfo.setText(msg);
		}
	}

	/**
	 * Returns a new task on each call, because an AsyncTask can run only once. It asks
	 * AuthenPortal for the connectivity response code off the main thread. 200 continues, 302
	 * means a login or portal is needed, and any other code shows the failure and the hotspot
	 * list. Exceptions in the result step are swallowed.
	 */
	public AsyncTask<String, Integer, Integer> getCheckWifiTask() {
		AsyncTask<String, Integer, Integer> checkWifiTask = new AsyncTask<String, Integer, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				// Posts the status text to the main thread through handler, since this runs on a
				// background thread.
				handler.sendEmptyMessage(R.string.check_network_connectivity);
				logger.d("...---...--->>>>>==========checkWifiTask start========");
				AuthenPortal au = new AuthenPortal(cxt);
				return au.requestConnectCode();
			}

			@Override
			protected void onPostExecute(Integer code) {
				try {
					logger.d("...---...--->>>>>==================code "+code);
					switch (code) {
					case HttpURLConnection.HTTP_OK:
						logger.d("...---...--->>>>wifi can connect Internet ");
						// For the fixed SSID compared here, the client-login flag in GlobalSetting
						// is set before continuing.
						if("CMCC".equals(mWifiAccessManager.removeDoubleQuotes(wifiInfo.getSSID()))){
							GlobalSetting.CMCC_LOGIN_FROM_CLIENT=true;
						}
						networkingSuccess();
						break;

					case HttpURLConnection.HTTP_MOVED_TEMP:
						logger.d("...---...--->>>>wifi can not connect Internet ");
						wifiInfo = mWifiAccessManager.getWifiInfo();
						// With that SSID and the portal URL flag set, the flag is cleared and the
						// login dialog opens. Otherwise a redirect location sends the user to the
						// portal page, up to three rounds.
						if ("CMCC".equals(mWifiAccessManager.removeDoubleQuotes(wifiInfo.getSSID())) &&GlobalSetting.HAS_PORTALURL) {
							GlobalSetting.HAS_PORTALURL=false;
							logger.d("...---...--->>>>cmcc is not loginned");
							showDialog(Contants.DIALOG_TYPE_WIFI_LOGIN);
						}else {

							if(GlobalSetting.REDIRECTLOCATION != null && !"".equals(GlobalSetting.REDIRECTLOCATION)){//portal
								// For example, with counts 0, 1 and 2 the portal page opens again;
								// at 3 the counter resets to 0 and the hotspot list is shown.
								if (portal_error_times < 3) {
									portal_error_times++;
									showMsg(R.string.redirect_portal_page);
									potralHandler.sendEmptyMessageDelayed(WIFITASK, 1000);
								} else {
									portal_error_times = 0;
									showMsg(R.string.portal_vaildate_error_three_times);
									showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
								}
							} else {
								showMsg(R.string.http_failed);
								showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
							}
						}
						break;

					default:
						showMsg(R.string.http_failed);
						showDialog(Contants.DIALOG_TYPE_CHOICE_NET);
						break;
					}
				} catch (Exception e) {
				}
			}
		};
		return checkWifiTask;
	}

	/**
	 * On StartActivity the login request follows; on other screens Controller is told the
	 * connection is open.
	 */
	private void networkingSuccess() {
		if (cxt instanceof StartActivity) {
			StartActivity activity = (StartActivity) cxt;
			activity.sendLoginRequest();
		} else {
			mController.getControlHandler().sendEmptyMessage(Controller.MSG_CONTROLLER_DC_OPEN_SUCCESS);
		}
	}

	/**
	 * Called after a hotspot is picked. If already connected to it, the connectivity check runs.
	 * An open network (security 0) connects with its saved config, or with a new one using an
	 * empty password. A secured network gets the password dialog with an empty field.
	 */
	public void checkScanResult() {
		wifiInfo = mWifiAccessManager.getWifiInfo();
		logger.d("----....----.....---->>>wifiEnabled is true");
		// scanResult.SSID carries no quotes, while WifiInfo.getSSID may wrap the name in quotes,
		// hence removeDoubleQuotes before comparing.
		if (wifiInfo.getNetworkId() != -1 && wifiInfo.getSSID() != null
				&& mWifiAccessManager.isWifiConnected() && scanResult.SSID.equals(mWifiAccessManager.removeDoubleQuotes(mWifiAccessManager.getWifiInfo().getSSID()))) {
			GlobalSetting.WLAN_NAME = wifiInfo.getSSID();
			handler.sendEmptyMessage(WIFITASK);
		} else {
			if (mWifiAccessManager.getSecurity(scanResult) == 0) {
				mWifiAccessManager.setHandler(handler);
				WifiConfiguration wifiCon = mWifiAccessManager.getCurrentSelectedWifiConfig(scanResult);
				if (wifiCon == null) {
					wifiCon = mWifiAccessManager.getConfig(scanResult, "");
					mWifiAccessManager.connectWifiPointWithoutConfig(wifiCon);
				} else{
					mWifiAccessManager.connectWifiPointUseAlreadyConfig(wifiCon);
				}
				
			} else {
				isWifiConnectFail = false;
				showDialog(Contants.DIALOG_TYPE_WIFI_VALIDATE);
				handler.sendEmptyMessage(R.string.login_after_validate);
			}
		}
	}

	/**
	 * Null when the scan is empty; otherwise duplicates are removed and the list is sorted by
	 * Utils.
	 */
	private List<ScanResult> checkScanWifiHot() {
		List<ScanResult> scanResults = mWifiAccessManager.getScanResult();
		if (scanResults == null || scanResults.size() == 0) {
			return null;
		}
		scanResults = Utils.removeTheSame(scanResults);
		return Utils.sequenceScanResult(scanResults);
	}

	/**
	 * A non-zero type formats playUrl and requests it. bind_data carries the original URL, the
	 * type, action_play and the continue flag, so playHandler and openPlayerActivity can build the
	 * player list. Type 0 opens the player directly, with requestData as the page map.
	 */
	public void requestPlay(final String playUrl,Map<String, Object> requestData,int type,boolean isContinue) {
		if (type != 0) {
			String requestUrl = Utils.fomartRequestUrl(playUrl);
			logger.d("------requestUrl=="+requestUrl);
			if (requestUrl != null && !"".equals(requestUrl)) {
				HttpBindingAsyncTask requestPlayTask = new HttpBindingAsyncTask(playHandler,0,requestUrl, 3);
				if (requestData == null) {
					requestData = new HashMap<String, Object>();
				}
				requestData.put("requestPlayUrl", playUrl);
				requestData.put("play_type", type);
				requestData.put("action", "action_play");
				requestData.put("is_continue", isContinue);
				requestPlayTask.addMapKeyValue("bind_data", requestData);
				Controller.getInstance().execute(requestPlayTask);
			}
		} else {
			accessNextPage(requestData, VideoPlayerActivity.class, false);
		}
	}

	/**
	 * Play response. A non-empty status means the content must be ordered first, so the order
	 * dialog opens; no status opens the player. A null payload is only logged.
	 */
	private Handler playHandler = new Handler() {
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
				logger.i("****  Map<String, Object> playData = "+playData.toString());
				String orderStatus = "";
				if (playData.containsKey("status")) {
					orderStatus = (String) playData.get("status");
				}
				logger.i("-----订购status = " + orderStatus);
				if ("".equals(orderStatus)) {
					openPlayerActivity(playData);
				} else {
					doOrder(msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Stores the response as mOrderMap before showing the dialog. The order dialog's buttons
	 * remove it, so the next show rebuilds it from this map.
	 */
	public void doOrder(Object obj) {
		mOrderMap = (Map<String, Object>) obj;
		showDialog(Contants.DIALOG_TYPE_ORDER);
	}

	/**
	 * Builds a PlayerContent from a play response and opens VideoPlayerActivity, unless a saved
	 * history position first asks whether to continue. Type, drama flag and continue flag come
	 * from bind_data; the first entry of urls is the content just requested.
	 */
	@SuppressWarnings("unchecked")
	private void openPlayerActivity(Map<String, Object> playData) {
		logger.i("****  Map<String, Object> playData = "+playData.toString());
		int type = -1;
		boolean isDrama = false;
		boolean isContinue=false;
		Map<String, Object> requestData = null;
		List<Object> contents = null;
		if (playData.containsKey("bind_data")) {
			requestData = (Map<String, Object>) playData.get("bind_data");
			if (requestData != null) {
				if (requestData.containsKey("play_type")) {
					type = Integer.parseInt(String.valueOf(requestData.get("play_type")));
				}
				if (requestData.containsKey("isDarma")) {
					isDrama = Boolean.parseBoolean(String.valueOf(requestData.get("isDarma")));
				}
				if (requestData.containsKey("is_continue")) {
					isContinue = Boolean.parseBoolean(String.valueOf(requestData.get("is_continue")));
				}
				
			}
		}
		if (playData.containsKey("urls")) {
			contents = (List<Object>) playData.get("urls");
		}
		if (contents != null && !contents.isEmpty()) {
			Map<String, Object> content = (Map<String, Object>) contents.get(0);
			PlayerContent playObject = new PlayerContent();
			ArrayList<Video> videoList = new ArrayList<Video>();
			Video video = null;
			int currentIndex = -1;
			
			String category = "";
			if (playData.containsKey("category")) {
				category = (String) playData.get("category");
			}
			
			if (type == GlobalSetting.PLAY_TYPE_VIDEO) {
				// Drama: one Video per play_list entry. The entry at current_index gets the fresh
				// content URL and request URL; the others keep their list playUrl as both play URL
				// and parameter URL.
				if (isDrama) {
					List<Map<String, Object>> playItems=null;
					if (requestData.containsKey("play_list")) {
						playItems = (List<Map<String, Object>>) requestData.get("play_list");
					}
					if (requestData.containsKey("current_index") && requestData.get("current_index") != null) {
						currentIndex = Integer.parseInt(requestData.get("current_index").toString());
					}
					if (playItems != null && playItems.size() >0) {
						for (int i = 0; i < playItems.size(); i++) {
							video = new Video();
							video.setSetIndex(i);
							if (i == currentIndex) {
								if (content != null) {
									if (content.containsKey("contentName")) {
										video.setName((String) content.get("contentName"));
									}
									if (content.containsKey("url")) {
										video.setPlayUrl((String) content.get("url"));
									}
									video.setCategory(category);
									if (requestData.containsKey("requestPlayUrl")) {
										video.setParamUrl(Utils.getRequestUrl((String) requestData.get("requestPlayUrl")));
									}
								}
							}else {
								Map<String, Object> playItem = playItems.get(i);
								if (playItem != null) {
									if (playItem.containsKey("contentName")) {
										video.setName((String) playItem.get("contentName"));
									}
									if (playItem.containsKey("playUrl")) {
										video.setPlayUrl((String) playItem.get("playUrl"));
										video.setParamUrl((String) playItem.get("playUrl"));
									}
								}
							}
							videoList.add(video);
						}
						// History for the current login state, scanned below by contentId when the
						// request is not a continue request.
						List<History> historyList = database.queryAllHistoryOrderBy(GlobalSetting.isLogin ? 1 : 0,null);
						String paramUrl = "";
						if (videoList != null && currentIndex < videoList.size()) {
							video = videoList.get(currentIndex);
							paramUrl = video.getParamUrl();
						}
						// When continuing from a known position, that position is reused only if
						// the current Video's parameter URL contains the item's contentId. A
						// position equal to the duration restarts from 0.
						if (isContinue) {
							if (paramUrl != null) {
								String currentContentId = (String) playItems.get(currentIndex).get("contentId");
								if (paramUrl.contains(currentContentId)) {
									long play_position = Long.parseLong(requestData.get("playPosition").toString());
									long duration = Long.parseLong(requestData.get("duration").toString());
									if (play_position == duration) {
										video.setPlayPosition(0);
									}else {
										video.setPlayPosition(play_position);
									}
								}
							}
						} else {
							// Otherwise, a history record with the same contentId decides the
							// start. A finished item restarts at 0 and the scan goes on. An
							// unfinished one sets the position times 1000, opens the continue-play
							// dialog with the built list and returns without opening the player.
							String currentContentId = (String) playItems.get(currentIndex).get("contentId");
							if (currentContentId != null && !"".equals(currentContentId)) {
								for (History history : historyList) {
									if (currentContentId.equals(history.getContentId())) {
										Bundle hisBundle = new Bundle();
										long play_position = history.getPlayPosition();
										long duration = history.getDuration();
										if (play_position == duration) {
											video.setPlayPosition(0);
											continue;
										}else {
											video.setPlayPosition(play_position * 1000);
										}
										// For a saved position of 90, the text is the play name, a
										// newline, the played label, MediaUtils.stringForTime2(90)
										// and the continue question; a history_info entry in
										// bind_data replaces it.
										String hasPlay = "\n" + getString(R.string.played);
										String currentPlayTime = MediaUtils.stringForTime2(play_position);
										String continueInfo = history.getPlayName() + hasPlay + currentPlayTime + getString(R.string.is_continueplay_info);
										if (requestData != null && requestData.containsKey("history_info") && requestData.containsKey("history_info")) {
											continueInfo = String.valueOf(requestData.get("history_info"));
										}
										hisBundle.putString("history_info", continueInfo);
										hisBundle.putSerializable("play_list", videoList);
										hisBundle.putInt("type", type);
										hisBundle.putBoolean("isDarma", true);
										hisBundle.putInt("current_index", currentIndex);
										if (requestData != null && requestData.containsKey("cancel_continue_play_type")) {
											hisBundle.putString("cancel_continue_play_type", String.valueOf(requestData.get("cancel_continue_play_type")));
										}else {
											// Without a cancel type in the request, "2" makes the
											// dialog offer continue or replay on this list.
											hisBundle.putString("cancel_continue_play_type", "2");
										}
										showDialog(Contants.DIALOG_TYPE_CONTINUE_PLAY, hisBundle);
										return;
									}
								}
							}
						}
					}
				} else {
					// Single video: one entry at index 0. A continue request uses the passed
					// position times 1000; otherwise the history for contentId may raise the
					// continue dialog.
					if (content != null) {
						video = new Video();
						if (content.containsKey("contentName")) {
							video.setName((String) content.get("contentName"));
						}
						if (content.containsKey("url")) {
							video.setPlayUrl((String) content.get("url"));
						}
						if (requestData.containsKey("requestPlayUrl")) {
							video.setParamUrl(Utils.getRequestUrl((String) requestData.get("requestPlayUrl")));
						}
						video.setCategory(category);
					}
					videoList.add(video);
					currentIndex = 0;
					if (isContinue) {
						long play_position = Long.parseLong(requestData.get("playPosition").toString());
						long duration = Long.parseLong(requestData.get("duration").toString());
						if (play_position == duration) {
							video.setPlayPosition(0);
						}else {
							video.setPlayPosition(play_position * 1000);
						}
					} else {
						String contentId = "";
						if (content.containsKey("contentId")) {
							contentId = (String) content.get("contentId");
						}
						// A record found for this contentId decides whether the continue dialog is
						// shown; with none, playback starts at 0.
						History history = database.queryHistoryByContentId(GlobalSetting.isLogin ? 1 : 0,contentId);
						if (history != null) {
							long play_position = history.getPlayPosition();
							long duration = history.getDuration();
							if (play_position == duration) {
								video.setPlayPosition(0);
							}else {
								video.setPlayPosition(play_position * 1000);
								Bundle hisBundle = new Bundle();
								String hasPlay = "\n" + getString(R.string.played);
								String currentPlayTime = MediaUtils.stringForTime2(play_position);
								String continueInfo = history.getPlayName()+ hasPlay+ currentPlayTime + getString(R.string.is_continueplay_info);
								if (requestData != null && requestData.containsKey("history_info")) {
									continueInfo = String.valueOf(requestData.get("history_info"));
								}
								hisBundle.putString("history_info", continueInfo);
								hisBundle.putSerializable("play_list", videoList);
								hisBundle.putInt("type", type);
								hisBundle.putBoolean("isDarma", false);
								hisBundle.putInt("current_index", currentIndex);
								if (requestData != null && requestData.containsKey("cancel_continue_play_type")) {
									hisBundle.putString("cancel_continue_play_type", String.valueOf(requestData.get("cancel_continue_play_type")));
								}else {
									hisBundle.putString("cancel_continue_play_type", "2");
								}
								showDialog(Contants.DIALOG_TYPE_CONTINUE_PLAY, hisBundle);
								return;
							}
						}else {
							video.setPlayPosition(0);
						}
					
					}
				}
			} else if(type == GlobalSetting.PLAY_TYPE_LIVE || type == GlobalSetting.PLAY_TYPE_LIVE_BACK){
				// Live or playback: a one-entry list with the content name, channel name and
				// category 1. Playback needs paramUrl in bind_data, otherwise the list stays
				// empty.
				List<Object> lives=null;
				if (requestData.containsKey("Lives")) {
					 lives = (List<Object>) requestData.get("Lives");
				}
				if (content != null) {
					currentIndex=0;
					
					
					Video video1 = new Video();
					video1.setStartTime("0");
					video1.setEndTime("0");
					if (content.containsKey("contentName")) {
						video1.setName((String) content.get("contentName"));
					}
					if (playData.containsKey("parentName")) {
						video1.setChannelName((String) playData.get("parentName"));
					}
					if (content.containsKey("url")) {
						video1.setPlayUrl((String) content.get("url"));
					}
					video1.setCategory("1");
					if (type == GlobalSetting.PLAY_TYPE_LIVE_BACK) {
						if(requestData.containsKey("paramUrl")){
							video1.setParamUrl((String) requestData.get("paramUrl"));
							videoList.add(video1);
							currentIndex=0;
						}
					} else {
						if(requestData.containsKey("playUrl")){
							video1.setParamUrl((String) requestData.get("playUrl"));
						}
						// With a schedule, each programme becomes a Video with start and end
						// times. The programme whose span on the server's current date contains
						// the server time becomes the current index. For example, at 20:30 a
						// programme running from 20:00 to 21:00 is chosen.
						if(lives!=null){
							long currentTime = Utils.getServerTime();
							Date date = new Date(currentTime);
							
							long start = 0l;
							long end = 0l;
							for (int i = 0; i < lives.size(); i++) {
								video1 = new Video();
								Map<String, Object> live = (Map<String, Object>) lives.get(i);
								video1.setCategory("1");
								video1.setName((String) live.get("contentName"));
								video1.setChannelName((String) requestData.get("channelName"));
								
								video1.setStartTime((String) live.get("startTime"));
								video1.setEndTime(Utils.getEndTime((String) live.get("startTime"), (String) live.get("length")));
								if (content.containsKey("url")) {
									video1.setPlayUrl((String) content.get("url"));
								}
								if (requestData.containsKey("playUrl")) {
									video1.setParamUrl(Utils.getRequestUrl((String) live.get("playUrl")));
								}
								if (Utils.changeCurrentDate(date, video1.getStartTime()) != null) {
									start = Utils.changeCurrentDate(date, video1.getStartTime()).getTime();
								}
								if (Utils.changeCurrentDate(date, video1.getEndTime()) != null) {
									end = Utils.changeCurrentDate(date, video1.getEndTime()).getTime();
								}
								if (currentTime >= start && currentTime < end) {
									currentIndex=i;
								}
								videoList.add(video1);
							}
						}else {
							videoList.add(video1);
						}
					}
				}
			}
			// The player receives the list, start index and type inside playContents; this screen
			// stays open.
			playObject.setDarma(isDrama);
			playObject.setVideoList(videoList);
			playObject.setContentIndex(currentIndex);
			playObject.setPlayType(type);
			Map<String, Object> playMap = new HashMap<String, Object>();
			playMap.put("playContents", playObject);
			accessNextPage(playMap, VideoPlayerActivity.class, false);
		}
	}

	/**
	 * Closes the details dialog and opens the user area popup in its login form under the user
	 * button.
	 */
	public void showLoginPopwin() {
		if (detailDialog != null && detailDialog.isShowing()) {
			dismissDialog(Contants.DIALOG_TYPE_DETAILS);
		}
		userAreaPopWin = UserDivPopupWin.getInstance(cxt);
		userAreaPopWin.showAsDropDown(findViewById(R.id.btn_user_area), true);
	}

	/**
	 * Confirms exit: positive exits the application, while negative or cancel remove the dialog.
	 */
	private Dialog showLogoutDialog() {
		return new ApadDialog(cxt)
		.setIcon()
		.setTitles(R.string.dialog_tip)
		.setMessage(R.string.logout_msg)
		.setPositiveButton(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.exitApplication(cxt);
						finish();
					}
				})
		.setNegativeButton(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissMyDialog(Contants.DIALOG_TYPE_LOGOUT);
					}
				}).setOnDialogCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dismissMyDialog(Contants.DIALOG_TYPE_LOGOUT);
					}
				});
	}
	
	/**
	 * Warns about mobile data charges. Continuing proceeds as a successful connection; negative
	 * exits.
	 */
	private Dialog showWapUseDialog() {
		return new ApadDialog(cxt)
		.setIcon()
		.setTitles(R.string.dialog_tip)
		.setMessage(R.string.flow_fee_remind)
		.setPositiveButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissMyDialog(Contants.DIALOG_TYPE_WAPUSE);
				networkingSuccess();
			}
		}).setNegativeButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissMyDialog(Contants.DIALOG_TYPE_WAPUSE);
				Utils.exitApplication(cxt);
				finish();
			}
		}).setOnDialogCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissMyDialog(Contants.DIALOG_TYPE_WAPUSE);
			}
		});
	}
	
	private Dialog showWifiChangeDialog() {
		return new ApadDialog(cxt)
		.setIcon()
		.setTitles(R.string.dialog_tip)
		.setMessage(R.string.wifi_error_to_3G)
		.setPositiveButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissMyDialog(Contants.DIALOG_TYPE_WLAN_TO_3G);
			}
		});
	}

	/**
	 * Non-cancellable download progress dialog; it keeps mProgress and pTextView for
	 * updateHandler.
	 */
	public Dialog showUpdateDialog() {
		logger.d("----显示正在升级对话框=");
		View mView = LayoutInflater.from(cxt).inflate(R.layout.d_softupdage,
				null);
		mProgress = (ProgressBar) mView.findViewById(R.id.update_progress_bar);
		mProgress.setProgress(0);
		pTextView = (TextView) mView.findViewById(R.id.text_update);
		pTextView.setText(updateProgress);
		ApadDialog dialog = new ApadDialog(cxt)
				.setIcon()
				.setView(mView)
				.setTitles(R.string.download_apk);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Back shows the exit confirmation on every screen except the player, which gets the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if (!(this instanceof VideoPlayerActivity)) {
					showDialog(Contants.DIALOG_TYPE_LOGOUT);
					return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	private HttpBindingAsyncTask getDownloadUrlTask;
	
	/**
	 * Asks the server for the item's download URL and counts the request on the item. bind_data
	 * carries action_download and the item, so doDownloadHandler and orderHandler can resume.
	 * Audio items load without the loading dialog.
	 */
	public void sendReqDownloadUrl(DownloadItem item) {
		
		Map<String, Object> requestData = null;
		String requestUrl = Utils.fomartRequestUrl(item.getReqUrl());
		logger.d("---btn_download.onClick---requestUrl==" + requestUrl);
		getDownloadUrlTask = new HttpBindingAsyncTask(
				doDownloadHandler, WIFITASK, requestUrl,
				3);
		if (null == requestData) {
			requestData = new HashMap<String, Object>();
		}
		requestData.put("action", "action_download");
		item.setRequestTimes(item.getRequestTimes() + 1);
		requestData.put("downloaditem", item);
		getDownloadUrlTask.addMapKeyValue("bind_data",requestData);
		
		if ("audio".equals(item.getMediaType())) {
			getDownloadUrlTask.setProcessDialogShow(false);
		}
		Controller.getInstance().execute(getDownloadUrlTask);
	}
	
	/**
	 * Same request for a batch, built from the first item's request URL; the whole list travels in
	 * bind_data.
	 */
	public void sendReqDownloadUrl(List<DownloadItem> itemList) {
		
		Map<String, Object> requestData = null;
		String requestUrl = Utils.fomartRequestUrl(itemList.get(0).getReqUrl());
		logger.d("---btn_download.onClick---requestUrl==" + requestUrl);
		getDownloadUrlTask = new HttpBindingAsyncTask(
				doDownloadHandler, WIFITASK, requestUrl,
				3);
		if (null == requestData) {
			requestData = new HashMap<String, Object>();
		}
		requestData.put("action", "action_download");
		requestData.put("downloaditem", itemList);
		getDownloadUrlTask.addMapKeyValue("bind_data",requestData);
		Controller.getInstance().execute(getDownloadUrlTask);
	}

	/**
	 * Download URL response. With no status the task is added. With any status it goes through the
	 * order dialog, whose success path requests the URL again.
	 */
	private Handler doDownloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, Object> indexData = (Map<String, Object>) msg.obj;
				logger.d("TASK_NOTIFY_DATA_RESPONSE = " + indexData.toString());
				String orderStatus = "";
				if (indexData.containsKey("status")) {
					orderStatus = (String) indexData.get("status");
				}
				if ("".equals(orderStatus)) {
					addDownloadTask(indexData);
				} else {
					logger.i("-----订购status = " + orderStatus);
					doOrder(msg.obj);
				}
				break;
			
			}
		}
	};

	/**
	 * Fills the requested item from the response (URL, file type, description and image) and
	 * queues it, as long as fewer than 100 tasks are running.
	 */
	@SuppressWarnings("unchecked")
	private void addDownloadTask(Map<String, Object> indexData) {
		
		List<Object> contents = null;
		Map<String, Object> content = null;
		String downUrl="";
		String imgUrl = "";
		if (indexData != null) {
			Map<String,Object> requestData = (Map<String, Object>) indexData.get("bind_data");
			if (indexData.containsKey("urls")) {
				contents = (List<Object>) indexData.get("urls");
			}
			if (contents != null && contents.size() > 0) {
				content = (Map<String, Object>) contents.get(0);
			}
			if (content != null) {
				if (content.containsKey("url")) {
					downUrl = (String) content.get("url");
				}
				if (content.containsKey("imgUrl")) {
					imgUrl = (String) content.get("imgUrl");
				}
				Object object = requestData.get("downloaditem");
				if (object != null) {
					if (object instanceof DownloadItem) {
						DownloadItem item  = (DownloadItem) object;
						if (downUrl != null && !"".equals(downUrl)) {
							// The file type is music only when the URL contains the music tag and
							// not the video tag; anything else counts as video.
							if (downUrl.contains(DownloadConsts.TAG_COMPLETE_VIDEO)) {
								item.setFileType(DownloadConsts.TAG_COMPLETE_VIDEO);
							}
							else if(downUrl.contains(DownloadConsts.TAG_COMPLETE_MUSIC)){
								item.setFileType(DownloadConsts.TAG_COMPLETE_MUSIC);
							}
							else {
								item.setFileType(DownloadConsts.TAG_COMPLETE_VIDEO);
							}
							item.setDownloadUrl(downUrl);
						}
						if (indexData.containsKey("desc")) {
							item.setDesc((String) indexData.get("desc"));
						}
						item.setImgUrl(imgUrl);
						// On the download screen, an item that is already queued is not added
						// again. It starts at once when nothing else is running, otherwise it
						// waits.
						if (cxt instanceof DownloadActivity) {
							logger.d(">>>>>>>>>>>>>>>>>>>>>>> cxt instanceof DownloadActivity");
							if (!downloader.isTaskInQuene(item)) {
								if (downloader.getDownloadingTasks() < 100) {
									boolean isSuccess = downloader.addDownloadItem(item);
									if (isSuccess) {
										showMsg(R.string.add_downloaditem_success);
										setDownCount();
									}
									else {
										showMsg(R.string.add_downloaditem_fail);
									}
								}else {
									showMsg(R.string.download_too_much);
								}
								((DownloadActivity)cxt).sendUpdateProgressMessage();
							} else{
								if (!downloader.hasRunningTask()) {
									item.setState(DownloadItem.DOWNLOAD_STATUS_PAUSED);
									downloader.startDownloadTask(item);
								}
								else {
									item.setState(DownloadItem.DOWNLOAD_STATUS_WAITING);
								}
							}
						}
						else 
						{
							if (downloader.getDownloadingTasks() < 100) {
								boolean isSuccess = downloader.addDownloadItem(item);
								if (isSuccess) {
									showMsg(R.string.add_downloaditem_success);
									setDownCount();
								}
								else {
									showMsg(R.string.add_downloaditem_fail);
								}
							}else {
								showMsg(R.string.download_too_much);
							}
						}
					}
					else
					{
						// Only the first list item receives the URL, description and image. Each
						// item is added while fewer than 100 tasks run; reaching 100 stops the
						// loop with a toast. The final toast follows the result of the last add.
						List<DownloadItem> itemList  = (List<DownloadItem>) object;
						boolean isSuccess = false;
						for (int i = 0; i < itemList.size(); i++)
						{
							DownloadItem item = itemList.get(i);
							if (i == 0) {
								if (downUrl != null && !"".equals(downUrl)) {
									if (downUrl.contains(DownloadConsts.TAG_COMPLETE_VIDEO)) {
										item.setFileType(DownloadConsts.TAG_COMPLETE_VIDEO);
									}
									else if(downUrl.contains(DownloadConsts.TAG_COMPLETE_MUSIC)){
										item.setFileType(DownloadConsts.TAG_COMPLETE_MUSIC);
									}
									else {
										item.setFileType(DownloadConsts.TAG_COMPLETE_VIDEO);
									}
									item.setDownloadUrl(downUrl);
								}
								if (indexData.containsKey("desc")) {
									item.setDesc((String) indexData.get("desc"));
								}
								item.setImgUrl(imgUrl);
							}
							if (downloader.getDownloadingTasks() < 100) {
								isSuccess = downloader.addDownloadItem(item);
							}else {
								setDownCount();
								showMsg(R.string.download_too_much);
								return;
							}
						}
						
						if (isSuccess) {
							showMsg(R.string.add_downloaditem_success);
							setDownCount();
						}
						else {
							showMsg(R.string.add_downloaditem_fail);
						}
					}
				}
			}
		}
	}

	/**
	 * Bind-phone dialog. A valid number enables the get-password button. Tapping it requests a
	 * dynamic password, disables the button and asks getdynHandler to enable it again after 30
	 * seconds. Confirm sends the mobile number, password and current email to bindMobileURL.
	 */
	private Dialog createBindPhoneDialog(){
		logger.d("----create Order Confirm-----");
		bindPhonenumView = LayoutInflater.from(cxt).inflate(R.layout.d_bind_phone_num, null);
		final Button dynPassword = (Button) bindPhonenumView	.findViewById(R.id.bind_btn_dyn_password);
		final EditText edt_bind_phonenum = (EditText) bindPhonenumView.findViewById(R.id.edt_bind_phonenum);		
		final EditText edt_bind_dyn_password = (EditText) bindPhonenumView.findViewById(R.id.edt_bind_dyn_password);		
		edt_bind_phonenum.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (Utils.checkMobilePhone(s.toString())) {
					dynPassword.setEnabled(true);	
				}
			}

		});
		dynPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				logger.d("onClickListenerGetDynPassword");
				switch (view.getId()) {
				case R.id.bind_btn_dyn_password:
					
					bindPhoneNum = edt_bind_phonenum.getText().toString();
					if (Utils.checkMobilePhone(bindPhoneNum)) {
				
					getDynamicPwdRequest(bindPhoneNum);
					dynPassword.setEnabled(false);

					Message msgModifypwd = Message.obtain();
					// what carries the button's id and obj carries the dialog's root view, so
					// getdynHandler can find the button again.
					msgModifypwd.what = R.id.bind_btn_dyn_password;
					msgModifypwd.obj = bindPhonenumView ;
					getdynHandler.sendMessageDelayed(msgModifypwd, 30000);
				}
					break;
				default:
					break;
				}
			}
		});
		return new ApadDialog(cxt)
		.setIcon()
		.setTitles(R.string.dialog_tip)
		.setView(bindPhonenumView)
		.setPositiveButton(R.string.dialog_positive, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "";
				bindPhoneNum = edt_bind_phonenum.getText().toString();
							
				url = GlobalSetting.bindMobileURL + "&mobile=" + bindPhoneNum
						+ "&password=" + edt_bind_dyn_password.getText().toString()
						+ "&email=" + GlobalSetting.curEmail;
				
				Controller
				.getInstance()
				.execute(
						new HttpBindingAsyncTask(
								bindMobileHandler,
								HttpBindingAsyncTask.GET,
								url,
								HttpBindingAsyncTask.CACHE_TYPE_ACTION));
				
				dismissDialog(Contants.DIALOG_TYPE_BIND_PHONENUM);
			}
		}).setNegativeButton(R.string.dialog_negative, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dismissDialog(Contants.DIALOG_TYPE_BIND_PHONENUM);
					}
				});
	}
	
	/**
	 * Finds the view whose id is msg.what inside the View in msg.obj and enables it.
	 */
	Handler getdynHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				((View)msg.obj).findViewById(msg.what).setEnabled(true);
			}
		}
	};
	
	/**
	 * Toasts the bind result message and, on success, logs the user in through the user area
	 * popup.
	 */
	private Handler bindMobileHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:
				@SuppressWarnings("unchecked")
				Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
				if (hashMap != null) {
					logger.i("===="+hashMap.toString());
					
					showMsg((String)hashMap.get("message"));
		
					if ("true".equals(hashMap.get("result"))) {
						UserDivPopupWin.getInstance(cxt).userLogin();
						
					}
				}
			}
		}
		
	};

	/**
	 * Continue-play dialog built from args. Type "2", which openPlayerActivity uses by default:
	 * left opens the player with the saved positions, and right resets the current video to 0
	 * first. Type "1": left requests play again with isContinue true, using playUrl, playPosition
	 * and duration from args, and right only dismisses.
	 */
	private Dialog showContinuePlayDialog(final Bundle args) {
		
		  final String cancelFlg = args.getString("cancel_continue_play_type");
		  int leftBtnId = R.string.btn_text_continue_play;
		  int rightBtnId = R.string.btn_text_replay;
		  if ("2".equals(cancelFlg)) {
			  leftBtnId = R.string.btn_text_continue_play;
			  rightBtnId = R.string.btn_text_replay;
		  } else if ("1".equals(cancelFlg)) {
			  leftBtnId = R.string.dialog_positive;
			  rightBtnId = R.string.dialog_negative;
		  }
		  
		  return new ApadDialog(this)
		.setIcon()
		.setTitles(R.string.dialog_tip)
		.setMessage(args.getString("history_info"))
		.setPositiveButton(leftBtnId,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("2".equals(cancelFlg)) {
							List<Video> list = (List<Video>) args.getSerializable("play_list");
							int currentIndex = args.getInt("current_index");
							boolean isDarma = args.getBoolean("isDarma");
							PlayerContent playObject = new PlayerContent();
							playObject.setDarma(isDarma);
							playObject.setVideoList(list);
							playObject.setContentIndex(currentIndex);
							playObject.setPlayType(args.getInt("type"));
							Map<String, Object> playMap = new HashMap<String, Object>();
							playMap.put("playContents", playObject);
							accessNextPage(playMap, VideoPlayerActivity.class,false);
						} else if ("1".equals(cancelFlg)) {
							String paramUrl = args.getString("playUrl");
							boolean isDarma = args.getBoolean("isDarma");
							long playPosition = args.getLong("playPosition");
							long duration = args.getLong("duration");
							Map<String, Object> requestMap = new HashMap<String, Object>();
							requestMap.put("isDarma", isDarma);
							requestMap.put("playUrl", paramUrl);
							requestMap.put("playPosition", playPosition);
							requestMap.put("duration", duration);
							// Type 1 makes requestPlay send a request instead of opening the
							// player directly.
							int type = 1;
							requestPlay(paramUrl,requestMap,type,true);
						}
						dismissMyDialog(Contants.DIALOG_TYPE_CONTINUE_PLAY);
					}
				}).setNegativeButton(rightBtnId, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if ("2".equals(cancelFlg)) {
							List<Video> list = (List<Video>) args.getSerializable("play_list");
							int currentIndex = args.getInt("current_index");
							if (list != null && currentIndex < list.size()) {
								list.get(currentIndex).setPlayPosition(0);
							}
							boolean isDarma = args.getBoolean("isDarma");
							PlayerContent playObject = new PlayerContent();
							playObject.setDarma(isDarma);
							playObject.setVideoList(list);
							playObject.setContentIndex(currentIndex);
							playObject.setPlayType(args.getInt("type"));
							Map<String, Object> playMap = new HashMap<String, Object>();
							playMap.put("playContents", playObject);
							accessNextPage(playMap, VideoPlayerActivity.class,false);
						} else if ("1".equals(cancelFlg)) {
							
						}
						
						dismissMyDialog(Contants.DIALOG_TYPE_CONTINUE_PLAY);
					}
				});
	}

	/**
	 * Confirms clearing the cache through Utils.clearCache; either button removes the dialog.
	 */
	private Dialog showClearCacheDialog(Bundle args) {
		return new ApadDialog(cxt)
		.setIcon()
		.setTitles(R.string.dialog_tip)
		.setMessage(R.string.is_set_clearcache)
		.setPositiveButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.clearCache();
				dismissMyDialog(Contants.DIALOG_TYPE_CLEARCACHE);
			}
		})
		.setNegativeButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissMyDialog(Contants.DIALOG_TYPE_CLEARCACHE);
			}
		});
	}

	/**
	 * args must hold name, for the message, and cancleOrderUrl, for the request.
	 */
	private Dialog createOrderCancelDialog(final Bundle args) {
		String cancelOrderName = getString(R.string.is_tocancel_order) + args.getString("name") + "?";
		return new ApadDialog(cxt)
				.setIcon()
				.setTitles(R.string.dialog_tip)
				.setMessage(cancelOrderName)
				.setPositiveButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String cancelOrderUrl = args.getString("cancleOrderUrl");
						toCancelOrder(cancelOrderUrl);
						dismissMyDialog(Contants.DIALOG_TYPE_CANCELORDER);
					}

				}).setNegativeButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissMyDialog(Contants.DIALOG_TYPE_CANCELORDER);
					}
				});
	}

	/**
	 * Appends the encrypt key, the app UUID and a fixed ua value to the cancel URL.
	 * cancelOrderHandler refreshes the order list on success. An empty URL sends nothing.
	 */
	private void toCancelOrder(String cancelOrderUrl) {
	
		if (!"".equals(cancelOrderUrl)) {
			
			String url = cancelOrderUrl + "&encryptKey=" + GlobalSetting.encryptKey + Utils.getAppUUID() + "&ua=" + "samsung_gt-p7510_android";
			
			Controller.getInstance().execute(new HttpBindingAsyncTask(cancelOrderHandler,
					0, url,
					3));
		}
	}
	
	private Handler cancelOrderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, Object> cancelMap = (Map<String, Object>) msg.obj;
				if ("true".equals(cancelMap.get("result"))) {
					UserDivPopupWin popwin = UserDivPopupWin.getInstance(cxt);
					popwin.getMyOrderData();
				}
				break;
			}
		};
	};

	/**
	 * Network change events. The current net type becomes NET on Wi-Fi or WAP on mobile, and is
	 * left unchanged otherwise. On a supplicant connection change with no Wi-Fi or mobile link but
	 * a ready SIM, the switch-to-mobile notice is shown.
	 */
	private Handler wifiEventHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SystemEventManager.SYSTEM_EVENT_NETWORK_STATE_CHANGED_ACTION:
				if (isWifiConnected()) {
					GlobalSetting.CURRENTNETTYPE = GlobalSetting.NET;
				} else if (cmWapIsConnect()) {
					GlobalSetting.CURRENTNETTYPE = GlobalSetting.WAP;
				}
				String action = String.valueOf(msg.obj);
				String connectionChangeAction = "android.net.wifi.supplicant.CONNECTION_CHANGE";
				if (action.equals(connectionChangeAction)) {
					if (!isWifiConnected() && !cmWapIsConnect()
							&& isCanUseSim() && cxt!=null) {
						showDialog(Contants.DIALOG_TYPE_WLAN_TO_3G);
					}
				}
				break;
			}
		}
	};

    /**
     * Shows the audio shortcut and remembers what it opens: local content uses the marker "local",
     * remote content uses its URL. Remote content without a URL hides the shortcut.
     */
    public  void setVoicePlayData(String contentUrl, boolean isLocalDialog) {
		if (isLocalDialog == false && (contentUrl == null || "".equals(contentUrl))) {
			findViewById(R.id.c_top_voiceplaying).setVisibility(View.GONE);
		} else {
			if (isLocalDialog) {
				GlobalSetting.voiceContentUrl = "local";
			} else {
				GlobalSetting.voiceContentUrl = contentUrl;
			}
			findViewById(R.id.c_top_voiceplaying).setVisibility(View.VISIBLE);
			findViewById(R.id.c_top_voiceplaying).setEnabled(true);
		}
	}
	   
    /**
     * Forwards a track change to the visible details dialog; an index of -1 is ignored.
     */
    public void detailDialogMusicChange(int playIndex) {
    	if (detailDialog != null && detailDialog.isShowing()) {
    		if (playIndex != -1) {
    			detailDialog.musicChange(playIndex);
			}
		}
    }
    /**
     * Forwarded whether or not the dialog is showing, as long as it has been created.
     */
    public void detailDialogPlayerStateChanged(int state) {
    	if (detailDialog != null) {
    		detailDialog.playerStateChanged(state);
		}
    }
    
    public void setAudioProgress() {
    	if (detailDialog != null && detailDialog.isShowing()) {
			detailDialog.setPlayProgress();
		}
    }

    /**
     * Runs in onCreate with the saved state, after Controller, WifiAccessManager, downloader and
     * database are assigned.
     */
    protected abstract void setupData(Bundle savedInstanceState);
}
