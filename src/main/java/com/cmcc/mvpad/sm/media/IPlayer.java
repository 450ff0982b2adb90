/*
 * Declares what a playback engine must offer: setup with a Handler and Context, opening a Uri onto
 * a SurfaceView or GLSurfaceView, transport control, position and size queries, and live URL
 * switching. Code that talks to this interface can use either engine type named by the constants
 * below.
 */
package com.cmcc.mvpad.sm.media;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceView;

import java.util.Map;

public interface IPlayer {
	//系统播放器
	public static final int SYSTEM_PLAYER = 0;
	//华为播放器
	public static final int HUAWEI_PLAYER = 1;
	
	public void initPlayer(Handler mHandler,Context context);
	
	public int getCurrentStatus();

	public void openVideo(Uri contentUri, int resultType,
			 long position,
			SurfaceView surface, GLSurfaceView glSurface);
	
	public int getCurrentPosition();

	public int getVideoWidth();

	public int getVideoHeigth();

	public void stop();
	
	public void pause();
	
	public void suspend();
	
	public void release();
	
	public void resume(boolean autoStart);

	public void start();
	
	public int seekTo(int position);
	
	public Map<String, String> changeLivePlayUrl(String pPath, long currentTime,
			long pStartTime, float pLiveScaleTime, int pProviderFlag);
	
	public void start(long pPosition);

	public boolean isPlaying();
	
    public long duration();
}
