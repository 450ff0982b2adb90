/*
 * Shows a title-less, full-screen progress dialog from a fixed layout, with a setter for window
 * opacity.
 */
package com.cmcc.mvpad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.cmcc.mvpad.R;

public class LoadingDialog extends Dialog
{
    WindowManager.LayoutParams lp = null;

    public LoadingDialog(Context context)
    {
        super(context, R.style.processDialogTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window w = this.getWindow();
        w.setContentView(R.layout.d_progress);

        // Caches the window attributes once; setAlpha changes alpha on this same object and
        // reapplies it, so 0.5f, for example, draws the dialog half transparent.
        lp = w.getAttributes();
    }
    /** 
     * 设置全局变量透明度，取值0-1，1为不透明，0为透明
     * @param alpha
     */    
    public void setAlpha(float alpha){
        lp.alpha = alpha;
        this.getWindow().setAttributes(lp);
    }
}
