/*
 * Runs the startup screen: while a bar slides back and forth, it asks GlobalSetting.baseUrl for
 * the service addresses and copies them into GlobalSetting, then checks for a client update, then
 * either runs client init for a first user or loads the home page data and opens IndexActivity.
 * Each request is an HttpBindingAsyncTask run by mController that reports back to its own Handler,
 * so control passes sendLoginRequest, sendLoginRequestHandler, checkSoftUpadte,
 * sendUpdateRequestHandler, then loginProgrom. processHandler turns step codes into status text,
 * and a percentage as well for a first user. isInStartActivity is shared state that keeps the bar
 * animation loop running.
 */
package com.cmcc.mvpad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.net.BaseUserTask;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.ui.activity.DemonstrateActivity;
import com.cmcc.mvpad.ui.activity.IndexActivity;
import com.cmcc.mvpad.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Software startup Interface
 * 
 */
public class StartActivity extends BaseActivity {

	/**
	 * The bar's own LayoutParams object; changing its leftMargin moves the bar only once it is
	 * passed back through setLayoutParams.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private ImageView processBar;
	/**
	 * Left margin of the bar in pixels, moved by 10 per tick; it climbs from 0 to 180 (the first
	 * value above 175), then falls back to 0, so it stays within 0 to 180.
	 */
	private int processOffset = 0;
	/**
	 * Direction of the bar: true while processOffset grows, flipped at each end of its range.
	 */
	private boolean isLeftToRight = true;

	/** Whether to finish in the startup page */
	private boolean isInStartActivity = true;

	/** Login percentage display */
	private TextView loginProcess = null;

	/** Login progress information */
	public TextView loginProcessInfo = null;

	/** Login logo to determine if (positioning automatic login feedback information) */
	private final int loginTeminalInfo = 1;
	/** Send login request logo */
	private final int loginRequestServer = 2;
	/** Identify login server response */
	private final int loginServerResponse = 3;
	/** Identified login request home page data */
	private final int loginRequestPageData = 4;
	/** Identify the home page data is displayed */
	private final int loginComplete = 5;

