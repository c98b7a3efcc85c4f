/*
 * An EditText that can show a clear icon as its right compound drawable and empties itself when a
 * touch ends over that icon. setClearIcon switches the drawable and the touch check together, so
 * the two stay in step.
 */
package com.zenvarex.carbox.customWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zenvarex.carboxlink.R;

/**
 * Search box. While setClearIcon(true) is in force it shows a clear icon on the right; tapping
 * that icon empties the text.
 */
public class CustomEditText extends EditText {
	private Drawable mClearDrawable;
	private boolean mShowClear = false;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.clear);
		// setCompoundDrawables uses whatever bounds a drawable already has, so the icon is given a
		// fixed 40 by 40 pixel size here.
		mClearDrawable.setBounds(0, 0, 40, 40);
	}

	/**
	 * Shows or hides the clear icon. The left drawable set by the caller stays.
	 */
	public void setClearIcon(boolean visible) {
		mShowClear = visible;
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap that ends on the clear icon empties the text.
		if (mShowClear && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// getTotalPaddingRight includes the right drawable's width and its padding, so an x
			// beyond getWidth minus that value lies over the icon. The event is consumed and not
			// passed to EditText.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
