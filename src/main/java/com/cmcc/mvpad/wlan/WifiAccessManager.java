/*
 * Wraps the system WifiManager in one shared instance that builds or updates saved networks from
 * scan results and passwords, and then drives one connection attempt while it reports progress to
 * a UI Handler. A connect begins in connectWifiPointWithoutConfig or
 * connectWifiPointUseAlreadyConfig. Each stores currentWifiConfig and posts message 0 to
 * connectHandler after one second; that message enables the network on an AsyncTask, and on
 * success registers WifiReceiver. Broadcasts then pass through updateConnectionState and
 * updateNetWorkState, which turn states into WIFI_* messages, set isWifiStateChange and unregister
 * on a final outcome. A 90-second timeout reads isWifiStateChange to choose between reporting
 * failure and calling Controller.
 */
package com.cmcc.mvpad.wlan;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.util.MyLogger;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

public class WifiAccessManager {

	/**
	 * Values sent as msg.what to the UI handler: 101 and 102 carry a string resource id boxed as
	 * msg.obj, while 100 and 103 are sent as empty messages.
	 */
	public final static int WIFI_AUTHENTICATION_FAILED = 100;
	public final static int WIFI_CONNECTED_SUCCESSED = 101;
	public final static int WIFI_POST_STATUS_TO_UI = 102;
	public final static int WIFI_POST_STATUS_DISENABLE = 103;
	private static final MyLogger logger = MyLogger.getLogger();

	/**
	 * Created by the first getInstance call, which also fixes the Context used for the life of the
	 * process.
	 */
	private static WifiAccessManager _wifiAccessManager = null;
	private WifiManager _wifiManager = null;
	private Context context = null;

	/**
	 * Codes returned by both getSecurity overloads; getCurrentSelectedWifiConfig compares a scan
	 * result's code with a saved config's code, so both overloads must map to the same values.
	 */
	private final int SECURITY_NONE = 0;
	private final int SECURITY_WEP = 1;
	private final int SECURITY_PSK = 2;
	private final int SECURITY_EAP = 3;
	private Handler handler = null;
	/**
	 * Network of the attempt in progress; it is set before message 0 is posted, and the failure
	 * paths read its networkId to disable it.
	 */
	private WifiConfiguration currentWifiConfig = null;
	private ContentResolver resolver = null;

	private WifiAccessManager(Context context) {
		this.context = context;
		_wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		resolver = context.getContentResolver();
	}

