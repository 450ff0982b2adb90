/*
 * Shows a list in a dialog placed at a fixed offset, with the caller's adapter and item-click
 * listener bound through setAdapter.
 */
package com.cmcc.mvpad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mvpad.R;

public class PlayListDialog extends Dialog
{

    private ImageView icon;

    private TextView tv = null;

    private ListView list = null;

    private Context cxt = null;

    public PlayListDialog(Context context)
    {
        super(context, R.style.playListDialogTheme);
        this.cxt = context;
        setContentView(R.layout.d_play_list);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed window offsets of 180 and 50 pixels, measured relative to the window's gravity.
        lp.x = 180;
        lp.y = 50;
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog

        list = (ListView) this.findViewById(R.id.list_view);
    }

    public PlayListDialog setAdapter(BaseAdapter adapter,
            final AdapterView.OnItemClickListener listener)
    {
        // Must be called before the list shows anything; a later call replaces both the adapter
        // and the listener.
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        return this;
    }
}
