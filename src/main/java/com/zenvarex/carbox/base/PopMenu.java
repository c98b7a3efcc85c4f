package com.zenvarex.carbox.base;

import android.content.Context;

/**
 * The menu MyCarboxActivity creates; it is never shown, so it only keeps its context.
 */
public class PopMenu {
	private Context mContext;

	public PopMenu(Context context) {
		mContext = context;
	}
}
