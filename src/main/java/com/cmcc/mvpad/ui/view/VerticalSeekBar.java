/*
 * Turns a SeekBar on its side. The measure and size callbacks swap width and height so the parent
 * bar works along the view's height, and onDraw rotates the canvas to match. Touches are handled
 * here rather than by SeekBar: the finger's distance from the bottom is mapped to a progress
 * value. Only those changes reach this class's own listener type, which is separate from
 * SeekBar's.
 */
package com.cmcc.mvpad.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar laid out, drawn and dragged vertically, 0 at the bottom. Its listener hears the
 * user's drags only, not a setProgress from code.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	// The horizontal bar is laid out along the view's height, then turned a quarter left.
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs go in swapped and the result is swapped back. For example, a bar measured as
		// 200 wide by 30 tall reports 30 wide by 200 tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent sizes its track and thumb with the height taken as the width.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Rotating by -90 about the origin puts the drawing above the view. Shifting by -getHeight
		// along the rotated x axis brings it back, so progress 0 is drawn at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The thumb is placed from the view's width; place it again along the height.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled bar returns false, leaving the touch to its parents.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		// Cancel reports the stop but keeps the last progress, with no final trackTouch.
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		// The gesture is always consumed, so MOVE and UP keep arriving here.
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int height = getHeight();
		if (height <= 0) {
			return;
		}
		// Clamped to 0..height, so a finger dragged past either end pins at 0 or max. Example:
		// height 200, max 100 and a touch at y 50 give fromBottom 150 and progress 75.
		float fromBottom = Math.max(0, Math.min(height, height - event.getY()));
		int progress = Math.round(getMax() * fromBottom / height);
		// The listener hears only real changes, and gets the value SeekBar stored after its own
		// clamping.
		if (progress != getProgress()) {
			setProgress(progress);
			if (listener != null) {
				listener.onProgressChanged(this, getProgress(), true);
			}
		}
	}
}
