/*
 * Builds a themed, full-screen dialog from one layout whose title row, icon, content area, message
 * text, list and up to three buttons are revealed by chained setters. The constructor looks up and
 * caches the views once. Each setter fills one part, makes it visible (for buttons, the shared
 * button row as well) and returns the same instance, so calls can be chained before show(). The
 * message, list and button-row views are looked up again on every call rather than cached. Button
 * spacing depends on call order: the spacer between the positive and negative buttons is decided
 * when the negative button is set, from the positive button's visibility at that moment.
 */
package com.cmcc.mvpad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.util.MyLogger;

public class ApadDialog extends Dialog{
	WindowManager.LayoutParams  lp;
	
	private MyLogger logger = MyLogger.getLogger();

    private Context cxt = null;

    private LayoutInflater inflater = null;

    private LinearLayout dialogTitleLayout = null;

    private Window window;

    private TextView title;

    private LinearLayout _contentLayout;

    private Button _positiveButton, _middleButton, _negativeButton;

    private ImageView icon;

    /**
     * Applies the dialog theme and the full-screen flag, installs the layout on the window and
     * caches the views the setters rely on. Because all lookups happen here, every setter assumes
     * the layout contains these ids.
     */
    public ApadDialog(Context context) {
        super(context, R.style.dialogTheme);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cxt = context;
        window = getWindow();
        window.setContentView(R.layout.d_dialog);
        inflater = LayoutInflater.from(cxt);

        icon = (ImageView)findViewById(R.id.icon);

        title = (TextView)findViewById(R.id.title);

        _contentLayout = (LinearLayout)findViewById(R.id.content);

        _positiveButton = (Button)findViewById(R.id.dialog_positive_button);

        _middleButton = (Button)findViewById(R.id.dialog_middle_button);

        _negativeButton = (Button)findViewById(R.id.dialog_negative_button);

        dialogTitleLayout = (LinearLayout)findViewById(R.id.title_layout);
    }

    /**
     * Replaces whatever the content area holds with the single given view and shows the area;
     * calling it twice keeps only the second view.
     */
    public ApadDialog setView(View view) {
        _contentLayout.setVisibility(View.VISIBLE);
        _contentLayout.removeAllViews();
        _contentLayout.addView(view);
        return this;
    }
    /** 
     * 设置全局变量透明度，取值0-1，1为不透明，0为透明
     * @param alpha
     */    
    public void setAlpha(float alpha){
        // Reads the current window attributes, changes only alpha and writes them back. The new
        // value takes effect only through setAttributes, so the write-back is required.
        lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }   

