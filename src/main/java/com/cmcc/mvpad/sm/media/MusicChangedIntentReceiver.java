/*
 * Passes broadcast intents on to the BaseActivity given at construction, choosing a method by the
 * intent's action. Order requests, play-index changes, player state changes and time updates each
 * call their own activity method. Any other action is ignored.
 */
package com.cmcc.mvpad.sm.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.mvpad.control.HttpMapParcelable;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.util.MyLogger;

public class MusicChangedIntentReceiver extends BroadcastReceiver {
	
	private static final MyLogger logger = MyLogger.getLogger();
	private final BaseActivity baseActivity;

	public MusicChangedIntentReceiver(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		logger.d("############# MusicChangedIntentReceiver onReceive Action = " + intent.getAction());
		// The string literal is compared against the action, so a null action simply matches no
		// branch instead of throwing.
		String action = intent.getAction();
		//订购
		if ("do_order".equals(action)) {
			// When the parcel is present, the dialog is reset to STATE_INIT before the order is
			// placed. The extra is then removed from this intent object.
			if(intent.getParcelableExtra("do_order")!=null){
				logger.d("############# MusicChangedIntentReceiver onReceive  DO_ORDER");
			   HttpMapParcelable hmp = (HttpMapParcelable)intent.getParcelableExtra("do_order");	
			   baseActivity.detailDialogPlayerStateChanged(IPlayerManager.STATE_INIT);
		       if(hmp!=null && hmp.getParcelMap()!=null){
		    	   baseActivity.doOrder(hmp.getParcelMap().get("order_data"));
		       }
		       intent.removeExtra("do_order");
			}
		}
		//切换到下一列表
		else if ("playindex".equals(action)) {
			// If the extra is missing, -1 is passed on.
			int playIndex= intent.getIntExtra("playindex", -1);
			logger.d("----MusicChangedIntentReceiver-----onReceive-----"+playIndex);
			baseActivity.detailDialogMusicChange(playIndex);
		}
		//播放状态变化
		else if ("player_state".equals(action)) {
			// If the extra is missing, STATE_ERROR (0) is reported.
			int state = intent.getIntExtra("player_state", IPlayerManager.STATE_ERROR);
			baseActivity.detailDialogPlayerStateChanged(state);
		}
		//播放位置变化
		else if ("time_update".equals(action)) {
			// No extras are read here; the activity is called with no arguments to update the
			// progress.
			baseActivity.setAudioProgress();
		}	
		
	}
}
