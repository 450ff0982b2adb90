package com.cmcc.mvpad.ui.activity;

/**
 * The categories tab. It is the audio screen on another URL: ListenActivity loads the
 * "intent_url" that BaseActivity passes (GlobalSetting.categoryUrl here), and the bottom tab is
 * marked from this class (BaseActivity.onResume).
 */
public class ContentListActivity extends ListenActivity {
}
