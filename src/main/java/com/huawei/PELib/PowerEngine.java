/*
 * Wraps the native libPELib media playback engine behind a player-style API, with one active
 * instance reached through static fields. create() loads the library, resets shared state and
 * calls PEInit. setRenderParam() must then turn the render, overlay-format and pixel-format
 * strings into codes and bind a SurfaceHolder before start() is accepted. Control calls such as
 * start, pause, seekTo, stop and release issue native requests and set flags, while status and
 * progress change later in PEChangeEventFunc, which turns numbered engine events into status
 * moves, follow-up native calls and listener callbacks. Surface callbacks resend the video
 * configuration or suspend overlay output, and release() tears the engine down on its own thread
 * under a lock it shares with surfaceDestroyed().
 */
package com.huawei.PELib;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.Xml;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements SurfaceHolder.Callback so the holder chosen in setRenderParam reports surface changes
 * here. Most engine state sits in instance flags reached through the static mPowerEngine, because
 * the event handler is static.
 */
public class PowerEngine implements SurfaceHolder.Callback
{
	private static final String TAG = "PowerEngine";
	
    /**
     * Render type codes stored in PEVideoConfig. setRenderParam finds them through mRenderTypeMap
     * and writes RENDER_TYPE_UNKNOWN when the resolved type string is not a key there.
     */
    private static final int RENDER_TYPE_OVERLAY = 0;
    private static final int RENDER_TYPE_OPENGLES = 1;
    private static final int RENDER_TYPE_POSTBUFFER = 2;
    private static final int RENDER_TYPE_CANVAS = 3;
    private static final int RENDER_TYPE_STAGEFRIGHT = 4;
    private static final int RENDER_TYPE_UNKNOWN = 0xFFFF;   //未知的渲染方式

    /**
     * Color space codes, keyed by pixel-format names in mColorSpaceMap. BGRX and RGBX lead to
     * 32-bit EGL and surface formats; the others lead to 16-bit ones.
     */
    private static final int PE_COLOR_UYVY = 0x3001;
    private static final int PE_COLOR_VYUY = 0x3002;
    private static final int PE_COLOR_YUYV = 0x3003;
    private static final int PE_COLOR_YVYU = 0x3004;
    private static final int PE_COLOR_IYUV = 0x3005;
    private static final int PE_COLOR_SEMIYUV = 0x3006;

    private static final int PE_COLOR_BGRX = 0x3101;
    private static final int PE_COLOR_RGBX = 0x3102;
    private static final int PE_COLOR_RGB24 = 0x3103;
    private static final int PE_COLOR_BGR565 = 0x3104;
    private static final int PE_COLOR_RGB565 = 0x3105;
    private static final int PE_COLOR_TRANSPARENT = 0x3201;
    private static final int PE_COLOR_UNKNOWN = 0x3FFF;   //未知的颜色空间

    /**
     * Overlay format codes looked up by name in mOverlayFormatMap. Three different format names
     * share OVERLAY_FORMAT_PE, and OVERLAY_FORMAT_UNKNOWN is written when a name is missing.
     */
    private static final int OVERLAY_FORMAT_DEFAULT = 99;
    private static final int OVERLAY_FORMAT_PE = 0x5045;
    private static final int OVERLAY_FORMAT_UNKNOWN = 0xFFFF;   //未知的Format
    
    /**
     * These platform format codes live in the same mOverlayFormatMap, so their names can be passed
     * as the overlay format argument of setRenderParam.
     */
    private static final int POSTBUFFER_FORMAT_YUV_420_PLANER_MARVELL = 19;
    private static final int POSTBUFFER_FORMAT_YUV_420_PLANER_SPREADTURM = 33;
    private static final int OVERLAY_FORMAT_YUV_420_PLANER_MTK = 12;
    private static final int OVERLAY_FORMAT_YCbYCr_420_I = 21;
    private static final int OVERLAY_FORMAT_CbYCrY_420_I = 23;
    private static final int OVERLAY_FORMAT_YCbYCr_422_I_NDK_GE8_HTC = 25;
    
    /**
     * Driver vendor codes, chosen in setRenderParam from the suffix of the render type string.
     * OVERLAY_DRIVER_VENDOR_UNKNOWN is stored for render types that have no suffix mapping.
     */
    private static final int OVERLAY_DRIVER_VENDOR_MARVELL = 2;
    private static final int OVERLAY_DRIVER_VENDOR_TI = 3;
    private static final int OVERLAY_DRIVER_VENDOR_HUAWEI = 4;
    private static final int OVERLAY_DRIVER_VENDOR_NVIDIA = 5;
    private static final int OVERLAY_DRIVER_VENDOR_QUALCOMM = 6;
    private static final int OVERLAY_DRIVER_VENDOR_MTK = 7;
    private static final int OVERLAY_DRIVER_VENDOR_SPREADTURM = 8;
    private static final int OVERLAY_DRIVER_VENDOR_LEADCORE_1809G = 9;
    private static final int OVERLAY_DRIVER_VENDOR_LEADCORE_1809B = 10;
    private static final int OVERLAY_DRIVER_VENDOR_STAGEFRIGHT = 11;
    private static final int OVERLAY_DRIVER_VENDOR_UNKNOWN = 0xFFFF;
    
    /**定义返回错误类型*/
    public static final int PE_ERROR_OPEN_FAILED = 1; //媒体打开失败
    /**
     * Error codes handed to OnErrorListener.onError as its second argument.
     * PE_EVENT_VIDEO_DECODER_NOT_SUPPORT is passed the same way, with the play position or -1 as
     * the extra value.
     */
    public static final int PE_ERROR_UNSUPPORT_FORMAT = 2;
    public static final int PE_ERROR_TRANSMISSION_ERROR = 3;
    public static final int PE_ERROR_TRANSMISSION_TIMEOUT = 4;
    public static final int PE_ERROR_SEEK_FAILED = 5; //媒体Seek失败
    public static final int PE_ERROR_BANDWIDTH_NOT_SUPPORT = 6;
    public static final int PE_EVENT_VIDEO_DECODER_NOT_SUPPORT = 7; 

    public static final int PE_ERROR_INVOKE_ERROR = 15; //non-Block模式下，用户不正确的调用顺序
    
    /**
     * Status values held in the static mCurrentStatus. Status_Guard covers the stretch inside
     * create() before the new instance reaches Status_Idle.
     */
    public static final int Status_Guard = 32767;
    public static final int Status_Idle = 1;
    public static final int Status_Prepared = 2;
    public static final int Status_Buffering = 3;
    public static final int Status_Started = 4;
    public static final int Status_Stoped = 5;
    public static final int Status_Paused = 6;
    public static final int Status_End = 7;
    public static final int Status_Error = 8;
	
	/**
	 * The single live engine. create() publishes it after PEInit, the release thread sets it back
	 * to null, and create() polls for that null before building a new one.
	 */
	private static PowerEngine mPowerEngine = null;
	/**
	 * Shared player status. Caller threads and the event handler both write it, and start, pause,
	 * seekTo, suspend and the surface callbacks read it to decide what is allowed.
	 */
	private static int mCurrentStatus = Status_Guard;
	
	// 是否已经调用了release
	private static boolean callRelease = false;
	
	/**
	 * Media address that PEOpen receives when PE_EVENT_SETCONFIG_OK arrives during a start.
	 * create() and setPlayUrl() fill it, and setPlayUrl keeps the earlier value when given null.
	 */
	private static String mUrl = null;
	private static byte mApn = 0;
	/**
	 * Target buffer length in milliseconds, and the divisor for mBufferingPercent. For example,
	 * 500 ms buffered against the default 1000 gives 50 percent.
	 */
	private static int mBufferTime = 1000;
	/**
	 * Holder whose surface is given to the engine. setRenderParam takes it from mView or mGLView
	 * according to render type, and PESetConfigInfo(null) reads its frame and surface.
	 */
	private static SurfaceHolder mHolder = null;
	/**
	 * Set once a renderer is attached to mGLView, because a GLSurfaceView accepts setRenderer() a
	 * single time.
	 */
	private static boolean mbGLInited = false;
	private static SurfaceView mView = null;
	private static GLSurfaceView mGLView = null;
	/**
	 * Canvas renderer built for RENDER_TYPE_CANVAS. renderCanvas() draws through it and does
	 * nothing while it is null.
	 */
	private static PECanvasVideoRenderer mCanvas = null;
	/**定义回调接口*/
	// error回调接口
	private OnErrorListener mOnErrorListener = null;
	// 传输完成回调接口
	private OnCompletionListener mOnCompletionListener = null;
	// Buffer 信息回调接口
	private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	// 播放时间回调接口
	private OnPlayTimeListener mOnPlayTimeListener = null;
	// video尺寸信息回调接口
	private OnVideoSizeListener mOnVideoSizeListener = null;
	/**
	 * When false, finished buffering does not start playback. pause() before playback, suspend()
	 * and surfaceDestroyed() clear it; start() and reset() set it again.
	 */
	private boolean bAutoPlay = true;
	/**
	 * Marks that onBufferingComplete was sent for the current buffering round, so
	 * PE_EVENT_PLAYPOS_CHANGE sends it at most once until PE_EVENT_BUFFERING_TIME enters buffering
	 * again.
	 */
	private boolean bBufferReady = false;
	/**
	 * True while overlay or post-buffer output is suspended through PESuspend. surfaceDestroyed()
	 * then skips a second suspend, and resume() clears the flag.
	 */
	private boolean bOverLaySuspend = false;            //overlay是否已挂起

	/**
	 * Set by release() before its worker thread starts. The event handler and start() check it
	 * before each PEPlay and skip progress events, so no playback begins during teardown.
	 */
	private boolean bRelease = false;
	/**
	 * Lets PE_EVENT_BUFFERING_TIME skip its own onBufferingBegin once, because the rebuffering
	 * stop event already sent it.
	 */
	private boolean bNotifyBufferBegin = false;             // true:已在PE_EVENT_PLAYBACK_STOP时通知过onBufferingBegin
	/**
	 * Set by surfaceDestroyed(). On the resume path, start() then returns without reconfiguring
	 * and leaves the configuration to the new surface's surfaceChanged().
	 */
	private boolean bSurfaceDestroy = false;
	/**
	 * Set by stop() while a close is pending. PE_EVENT_CLOSE_OK accepts the close only when this
	 * flag is set, and stop() polls it together with the status.
	 */
	private boolean bClosing = false;
	/**
	 * True from a seek request until PE_EVENT_SEEK_OK or PE_EVENT_SEEK_FAILED. It keeps the
	 * playback stop caused by the seek out of the buffering notice, and it stops the breakpoint
	 * seek from being repeated.
	 */
	private boolean bSeeking = false;
	/**
	 * True between an accepted PEPause request and the PE_EVENT_PLAYBACK_STOP that completes it.
	 * That event then moves to Status_Paused instead of Status_Prepared.
	 */
	private boolean bPausing = false;
	/**
	 * Set just before a PEPlay request and cleared by PE_EVENT_PLAYBACK_START or by a failed call,
	 * so buffering events arriving in between issue no second PEPlay.
	 */
	private boolean bPlaying = false;
	/**
	 * Set by start() from Idle or Stopped so that the following PE_EVENT_SETCONFIG_OK opens mUrl.
	 * That event clears it again.
	 */
	private boolean bStarting = false;

	/**
	 * Seek gate. seekTo() sets SEEK_Play_Flag to 0, PE_EVENT_PLAYBACK_STOP sets bit 0 and
	 * PE_EVENT_SEEK_OK sets bit 1. The buffering play path and the Prepared end-of-buffer path
	 * wait until the value equals SEEK_Ready_To_Play, which is 3.
	 */
	private final int SEEK_PlaybackStop_Event_Flag = (1<<0);
	private final int SEEK_SeekOK_Event_Flag = (1<<1);
	private final int SEEK_Ready_To_Play = (SEEK_PlaybackStop_Event_Flag | SEEK_SeekOK_Event_Flag);
	private int SEEK_Play_Flag = SEEK_Ready_To_Play;

	/**
	 * Set by PE_EVENT_END_OF_BUFFER. Once it is set, PE_EVENT_PLAYBACK_STOP and PE_EVENT_SEEK_OK
	 * call PEPlay directly when the seek gate is open. A backward seekTo() clears it.
	 */
	private boolean bEndOfBuf = false;
	/**
	 * Resume handshake. resume() on overlay sets bResumeSetConfig, start() then sets bResumeStart
	 * and resends the configuration, and PE_EVENT_SETCONFIG_OK plays or defers through bToPlay
	 * before clearing both.
	 */
	private boolean bResumeSetConfig = false;
	private boolean bResumeStart = false;
	/**
	 * Set by PE_EVENT_SETCONFIG_OK on the resume path when buffering is below 100 percent. A later
	 * PE_EVENT_BUFFERING_TIME outside Prepared and Buffering plays once the buffer reaches 100.
	 */
	private boolean bToPlay = false;        //缓冲完成后是否需要播放
	/**
	 * Buffered milliseconds last read from PEGetBufferingTime in the buffering event. Negative
	 * reads stop that event before the percentage is computed.
	 */
	private int mBuffering = 0;
	private int mBufferingPercent = 0;
	/**
	 * Playback position in milliseconds, refreshed only on PE_EVENT_PLAYPOS_CHANGE.
	 * getCurrentPosition() returns it, and PEWriteFrame() treats 0 as meaning nothing has played
	 * yet.
	 */
	private int mPlayingTime = 0;
	/**
	 * Keep-screen-on request, kept so that setRenderParam can apply it to a holder chosen later.
	 */
	private boolean mbSetScreenOn =false;

