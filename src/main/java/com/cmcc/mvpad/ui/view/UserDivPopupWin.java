/*
 * Builds the user panel that drops down below an anchor view: a radio group on the left picks a
 * page, and the right-hand container is emptied and refilled with a freshly inflated layout for
 * that page. The pages are play history, favorites, feedback and help, static and dynamic login,
 * register, account info, password change and reset, settings and orders. Every button goes
 * through one shared click listener. That listener either switches page through setupView, or
 * builds a request URL with getUrl and passes it to sendRequest. Each request runs as an
 * HttpBindingAsyncTask through Controller and returns a result map to its own Handler, which
 * updates GlobalSetting login state, the local database and the page. One instance is kept in
 * popWin; getInstance must be called first, with an Activity that is also a BaseActivity, because
 * init and every handler cast the static context.
 */
package com.cmcc.mvpad.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.model.History;
import com.cmcc.mvpad.model.UserInfo;
import com.cmcc.mvpad.net.Controller;
import com.cmcc.mvpad.net.HttpBindingAsyncTask;
import com.cmcc.mvpad.net.PlayHistroySaveAysncTask;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.sm.media.MediaUtils;
import com.cmcc.mvpad.ui.activity.BaseActivity;
import com.cmcc.mvpad.ui.activity.DemonstrateActivity;
import com.cmcc.mvpad.ui.adapter.UserDivAdapter;
import com.cmcc.mvpad.ui.dialog.ApadDialog;
import com.cmcc.mvpad.ui.dialog.PhoneListDialog;
import com.cmcc.mvpad.util.MyLogger;
import com.cmcc.mvpad.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PopupWindow shown through showAsDropDown(View, boolean). All pages share one right-hand
 * container, so only the page last built by setupView is on screen. Page view fields for pages not
 * shown still point at the view they had when last inflated, and handlers that arrive late write
 * into those views.
 */
public class UserDivPopupWin extends PopupWindow {

    /**
     * Row kinds passed to UserDivAdapter to choose its layout. setChangeEditStatus also uses them
     * to pick whose edit buttons change: 1 for history, 2 for favorites. Any other value, such as
     * the 0 passed by the tab listener, resets both pages.
     */
    public static final int USERDIV_TYPE_HISTORY = 1;
    public static final int USERDIV_TYPE_FAVORATE = 2;
    public static final int USERDIV_TYPE_HELPLIST = 3;
    public static final int USERDIV_TYPE_MYORDER = 4;

    protected MyLogger logger = MyLogger.getLogger();
    /**
     * Replaced on every getInstance call. The dialogs, toasts and page inflation of the single
     * shared popup follow the activity passed most recently, and every cast to BaseActivity below
     * depends on it.
     */
    public static Context context = null;
    /**
     * Loaded from the stored user-info row in init. loginHandler overwrites it from the auto-login
     * checkbox after a successful login.
     */
    public static boolean isAutoLogin = false;
    
    /**
     * Both are written at the end of setupView. showAsDropDown rebuilds currentViewId and compares
     * currentView with the page fields to decide which data to refresh.
     */
    private View currentView;
    private int currentViewId;
    /**
     * Re-inflated on every getInstance call. The constructor and init run only once, though, so
     * the popup's content and every view looked up in init come from the inflation made when
     * popWin was created.
     */
    private static View divUserView;

    private RadioGroup userdivGroup;
    private LinearLayout userdivRightView;
    private View palyHistoryView;
    private View favoriteView;
    private View userHelpView;
    private View userInfoView;
    private View modifypasswordView;
    private View registerView;
    private View dynamicloginView;
    private View staticLoginView;
    private RefreshListView palyHistory;
    private RefreshListView favorite;
    private View userSetView;
    private TextView countText;
    private ListView myOrderList;
    private View myOrderView;
    private UserDivAdapter playHistoryAdapter;
    private UserDivAdapter favoriteAdapter;
    private UserDivAdapter myOrderListAdapter;
    private RadioButton playHistoryBtn;
    private RadioButton myFavoriteBtn;
    private RadioButton myIdBtn;
    private RadioButton mySetBtn;
    private RadioButton helpBtn;
    private RadioGroup userHelpGroup1;
    private RadioGroup userHelpGroup2;
    private ListView helpList;
    private UserDivAdapter helpListAdapter;
    private View userHlepListView;
    private EditText dyEditText;
    private EditText loginPhoneNumEt;
    private View forgotPasswordView;
    /**
     * Select-all button on the favorites page. Its tag holds "true" or "false" for the select-all
     * state, and both the click listener and deleteBtnEnableHandler read and update it.
     */
    private Button isSelectAll = null;
    /**
     * Favorites from the last successful collect response. Its indexes line up with
     * favoriteAdapter's selection array, which the delete branch and favoriteItemClick rely on.
     * Logout resets it to null.
     */
    private ArrayList<Map<String, Object>> collectMapList;
    /**
     * Re-entry guard for checkedListener. Clearing the other group fires the listener again, and
     * this flag stops that nested call from changing reportType.
     */
    private Boolean changeGroup = false;
    private LinearLayout verinfo_layout = null;
    public static UserDivPopupWin popWin = null;
    /**
     * Latest text of the first new-password field, written by the modify-password and
     * forgot-password watchers. The repeat-field watchers compare against it, so it always
     * reflects whichever of those pages was typed in last.
     */
    private String newPassword = "";
    /**
     * Feedback category sent as &type= in the feedback URL. It stays at "1" until checkedListener
     * sees another option, so a report with no option touched uses "1".
     */
    private String reportType = "1";
    /**
     * Password for the login in flight. getUrl sets it for static login and registerHandler sets
     * it for the login after registering. loginHandler saves it to the database only when
     * auto-login is checked.
     */
    private String autoLoginPwd = "";
    private PhoneListDialog phoneListDialog;
    private List<String> phoneList;
    private Dialog logoutDialog = null;
    /**
     * Data index of the last clicked history row, derived from the list position in
     * onItemClickHistory.
     */
    private int mPlayIndex = 0;
    /**
     * Reused buffer that getAllEditText clears and refills on each call.
     */
    private ArrayList<EditText> arrEditText = new ArrayList<EditText>();
    /**
     * Captured when the register URL is built, so that registerHandler can log in with the same
     * phone number and password once the server accepts the registration.
     */
    private String register_phoneNo = "";
    private String register_passWord = "";
    /**
     * Feedback draft text. It is kept in a field because setupView re-inflates the help page on
     * every visit; the new EditText is filled from here, and userReportHandler clears it after a
     * successful submit.
     */
    private String user_option = "";
    /**
     * True while the first new-password field holds a valid password. It is shared by the
     * modify-password and forgot-password pages, and the repeat-field watchers require it before
     * accepting a match.
     */
    private boolean firstModifyIsRight = false;
    /**
     * The three register field checks are combined by checkRegiDynamicpObtainBtnEnable. The
     * get-code button on the register page is enabled only while all three are true.
     */
    private boolean registerEmailRight = false;
    private boolean registerPhoneNumRight = false;
    private boolean samePwdAndRight = false;
    /**
     * Set by getServerHistory and read when queryHistoryHandler later receives the response. It
     * lets a login-triggered fetch offer to continue playback while a pull-to-refresh does not.
     */
    private boolean showContinuePlayDiaFlg = false;
    DisplayMetrics dm = null;
    /**
     * Last playing-info entry from requestMutiPlayingHandler. When it is non-null, the marker on
     * the history page is shown.
     */
    private Map<String, Object> isPlaying = null;
    /**
     * Raw server play history from the last successful query. It is passed both to the
     * continue-play check and to PlayHistroySaveAysncTask.
     */
    private List<Object> playHistoryList = null;

    /**
     * Login type values appended as &loginType= by getUrl, and passed by getUrl to tell the static
     * login page apart from the dynamic one.
     */
    public static final String LOGIN_TYPE_STATIC = "1";

    public static final String LOGIN_TYPE_DYNAMIC = "2";

    /**
     * Page keys for setupView and getViewById. Each click and tab branch passes one of them to
     * choose which layout is inflated into the right-hand container.
     */
    public static final int SETUP_VIEW_ID = 0x0100;
    public static final int PLAY_HISTORY_ID = 0x0101;// 播放历史
    public static final int FAVORITE_ID = 0x0102;// 我的收藏
    public static final int USERID_ID = 0x0103;// 我的账号
    public static final int USERHELP_ID = 0x0104;// 帮助反馈
    public static final int STATIC_LOGIN_ID = 0x0105;// 静态登陆
    public static final int DYNAMIC_LOGIN_ID = 0x0106;// 动态登陆
    public static final int REGISER_ID = 0x0107;// 注册页面
    public static final int MODIFY_PWD_ID = 0x0108;// 修改密码
    public static final int USER_INFO_ID = 0x0109;// 用户信息
    public static final int HELP_LIST_ID = 0x010A;// 帮助列表
    public static final int USER_SET_ID = 0x010B;// 用户设置
    public static final int MYORDER_ID = 0x010C;// 我的订单
    public static final int FORGOT_PASSWORD = 0x010D;// 忘记密码

    /**
     * Request kinds used both by getUrl to validate and build a URL and by sendRequest to pick the
     * result handler. HTTP_TYPE_FORGORT_PASSWORD has two roles: in sendRequest it sends a code
     * request to dynamicPwdHandler, and in getUrl it builds the reset-password URL that is then
     * sent as HTTP_TYPE_RESET_PASSWORD.
     */
    public static final int HTTP_TYPE_DYNAMICPWD = 0x0000;// 请求动态密码
    public static final int HTTP_TYPE_REGISTER = 0x0001;// 注册
    public static final int HTTP_TYPE_LOGIN = 0x0002;// 登陆
    public static final int HTTP_TYPE_MODIFYPWD = 0x0003;// 修改密码
    public static final int HTTP_TYPE_LOGOUT = 0x0004;// 注销
    public static final int HTTP_TYPE_USER_REPORT = 0x0005;// 用户反馈
    public static final int HTTP_TYPE_FORGORT_PASSWORD = 0x0006;// 忘记密码获取验证码
    public static final int HTTP_TYPE_RESET_PASSWORD = 0x0007;// 重置密码

    /**
     * Message "what" values that deleteBtnEnableHandler accepts. The adapters receive that handler
     * through setHandler and report a change in row selection with one of these codes.
     */
    public static final int MSG_DELETE_HIS_ENABLED = 0x0259;
    public static final int MSG_DELETE_FAV_ENABLED = 0x025a;

