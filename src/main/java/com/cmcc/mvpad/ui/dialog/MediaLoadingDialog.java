/*
 * Shows a full-screen, title-less loading dialog with a text line and a bar image that slides back
 * and forth while the dialog is started. A Handler drives the motion: onStart posts the first
 * message, each handled message moves the bar's left margin and posts the next one 50 ms later,
 * and onStop removes pending messages so the loop ends. The offset and the direction live in
 * fields, so a dialog shown again resumes from where the bar stopped.
 */
package com.cmcc.mvpad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.mvpad.R;

public class MediaLoadingDialog extends Dialog
{
    WindowManager.LayoutParams lp = null;

    private TextView loadingInfo;

    private int processOffset = 0;
    private LinearLayout.LayoutParams layoutParams;
    private ImageView processBar;
    private boolean isLeftToRight = true;

    public MediaLoadingDialog(Context context)
    {
        super(context, R.style.processDialogTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window w = this.getWindow();
        w.setContentView(R.layout.d_media_loading);

        lp = w.getAttributes();
        loadingInfo = (TextView) this.findViewById(R.id.play_program_name);
        processBar = (ImageView)this.findViewById(R.id.startplay_process_bar);
        // Keeps the bar's own LayoutParams object so the handler can change leftMargin in place
        // and reassign it, which requests a new layout.
        layoutParams = (LinearLayout.LayoutParams)
        this.findViewById(R.id.startplay_process_bar).getLayoutParams();
    }

    /**
     * The bar animation starts with each showing and keeps reposting itself until the dialog is
     * dismissed.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        updateProcessBarHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        updateProcessBarHandler.removeMessages(0);
    }

    public void setDialogSize(int width, int height)
    {
        // Sets the window size in pixels, or a LayoutParams constant such as MATCH_PARENT, on the
        // cached attributes, which also carry any alpha set earlier.
        lp.width = width;
        lp.height = height;
        this.getWindow().setAttributes(lp);
    }

    public void setLoadingInfo(String NewLoadingInfo)
    {
        loadingInfo.setText(NewLoadingInfo);
        loadingInfo.invalidate();
    }
    
    /** 
     * 设置全局变量透明度，取值0-1，1为不透明，0为透明
     * @param alpha
     */    
    public void setAlpha(float alpha){
        lp.alpha = alpha;
        this.getWindow().setAttributes(lp);
    }
    
    private Handler updateProcessBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Worked trace: the offset climbs 0, 10, …, 180. At 180, the first value above 175,
            // the direction flips. It then falls 170, …, 0 and flips again at 0, so the margin
            // sweeps 0–180 px and one round trip takes 36 ticks, about 1.8 s.
            if(isLeftToRight)
            {
                processOffset +=10;
                if(processOffset > 175)
                    isLeftToRight = false;
            }
            else
            {
                processOffset -=10;
                if(processOffset <= 0)
                    isLeftToRight = true;
            }
            layoutParams.leftMargin = processOffset;
            processBar.setLayoutParams(layoutParams);
            updateProcessBarHandler.sendEmptyMessageDelayed(0, 50);
        }
    };

}