	/**
	 * Start position in milliseconds, taken from start(timeStamp) in Idle; -1 means none. While it
	 * is set, buffering events issue one PESeek to it instead of reporting progress, and
	 * PE_EVENT_SEEK_OK clears it.
	 */
	private int mBreakpoint = -1;
	/**
	 * Tells PE_EVENT_PLAYBACK_STOP to call PESuspend after the pause that suspend() began from
	 * Status_Started.
	 */
	private boolean bSuspend = false;
	/**
	 * Cleared by the constructor when libPELib.so cannot be loaded; create() then returns null.
	 */
	private boolean bLoadSoSuccess = true;
	/**
	 * Monitor shared by the release worker thread and surfaceDestroyed(), so native release and
	 * surface-loss handling do not overlap.
	 */
	private Object lock = new Object();
	/**
	 * Last video size reported to OnVideoSizeListener. Both values are 0 until
	 * PE_EVENT_MEDIA_INFO, and reset() sets them back to 0 so the next media reports its size
	 * again.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	
    // 用于描述媒体配置参数的类
    private PEParams m_pParams;
	
	/**
	 * Name-to-code tables filled by the constructor. Keys are case-sensitive, so setRenderParam
	 * normalises most input before these lookups.
	 */
	private HashMap<String, Integer> mRenderTypeMap = new HashMap<String, Integer>();
	private HashMap<String, Integer> mColorSpaceMap = new HashMap<String, Integer>();
	private HashMap<String, Integer> mOverlayFormatMap = new HashMap<String, Integer>();
	private HashMap<String, Integer> mOverlayDriverVendorMap = new HashMap<String, Integer>();
	/**
	 * Set only when setRenderParam reaches its end. start() returns false until then, so any input
	 * rejected there blocks playback.
	 */
	private boolean bRenderParaSet = false;
	
	/**
	 * Asks the GL view for one redraw. With RENDERMODE_WHEN_DIRTY set in InitOpenGLES, GL frames
	 * are drawn only on such requests. Nothing happens after release() or when no GL view was
	 * given.
	 */
	public static void requestRender(){
		if(!mPowerEngine.bRelease && null != mGLView){
			mGLView.requestRender();
		}
	}
	
	/**
	 * Draws the current frame through the canvas renderer. It has an effect only after
	 * setRenderParam chose RENDER_TYPE_CANVAS with a SurfaceView.
	 */
	public static void renderCanvas(){
		if(null != mCanvas){
			mCanvas.Render();
		}
	}
	
	/**
	 * Builds the engine in this order: release the previous one and wait for it, reset shared
	 * statics, load the library, record the views, reset flags, call PEInit, publish the instance,
	 * then store the URL, buffer time and interface name. Returns null when loading fails, and
	 * mPowerEngine is then left null.
	 */
	public static PowerEngine create(String url, String packagePath, byte APN, 
			int bufferTime, String ifName,
			SurfaceView view,
			GLSurfaceView glView){
            Log.d(TAG, "before PowerEngine::create()");
            Log.d(TAG, "version=356");
			Log.d(TAG, "bufferTime:" + bufferTime + " ifName:" + ifName);
			
			// A previous engine not yet being released is released here. If release() was already
			// called, the loop below just waits for its worker thread.
			if(mPowerEngine != null && !callRelease){
                Log.d(TAG, "mPowerEngine isn't null, call release in create()");
                mPowerEngine.release();
			}
            // Blocks the caller in 50 ms steps, with no time limit, until the release thread
            // clears mPowerEngine.
            while(mPowerEngine != null)
            {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "mPowerEngine is null");
			mCurrentStatus = Status_Guard;

			// Static settings are cleared so that values from the previous session do not carry
			// over.
			mUrl = null;
			mApn = 0;
			mBufferTime = 1000;
			mHolder = null;
			
			// The constructor loads the native library. On failure it returns early with
			// bLoadSoSuccess false, before building any maps or parameters.
			PowerEngine powerEngine = new PowerEngine(packagePath);
			if(null == powerEngine){
                Log.e(TAG, "alloc mem failed for PowerEngine");
				return null;
			}
			else if(!powerEngine.bLoadSoSuccess){
                Log.e(TAG, "load so faild");
				return null;
			}
			
			powerEngine.bSurfaceDestroy = false;
			
			// A null view keeps the SurfaceView given to an earlier create().
			if(null != view){
				mView = view;
			}
			
			// Passing the same GLSurfaceView again marks it initialised, and passing none keeps the
			// earlier view with its state. A GLSurfaceView accepts setRenderer() only once, so
			// InitOpenGLES() must skip it.
			if(null != glView){
				mbGLInited = false;
				if(glView == mGLView){
                    Log.e(TAG, "glView == mGLView");
					mbGLInited = true;
				}
				mGLView = glView;
			}
			
			// reset() restores the per-session flags. PEInit follows it and depends on the library
			// loaded by the constructor.
			powerEngine.reset();

			//初始化SDK
			powerEngine.PEInit();
            Log.d(TAG, "Call native PEInit()");
			
			// Published here, but the status moves to Status_Idle only after the remaining
			// settings are stored.
			mPowerEngine = powerEngine;
			
			if(url!=null){
				mUrl = url;
			}
			// A zero or negative buffer time keeps the default 1000 ms, which keeps the percentage
			// divisor above zero.
			if(bufferTime>0)
			{
				mBufferTime = bufferTime;
		
			}
			else
			{
                Log.e(TAG, "bufferTime: " + bufferTime + " should larger than 0, init to 1000");
			}

			// The network interface name goes into PEParams and reaches the engine with the next
			// PESetConfigInfo.
			if(null!=ifName)
			{
				mPowerEngine.m_pParams.setIfName(ifName);
			}
			
			mCurrentStatus = Status_Idle;
            Log.d(TAG, "Status switch to IDLE");
            Log.d(TAG, "after PowerEngine::create()");
			
			return mPowerEngine;
	}
	
