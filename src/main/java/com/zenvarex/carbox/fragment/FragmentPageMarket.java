/*
 * Shows a list of PackageVO items through PackageMarketListAdapter. The owner passes the handler
 * through setContext and the items through setDataSource, then calls notifyChanged to rebind the
 * adapter and refresh the rows. The adapter receives mHandler when onCreateView runs, so
 * setContext must come first for it to have a handler. initLayout builds a centred row with a
 * spinner and a load-more label. The scroll and click callbacks have empty bodies.
 */
package com.zenvarex.carbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvarex.carbox.adapter.PackageMarketListAdapter;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.util.ArrayList;

public class FragmentPageMarket extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private final String TAG = "FragmentPageMarket";
	private int totalCount = 0;
	private int lastItem = 0;
	private int startpos=0;
	private LinearLayout loadingLayout;
	
	private ProgressBar progressBar;
	Context mCtx = null;
	ListView mListView = null;
	/**
	 * Starts as an empty list, so the adapter gets a list in onCreateView even if setDataSource
	 * was never called.
	 */
	ArrayList<PackageVO> mPackagelist = new ArrayList<PackageVO>();
	PackageMarketListAdapter mAdapter = null;
	View.OnClickListener downloadClicklistener = null;
	private Handler mHandler = null;
	private int mFragmentID = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCtx = getActivity();
        View view = inflater.inflate(R.layout.fragment_app, container, false);
		mListView = (ListView) view.findViewById(R.id.applistview);
		mListView.setOnScrollListener(this);
		
		mAdapter = new PackageMarketListAdapter(mCtx,mHandler);
		mAdapter.setDataSource(mPackagelist);
		mListView.setAdapter(mAdapter);
	     MeLog.d("CARBOX", "==== FragmentApp onCreateView");
		return view;
	}
	
	/**
	 * Both parameter sets are shared by the views initLayout adds: wrap-content for the spinner
	 * and the inner row, match-parent for the label.
	 */
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	
	private void initLayout() {
		LinearLayout content = new LinearLayout(mCtx);
		content.setOrientation(LinearLayout.HORIZONTAL);
	
		progressBar = new ProgressBar(mCtx);
		progressBar.setPadding(0, 0, 15, 0);
		content.addView(progressBar, WClayoutParams);
	
		TextView tv = new TextView(mCtx);
		tv.setText(R.string.load_more);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		content.addView(tv, FFlayoutParams);
	
		content.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(mCtx);
		// The spinner gets 15 pixels of right padding, and the whole row sits centred on the app
		// background colour.
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.color_appbg));
		loadingLayout.addView(content, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
	}
	
	
	public void setContext(Context ctx,Handler handler) {
		mHandler = handler;
	}
	

	public void setDataSource(ArrayList<PackageVO> list){
		// Only the reference changes; before onCreateView this becomes the adapter's list,
		// afterwards it reaches the adapter only through notifyChanged.
		mPackagelist = list;
	}
	
	public void setFragmentID(int id) {
		mFragmentID = id;
	}
	
	public void notifyChanged(){
		// Needs onCreateView to have run, because mAdapter is null until then.
		mAdapter.setDataSource(mPackagelist);
		mAdapter.notifyDataSetChanged();
	}
	
	public void setClickListener(View.OnClickListener listener){
		this.downloadClicklistener = listener;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	private void loadMoreData(){
	}

	@Override
	public void onClick(View v) {
	}

}
