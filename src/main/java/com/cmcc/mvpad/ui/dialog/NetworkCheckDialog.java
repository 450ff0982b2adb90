/*
 * Shows a title-less, full-screen dialog on a transparent window background, whose body is a
 * container the caller fills with one view through setView. Touching outside cancels it, which
 * runs the listener registered with setNetworkCheckDialogOnCancelListener.
 */
package com.cmcc.mvpad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cmcc.mvpad.R;

public class NetworkCheckDialog extends Dialog  {

    private LinearLayout _contentLayout;

    public NetworkCheckDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.d_network_check);

        _contentLayout = (LinearLayout)findViewById(R.id.d_network_check_content);

    }

    /**
     * Clears the container first, so each call leaves only the newest view.
     */
    public NetworkCheckDialog setView(View view) {
        _contentLayout.removeAllViews();
        _contentLayout.addView(view);
        return this;
    }

    public NetworkCheckDialog setNetworkCheckDialogOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.setOnCancelListener(cancelListener);
        return this;
    }

}
