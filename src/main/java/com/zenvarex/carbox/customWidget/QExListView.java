/*
 * Pins a group header over an ExpandableListView. The header view is inflated once, measured with
 * the list and drawn over the rows after each dispatchDraw. Its group, child and position come
 * from the first visible row and the adapter's HeaderAdapter answers. Expansion is driven only by
 * this class: row clicks reach toggleGroup through onGroupClick and header taps through
 * onTouchEvent, and toggleGroup keeps the adapter's click status in step. The adapter given to
 * setAdapter must also implement HeaderAdapter, or the cast there throws ClassCastException.
 */
package com.zenvarex.carbox.customWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenvarex.carboxlink.R;

/**
 * ExpandableListView that keeps the title of the group at the top of the list pinned
 * (R.layout.group_head). Tapping a group row or the pinned title opens or closes that group.
 */
public class QExListView extends ExpandableListView implements ExpandableListView.OnGroupClickListener {

	/**
	 * Supplies the pinned title. getHeaderState returns 0 to hide it, 1 to show it at the top and
	 * 2 when the next group's row pushes it up. The click status is 1 for a group opened by a
	 * click and 0 otherwise.
	 */
	public interface HeaderAdapter {
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	/**
	 * Null until setAdapter runs; while null, configureHeaderView never shows the header.
	 */
	private HeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Recomputed on every draw and read by the touch code, so a tap counts as a header tap only if
	 * the header was shown in the last frame.
	 */
	private boolean mHeaderVisible = false;
	private boolean mHeaderTouched = false;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public QExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this list as the parent for its layout params but not added as a child;
		// the list measures, lays out and draws it itself.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.group_head, this, false);
		setOnGroupClickListener(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (HeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured with the list's own specs, so the header's width follows the list's width.
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		configureHeaderView();
		if (mHeaderVisible) {
			// Drawn after super.dispatchDraw, so it paints over the rows beneath.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/** Places the pinned title for the first visible row. */
	private void configureHeaderView() {
		long pos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = getPackedPositionGroup(pos);
		int childPosition = getPackedPositionChild(pos);
		// No adapter, no rows, or a first visible position outside every group gives group -1 and
		// hides the header.
		if (mAdapter == null || groupPosition < 0 || getChildCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		int y = 0;
		switch (mAdapter.getHeaderState(groupPosition, childPosition)) {
		case 1:
			break;
		case 2:
			// the last row of the group: the title slides up with it
			int bottom = getChildAt(0).getBottom();
			// Example: with a 60 px header and the first row's bottom at 25 px, y = -35, so only
			// the lower 25 px of the header show. When the bottom is at or below 60, y stays 0.
			if (bottom < mHeaderHeight) {
				y = bottom - mHeaderHeight;
			}
			break;
		default:
			mHeaderVisible = false;
			return;
		}
		// Alpha is always passed as 255, fully opaque.
		mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, 255);
		mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
		mHeaderVisible = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// touches on the pinned title are the list's own, not the row's beneath it
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isOnHeader(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Whether the gesture started on the header is decided once, at ACTION_DOWN. Every
			// later event of that gesture is consumed below, so the list neither scrolls nor
			// clicks the rows under the header.
			mHeaderTouched = isOnHeader(ev);
		}
		if (mHeaderTouched) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				mHeaderTouched = false;
				// The group toggles only if the finger is still over the header when it lifts;
				// sliding off first cancels the tap.
				if (isOnHeader(ev)) {
					long pos = getExpandableListPosition(getFirstVisiblePosition());
					int groupPosition = getPackedPositionGroup(pos);
					toggleGroup(groupPosition);
					setSelectedGroup(groupPosition);
				}
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mHeaderTouched = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnHeader(MotionEvent ev) {
		return mHeaderVisible && ev.getY() < mHeaderView.getBottom();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		toggleGroup(groupPosition);
		// Returning true skips ExpandableListView's own expand and collapse, so only toggleGroup
		// changes the group.
		return true;
	}

	private void toggleGroup(int groupPosition) {
		// The adapter's click status, not isGroupExpanded, picks the direction. Status 0 expands
		// the group and selects it so it scrolls into view; any other value collapses it.
		if (mAdapter.getGroupClickStatus(groupPosition) == 0) {
			expandGroup(groupPosition);
			mAdapter.setGroupClickStatus(groupPosition, 1);
			setSelectedGroup(groupPosition);
		} else {
			collapseGroup(groupPosition);
			mAdapter.setGroupClickStatus(groupPosition, 0);
		}
	}
}