    /**
     * Private, so instances come only from getInstance. The popup wraps its content size. init
     * reads the static context and divUserView, so getInstance assigns both before calling this.
     */
    private UserDivPopupWin(View v) {
        super(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        init();
    }
    
    /**
     * Each call resets the static context, inflater and divUserView, but constructs the popup only
     * the first time. Later calls reuse the same instance while inflating pages and showing
     * messages for the newly passed activity. The cast requires an Activity.
     */
    public static UserDivPopupWin getInstance(Context c) {
        context = c;
        inflater = ((Activity)context).getLayoutInflater();
        divUserView =  inflater.inflate(R.layout.w_userdiv, null);
        if (popWin == null) {
            popWin = new UserDivPopupWin(divUserView);
        }
        return popWin;
        
    }

    /**
     * Set by getInstance from the current activity; setupView uses it to inflate each page.
     */
    private static LayoutInflater inflater;

    /**
     * One-time setup, run from the constructor: find the tab buttons and container, read the
     * auto-login flag, configure touch and focus behaviour, add the version text, show the history
     * page, then start listening for tab changes. The listener is attached last, so the initial
     * setupView does not go through it.
     */
    public void init() {

        userdivGroup = (RadioGroup) divUserView.findViewById(R.id.userdiv_group);
        playHistoryBtn = (RadioButton) divUserView.findViewById(R.id.play_history);
        myFavoriteBtn = (RadioButton) divUserView.findViewById(R.id.favorite);
        myIdBtn = (RadioButton) divUserView.findViewById(R.id.userdiv_id);
        mySetBtn = (RadioButton) divUserView.findViewById(R.id.userdiv_set);
        helpBtn = (RadioButton) divUserView.findViewById(R.id.userdiv_help);
        userdivRightView = (LinearLayout) divUserView.findViewById(R.id.userdiv_rightcontent);
        // Display metrics must be read before showAppInfo, which picks its text size from
        // dm.density.
        dm = ((BaseActivity) context).getDevicesDisplayMetrics();
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The stored user-info map holds "isAutoLogin" as a string. Only the exact values "true"
        // and "false" change the static flag; a missing row or any other value leaves it as it
        // was.
        Map<String, Object> map = DatabaseImpl.getInstance(MVApplication.getInstance()).queryUserInfo();
        if (map != null) {
            String strAutoLogin = (String) map.get("isAutoLogin");
            if ("true".equals(strAutoLogin)) {
                isAutoLogin = true;
            } else if ("false".equals(strAutoLogin)) {
                isAutoLogin = false;
            }

        }
        // Focusable so the EditTexts on the login, register and feedback pages can receive the
        // keyboard. Outside-touchable, together with the background drawable below, lets
        // PopupWindow handle touches outside its bounds.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // set background
        Drawable win_bg = context.getResources().getDrawable(R.drawable.background_gray);
        this.setBackgroundDrawable(win_bg);
        // Dismisses on touches outside the popup. It returns false so that ordinary touches inside
        // still reach the page views.
        this.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    UserDivPopupWin.this.dismiss();
                }
                return false;
            }
        });
        
        // The version block is built once, here, into the fixed left-side layout. The history page
        // is then shown as the default right-hand content.
        showAppInfo();
        setupView(PLAY_HISTORY_ID);

        // Tab handler. Each branch shows its page and then leaves edit mode with view type 0. That
        // value matches neither USERDIV_TYPE constant, so setChangeEditStatus resets the edit
        // buttons of both the history and favorites pages when both have been inflated.
        userdivGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (playHistoryBtn.getId() == checkedId) {
                    setupView(PLAY_HISTORY_ID);
                    setChangeEditStatus(false, 0);
                }
                if (myFavoriteBtn.getId() == checkedId) {
                    setupView(FAVORITE_ID);
                    setChangeEditStatus(false, 0);
                    // Called after setupView so that favorite and favoriteView already point at
                    // the new page when collectHandler fills the list.
                    sendGetCollection();
                }
                if (myIdBtn.getId() == checkedId) {
                    // The account tab shows user info when GlobalSetting.isLogin is set, and
                    // otherwise the static login form.
                    if (GlobalSetting.isLogin) {
                        setupView(USER_INFO_ID);
                    } else {
                        setupView(STATIC_LOGIN_ID);
                    }
                    setChangeEditStatus(false, 0);
                }

                if (helpBtn.getId() == checkedId) {
                    setupView(USERHELP_ID);
                    setChangeEditStatus(false, 0);
                }
                if (mySetBtn.getId() == checkedId) {
                    setupView(USER_SET_ID);
                    setChangeEditStatus(false, 0);
                }

            }

        });

    }

    /**
     * Returns the view last inflated for the given page key. MYORDER_ID and FORGOT_PASSWORD have
     * no case, so currentView is null after those pages are shown.
     */
    public View getViewById(int viewId) {
        View view = null;
        switch (viewId) {
        case PLAY_HISTORY_ID:
            view = palyHistoryView;
            break;
        case FAVORITE_ID:
            view = favoriteView;
            break;
        case USERHELP_ID:
            view = userHelpView;
            break;
        case STATIC_LOGIN_ID:
            view = staticLoginView;
            break;
        case DYNAMIC_LOGIN_ID:
            view = dynamicloginView;
            break;
        case REGISER_ID:
            view = registerView;
            break;
        case USER_INFO_ID:
            view = userInfoView;
            break;
        case MODIFY_PWD_ID:
            view = modifypasswordView;
            break;
        case HELP_LIST_ID:
            view = userHlepListView;
            break;
        case USER_SET_ID:
            view = userSetView;
            break;
        }
        return view;
    }
    /**
     * Hides the keyboard for every EditText of the outgoing page, clears the container, then
     * inflates a fresh layout for viewId, wires its listeners and adds it. Because each visit
     * builds new views, field values typed earlier are lost, except the feedback draft kept in
     * user_option. Watchers and click handlers reach the views through the page fields reassigned
     * here.
     */
    public void setupView(int viewId) {
        // The EditTexts are collected before removeAllViews, while they are still attached, so
        // hideSoftInputFromWindow still gets their window token.
        ArrayList<EditText> editTextArray = getAllEditText(userdivRightView);
        for (EditText dt : editTextArray) {
            hideInputModule(dt);
        }
        userdivRightView.removeAllViews();
        switch (viewId) {
        case PLAY_HISTORY_ID:// 播放历史
            palyHistoryView = inflater.inflate(R.layout.w_userdiv_playhistory, null);
            palyHistory = (RefreshListView) palyHistoryView.findViewById(R.id.userdiv_palyhistory_list);
            palyHistoryView.findViewById(R.id.userdiv_palyhistory_edit).setOnClickListener(clickListener);
            palyHistoryView.findViewById(R.id.userdiv_palyhistory_cancel).setOnClickListener(clickListener);
            palyHistoryView.findViewById(R.id.userdiv_palyhistory_delete).setOnClickListener(clickListener);
            // Pull-to-refresh clears the logged-in local history (flag 1) and refetches it from
            // the server without the continue-play dialog. The list's refresh indicator is ended
            // by queryHistoryHandler or savePlayHisHandler.
            palyHistory.setonRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    DatabaseImpl.getInstance(MVApplication.getInstance()).deleteAllLoginHistory(1);
                    getServerHistory(false);
                }
            });
            
            // When logged in, the login prompt is hidden and the "playable only" filter checkbox
            // is shown. When logged out, the prompt's text link is wired so that it jumps to the
            // login page.
            if (GlobalSetting.isLogin) {
                palyHistoryView.findViewById(R.id.login_getplayhis).setVisibility(View.GONE);
                palyHistoryView.findViewById(R.id.userdiv_playhis_canplaysel).setVisibility(View.VISIBLE);
                palyHistoryView.findViewById(R.id.userdiv_playhis_canplaysel).setOnClickListener(clickListener);
            } else {
                palyHistoryView.findViewById(R.id.login_getplayhis).setVisibility(View.VISIBLE);
                palyHistoryView.findViewById(R.id.userdiv_playhis_canplaysel).setVisibility(View.GONE);
                palyHistoryView.findViewById(R.id.txt_getplayhis).setOnClickListener(clickListener);
            }

            // Fills the new list from the local database before the page is added, so the page
            // appears with data already bound.
            getLocalHistory();
            userdivRightView.addView(palyHistoryView);
            break;
        case FAVORITE_ID:
            favoriteView = inflater.inflate(R.layout.w_userdiv_favorite, null);
            favorite = (RefreshListView) favoriteView.findViewById(R.id.userdiv_favorite_list);
            favoriteView.findViewById(R.id.userdiv_favorite_cancel).setOnClickListener(clickListener);
            favoriteView.findViewById(R.id.userdiv_favorite_delete).setOnClickListener(clickListener);
            countText = (TextView)favoriteView.findViewById(R.id.userdiv_palyhistory_itemcount);
            isSelectAll = (Button) favoriteView.findViewById(R.id.userdiv_favorite_selectall);
            // Starts as "false" so that the first tap selects all favorites.
            isSelectAll.setTag("false");
            isSelectAll.setOnClickListener(clickListener);
            // Pull-to-refresh on favorites simply re-requests the list; collectHandler ends the
            // refresh indicator.
            favorite.setonRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    sendGetCollection();
                }
            });

            userdivRightView.addView(favoriteView);
            break;
        case USERHELP_ID:
            userHelpView = inflater.inflate(R.layout.w_userdiv_help, null);
            userHelpGroup1 = (RadioGroup) userHelpView.findViewById(R.id.radiogroup1);
            userHelpGroup2 = (RadioGroup) userHelpView.findViewById(R.id.radiogroup2);

            // Both option groups share checkedListener, which keeps at most one option checked
            // across the two groups and maps it to reportType.
            userHelpGroup1.setOnCheckedChangeListener(checkedListener);
            userHelpGroup2.setOnCheckedChangeListener(checkedListener);
            userHelpView.findViewById(R.id.userdiv_help_submitbtn).setOnClickListener(clickListener);

            userHelpView.findViewById(R.id.common_question).setOnClickListener(clickListener);
            userHelpView.findViewById(R.id.operate_explain).setOnClickListener(clickListener);

            EditText edit_user_optation = (EditText) userHelpView.findViewById(R.id.user_opinion);
            // Restores the draft kept from an earlier visit. The watcher below keeps user_option
            // in step with every edit.
            edit_user_optation.setText(user_option);
            edit_user_optation.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    user_option = s.toString();
                }
            });
            hideInputModule(edit_user_optation);
            userdivRightView.addView(userHelpView);
            break;
        case STATIC_LOGIN_ID:
            // Loads the saved phone numbers before the page is built, so the drop-down button can
            // list them at once.
            initLoginRecord();
            staticLoginView = inflater.inflate(R.layout.w_userdiv_staticlogin, null);
            staticLoginView.findViewById(R.id.dynamic_login_btn).setOnClickListener(clickListener);
            staticLoginView.findViewById(R.id.userdiv_staticlogin_loginbtn).setOnClickListener(clickListener);
            staticLoginView.findViewById(R.id.register_text).setOnClickListener(clickListener);
            staticLoginView.findViewById(R.id.forgot_password).setOnClickListener(clickListener);
            staticLoginView.findViewById(R.id.staticlogin_btn_phone_num_down_list).setOnClickListener(clickListener);
            loginPhoneNumEt = (EditText) staticLoginView.findViewById(R.id.userdiv_staticlogin_phonenum);

            // Shows the tick beside the account field when the text is a valid mobile number or
            // email address. It only changes the tick; login still validates in getUrl.
            loginPhoneNumEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String phoneNum = s.toString();
                    if (Utils.checkMobilePhone(phoneNum) || Utils.isEmail(phoneNum)) {
                        staticLoginView.findViewById(R.id.staticlogin_checked_phonenum).setVisibility(View.VISIBLE);
                    } else {
                        staticLoginView.findViewById(R.id.staticlogin_checked_phonenum).setVisibility(View.GONE);
                    }
                }
            });
            // Shows the password tick while Utils.checkPassword accepts the text. As with the
            // account field, getUrl repeats the check when login is pressed.
            EditText loginPassword = (EditText) staticLoginView.findViewById(R.id.userdiv_staticlogin_pwd);
            loginPassword.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    String passWord = s.toString();
                    if (Utils.checkPassword(passWord)) {
                        staticLoginView.findViewById(R.id.staticlogin_checked_password).setVisibility(View.VISIBLE);
                    } else {
                        staticLoginView.findViewById(R.id.staticlogin_checked_password).setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            hideInputModule(loginPhoneNumEt);
            userdivRightView.addView(staticLoginView);
            break;
        case DYNAMIC_LOGIN_ID:
            dynamicloginView = inflater.inflate(R.layout.w_userdiv_dynamiclogin, null);
            dynamicloginView.findViewById(R.id.static_login_btn).setOnClickListener(clickListener);
            dynamicloginView.findViewById(R.id.userdiv_dynamiclogin_getdynamicpwd).setOnClickListener(clickListener);
            dynamicloginView.findViewById(R.id.userdiv_dynamiclogin_loginbtn).setOnClickListener(clickListener);
            dynamicloginView.findViewById(R.id.dynamiclogin_btn_phone_num_down_list).setOnClickListener(clickListener);
            dyEditText = (EditText) dynamicloginView.findViewById(R.id.userdiv_dynamiclogin_phonenum);

            // Dynamic login accepts mobile numbers only. The get-code button is enabled exactly
            // while the tick is shown.
            dyEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String phoneUnm = s.toString();
                    if (Utils.checkMobilePhone(phoneUnm)) {
                        dynamicloginView.findViewById(R.id.dynamiclogin_checked_phonenum).setVisibility(View.VISIBLE);
                        dynamicloginView.findViewById(R.id.userdiv_dynamiclogin_getdynamicpwd).setEnabled(true);
                    } else {
                        dynamicloginView.findViewById(R.id.dynamiclogin_checked_phonenum).setVisibility(View.GONE);
                        dynamicloginView.findViewById(R.id.userdiv_dynamiclogin_getdynamicpwd).setEnabled(false);
                    }
                }
            });
            hideInputModule(dyEditText);
            userdivRightView.addView(dynamicloginView);
            break;
        case REGISER_ID:
            registerView = inflater.inflate(R.layout.w_userdiv_register, null);
            registerView.findViewById(R.id.static_login_text).setOnClickListener(clickListener);
            registerView.findViewById(R.id.userdiv_resister_getdynamicpwdbtn).setOnClickListener(clickListener);
            registerView.findViewById(R.id.userdiv_registerbtn).setOnClickListener(clickListener);
            EditText edt_register_email = (EditText) registerView.findViewById(R.id.userdiv_register_email);
            // Each register watcher updates its own flag and tick, then re-evaluates the get-code
            // button, so the button reflects all fields after any keystroke.
            edt_register_email.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String email = s.toString();
                    if (Utils.isEmail(email)) {
                        registerEmailRight = true;
                        registerView.findViewById(R.id.register_checked_email).setVisibility(View.VISIBLE);
                    } else {
                        registerEmailRight = false;
                        registerView.findViewById(R.id.register_checked_email).setVisibility(View.GONE);
                    }
                    checkRegiDynamicpObtainBtnEnable();
                }
            });
            EditText edt_register_phonenum = (EditText) registerView.findViewById(R.id.userdiv_register_phonenum);
            edt_register_phonenum.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String phoneUnm = s.toString();
                    if (Utils.checkMobilePhone(phoneUnm)) {
                        registerView.findViewById(R.id.register_checked_phonenum).setVisibility(View.VISIBLE);
                        registerPhoneNumRight = true;
                    } else {
                        registerView.findViewById(R.id.register_checked_phonenum).setVisibility(View.GONE);
                        registerPhoneNumRight = false;
                    }
                    checkRegiDynamicpObtainBtnEnable();
                }
            });
            final EditText edt_register_newPwd = (EditText) registerView.findViewById(R.id.userdiv_register_pwd);
            final EditText edt_register_againPwd = (EditText) registerView.findViewById(R.id.userdiv_register_pwdagain);

            // The first password field also re-checks the repeat field, because editing either
            // side can make or break the match. For example, "abc123" typed in both fields sets
            // samePwdAndRight to true; changing the first field to "abc124" sets it back to false
            // and disables the get-code button.
            edt_register_newPwd.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    if (Utils.checkPassword(s.toString())) {
                        registerView.findViewById(R.id.register_checked_pwd).setVisibility(View.VISIBLE);
                        if (s.toString().equals(edt_register_againPwd.getText().toString())) {
                            registerView.findViewById(R.id.register_checked_pwdagain).setVisibility(View.VISIBLE);
                            samePwdAndRight = true;
                        } else {
                            registerView.findViewById(R.id.register_checked_pwdagain).setVisibility(View.GONE);
                            samePwdAndRight = false;
                        }
                    } else {
                        registerView.findViewById(R.id.register_checked_pwd).setVisibility(View.GONE);
                        samePwdAndRight = false;
                    }
                    checkRegiDynamicpObtainBtnEnable();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            // Mirror of the first-field watcher. A valid repeat value counts only when it equals
            // the first field's current text.
            edt_register_againPwd.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    if (Utils.checkPassword(s.toString())) {
                        if (edt_register_newPwd.getText().toString().equals(s.toString())) {
                            registerView.findViewById(R.id.register_checked_pwdagain).setVisibility(View.VISIBLE);
                            samePwdAndRight = true;
                        } else {
                            registerView.findViewById(R.id.register_checked_pwdagain).setVisibility(View.GONE);
                            samePwdAndRight = false;
                        }
                    } else {
                        registerView.findViewById(R.id.register_checked_pwdagain).setVisibility(View.GONE);
                        samePwdAndRight = false;
                    }
                    checkRegiDynamicpObtainBtnEnable();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            hideInputModule((EditText) registerView.findViewById(R.id.userdiv_register_phonenum));
            userdivRightView.addView(registerView);
            break;
        case USER_INFO_ID:
            userInfoView = inflater.inflate(R.layout.w_userdiv_user_info, null);
            userInfoView.findViewById(R.id.userdiv_userinfo_logoutbtn).setOnClickListener(clickListener);
            userInfoView.findViewById(R.id.userdiv_moifypwd).setOnClickListener(clickListener);
            userInfoView.findViewById(R.id.userdiv_myorder).setOnClickListener(clickListener);
            userdivRightView.addView(userInfoView);
            TextView tvUserName = (TextView) userInfoView.findViewById(R.id.user_info_username);
            TextView tvPhoneNum = (TextView) userInfoView.findViewById(R.id.user_info_phonenum);
            // The user-name line is hidden when no email is known. For addresses in the one domain
            // tested here, the local part is formatted as a phone number and the domain is
            // appended back.
            if (GlobalSetting.curEmail != null) {
                if (GlobalSetting.curEmail.contains("@139.com")) {
                    String phoneNum = GlobalSetting.curEmail.split("@")[0];
                    tvUserName.setText(context.getString(R.string.layout_user_name) + " : "
                            + Utils.formatPhoneNum(phoneNum) + "@139.com");
                } else {
                    tvUserName.setText(context.getString(R.string.layout_user_name) + " : " + GlobalSetting.curEmail);
                }
            } else {
                tvUserName.setVisibility(View.GONE);
            }
            // The phone line is filled only when curPhoneNum is known; otherwise the layout's own
            // text stays.
            if (GlobalSetting.curPhoneNum != null) {
                tvPhoneNum.setText(context.getString(R.string.user_phonenum) + " : " + Utils.formatPhoneNum(GlobalSetting.curPhoneNum));
            }
            break;
        case HELP_LIST_ID:
            userHlepListView = inflater.inflate(R.layout.w_userdiv_helplist, null);
            helpList = (ListView) userHlepListView.findViewById(R.id.userdiv_help_list);
            // The help list is three fixed question and answer pairs from string resources. Each
            // row starts with its answer hidden, and itemClickListener toggles it.
            ArrayList<Map<String, Object>> helpListArray = new ArrayList<Map<String, Object>>();
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("question", context.getString(R.string.helplist_about));
            values.put("answer", context.getString(R.string.helplist_about_content));
            helpListArray.add(values);
            Map<String, Object> values1 = new HashMap<String, Object>();
            values1.put("question", context.getString(R.string.helplist_item1_question));
            values1.put("answer", context.getString(R.string.helplist_item1_answer));
            helpListArray.add(values1);
            Map<String, Object> values2 = new HashMap<String, Object>();
            values2.put("question", context.getString(R.string.helplist_item2_question));
            values2.put("answer", context.getString(R.string.helplist_item2_answer));
            helpListArray.add(values2);
            helpListAdapter = new UserDivAdapter(context, helpListArray, USERDIV_TYPE_HELPLIST, false);
            helpList.setAdapter(helpListAdapter);
            helpList.setOnItemClickListener(itemClickListener);
            userHlepListView.findViewById(R.id.userdiv_helplist_back).setOnClickListener(clickListener);
            userdivRightView.addView(userHlepListView);
            break;
        case MODIFY_PWD_ID:
            modifypasswordView = inflater.inflate(R.layout.w_userdiv_modify_password, null);
            final EditText newPwdEt = (EditText) modifypasswordView.findViewById(R.id.userdiv_modifypwd_newpwd);
            final EditText newPwdAgainEt = (EditText) modifypasswordView.findViewById(R.id.userdiv_modifypwd_newpwdagain);
            modifypasswordView.findViewById(R.id.userdiv_modifypwd_back).setOnClickListener(clickListener);
            // Records newPassword for the repeat watcher. The get-code button is enabled only when
            // this field is valid and already equals the repeat field. For example, "abc123"
            // followed by a repeat of "abc123" enables it, while a repeat of "abc12" keeps it
            // disabled.
            newPwdEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    newPassword = s.toString();
                    if (Utils.checkPassword(newPassword)) {
                        modifypasswordView.findViewById(R.id.userdiv_modifypwd_confirm1).setVisibility(View.VISIBLE);
                        firstModifyIsRight = true;
                        if (s.toString().equals(newPwdAgainEt.getText().toString())) {
                            modifypasswordView.findViewById(R.id.userdiv_modifypwd_confirm2).setVisibility(View.VISIBLE);
                            setModifyDynamicpObtainBtnEnable(true);
                        } else {
                            modifypasswordView.findViewById(R.id.userdiv_modifypwd_confirm2).setVisibility(View.GONE);
                            setModifyDynamicpObtainBtnEnable(false);
                        }
                    } else {
                        modifypasswordView.findViewById(R.id.userdiv_modifypwd_confirm1).setVisibility(View.GONE);
                        firstModifyIsRight = false;
                        modifypasswordView.findViewById(R.id.userdiv_modifypwd_confirm2).setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            newPwdAgainEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Accepts the repeat field only when newPassword is non-empty, equal to this
                    // text, and marked valid by firstModifyIsRight. An empty first field just
                    // disables the button and leaves the second tick as it was.
                    if (newPassword != null && newPassword.equals(s.toString()) && !("".equals(newPassword))
                            && firstModifyIsRight) {
                        modifypasswordView.findViewById(R.id.userdiv_modifypwd_confirm2).setVisibility(View.VISIBLE);
                        setModifyDynamicpObtainBtnEnable(true);
                    } else if ("".equals(newPassword)) {
                        setModifyDynamicpObtainBtnEnable(false);
                    } else {
                        modifypasswordView.findViewById(R.id.userdiv_modifypwd_confirm2).setVisibility(View.GONE);
                        setModifyDynamicpObtainBtnEnable(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            modifypasswordView.findViewById(R.id.userdiv_modifypwd_getdynamicpwdbtn).setOnClickListener(clickListener);
            modifypasswordView.findViewById(R.id.userdiv_modifypwdbtn).setOnClickListener(clickListener);
            hideInputModule((EditText) modifypasswordView.findViewById(R.id.userdiv_modifypwd_newpwd));
            userdivRightView.addView(modifypasswordView);
            break;
        case USER_SET_ID:
            userSetView = inflater.inflate(R.layout.w_userdiv_set, null);
            userSetView.findViewById(R.id.userdiv_layout_set_continueplay).setOnClickListener(clickListener);
            userSetView.findViewById(R.id.userdiv_layout_set_clearcache).setOnClickListener(clickListener);
            // The checkbox is made non-clickable so that taps reach the surrounding row. The row's
            // click branch toggles the box and saves the preference in one place.
            boolean continuePlayFlg = MyPreference.getInstance(context).getContinuePlayFlg();
            CheckBox continueplay_check = (CheckBox) userSetView.findViewById(R.id.userdiv_set_continueplay_check);
            continueplay_check.setClickable(false);
            continueplay_check.setChecked(continuePlayFlg);
            userdivRightView.addView(userSetView);
            break;
        case MYORDER_ID:
            myOrderView = inflater.inflate(R.layout.w_userdiv_myorderlist, null);
            myOrderView.findViewById(R.id.userdiv_myorderlist_back).setOnClickListener(clickListener);
            myOrderList = (ListView) myOrderView.findViewById(R.id.userdiv_myorder_list);
            // The order request starts before the page is attached; queryMyOrderHandler later
            // binds the result to myOrderList.
            getMyOrderData();
            userdivRightView.addView(myOrderView);
            break;
        case FORGOT_PASSWORD:
            forgotPasswordView = inflater.inflate(R.layout.w_userdiv_forgot_password, null);

            forgotPasswordView.findViewById(R.id.userdiv_forgot_password_get_code).setOnClickListener(clickListener);
            forgotPasswordView.findViewById(R.id.userdiv_forgot_password_code_next).setOnClickListener(clickListener);
            forgotPasswordView.findViewById(R.id.userdiv_forgot_password_over).setOnClickListener(clickListener);
            // Reuses dyEditText for the account field. After this page is shown, dyEditText points
            // here rather than at the dynamic-login field, until the dynamic-login page is
            // inflated again.
            dyEditText = (EditText) forgotPasswordView.findViewById(R.id.userdiv_forgot_password_phone_num);

            dyEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String phoneUnm = s.toString();
                    // The reset flow accepts a phone number or an email. The get-code button is
                    // enabled exactly while the account tick is shown.
                    if (Utils.checkMobilePhone(phoneUnm) || Utils.isEmail(phoneUnm)) {
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_password_checked_phonenum)
                                .setVisibility(View.VISIBLE);
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_password_get_code).setEnabled(true);
                    } else {
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_password_checked_phonenum)
                                .setVisibility(View.GONE);
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_password_get_code).setEnabled(false);
                    }
                }
            });

            final EditText newPasswordET = (EditText) forgotPasswordView
                    .findViewById(R.id.userdiv_forgot_input_new_pwd);
            final EditText newPasswordRepeatET = (EditText) forgotPasswordView
                    .findViewById(R.id.userdiv_forgot_confirm_pwd);
            // The login button on the reset page goes back to the static login page.
            forgotPasswordView.findViewById(R.id.forgetpsd_btn_login).setOnClickListener(clickListener);
            // Stores newPassword and firstModifyIsRight for the repeat watcher on this page.
            // Unlike the modify page, it changes no button itself.
            newPasswordET.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    newPassword = s.toString();
                    if (Utils.checkPassword(newPassword)) {
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_newpassword_checked_phonenum)
                                .setVisibility(View.VISIBLE);
                        firstModifyIsRight = true;
                    } else {
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_newpassword_checked_phonenum)
                                .setVisibility(View.GONE);
                        firstModifyIsRight = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            newPasswordRepeatET.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Enables the finish button only for a non-empty, valid first password that
                    // the repeat text equals. getUrl checks both fields again when the button is
                    // pressed.
                    if (newPassword != null && newPassword.equals(s.toString()) && !("".equals(newPassword))
                            && firstModifyIsRight) {
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_repeatpassword_checked_phonenum)
                                .setVisibility(View.VISIBLE);
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_password_over).setEnabled(true);
                    } else if ("".equals(newPassword)) {
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_password_over).setEnabled(false);
                    } else {
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_repeatpassword_checked_phonenum)
                                .setVisibility(View.GONE);
                        forgotPasswordView.findViewById(R.id.userdiv_forgot_password_over).setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            userdivRightView.addView(forgotPasswordView);
            break;
        }
        // Recorded after the switch, so getViewById sees the page fields that were just
        // reassigned.
        currentViewId = viewId;
        currentView = getViewById(viewId);
    }

    /**
     * One listener for every clickable view on every page, dispatched by view id. Page switches go
     * through setupView, and server actions go through getUrl and sendRequest.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            logger.e(">>>>UserDivPopupWin clickListener--onClick>>");
            switch (v.getId()) {
            case R.id.dynamiclogin_btn_phone_num_down_list:
                // The drop-down position comes from integer resources, read as strings and parsed.
                int xPos = Integer.parseInt(context.getResources().getString(
                        R.integer.user_dynamic_login_dialog_x));
                int yPos = Integer.parseInt(context.getResources().getString(
                        R.integer.user_dynamic_login_dialog_y));
                showPhoneListDialog(dyEditText, xPos, yPos);
                break;
            case R.id.forgetpsd_btn_login:
                setupView(STATIC_LOGIN_ID);
                break;
            case R.id.forgot_password:
                setupView(FORGOT_PASSWORD);
                break;
            case R.id.common_question:
                setupView(HELP_LIST_ID);
                break;
            case R.id.operate_explain:
                Map<String, Object> hashMap = new HashMap<String, Object>();
                // Opens DemonstrateActivity with type 2 through the activity's page navigation.
                hashMap.put("type", 2);
                ((BaseActivity) context).accessNextPage(hashMap, DemonstrateActivity.class, false);
                break;
            case R.id.userdiv_helplist_back:
                setupView(USERHELP_ID);
                break;
            case R.id.userdiv_playhis_canplaysel:
                // The clicked view is the checkbox itself, so its checked state has already
                // flipped when this runs. Checked restricts the list to records whose isSupport is
                // "1".
                CheckBox checkCanPlay = (CheckBox)palyHistoryView.findViewById(R.id.userdiv_playhis_canplaysel);
                boolean isCheck = checkCanPlay.isChecked();
                inflatPlayHis(isCheck);
                break;
            case R.id.static_login_btn:
            case R.id.static_login_text:
                setupView(STATIC_LOGIN_ID);
                break;
            case R.id.dynamic_login_btn:
                setupView(DYNAMIC_LOGIN_ID);
                break;
            case R.id.register_text:
                setupView(REGISER_ID);
                break;
            case R.id.userdiv_palyhistory_edit:
                setChangeEditStatus(true, USERDIV_TYPE_HISTORY);
                break;
            case R.id.userdiv_palyhistory_cancel:
                setChangeEditStatus(false, USERDIV_TYPE_HISTORY);
                break;
            case R.id.userdiv_palyhistory_delete:
                // Deletes the selected rows first, because deleteHistory reads the adapter's
                // selection, and then leaves edit mode.
                deleteHistory();
                setChangeEditStatus(false, USERDIV_TYPE_HISTORY);
                break;
            case R.id.userdiv_favorite_selectall:
                // The tag records the current select-all state. Tapping flips every row's
                // selection and swaps the label, and deleteBtnEnableHandler keeps the tag right
                // when rows are toggled one by one.
                if ("false".equals(isSelectAll.getTag())) {
                    setFavoriteAllSelect(true);
                    isSelectAll.setTag("true");
                    isSelectAll.setText(R.string.un_select_all);
                } else {
                    setFavoriteAllSelect(false);
                    isSelectAll.setTag("false");
                    isSelectAll.setText(R.string.select_all);
                }

                break;
            case R.id.userdiv_favorite_cancel:
                if (favoriteView != null) {
                    // This button doubles as the edit toggle. setCollectBtn writes its tag:
                    // "false" means not editing, so a tap enters edit mode, and any other tag
                    // leaves it.
                    if ("false".equals(favoriteView.findViewById(R.id.userdiv_favorite_cancel).getTag())) {
                        setChangeEditStatus(true, USERDIV_TYPE_FAVORATE);
                    } else {
                        setChangeEditStatus(false, USERDIV_TYPE_FAVORATE);
                    }
                }
                break;
            case R.id.userdiv_favorite_delete:
                // Joins the ids of the selected favorites with commas and drops the trailing
                // comma. For example, a selection of [true, false, true] over contentIds a, b, c
                // gives "a,c", and node ids are joined the same way. With nothing selected, a
                // message is shown instead of sending a request.
                boolean[] isSelects = favoriteAdapter.getIsSelect();
                StringBuilder nodeIdSB = new StringBuilder();
                StringBuilder contIdSB = new StringBuilder();
                if (collectMapList != null) {
                    for (int i = 0; i < isSelects.length; i++) {
                        if (isSelects[i]) {
                            String contentId = (String) collectMapList.get(i).get("contentId");
                            String nodeId = (String) collectMapList.get(i).get("nodeId");
                            contIdSB.append(contentId + ",");
                            nodeIdSB.append(nodeId + ",");
                        }
                    }
                    if (contIdSB.length() > 0 && nodeIdSB.length() > 0) {
                        contIdSB.deleteCharAt(contIdSB.length() - 1);
                        nodeIdSB.deleteCharAt(nodeIdSB.length() - 1);
                        sendCancelFavorite(contIdSB.toString(), nodeIdSB.toString());
                        setChangeEditStatus(false, USERDIV_TYPE_FAVORATE);
                    } else {
                        ((BaseActivity) context).showMsg(R.string.favorite_del);
                    }
                }
                break;
            case R.id.userdiv_resister_getdynamicpwdbtn:
                EditText et = (EditText) registerView.findViewById(R.id.userdiv_register_phonenum);
                String phoneNum = et.getText().toString();
                getDynamicPwd(phoneNum);
                // The get-code button is disabled at once and re-enabled 30000 ms later by
                // getdynamicpwdHandler, which uses msg.what as the button id and msg.obj as the
                // page view to search. The button is disabled even when getDynamicPwd rejects the
                // number.
                registerView.findViewById(R.id.userdiv_resister_getdynamicpwdbtn).setEnabled(false);
                Message msgResister = Message.obtain();
                msgResister.what = R.id.userdiv_resister_getdynamicpwdbtn;
                msgResister.obj = registerView;
                getdynamicpwdHandler.sendMessageDelayed(msgResister, 30000);
                break;
            case R.id.userdiv_dynamiclogin_getdynamicpwd:
                EditText dynamicLoginEt = (EditText) dynamicloginView.findViewById(R.id.userdiv_dynamiclogin_phonenum);
                String dynamicLoginPhoneNum = dynamicLoginEt.getText().toString();
                getDynamicPwd(dynamicLoginPhoneNum);
                dynamicloginView.findViewById(R.id.userdiv_dynamiclogin_getdynamicpwd).setEnabled(false);
                Message msgDynamiclogin = Message.obtain();
                msgDynamiclogin.what = R.id.userdiv_dynamiclogin_getdynamicpwd;
                msgDynamiclogin.obj = dynamicloginView;
                getdynamicpwdHandler.sendMessageDelayed(msgDynamiclogin, 30000);
                break;
            case R.id.staticlogin_btn_phone_num_down_list:
                int x = Integer.parseInt(context.getResources().getString(
                        R.integer.user_static_login_dialog_x));
                int y = Integer.parseInt(context.getResources().getString(
                        R.integer.user_static_login_dialog_y));
                showPhoneListDialog(loginPhoneNumEt, x, y);
                break;
            case R.id.userdiv_modifypwd_getdynamicpwdbtn:
                // The password-change page requests its code for the logged-in phone number, not
                // for typed input.
                getDynamicPwd(GlobalSetting.curPhoneNum);
                setModifyDynamicpObtainBtnEnable(false);
                Message msgModifypwd = Message.obtain();
                msgModifypwd.what = R.id.userdiv_modifypwd_getdynamicpwdbtn;
                msgModifypwd.obj = modifypasswordView;
                getdynamicpwdHandler.sendMessageDelayed(msgModifypwd, 30000);
                break;
            case R.id.userdiv_forgot_password_get_code:
                EditText accountInput = (EditText) forgotPasswordView
                        .findViewById(R.id.userdiv_forgot_password_phone_num);
                String account = accountInput.getText().toString();
                // Sent with type HTTP_TYPE_FORGORT_PASSWORD, which sendRequest routes to
                // dynamicPwdHandler exactly like an ordinary code request.
                getDynamicPwd(account, HTTP_TYPE_FORGORT_PASSWORD);
                forgotPasswordView.findViewById(R.id.userdiv_forgot_password_get_code).setEnabled(false);
                Message msgDynlogin = Message.obtain();
                msgDynlogin.what = R.id.userdiv_forgot_password_get_code;
                msgDynlogin.obj = forgotPasswordView;
                getdynamicpwdHandler.sendMessageDelayed(msgDynlogin, 30000);
                break;
            case R.id.userdiv_forgot_password_code_next:
                // Checks the account and the code locally only and sends nothing, then hides the
                // code step and shows the new-password step. The code is sent later with the reset
                // request.
                String DynamicPwd = ((EditText) forgotPasswordView.findViewById(R.id.userdiv_forgot_input_inv_code))
                        .getText().toString();
                String userName = ((EditText) forgotPasswordView.findViewById(R.id.userdiv_forgot_password_phone_num))
                        .getText()
                        .toString();
                if (userName == null || "".equals(userName)) {
                    ((BaseActivity) context).showMsg(R.string.error_username);
                    return;
                }
                if (!Utils.isEmail(userName) && !Utils.checkMobilePhone(userName)) {
                    ((BaseActivity) context).showMsg(R.string.account_format_err);
                    return;
                }

                if ("".equals(DynamicPwd)) {
                    ((BaseActivity) context).showMsg(R.string.dynamic_pwd_nul);
                    return;
                }

                forgotPasswordView.findViewById(R.id.layout_input_dyn_password).setVisibility(View.GONE);
                forgotPasswordView.findViewById(R.id.userdiv_layout_reset_password).setVisibility(View.VISIBLE);
                break;
            case R.id.userdiv_forgot_password_over:
                // The first getUrl call works as validation and shows a message on failure. When
                // it succeeds, a second call builds the URL again, and that URL is sent as a reset
                // request to forgotPwdHandler.
                if (getUrl(HTTP_TYPE_FORGORT_PASSWORD, null) != null) {
                    sendRequest(HTTP_TYPE_RESET_PASSWORD, getUrl(HTTP_TYPE_FORGORT_PASSWORD, null));
                }
                break;
            case R.id.userdiv_registerbtn:
                if (getUrl(HTTP_TYPE_REGISTER, null) != null) {
                    sendRequest(HTTP_TYPE_REGISTER, getUrl(HTTP_TYPE_REGISTER, null));
                }
                break;
            case R.id.userdiv_dynamiclogin_loginbtn:
                // getUrl returns null when validation fails, and sendRequest then sends nothing.
                sendRequest(HTTP_TYPE_LOGIN, getUrl(HTTP_TYPE_LOGIN, LOGIN_TYPE_DYNAMIC));
                break;
            case R.id.userdiv_staticlogin_loginbtn:
                sendRequest(HTTP_TYPE_LOGIN, getUrl(HTTP_TYPE_LOGIN, LOGIN_TYPE_STATIC));
                break;
            case R.id.userdiv_modifypwdbtn:
                if (getUrl(HTTP_TYPE_MODIFYPWD, null) != null) {
                    sendRequest(HTTP_TYPE_MODIFYPWD, getUrl(HTTP_TYPE_MODIFYPWD, null));
                }
                break;
            case R.id.userdiv_modifypwd_back:
            case R.id.userdiv_myorderlist_back:
                setupView(USER_INFO_ID);
                break;
            case R.id.txt_getplayhis:
                // Checking the account tab fires the tab listener when the tab changes. The
                // explicit setupView also covers the case where the tab was already checked and no
                // change event is fired.
                myIdBtn.setChecked(true);
                setupView(STATIC_LOGIN_ID);
                break;
            case R.id.userdiv_userinfo_logoutbtn:
                // Logout only opens a confirmation dialog here; the request itself is sent from
                // the dialog's positive button.
                sendRequest(HTTP_TYPE_LOGOUT, getUrl(HTTP_TYPE_LOGOUT, null));
                break;
            case R.id.userdiv_moifypwd:
                setupView(MODIFY_PWD_ID);
                break;
            case R.id.userdiv_help_submitbtn:
                if (getUrl(HTTP_TYPE_USER_REPORT, null) != null) {
                    logger.i("====" + getUrl(HTTP_TYPE_USER_REPORT, null));
                    sendRequest(HTTP_TYPE_USER_REPORT, getUrl(HTTP_TYPE_USER_REPORT, null));
                }
                break;
            case R.id.userdiv_layout_set_continueplay:
                CheckBox continueplay_check = (CheckBox) userSetView.findViewById(R.id.userdiv_set_continueplay_check);
                // Toggles the box and saves the new value to MyPreference together, so the stored
                // flag follows what the checkbox shows.
                if (continueplay_check.isChecked()) {
                    continueplay_check.setChecked(false);
                    MyPreference.getInstance(context).storeContinuePlayFlg(false);
                } else {
                    continueplay_check.setChecked(true);
                    MyPreference.getInstance(context).storeContinuePlayFlg(true);
                }
                break;
            case R.id.userdiv_layout_set_clearcache:
                ((BaseActivity) context).showDialog(Contants.DIALOG_TYPE_CLEARCACHE, null);
                break;
            case R.id.userdiv_myorder:
                setupView(MYORDER_ID);
                break;
            }

        }
    };

    /**
     * Enters or leaves edit mode. viewType picks whose buttons change, and for the history type
     * palyHistoryView must already exist. Afterwards both adapters, if present, are told the mode,
     * even when their page is not on screen. Leaving with a type other than history or favorites
     * resets both pages, but only when both views have been inflated.
     */
    public void setChangeEditStatus(boolean change, int viewType) {
    	logger.d(">>>>setChangeEditStatus change= "+change+", viewType =" + viewType);
        if (change) {
        	if (viewType == USERDIV_TYPE_HISTORY) {
        		logger.d(">>>>setChangeEditStatus change= viewType =1= USERDIV_TYPE_HISTORY");
                palyHistoryView.findViewById(R.id.userdiv_palyhistory_edit).setVisibility(View.GONE);
                palyHistoryView.findViewById(R.id.userdiv_palyhistory_delete).setVisibility(View.VISIBLE);
                palyHistoryView.findViewById(R.id.userdiv_palyhistory_cancel).setVisibility(View.VISIBLE);
            } else if (viewType == USERDIV_TYPE_FAVORATE) {
                setCollectBtn(favoriteView, change);
                favoriteView.findViewById(R.id.edit_group4).setVisibility(View.VISIBLE);
            }
        } else {
            if (viewType == USERDIV_TYPE_HISTORY) {
            	logger.d(">>>>setChangeEditStatus change= viewType =2= USERDIV_TYPE_HISTORY");
                palyHistoryView.findViewById(R.id.userdiv_palyhistory_edit).setVisibility(View.VISIBLE);
                palyHistoryView.findViewById(R.id.userdiv_palyhistory_delete).setVisibility(View.GONE);
                palyHistoryView.findViewById(R.id.userdiv_palyhistory_cancel).setVisibility(View.GONE);
            } else if (viewType == USERDIV_TYPE_FAVORATE) {
                setCollectBtn(favoriteView, change);
                favoriteView.findViewById(R.id.edit_group4).setVisibility(View.VISIBLE);
            }else if (favoriteView != null && palyHistoryView != null){
            	logger.d(">>>>setChangeEditStatus change= viewType =3= USERDIV_TYPE_HISTORY");
                palyHistoryView.findViewById(R.id.userdiv_palyhistory_edit).setVisibility(View.VISIBLE);
                palyHistoryView.findViewById(R.id.userdiv_palyhistory_delete).setVisibility(View.GONE);
                palyHistoryView.findViewById(R.id.userdiv_palyhistory_cancel).setVisibility(View.GONE);
                setCollectBtn(favoriteView, false);
            }
        }
        if (playHistoryAdapter != null) {
            // notifyDataChange tells each adapter whether to show selection controls. The
            // favorites adapter is also given the current collectMapList.
            playHistoryAdapter.notifyDataChange(change);
        }
        if (favoriteAdapter != null) {
            favoriteAdapter.notifyDataChange(change, collectMapList);
        }
    }

    /**
     * Shows or hides the select-all and delete buttons and writes the edit tag that clickListener
     * reads. When leaving edit mode, the select-all label is reset and the edit button is enabled
     * only while there is at least one favorite.
     */
    private void setCollectBtn(View v, boolean isEdit) {
        if (v != null) {
            if (isEdit) {
                v.findViewById(R.id.userdiv_favorite_selectall).setVisibility(View.VISIBLE);
                v.findViewById(R.id.userdiv_favorite_delete).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.userdiv_favorite_cancel)).setText(R.string.cancel);
                ((TextView) v.findViewById(R.id.userdiv_favorite_cancel)).setTag("true");
            } else {
                v.findViewById(R.id.userdiv_favorite_selectall).setVisibility(View.GONE);
                v.findViewById(R.id.userdiv_favorite_delete).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.userdiv_favorite_cancel)).setText(R.string.layout_edit);
                ((TextView) v.findViewById(R.id.userdiv_favorite_cancel)).setTag("false");
                ((TextView) v.findViewById(R.id.userdiv_favorite_selectall)).setText(R.string.select_all);
                if (collectMapList != null && collectMapList.size() > 0) {
                    v.findViewById(R.id.userdiv_favorite_cancel).setEnabled(true);
                } else {
                    v.findViewById(R.id.userdiv_favorite_cancel).setEnabled(false);
                }
            }
        }
    }

    /**
     * Adds one grey, centred TextView per info line to the version block. The text size is 14 by
     * default and 8 at density 1.5; any other density keeps 14.
     */
    private void showAppInfo() {
        verinfo_layout = (LinearLayout) divUserView.findViewById(R.id.userdiv_versioninfo);
        verinfo_layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;

        String[] info = new String[] {
                context.getString(R.string.app_name),
                context.getString(R.string.version_number) + "3.0.1",
                context.getString(R.string.date_issued) + GlobalSetting.online_time,
                context.getString(R.string.chinamobile),
                context.getString(R.string.version_own)
        };
        int textsize = 14;
        if (dm.density == 1.0f) {
            textsize = 14;
        } else if (dm.density == 1.5f) {
            textsize = 8;
        }
        int infoSize = info.length;
        TextView[] textInfo = new TextView[infoSize];
        for (int i = 0; i < infoSize; i++) {
            textInfo[i] = new TextView(context);
            textInfo[i].setTextColor(Color.rgb(142, 142, 142));
            textInfo[i].setTextSize(textsize);
            textInfo[i].setLayoutParams(textParams);
            textInfo[i].setText(info[i]);
            verinfo_layout.addView(textInfo[i]);
        }
    }

    /**
     * Makes the two option groups behave as one. For example, picking the improve-suggest option
     * in group 1 sets reportType to "2" and clears group 2. Clearing fires this listener again
     * with -1, which the checkedId test rejects, and changeGroup also blocks that nested call.
     */
    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group != null && checkedId > -1) {
                if (!changeGroup) {
                    if (group == userHelpGroup1) {
                        changeGroup = true;
                        userHelpGroup2.clearCheck();
                        switch (checkedId) {
                        case R.id.uerdiv_help_problem_report:
                            reportType = "1";
                            break;
                        case R.id.uerdiv_help_improve_suggest:
                            reportType = "2";
                            break;
                        case R.id.uerdiv_help_content_request:
                            reportType = "3";
                            break;
                        }
                        changeGroup = false;
                    }

                    if (group == userHelpGroup2) {
                        changeGroup = true;
                        userHelpGroup1.clearCheck();
                        switch (checkedId) {
                        case R.id.uerdiv_help_newcomer_message:
                            reportType = "4";
                            break;
                        case R.id.uerdiv_help_other:
                            reportType = "5";
                            break;
                        }
                        changeGroup = false;
                    }
                }
            }
        }
    };

    /**
     * Re-enables the get-code button after its 30000 ms wait. It only looks for the id inside the
     * page view stored in msg.obj, so a page that has since been re-inflated is unaffected.
     */
    Handler getdynamicpwdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                ((View) msg.obj).findViewById(msg.what).setEnabled(true);
            }
        }
    };

    /**
     * Accepts a mobile number or an email address, otherwise shows an error. The value is appended
     * to the code URL as phoneNum and sent as HTTP_TYPE_DYNAMICPWD.
     */
    private void getDynamicPwd(String phoneNum) {
        if (!Utils.checkMobilePhone(phoneNum) && !Utils.isEmail(phoneNum)) {
            ((BaseActivity) context).showMsg(R.string.phone_num_err);
        } else {
            sendRequest(HTTP_TYPE_DYNAMICPWD, GlobalSetting.sendDynPwdUrl + "&phoneNum=" + phoneNum);
        }
    }

    /**
     * Same check as above, but the caller picks the request type and therefore the result handler.
     */
    private void getDynamicPwd(String phoneNum, int type) {
        if (!Utils.checkMobilePhone(phoneNum) && !Utils.isEmail(phoneNum)) {
            ((BaseActivity) context).showMsg(R.string.phone_num_err);
        } else {
            sendRequest(type, GlobalSetting.sendDynPwdUrl + "&phoneNum=" + phoneNum);
        }
    }

    /**
     * Validates the fields of the current page and builds the request URL. On any failure it shows
     * a message and returns null, which sendRequest treats as "send nothing". Each case reads
     * views from its page field, so it must run while that page has been inflated.
     * HTTP_TYPE_DYNAMICPWD and HTTP_TYPE_RESET_PASSWORD return null here.
     */
    private String getUrl(int urlType, String loginStyle) {
        String url = null;
        switch (urlType) {
        case HTTP_TYPE_DYNAMICPWD:
            break;
        // Builds the reset URL from the new password, the code and the typed account. Both
        // password fields must pass checkPassword and match.
        case HTTP_TYPE_FORGORT_PASSWORD:

            EditText newPasswordET = (EditText) forgotPasswordView.findViewById(R.id.userdiv_forgot_input_new_pwd);
            // This local variable hides the newPassword field, so the watchers' copy is not used
            // here.
            String newPassword = newPasswordET.getText().toString();
            EditText newPasswordRepeatET = (EditText) forgotPasswordView.findViewById(R.id.userdiv_forgot_confirm_pwd);
            String newPasswordRepeat = newPasswordRepeatET.getText().toString();

            if (!Utils.checkPassword(newPassword) || !Utils.checkPassword(newPasswordRepeat)) {
                ((BaseActivity) context).showMsg(R.string.layout_input_err_pwd);
                break;
            }
            if (!newPassword.equals(newPasswordRepeat)) {
                ((BaseActivity) context).showMsg(R.string.layout_different_pwd);
                break;
            }
            String DynamicPwd = ((EditText) forgotPasswordView.findViewById(R.id.userdiv_forgot_input_inv_code))
                    .getText().toString();
            String account = ((EditText) forgotPasswordView.findViewById(R.id.userdiv_forgot_password_phone_num))
                    .getText()
                    .toString();
            // The app UUID string is appended directly after the encryptKey value.
            url = GlobalSetting.setNewPwdUrl + "&newPassword=" + newPassword + "&dynamicCode=" + DynamicPwd
                    + "&encryptKey=" + GlobalSetting.encryptKey + Utils.getAppUUID() + "&ua="
                    + "samsung_gt-p7510_android"
                    + "&phoneNum=" + account;
            break;
        case HTTP_TYPE_RESET_PASSWORD:
            break;
        case HTTP_TYPE_REGISTER:
            EditText regEmail = (EditText) registerView.findViewById(R.id.userdiv_register_email);
            EditText regPhoneNumEt = (EditText) registerView.findViewById(R.id.userdiv_register_phonenum);
            String strEmail = regEmail.getText().toString();
            String regphoneNum = regPhoneNumEt.getText().toString();
            if (!Utils.isEmail(strEmail)) {
                ((BaseActivity) context).showMsg(R.string.email_err);
                break;
            } else {
                if (!Utils.checkMobilePhone(regphoneNum)) {
                    ((BaseActivity) context).showMsg(R.string.phone_num_err);
                    break;
                } else {
                    EditText regPwdEt = (EditText) registerView.findViewById(R.id.userdiv_register_pwd);
                    EditText regPwdAgainEt = (EditText) registerView.findViewById(R.id.userdiv_register_pwdagain);
                    String regPwd = regPwdEt.getText().toString();
                    String regPwdAgain = regPwdAgainEt.getText().toString();
                    if (!Utils.checkPassword(regPwd) || !Utils.checkPassword(regPwdAgain)) {
                        ((BaseActivity) context).showMsg(R.string.layout_input_err_pwd);
                        break;
                    }
                    if (!regPwd.equals(regPwdAgain)) {
                        ((BaseActivity) context).showMsg(R.string.layout_different_pwd);
                        break;
                    }

                    EditText regDynamicPwdEt = (EditText) registerView.findViewById(R.id.userdiv_register_dynamicpwd);
                    String regDynamicPwd = regDynamicPwdEt.getText().toString();
                    if ("".equals(regDynamicPwd)) {
                        ((BaseActivity) context).showMsg(R.string.dynamic_pwd_nul);
                        break;
                    } else {
                        // The phone number and password are saved only once every register check
                        // has passed, for registerHandler's automatic login.
                        register_phoneNo = regphoneNum;
                        register_passWord = regPwd;
                        url = GlobalSetting.registerURL + "&phoneNum=" + regphoneNum + "&password=" + regPwd
                                + "&dynamicCode=" + regDynamicPwd + "&email=" + strEmail;
                    }
                }
            }
            break;
        case HTTP_TYPE_LOGIN:
            // For the login type, loginStyle must be LOGIN_TYPE_STATIC or LOGIN_TYPE_DYNAMIC; any
            // other value returns null.
            if (loginStyle.equals(LOGIN_TYPE_STATIC)) {
                EditText loginPhoneNumEt = (EditText) staticLoginView.findViewById(R.id.userdiv_staticlogin_phonenum);
                String loginPhoneNum = loginPhoneNumEt.getText().toString();
                if (!Utils.checkMobilePhone(loginPhoneNum) && !Utils.isEmail(loginPhoneNum)) {
                    ((BaseActivity) context).showMsg(R.string.phone_email_err);
                } else {
                    EditText loginPwdEt = (EditText) staticLoginView.findViewById(R.id.userdiv_staticlogin_pwd);
                    String loginPwd = loginPwdEt.getText().toString();
                    if (!Utils.checkPassword(loginPwd)) {
                        ((BaseActivity) context).showMsg(R.string.layout_input_err_pwd);
                        break;
                    }
                    if (loginPwd != null || ("".equals(loginPwd))) {
                        // Kept so that loginHandler can store it for auto-login if the server
                        // accepts this login.
                        autoLoginPwd = loginPwd;
                        url = GlobalSetting.loginURL + "&phoneNum=" + loginPhoneNum + "&password=" + loginPwd
                                + "&loginType=" + loginStyle + Utils.getAppUUID() + "&ua="+"samsung_gt-p7510_android";
                    } else {
                        ((BaseActivity) context).showMsg(R.string.pwd_nul);
                    }
                }

            } else if (loginStyle.equals(LOGIN_TYPE_DYNAMIC)) {
                // Dynamic login requires a mobile number and a non-empty code, and sends the code
                // in the password parameter.
                EditText loginPhoneNumEt = (EditText) dynamicloginView.findViewById(R.id.userdiv_dynamiclogin_phonenum);
                String loginPhoneNum = loginPhoneNumEt.getText().toString();
                if (!Utils.checkMobilePhone(loginPhoneNum)) {
                    ((BaseActivity) context).showMsg(R.string.phone_num_err);
                } else {
                    EditText loginPwdEt = (EditText) dynamicloginView.findViewById(R.id.userdiv_dynamiclogin_dynamicpwd);
                    String loginPwd = loginPwdEt.getText().toString();
                    if ("".equals(loginPwd)) {
                        ((BaseActivity) context).showMsg(R.string.dynamic_pwd_nul);
                        break;
                    }
                    if (loginPwd != null) {
                        url = GlobalSetting.loginURL + "&phoneNum=" + loginPhoneNum + "&password=" + loginPwd
                                + "&loginType=" + loginStyle + Utils.getAppUUID() + "&ua="+"samsung_gt-p7510_android";
                    } else {
                        ((BaseActivity) context).showMsg(R.string.pwd_nul);
                    }
                }
            }
            break;
        case HTTP_TYPE_LOGOUT:
            // Logout needs no input; the fixed URL only serves as the non-null signal sendRequest
            // checks before opening the confirmation dialog.
            url = GlobalSetting.logoutURL;
            break;
        case HTTP_TYPE_USER_REPORT:
            EditText userOpinionEt = (EditText) userHelpView.findViewById(R.id.user_opinion);
            // The opinion is URL-encoded before the empty check; an empty text encodes to empty
            // and is rejected.
            String userOpinion = URLEncoder.encode(userOpinionEt.getText().toString());

            EditText helpPhoneNumEt = (EditText) userHelpView.findViewById(R.id.user_phonenum);
            String helpPhoneNum = helpPhoneNumEt.getText().toString();

            EditText userEmailEt = (EditText) userHelpView.findViewById(R.id.user_email);
            String userEmail = userEmailEt.getText().toString();

            if (userOpinion == null || "".equals(userOpinion)) {
                ((BaseActivity) context).showMsg(R.string.layout_user_option_nul);
                break;
            } else {
                // Phone and email are optional: each is checked only when non-empty.
                if (helpPhoneNum != null && !"".equals(helpPhoneNum) && !Utils.checkMobilePhone(helpPhoneNum)) {
                    ((BaseActivity) context).showMsg(R.string.phone_num_err);
                    break;
                } else {
                    if (userEmail != null && !"".equals(userEmail) && !Utils.isEmail(userEmail)) {
                        ((BaseActivity) context).showMsg(R.string.layout_email_err);
                        break;
                    } else {

                        // The email is URL-encoded here, and the opinion was encoded above;
                        // reportType comes from checkedListener.
                        url = GlobalSetting.feedBackURL + "&type=" + reportType + "&email=" + URLEncoder.encode(userEmail)
                                + "&content=" + userOpinion + "&encryptKey=" + GlobalSetting.encryptKey + Utils.getAppUUID() + "&ua="+"samsung_gt-p7510_android";
                    }
                }
            }
            break;
        case HTTP_TYPE_MODIFYPWD:
            EditText modifyPwdEt = (EditText) modifypasswordView.findViewById(R.id.userdiv_modifypwd_newpwd);
            String modifyPwd = modifyPwdEt.getText().toString();
            EditText modifyPwdAgainEt = (EditText) modifypasswordView.findViewById(R.id.userdiv_modifypwd_newpwdagain);
            String modifyPwdAgain = modifyPwdAgainEt.getText().toString();
            EditText modifyDynamicPwdEt = (EditText) modifypasswordView.findViewById(R.id.userdiv_modifypwd_dynamicpwd);
            String modifyDynamicPwd = modifyDynamicPwdEt.getText().toString();
            // Both new-password fields must pass checkPassword, must match, and need a non-empty
            // code before the change URL is built.
            if (!Utils.checkPassword(modifyPwd) || !Utils.checkPassword(modifyPwdAgain)) {
                ((BaseActivity) context).showMsg(R.string.layout_input_err_pwd);
                break;
            } else if (!modifyPwd.equals(modifyPwdAgain)) {
                ((BaseActivity) context).showMsg(R.string.layout_different_pwd);
                break;
            } else {
                if ("".equals(modifyDynamicPwd)) {
                    ((BaseActivity) context).showMsg(R.string.dynamic_pwd_nul);
                    break;
                } else {
                    url = GlobalSetting.setNewPwdUrl + "&newPassword=" + modifyPwd + "&dynamicCode=" + modifyDynamicPwd
                            + "&encryptKey=" + GlobalSetting.encryptKey + Utils.getAppUUID() + "&ua="+"samsung_gt-p7510_android";
                }
            }
            break;
        }
        return url;
    }

    /**
     * The positive button sends the logout request to logoutHandler. Both buttons dismiss through
     * the logoutDialog field, which sendRequest assigns before show, so this dialog must be
     * created through sendRequest.
     */
    private Dialog createLogoutDialog() {
        return new ApadDialog(context).setIcon()
                .setMessage(context.getString(R.string.confirm_logout))
                .setTitles(context.getString(R.string.layout_logout))
                .setPositiveButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Controller.getInstance().execute(
                                new HttpBindingAsyncTask(logoutHandler, HttpBindingAsyncTask.GET, GlobalSetting.logoutURL,
                                        HttpBindingAsyncTask.CACHE_TYPE_ACTION));
                        logoutDialog.dismiss();
                    }
                }).setNegativeButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                    }
                });
    }

    /**
     * Sends nothing when url is null. Otherwise each type maps to its result handler, except
     * logout, which opens the confirmation dialog and leaves the request to that dialog.
     */
    private void sendRequest(int type, String url) {
        if (url != null) {
            switch (type) {
            case HTTP_TYPE_DYNAMICPWD:
                Controller.getInstance().execute(
                        new HttpBindingAsyncTask(dynamicPwdHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION));
                break;
            case HTTP_TYPE_FORGORT_PASSWORD:
                Controller.getInstance().execute(
                        new HttpBindingAsyncTask(dynamicPwdHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION));
                break;
            case HTTP_TYPE_RESET_PASSWORD:
                Controller.getInstance().execute(
                        new HttpBindingAsyncTask(forgotPwdHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION));
                break;
            case HTTP_TYPE_REGISTER:
                Controller.getInstance().execute(
                        new HttpBindingAsyncTask(registerHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION));
                break;
            case HTTP_TYPE_LOGIN:
                Controller.getInstance().execute(
                        new HttpBindingAsyncTask(loginHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION));
                break;
            case HTTP_TYPE_MODIFYPWD:
                Controller.getInstance().execute(
                        new HttpBindingAsyncTask(modifyPwdHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION));
                break;
            case HTTP_TYPE_LOGOUT:
                logoutDialog = this.createLogoutDialog();
                logoutDialog.show();
                break;
            case HTTP_TYPE_USER_REPORT:
                logger.e("=========url=============" + url);
                Controller.getInstance().execute(
                        new HttpBindingAsyncTask(userReportHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION));
                break;
            }
        }
    }

    /**
     * Requires a configured, non-empty favorites URL. An empty encryptKey shows the login prompt
     * instead of sending. The progress dialog is turned off for this background fetch.
     */
    private void sendGetCollection() {
        logger.e("=====sendGetCollection=======");
        if (GlobalSetting.favoriteListUrl != null && !"".equals(GlobalSetting.favoriteListUrl)) {
            if (!"".equals(GlobalSetting.encryptKey)) {
                String url = GlobalSetting.favoriteListUrl + "&encryptKey=" + GlobalSetting.encryptKey + Utils.getAppUUID() + "&ua="+"samsung_gt-p7510_android";
                logger.e("=========url=============" + url);
                HttpBindingAsyncTask collectionTask = new HttpBindingAsyncTask(collectHandler, HttpBindingAsyncTask.GET,
                        url, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
                collectionTask.setProcessDialogShow(false);
                Controller.getInstance().execute(collectionTask);
            } else {
                ((BaseActivity) context).showMsg(R.string.login_msg);
            }
        }

    }

    /**
     * Marks every favorite row selected or unselected at once and redraws the list. It does
     * nothing before the first collect response has created the adapter.
     */
    private void setFavoriteAllSelect(boolean isSelect) {
        if (favoriteAdapter != null) {
            favoriteAdapter.setIsSelect(isSelect);
            favoriteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Public entry for logging in with stored credentials as a static login (type 1) without a
     * progress dialog. The result goes to autoLoginHandler, which updates global state and history
     * but does not change the pages.
     */
    public void sendAutoLoginRequest(String phoneNum, String pwd) {
        String url = GlobalSetting.loginURL + "&phoneNum=" + phoneNum + "&password=" + pwd + "&loginType=1"
                + Utils.getAppUUID() + "&ua="+"samsung_gt-p7510_android";
        HttpBindingAsyncTask autoLoginTask = new HttpBindingAsyncTask(autoLoginHandler, HttpBindingAsyncTask.GET, url,
                HttpBindingAsyncTask.CACHE_TYPE_ACTION);
        autoLoginTask.setProcessDialogShow(false);
        Controller.getInstance().execute(autoLoginTask);
    }

    /**
     * Rebuilds a page on every show. With isShowLogin, the account tab is checked and the static
     * login page is shown. Otherwise the last page is re-inflated and its data refreshed: server
     * history when logged in, local history when not, or the favorites list. The popup opens 5
     * pixels below the anchor.
     */
    public void showAsDropDown(View anchor, boolean isShowLogin) {
        if (isShowLogin) {
            myIdBtn.setChecked(true);
            setupView(STATIC_LOGIN_ID);
        } else {
            setupView(currentViewId);
            // setupView has just reassigned the page fields, so this comparison is true exactly
            // when the last page was history.
            if (currentView == palyHistoryView) {
            	if (GlobalSetting.isLogin) {
            		getServerHistory(false);
            	} else {
            		getLocalHistory();
            	}
            	
            } else if (currentView == favoriteView) {
                sendGetCollection();
            }
        }
       
        super.showAsDropDown(anchor, 0, 5);
    }

    /**
     * On a "true" result, the session key and login flag are cleared, the stored user row and
     * logged-in history (flag 1) are deleted, cached favorites are dropped, and the login page is
     * shown. Otherwise the server's message, if any, is shown.
     */
    private Handler logoutHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
            if (hashMap != null) {
                logger.i("====" + hashMap.toString());
                if ("true".equals(hashMap.get("result"))) {
                    GlobalSetting.encryptKey = "";
                    GlobalSetting.isLogin = false;
                    DatabaseImpl.getInstance(MVApplication.getInstance()).deleteUserInfo();
                    DatabaseImpl.getInstance(MVApplication.getInstance()).deleteAllLoginHistory(1);
                    ((BaseActivity) context).showMsg(R.string.layout_logout_suc);
                    collectMapList = null;
                    setupView(STATIC_LOGIN_ID);
                } else if (hashMap.get("message") != null) {
                    ((BaseActivity) context).showMsg((String) hashMap.get("message"));
                }
            }

        };
    };

    /**
     * Reports the outcome of a code request. A failure with the resultCode tested here opens the
     * DIALOG_TYPE_BIND_PHONENUM dialog instead of the generic failure message.
     */
    private Handler dynamicPwdHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
            if (hashMap != null) {
                logger.i("====" + hashMap.toString());
                if ("true".equals(hashMap.get("result"))) {
                    ((BaseActivity) context).showMsg(R.string.dynamic_pwd_suc);
                } else {
                    String responseCode = (String) hashMap.get("resultCode");
                    if ("0001".equals(responseCode)) {
                        ((BaseActivity) context).showDialog(Contants.DIALOG_TYPE_BIND_PHONENUM);
                    } else {
                        ((BaseActivity) context).showMsg(R.string.dynamic_pwd_fal);
                    }
                }
            }
        };
    };

    /**
     * After a successful registration, logs in at once with the stored phone number and password
     * as a static login. loginHandler then reads the auto-login checkbox from the last inflated
     * static login view.
     */
    private Handler registerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
            if (hashMap != null) {
                logger.i("====" + hashMap.toString());
                if ("true".equals(hashMap.get("result"))) {
                    ((BaseActivity) context).showMsg(R.string.register_suc);
                    autoLoginPwd = register_passWord;
                    String url = GlobalSetting.loginURL + "&phoneNum=" + register_phoneNo + "&password="
                            + register_passWord + "&loginType=" + LOGIN_TYPE_STATIC + Utils.getAppUUID() + "&ua="+"samsung_gt-p7510_android";
                    Controller.getInstance().execute(
                            new HttpBindingAsyncTask(loginHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION));
                } else if (hashMap.get("message") != null) {
                    ((BaseActivity) context).showMsg((String) hashMap.get("message"));
                }
            }
        }
    };

    /**
     * On success, global state is updated in this order: auto-login choice, phone and email, saved
     * credentials, session key, then the login flag. Only after that does it switch to the
     * user-info page and fetch server history with the continue-play dialog allowed. On failure,
     * isLogin is cleared and the server's message or the binding dialog is shown.
     */
    private Handler loginHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            boolean isGetPlayHis = false;
            Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
            if (hashMap != null) {
                if ("true".equals(hashMap.get("result"))) {
                    CheckBox cb = (CheckBox) staticLoginView.findViewById(R.id.userdiv_staticlogin_logincb);
                    isAutoLogin = cb.isChecked();
                    GlobalSetting.curPhoneNum = (String) hashMap.get("phoneNum");
                    GlobalSetting.curEmail = (String) hashMap.get("email");
                    // The credentials are saved only when the box is checked; unchecking it does
                    // not remove a row saved earlier.
                    if (isAutoLogin) {
                        ContentValues contentValues = new ContentValues();
                        // Always row id "1", so each save overwrites the single stored user.
                        contentValues.put("_id", "1");
                        contentValues.put("phoneNum", GlobalSetting.curPhoneNum);
                        contentValues.put("password", autoLoginPwd);
                        contentValues.put("isAutoLogin", "true");
                        DatabaseImpl.getInstance(MVApplication.getInstance()).saveOrupdateUserInfo(contentValues);
                    }
                    GlobalSetting.encryptKey = (String) hashMap.get("encryptKey");
                    if (hashMap.get("message") != null) {
                        ((BaseActivity) context).showMsg((String) hashMap.get("message"));
                    }

                    GlobalSetting.isLogin = true;
                    isGetPlayHis = true;
                    setupView(USER_INFO_ID);// 跳转至用户信息页
                    getServerHistory(isGetPlayHis);//去服务器查询播放历史
                    
                    // Records the user name and server time of this login through
                    // saveOrUpdateUserLoginInfo.
                    UserInfo user = new UserInfo();
                    user.setUserName(GlobalSetting.curPhoneNum);
                    user.setLoginTime(Utils.getServerTime());
                    DatabaseImpl.getInstance(MVApplication.getInstance()).saveOrUpdateUserLoginInfo(user);

                } else {
                    GlobalSetting.isLogin = false;
                    String responseCode = (String) hashMap.get("resultCode");
                    // For the resultCode tested here, the account typed on the static login page
                    // is kept as curEmail before the binding dialog opens. Every other code shows
                    // the server's message when there is one.
                    if ("0001".equals(responseCode)) {
                        EditText loginPhoneNumEt = (EditText) staticLoginView
                                .findViewById(R.id.userdiv_staticlogin_phonenum);
                        String email = loginPhoneNumEt.getText().toString();
                        GlobalSetting.curEmail = email;
                        ((BaseActivity) context).showDialog(Contants.DIALOG_TYPE_BIND_PHONENUM);
                    } else if ("0002".equals(responseCode)) {
                        if (hashMap.get("message") != null) {
                            ((BaseActivity) context).showMsg((String) hashMap.get("message"));
                        }
                    } else {
                        if (hashMap.get("message") != null) {
                            ((BaseActivity) context).showMsg((String) hashMap.get("message"));
                        }
                    }
                }
                logger.i("====" + hashMap.toString());
            }
        }
    };

    /**
     * On success, shows the confirmation and returns to the user-info page. On failure, shows the
     * server's message if present.
     */
    private Handler modifyPwdHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
            if (hashMap != null) {
                logger.i("====" + hashMap.toString());
                if ("true".equals(hashMap.get("result"))) {
                    ((BaseActivity) context).showMsg(R.string.modify_pwd_suc);
                    setupView(USER_INFO_ID);
                } else if (hashMap.get("message") != null) {
                    ((BaseActivity) context).showMsg((String) hashMap.get("message"));
                }
            }
        }
    };
    
    /**
     * On success only a message is shown, and the reset page stays open.
     */
    private Handler forgotPwdHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
            if (hashMap != null) {
                logger.i("====" + hashMap.toString());
                if ("true".equals(hashMap.get("result"))) {
                    ((BaseActivity) context).showMsg(R.string.modify_pwd_suc);
                } else if (hashMap.get("message") != null) {
                    ((BaseActivity) context).showMsg((String) hashMap.get("message"));
                }
            }
        }
    };

    /**
     * This response uses the key "msg", not "message". The feedback draft and its field are
     * cleared only when the result is "true" and a msg is present.
     */
    private Handler userReportHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
            if (hashMap != null) {
                if ("true".equals(hashMap.get("result"))) {
                    if (hashMap.get("msg") != null) {
                        ((BaseActivity) context).showMsg((String) hashMap.get("msg"));
                        user_option = "";
                        EditText edit_user_optation = (EditText) userHelpView.findViewById(R.id.user_opinion);
                        edit_user_optation.setText(user_option);
                    }
                } else if (hashMap.get("msg") != null) {
                    ((BaseActivity) context).showMsg((String) hashMap.get("msg"));
                }
                logger.i("====" + hashMap.toString());
            }
        }
    };

    /**
     * Opens a history entry. For example, list position 1 maps to data index 0. Duration and
     * position are parsed from the row, and the type is 2 when paramUrl has isLive=1, otherwise 1.
     * Video and content-set categories go to requestPlay, the three frequency categories open the
     * detail dialog with contentId, and any other category does nothing. The popup is dismissed in
     * every case.
     */
    private AdapterView.OnItemClickListener onItemClickHistory = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logger.d("----onItemClickHistory----position= "+position);
            mPlayIndex = position - 1;
            ArrayList<Map<String, Object>> listMap = playHistoryAdapter.getListMap();
            Map<String, Object> historyItem = listMap.get(mPlayIndex);
            String paramUrl = (String) historyItem.get("paramUrl");
            logger.d("############### paramUrl = "+paramUrl);
            
            long duration = 0;
            long playPosition = 0;
            if (historyItem.containsKey("duration")) {
                duration = Long.parseLong(historyItem.get("duration").toString());
                logger.d("############### duration = "+duration);
            }
            if (historyItem.containsKey("playPosition")) {
                playPosition = Long.parseLong(historyItem.get("playPosition").toString());
                logger.d("############### duration = "+duration);
            }
            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("isDarma", false);
            requestMap.put("playUrl", paramUrl);
            requestMap.put("playPosition", playPosition);
            requestMap.put("duration", duration);

            int type = 1;
            String isLive = Utils.getValue(paramUrl, "isLive");
            logger.d("############### isLive = "+isLive);
            if (isLive != null && isLive.equals("1")) {
                type = 2;
            }
        	
        	String category = (String)historyItem.get("category");
        	String contentId = (String)historyItem.get("contentId");
            logger.d("############### category = "+category);
            logger.d("############### contentId = "+contentId);
            if (Contants.CATEGORY_FOR_VIDEO.equals(category) || Contants.CATEGORY_FOR_CONTENTSET.equals(category)) {
            	if(context instanceof BaseActivity){
                    ((BaseActivity)context).requestPlay(paramUrl, requestMap, type, true);
                }
            } else if(Contants.CATEGORY_FOR_FREQUENCY.equals(category) || Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET.equals(category) || 
            		Contants.CATEGORY_FOR_FREQUENCY_LIVE.equals(category)) {
            	requestMap.put("contentId", contentId);
            	   ((BaseActivity)context).showDetailDialog(null,requestMap);
            } 
            popWin.dismiss();

        }

    };

    /**
     * Toggles the clicked help row's answer between shown and hidden.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (v.findViewById(R.id.userdiv_helplist_answer).isShown()) {
                v.findViewById(R.id.userdiv_helplist_answer).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.userdiv_helplist_answer).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Uses position - 1 to index collectMapList, and opens only rows whose isSupport is "1". A
     * leading quote is stripped from urlPath before contId and currentNodeId are appended and the
     * URL is formatted for the detail dialog.
     */
    private AdapterView.OnItemClickListener favoriteItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (collectMapList != null) {
                Map<String, Object> map = collectMapList.get(position - 1);
                if (map != null && context instanceof BaseActivity) {
                    if ("1".equals(map.get("isSupport"))) {
                        BaseActivity activity = (BaseActivity) context;
                        Map<String, Object> contentMap = new HashMap<String, Object>();
                        contentMap.put("contentId", map.get("contentId"));
                        contentMap.put("nodeId", map.get("nodeId"));
                        contentMap.put("contentName", map.get("name"));
                        String contentUrl = (String) map.get("urlPath");
                        if(contentUrl != null && contentUrl.startsWith("'")){
                        	contentUrl = contentUrl.replaceFirst("'", "");
                        }
                        contentUrl = Utils.fomartRequestUrl(contentUrl + "&contId="
                                + contentMap.get("contentId") + "&currentNodeId=" + contentMap.get("nodeId"));
                        contentMap.put("contentUrl", contentUrl);
                        activity.showDetailDialog(null, contentMap);
                    }

                }
            }
        }

    };

    /**
     * Handles only what == 1. On a "true" result, the list is stored, and the adapter is created
     * once and refreshed afterwards. The adapter and item listener are bound again, edit mode is
     * reset, and the count text is set. Otherwise the server's msg is shown.
     */
    private Handler collectHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                if ("true".equals((String) map.get("result"))) {
                    collectMapList = (ArrayList<Map<String, Object>>) map.get("collcetions");
                    if (favoriteAdapter == null) {
                        favoriteAdapter = new UserDivAdapter(context, collectMapList,
                                USERDIV_TYPE_FAVORATE, false);
                        favoriteAdapter.setHandler(deleteBtnEnableHandler);
                    } else {
                        favoriteAdapter.notifyDataChange(false, collectMapList);
                    }
                    logger.e("========collectMapList=========" + collectMapList.size());
                    logger.e("========favoriteAdapter=========" + favoriteAdapter.getCount());
                    if (favorite != null) {
                        favorite.setAdapter(favoriteAdapter);
                        favorite.setOnItemClickListener(favoriteItemClick);
                        setCollectBtn(favoriteView, false);
                        if(collectMapList != null &&  countText != null){
                        	 countText.setText(context.getString(R.string.common)+collectMapList.size()
     		                        +context.getString(R.string.strip));
                        }
                        
                    }
                } else {
                    ((BaseActivity) context).showMsg((String) map.get("msg"));
                }
                // The refresh indicator is ended after both success and failure.
                favorite.onRefreshComplete();
                break;
            }
        }
    };

    /**
     * On success, shows the server's message and fetches the favorites list again, so the removed
     * items disappear.
     */
    Handler cancelFavoriteHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                if ("true".equals((String) map.get("result"))) {
                    ((BaseActivity) context).showMsg((String) map.get("msg"));
                    sendGetCollection();
                } else {
                    ((BaseActivity) context).showMsg((String) map.get("msg"));
                }
                break;
            }
        }
    };

    /**
     * contIds and nodeIds are comma-joined lists in the same order, built by the favorites delete
     * branch.
     */
    private void sendCancelFavorite(String contIds, String nodeIds) {
        String url = GlobalSetting.favoriteCancelUrl + "&contId=" + contIds + "&nodeId=" + nodeIds
                + "&encryptKey=" + GlobalSetting.encryptKey + Utils.getAppUUID() + "&ua="+"samsung_gt-p7510_android";
        logger.e("=========url=============" + url);
        HttpBindingAsyncTask cancelFavoriteTask = new HttpBindingAsyncTask(cancelFavoriteHandler, HttpBindingAsyncTask.GET,
                url, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
        Controller.getInstance().execute(cancelFavoriteTask);
    }

    /**
     * Silent counterpart of loginHandler: it sets the user globals and login flag and fetches
     * server history with the continue-play dialog allowed. It shows no message and changes no
     * page; on failure it only clears isLogin.
     */
    private Handler autoLoginHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
            if (hashMap != null) {
                if ("true".equals(hashMap.get("result"))) {
                    GlobalSetting.curPhoneNum = (String) hashMap.get("phoneNum");
                    GlobalSetting.curEmail = (String) hashMap.get("email");
                    GlobalSetting.encryptKey = (String) hashMap.get("encryptKey");
                    hashMap.get("message");
                    GlobalSetting.isLogin = true;
                    getServerHistory(true);
                } else {
                    GlobalSetting.isLogin = false;
                    if (hashMap.get("message") != null) {
                        hashMap.get("message");
                    }
                }
            }
        }
    };
    
    /**
     * Stores whether the continue-play dialog may be offered, for queryHistoryHandler to read, and
     * fetches server history with no progress dialog.
     */
    private void getServerHistory(boolean showDialogFlg) {
    	showContinuePlayDiaFlg = showDialogFlg;
        String requestUrl = Utils.fomartRequestUrl(GlobalSetting.queryHistoryUrl);
        logger.d(">>>>queryHistoryUrl requestUrl = "+requestUrl);
        HttpBindingAsyncTask queryHistoryTask = new HttpBindingAsyncTask(queryHistoryHandler, HttpBindingAsyncTask.GET, requestUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
        queryHistoryTask.setProcessDialogShow(false);
        Controller.getInstance().execute(queryHistoryTask);
    
    }
    
    /**
     * Handles only what == 1. An empty or "false" result falls back to local history and ends the
     * refresh. Otherwise the server list is taken, the continue-play dialog is offered if allowed,
     * and the list is handed to PlayHistroySaveAysncTask. Its completion reaches
     * savePlayHisHandler, which reloads the local view.
     */
    Handler queryHistoryHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
        	logger.d(">>>>queryHistoryHandler msg = "+msg.toString());
        	switch (msg.what) {
				case 1:
					Map<String, Object> queryHistoryResulMap = (Map<String, Object>)msg.obj;
					String result = "";
					if (queryHistoryResulMap.containsKey("result")) {
						result = (String)queryHistoryResulMap.get("result");
					}
					if (!"".equals(result) && !"false".equals(result)) {
						if (queryHistoryResulMap.containsKey("playHistoryList")) {
							playHistoryList = (List<Object>)queryHistoryResulMap.get("playHistoryList");
						}
						
						if (playHistoryList != null) {
							int i = 0;
							// The count is capped at 100, but the cap only feeds the i > 0 test
							// below; the whole list is still saved.
							if (playHistoryList.size() > 100) {
								i = 100;
							} else {
								i = playHistoryList.size();
							}
							
							boolean isContinuePlayDiaFlg = MyPreference.getInstance(context).getContinuePlayFlg();
							// The dialog needs three things together: at least one entry, a fetch
							// that allowed it, and the user's continue-play preference turned on.
							if (i > 0 && showContinuePlayDiaFlg && isContinuePlayDiaFlg) {
								toShowPlayContinueDialog(playHistoryList);
							}
						}
						
						// If the response had no playHistoryList key, the list from the previous
						// query is saved again.
						PlayHistroySaveAysncTask task = new PlayHistroySaveAysncTask(playHistoryList, savePlayHisHandler);
						Controller.getInstance().executePlayHistoryTask(task);
					} else {
						getLocalHistory();
						palyHistory.onRefreshComplete();
					}
                    break;

                default:
                    break;
			}

        }
    };
    
    /**
     * Runs after the server history has been saved locally: rebuilds the history list from the
     * database and ends the refresh indicator.
     */
    private Handler savePlayHisHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
        	logger.d(">>>>queryHistoryHandler msg = "+msg.toString());
        	switch (msg.what) {
				case 1:
					getLocalHistory();
					palyHistory.onRefreshComplete();
                    break;

                default:
                    break;
			}

        }
    };

    /**
     * The literals 0 and 3 are passed as the request method and cache type. The URL always has
     * content, so the emptiness test never stops the request.
     */
    public void getMyOrderData() {
        String requestUrl = GlobalSetting.orderListUrl + "&" + "encryptKey=" +GlobalSetting.encryptKey+ Utils.getAppUUID() + "&" + "ua=" + "samsung_gt-p7510_android";
        if(!"".equals(requestUrl)){
            HttpBindingAsyncTask myOrderListTask = new HttpBindingAsyncTask(queryMyOrderHandler, 0, requestUrl, 3);
            Controller.getInstance().execute(myOrderListTask);
        }
        
    }
    
    /**
     * Reads the order list from the "productLost" key; setMyOrderData turns a missing list into an
     * empty one.
     */
    Handler queryMyOrderHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
        	logger.d(">>>>queryMyOrderHandler msg = "+msg.toString());
        	switch (msg.what) {
				case 1:
					Map<String, Object> queryMyorderResulMap = (Map<String, Object>)msg.obj;
					ArrayList<Map<String, Object>> vlist = (ArrayList<Map<String, Object>>) queryMyorderResulMap.get("productLost");
					setMyOrderData(vlist);
                    break;

                default:
                    break;
			}

        }
    };

    /**
     * Binds rows to the history list with a new adapter each time. It sets the count text, enables
     * the edit button only for a non-empty list, and resets the buttons to non-edit mode. The
     * delete button stays disabled until deleteBtnEnableHandler reports a selection. A null list
     * is shown as empty.
     */
    private void setPlayHistoryData(ArrayList<Map<String, Object>> vlist) {
        if (vlist == null) {
            vlist = new ArrayList<Map<String, Object>>();
        }
        int nCount = vlist.size();
        TextView txtCount = (TextView) palyHistoryView.findViewById(R.id.userdiv_palyhistory_itemcount);
        txtCount.setText(context.getString(R.string.common)+nCount+context.getString(R.string.strip));
        Button btnEdit = (Button)palyHistoryView.findViewById(R.id.userdiv_palyhistory_edit);
        if (nCount == 0) {
        	btnEdit.setEnabled(false);
        } else {
        	btnEdit.setEnabled(true);
        }
        playHistoryAdapter = new UserDivAdapter(context, vlist, USERDIV_TYPE_HISTORY, false);
        playHistoryAdapter.setHandler(deleteBtnEnableHandler);
        palyHistory.setAdapter(playHistoryAdapter);
        palyHistory.setOnItemClickListener(onItemClickHistory);
        palyHistoryView.findViewById(R.id.userdiv_palyhistory_edit).setVisibility(View.VISIBLE);
        palyHistoryView.findViewById(R.id.userdiv_palyhistory_delete).setVisibility(View.GONE);
        palyHistoryView.findViewById(R.id.userdiv_palyhistory_delete).setEnabled(false);
        palyHistoryView.findViewById(R.id.userdiv_palyhistory_cancel).setVisibility(View.GONE);
    }
    
    private void setMyOrderData(ArrayList<Map<String, Object>> vlist) {
        if (vlist == null) {
            vlist = new ArrayList<Map<String, Object>>();
        }
        myOrderListAdapter = new UserDivAdapter(context, vlist, USERDIV_TYPE_MYORDER, false);
        myOrderList.setAdapter(myOrderListAdapter);

    }

    
    /**
     * Loads history for the current login state (flag 1 when logged in, 0 otherwise) and maps each
     * record to a row. The label is empty for live items (isLive=1), the finished text when
     * duration equals position (for example 5400 and 5400), and the formatted position otherwise.
     */
    private void getLocalHistory() {
        IDatabase database = DatabaseImpl.getInstance(MVApplication.getInstance());
        List<History> playRecordList = database.queryHistoryGroupByOrderBy(GlobalSetting.isLogin == true ? 1 : 0);
        ArrayList<Map<String, Object>> vlist = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < playRecordList.size(); i++) {
            History rec = playRecordList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("contentId", rec.getContentId());
            map.put("category", rec.getCategory());
            map.put("name", rec.getPlayName());
            map.put("paramUrl", rec.getParamUrl());
            map.put("playPosition", rec.getPlayPosition());
            if (Utils.getValue(rec.getParamUrl(), "isLive").equals("1")) {
                map.put("playPosition2", "");
            } else {
            	if (rec.getDuration() == rec.getPlayPosition()) {
					map.put("playPosition2", context.getString(R.string.play_finished));
				} else {
					map.put("playPosition2", MediaUtils.stringForTime2(rec.getPlayPosition()));
				}
            }
            map.put("duration", rec.getDuration());
            map.put("platform", rec.getPlatform());
            map.put("isSupport", rec.getIsSupport());
            vlist.add(map);
        }
        setPlayHistoryData(vlist);
    }

    /**
     * Deletes the selected history rows locally. A row whose paramUrl carries parentContentId
     * removes every record of that set; other rows are removed by contentId. When logged in, the
     * multi-screen ids of removed records are collected, for example "11,12,", and sent to the
     * server, whose handler refetches the list. When logged out, the local list is reloaded at
     * once.
     */
    private void deleteHistory() {
    	logger.d(">>>>>>>>>> deleteHistory = isLogin = "+(GlobalSetting.isLogin == true ? 1 : 0));
    	boolean[] isSelect = playHistoryAdapter.getIsSelect();
        ArrayList<Map<String, Object>> listMap = playHistoryAdapter.getListMap();
        IDatabase database = DatabaseImpl.getInstance(MVApplication.getInstance());
        String ids = "";
        for (int i = 0; i < listMap.size(); i++) {
            if (isSelect[i]) {
                String paramUrl = (String) listMap.get(i).get("paramUrl");
                String contentId = Utils.getValue(paramUrl, "contentId");
                logger.d(">>>>>>deleteHistory>>>> paramUrl = "+paramUrl);
                String parentContentId = Utils.getValue(paramUrl, "parentContentId");
                logger.d(">>>>>>>>>> parentContentId = "+parentContentId);
                if (parentContentId != null && !"".equals(parentContentId)) {
					
					//查询出数据库中的这个内容集的所有内容
					if (GlobalSetting.isLogin) {
						// The ids of every record in the set are read before the set is deleted,
						// because the delete would leave nothing to read.
						List<History> historyList = database.queryAllHistoryOrderBy(GlobalSetting.isLogin == true ? 1 : 0, parentContentId);
                        for (History history : historyList) {
                            String id = history .getMultiScreenPlayId();
                            logger.d("history.getContentId() "+history .getContentId()+" id = "+id);
                            if (id != null && !"".equals(id)) {
                                ids += (id+",");
                            }
                        }
					}
					
					logger.d(">>>>>>>>>> 删除数据库整个内容集内容 = parentContentId ="+parentContentId);
					database.deleteHistoryByParentContentId(GlobalSetting.isLogin == true ? 1 : 0, parentContentId);//删除数据库整个内容集内容
				} else {
					if (GlobalSetting.isLogin) {//如果登录中则id用于传给服务器删除
						
						// When logged in, the server-side id is read from the record before the
						// local delete below removes it.
						String id = database.queryHistoryByContentId(GlobalSetting.isLogin == true ? 1 : 0, contentId)
		                		.getMultiScreenPlayId();
		                if (id != null && !"".equals(id)) {
							ids += (id+",");
						}
					}
					
					logger.d(">>>>>>>>>> 删除点播、直播=contentId ="+contentId);
					database.deleteHistoryByContentId(GlobalSetting.isLogin == true ? 1 : 0, contentId);//删除点播、直播，根据contentId
				}
            }

        }
        if (GlobalSetting.isLogin) {
            if (GlobalSetting.isLogin && !"".equals(ids)) {
                String requestUrl = Utils.fomartRequestUrl(GlobalSetting.removeHistoryUrl+"&ids="+ids);
                logger.d(">>>>removeHistoryUrl requestUrl = "+requestUrl);
                HttpBindingAsyncTask removeHistoryTask = new HttpBindingAsyncTask(removeHistoryHandler, HttpBindingAsyncTask.GET, requestUrl, HttpBindingAsyncTask.CACHE_TYPE_ACTION);
                Controller.getInstance().execute(removeHistoryTask);
            }
        } else {
            getLocalHistory();
        }
    }

    /**
     * Shows the server's msg, or an empty message when the key is missing, and then fetches server
     * history again without the continue-play dialog.
     */
    Handler removeHistoryHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
        	logger.d(">>>>removeHistoryHandler msg = "+msg.toString());
        	switch (msg.what) {
				case 1:
					Map<String, Object> removeHistoryResulMap = (Map<String, Object>)msg.obj;
					String message = "";
					if (removeHistoryResulMap.containsKey("msg")) {
						message = (String)removeHistoryResulMap.get("msg");
					}
					((BaseActivity)context).showMsg(message);
					getServerHistory(false);//重新获取历史列表
                    break;

                default:
                    break;
			}

        }
    };


    /**
     * Hides the soft keyboard using the field's window token, so it acts only while the field is
     * attached.
     */
    private void hideInputModule(EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }
    
    /**
     * Returns the shared arrEditText after clearing and refilling it, so the list a caller holds
     * is overwritten by the next call.
     */
    private ArrayList<EditText> getAllEditText(View views) {
        if (arrEditText == null) {
            arrEditText = new ArrayList<EditText>();
        } else {
            arrEditText.clear();
        }
        getInnerEditText(views);
        return arrEditText;
    }

    /**
     * Depth-first search that descends only into LinearLayout, RelativeLayout and FrameLayout,
     * including their subclasses. EditTexts inside any other kind of container are not collected.
     */
    private void getInnerEditText(View v) {
        if (v!= null) {
            if (v instanceof EditText) {
                arrEditText.add((EditText) v);
            } else if (v instanceof LinearLayout || v instanceof RelativeLayout || v instanceof FrameLayout) {
                int viewCount = ((ViewGroup) v).getChildCount();
                for (int i = 0; i < viewCount; i++) {
                    View vChild = ((ViewGroup) v).getChildAt(i);
                    getInnerEditText(vChild);
                }
            }
        }
    }

    /**
     * Hides the keyboard of the static-login account field, whatever the target field is. Shows
     * nothing when no saved phone numbers exist. A dialog already on screen gets the new data;
     * otherwise a new one opens at x, y, bound to textView.
     */
    private void showPhoneListDialog(EditText textView,int x,int y) {
    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginPhoneNumEt.getWindowToken(), 0);
        if (phoneList != null && !phoneList.isEmpty()) {
            if (phoneListDialog != null && phoneListDialog.isShowing()) {
                phoneListDialog.setData(phoneList);
            } else {
                phoneListDialog = new PhoneListDialog(context,textView,x,y).setData(phoneList);
                phoneListDialog.show();
            }
        }

    }

    /**
     * Loads the saved login names used by the phone-number drop-down; the static login page calls
     * it on every visit.
     */
    private void initLoginRecord() {
        phoneList = DatabaseImpl.getInstance(MVApplication.getInstance()).queryAllUserLoginInfo();
    }

    /**
     * Toggles the get-code button of the password-change page; modifypasswordView must be
     * inflated.
     */
    private void setModifyDynamicpObtainBtnEnable(boolean enabled) {
        modifypasswordView.findViewById(R.id.userdiv_modifypwd_getdynamicpwdbtn).setEnabled(enabled);
    }

    /**
     * The register get-code button is enabled only while the email, phone and matching passwords
     * are all valid.
     */
    private void checkRegiDynamicpObtainBtnEnable() {
        if (registerEmailRight && registerPhoneNumRight && samePwdAndRight) {
            registerView.findViewById(R.id.userdiv_resister_getdynamicpwdbtn).setEnabled(true);
        } else {
            registerView.findViewById(R.id.userdiv_resister_getdynamicpwdbtn).setEnabled(false);
        }
    }
    /**
     * Public static login using whatever the current static login page holds, with the same
     * validation as the login button.
     */
    public void userLogin() {
        sendRequest(HTTP_TYPE_LOGIN, getUrl(HTTP_TYPE_LOGIN, LOGIN_TYPE_STATIC));
    }
    
    /**
     * Shows the playing marker on the history page when the response carries an "isPlaying" map,
     * and hides it otherwise.
     */
    private Handler requestMutiPlayingHandler = new Handler(){
        public void handleMessage(Message msg) { 
            switch (msg.what) {

                    case 1:
                        Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
                        isPlaying = (Map<String, Object>) hashMap.get("isPlaying");
                        if (isPlaying != null) {
                            palyHistoryView.findViewById(R.id.muti_playing).setVisibility(View.VISIBLE);
                        } else {
                            palyHistoryView.findViewById(R.id.muti_playing).setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
    };
    
    /**
     * Asks the server what is currently playing, but only when both the playing-info URL and the
     * session key are non-empty.
     */
    private void requestMutiPlaying() {
        if (!"".equals(GlobalSetting.playingInfoUrl) && !"".equals(GlobalSetting.encryptKey)) {
            String url = GlobalSetting.playingInfoUrl + "&encryptKey=" + GlobalSetting.encryptKey + Utils.getAppUUID() + "&ua="
                    + "samsung_gt-p7510_android";
            Controller.getInstance().execute(new HttpBindingAsyncTask(requestMutiPlayingHandler, HttpBindingAsyncTask.GET, url, HttpBindingAsyncTask.CACHE_TYPE_ACTION));
        }
        
    }
    
    /**
     * Counts the selected rows of the adapter named by msg.what and enables the delete button only
     * when at least one is selected. For favorites it also syncs select-all: with 3 of 3 selected,
     * the tag becomes "true" and the unselect label shows; with 2 of 3, it goes back to "false".
     */
    Handler deleteBtnEnableHandler = new Handler(){//主要用于监听用户删除选择的item个数在1个以上时删除按钮可用
        public void handleMessage(Message msg) { 
            logger.d("deleteBtnEnableHandler msg="+ msg.toString());
            int nSelectedCount = 0;
            boolean[] isSelects = null;
            switch (msg.what){
            case MSG_DELETE_HIS_ENABLED:
                isSelects = playHistoryAdapter.getIsSelect();
                
                for (int i=0; i<isSelects.length; i++) {
                    if (isSelects[i]) {
                        nSelectedCount++;
                    }
                }
                        
                Button deleteHistory = ((Button) palyHistoryView.findViewById(R.id.userdiv_palyhistory_delete));
                if (nSelectedCount == 0) {
                    deleteHistory.setEnabled(false);
                } else {
                    deleteHistory.setEnabled(true);
                }
                break;
            case MSG_DELETE_FAV_ENABLED:
                isSelects = favoriteAdapter.getIsSelect();
                
                for (int i=0; i<isSelects.length; i++) {
                    if (isSelects[i]) {
                        nSelectedCount++;
                    }
                }
                logger.d("deleteBtnEnableHandler nSelectedCount="+ nSelectedCount);
                Button btnFavoriteDel = (Button)favoriteView.findViewById(R.id.userdiv_favorite_delete) ;
                Button btnFavSelAll = (Button)favoriteView.findViewById(R.id.userdiv_favorite_selectall);
                if (nSelectedCount == 0) {
                    btnFavoriteDel.setEnabled(false);
                } else {
                    btnFavoriteDel.setEnabled(true);
                }
                
                // With an empty list, 0 equals 0, so the tag is set to "true".
                if (nSelectedCount == isSelects.length) {
                    btnFavSelAll.setTag("true");
                    btnFavSelAll.setText(R.string.un_select_all);
                } else {
                    btnFavSelAll.setTag("false");
                    btnFavSelAll.setText(R.string.select_all);
                }
                break; 
            }
        }
    };
    
	
	/**
	 * Same row mapping as getLocalHistory. With isCheck set, records are kept only when isSupport
	 * is "1"; without it, every record is kept.
	 */
	private void inflatPlayHis(boolean isCheck){
		IDatabase database = DatabaseImpl.getInstance(MVApplication.getInstance());
        List<History> playRecordList = database.queryHistoryGroupByOrderBy(GlobalSetting.isLogin == true ? 1 : 0);
        ArrayList<Map<String, Object>> vlist = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < playRecordList.size(); i++) {
           	History rec = playRecordList.get(i);
           	if(!isCheck || "1".equals(rec.getIsSupport())){	
           		
               Map<String, Object> map = new HashMap<String, Object>();
               map.put("contentId", rec.getContentId());
               map.put("category", rec.getCategory());
               map.put("name", rec.getPlayName());
               map.put("paramUrl", rec.getParamUrl());
               map.put("playPosition", rec.getPlayPosition());
               if (Utils.getValue(rec.getParamUrl(), "isLive").equals("1")) {
                   map.put("playPosition2", "");
               } else {
               	if (rec.getDuration() == rec.getPlayPosition()) {
   					map.put("playPosition2", context.getString(R.string.play_finished));
   				} else {
   					map.put("playPosition2", MediaUtils.stringForTime2(rec.getPlayPosition()));
   				}
               }
               map.put("duration", rec.getDuration());
               map.put("platform", rec.getPlatform());
               map.put("isSupport", rec.getIsSupport());
               vlist.add(map);
           		
           	}
        }
        setPlayHistoryData(vlist);
	
	}
	
	/**
	 * 获取播放历史后提示用户是否需要继续播放
	 * @param playHistoryList
	 */
	private void toShowPlayContinueDialog(List<Object> playHistoryList) {
		// Walks the server list in order and takes the first entry that is supported (isSupport
		// "1"), not live and not finished, that is, totalTime differs from currTime. For example,
		// [live item, 100 of 100, 40 of 100] selects index 2. Its platform, name and played time
		// go into the message, and its URL, position and duration into the bundle for the
		// continue-play dialog.
		int historyCount = playHistoryList.size();
		if (historyCount > 0) {
			int lastNoCompletePlay = -1;//== -1：全部播放完
			//找出最新的一个没有播放完的内容
			for (int i = 0; i < historyCount; i++) {
				Map<String, Object> contentMap = (Map<String, Object>)playHistoryList.get(i);
				long duration = 0;
				long playPosition = 0;
				
				// an empty or non-integer time is taken as 0, as a missing one is
				if (contentMap.containsKey("totalTime")) {
					String sTotalTime = (String)contentMap.get("totalTime");
					try {
						duration = Integer.parseInt(sTotalTime);
					} catch (NumberFormatException e) {
					}
				}
				
				if (contentMap.containsKey("currTime")) {
					String sCurrTime = (String)contentMap.get("currTime");
					try {
						playPosition = Integer.parseInt(sCurrTime);
					} catch (NumberFormatException e) {
					}
				}
				
				String isLive = "";
				if (contentMap.containsKey("playUrl")) {
					String playUrl = (String) contentMap.get("playUrl");
					isLive = Utils.getValue(playUrl,
								"isLive");
				}
				String isSupport = "0";
				if (contentMap.containsKey("isSupport")) {
					isSupport = (String)contentMap.get("isSupport");
				}
				//只处理支持播放的内容
				if ("1".equals(isSupport) && !"1".equals(isLive)) {
					// A missing or unparsable time counts as 0, so an entry lacking both times has
					// 0 equal to 0 and is treated as finished.
					if(duration!= playPosition){
						lastNoCompletePlay = i;
						break;
					}
				}
				
			}
			
			
			if (lastNoCompletePlay != -1) {//不是播放完的情况
				Bundle hisBundle = new Bundle();
				String info = context
						.getString(R.string.w_not_complete_playinfo);
				String programName = "\n"
						+ context.getString(R.string.living_program_name);
				String hasPlay = "\n" + context.getString(R.string.played);
				Map<String, Object> firstData = (Map<String, Object>)playHistoryList.get(lastNoCompletePlay);
				String paramUrl = (String) firstData.get("playUrl");
							
				// Starts from a formatted zero, so an unparsable or missing currTime still gives a
				// time in the message.
				String currentPlayTime = MediaUtils.stringForTime2(0);
				try {
					currentPlayTime = MediaUtils
							.stringForTime2(Integer.parseInt((String) firstData.get("currTime")));
				} catch (NumberFormatException e) {
				}
				
				long duration = 0;
				long playPosition = 0;
				String clientType = "";
				if (firstData.containsKey("platform")) {
					clientType = (String) firstData.get("platform");
				}
				
				if (firstData.containsKey("totalTime")) {
					try {
						duration = Integer.parseInt((String) firstData.get("totalTime"));
					} catch (NumberFormatException e) {
					}
				}
				
				if (firstData.containsKey("currTime")) {
					try {
						playPosition = Integer.parseInt((String) firstData.get("currTime"));
					} catch (NumberFormatException e) {
					}
				}
				
				logger.d("%%%%%%%%%%%%%%%%%%%% requestPlay duration = "+duration);
				logger.d("%%%%%%%%%%%%%%%%%%%% requestPlay playPosition = "+playPosition);
										
				// The message is joined in this order: intro text, platform, program name, played
				// time, then the continue question.
				hisBundle.putString(
						"history_info",
						info + clientType + programName
								+ firstData.get("name") + hasPlay
								+ currentPlayTime
								+ context.getString(R.string.is_continueplay_info));
				hisBundle
						.putString(
								"playUrl",
								paramUrl);
				hisBundle.putBoolean("isDarma", false);
				hisBundle.putLong("playPosition", playPosition);
				hisBundle.putLong("duration", duration);
				
				// Passed to the activity's continue-play dialog together with the play parameters;
				// the activity gives it meaning.
				hisBundle.putString("cancel_continue_play_type", "1");
				
				if(context instanceof BaseActivity){
					((BaseActivity)context).showDialog(Contants.DIALOG_TYPE_CONTINUE_PLAY, hisBundle);
		        }
				
				
			}
			
		}
		
	}
 
}