	/**
	 * Loads libPELib.so from the app's files directory when that file exists, and otherwise from
	 * /system/lib. A copy in the app directory that fails to load does not fall back to the system
	 * one. After loading, it builds the lookup maps and picks the timer sleep.
	 */
	private PowerEngine(String packagePath){
		String libPath = packagePath + "/files/libPELib.so";
		File indataso = new File(libPath);
		String soPath = null;
		if(indataso.exists()){
			try{
                Log.i(TAG, "try to load libPELib.so from data");
				System.load(libPath);
			}catch(UnsatisfiedLinkError e){
                Log.e(TAG, "there is no libPELib.so in data");
				bLoadSoSuccess = false;
				return;
			}
		}else{
			soPath = "/system/lib/libPELib.so";
            Log.w(TAG, "load libPELib.so faild, and try system");
			File sysso = new File(soPath);
			if(sysso.exists()){
				try{
                    Log.i(TAG, "try to load libPELib.so from system");
					System.load(soPath);
				}catch(UnsatisfiedLinkError e){
                    Log.e(TAG, "libPELib.so not found");
					bLoadSoSuccess = false;
					return;
				}
			}else{
                Log.e(TAG, "no libPELib.so");
				bLoadSoSuccess = false;
				return;
			}
		}
        // Cleared only after a successful load, so the new engine can be released again.
        callRelease = false;
        m_pParams = new PEParams();
		/* renderType map init */
        mRenderTypeMap.put("OVERLAY", RENDER_TYPE_OVERLAY);
        mRenderTypeMap.put("OPENGLES", RENDER_TYPE_OPENGLES);
        mRenderTypeMap.put("POSTBUFFER", RENDER_TYPE_POSTBUFFER);
        mRenderTypeMap.put("CANVAS", RENDER_TYPE_CANVAS);
        mRenderTypeMap.put("STAGEFRIGHT", RENDER_TYPE_STAGEFRIGHT);

        /* pixel format map init */
        mColorSpaceMap.put("UYVY", PE_COLOR_UYVY);
        mColorSpaceMap.put("VYUY", PE_COLOR_VYUY);
        mColorSpaceMap.put("YUYV", PE_COLOR_YUYV);
        mColorSpaceMap.put("YVYU", PE_COLOR_YVYU);
        mColorSpaceMap.put("IYUV", PE_COLOR_IYUV);
        mColorSpaceMap.put("SEMIYUV", PE_COLOR_SEMIYUV);
        mColorSpaceMap.put("BGRX", PE_COLOR_BGRX);
        mColorSpaceMap.put("RGBX", PE_COLOR_RGBX);
        mColorSpaceMap.put("RGB24", PE_COLOR_RGB24);
        mColorSpaceMap.put("BGR565", PE_COLOR_BGR565);
        mColorSpaceMap.put("RGB565", PE_COLOR_RGB565);
        mColorSpaceMap.put("TRANSPARENT", PE_COLOR_TRANSPARENT);

        /* the map of render para of android */
        mOverlayFormatMap.put("OVERLAY_FORMAT_DEFAULT", OVERLAY_FORMAT_DEFAULT);
        mOverlayFormatMap.put("OVERLAY_FORMAT_YCrCb_420_SP", OVERLAY_FORMAT_PE);
        mOverlayFormatMap.put("OVERLAY_FORMAT_YCbCr_420_SP", OVERLAY_FORMAT_PE);
        mOverlayFormatMap.put("OVERLAY_FORMAT_YCbYCr_422_I", OVERLAY_FORMAT_PE);
        mOverlayFormatMap.put("OVERLAY_FORMAT_YCbYCr_420_I", OVERLAY_FORMAT_YCbYCr_420_I);
        mOverlayFormatMap.put("OVERLAY_FORMAT_CbYCrY_420_I", OVERLAY_FORMAT_CbYCrY_420_I);
        mOverlayFormatMap.put("OVERLAY_FORMAT_YCbYCr_422_I_NDK_GE8_HTC", OVERLAY_FORMAT_YCbYCr_422_I_NDK_GE8_HTC);
        mOverlayFormatMap.put("OVERLAY_FORMAT_YUV_420_PLANER_MTK", OVERLAY_FORMAT_YUV_420_PLANER_MTK);
        mOverlayFormatMap.put("POSTBUFFER_FORMAT_YUV_420_PLANER_MARVELL", POSTBUFFER_FORMAT_YUV_420_PLANER_MARVELL);
        mOverlayFormatMap.put("POSTBUFFER_FORMAT_YUV_420_PLANER_SPREADTURM", POSTBUFFER_FORMAT_YUV_420_PLANER_SPREADTURM);

        /* OVERLAY driver vendor */
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_MARVELL", OVERLAY_DRIVER_VENDOR_MARVELL);
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_TI", OVERLAY_DRIVER_VENDOR_TI);
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_HUAWEI", OVERLAY_DRIVER_VENDOR_HUAWEI);
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_NVIDIA", OVERLAY_DRIVER_VENDOR_NVIDIA);
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_QUALCOMM", OVERLAY_DRIVER_VENDOR_QUALCOMM);
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_MTK", OVERLAY_DRIVER_VENDOR_MTK);
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_SPREADTURM", OVERLAY_DRIVER_VENDOR_SPREADTURM);
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_LEADCORE_1809G", OVERLAY_DRIVER_VENDOR_LEADCORE_1809G);
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_LEADCORE_1809B", OVERLAY_DRIVER_VENDOR_LEADCORE_1809B);
        mOverlayDriverVendorMap.put("OVERLAY_DRIVER_VENDOR_STAGEFRIGHT", OVERLAY_DRIVER_VENDOR_STAGEFRIGHT);

        //进入产品特殊化策略，根据不同的UA提供不同的Timer
        String strUserAgent = getUserAgent();
        // Timer sleep chosen by device: 100 by default, 0 when the user-agent string contains a
        // name from the first list, and 1 for the second list. The value reaches the engine
        // through PEParams.
        int nTimerSleep = 100;
        if (strUserAgent == null) {
            Log.d(TAG, "Pase UserAgent failed");
            //set default value
            m_pParams.setTimerSleep(nTimerSleep);
            Log.d(TAG, "Timer set to " + nTimerSleep);
        } else {
            // Substring matches, so a user agent with extra text around the model name still
            // matches. The first list is tested before the second.
            if (strUserAgent.contains("ZTE-TU900_CMCC")
                    || strUserAgent.contains("Philips-T910_TD")
                    || strUserAgent.contains("LG_GT910s_TD")
                    || strUserAgent.contains("Dell_Mini3v_TD")
                    || strUserAgent.contains("EZ399_TD")
                    || strUserAgent.contains("Lenovo_O1plus_TD")
                    || strUserAgent.contains("LG GW880_CMCC")
                    || strUserAgent.contains("LG_GD888_TD")
                    || strUserAgent.contains("HS-T85_TD")
                    || strUserAgent.contains("IAC-T910_CMCC_TD")
                    || strUserAgent.contains("ACER-T500_CMCC_TD")
                    || strUserAgent.contains("TCL_U899_CMCC_TD")
                    || strUserAgent.contains("CoolPad8900_CMCC_TD")
                    || strUserAgent.contains("HS-E3_CMCC")
                    || strUserAgent.contains("AMOI_N80_TD")) {
                nTimerSleep = 0;
            } else if (strUserAgent.contains("MOT-MT710_CMCC")
                    || strUserAgent.contains("MOT-MT720_TD")) {
                nTimerSleep = 1;
            }
            m_pParams.setTimerSleep(nTimerSleep);
            Log.d(TAG, "Timer set to " + nTimerSleep);
        }
	}
    /**
     * Returns the text of the first user_agent_key element, or null. The second file is tried only
     * when the first exists but cannot be opened. Parse errors are logged; one in moving to the next
     * event ends the scan. The opened file is closed before returning.
     */
    private String getUserAgent() {
        File file = new File("/opl/etc/product_properties.xml");

        // Without this first file no properties file is read at all, and the timer keeps its
        // default value.
        if (!file.exists()) {
            Log.d(TAG, "not need to getUserAgent");
            return null;
        }

        InputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fileInputStream == null) {
            Log.d(TAG, "/opl/etc/product_properties.xml not found");
            File file1 = new File("/opl/etc/properties.xml");
            try {
                fileInputStream = new FileInputStream(file1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (fileInputStream == null) {
                Log.d(TAG, "/opl/etc/properties.xml not found");
                return null;
            }
        }

        // A setInput failure is only logged, and parsing goes on.
        XmlPullParser xmlpull = Xml.newPullParser();
        try {
            xmlpull.setInput(fileInputStream, "utf-8");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // If getEventType fails, the value stays 0, which is XmlPullParser.START_DOCUMENT, and the
        // loop moves on with next().
        int eventType = 0;
        try {
            eventType = xmlpull.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = xmlpull.getName();
                    // Only the first user_agent_key element counts, and its text is returned after
                    // the stream is closed. If reading that text fails, control falls into the
                    // default case and scanning continues with the next event.
                    if ("user_agent_key".equals(tagName)) {
                        try {
                            String UserAgent = xmlpull.nextText();
                            fileInputStream.close();
                            return UserAgent;
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    default:
                        break;
            }
            try {
                eventType = xmlpull.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }

        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "user_agent_key tag not found");
        return null;
    }
	/**
	 * Begins or continues playback, depending on the status and the resume handshake. Returns true
	 * when a request was issued or nothing was needed. Returns false on invalid input, missing
	 * render parameters, release in progress or a failed PEPlay. Playback itself starts later,
	 * driven by PE_EVENT_SETCONFIG_OK, buffering events and PE_EVENT_PLAYBACK_START.
	 */
	public boolean start(int timeStamp){
            Log.d(TAG, "before PowerEngine::start(),timeStamp:" + timeStamp);
			if(mPowerEngine == null){
                Log.d(TAG, "mPowerEngine is null");
				return false;
			}
			// -1 is the only negative value accepted, and it means no start position. For example,
			// start(-1) resumes from Paused, while start(5000) from Idle opens the media and then
			// seeks to 5000 ms.
			if(timeStamp<0 && -1 != timeStamp){
                Log.e(TAG, "timeStamp error");
				return false;
			}
			
			if(!bRenderParaSet){
                Log.e(TAG, "Render param is not set");
				return false;
			}
			
			// Resume path: resume() left bResumeSetConfig set, so the configuration is resent and
			// PE_EVENT_SETCONFIG_OK decides whether to play. The status switch below is skipped.
			if(bResumeSetConfig){
                Log.d(TAG, "bResumeSetConfig is true ,bResumeStart set to true");
				bResumeStart = true;
				
				if(!bAutoPlay){
					bAutoPlay = true;
                    Log.d(TAG, " bAutoPlay is set to true");
				}
				
				// If the surface was destroyed after resume(), nothing is sent now. The new
				// surface's surfaceChanged() calls PESetConfigInfo, and bResumeStart makes that
				// config event play.
				if(!mPowerEngine.bSurfaceDestroy){
                    Log.d(TAG, "PESetConfigInfo in start");
					PESetConfigInfo(null);
				}
				else{
					mPowerEngine.bSurfaceDestroy = false;
                    Log.d(TAG, "after PowerEngine::start() 1");
					return true;
				}
			}
			else{
				mPowerEngine.bSurfaceDestroy = false;
				switch(mCurrentStatus){
				// Idle or Stopped: the config request goes first, and its PE_EVENT_SETCONFIG_OK
				// opens mUrl because bStarting is set.
				case Status_Idle:
				case Status_Stoped:
					bStarting = true;
					//需要进行setconfig动作
					PESetConfigInfo(null);
					// The breakpoint is kept only for a first start from Idle; from Stopped the
					// timestamp is ignored.
					if(Status_Idle == mCurrentStatus && -1 != timeStamp){
						mBreakpoint = timeStamp;
					}
					break;
				// During buffering, a full buffer with timeStamp -1 plays now. Otherwise, turning
				// bAutoPlay back on lets the next buffering event play once the buffer is full.
				case Status_Buffering:
					if(!bAutoPlay)
					{
                        Log.d(TAG, "Auto Play is used");
						bAutoPlay = true;
					}
					
					if(-1 == timeStamp && mBufferingPercent >= 100){
						if(mPowerEngine.bRelease){
                            Log.d(TAG, "bRelease cancle play in PowerEngine::start()");
                            return false;
                        }
						// bPlaying is raised before the call so that buffering events arriving
						// meanwhile issue no second PEPlay. Native calls signal failure by
						// returning 1.
						bPlaying = true;
						if(1 == PEPlay()){
                            Log.e(TAG, "Call PEPlay() failed in PowerEngine::start() Status_Buffering");
							bPlaying = false;
							return false;
						}
						else{
                            Log.e(TAG, "Call PEPlay() OK in PowerEngine::start() Status_Buffering");
                        }
					}
					break;
				// From Paused, only start(-1) resumes. Any other timestamp returns true without a
				// request.
				case Status_Paused:
					if(-1 == timeStamp){
						if(mPowerEngine.bRelease){
                            Log.d(TAG, "bRelease cancle play in PowerEngine::start()");
                            return false;
                        }
						bPlaying = true;
						if(1 == PEPlay()){
                            Log.w(TAG, "Call PEPlay() failed in PowerEngine::start() Status_Paused");
							bPlaying = false;
							return false;
						}
						else {
                            Log.d(TAG, "Call PEPlay() OK in PowerEngine::start() Status_Paused");
                        }
					}
					break;
				// Any other status, including Status_Started and Status_Prepared, is reported as
				// PE_ERROR_INVOKE_ERROR and moves the player to Status_Error.
				case Status_Error:
				default:
                    Log.e(TAG, "Can't call start() in status " + mCurrentStatus + " return false");
					mOnErrorListener.onError(mPowerEngine, PE_ERROR_INVOKE_ERROR, 0);
					mCurrentStatus = Status_Error;
					return false;
				}
                Log.d(TAG, "after PowerEngine::start() 2");
				return true;
			}

			// Reached only from the resume path, after the configuration was resent.
			return true;
		
	}
	
	/**
	 * Attaches a PEGLVideoRenderer to the GL view once. It uses 8-8-8-8 color with a 16-bit depth
	 * buffer for BGRX or RGBX, and 5-6-5 with no alpha or depth otherwise. Non-GL render types
	 * also call it with RGBX, so the hidden view still gets a renderer.
	 */
	private void InitOpenGLES(GLSurfaceView glView, int colorSpace)
	{
        Log.d(TAG, "before PowerEngine::InitOpenGLES");
		if(!mbGLInited)
		{
			if(colorSpace == PE_COLOR_BGRX
			|| colorSpace == PE_COLOR_RGBX)
				glView.setEGLConfigChooser(8, 8, 8, 8, 16, -1);
			else
				glView.setEGLConfigChooser(5, 6, 5, 0, 0, -1);
			//设置PEGLVideoRenderer到GLSurfaceView，该类实现了Render接口
			glView.setRenderer(new PEGLVideoRenderer());
			//设置仅当绘图数据改变时才绘图
			glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			
			mbGLInited = true;
		}
        Log.d(TAG, "after PowerEngine::InitOpenGLES");
	}

	/**
	 * Turns three caller strings into engine codes in stages. It derives a missing pixel format,
	 * splits the render type into base type and vendor, looks each value up in its map, then binds
	 * the matching view's holder and surface format. A rejected render type, a rejected pixel
	 * format, or (for OVERLAY) a rejected overlay format fires PE_ERROR_INVOKE_ERROR and returns
	 * with bRenderParaSet still false.
	 */
	public void setRenderParam(String strRenderType, String strOverlayFormat, String strPixelFormat){
                Log.d(TAG, "before PowerEngine::setRenderParam");
                Log.d(TAG, "rendertype:" + strRenderType + ", format:" + strOverlayFormat + ", PixelFormat:" + strPixelFormat);
			if(mPowerEngine == null)
			{
                Log.d(TAG, "mPowerEngine is null");
				return;
			}
			
			if(m_pParams == null){
                Log.w(TAG, "m_pParams is null");
				return;
			}
			
			PEVideoConfig pVideoConfig = m_pParams.getVideoConfig();
			
			/* --------------------------根据转换表修正参数---------------------------- */
			
	        String strOverlayFormatNew;
	        String strPixelFormatNew;
	        
	        // With no pixel format, one is derived from the overlay format name, compared without
	        // regard to case. For example, "pixel_format_ycbcr_420_semi_sp" becomes
	        // OVERLAY_FORMAT_YCbCr_420_SP with SEMIYUV. Names not listed are rejected.
	        if (strPixelFormat == null || "".equals(strPixelFormat)) {
	        	if(strOverlayFormat.equalsIgnoreCase("OVERLAY_FORMAT_YCbYCr_422_I")
	        	|| strOverlayFormat.equalsIgnoreCase("OVERLAY_FORMAT_YCbCr_422_I")){
	        		strOverlayFormatNew = "OVERLAY_FORMAT_YCbYCr_422_I";
	                strPixelFormatNew = "UYVY";
	        	}else if (strOverlayFormat.equalsIgnoreCase("OVERLAY_FORMAT_YCbCr_420_SP")) {
	        		strOverlayFormatNew = "OVERLAY_FORMAT_YCbCr_420_SP";
	                strPixelFormatNew = "IYUV";
				} else if(strOverlayFormat.equalsIgnoreCase("OVERLAY_FORMAT_CBYCRY_420_I")){
	        		strOverlayFormatNew = "OVERLAY_FORMAT_CbYCrY_420_I";
	                strPixelFormatNew = "UYVY";
	        	} else if(strOverlayFormat.equalsIgnoreCase("OVERLAY_FORMAT_CbYCrY_422_I")){
	        		strOverlayFormatNew = "OVERLAY_FORMAT_YCbYCr_422_I";
                	strPixelFormatNew = "YUYV";
	        	} else if(strOverlayFormat.equalsIgnoreCase("PIXEL_FORMAT_YCbCr_420_SEMI_SP")){
	        		strOverlayFormatNew = "OVERLAY_FORMAT_YCbCr_420_SP";
                	strPixelFormatNew = "SEMIYUV";
	        	} else if(strOverlayFormat.equalsIgnoreCase("PIXEL_FORMAT_YCrCb_420_SEMI_SP")){
	        		strOverlayFormatNew = "OVERLAY_FORMAT_YCrCb_420_SP";
                	strPixelFormatNew = "SEMIYUV";
	        	}
	        	else{
	        		mOnErrorListener.onError(mPowerEngine, PE_ERROR_INVOKE_ERROR, 0);
                    Log.e(TAG, "Not compatible colorspace:" + strOverlayFormat);
	        		return ;
	        	}
	        }else {
	        	// An explicit pixel format is used as given, so it must match a mColorSpaceMap key
	        	// exactly, case included.
	        	strOverlayFormatNew = strOverlayFormat;
	        	strPixelFormatNew = strPixelFormat;
			}
			
	        Log.d(TAG, "strOverlayFormatNew:" + strOverlayFormatNew + ", strPixelFormatNew:" + strPixelFormatNew);
			
	        // The render type string is split into a base type and a vendor key. For example,
	        // "overlay_k3" becomes OVERLAY with a vendor key, while unlisted strings such as
	        // "CANVAS" or "OPENGLES" pass through unchanged with a null vendor.
	        String strRenderTypeNew;
	        String strOverlayDriverVendorNew;
	        
	        //需要增加的提供商，推荐使用下划线连接提供商以及对应的型号，如"OVERLAY_MTK"
	        if (strRenderType.equalsIgnoreCase("OVERLAY_PXA")
	        	|| strRenderType.equalsIgnoreCase("OVERLAY_ANDROID")
	        	|| strRenderType.equalsIgnoreCase("OVERLAY_PXA2")) {
	        	
	        	strRenderTypeNew = "OVERLAY";
				strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_MARVELL";
	        }else if (strRenderType.equalsIgnoreCase("OVERLAY_OMAP3")) {
                strRenderTypeNew = "OVERLAY";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_TI";
            }else if (strRenderType.equalsIgnoreCase("OVERLAY_K3")) {
                strRenderTypeNew = "OVERLAY";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_HUAWEI";
            }else if (strRenderType.equalsIgnoreCase("OVERLAY_NVIDIA")) {
                strRenderTypeNew = "OVERLAY";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_NVIDIA";
            }else if (strRenderType.equalsIgnoreCase("OVERLAY_QUALCOMM")) {
                strRenderTypeNew = "OVERLAY";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_QUALCOMM";
            }else if (strRenderType.equalsIgnoreCase("OVERLAY_MTK")) {
                strRenderTypeNew = "OVERLAY";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_MTK";
            }else if (strRenderType.equalsIgnoreCase("POSTBUFFER_MARVELL")) {
                strRenderTypeNew = "POSTBUFFER";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_MARVELL";
            }else if (strRenderType.equalsIgnoreCase("POSTBUFFER_SPREADTURM")) {
                strRenderTypeNew = "POSTBUFFER";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_SPREADTURM";
            }else if (strRenderType.equalsIgnoreCase("OVERLAY_LEADCORE_1809G")) {
                strRenderTypeNew = "OVERLAY";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_LEADCORE_1809G";
            }else if (strRenderType.equalsIgnoreCase("OVERLAY_LEADCORE_1809B")) {
                strRenderTypeNew = "OVERLAY";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_LEADCORE_1809B";
            }else if (strRenderType.equals("STAGEFRIGHT")) {
                strRenderTypeNew = "STAGEFRIGHT";
                strOverlayDriverVendorNew = "OVERLAY_DRIVER_VENDOR_STAGEFRIGHT";
            }
            else{
            	strRenderTypeNew = strRenderType;
				strOverlayDriverVendorNew = null;
			}
			
			// check rendertype
			Integer nRenderType = mRenderTypeMap.get(strRenderTypeNew);
			// An unknown base type is written as RENDER_TYPE_UNKNOWN and reported, and the pixel
			// and overlay formats are then not examined.
			if (nRenderType != null) {
				pVideoConfig.setRenderType(nRenderType);
			}
			else {
				// 非法输入
                pVideoConfig.setRenderType(RENDER_TYPE_UNKNOWN);
                Log.e(TAG, "Not compatible RenderType:"+strRenderTypeNew);
				mOnErrorListener.onError(mPowerEngine, PE_ERROR_INVOKE_ERROR, 0);
				return;
			}
			
			//OpenGLES和Canvas渲染时，RGB565按BGR565处理
			if((((int)nRenderType == RENDER_TYPE_OPENGLES) || ((int)nRenderType ==RENDER_TYPE_CANVAS))
			    &&
			     strPixelFormatNew.equalsIgnoreCase("RGB565")
			)
			{
				// This substitution has to follow the render-type lookup because it depends on
				// nRenderType. The lookup below then yields PE_COLOR_BGR565.
				strPixelFormatNew = "BGR565";
			}
			
			// check colorspace
			Integer nColorSpace = mColorSpaceMap.get(strPixelFormatNew);
			if (nColorSpace != null) {
				pVideoConfig.setColorSpace(nColorSpace);
			}
			else {
				// 非法输入
                pVideoConfig.setColorSpace(PE_COLOR_UNKNOWN);
                Log.e(TAG, "Not compatible strPixelFormat:" + strPixelFormatNew);
				mOnErrorListener.onError(mPowerEngine, PE_ERROR_INVOKE_ERROR, 0);
				return;
			}
			
			// check overlayformat
			Integer nFormat = mOverlayFormatMap.get(strOverlayFormatNew);
			// A missing overlay format is fatal only for base type OVERLAY. Other types continue
			// with OVERLAY_FORMAT_UNKNOWN.
			if (nFormat != null) {
				pVideoConfig.setOverlayFormat(nFormat);
			}
			else {
				// 非法输入
                pVideoConfig.setOverlayFormat(OVERLAY_FORMAT_UNKNOWN);
				if(strRenderTypeNew.equalsIgnoreCase("OVERLAY"))
				{
                    Log.e(TAG, "Not compatible strOverlayFormat:" + strOverlayFormatNew);
					mOnErrorListener.onError(mPowerEngine, PE_ERROR_INVOKE_ERROR, 0);
					return;
				}
			}

			// check overlaydriver vendor
			Integer nVendor = mOverlayDriverVendorMap.get(strOverlayDriverVendorNew);
			// An unknown or null vendor is only logged. OPENGLES and CANVAS, which have no vendor
			// suffix, always end here with OVERLAY_DRIVER_VENDOR_UNKNOWN.
			if (nVendor != null) {
				pVideoConfig.setOverlayDriverVendor(nVendor);
			}
			else {
				// 非法输入
                pVideoConfig.setOverlayDriverVendor(OVERLAY_DRIVER_VENDOR_UNKNOWN);
                Log.e(TAG, "Not compatible OverlayDriverVendor:" + strOverlayDriverVendorNew);
			}
			
			// Surface pixel formats: 16-bit RGB_565 or 32-bit RGBA_8888 for the GL and buffer
			// paths, and TRANSPARENT for overlay.
			final int PixelFormat_OpenGLES16 = PixelFormat.RGB_565;
			final int PixelFormat_OpenGLES32 = PixelFormat.RGBA_8888;
			final int PixelFormat_OVERLAY = PixelFormat.TRANSPARENT;

			//根据renderType设置surface,holder,gl参数
			int PixelFormat = PixelFormat_OVERLAY;
			int renderType = pVideoConfig.getRenderType();
			int colorSpace = pVideoConfig.getColorSpace();
			// For each render type the unused view is hidden and the holder is taken from the
			// other one. Buffer-pushed types use SURFACE_TYPE_PUSH_BUFFERS; GL and canvas use
			// SURFACE_TYPE_GPU.
			if(renderType == RENDER_TYPE_OVERLAY){
				if(null != mGLView){
					mGLView.setVisibility(View.GONE);
					InitOpenGLES(mGLView, PE_COLOR_RGBX);
				}
				if(null != mView){
				    mHolder = mView.getHolder();
					mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					PixelFormat = PixelFormat_OVERLAY;
				}
			}else if(renderType == RENDER_TYPE_OPENGLES) {
				// OpenGL ES draws into the GL view, so the SurfaceView is hidden and the EGL
				// config follows the color space.
				if(null != mView){
					mView.setVisibility(View.GONE);
				}
				if(null != mGLView){
					InitOpenGLES(mGLView, colorSpace);
					mHolder = mGLView.getHolder();
					mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
					if(colorSpace == PE_COLOR_BGRX || colorSpace == PE_COLOR_RGBX)
						PixelFormat = PixelFormat_OpenGLES32;
					else
						PixelFormat = PixelFormat_OpenGLES16;
				}
			}else if(renderType == RENDER_TYPE_STAGEFRIGHT) {
                // STAGEFRIGHT uses the SurfaceView with a 32-bit format, whatever the color space.
                if(null != mGLView){
                        mGLView.setVisibility(View.GONE);
                        InitOpenGLES(mGLView, PE_COLOR_RGBX);
                }
                if(null != mView){
                    mHolder = mView.getHolder();
                    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    PixelFormat = PixelFormat_OpenGLES32;
                }
            }else if(renderType == RENDER_TYPE_POSTBUFFER){
				// POSTBUFFER picks 32 or 16 bits from the color space, as OPENGLES does, but draws
				// on the SurfaceView.
				if(null != mGLView){
					mGLView.setVisibility(View.GONE);
					InitOpenGLES(mGLView, PE_COLOR_RGBX);
				}
				if(null != mView){
					mHolder = mView.getHolder();
					mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					if(colorSpace == PE_COLOR_BGRX || colorSpace == PE_COLOR_RGBX)
						PixelFormat = PixelFormat_OpenGLES32;
					else
						PixelFormat = PixelFormat_OpenGLES16;
				}
			}else if(renderType == RENDER_TYPE_CANVAS){
				if(null != mGLView){
					mGLView.setVisibility(View.GONE);
					InitOpenGLES(mGLView, PE_COLOR_RGBX);
				}
				if(null != mView){
					mHolder = mView.getHolder();
					mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
					if(colorSpace == PE_COLOR_BGRX || colorSpace == PE_COLOR_RGBX)
						PixelFormat = PixelFormat_OpenGLES32;
					else
						PixelFormat = PixelFormat_OpenGLES16;
					// The canvas renderer binds to this holder, and renderCanvas() draws through
					// it.
					mCanvas = new PECanvasVideoRenderer(mHolder);
				}
				// Marks the video config as needing scaling, even when no SurfaceView was given.
				m_pParams.getVideoConfig().setNeedScale(1);
			}else{
				// 非法输入
                Log.e(TAG, "Not compatible renderType:" + renderType);
				mOnErrorListener.onError(mPowerEngine, PE_ERROR_INVOKE_ERROR, 0);
				return;
			}
			
			// If the view needed for the render type was not passed, there is no holder. No
			// surface callback is registered and no surface goes into the config, yet
			// bRenderParaSet is still set below.
			if(mHolder != null) {
				mHolder.setFormat(PixelFormat);
				
				//设置Surface监听回调接口
				mHolder.addCallback(this);
				// Once this object is registered, later surfaceChanged() calls resend the
				// configuration with the current surface.
				pVideoConfig.setSurface(mHolder.getSurface());
				mHolder.setKeepScreenOn(mbSetScreenOn);
			}
			
            Log.e(TAG, "RenderType:" + m_pParams.getVideoConfig().getRenderType()
					+ ", OverLayFormat:" + m_pParams.getVideoConfig().getOverlayFormat()
					+ ", PixelFormat:" + m_pParams.getVideoConfig().getColorSpace());
			
			bRenderParaSet = true;
			
            Log.d(TAG, "after PowerEngine::setRenderParam");
	}
	
	/**
	 * 功能描述 ：设置播放资源
	 * @param 	url	
	 */
	public void setPlayUrl(String url){
            // Replaces the media address used by the next start(). It is accepted only in
            // Status_Stoped; any other status fires PE_ERROR_INVOKE_ERROR and moves to
            // Status_Error. A null URL is logged and the previous address stays.
            Log.d(TAG, "before PowerEngine::setPlayUrl()");

			if(mPowerEngine == null)
			{
                Log.d(TAG, "mPowerEngine is null");
				return;
			}
			
			//当前为STOPED状态才能执行
			if(Status_Stoped != mCurrentStatus){ 
				// 非法输入
                Log.e(TAG, "Can't call setPlayUrl() in status " + mCurrentStatus);
				mOnErrorListener.onError(mPowerEngine, PE_ERROR_INVOKE_ERROR, 0);
				mCurrentStatus = Status_Error;
				return;
			}
			
			if(url != null){
				mUrl = url;
			}
			else {
                Log.e(TAG, "null Url");
			}
            Log.d(TAG, "after PowerEngine::setPlayUrl()");

			return;
	}
	
	//set APN
	public void setApn(byte apn){
            // Stores the value in the static mApn, which create() resets to 0. Nothing is sent to
            // the engine here.
            Log.d(TAG, "before PowerEngine::setApn()");
		
			if(mPowerEngine == null)
			{
                Log.d(TAG, "mPowerEngine is null");
				return;
			}
			
			mApn = apn;
            Log.d(TAG, "after PowerEngine::setApn()");
	}

	/**
	 * 功能描述 ：停止播放
	 */
	public void stop(){
            // Requests a native close and blocks the caller until PE_EVENT_CLOSE_OK sets
            // Status_Stoped or clears bClosing. The close request is repeated after each run of 25
            // polls of 50 ms, about 1.25 s, and the wait has no overall limit.
            Log.d(TAG, "before PowerEngine::stop()");
			if(mPowerEngine == null)
			{
                Log.d(TAG, "mPowerEngine is null");
				return;
			}

            bClosing = true;
            Log.d(TAG, "PowerEngine::stop() bClosing = true");
            Log.d(TAG, "Call native PEClose()");
            // A failed first request clears bClosing, so a PE_EVENT_CLOSE_OK arriving afterwards
            // sets Status_Error in the event handler.
            if(1 == PEClose())
            {
                Log.e(TAG, "Call PEClose() failed in PowerEngine::stop()");
                bClosing = false;
                Log.d(TAG, "PowerEngine::stop() bClosing = false");
            }else{
            	int nCloseCount = 0;
            	while (bClosing && mCurrentStatus != Status_Stoped) {
            		if (nCloseCount >= 25) {
            			if(1 == PEClose()){
            				Log.e(TAG, "Call PEClose() failed in PowerEngine::stop()  nCloseCount >= 25");
            				bClosing = false;
                            Log.d(TAG, "stop() bClosing = false");
            				return;
            			}
            			nCloseCount = 0;
            		}
            		
	            	try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            	
	            	nCloseCount++;
				}
            	
                Log.d(TAG,"after PowerEngine::stop()");
            }
	}

	/**
	 * 功能描述 ：移动播放位置 Seek
	 * @param msec 毫秒
	 */
	public void seekTo(int msec){
            // Requests a seek to msec milliseconds; the result arrives as PE_EVENT_SEEK_OK or
            // PE_EVENT_SEEK_FAILED. Negative values are ignored. A target at or past the duration
            // reports completion instead, for example seekTo(60000) on a 60000 ms stream.
            Log.d(TAG, "before PowerEngine::seekTo()  msec:" + msec);
			if(mPowerEngine == null)
			{
                Log.d(TAG, "mPowerEngine is null");
				return;
			}
			if(msec < 0){
                Log.e(TAG, "seekTo para error!");
				return;
			}
			else if(msec >= getDuration()){
                Log.w(TAG, "msec:" + msec + " beyond duration:" + getDuration());
				mOnCompletionListener.onCompletion(mPowerEngine);
				return;
			}
			
			//当前为STARTED/PAUSED/STOPED/PREPARED状态才能执行
			if(    
				 Status_Started != mCurrentStatus 
			     && Status_Paused != mCurrentStatus
			     && Status_Stoped != mCurrentStatus		     
			     && Status_Prepared != mCurrentStatus
			    
				){ 
				// 非法输入
                Log.e(TAG, "Can't call seekTo() in status " + mCurrentStatus);
				// Seeking is allowed in Started, Paused, Stopped and Prepared. In Idle or
				// Buffering it fires PE_ERROR_INVOKE_ERROR and sets Status_Error.
				mOnErrorListener.onError(mPowerEngine, PE_ERROR_INVOKE_ERROR, 0);
				mCurrentStatus = Status_Error;
				return;
			}
			else if(msec < mPlayingTime 
            && bEndOfBuf)
			{
                // A backward seek after the whole stream was buffered clears bEndOfBuf. Later stop
                // and seek events then wait for buffering again instead of calling PEPlay
                // directly.
                Log.d(TAG, "Buf reset");
				bEndOfBuf = false;
			}
			
            Log.d(TAG, "SEEK_Play_Flag set to 0");
			// Closes the seek gate, so both PE_EVENT_PLAYBACK_STOP and PE_EVENT_SEEK_OK must
			// arrive before the buffering path resumes playback by itself.
			SEEK_Play_Flag = 0;
			
			bSeeking = true;
			
			//call sdk seek方法
    		if(1 == PESeek(msec))
    		{
                // On failure the status becomes Status_Error and SEEK_Play_Flag stays 0.
                Log.e(TAG, "Call PESeek() failed");
    			mCurrentStatus = Status_Error;
    			bSeeking = false;
    	        return;
    		}
    		
            Log.d(TAG, "after PowerEngine::seekTo()  msec:" + msec);
    	    return;
	}

	/**
	 * 功能描述 ：暂停播放
	 * @return 是否暂停成功
	 */
	public boolean pause(){
		// Returns false when the engine is missing, the status is disallowed or PEPause fails, and
		// true otherwise. Before playback starts it only cancels auto-play. In Status_Started it
		// requests PEPause, and PE_EVENT_PLAYBACK_STOP later moves the status to Status_Paused.
		// Disallowed statuses return false without calling the error listener.
		boolean bRet = true;
            Log.d(TAG,"before PowerEngine::pause()");
			if(mPowerEngine == null)
			{
                Log.d(TAG, "mPowerEngine is null");
				return false;
			}
			if( 
			     mCurrentStatus != Status_Started  
			  && mCurrentStatus != Status_Buffering
			  && Status_Prepared != mCurrentStatus
			  && Status_Idle !=  mCurrentStatus
				){
				// 非法输入
                Log.e(TAG,
						"Can't call pause() in status " + mCurrentStatus
						+ "return false");
                return false;

			}
			else
			{
				if(Status_Buffering== mCurrentStatus
				 ||	Status_Prepared == mCurrentStatus 
				 ||	Status_Idle == mCurrentStatus)
				{
					//bAutoPlay置false
                    Log.d(TAG,"AutoPlay is canceled");
					bAutoPlay = false;
				}
				else
				{
                    Log.e(TAG, "Call native PEPause()");
					// bPausing is raised before the call so that the stop event it triggers is
					// read as a pause, not as rebuffering.
					bPausing = true;
                    Log.d(TAG, "true == mPowerEngine.bPausing 1");
            		if(1 == PEPause())
            		{
                        Log.e(TAG, "Call PEPause() failed, return false");
            			bPausing = false;   //SDK调用暂停失败，不需要暂停
                        Log.d(TAG, "false == mPowerEngine.bPausing 2");
            			bRet = false;
    				}
					else
					{
                        Log.d(TAG,"after PowerEngine::pause()");
					}
				}
			}
			return bRet;
		
	}
	
	public void suspend(){
            // Overlay and post-buffer output are suspended natively. In Buffering or Prepared this
            // happens at once and also cancels auto-play; in Started it goes through pause() with
            // a deferred PESuspend; other statuses suspend at once. Other render types are just
            // paused unless already paused. Nothing happens in Status_Stoped.
            Log.d(TAG,"before PowerEngine::suspend()    current Status is " + mCurrentStatus);
			if(mPowerEngine == null)
			{
                Log.e(TAG, "mPowerEngine is null");
				return;
			}
			else if(Status_Stoped == mCurrentStatus){
                Log.w(TAG,"mCurrentStatus is Status_Stoped, return");
				return;
			}
			
			int renderType = m_pParams.getVideoConfig().getRenderType();
			if(renderType == RENDER_TYPE_OVERLAY || RENDER_TYPE_POSTBUFFER == renderType)
			{
				if(Status_Buffering == mCurrentStatus || Status_Prepared == mCurrentStatus)
				{
                    Log.d(TAG, "bAutoPlay = false   in PowerEngine::suspend()");
					bAutoPlay = false;
                    Log.d(TAG, " Call native PESuspend");
					PESuspend();
					bOverLaySuspend = true;
				}else if(Status_Started == mCurrentStatus){
					//先暂停，收到PE_EVENT_PLAYBACK_STOP后再挂起
                    Log.d(TAG, " bSuspend = true  in PowerEngine::suspend() ");
					// PE_EVENT_PLAYBACK_STOP reads bSuspend when this pause completes, and then
					// calls PESuspend.
					pause();
					bSuspend = true;
				}else{
                    Log.d(TAG,"Call native PESuspend");
					PESuspend();
					bOverLaySuspend = true;
				}
			}
			else
			{
				if(Status_Paused != mCurrentStatus ){
					pause();
				}
			}
            Log.d(TAG,"after PowerEngine::suspend()");
	}
	
	/**
	 * 功能描述 ：从挂起恢复
	 */
	public void resume(){
            // Undoes suspend() for overlay and post-buffer output through PEResume; other render
            // types do nothing. For overlay it also sets bResumeSetConfig, so the next start()
            // resends the configuration and plays through PE_EVENT_SETCONFIG_OK.
            Log.d(TAG,"before PowerEngine::resume()");

			if(mPowerEngine == null)
			{
                Log.d(TAG, "mPowerEngine is null");
                return;
			}
			else
			{
				PEVideoConfig pVideoConfig = m_pParams.getVideoConfig();
				int renderType = pVideoConfig.getRenderType();
				if(renderType == RENDER_TYPE_OVERLAY){
					mPowerEngine.bOverLaySuspend = false;
					//如果已经PESetConfigInfo过一次了就不再重复设置
					if(!bResumeSetConfig){
                        Log.e(TAG, " bResumeSetConfig Flag set to true");
						bResumeSetConfig = true;
					}
					else{
						//赋值错误
                        Log.e(TAG, "SetConfig Flag error");
					}
					
                    Log.d(TAG,"Call native PEResume()");
					PEResume();
				}else if(renderType == RENDER_TYPE_POSTBUFFER){
					mPowerEngine.bOverLaySuspend = false;
					PEResume();
				}
				
                Log.d(TAG,"after PowerEngine::resume()");
                return;
		}

	}

	/**
	 * 功能描述 ：关闭媒体资源 Close
	 */
	public void release(){
        // Tears the engine down on a new thread and returns at once; callRelease blocks repeated
        // calls until the next successful construction. Under lock, the worker stops playback if
        // needed (blocking in stop()), removes the surface callback, calls PERelease and sets
        // mPowerEngine to null in each outcome, which ends the wait in create().
        Log.d(TAG,"before PowerEngine::release()");
		if(mPowerEngine == null)
		{
            Log.d(TAG, "mPowerEngine is null, cancel release!");
            return;
		}else if(callRelease){
            Log.e(TAG, "mPowerEngine is in release()");
            return;
		}
        // Set before the thread starts, so the event handler stops starting playback right away.
        bRelease = true;
        callRelease = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "release() thread begin...");
                synchronized (lock) {
                    // From Stopped, any nonzero PERelease result is logged and the status is left
                    // as is. In the other branch, a result of 1 sets Status_Error.
                    if(Status_Stoped == mCurrentStatus)	{
                        if(mHolder != null) mHolder.removeCallback(mPowerEngine);
                        Log.d(TAG,"current status is Status_Stoped, call native PERelease()");
                        if(0 != PERelease())
                        {
                            Log.e(TAG, "Call PERelease() failed");
                            mPowerEngine = null;
                        }
                        else
                        {
                            Log.d(TAG,"after Call native PERelease()  Status switch to Status_End");
                            mCurrentStatus = Status_End;
                            mPowerEngine = null;
                        }
                    }
                    else {
                        Log.d(TAG,"current status is not Status_Stoped. call PowerEngine::stop()");
                        // stop() blocks this worker thread until the close completes, which keeps
                        // PERelease after the close.
                        stop();
                        //stop不会移除监听
                        if(mHolder != null) mHolder.removeCallback(mPowerEngine);
                        Log.d(TAG,"call native PERelease()");
                        if(1 == PERelease())
                        {
                            Log.e(TAG, "Call PERelease() failed");
                            mCurrentStatus = Status_Error;
                            mPowerEngine = null;
                        }
                        else
                        {
                            Log.d(TAG,"after call native PERelease(). Status switch to Status_End");
                            mCurrentStatus = Status_End;
                            mPowerEngine = null;
                        }
                    }
                    return ;
                }
            }
        }).start();
        Log.d(TAG,"after PowerEngine::release()");
	}

	/**
	 * 功能描述 ：获取当前播放时间
	 */
	public int getCurrentPosition(){
		// Returns the position cached from the last PE_EVENT_PLAYPOS_CHANGE, not a fresh native
		// reading. It is 0 in a new engine.
		return mPlayingTime;
	}

	/**
	 * 功能描述 ：获取当前播放总时间
	 * @return 毫秒
	 */
	public int getDuration()
	{
		// Queried from the engine on each call. seekTo() calls it to bound the target.
		int nTimeLen = PEGetMediaTimeLen();
        Log.d(TAG, "call PowerEngine::getDuration(). media time len " + nTimeLen);
		return nTimeLen;
	}

	/**
	 * Reads the height from the engine directly, unlike the size cached for OnVideoSizeListener;
	 * getVideoWidth works the same way.
	 */
	public int getVideoHeight(){
            Log.d(TAG, "call PowerEngine::getVideoHeight()");
			return PEGetMediaVideoHeight();
	}

	public int getVideoWidth(){
            Log.d(TAG, "call PowerEngine::getVideoWidth()");
			return PEGetMediaVideoWidth();
	}

	public boolean isSeekable()
	{	
		// A media length above zero counts as seekable. seekTo() itself does not check this.
		return PEGetMediaTimeLen() > 0;
	}
	
	public boolean isPauseable()
	{
		boolean bPauseable;
		// Same test as isSeekable(): a positive media length.
		bPauseable = (PEGetMediaTimeLen() > 0); 
                Log.d(TAG, "call PowerEngine::isPauseable() " +String.valueOf(bPauseable));
		return bPauseable;
	}
	
	public boolean  isPlaying()
    {
		boolean bIsPlaying;
		
		// Only Status_Started counts; Buffering and Paused report false.
		if(Status_Started == mCurrentStatus)
		{
			bIsPlaying = true;
                        Log.d(TAG, "call PowerEngine::isPlaying() "+String.valueOf(bIsPlaying));
			return true;
		}
		else{
			bIsPlaying = false;
                        Log.d(TAG, "call PowerEngine::isPlaying() "+String.valueOf(bIsPlaying));
			return false;
		}

    }	

	/**
	 * 功能描述 ：获取当前状态。
	 * @return int
	 */
	public int getStatus(){
		return mCurrentStatus;
	}
	
	/**
	 * 功能描述 ：设置psd号
	 */
	public void setPsdNum(int psdnum){
		PESetPsdNum(psdnum);
	}
	
	/**
	 * 功能描述 ：获取psd信息
	 */
	public int[] getPsdInfo(){
		return PEGetPsdInfo();
	}
	
	/**
	 * 功能描述 ：获取音视频差值
	 */
	public int getAudioDelay(){
		return PEGetAudioDelay();
	}

	/**
	 * 功能描述 ：获取实时码率
	 */
	public int getRealBandwidth(){
		return PEGetRealBandwidth();
	}

	/**
	 * 功能描述 ：获取当前接收的源码率
	 */
	public int getCurrentSrcBandwidth(){
		return PEGetCurrentSrcBandwidth();
	}

	/**
	 * 功能描述 ：获取节目时间
	 */
	public void getProgramDateTime(ProgramDateTime min,ProgramDateTime max){
        // The engine fills both objects. Callers must pass non-null objects, because their fields
        // are read for logging right after the call.
        PEGetProgramDateTime(min,max);
        Log.d(TAG, "progam data time min: " + min.GetYear() + " " + min.GetMonth() + " " + min.GetDay() + " " + min.GetHour() + " " + min.GetMinute() + " " + min.GetSecond());
        Log.d(TAG, "progam data time max: " + max.GetYear() + " " + max.GetMonth() + " " + max.GetDay() + " " + max.GetHour() + " " + max.GetMinute() + " " + max.GetSecond());
		return;
	}
    /**
     * 功能描述 ：获取缓冲时间
     */    
    public int getBufferingTime(){
         return  PEGetBufferingTime();      
     }

	public void setScreenOnWhilePlaying(boolean keepScreenOn)
	{
		// Kept so that a holder chosen later by setRenderParam gets the same setting.
		mbSetScreenOn = keepScreenOn;
		if(null != mHolder){
		    mHolder.setKeepScreenOn(keepScreenOn);
		}
	}
	
	/**
	 * 功能描述 ：注册缓冲状态监听
	 * @param		onBufferingUpdateListener 回调接口
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener){
		// Null is ignored and the earlier listener is kept. The event handler calls the buffering,
		// completion and error listeners without null checks, so those must be set before playback
		// starts.
		if(onBufferingUpdateListener != null) mOnBufferingUpdateListener = onBufferingUpdateListener;
	}

	/**
	 * 功能描述 ：注册文件结尾监听
	 * @param		onCompletionListener 回调接口
	 */			
	public void setOnCompletionListener(OnCompletionListener onCompletionListener){
		if(onCompletionListener != null) mOnCompletionListener = onCompletionListener;
	}

	/**
	 * 功能描述 ：注册错误状态监听
	 * @param		onErrorListener 回调接口
	 */
	public void setOnErrorListener(OnErrorListener onErrorListener){
		if(onErrorListener != null) mOnErrorListener = onErrorListener;
	}
	
	/**
	 * 功能描述 ：注册播放时间监听
	 * @param		onPlayTimeListener 回调接口
	 */
	public void setOnPlayTimeListener(OnPlayTimeListener onPlayTimeListener){
		if(onPlayTimeListener != null) mOnPlayTimeListener = onPlayTimeListener;
	}

	/**
	 * 功能描述 ：注册Video尺寸变更监听
	 * @param		onVideoSizeListener 回调接口
	 */
	public void setOnVideoSizeListener(OnVideoSizeListener onVideoSizeListener){
            Log.d(TAG, " before setOnVideoSizeListener");
			if(onVideoSizeListener != null){
				mOnVideoSizeListener = onVideoSizeListener;
                Log.d(TAG, " after setOnVideoSizeListener");
			}
	}

	/**
	 * 功能描述 ：设置最大码率
	 * @param		bandwidth 设置的最大码率，0时不设置
	 */
	public void setSysMaxBandwidth(int bandwidth){
            Log.d(TAG,  " before setSysMaxBandwidth    bandwidth: " + bandwidth);
    		// 0 leaves the current maximum in PEParams unchanged. The value reaches the engine
    		// with the next PESetConfigInfo.
    		if(bandwidth != 0){
    			m_pParams.setMaxBandWidth(bandwidth);
    		}
            Log.d(TAG,  " after setSysMaxBandwidth");
	}
	
	public int SetCaConfig(String ca_server, String ca_stroe_path, String sys_company_name){
		return PESetCaConfig(ca_server, ca_stroe_path, sys_company_name);
	}
    public String[] getPlayUrl(){
        return PEGetPlayUrl();
     }

	/**
	 * 功能描述 ：初始化状态变量
	 */
	private void reset(){
			// Restores per-session flags; create() and PE_EVENT_CLOSE_OK call it. bSeeking,
			// bPausing, bPlaying, mBreakpoint, mBufferingPercent and mPlayingTime are not touched
			// here.
			SEEK_Play_Flag = SEEK_Ready_To_Play;
			bEndOfBuf = false;
			bAutoPlay = true;
			bBufferReady = false;
			bResumeSetConfig = false;
			bResumeStart = false;
			bToPlay = false;
			bRelease = false;
			mVideoHeight = 0;
			mVideoWidth = 0;
	}

    // 底层事件通知回调函数
    private static void PEChangeEventFunc(int event) {
            // Static handler for numbered engine events and the state machine of the player. It
            // moves mCurrentStatus, issues follow-up native calls such as PEOpen, PEPlay, PESeek
            // and PESuspend, and notifies listeners. It reaches engine state through mPowerEngine,
            // and event codes not listed are ignored.
            switch(event) {
            // PE_EVENT_OPEN_OK
            case 1: {
                    Log.d(TAG, "Recv PE_EVENT_OPEN_OK");
                    // Open success moves to Prepared from Idle or Stopped. In other statuses it is
                    // only logged.
                    if(Status_Idle == mCurrentStatus 
                    		|| Status_Stoped == mCurrentStatus)
                    {
                            mCurrentStatus = Status_Prepared;
                            Log.d(TAG,"Status switch to Status_Prepared");
                    }
                    else{
                            Log.e(TAG, "recv PE_EVENT_OPEN_OK error in status " + mCurrentStatus);
                    }
                    break;
            }
            // 打开失败类事件
            case 2:
            case 3:
            case 4:
            case 7: {
                    // Events 2, 3, 4 and 7 all report PE_ERROR_OPEN_FAILED, and the status is left
                    // as is.
                    Log.d(TAG, "Notify PE_ERROR_OPEN_FAILED");                  
                    // Notify the error message to the UI
                    mPowerEngine.mOnErrorListener.onError(mPowerEngine, PE_ERROR_OPEN_FAILED, 0);
                    break;
            }
            // 传输错误类事件
            case 5:
            case 6: {
                    // Events 5 and 6 report a transmission error, and the status is unchanged.
                    Log.d(TAG, "Notify PE_ERROR_TRANSMISSION_ERROR");
                    // Notify the error message to the UI
                    mPowerEngine.mOnErrorListener.onError(mPowerEngine, PE_ERROR_TRANSMISSION_ERROR, 0);
                    break;
            }
            // PE_EVENT_OPEN_UNSUPPORTED_FORMAT
            case 8: {
                    Log.d(TAG, "Notify PE_EVENT_OPEN_UNSUPPORTED_FORMAT");
                    // Notify the error message to the UI
                    mPowerEngine.mOnErrorListener.onError(mPowerEngine, PE_ERROR_UNSUPPORT_FORMAT, 0);
                    break;
            }
            // PE_EVENT_TRANSMISSION_ERROR
            case 12: {
                    Log.d(TAG, "recv PE_EVENT_TRANSMISSION_ERROR");
                    // Notify the error message to the UI
                    mPowerEngine.mOnErrorListener.onError(mPowerEngine, PE_ERROR_TRANSMISSION_ERROR, 0);
                    break;
            }
            // PE_EVENT_PLAYBACK_START
            case 13: {
                    // Playback start clears the in-flight bPlaying mark, so buffering events can
                    // act again later.
                    Log.d(TAG,"Recv PE_EVENT_PLAYBACK_START");
                    mPowerEngine.bPlaying = false;
                    mCurrentStatus = Status_Started;
                    Log.d(TAG,"Status switch to Status_Started");
                    break;
            }

            // PE_EVENT_PLAYBACK_STOP
            case 14: {
                    Log.d(TAG,"Recv PE_EVENT_PLAYBACK_STOP");
                    
                    // A stop is accepted in Started, Prepared or Buffering; in any other status
                    // the status becomes Status_Error.
                    if(Status_Started != mCurrentStatus && Status_Prepared != mCurrentStatus && Status_Buffering != mCurrentStatus)
                    {
                        Log.e(TAG, "recv PE_EVENT_PLAYBACK_STOP error in status " + mCurrentStatus);
                        mCurrentStatus = Status_Error;
                        break;
                    }
                   
                    if(mPowerEngine.bPlaying)
					{
						mPowerEngine.bPlaying = false;
                        Log.w(TAG,"Recv PE_EVENT_PLAYBACK_STOP before PE_EVENT_PLAYBACK_START");
					}
                    //非暂停、非seek时，需要显示buffer状态
                    if(!mPowerEngine.bPausing && !mPowerEngine.bSeeking && Status_Buffering != mCurrentStatus)
                    {
                            // Notify buffer message to the UI
                    		Log.e(TAG, "PE_EVENT_PLAYBACK_STOP  send UI onBufferingBegin");
                            // A stop that is neither a pause nor a seek means the engine ran out
                            // of data. The UI is told buffering begins, and bNotifyBufferBegin
                            // prevents a second notice.
                            mPowerEngine.mOnBufferingUpdateListener.onBufferingBegin(mPowerEngine);
                            mPowerEngine.bNotifyBufferBegin = true;
                    }

                    // This is the stop half of the seek gate; a stop caused by a pause does not
                    // set it.
                    if((0 == (mPowerEngine.SEEK_Play_Flag & mPowerEngine.SEEK_PlaybackStop_Event_Flag)) && !mPowerEngine.bPausing)
                    {
                        mPowerEngine.SEEK_Play_Flag |= mPowerEngine.SEEK_PlaybackStop_Event_Flag;
                        Log.d(TAG,"mPowerEngine.SEEK_Play_Flag set to " + mPowerEngine.SEEK_Play_Flag);
                    }
                    
                    // With the whole stream buffered there is nothing to wait for. Once both seek
                    // events have arrived, playback restarts at once after a 100 percent update.
                    if(mPowerEngine.bEndOfBuf && !mPowerEngine.bPausing)
                    {
                        if(mPowerEngine.SEEK_Ready_To_Play == mPowerEngine.SEEK_Play_Flag)
                        {
                            Log.d(TAG, "Call PEPlay in end of buf 1");
                            if (mPowerEngine.bRelease) {
                                Log.w(TAG, "bRelease cancle play in PowerEngine::PEChangeEventFunc()");
                                break;
							}
                            mPowerEngine.mOnBufferingUpdateListener.onBufferingUpdate(mPowerEngine, 100);
                            mPowerEngine.mOnBufferingUpdateListener.onBufferingComplete(mPowerEngine);
                            mPowerEngine.PEPlay();
                        }
                    }

                    //暂停完成后，若需要挂起则执行PESuspend
                    if (mPowerEngine.bPausing) {
                            // Completes a pause. A suspend() requested in Started now suspends
                            // overlay or post-buffer output. A PESuspend failure breaks out before
                            // the status changes, leaving bPausing set.
                            int renderType = mPowerEngine.m_pParams.getVideoConfig().getRenderType();
                            if (mPowerEngine.bSuspend && (renderType == RENDER_TYPE_OVERLAY || RENDER_TYPE_POSTBUFFER == renderType)) {
                                    Log.d(TAG, "Call PESuspend");
                                    if(1 == mPowerEngine.PESuspend())
                                    {
                                            Log.e(TAG, "Call PESuspend() failed 1");
                                            break;
                                    }
                                    else{
                                            mPowerEngine.bOverLaySuspend = true;
                                            mPowerEngine.bSuspend = false;
                                    }
                            }
                            mCurrentStatus = Status_Paused;
                            Log.d(TAG,"Status switch to Status_Paused");                            
                            mPowerEngine.bPausing = false;
                            break;
                    }
                    else{
                            // Any other accepted stop returns to Prepared, and the next buffering
                            // event moves on to Buffering.
                            Log.d(TAG,"Status switch to Status_Prepared");
                            mCurrentStatus = Status_Prepared;

                            break;
                    }
            }
            // PE_EVENT_END_OF_STREAM
            case 15: {
                // End of stream only reports completion; the status is not changed.
                Log.d(TAG,"recv PE_EVENT_END_OF_STREAM");
                // Notify the player UI with OnCompletion message
                mPowerEngine.mOnCompletionListener.onCompletion(mPowerEngine);
                
                break;
            }
            // PE_EVENT_BUFFERING_TIME
            case 16: {
                    // Buffering progress. While a breakpoint is pending it seeks there once;
                    // otherwise it computes the percentage and moves the player from Prepared
                    // through Buffering to play.
                    if(mPowerEngine.bRelease){
                        Log.w(TAG, "bRelease is true. cancle PE_EVENT_BUFFERING_TIME");
                        break;
                    }
                    // The PESeek result is not checked; bSeeking blocks repeats until a seek event
                    // clears it.
                    if(mPowerEngine.mBreakpoint != -1)
                    {
                        if (!mPowerEngine.bSeeking)
                        {
                            Log.d(TAG, "Call break seek");
                            mPowerEngine.PESeek(mPowerEngine.mBreakpoint);
                            mPowerEngine.bSeeking = true;
                        }
                        break;
                    }
                    
                    mPowerEngine.mBuffering = mPowerEngine.PEGetBufferingTime();
                    if(mPowerEngine.mBuffering < 0){
                        Log.d(TAG,"Buffering time error! " + mPowerEngine.mBuffering);
                        break;
                    }
                    else{
                        // Integer percentage of mBufferTime. For example, 750 ms against 1000
                        // gives 75, and 1200 gives 120, which counts as full.
                        mPowerEngine.mBufferingPercent = mPowerEngine.mBuffering * 100 / mBufferTime;
                    }
                    
                	// No progress handling while a PEPlay request is in flight.
                	if (!mPowerEngine.bPlaying) {
                        // The first buffering event after Prepared moves to Buffering and sends
                        // onBufferingBegin, unless the stop event already sent it.
                        if(Status_Prepared == mCurrentStatus){
                            mCurrentStatus = Status_Buffering;
                            Log.d(TAG, "Status switch to Status_Buffering");
                            
                            if(!mPowerEngine.bNotifyBufferBegin)
                            {
                                mPowerEngine.mOnBufferingUpdateListener.onBufferingBegin(mPowerEngine);
                            }
                            else{
                                mPowerEngine.bNotifyBufferBegin = false;
                            }
                            Log.d(TAG, "Send onBufferingBegin msg");
                            mPowerEngine.bBufferReady = false;
                        }else if(Status_Buffering == mCurrentStatus){
                            // Auto-play path, taken only when the seek gate is open: progress is
                            // reported below 100 percent, and PEPlay is called at 100 or more.
                            if(mPowerEngine.bAutoPlay)
                            {
                                if(mPowerEngine.SEEK_Ready_To_Play == mPowerEngine.SEEK_Play_Flag)
                                {
                                    if(mPowerEngine.mBufferingPercent < 100){
                                        mPowerEngine.mOnBufferingUpdateListener.onBufferingUpdate(mPowerEngine, mPowerEngine.mBufferingPercent);
                                    }
                                    else if(mCurrentStatus != Status_Paused){
                                        //缓冲完成，直接播放
                                        if(mPowerEngine.bRelease){
                                            Log.d(TAG, "bRelease cancle play in PowerEngine::PEChangeEventFunc()");
                                            break;
                                        }
                                        mPowerEngine.bPlaying = true;
                                        if(1 == mPowerEngine.PEPlay())  
                                        {
                                            Log.e(TAG, "Call PEPlay() failed 1");
                                            mCurrentStatus = Status_Error;
                                            mPowerEngine.bPlaying = false;
                                            break;
                                        }
                                        else
                                        {
                                            Log.e(TAG, "Call PEPlay() OK 1");
                                            // A successful play ends any resume handshake and any
                                            // pending bToPlay.
                                            if(mPowerEngine.bResumeStart)
                                            {
                                                mPowerEngine.bResumeStart = false;
                                            }
                                            if(mPowerEngine.bResumeSetConfig){
                                                mPowerEngine.bResumeSetConfig = false;
                                            }
                                            if(mPowerEngine.bToPlay)
                                            {
                                                mPowerEngine.bToPlay = false;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    Log.w(TAG, " buffer before playbackstop event");
                                }
                            }
                            else if(mPowerEngine.mBufferingPercent >= 100)
							{
								//当前不允许自动播放，缓冲已完成
                                Log.d(TAG,  " Buffer is ready, auto play is canceled ");
								// Auto-play is off, so a full buffer is only recorded; start(-1)
								// in Buffering plays it.
								mPowerEngine.bBufferReady = true;
							}
                        }else if(mPowerEngine.bToPlay){
							if(mPowerEngine.mBufferingPercent < 100){
                                mPowerEngine.mOnBufferingUpdateListener.onBufferingUpdate(mPowerEngine, mPowerEngine.mBufferingPercent);
                            }
							else{
								if(mPowerEngine.bRelease){
									Log.w(TAG, "bRelease cancle play in PowerEngine::PEChangeEventFunc()");
									break;
								}
								mPowerEngine.bPlaying = true;
								if(1 == mPowerEngine.PEPlay())
								{
									Log.e(TAG, "Call PEPlay() failed  bToPlay == true");
									mCurrentStatus = Status_Error;
									mPowerEngine.bPlaying = false;
									break;
								}
								else
								{
									Log.e(TAG, "Call PEPlay() OK    bToPlay == true");
									mPowerEngine.bToPlay = false;
                                    Log.d(TAG, "bToPlay is set to false");
									if(mPowerEngine.bResumeStart)
									{
										mPowerEngine.bResumeStart = false;
									}
									if(mPowerEngine.bResumeSetConfig){
										mPowerEngine.bResumeSetConfig = false;
									}
								}
							}
                        }
                	}
                    break;
                }
            
            // PE_EVENT_PLAYPOS_CHANGE
            case 17: {
                    // Position update: caches PEGetPlayTime for getCurrentPosition(). On the first
                    // update after buffering, it also sends onBufferingComplete.
                    if(mPowerEngine.bRelease){
                        Log.w(TAG, "bRelease cancle PE_EVENT_PLAYPOS_CHANGE");
                        break;
                    }
                    mPowerEngine.mPlayingTime = mPowerEngine.PEGetPlayTime();
                    if(mPowerEngine.mOnPlayTimeListener != null){
                            mPowerEngine.mOnPlayTimeListener.onPlayTime(mPowerEngine, mPowerEngine.mPlayingTime);
                    }

                    if(!mPowerEngine.bBufferReady && mPowerEngine.mOnBufferingUpdateListener != null){
                            mPowerEngine.mOnBufferingUpdateListener.onBufferingComplete(mPowerEngine);
                            mPowerEngine.bBufferReady = true;
                            Log.d(TAG,"Send onBufferingComplete msg");
                    }
                    break;
            }
            // PE_EVENT_SEEK_OK
            case 18: {
                Log.d(TAG, "Recv PE_EVENT_SEEK_OK");
                // Seek success is accepted in Prepared, Buffering, Started, Stopped and Paused.
                // Other statuses set Status_Error and return.
                switch(mCurrentStatus){
                case Status_Prepared:
                case Status_Buffering:
                case Status_Started:
                case Status_Stoped:
                case Status_Paused:{
                    // A completed seek ends any breakpoint, so buffering events go back to normal
                    // progress reporting.
                    if(mPowerEngine.mBreakpoint != -1)
                    {
                        mPowerEngine.mBreakpoint = -1;
                    }
                    
                    // A seek success nobody requested is tolerated only in Prepared; in other
                    // statuses it sets Status_Error and returns.
                    if(mPowerEngine.bSeeking)
                    {
                        mPowerEngine.bSeeking = false;
                        Log.d(TAG, "mPowerEngine.bSeeking false 1");
                    }
                    else if(Status_Prepared != mCurrentStatus)
                    {
                        Log.e(TAG, "recv PE_EVENT_SEEK_OK error");
                        mCurrentStatus = Status_Error;
                        return;
                    }
                    
                    // This is the seek half of the gate. The status then returns to Prepared
                    // whatever it was, so buffering starts again.
                    mPowerEngine.SEEK_Play_Flag |= mPowerEngine.SEEK_SeekOK_Event_Flag;
                    Log.d(TAG, "mPowerEngine.SEEK_Play_Flag set to " + mPowerEngine.SEEK_Play_Flag);
                    
                    mCurrentStatus = Status_Prepared;
                    Log.d(TAG, "Status switch to Status_Prepared");

                    // With the stream fully buffered and both gate bits set, playback restarts at
                    // once, as in the stop event.
                    if(mPowerEngine.bEndOfBuf && mPowerEngine.SEEK_Ready_To_Play == mPowerEngine.SEEK_Play_Flag)
                    {
                        Log.d(TAG, "Call PEPlay in end of buf 2");
                        if (mPowerEngine.bRelease) {
                            Log.w(TAG, "bRelease cancle play in PowerEngine::PEChangeEventFunc()");
                            break;
						}
                        mPowerEngine.mOnBufferingUpdateListener.onBufferingUpdate(mPowerEngine, 100);
                        mPowerEngine.mOnBufferingUpdateListener.onBufferingComplete(mPowerEngine);
                        mPowerEngine.PEPlay();
                    }
                    break;
                }
                default:{
                    Log.e(TAG,  "recv PE_EVENT_SEEK_OK error in status " + mCurrentStatus);
                    mCurrentStatus = Status_Error;
                    return;
                }
                }
                break;
            }
            // PE_EVENT_SEEK_FAILED
            case 19: {
                Log.d(TAG, "Recv PE_EVENT_SEEK_FAILED");
                // A failed seek reports PE_ERROR_SEEK_FAILED and keeps the status; the seek bit of
                // the gate stays clear.
                if(mPowerEngine.bSeeking)
                {
                    mPowerEngine.bSeeking = false;
                    Log.d(TAG, "mPowerEngine.bSeeking false 2");
                    mPowerEngine.mOnErrorListener.onError(mPowerEngine, PE_ERROR_SEEK_FAILED, 0);
                }
                else{
                    Log.e(TAG,  "recv PE_EVENT_SEEK_FAILED error");
                    mCurrentStatus = Status_Error;
                }
                break;
            }
            // PE_EVENT_TRANSMISSION_TIMEOUT
            case 20: {
                    Log.d(TAG, "recv PE_EVENT_TRANSMISSION_TIMEOUT");
                    // Notify the error message to the UI
                    mPowerEngine.mOnErrorListener.onError(mPowerEngine, PE_ERROR_TRANSMISSION_TIMEOUT, 0);
                    break;
            }
            // PE_EVENT_END_OF_BUFFER
            case 21: {
                    Log.d(TAG, "recv PE_EVENT_END_OF_BUFFER");
                    // An end of buffer during release is ignored, and bEndOfBuf is then not set.
                    if(mPowerEngine.bRelease){
                        Log.w(TAG, "bRelease cancle PE_EVENT_END_OF_BUFFER");
                        break;
                    }
                    // Plays at once when auto-play is on and either buffering has no play in
                    // flight, or a Prepared player has received both seek events. bEndOfBuf is set
                    // afterwards whether or not playback started, unless PEPlay failed or release
                    // began.
                    if(((Status_Buffering == mCurrentStatus && !mPowerEngine.bPlaying) || (Status_Prepared == mCurrentStatus && mPowerEngine.SEEK_Play_Flag == mPowerEngine.SEEK_Ready_To_Play)) && mPowerEngine.bAutoPlay)
                    {

                    mPowerEngine.mOnBufferingUpdateListener.onBufferingComplete(mPowerEngine);
                    
                    if (mPowerEngine.bRelease) {
                        Log.w(TAG, "bRelease cancle play in PowerEngine::PEChangeEventFunc()");
                        break;
					}

                    mPowerEngine.bPlaying = true;
                    if(1 == mPowerEngine.PEPlay())
                    {
                        Log.e(TAG, "Call PEPlay() failed 3");
                        mCurrentStatus = Status_Error;
                        mPowerEngine.bPlaying = false;
                        break;
                    }
                    else
                    {
                        Log.d(TAG, "Call PEPlay() OK 3");
                    }
                    }
                    
                    //不管是否播放，都将bEndOfBuf置为true
                    mPowerEngine.bEndOfBuf = true;
                    
                    break;
            }
            // PE_EVENT_CLOSE_OK
            case 23: {
                    Log.d(TAG, "Recv PE_EVENT_CLOSE_OK");
                    // A close completes only a stop(). Flags are reset and the status becomes
                    // Status_Stoped, which ends the wait in stop() and lets release continue.
                    if (mPowerEngine.bClosing) {
                            mPowerEngine.bClosing = false;
                            Log.d(TAG, "bClosing set to false after PE_EVENT_CLOSE_OK");
                            mPowerEngine.reset();
                            mCurrentStatus = Status_Stoped;
                            Log.d(TAG,"Status switch to Status_Stoped");
                    } else {
                            // Close错误消息回调
                            Log.e(TAG, "recv PE_EVENT_CLOSE_OK error");
                            mCurrentStatus = Status_Error;
                            break;
                    }
                    break;
            }
            // PE_EVENT_SETCONFIG_OK
            case 24: {
                Log.d(TAG, "recv PE_EVENT_SETCONFIG_OK,mCurrentStatus:" + mCurrentStatus);
                // Config accepted. During a start from Idle or Stopped it opens mUrl; in Paused,
                // Buffering or Prepared it asks for a frame so the current picture is redrawn.
                if(Status_Idle == mCurrentStatus || Status_Stoped == mCurrentStatus){
                    //play情况下调用;
                    if(mPowerEngine.bStarting){
                            Log.d(TAG, "Call PEOpen");
                            mPowerEngine.PEOpen(mUrl);
                    }
                }else if(Status_Paused == mCurrentStatus
                        || Status_Buffering == mCurrentStatus
                        || Status_Prepared == mCurrentStatus
                )
                {
                    Log.d(TAG, "Call PEWriteFrame");
                    mPowerEngine.PEWriteFrame();
                }
                
                if(mPowerEngine.bStarting)
                {
                    mPowerEngine.bStarting = false;
                }
                // End of the resume handshake. With bResumeStart set, a full buffer plays now and
                // a partial one sets bToPlay for the buffering handler. bResumeSetConfig is
                // cleared either way, also when start() was never called.
                if(mPowerEngine.bResumeSetConfig){
                    
                    if(mPowerEngine.bResumeStart)
                    {
                        if(mPowerEngine.mBufferingPercent >= 100){
                            Log.d(TAG, "Call PEPlay() after SET_CONFIG_OK");
                            if (mPowerEngine.bRelease) {
                                Log.w(TAG, "bRelease cancle play in PowerEngine::PEChangeEventFunc()");
                                break;
							}
                            mPowerEngine.bPlaying = true;
                            if(1 == mPowerEngine.PEPlay())
                            {
                                Log.e(TAG, "Call PEPlay() failed after SET_CONFIG_OK");
                                mPowerEngine.bPlaying = false;
                                mCurrentStatus = Status_Error;
                                break;
                            }
                            else
                            {
                                Log.d(TAG, "Call PEPlay() OK after SET_CONFIG_OK");
                            }
                        }
                        else{
                            Log.d(TAG, "bToPlay is set to true");
							mPowerEngine.bToPlay = true;
						}
                        mPowerEngine.bResumeStart = false;
                    }
                    mPowerEngine.bResumeSetConfig = false;
                }
                break;
            }
            // PE_EVENT_MEDIA_INFO
            case 25: {
                    Log.d(TAG, "recv PE_EVENT_MEDIA_INFO");
                    // The video size is reported only when a listener is set, both sides are
                    // nonzero and they differ from the last report. The listener receives height
                    // before width.
                    if(mPowerEngine.mOnVideoSizeListener != null){
                            int nWidth = mPowerEngine.PEGetMediaVideoWidth();
                            int nHeight = mPowerEngine.PEGetMediaVideoHeight();
                            Log.d(TAG, "Video size:  width " + nWidth + " nHeight" + nHeight);

                            if(nWidth == 0 || nHeight == 0) {
                                    // Video尺寸不正确
                                    Log.e(TAG, "Video size error");
                            }
                            else if(nWidth != mPowerEngine.mVideoWidth || nHeight != mPowerEngine.mVideoHeight) {
                                    mPowerEngine.mVideoWidth = nWidth; 
                                    mPowerEngine.mVideoHeight = nHeight;
                                    mPowerEngine.mOnVideoSizeListener.onVideoSize(mPowerEngine, mPowerEngine.mVideoHeight, mPowerEngine.mVideoWidth);
                                    Log.d(TAG, "Video size:  height " + mPowerEngine.mVideoHeight + " width" + mPowerEngine.mVideoWidth);
                            }
                            else {
                                Log.d(TAG, "Video size is not changed");
                            }
                    }
                    break;
            }
            // PE_EVENT_BANDWIDTH_NOT_SUPPORT
            case 27: {
                Log.d(TAG, "recv PE_EVENT_BANDWIDTH_NOT_SUPPORT");          
                mPowerEngine.mOnErrorListener.onError(mPowerEngine, PE_ERROR_BANDWIDTH_NOT_SUPPORT, 0);
                
                break;
            }
            // PE_EVENT_VIDEO_DECODER_NOT_SUPPORT
            case 28: {
                // A decoder failure passes the cached play position as the extra value, or -1 when
                // nothing has played.
                int current_position = mPowerEngine.getCurrentPosition();
                Log.d(TAG,  "recv PE_EVENT_VIDEO_DECODER_NOT_SUPPORT"+"current position:"+current_position);
                if (current_position > 0) {
                    mPowerEngine.mOnErrorListener.onError(mPowerEngine, PE_EVENT_VIDEO_DECODER_NOT_SUPPORT, current_position);
                }else {
                    mPowerEngine.mOnErrorListener.onError(mPowerEngine, PE_EVENT_VIDEO_DECODER_NOT_SUPPORT, -1);
				}
                
                break;
            }
            default:break;

            }//switch(event)

    }
    //---Get Config Param	
    private PEParams PEGetConfigInfo(){
            return m_pParams;
    }
    //---Set Config Param	
    private int PESetConfigInfo(PEParams params){
        // Sends the configuration to the engine. With null it refreshes the video config from
        // mHolder: for non-GL types the surface frame gives the size and a zero offset, so a frame
        // from (0,0) to (480,320) gives 480 by 320. It also fixes volume 80 and bandwidth 400000
        // and enables audio and video. A non-null argument replaces m_pParams. Returns the native
        // result, where 1 means failure.
        Log.d(TAG, "before PowerEngine::PESetConfigInfo()");
			if(params == null){
				Rect rect = mHolder.getSurfaceFrame();
				
				PEVideoConfig videoConfig = m_pParams.getVideoConfig();
				int renderType = videoConfig.getRenderType();
				/*非OpenGLES渲染方式时，使用Surface的尺寸，偏移置0*/
				if(RENDER_TYPE_OPENGLES != renderType){
					videoConfig.setXOffset(0);
					videoConfig.setYOffset(0);
					videoConfig.setWidth(rect.right - rect.left);
					videoConfig.setHeight(rect.bottom - rect.top);
				}
                Log.d(TAG, "PESetConfigInfo width: "+videoConfig.getWidth()+", height:"+videoConfig.getHeight()
							   +" x "+videoConfig.getXOffset()+" y "+videoConfig.getYOffset());
				m_pParams.setVolume(80);
				m_pParams.setBandWidth(400000);
				m_pParams.setHasAudio(1);
				m_pParams.setHasVideo(1);
				videoConfig.setSurface(mHolder.getSurface());
			}
			else{
				m_pParams = params;
			}
			int nRet = PESetConfigInfoNative(m_pParams);
            Log.d(TAG, "after PowerEngine::PESetConfigInfo()");
			return nRet;
	}
	
	/**
	 * Asks the engine to output a frame only once playback has produced a position above zero.
	 * Returns true in every case.
	 */
	private boolean PEWriteFrame()
	{
            Log.d(TAG,"before PowerEngine::PEWriteFrame()");
			//播放时间大于0时写入下一帧
			if(mPowerEngine.mPlayingTime > 0)
			{
                Log.d(TAG,  "call PEWriteFrameNative()");
				PEWriteFrameNative();
			}
 
            Log.d(TAG,"after PowerEngine::PEWriteFrame()");
			return true;
	}
	
	/**
	 * Fits the video inside the view, keeping its aspect ratio; centres it through
	 * SetOffsetOpenglES and resizes the GL surface. The dimension with the smaller scale fills the
	 * view, and the other is scaled, made even and centred. Needs a nonzero cached video size.
	 */
	private void changeGLSurfaceView(int viewWidth, int viewHeight){
			int nXOffset = 0;
			int nYOffset = 0;
			
			float ratioWidth = (float)viewWidth/(float)mPowerEngine.mVideoWidth;
			float ratioHeight = (float)viewHeight/(float)mPowerEngine.mVideoHeight;
            Log.d(TAG, "ratioWidth "+ratioWidth + "ratioHeight"+ratioHeight);
			int nDisplayHeight;
			int nDisplayWidth;
			// 最短边对齐.宽缩放成surfaceviewWidth = videoWidth * ratioHeight
			if(ratioWidth > ratioHeight){
				// Height-limited case: view 800x480 and video 320x240 give ratios 2.5 and 2.0, so
				// height 480, width 640 and x offset 80.
				nDisplayHeight = viewHeight;
				nDisplayWidth  = (int)(mPowerEngine.mVideoWidth * ratioHeight);
				// 宽调整为偶数
				if(1 == (nDisplayWidth%2)){
					nDisplayWidth -= 1;
				}
				nXOffset = (viewWidth-nDisplayWidth)/2;
			}else{
				// Width-limited case: view 480x800 and video 320x240 give ratios 1.5 and 3.33, so
				// width 480, height 360 and y offset 220. An odd height such as 361 would become
				// 360.
				nDisplayWidth = viewWidth;
				nDisplayHeight = (int)(mPowerEngine.mVideoHeight * ratioWidth);
				//高调整为偶数
				if(1 == (nDisplayHeight%2)){
					nDisplayHeight -= 1;
				}
				nYOffset = (viewHeight - nDisplayHeight)/2;
			}
			
            Log.d(TAG,  "nXOffset "+nXOffset+" nYOffset "+ nYOffset + " nDisplayWidth " +nDisplayWidth
				   +" nDisplayHeight " + nDisplayHeight);
            Log.d(TAG, "before SetOffsetOpenglES");
			SetOffsetOpenglES(nXOffset, nYOffset);
            Log.d(TAG, "after SetOffsetOpenglES");
	    //Call SurfaceChanged method to re-render
			mGLView.surfaceChanged(mHolder, 0, nDisplayWidth, nDisplayHeight);
	}

	/* 
	 * Implement from SurfaceHolder$Callback class 
	 * **/
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // On each surface change, the new surface and its frame size go to the engine through
            // PESetConfigInfo(null), and a result of 1 sets Status_Error. Before an engine or its
            // parameters exist it does nothing.
            Log.d( TAG,  "before PowerEngine::surfacechanged" );
                Log.d( TAG,  "width "+width+"height"+height );
			if(m_pParams != null && mPowerEngine != null)
			{
				PEVideoConfig videoConfig = m_pParams.getVideoConfig();
				
				if(holder.getSurface() == null){
                    Log.d( TAG,  "holder.getSurface() failed" );
					return;
				}
				videoConfig.setSurface(holder.getSurface());
                Log.d( TAG,  "Call PESetConfigInfo()" );
				if(1 == PESetConfigInfo(null))
                {
                    Log.e( TAG,  "Call PESetConfigInfo() failed" );
					mCurrentStatus = Status_Error;
					return;
				}
			}
            Log.d( TAG,  "after PowerEngine::surfacechanged" );
	}

	/**
	 * Configuration waits for surfaceChanged(), which carries the size.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
                Log.d( TAG,  "surfaceCreated()" );
	}

	/**
	 * Handles surface loss under the lock shared with release. It sets the flag that start()
	 * reads, then suspends the engine for overlay output only. Paused, Buffering and Prepared
	 * suspend at once. Started is paused first, and with auto-play on this thread waits without
	 * limit for Status_Paused before suspending.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "before PowerEngine::surfaceDestroyed()");
            synchronized (lock) {
            Log.d(TAG,  "surfaceDestroyed() 1" );

			if(null == mPowerEngine){
                Log.w(TAG, "mPowerEngine is null. just return");
                return;
            }
			
			mPowerEngine.bSurfaceDestroy = true;
			
			//如果已经调用release，则直接返回即可
			if(bRelease){
                Log.d(TAG, "already release,just return");
                return;
			}
			
			// Nothing to suspend once stopped.
			if(Status_Stoped == mPowerEngine.getStatus()){
                Log.d(TAG, "surfaceDestroyed, Status_Stoped, return");
				return;
			}
			
			//仅overlay渲染方式进行处理
			if(m_pParams.getVideoConfig().getRenderType() == RENDER_TYPE_OVERLAY)
			{
				// Already suspended, by suspend() or by an earlier surface loss.
				if(bOverLaySuspend)
				{
                    Log.d( TAG,  "OverLay already suspend, just return" );
					return;
				}
				Log.e(  TAG, "mPowerEngine.getStatus()"+mPowerEngine.getStatus());
				if(Status_Paused == mPowerEngine.getStatus()
				||  Status_Buffering ==  mPowerEngine.getStatus()
				|| Status_Prepared == mPowerEngine.getStatus()
				)
				{
					bAutoPlay = false;
                    Log.d( TAG,  "Call PESuspend in surfaceDestroyed" );
		    		mPowerEngine.PESuspend();
		    		mPowerEngine.bOverLaySuspend = true;
		    		
				}
				else if(!mPowerEngine.pause())
				{
					//非正常状态，直接挂起
                    Log.d( TAG,  "false == mPowerEngine.pause(), suspend and return" );
					// pause() refused, as in Status_Error or when PEPause failed, so the engine is
					// suspended without waiting.
					mPowerEngine.PESuspend();
					mPowerEngine.bOverLaySuspend = true;
				}else{
					// When pause() only cancelled auto-play, as in Idle, bAutoPlay is now false
					// and there is no wait. After a real PEPause, the loop waits for
					// PE_EVENT_PLAYBACK_STOP to set Status_Paused.
					if(bAutoPlay)
                    {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						
						//等待pause完成，再执行PESuspend
						while(mPowerEngine.getStatus() != Status_Paused){
							try {
								Thread.sleep(50);
								Log.e(TAG, "pause() not finish");
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
					
					mPowerEngine.PESuspend();
					mPowerEngine.bOverLaySuspend = true;
					Log.e(TAG, "PESuspend() after pause");
				}
			}
            }

	}
    //native interfaces
	//---Set Config Param
	private native int PESetConfigInfoNative(PEParams params);
	//---get content information
	private native int PEGetContentInfo(PEContentInfo info);

	//---set drm
	private native int PESetDRMInfo(PEDRMInfo drmInfo);
    // Initial PowerEngine Environment
    private native void PEInit();

    /*prepare play with the play url */
    private native int PEOpen(String addr);
    // Close the session and release the resources of the session
    private native int PEClose();    
    // Start or resume playback
    private native int PEPlay();
    // Pause the operation
    private native int PEPause();
    // Stop the operation
    private native int PEStop();
    // Seeking to the time point of the media
    private native int PESeek(int mediaTime);

    // Get playing time
    private native int PEGetPlayTime();
    // Get media total time length
    private native int PEGetMediaTimeLen();
    // Get media video width
    private native int PEGetMediaVideoWidth();
    // Get media video height
    private native int PEGetMediaVideoHeight();
    // Get media information
    private native int PEGetMediaInfo(PEMediaInfo mediaInfo);
    // Get buffering time
    private native int PEGetBufferingTime();

	private native PEAPIVersion PEGetAPIVersion();

	/**
	 * Called by PEWriteFrame() only once mPlayingTime is above zero.
	 */
	private native int PEWriteFrameNative();
	// Suspend and Resume
	private native int PESuspend();
	/**
	 * Reverses PESuspend. resume() calls it for overlay and post-buffer output.
	 */
	private native int PEResume();
	//Relese 接口
	private native int PERelease();
	//set DVB Psd number
	private native void PESetPsdNum(int psdnum);
	//get PSd info
	private native int[] PEGetPsdInfo();
	//get Av Delay
	private native int PEGetAudioDelay();
	//get real bandwidth
	private native int PEGetRealBandwidth();

	/**
	 * Receives the centring offsets computed in changeGLSurfaceView().
	 */
	private native void SetOffsetOpenglES(int x,int y);
    //set Ca Info
    private native int PESetCaConfig(String ca_server, String ca_stroe_path, String sys_company_name);
	//get programDate time
	private native void PEGetProgramDateTime(ProgramDateTime start, ProgramDateTime end);
	//get current src bandwidth
    private native int PEGetCurrentSrcBandwidth();
    /**
     * getPlayUrl() returns its result unchanged.
     */
    private native String[] PEGetPlayUrl();
}
