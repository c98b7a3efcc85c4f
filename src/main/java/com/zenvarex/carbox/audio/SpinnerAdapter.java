/*
 * Shows each string of a fixed array as a spinner row, reusing R.layout.spinner_item views and
 * setting their mode text from the array index.
 */
package com.zenvarex.carbox.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvarex.carboxlink.R;

/**
 * Spinner adapter over the mode names; position p shows modes[p] in R.layout.spinner_item.
 */
public class SpinnerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference: its length fixes the item count, and an element changed in place shows on
	 * the next redraw.
	 */
	private String[] mModes;

	public SpinnerAdapter(Context context, String[] modes) {
		this.mContext = context;
		this.mModes = modes;
	}

	@Override
	public int getCount() {
		return mModes.length;
	}

	@Override
	public Object getItem(int position) {
		return mModes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.mode)).setText(mModes[position]);
		return convertView;
	}
}
