/*
 * setupData must run before setupView, because type decides which exit button is shown. Touches
 * reach the flipper only through onTouchEvent and the GestureDetector, and both exit buttons and
 * Back end in leave.
 */
package com.cmcc.mvpad.ui.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.HttpMapParcelable;

import java.util.Map;

/**
 * The usage guide: two pages, turned by swiping. As the first-run guide ("type" 1) it ends on
 * "start app", which opens the home page; as the operation guide from Help ("type" 2) it ends by
 * closing. Back ends it the same way.
 */
public class DemonstrateActivity extends BaseActivity {

	private static final String TYPE_FIRST_RUN = "1";

	/**
	 * A missing "type" key gives the text "null", and no map at all leaves null; both count as the
	 * operation guide.
	 */
	private String type;
	private ViewFlipper flipper;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.p_demostrate);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		HttpMapParcelable hmp = (HttpMapParcelable) getIntent().getParcelableExtra("intent_page");
		if (hmp != null && hmp.getParcelMap() != null) {
			Map<String, Object> map = hmp.getParcelMap();
			// The type arrives as an Integer.
			type = String.valueOf(map.get("type"));
		}
	}

	@Override
	protected void setupView() {
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		View startApp = findViewById(R.id.demo_start_app);
		View close = findViewById(R.id.operate_explain_close);
		// Each guide shows only its own way out.
		boolean firstRun = TYPE_FIRST_RUN.equals(type);
		startApp.setVisibility(firstRun ? View.VISIBLE : View.GONE);
		close.setVisibility(firstRun ? View.GONE : View.VISIBLE);
		startApp.setOnClickListener(leaveListener);
		close.setOnClickListener(leaveListener);

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector did not see the gesture's down event; the fling
				// is then not consumed.
				if (e1 == null) {
					return false;
				}
				int page = flipper.getDisplayedChild();
				// A swipe to the left turns to the next page, to the right back; the pages do not
				// wrap around.
				if (e2.getX() < e1.getX() && page < flipper.getChildCount() - 1) {
					flipper.showNext();
				} else if (e2.getX() > e1.getX() && page > 0) {
					flipper.showPrevious();
				}
				// Returns true even when the page did not change, so a fling at either end is
				// still consumed.
				return true;
			}
		});
	}

	private View.OnClickListener leaveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			leave();
		}
	};

	/**
	 * The first-run guide goes on to the home page, which loads its own data; the operation
	 * guide closes.
	 */
	private void leave() {
		if (TYPE_FIRST_RUN.equals(type)) {
			accessNextPage(IndexActivity.class);
		} else {
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector gets each touch first; only touches it does not consume reach the default
		// handling.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed, so it cannot close the first-run guide without going on to the
			// home page.
			leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * There is nothing to reload, because the pages are fixed layout.
	 */
	@Override
	protected void refresh() {
	}
}
