/*
 * Turns phone call state changes and several system broadcasts (ringer and vibrate changes,
 * screen, airplane mode, storage media, Wi-Fi) into the int codes declared below. It then forwards
 * each code to the one Handler given to setBorderListener. Events that arrive while no handler is
 * set are dropped. Each register method stores its Context in the static mContext and registers a
 * listener or receiver. The matching unregister method must be called after it; for the receivers
 * this must use the same Context. The single instance is created lazily by getInstance.
 */
package com.cmcc.mvpad.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cmcc.mvpad.util.MyLogger;

/**
 * decription 手机系统中一些事件的监听处理类，包括手机状态监听系统声音监听，网络状态监听以及SD卡状态监听
 *            有状态的改变得SystemEventManager都会通过消息通知主界面进行处理
 */
public class SystemEventManager {

	private static final MyLogger logger = MyLogger.getLogger();
	private static SystemEventManager sInstance = null;
	/**
	 * These codes become Message.what values on the handler, so the handler's switch must use the
	 * same numbers.
	 */
	public final static int SYSTEM_EVENT_OPEN_DATACONNECTION_SUCCESS = 0;
	public final static int SYSTEM_EVENT_OPEN_DATACONNECTION_FAIL = 1;
	public final static int SYSTEM_EVENT_PHONE_STATUS_RING = 2;// ring
	public final static int SYSTEM_EVENT_PHONE_STATUS_OFFHOOK = 3;// in-call
	public final static int SYSTEM_EVENT_PHONE_STATUS_IDLE = 4;
	public final static int SYSTEM_EVENT_MEDIA_EJECT = 5;
	public final static int SYSTEM_EVENT_MEDIA_MOUNTED = 6;

	public final static int SYSTEM_EVENT_PHONE_POWER_DOWN = 7;
	public final static int SYSTEM_EVENT_SOUND_OFF = 8;
	public final static int SYSTEM_EVENT_SOUND_ON = 9;
	public final static int SYSTEM_EVENT_ALERM_ON = 10;
	public final static int SYSTEM_EVENT_SCREEN_OFF = 11;
	public final static int SYSTEM_EVENT_SCREEN_ON = 12;
	public final static int SYSTEM_EVENT_ALERM_COMEIN = 13;
	public final static int SYSTEM_EVENT_AIR_MODE_COME = 14;
	public final static int SYSTEM_EVENT_SYSTEM_OPEN_DATACONNECTION = 15;
	public final static int SYSTEM_EVENT_NETWORK_STATE_CHANGED_ACTION = 16;
	/**
	 * Overwritten by every register call, so this holds the Context from the most recent one.
	 */
	public static Context mContext = null;
	public static TelephonyManager mTelephonyManager = null;
	private PhoneListener mPhoneStatusListener = null;

	
	private SystemEventManager() {
	}

	public static SystemEventManager getInstance() {
		if (sInstance == null) {
			sInstance = new SystemEventManager();
		}
		return sInstance;
	}

	/**
	 * The one destination for all events; when it is null, sendMessage does nothing.
	 */
	private Handler systemEventHandler = null;

