/*
 * Shows a list of phone numbers in a positioned pop-up and writes the chosen number into a given
 * EditText. setData builds a PhoneNumListAdapter over the list and hands it
 * phoneNumOnclickHandler. Taps arrive as Messages whose what is the tapped view id and whose obj
 * is the tapped view. Picking a row fills the EditText and dismisses the dialog. Tapping delete
 * removes the number from the list and the database, refreshes the list, and dismisses once the
 * list is empty. setData must run before any tap, since the handler reads phoneNumList.
 */
package com.cmcc.mvpad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.ui.adapter.PhoneNumListAdapter;
import com.cmcc.mvpad.util.MyLogger;

import java.util.List;

public class PhoneListDialog extends Dialog {
    private ListView list;

    private List<String> phoneNumList;

    private EditText editText;

    private Context cxt;

    /**
     * x and y are written into the window's layout offsets, and touching outside the dialog closes
     * it.
     */
    public PhoneListDialog(Context context, EditText editText, int x, int y) {
        super(context, R.style.phoneNumListTheme);
        this.cxt = context;
        this.editText = editText;
        setContentView(R.layout.d_phone_num_list);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = x;
        layoutParams.y = y;
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        list = (ListView) findViewById(R.id.phone_list_view);
        MyLogger
                .getLogger()
                .d("&&&&&&&&&&&&&&&&&&&&&&&&&&&&& PhoneListDialog&&&&&&&&&&&&&&&&&&&&&&&&&&");
    }

    public PhoneListDialog setData(List<String> list) {
        phoneNumList = list;
        PhoneNumListAdapter phoneNumListAdapter = new PhoneNumListAdapter(cxt,
                phoneNumList, phoneNumOnclickHandler);
        this.list.setAdapter(phoneNumListAdapter);
        return this;
    }
    
    /**
     * Does nothing until setData has set an adapter; after that it tells the adapter its data
     * changed so the list redraws.
     */
    public void invalidate(){
        if(list != null ){
            if(list.getAdapter() != null){
                ((PhoneNumListAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private Handler phoneNumOnclickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj instanceof View) {
                View tappedView = (View) msg.obj;
                // The row position is recovered from the tapped view, so it indexes phoneNumList
                // only while the list and the adapter hold the same order.
                int position = list.getPositionForView(tappedView);
                String phoneNum = phoneNumList.get(position);
                switch (msg.what) {
                case R.id.phone_num_list_content:
                    MyLogger.getLogger().d(
                            "####################### phone_num_list_content ");
                    // editText may be null, in which case picking a number only closes the dialog.
                    if (null != PhoneListDialog.this.editText) {
                        PhoneListDialog.this.editText.setText(phoneNum);
                    }
                    PhoneListDialog.this.dismiss();
                    break;

                case R.id.phone_num_list_item_del:
                    MyLogger
                            .getLogger()
                            .d("####################### phone_num_list_item_del");
                    removeItem(phoneNum);
                    break;

                default:
                    break;
                }
            }
        }

    };

    /**
     * Removes only the first entry equal to the number, so duplicates stay, and null is ignored.
     * The break leaves the for-each right after the removal, because stepping on over a list that
     * was just changed would throw ConcurrentModificationException for standard lists.
     */
    public void removeItem(String deletePhoneNum) {
        if (deletePhoneNum != null) {
            for (String phoneNumInList : phoneNumList) {
                if (deletePhoneNum.equals(phoneNumInList)) {
                    phoneNumList.remove(phoneNumInList);
                    DatabaseImpl.getInstance(MVApplication.getInstance())
                            .deleteUserInfoByName(phoneNumInList);
                    invalidate();
                    if(phoneNumList.isEmpty())
                        this.dismiss();
                    break;
                }
            }
        }
    }
}
