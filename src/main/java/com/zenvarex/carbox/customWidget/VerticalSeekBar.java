/*
 * A SeekBar turned on its side. Measurement and size changes go to the base class with width and
 * height swapped, so it lays out a horizontal bar of the rotated size. onDraw rotates the canvas a
 * quarter turn counter-clockwise and shifts it back into view. Touches are turned into progress
 * from their y coordinate alone.
 */
package com.zenvarex.carbox.customWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top: the bottom is 0 and the top is getMax(). A progress set from
 * code reaches the OnSeekBarChangeListener like a drag does.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// After the -90 degree rotation the drawing lies outside the view; the translate by
		// -getHeight() moves it back into the visible area.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// moves the thumb along the rotated track
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Example: with max 100 and height 400, a touch at y 100 gives 100 - (int)(100 * 100 /
			// 400) = 75; y 0 gives 100 and y 400 gives 0. The base setProgress clamps touches
			// beyond the ends to the 0 to max range.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		default:
			break;
		}
		return true;
	}
}