	public void registerPhoneListener(Context context) {
		mContext = context;
		mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// One listener is kept, so a second register call does not add another.
		if (mPhoneStatusListener == null) {
			mPhoneStatusListener = new PhoneListener();
		}
		// LISTEN_CALL_STATE limits callbacks to call state changes, which PhoneListener maps to
		// three codes.
		mTelephonyManager.listen(mPhoneStatusListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * The receiver has no branch for the Wi-Fi pick action in this filter, so that broadcast is
	 * only logged.
	 */
	public void registerSysEvent(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.RINGER_MODE_CHANGED");
		filter.addAction("android.media.VIBRATE_SETTING_CHANGED");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		// This string is the value of Intent.ACTION_AIRPLANE_MODE_CHANGED, which the receiver
		// compares against.
		filter.addAction("android.intent.action.AIRPLANE_MODE");
		filter.addAction("android.net.wifi.PICK_WIFI_NETWORK");

		mContext.registerReceiver(mSystemIntentReceiver, filter);
	}

	public void registerSdcardEvent(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter();

		filter.addAction("android.intent.action.MEDIA_EJECT");
		filter.addAction("android.intent.action.MEDIA_MOUNTED");
		filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		// Media broadcasts carry a file URI for the mount point, so without this data scheme the
		// filter would not match them.
		filter.addDataScheme("file");
		// The receiver also checks for MEDIA_KILL_ALL, but that action is not in this filter.
		mContext.registerReceiver(mSdcardIntentReceiver, filter);
	}

	public void registerWifiEvent(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		// All four actions reach the handler under one code, with the action string in
		// Message.obj.
		mContext.registerReceiver(mWifiIntentReceiver, filter);
	}

	public void unregisterPhoneListener(Context context) {
		// Must follow registerPhoneListener, which sets the telephony service and the listener.
		mTelephonyManager.listen(mPhoneStatusListener, PhoneStateListener.LISTEN_NONE);
	}

	public void unregisterSysEvent(Context context) {
		// unregisterReceiver throws IllegalArgumentException if this receiver is not registered on
		// the given context, so call it only after registerSysEvent.
		context.unregisterReceiver(mSystemIntentReceiver);
	}

	public void unregisterSdcardEvent(Context context) {
		context.unregisterReceiver(mSdcardIntentReceiver);
	}

	public void unregisterWifiEvent(Context context) {
		context.unregisterReceiver(mWifiIntentReceiver);
	}

	/**
	 * Replaces any previous handler, because only one listener is kept.
	 */
	public void setBorderListener(Handler handler) {

		systemEventHandler = handler;
	}

	/**
	 * The argument is ignored; whichever handler is set gets cleared.
	 */
	public void removeBorderListener(Handler handler) {

		systemEventHandler = null;
	}

	/**
	 * Sends just the code through sendEmptyMessage, with no extra data.
	 */
	public void sendMessage(int what) {
		if (systemEventHandler != null) {
			systemEventHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Passes a prepared Message on unchanged; the Wi-Fi receiver uses this form to attach the
	 * action string.
	 */
	public void sendMessage(Message msg) {
		if (systemEventHandler != null) {
			systemEventHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps IDLE, OFFHOOK and RINGING to codes 4, 3 and 2; any other state sends nothing.
	 */
	private class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				sendMessage(SYSTEM_EVENT_PHONE_STATUS_IDLE);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				sendMessage(SYSTEM_EVENT_PHONE_STATUS_OFFHOOK);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				sendMessage(SYSTEM_EVENT_PHONE_STATUS_RING);
				break;
			}
		}
	};

	BroadcastReceiver mSystemIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			logger.i("onReceive(), Got Intent: " + action);
			AudioManager audioManager = null;
			int ringerMode = 0;
			boolean isSoundOff = false;
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				sendMessage(SYSTEM_EVENT_SCREEN_OFF);
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				sendMessage(SYSTEM_EVENT_SCREEN_ON);
			} else if (action.equalsIgnoreCase(AudioManager.RINGER_MODE_CHANGED_ACTION)
					|| action.equalsIgnoreCase(AudioManager.VIBRATE_SETTING_CHANGED_ACTION)) {
				audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// The current ringer mode is read again on both ringer and vibrate-setting
				// changes. For example, RINGER_MODE_VIBRATE sends SOUND_OFF (8), while
				// RINGER_MODE_NORMAL sends SOUND_ON (9).
				ringerMode = audioManager.getRingerMode();
				// silent or vibrate means the sound is off
				if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
						|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
					isSoundOff = true;
				}

				if (!isSoundOff) {
					sendMessage(SYSTEM_EVENT_SOUND_ON);
				} else {
					sendMessage(SYSTEM_EVENT_SOUND_OFF);
				}
			} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
				logger.e("----in----airmode----ds-f-sdf-sd-f-sd-f----");
				// The intent's state extra is not read, so the message does not say whether
				// airplane mode was turned on or off.
				sendMessage(SYSTEM_EVENT_AIR_MODE_COME);
			}

		}
	};

	/**
	 * sd卡状态变化的监听
	 */
	BroadcastReceiver mSdcardIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			logger.i("onReceive(), Got Intent: " + action);

			// Eject, unmount and kill-all all map to the same code, MEDIA_EJECT (5).
			if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)
					|| action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equalsIgnoreCase("android.intent.action.MEDIA_KILL_ALL")
			) {
				sendMessage(SYSTEM_EVENT_MEDIA_EJECT);
			} else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
				sendMessage(SYSTEM_EVENT_MEDIA_MOUNTED);
			}

		}
	};

	/**
	 * wifi网络状态变化的监听
	 */
	BroadcastReceiver mWifiIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			logger.i("onReceive(), Got Intent: " + action);
			if (action.equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")
					|| action.equalsIgnoreCase("android.net.wifi.supplicant.STATE_CHANGE")
					|| action.equalsIgnoreCase("android.net.wifi.supplicant.CONNECTION_CHANGE")
					|| action.equalsIgnoreCase("android.net.wifi.STATE_CHANGE")) {
				// Message.obtain reuses a pooled Message, and obj carries the action so the
				// handler can tell which Wi-Fi change occurred.
				Message msg = Message.obtain();
				msg.obj = action;
				msg.what = SYSTEM_EVENT_NETWORK_STATE_CHANGED_ACTION;
				sendMessage(msg);
			}
		}
	};
}
