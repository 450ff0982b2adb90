/*
 * Shows a vertical seek bar that mirrors and sets the music stream volume, plus an optional
 * external ImageView whose icon reflects the level. On show, the stream volume is scaled to the
 * seek bar's range. Dragging scales the bar value back to the stream's range, sets the volume and
 * switches the ringer between silent and normal. A hardware volume key resyncs the bar and closes
 * the dialog.
 */
package com.cmcc.mvpad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.ui.view.VerticalSeekBar;

public class VolumeDialog extends Dialog {

	private VerticalSeekBar volumeSeekBar;

	private ImageView volumeView;

	private AudioManager am;
	
	private int[] volumResouseId = new int[]{R.drawable.voice_0,R.drawable.voice_1,R.drawable.voice_2,R.drawable.voice_3};

	public VolumeDialog(Context context) {
		super(context,R.style.volumeDialogTheme);
		setContentView(R.layout.d_volume);

		volumeSeekBar = (VerticalSeekBar) this.findViewById(R.id.volume_view);
		volumeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = context.getResources().getInteger(R.integer.volume_dialog_x);
		lp.y = context.getResources().getInteger(R.integer.volume_dialog_y); 
		window.setAttributes(lp);

		am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		this.setCanceledOnTouchOutside(true);
		this.setOnShowListener(onShowListener);
		this.setOnKeyListener(onKeyListener);
	}

	/**
	 * Uses the same scaling as onShow but does not update the icon; for example, bar max 100,
	 * stream max 15 and volume 9 give 100*9/15 = 60.
	 */
	private void setSeekBarProgress() {
		if (volumeSeekBar != null) {
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			final int progress = (volumeSeekBar.getMax() * current / max);
			volumeSeekBar.setProgress(progress);
		}
	}
	
	private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener(){
		@Override
		public void onShow(DialogInterface dialog) {
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			final int progress = (volumeSeekBar.getMax() * current / max);
			volumeSeekBar.setProgress(progress);
			setVolumeLevel(current);
		}
	};

	
	private VerticalSeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress,
				boolean fromUser) {
			final int max = volumeSeekBar.getMax();
			final int tmax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Integer scaling truncates: with bar max 100 and stream max 15, progress 60 gives 9,
			// while progress 6 gives 0 and puts the ringer in silent mode.
			final int newprogress = progress*tmax/max;
			if(newprogress<=0){
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}else{
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, newprogress, 0);
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			
		}
	};
	
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				setSeekBarProgress();
				if (isShowing()) {
					dismiss();
				}
			}

			// Returning false leaves the key unconsumed, so it continues on to the rest of the key
			// handling.
			return false;
		}
	};
	
	public void setControlView(ImageView imageView){
		volumeView = imageView;
	}
	
	/**
	 * Takes the raw stream volume, not bar progress: above 10 picks icon 3, 6–10 icon 2, 1–5 icon
	 * 1, and 0 or below icon 0, so volume 7 shows voice_2. Nothing happens until setControlView
	 * supplies the view.
	 */
	public void setVolumeLevel(int progress){
		if(volumeView!=null){
			int volumeLevel;
			if(progress>10){
				volumeLevel = 3;
			}else if(progress<=10 &&  progress>5){
				volumeLevel = 2;
			}else if(progress<=5 && progress>0){
				volumeLevel = 1;
			}else{
				volumeLevel = 0;
			}
			volumeView.setImageResource(volumResouseId[volumeLevel]);
		}
	}
	
}