    /**
     * Null or empty text returns without touching any view, so the title row keeps whatever state
     * it already had.
     */
    public ApadDialog setTitles(CharSequence text) {
        if (text != null && !"".equals(text)) {
            title.setText(text);
            title.setVisibility(View.VISIBLE);
            dialogTitleLayout.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Resolves the string resource first; an unknown id makes getString throw
     * Resources.NotFoundException, and an empty string is ignored as in the CharSequence version.
     */
    public ApadDialog setTitles(int resId) {
        String text = cxt.getString(resId);
        if (text != null && !"".equals(text)) {
            title.setText(text);
            title.setVisibility(View.VISIBLE);
            dialogTitleLayout.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public LinearLayout getContentLayout() {
        return _contentLayout;
    }

    /**
     * Shows the icon view with whatever image the layout gives it and realigns the title to sit
     * beside it.
     */
    public ApadDialog setIcon() {
        icon.setVisibility(View.VISIBLE);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setGravity(Gravity.LEFT);
        return this;
    }

    /**
     * The icon view is shown even for 0, but the title alignment changes only when resId is
     * positive, that is, when an actual resource was passed.
     */
    public ApadDialog setIcon(int resId) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(resId);
        if (resId > 0) {
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setGravity(Gravity.LEFT);
        }
        return this;
    }

    /**
     * A null bitmap still makes the icon view visible but leaves the title alignment alone.
     */
    public ApadDialog setIcon(Bitmap bitmap) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageBitmap(bitmap);
        if (bitmap != null) {
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setGravity(Gravity.LEFT);
        }
        return this;
    }

    /**
     * Fetches the message view through the window on every call, shows it together with the
     * content area, then sets the text.
     */
    public ApadDialog setMessage(CharSequence text) {
        TextView message = (TextView)window.findViewById(R.id.message);
        _contentLayout.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        message.setText(text);
        return this;
    }

    public ApadDialog setMessage(int resId) {
        TextView message = (TextView)window.findViewById(R.id.message);
        _contentLayout.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        message.setText(resId);
        return this;
    }
    /**
     * Applies the gravity before the text, so the new text is laid out with it; the gravity also
     * stays on the view for later setMessage calls.
     */
    public ApadDialog setMessage(int resId, int gravity) {
        TextView message = (TextView)window.findViewById(R.id.message);
        message.setGravity(gravity);
        _contentLayout.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        message.setText(resId);
        return this;
    }

    /**
     *   显示文本信息, 若适用参数为0或者0.0f，则不使用该效果
     *   @param text          文字信息
     *   @param textsize      文字大小
     *   @param textcolor     文字颜色
     *   @return              弹框
     */
    public ApadDialog setMessage(CharSequence text, float textsize, int textcolor) {
        TextView message = (TextView)window.findViewById(R.id.message);
        _contentLayout.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        message.setText(text);
        // A size of 0 keeps the layout's size. For example, setMessage(text, 0f, 0xFFFF0000)
        // changes only the colour.
        if (0.0f != textsize) {
            message.setTextSize(textsize);
        }
        // Because 0 is the skip value, a fully transparent colour 0x00000000 cannot be applied
        // through this method.
        if (0 != textcolor) {
            message.setTextColor(textcolor);
        }
        return this;
    }

    /**
     * Shows the list inside the content area and binds the adapter and click listener. It scrolls
     * to position unless position is -1, the value that means no preselection.
     */
    public ApadDialog setAdapter(BaseAdapter adapter, int position,
            final AdapterView.OnItemClickListener listener) {
        ListView list = (ListView)window.findViewById(R.id.listView);
        _contentLayout.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        if (position != -1) {
            list.setSelection(position);
        }
        return this;
    }

    /**
     *   有文本按钮, 若适用参数为0或者0.0f，则不使用该效果
     *   @param text          按钮文字
     *   @param textcolor     文字颜色
     *   @param textsize      文字大小
     *   @param bgresId       背景
     *   @param listerner     点击事件
     *   @return              弹框
     */
    public ApadDialog setPositiveButton(CharSequence text, int textcolor, float textsize, int bgresId,
            View.OnClickListener listerner) {
        // Every button setter also makes the shared button row visible, so the row appears as soon
        // as any button is set.
        _positiveButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        _positiveButton.setText(text);
        // A value of 0 for colour, size or background leaves the layout's value in place; for
        // example, (text, 0, 18f, 0, l) changes only the text size.
        if (0 != textcolor) {
            _positiveButton.setTextColor(textcolor);
        }
        if (0.0f != textsize) {
            _positiveButton.setTextSize(textsize);
        }
        if (0 != bgresId) {
            _positiveButton.setBackgroundResource(bgresId);
        }
        _positiveButton.setOnClickListener(listerner);
        return this;
    }

    /**
     *   有文本按钮       
     *   @param text          按钮文字
     *   @param bgresId       背景
     *   @param listerner     点击事件
     *   @return                                          弹框
     */
    public ApadDialog setPositiveButton(CharSequence text, int bgresId, View.OnClickListener listerner) {
        // Unlike the longer overload, bgresId is passed through unconditionally, so 0 here clears
        // the button background instead of keeping it.
        _positiveButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        _positiveButton.setText(text);
        _positiveButton.setBackgroundResource(bgresId);
        _positiveButton.setOnClickListener(listerner);
        return this;
    }

    /**
     *   有文本按钮       
     *   @param text          按钮文字
     *   @param listerner     点击事件
     *   @return                                          弹框
     */
    public ApadDialog setPositiveButton(CharSequence text, View.OnClickListener listerner) {
        _positiveButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        _positiveButton.setText(text);
        _positiveButton.setOnClickListener(listerner);
        return this;
    }

    /**
     *   有文本按钮       
     *   @param textId        按钮文字资源Id
     *   @param listerner     点击事件
     *   @return                                          弹框
     */
    public ApadDialog setPositiveButton(int textId, View.OnClickListener listerner) {
        _positiveButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        _positiveButton.setText(textId);
        _positiveButton.setOnClickListener(listerner);
        return this;
    }

    /**
     *   无文本按钮       
     *   @param listerner     点击事件
     *   @return                                          弹框
     */
    public ApadDialog setPositiveButton(View.OnClickListener listerner) {
        // Keeps the button's current text and only shows the button and attaches the listener.
        _positiveButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        _positiveButton.setOnClickListener(listerner);
        return this;
    }

    /**
     *   有文本按钮       
     *   @param textId        按钮文字资源Id
     *   @param listerner     点击事件
     *   @return                                          弹框
     */
    public ApadDialog setMiddleButton(int textId, View.OnClickListener listerner) {
        // The middle button only gets its text and listener here; no spacer handling is done for
        // it.
        _middleButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        _middleButton.setText(textId);
        _middleButton.setOnClickListener(listerner);
        return this;
    }

    /**
     *   有文本按钮       
     *   @param textId        按钮文字资源Id
     *   @param listerner     点击事件
     *   @return                             弹框
     */
    public ApadDialog setNegativeButton(int textId, View.OnClickListener listerner) {
        _negativeButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        _negativeButton.setText(textId);
        // The spacer shows only if the positive button is already visible, so setPositiveButton
        // must be called first. Called in the other order, the spacer stays hidden even though
        // both buttons end up showing.
        if (getPositiveButtonVisible()) {
            this.findViewById(R.id.middleSpacer).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.middleSpacer).setVisibility(View.GONE);
        }
        _negativeButton.setOnClickListener(listerner);
        return this;
    }

    /**
     *   无文本按钮       
     *   @param listerner     点击事件
     *   @return     弹框
     */
    public ApadDialog setNegativeButton(View.OnClickListener listerner) {
        // Follows the same spacer rule as the text overload, while the button keeps the text from
        // the layout.
        _negativeButton.setVisibility(View.VISIBLE);
        this.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        if (getPositiveButtonVisible()) {
            this.findViewById(R.id.middleSpacer).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.middleSpacer).setVisibility(View.GONE);
        }
        _negativeButton.setOnClickListener(listerner);
        return this;
    }

    /**
     * Wraps setOnCancelListener so it can be chained. The listener runs when the dialog is
     * cancelled, for example with Back, and not on a plain dismiss().
     */
    public ApadDialog setOnDialogCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.setOnCancelListener(cancelListener);
        return this;
    }

    /**
     * Visibility is the only record of whether a positive button was set up; INVISIBLE and GONE
     * both count as absent.
     */
    private boolean getPositiveButtonVisible() {
        return _positiveButton.getVisibility() == View.VISIBLE;
    }
}
