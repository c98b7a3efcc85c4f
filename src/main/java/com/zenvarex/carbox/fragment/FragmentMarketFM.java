/*
 * Keeps the handler from setContext and the activity from onCreateView, but builds no view of its
 * own; onCreateView returns what the base Fragment returns.
 */
package com.zenvarex.carbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentMarketFM extends Fragment {
	private final String TAG = "FragmentMarketFM";
	private Context mCtx = null;
	private Handler mHandler = null;
	public void setContext(Context ctx,Handler handler) {
		mHandler = handler;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCtx = getActivity();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