	/**
	 * Not synchronized; after the first call the context argument is ignored.
	 */
	public static WifiAccessManager getInstance(Context context) {

		if (_wifiAccessManager == null) {
			_wifiAccessManager = new WifiAccessManager(context);
		}

		return _wifiAccessManager;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * turn on wifi Adapter
	 */
	public boolean openWifi() {
		return _wifiManager.setWifiEnabled(true);
	}

	/**
	 * turn off wifi Adapter
	 */
	public boolean closeWifi() {
		return _wifiManager.setWifiEnabled(false);
	}

	/**
	 * get all configured wifi info
	 */
	public List<WifiConfiguration> getWifiConfiguration() {
		return _wifiManager.getConfiguredNetworks();
	}

	/**
	 * WIFI info
	 */
	public WifiInfo getWifiInfo() {
		return _wifiManager.getConnectionInfo();
	}

	/**
	 * scan
	 */
	public List<ScanResult> getScanResult() {
		// startScan only requests a scan, so the list returned is whatever the system already
		// holds, possibly from an earlier scan.
		_wifiManager.startScan();
		return _wifiManager.getScanResults();
	}

	/**
	 * wlan Status :Gprs or wlan if on wifi status return true else false;
	 */
	public boolean isOnAttachmentWIFI() {
		// True only when connection info exists, its network id is not -1 and its SSID is
		// non-null.
		boolean result = true;
		WifiInfo workingConfig = getWifiInfo();
		if (workingConfig != null) {
			if (workingConfig.getNetworkId() == -1
					|| workingConfig.getSSID() == null) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * is wifi on
	 */
	public boolean isWifiEnable() {
		return _wifiManager.isWifiEnabled();
	}

	public int getSecurity(ScanResult result) {
		// Checked in order WEP, PSK, EAP, so a capabilities string that contains both "PSK" and
		// "EAP" maps to SECURITY_PSK.
		if (result.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (result.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (result.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	public int getSecurity(WifiConfiguration config) {
		// PSK key management wins over EAP here too; WEP is recognised only by a non-empty first
		// WEP key, because getConfig gives WEP networks KeyMgmt.NONE just like open ones.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return SECURITY_PSK;
		}
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		return (config.wepKeys[0] != null && !"".equals(config.wepKeys[0])) ? SECURITY_WEP
				: SECURITY_NONE;
	}

	public WifiConfiguration getCurrentSelectedWifiConfig(ScanResult scanResult) {
		final int security = getSecurity(scanResult);
		List<WifiConfiguration> _wifiConfigurationList = getWifiConfiguration();
		// Saved SSIDs are held in quotes, so the scan SSID is quoted before comparing; the first
		// entry matching both SSID and security class is returned, and null comes back when
		// nothing matches or the list is null.
		if (_wifiConfigurationList != null && _wifiConfigurationList.size() > 0) {
			for (int i = 0; i < _wifiConfigurationList.size(); i++) {
				WifiConfiguration config = _wifiConfigurationList.get(i);
				String ssid = config.SSID;
				if (ssid.equals(convertToQuotedString(scanResult.SSID))
						&& security == getSecurity(config)) {
					logger.e("----------getCurrentSelectedWifiConfig not null----------");
					return _wifiConfigurationList.get(i);
				}
			}
		}
		return null;
	}

	public String convertToQuotedString(String string) {
		return "\"" + string + "\"";
	}

	/**
	 * Strips one pair of surrounding quotes: a quoted name such as "net" becomes net, while a lone
	 * '"' (length 1) is returned unchanged.
	 */
	public String removeDoubleQuotes(String string) {
		int length = string.length();
		if ((length > 1) && (string.charAt(0) == '"')
				&& (string.charAt(length - 1) == '"')) {
			return string.substring(1, length - 1);
		}
		return string;
	}

	private boolean pingHostname() {
		try {

			Process p = Runtime.getRuntime().exec(
					"ping -c 1 -w 100 www.baidu.com");
			int status = p.waitFor();
			return (status == 0);
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}

		return false;
	}

	/**
	 * Puts the password into an existing config by its security class and writes it through
	 * updateWifiConfiguration; an empty password leaves the key as it was, and EAP returns null
	 * without touching the system.
	 */
	public WifiConfiguration changeConfigPassword(WifiConfiguration config, String passWord) {
		WifiConfiguration updatedConfig = null;
		int security = getSecurity(config);
		switch (security) {
		case SECURITY_NONE:
			updatedConfig = updateWifiConfiguration(config);
			break;

		case SECURITY_WEP:
			if (passWord.length() != 0) {
				int length = passWord.length();
				// A key of 10, 26 or 58 hex digits is stored raw; anything else is quoted so it is
				// taken as ASCII, for example abcde becomes "abcde".
				if ((length == 10 || length == 26 || length == 58) &&
						passWord.matches("[0-9A-Fa-f]*")) {
					config.wepKeys[0] = passWord;
				} else {
					config.wepKeys[0] = convertToQuotedString(passWord);
				}
			}
			updatedConfig = updateWifiConfiguration(config);
			break;

		case SECURITY_PSK:
			if (passWord.length() != 0) {
				// Exactly 64 hex digits is taken as a raw key; any other passphrase, for example
				// password1, is stored quoted.
				if (passWord.matches("[0-9A-Fa-f]{64}")) {
					config.preSharedKey = passWord;
				} else {
					config.preSharedKey = convertToQuotedString(passWord);
				}
			}
			updatedConfig = updateWifiConfiguration(config);
			break;
		case SECURITY_EAP:
			break;
		}
		
		return updatedConfig;
	}

	/**
	 * Builds a new, unsaved config whose networkId is left at its default; it must go through
	 * updateWifiConfiguration or connectWifiPointWithoutConfig before it can be enabled.
	 */
	public WifiConfiguration getConfig(ScanResult scanResult, String passWord) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = convertToQuotedString(scanResult.SSID);
		int security = getSecurity(scanResult);
		switch (security) {
		case SECURITY_NONE:
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			break;

		case SECURITY_WEP:

			config.allowedKeyManagement.set(KeyMgmt.NONE);
			// Both open and shared authentication are allowed, so the config fits an access point
			// that uses either.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

			if (passWord.length() != 0) {
				int length = passWord.length();
				if ((length == 10 || length == 26 || length == 58) &&
						passWord.matches("[0-9A-Fa-f]*")) {
					config.wepKeys[0] = passWord;
				} else {
					config.wepKeys[0] = convertToQuotedString(passWord);
				}
			}
			break;

		case SECURITY_PSK:
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);

			if (passWord.length() != 0) {
				if (passWord.matches("[0-9A-Fa-f]{64}")) {
					config.preSharedKey = passWord;
				} else {
					config.preSharedKey = convertToQuotedString(passWord);
				}
			}
			break;
		case SECURITY_EAP:
			// Only key management is set; no EAP method or identity is filled in.
			config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);

			break;
		default:
			config = null;
			break;
		}
		return config;
	}

	/**
	 * Called only from connect's onPostExecute, so broadcasts are handled only after enableNetwork
	 * has succeeded.
	 */
	private void registerWifiEvent() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		context.registerReceiver(mWifiIntentReceiver, filter);
	}

	public void unRegisterWifiEvent() {
		// Cancels the pending timer messages so a 90-second timeout cannot fire after an outcome
		// has been reported.
		connectHandler.removeMessages(1);
		connectHandler.removeMessages(2);
		// The receiver is unregistered only while a handler is set, and clearing the handler makes
		// later calls skip it, so it is unregistered at most once per setHandler.
		if (handler != null) {
			setHandler(null);
			context.unregisterReceiver(mWifiIntentReceiver);
		}
	}
	
	private void sendMsgToUI(int what, int strID) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, Integer.valueOf(strID)));
		}
	}

	
	private void sendMsgToUI(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
	
	/**
	 * Reports failure when the target network drops to DISCONNECTED while the supplicant is
	 * neither SCANNING nor COMPLETED; the connection SSID is stripped and re-quoted, so quoted and
	 * bare forms both match the quoted currentWifiConfig.SSID.
	 */
	private void updateNetWorkState(NetworkInfo netWorkInfo) {

		WifiInfo info = _wifiManager.getConnectionInfo();
		if (netWorkInfo.getState() == NetworkInfo.State.DISCONNECTED
				&& netWorkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
			if (convertToQuotedString(removeDoubleQuotes(info.getSSID())).equals(currentWifiConfig.SSID)) {
				if (info.getSupplicantState() != SupplicantState.SCANNING
						&& info.getSupplicantState() != SupplicantState.COMPLETED) {
					sendMsgToUI(WIFI_AUTHENTICATION_FAILED);
					_wifiManager.disableNetwork(currentWifiConfig.networkId);
					unRegisterWifiEvent();
				}
			}
		} else if (netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
			// Any CONNECTED broadcast counts as progress for the timeout; success is reported only
			// once the supplicant has moved past SCANNING and DISCONNECTED.
			isWifiStateChange = true;
			if (info.getSupplicantState() == SupplicantState.SCANNING) {
			} else if (info.getSupplicantState() == SupplicantState.DISCONNECTED) {

			} else {
				sendMsgToUI(WIFI_CONNECTED_SUCCESSED, R.string.wifi_connected_successed);
				unRegisterWifiEvent();
			}
		}
	}


	/**
	 * Checked in order: Wi-Fi turned off, then a supplicant error, then the progress states, so an
	 * error reported while Wi-Fi is off shows as WIFI_POST_STATUS_DISENABLE.
	 */
	private void updateConnectionState(DetailedState detailState, boolean error) {

		if (!_wifiManager.isWifiEnabled()) {
			isWifiStateChange = true;
			sendMsgToUI(WIFI_POST_STATUS_DISENABLE);
			unRegisterWifiEvent();
		} else if (error) {
			isWifiStateChange = true;
			logger.i("updateConnectionState error");
			sendMsgToUI(WIFI_AUTHENTICATION_FAILED);
			_wifiManager.disableNetwork(currentWifiConfig.networkId);
			unRegisterWifiEvent();
		} else {
			// Each progress state sets isWifiStateChange, which makes the timeout call Controller
			// rather than report failure.
			if (detailState == DetailedState.CONNECTING || detailState == DetailedState.AUTHENTICATING) {
				isWifiStateChange = true;
				sendMsgToUI(WIFI_POST_STATUS_TO_UI, R.string.wifi_authenticating);
			}
			if (detailState == DetailedState.OBTAINING_IPADDR) {
				isWifiStateChange = true;
				sendMsgToUI(WIFI_POST_STATUS_TO_UI, R.string.wifi_obtainIPing);
			}
			if (detailState == DetailedState.DISCONNECTING) {
				isWifiStateChange = true;
				sendMsgToUI(WIFI_POST_STATUS_TO_UI, R.string.wifi_disconnect);
			}
			if (detailState == DetailedState.SUSPENDED) {
				isWifiStateChange = true;
				sendMsgToUI(WIFI_POST_STATUS_TO_UI, R.string.wifi_connect_suspended);
			}
		}
	}

	BroadcastReceiver mWifiIntentReceiver = new WifiReceiver();

	/*
	 * 监听系统发出的网络状态改变广播
	 */
	private class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The other registered actions (scan results, RSSI, network IDs, Wi-Fi state) fall
			// through every branch and are only logged.
			String action = intent.getAction();
			logger.i(":::::::|>BroadcastReceiver : , Wifi event ACTION: " + action);
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				logger.i(":::::::|>::::::::B E G I N:::::::::::>>>>>");
				WifiInfo info = _wifiManager.getConnectionInfo();
				SupplicantState supplicantState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				logger.i(" workinfo SupplicantState : " + info.getSupplicantState());
				logger.i(" extra SupplicantState : " + supplicantState.toString());
				logger.i(" extra DetailedState : "
						+ WifiInfo.getDetailedStateOf(supplicantState).toString());
				logger.e(" extra Supplicant_error : "
						+ intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR) + " ,, code"
						+ intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0));

				logger.i("***************************************");
				// The error flag is whether EXTRA_SUPPLICANT_ERROR is present at all, not its
				// code.
				updateConnectionState(WifiInfo.getDetailedStateOf(supplicantState),
						 intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR));
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				logger.e(" NETWORK_STATE_CHANGED SupplicantState : "
						+ _wifiManager.getConnectionInfo().getSupplicantState());
				logger.e(" EXTRA_NETWORK_INFO : "
						+ ((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).toString());
				updateNetWorkState((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
			}  else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
				logger.e(" SUPPLICANT_CONNECTION_CHANGE_ACTION : "
						+ _wifiManager.isWifiEnabled());
				if (!_wifiManager.isWifiEnabled()) {
					sendMsgToUI(WIFI_POST_STATUS_DISENABLE);
					unRegisterWifiEvent();
				}
			}
		}

	};
	
	/**
	 * Reset by message 0 and set by any state broadcast handled above; read only when the timeout
	 * message 2 runs.
	 */
	private boolean isWifiStateChange = false;
	/**
	 * Message 0 starts an attempt, message 1 (50 ms later) arms the timeout, and message 2 is the
	 * timeout; the Handler binds to the looper of the thread that built the singleton.
	 */
	Handler connectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isWifiStateChange = false;
				// Drops the timers of an earlier attempt so only one timeout is ever pending.
				connectHandler.removeMessages(1);
				connectHandler.removeMessages(2);
				connect((WifiConfiguration) msg.obj);
				connectHandler.sendEmptyMessageDelayed(1, 50);
				break;
			case 1:
				logger.i("::::::::::::::::::::::::::::::::::::::::::::::" + "connectHandler"
						+ "::::::" + isWifiStateChange);
				// The timeout lands about 1 s + 50 ms + 90 000 ms, roughly 91 seconds, after a
				// connect is requested.
				connectHandler.sendEmptyMessageDelayed(2, 90000);
				break;
			case 2:
				logger.i("::::::::::::::::::::::::::::::::::::::::::::::" + "deal with timeOut"
						+ "::::::" + isWifiStateChange);
				if (!isWifiStateChange) {
					sendMsgToUI(WIFI_AUTHENTICATION_FAILED);
					_wifiManager.disableNetwork(currentWifiConfig.networkId);
					unRegisterWifiEvent();
				} else {
					Controller.getInstance().httpConnectFail();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Always adds a new network, without looking for a saved one with the same SSID, then saves
	 * and schedules the connect one second later.
	 */
	public void connectWifiPointWithoutConfig(WifiConfiguration wifiConfig) {
		int wifiId;
		wifiId = _wifiManager.addNetwork(wifiConfig);
		wifiConfig.networkId = wifiId;
		currentWifiConfig = wifiConfig;
		_wifiManager.saveConfiguration();
		connectHandler.sendMessageDelayed(connectHandler.obtainMessage(0, wifiConfig), 1000);

	}

	

	/**
	 * The first saved entry whose quoted SSID equals the given one is updated through
	 * updateNetwork; otherwise the config is added. Either way the returned id is written back
	 * into networkId and the configuration is saved.
	 */
	public WifiConfiguration updateWifiConfiguration(
			WifiConfiguration wifiConfiguration) {

		List<WifiConfiguration> _wifiConfigurationList = getWifiConfiguration();
		if (_wifiConfigurationList != null && _wifiConfigurationList.size() > 0) {
			for (int i = 0; i < _wifiConfigurationList.size(); i++) {

				WifiConfiguration config = _wifiConfigurationList.get(i);
				String wifiSSID = config.SSID;
				if (wifiSSID.equals(wifiConfiguration.SSID)) {
					logger.e(":::::::::::::::::;-------updateNetwork");
					wifiConfiguration.networkId = _wifiManager.updateNetwork(wifiConfiguration);
					_wifiManager.saveConfiguration();
					return wifiConfiguration;
				}
			}
		}
		logger.e(":::::::::::::::::;-------addNetwork");
		int wifiId = _wifiManager.addNetwork(wifiConfiguration);
		wifiConfiguration.networkId = wifiId;
		_wifiManager.saveConfiguration();
		return wifiConfiguration;
	}

	/**
	 * A null config, or one never saved (networkId -1), fails at once with no message posted to
	 * connectHandler.
	 */
	public void connectWifiPointUseAlreadyConfig(WifiConfiguration wifiConfig) {

		if (wifiConfig != null && wifiConfig.networkId != -1) {
			currentWifiConfig = wifiConfig;
			connectHandler.sendMessageDelayed(connectHandler.obtainMessage(0, wifiConfig), 1000);
		} else {
			sendMsgToUI(WIFI_AUTHENTICATION_FAILED);
		}
	}

	
	/**
	 * enableNetwork with disableOthers true runs off the main thread, and onPostExecute runs back
	 * on it. On failure both timer messages are removed, because message 1 may already have run
	 * and queued message 2.
	 */
	private void connect(WifiConfiguration wifiConfig) {
		new AsyncTask<WifiConfiguration, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(WifiConfiguration... params) {

				return _wifiManager.enableNetwork(params[0].networkId, true);
			}

			@Override
			protected void onPostExecute(Boolean result) {

				if (result) {
					registerWifiEvent();
					sendMsgToUI(WIFI_POST_STATUS_TO_UI, R.string.wifi_init_connection);
				} else {
					logger.i("enableNetwork failed");
					connectHandler.removeMessages(1);
					connectHandler.removeMessages(2);
					sendMsgToUI(WIFI_AUTHENTICATION_FAILED);
					_wifiManager.disableNetwork(currentWifiConfig.networkId);
				}
			}
		}.execute(wifiConfig);
	}

	/**
	 * True only for a completed association with a real network id whose unquoted SSID equals the
	 * literal here, ignoring case.
	 */
	public boolean isCMCCConnected() {
		WifiInfo info = _wifiManager.getConnectionInfo();
		return info.getNetworkId() != -1
				&& info.getSupplicantState() == SupplicantState.COMPLETED
				&& removeDoubleQuotes(info.getSSID()).equalsIgnoreCase("CMCC");
	}
	
	public boolean setWifiEnabled(boolean b) {
		return _wifiManager.setWifiEnabled(b);
	}
	
	/**
	 * Uses the system's active network, which can differ from the associated access point that
	 * isOnAttachmentWIFI reads.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		return info != null &&
	              info.getState() == State.CONNECTED &&
	              info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isAirplaneModeOn() {
		// A missing setting reads as 0, that is, off.
		return  Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}
	
}