	/**
	 * Set in setupView from the stored UUID; it picks the client init path in loginProgrom and
	 * whether processHandler writes percentages.
	 */
	private boolean isFirstUser = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(R.layout.p_login);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		
		processBar = (ImageView) findViewById(R.id.login_process_bar);
		// The cast needs the bar's parent in p_login to be a LinearLayout; any other parent would
		// make this line throw.
		layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.login_process_bar).getLayoutParams();

		loginProcess = (TextView) findViewById(R.id.login_process);
		loginProcessInfo = (TextView) findViewById(R.id.login_processinfo);
		
		String uuid = MyPreference.getInstance(cxt).getLoginUUId();
		logger.e("=======sendLogin()========" + uuid);
		// The literal "login_uuid" as the stored value marks a first user, whose progress
		// percentage is shown.
		if ("login_uuid".equals(uuid))
		{
			isFirstUser = true;
			loginProcess.setVisibility(View.VISIBLE);
		}
		else
		{
			isFirstUser = false;
			loginProcess.setVisibility(View.INVISIBLE);
		}
		
		checkNet();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isInStartActivity = true;
		// Starts the animation loop; each tick reschedules itself while isInStartActivity is true,
		// and onPause clears the flag so the loop ends on its next tick.
		updateProcessBarHandler.sendEmptyMessage(0);
		   DisplayMetrics dm = new DisplayMetrics();   
		    getWindowManager().getDefaultDisplay().getMetrics(dm);  
		    logger.d("************** widthPixels = " + dm.widthPixels);
		    logger.d("************** heightPixels = " + dm.heightPixels);
	}

	/**
	 * Send login request
	 */
	public void sendLoginRequest() {

		String loginUrl = GlobalSetting.baseUrl;
		HttpBindingAsyncTask loginListener = new HttpBindingAsyncTask(sendLoginRequestHandler, HttpBindingAsyncTask.GET, loginUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
		loginListener.setProcessDialogShow(false);
		// Sets the status text to the connect step (10% for a first user) before the request
		// starts.
		processHandler.sendEmptyMessage(loginRequestServer);
		mController.execute(loginListener);
	}

	/**
	 * Home page address query response processing
	 */
	Handler sendLoginRequestHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			logger.i("---sendLoginRequestHandler-msg=" + msg.toString());
			switch (msg.what) {
				// On failure the animation is stopped in two ways: pending ticks are removed, and
				// isInStartActivity is cleared so a tick already running does not reschedule. The
				// pending progress message is dropped too, so the timeout dialog replaces the
				// status text.
				case BaseUserTask.TASK_NOTIFY_TASK_ERROR_FAIL:

					/**
					 * Remove updateProcess animation message
					 */
					updateProcessBarHandler.removeMessages(0);
					LinearLayout load_layout = (LinearLayout) findViewById(R.id.load_layout);
					load_layout.setVisibility(View.INVISIBLE);

					processHandler.removeMessages(loginRequestServer);
					loginProcessInfo.setVisibility(View.INVISIBLE);

					isInStartActivity = false;
					showDialog(Contants.DIALOG_TYPE_HTTP_TIMEOUT);
					break;
				// Each address is copied only when its key is present, so a missing key leaves the
				// GlobalSetting field as it was. Some keys differ from their fields, for example
				// loginUrl goes to loginURL and bindingUserUrl to bindMobileURL.
				case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:
					Map<String, String> hashMap = (Map<String, String>) msg.obj;
					if (hashMap != null)
					{
						if (hashMap.containsKey("indexUrl"))
						{
							GlobalSetting.indexUrl = hashMap.get("indexUrl");
							logger.i("---indexUrl--" + GlobalSetting.indexUrl);
						}
						if (hashMap.containsKey("categoryUrl"))
						{
							GlobalSetting.categoryUrl = hashMap.get("categoryUrl");
							logger.i("-categoryUrl---" + GlobalSetting.categoryUrl);
						}
						if (hashMap.containsKey("listenUrl"))
						{
							GlobalSetting.listenUrl = hashMap.get("listenUrl");
							logger.i("-listenUrl---" + GlobalSetting.listenUrl);
						}
						if (hashMap.containsKey("liveUrl"))
						{
							GlobalSetting.liveUrl = hashMap.get("liveUrl");
							logger.i("---liveUrl-----" + GlobalSetting.liveUrl);
						}
						if (hashMap.containsKey("keywordsUrl"))
						{
							GlobalSetting.keywordsUrl = hashMap.get("keywordsUrl");
							logger.i("-----keywordsUrl--" + GlobalSetting.keywordsUrl);
						}
						if (hashMap.containsKey("remindUrl"))
						{
							GlobalSetting.remindUrl = hashMap.get("remindUrl");
							logger.i("-----remindUrl--" + GlobalSetting.remindUrl);
						}
						if (hashMap.containsKey("loginUrl")) {
							GlobalSetting.loginURL = hashMap.get("loginUrl");
							logger.i("-----loginURL--" + GlobalSetting.loginURL);

						}
						if (hashMap.containsKey("clientInitUrl")) {
							GlobalSetting.clientInitURL = hashMap.get("clientInitUrl");
							logger.i("-----clientInitURL--" + GlobalSetting.clientInitURL);
						}
						if (hashMap.containsKey("checkUpdateUrl")) {
							GlobalSetting.checkUpdateUrl = hashMap.get("checkUpdateUrl");
							logger.i("--checkUpdateUrl-" + GlobalSetting.checkUpdateUrl);
						}
						if (hashMap.containsKey("logoutUrl")) {
							GlobalSetting.logoutURL = hashMap.get("logoutUrl");
							logger.i("-----logoutURL--" + GlobalSetting.logoutURL);
						}
						if (hashMap.containsKey("sendDynPwdUrl")) {
							GlobalSetting.sendDynPwdUrl = hashMap.get("sendDynPwdUrl");
							logger.i("-----sendDynPwdUrl--" + GlobalSetting.sendDynPwdUrl);
						}
						if (hashMap.containsKey("setNewPwdUrl")) {
							GlobalSetting.setNewPwdUrl = hashMap.get("setNewPwdUrl");
							logger.i("-----setNewPwdUrl--" + GlobalSetting.setNewPwdUrl);
						}
						if (hashMap.containsKey("registerUrl")) {
							GlobalSetting.registerURL = hashMap.get("registerUrl");
							logger.i("-----registerURL--" + GlobalSetting.registerURL);
						}
						if (hashMap.containsKey("playHistoryUrl")) {
							GlobalSetting.playHistoryUrl = hashMap.get("playHistoryUrl");
							logger.i("-playHistoryUrl-" + GlobalSetting.playHistoryUrl);
						}
						if (hashMap.containsKey("favoritesUrl")) {
							GlobalSetting.favoritesUrl = hashMap.get("favoritesUrl");
							logger.i("-favoritesUrl-" + GlobalSetting.favoritesUrl);
						}
						if (hashMap.containsKey("favoriteListUrl")) {
							GlobalSetting.favoriteListUrl = hashMap.get("favoriteListUrl");
							logger.i("-favoriteListUrl" + GlobalSetting.favoriteListUrl);
						}
						if (hashMap.containsKey("favoriteCancelUrl")) {
							GlobalSetting.favoriteCancelUrl = hashMap.get("favoriteCancelUrl");
							logger.i("-favoriteCancelUrl-" + GlobalSetting.favoriteCancelUrl);
						}
						if (hashMap.containsKey("feedbackUrl")) {
							GlobalSetting.feedBackURL = hashMap.get("feedbackUrl");
							logger.i("-feedBackURL-" + GlobalSetting.feedBackURL);
						}
						
						if (hashMap.containsKey("saveHistoryUrl")) {
							GlobalSetting.saveHistoryUrl = hashMap.get("saveHistoryUrl");
							logger.i("-saveHistoryUrl-" + GlobalSetting.saveHistoryUrl);
						}
						
						if (hashMap.containsKey("queryHistoryUrl")) {
							GlobalSetting.queryHistoryUrl = hashMap.get("queryHistoryUrl");
							logger.i("-queryHistoryUrl-" + GlobalSetting.queryHistoryUrl);
						}
						if (hashMap.containsKey("removeHistoryUrl")) {
							GlobalSetting.removeHistoryUrl = hashMap.get("removeHistoryUrl");
							logger.i("-removeHistoryUrl-" + GlobalSetting.removeHistoryUrl);
						}
						if (hashMap.containsKey("searchUrl")) {
							GlobalSetting.searchUrl = hashMap.get("searchUrl");
							logger.i("-searchUrl-" + GlobalSetting.searchUrl);
						}
						if (hashMap.containsKey("orderUrl")) {
							GlobalSetting.orderURL = hashMap.get("orderUrl");
							logger.i("-orderUrl-" + GlobalSetting.orderURL);
						}
						if (hashMap.containsKey("sysDate")) {
							String strServerTime = hashMap.get("sysDate");
							logger.i("-serverTime-" + strServerTime);
							// The server's sysDate is not stored; only its difference from the
							// client clock, as Utils.getCSTimeDiff computes it, is kept in
							// CSTimeDiff.
							GlobalSetting.CSTimeDiff = Utils.getCSTimeDiff(strServerTime);
							logger.i("-CSTimeDiff = " + GlobalSetting.CSTimeDiff);
						}
						if (hashMap.containsKey("bindingUserUrl")) {
							GlobalSetting.bindMobileURL = hashMap.get("bindingUserUrl");
							logger.i("-bindMobileURL = " + GlobalSetting.bindMobileURL);
						}
						if (hashMap.containsKey("commentListUrl")) {
							GlobalSetting.commentListUrl = hashMap.get("commentListUrl");
							logger.i("-commentListUrl = " + GlobalSetting.commentListUrl);
						}
						if (hashMap.containsKey("commentUrl")) {
							GlobalSetting.commentUrl = hashMap.get("commentUrl");
							logger.i("-commentUrl = " + GlobalSetting.commentUrl);
						}
						if (hashMap.containsKey("playingUrl")) {
							GlobalSetting.playingUrl = hashMap.get("playingUrl");
							logger.i("-playingUrl = " + GlobalSetting.playingUrl);
						}
						if (hashMap.containsKey("playingInfoUrl")) {
							GlobalSetting.playingInfoUrl = hashMap.get("playingInfoUrl");
							logger.i("-playingInfoUrl = " + GlobalSetting.playingInfoUrl);
						}
						
						if (hashMap.containsKey("orderListUrl")) {
							GlobalSetting.orderListUrl = hashMap.get("orderListUrl");
							logger.i("-orderListUrl = " + GlobalSetting.orderListUrl);
						}
						
						if (hashMap.containsKey("tipKeyWordUrl")) {
							GlobalSetting.tipKeyWordUrl = hashMap.get("tipKeyWordUrl");
							logger.i("-tipKeyWordUrl = " + GlobalSetting.tipKeyWordUrl);
						}
					}
					// The update check runs even when the reply map is null, in which case
					// checkUpdateUrl keeps any value it already held.
					checkSoftUpadte();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Builds the client init query from the app version, a fixed ua string and GlobalSetting.MAC,
	 * which MVApplication.initInfo fills with the Android ID; clientInitURL must already have been
	 * read from the address reply.
	 */
	private void sendClientInit() {

		String version = Utils.getAppVersion();
		String ua = "samsung_gt-p7510_android";
		String strMac = GlobalSetting.MAC;
		String clientInitUrl = GlobalSetting.clientInitURL + "?version=" + version + "&ua=" + ua + "&machineId=" + strMac;
		logger.e("***********************" + clientInitUrl);
		HttpBindingAsyncTask clientInitListener = new HttpBindingAsyncTask(clientInitHandler, HttpBindingAsyncTask.GET, clientInitUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
		clientInitListener.setProcessDialogShow(false);
		mController.execute(clientInitListener);
	}

	private Handler clientInitHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case BaseUserTask.TASK_NOTIFY_DATA_RESPONSE:
					Map<String, Object> uuidMap = (Map<String, Object>) msg.obj;
					String uuid = "";
					if (uuidMap.containsKey("uuid"))
					{
						uuid = (String) uuidMap.get("uuid");
						logger.e("===============uuid is:========" + uuid);
						// The UUID is stored as received, unless it is empty: setupView tests only
						// the literal "login_uuid", so an empty one would keep later starts off the
						// first-user path and its client init.
						if (!"".equals(uuid)) {
							MyPreference.getInstance(cxt).storeLoginUUId(uuid);
						}
					}

					// Only a UUID that is non-empty and not the literal "login_uuid" moves on to
					// DemonstrateActivity with type 1; in every other case nothing happens and the
					// start screen stays open.
					if (("login_uuid".equals(uuid) || uuid == null || ("").equals(uuid)))
					{

					}
					else
					{
						Map<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("type", 1);
						accessNextPage(hashMap, DemonstrateActivity.class, true);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Called once the update check allows the login to go on: a first user goes through client
	 * init, and a returning user goes straight to the home page request.
	 */
	public void loginProgrom() {

		if (isFirstUser)
			sendClientInit();
		else
		sendHotPageRequest();
	}

	/**
	 * Software startup Interface Request home page data
	 */
	protected void sendHotPageRequest() {

		// Sets the status text for the server response step (50% for a first user) before the home
		// page request is sent.
		processHandler.sendEmptyMessage(loginServerResponse);
		// Unlike the other requests here, this one uses CACHE_TYPE_SAVE.
		HttpBindingAsyncTask htpPageListener = new HttpBindingAsyncTask(sendHotPageRequestHandler, HttpBindingAsyncTask.GET, GlobalSetting.indexUrl, HttpBindingAsyncTask.CACHE_TYPE_SAVE);
		htpPageListener.setProcessDialogShow(false);
		mController.execute(htpPageListener);
	}

	/**
	 * Processing home page data returned, jump to home page
	 */
	private Handler sendHotPageRequestHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// Reports the page data step on any message, whatever msg.what is; the app moves on
			// only when obj holds a map.
			processHandler.sendEmptyMessage(loginRequestPageData);
			Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
			if (hashMap != null)
			{
				logger.i("====" + hashMap.toString());
				// The flag is passed inside the data map handed to IndexActivity.
				hashMap.put("IsSendAutoLoginRequest", true);
				accessNextPage(hashMap, IndexActivity.class, false);
				processHandler.sendEmptyMessage(loginComplete);
				// The start screen finishes after starting IndexActivity, so it does not stay
				// behind it on the back stack.
				finish();
			}
		}
	};

	/**
	 * Software start update interface, processing messages
	 */
	private Handler updateProcessBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Worked example: 170 becomes 180, which is above 175, so the direction flips and the
			// next ticks give 170, 160 and so on down to 0.
			if (isLeftToRight)
			{
				processOffset += 10;
				if (processOffset > 175)
				{
					isLeftToRight = false;
				}
			}
			else
			{
				processOffset -= 10;
				if (processOffset <= 0)
				{
					isLeftToRight = true;
				}
			}
			layoutParams.leftMargin = processOffset;
			processBar.setLayoutParams(layoutParams);
			if (isInStartActivity)
			{
				// About one tick every 50 ms, so a full pass from 0 to 180 takes 18 ticks.
				updateProcessBarHandler.sendEmptyMessageDelayed(0, 50);
			}
		}
	};

	/**
	 * Maps the step codes sent by the request methods to status strings; the two connect steps
	 * share one string, as do the last two, so a returning user sees only the text change.
	 */
	private Handler processHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Codes 1 to 5 drive this progress text. Case labels
			// need compile-time constants, so they stay final int fields with literal
			// initializers.
			switch (msg.what) {
				case loginTeminalInfo:
					if (isFirstUser)
						loginProcess.setText("2%");
					loginProcessInfo.setText(getString(R.string.login_localinfo));
					break;
				case loginRequestServer:
					if (isFirstUser)
						loginProcess.setText("10%");
					loginProcessInfo.setText(getString(R.string.login_connect));
					break;
				case loginServerResponse:
					if (isFirstUser)
						loginProcess.setText("50%");
					loginProcessInfo.setText(getString(R.string.login_connect));
					break;
				case loginRequestPageData:
					if (isFirstUser)
						loginProcess.setText("90%");
					loginProcessInfo.setText(getString(R.string.login_requestdata));
					break;
				case loginComplete:
					if (isFirstUser)
						loginProcess.setText("100%");
					loginProcessInfo.setText(getString(R.string.login_requestdata));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Query parts are joined with "&" from the start, so checkUpdateUrl must already hold a "?"
	 * with a query. The UUID is read fresh from preferences, so a first user sends the literal
	 * "login_uuid".
	 */
	private void checkSoftUpadte() {
		/**
		 * Check for updates
		 */
		String url = GlobalSetting.checkUpdateUrl + "&version=" + Utils.getAppVersion() + "&tplVersion=" + "0.0.1" + "&channelId="
				+ GlobalSetting.CHANNELID + "&" + "ua=" + "samsung_gt-p7510_android";
		String uUId = MyPreference.getInstance(MVApplication.getInstance()).getLoginUUId();
		url += "&uuid=" + uUId;
		sendUpdateRequest(url);
	}

	/**
	 * Sending upgrade request
	 */
	private void sendUpdateRequest(String url) {

		HttpBindingAsyncTask updateListener = new HttpBindingAsyncTask(sendUpdateRequestHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
		updateListener.setProcessDialogShow(false);
		mController.execute(updateListener);
	}

	/**
	 * Request response messages updated
	 */
	private Handler sendUpdateRequestHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
			if (hashMap != null)
			{
				// The install package address is kept in GlobalSetting for use by the update
				// dialogs.
				GlobalSetting.clientUpdateUrl = (String) hashMap.get("installPackage");
				// updateType is a field, not a local, so a null reply leaves whatever value it
				// held before, and the choice below goes by that value.
				updateType = (String) hashMap.get("updateType");
			}
			// UPDATE_FREE offers the update and UPDATE_FORCE requires it; any other value, including
			// null, continues the login.
			if (UPDATE_FREE.equals(updateType))
			{
				showDialog(Contants.DIALOG_LOADING_CHOOSE_UPDATE);
			}
			else if (UPDATE_FORCE.equals(updateType))
			{
				showDialog(Contants.DIALOG_LOADING_FORCE_UPDATE);
			}
			else
			{
				loginProgrom();
			}
		}
	};

	@Override
	protected void refresh() {

	}

	@Override
	protected void onPause() {

		super.onPause();
		// Clearing the flag ends the animation loop on its next tick; onResume sets it again and
		// restarts the loop.
		isInStartActivity = false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
