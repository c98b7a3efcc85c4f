/*
 * Shows a paged list of market apps, either all apps or the results of a keyword search, and loads
 * further pages when the user scrolls to the end. Each load runs on a new thread that calls
 * AccessMarket and posts the result to the handler stored by setContext. The message is tagged
 * HANDLER_SHOW_LIST, HANDLER_SHOW_MORE, HANDLER_EMPTY_DATA, HANDLER_NETWORK_ERROR or 99. Public
 * methods such as showUpdateList, addListData and showMoreList update the list, and this class
 * does not call them itself. setContext must run before onCreateView, because the first load and
 * the adapter both use mHandler.
 */
package com.zenvarex.carbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvarex.carbox.adapter.PackageMarketListAdapter;
import com.zenvarex.carbox.base.AccessMarket;
import com.zenvarex.carbox.base.AppDetailActivity;
import com.zenvarex.carbox.http.HttpClient;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class FragmentMarketApp extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private final String TAG = "FMA";

	private Context mCtx = null;

	private Handler mHandler = null;

	private View.OnClickListener downloadClicklistener = null;

	/**
	 * totalCount is the total the server reports for the current query, and it decides whether the
	 * footer stays and whether another page is fetched.
	 */
	private int totalCount = 0;

	/**
	 * lastItem is the index of the last visible row and is refreshed on each scroll. startpos is
	 * the offset of the most recently requested page.
	 */
	private int lastItem = 0;
	private int startpos = 0;
	/** The keywords of the list shown, so that its next pages stay in the search. */
	private String mKeywords = null;
	/**
	 * mIsSearch is true only for a non-empty keyword, and onHiddenChanged uses it to return to the
	 * full list.
	 */
	public boolean mIsSearch = false;
	private LinearLayout progressLayout = null;
	private ListView mListView = null;
	private View.OnClickListener mListener = null;
	private PackageMarketListAdapter mAdapter = null;

	/**
	 * mApplist is the list the adapter shows, while mAppTempList and mApplistTemp receive the
	 * first page and later pages from the loader threads.
	 */
	private ArrayList<PackageVO> mApplist = new ArrayList<PackageVO>();
	private ArrayList<PackageVO> mAppTempList = new ArrayList<PackageVO>();
	private ArrayList<PackageVO> mApplistTemp = new ArrayList<PackageVO>();
	private LinearLayout loadingMoreLayout;

	private LinearLayout mListViewLayout;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCtx = getActivity();
		View v = inflater.inflate(R.layout.fragment_market_app, container, false);
		initLayout(v);
		this.getAllAppList(null);
		MeLog.d("CARBOX", "==== FragmentApp onCreateView");
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (mIsSearch) {
				getAllAppList(null);
			}
		}
	}

	private void initLayout(View v) {
		this.mListView = (ListView) v.findViewById(R.id.marketlist);
		this.mListView.setOnScrollListener(this);
		this.mListView.setOnItemClickListener(this);

		// The adapter gets whatever handler setContext stored before this runs, which is null if
		// setContext has not been called.
		this.mAdapter = new PackageMarketListAdapter(this.mCtx, mHandler);
		this.mAdapter.setDataSource(mApplist);
		this.mListView.setAdapter(this.mAdapter);
		mListViewLayout = (LinearLayout) v.findViewById(R.id.layoutMymarket);

		this.progressLayout = (LinearLayout) v.findViewById(R.id.layoutProgress);

		// The footer row (a spinner plus load-more text) is built once here. It is attached only
		// when showUpdateList finds more rows on the server, and it is removed as paging finishes.
		LinearLayout layout = new LinearLayout(mCtx);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(mCtx);
		progressBar.setPadding(0, 0, 15, 0);
		TextView textView = new TextView(mCtx);
		textView.setText(R.string.load_more);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		layout.addView(progressBar, WClayoutParams);
		layout.addView(textView, FFlayoutParams);

		loadingMoreLayout = new LinearLayout(mCtx);
		loadingMoreLayout.setBackgroundColor(this.getResources().getColor(R.color.gray));
		loadingMoreLayout.addView(layout, WClayoutParams);
		loadingMoreLayout.setGravity(Gravity.CENTER);
	}

	/**
	 * Only the handler and the listener are stored; the ctx argument is ignored, because mCtx
	 * comes from getActivity() in onCreateView.
	 */
	public void setContext(Context ctx, Handler handler, View.OnClickListener lister) {
		mHandler = handler;
		mListener = lister;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		MeLog.d(TAG, "=== list item index: " + position);
		// && binds before ||, so the test reads: no footer, or one footer and a position below
		// lastItem. With the footer attached, a row at or beyond lastItem does not open.
		if ((mListView.getFooterViewsCount() == 0) || (mListView.getFooterViewsCount() == 1) && (position < lastItem)) {
			mListView.invalidateViews();
			// 获取选中项的“软件ID”和“软件名称”，并将其存放至Bundle中
			Bundle b = new Bundle();
			PackageVO appSoft = mApplist.get(position);
			// Integer.parseInt throws NumberFormatException when the app ID is not a decimal
			// integer.
			b.putInt("appId", Integer.parseInt(appSoft.getAppID()));
			b.putString("name", appSoft.getNickName());

			Intent itemintent = new Intent();
			itemintent.setClass(this.mCtx, AppDetailActivity.class);
			itemintent.putExtra("android.intent.extra.appId", b);
			startActivity(itemintent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, a first visible row of 10 with 8 rows visible gives lastItem 17.
		lastItem = (firstVisibleItem + visibleItemCount) - 1;
		MeLog.d(TAG, "### onScroll---firstVisibleItem: " + firstVisibleItem);
		MeLog.d(TAG, "### onScroll---visibleItemCount: " + visibleItemCount);
		MeLog.d(TAG, "### onScroll---lastItem: " + lastItem);
		MeLog.d(TAG, "### onScroll---totalCount: " + totalCount);
		MeLog.d(TAG, "### onScroll---LastVisiblePosition(): " + mListView.getLastVisiblePosition());
		// The footer is removed once the visible range reaches totalCount, or when the whole
		// result is smaller than one page.
		if ((firstVisibleItem + visibleItemCount) >= totalCount || totalCount < Constant.EACHPAGE) {
			mListView.removeFooterView(loadingMoreLayout);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		MeLog.d(TAG, "### onScrollStateChanged---lastItem: " + lastItem + ", adapater count: " + mAdapter.getCount());
		MeLog.d(TAG, "### onScrollStateChanged---scrollState: " + scrollState);
		// The next page is fetched only when scrolling has stopped (state 0 is SCROLL_STATE_IDLE),
		// the last visible row has reached the adapter's end, at least one page is loaded and the
		// server reports more rows. For example, with a page size of 20, 20 rows loaded,
		// totalCount 45 and the footer at index 20 in view, startpos moves from 0 to 20.
		if (((lastItem - 1) == mAdapter.getCount() || (lastItem >= mAdapter.getCount())) && mAdapter.getCount() >= Constant.EACHPAGE
				&& totalCount > mAdapter.getCount()) {
			if (scrollState == 0) {
				// startpos is advanced before the thread starts, so the loader reads the new
				// offset.
				startpos += Constant.EACHPAGE;
				loadMoreData();
				MeLog.i(TAG, "lastItem:" + lastItem);
			}
		}

	}

	private void loadMoreData() {
		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				// The loader posts the page in msg.obj as HANDLER_SHOW_MORE, or posts
				// HANDLER_NETWORK_ERROR with no data when no network is available.
				if (HttpClient.isNetworkAvailable(mCtx)) {

					// The previous page list is cleared in place before the new one replaces it,
					// so any earlier reference to that list object becomes empty.
					if (mApplistTemp != null) {
						mApplistTemp.clear();
					}
					mApplistTemp = AccessMarket.GetAllAppInfo(mHandler, startpos, "3", mKeywords);
					msg.obj = mApplistTemp;
					msg.what = Constant.HANDLER_SHOW_MORE;
					mHandler.sendMessage(msg);
				} else {
					msg.what = Constant.HANDLER_NETWORK_ERROR;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	public void showUpdateList() {
		progressLayout.setVisibility(View.GONE);
		mListViewLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);

		mAdapter.setDataSource(mApplist);
		// The footer is removed before it is added, so it is never attached twice. setAdapter is
		// then called again so the list takes up the footer. This happens only while the server
		// still has rows that are not loaded.
		if (mAdapter.getCount() < totalCount) {
			mListView.removeFooterView(loadingMoreLayout);
			mListView.addFooterView(loadingMoreLayout);
			mListView.setAdapter(mAdapter);
		}

		toUpdateDisplay();
	}

	public void processEmptyList() {
		progressLayout.setVisibility(View.GONE);
		clearList();
		mAdapter.setDataSource(mApplist);
		toUpdateDisplay();
	}

	@Override
	public void onClick(View v) {

	}

	public void setListData(ArrayList<PackageVO> mList) {
		// Only the reference is replaced, and the adapter keeps the old list until setDataSource
		// runs again, as it does in showUpdateList and processEmptyList.
		mApplist = mList;
	}

	public void addListData(ArrayList<PackageVO> mList) {
		// Rows are appended to the list the adapter already holds, so showMoreList only has to
		// notify the adapter.
		if (mApplist != null) {
			mApplist.addAll(mList);
		}
	}

	public void clearList() {
		// The existing list object is kept when there is one, so the adapter's reference to it
		// stays valid.
		if (mApplist != null) {
			mApplist.clear();
		} else {
			mApplist = new ArrayList<PackageVO>();
		}

	}

	public void toUpdateDisplay() {
		this.mAdapter.notifyDataSetChanged();
	}

	public void showMoreList() {

		// Once the adapter holds every row the server reported, the footer is dropped before the
		// refresh.
		if (totalCount <= mAdapter.getCount()) {
			mListView.removeFooterView(loadingMoreLayout);

		}
		mAdapter.notifyDataSetChanged();

	}

	public void processNetworkError() {
		progressLayout.setVisibility(View.GONE);
	}

	// 设置点击消息监听器
	public void setClickListener(View.OnClickListener listener) {
		this.downloadClicklistener = listener;
	}

	// 更新界面
	public void updateView(int itemIndex, int progress, int total) {
		MeLog.d(TAG, "=== itemIndex: " + itemIndex + " ,progress: " + progress + " ,total: " + total);
		int visiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePosition = mListView.getLastVisiblePosition();
		// 只有当要更新的条目在当前可见页面中时才需要更新
		MeLog.d(TAG, "=== visiblePosition: " + visiblePosition + " ,lastVisiblePosition: " + lastVisiblePosition);
		// Rows outside the visible range have no child view and are skipped. getChildAt takes a
		// position relative to the first visible row, so item 12 with first visible row 10 is
		// child 2.
		if (itemIndex >= visiblePosition && itemIndex <= lastVisiblePosition) {
			View view = mListView.getChildAt(itemIndex - visiblePosition);
			// 取得当前项的行缓存（进度条与大小部分）
			PackageMarketListAdapter.RowCachView holder = (PackageMarketListAdapter.RowCachView) view.getTag();
			PackageVO item = mApplist.get(itemIndex);
			MeLog.d(TAG, "=== item name: " + item.getFullName() + " ");
			// Only rows in the downloading status are updated, and rows in any other status are
			// left as they are.
			if (item.mDownloadStatus == Constant.SOFT_STATUS_DOWNLOADING) {
				// 如果当前项下载的进度条没有显示(即当前项不处于“正在下载”状态）
				if (!holder.getProgressBar().isShown()) {
					// 隐藏该条目原来显示“大小”部分
					holder.getSizeLayout().setVisibility(View.GONE);
					// 显示改动条目进度条部分
					holder.getProgressBar().setVisibility(View.VISIBLE);
				}
				// setMax is called before setProgress, so the progress is measured against this
				// download's total.
				holder.getProgressBar().setMax(total);
				holder.getProgressBar().setProgress(progress);
				// 如果进度完成
				if (progress == total) {
					// 隐藏该条目原来显示“进度条”部分
					holder.getProgressBar().setVisibility(View.GONE);
					// 显示改动条目大小部分
					holder.getSizeLayout().setVisibility(View.VISIBLE);
					holder.getBtnDownload().setText(R.string.download_start);
				}
			}
		}
	}

	public void onBtnRefresh() {
		getAllAppList(null);
	}

	public void getAllAppList(final String keywords) {
		if (mHandler != null) {
			// Without a handler the whole method does nothing. Otherwise it hides the list, shows
			// the progress layout and resets paging so that later pages count from offset 0.
			mListViewLayout.setVisibility(View.GONE);
			this.mListView.setVisibility(View.GONE);
			this.progressLayout.setVisibility(View.VISIBLE);
			lastItem = 0;
			startpos = 0;
			mKeywords = keywords;
			if (keywords != null && !keywords.equals("")) {
				mIsSearch = true;
			} else {
				mIsSearch = false;
			}
			Runnable r = new Runnable() {

				@Override
				public void run() {
					// A non-empty first page is posted as HANDLER_SHOW_LIST, and a null or empty
					// one as HANDLER_EMPTY_DATA. An IOException or JSONException is posted with
					// what set to 99.
					Message msg = new Message();
					try {
						if (mAppTempList != null) {
							mAppTempList.clear();
						}
						mAppTempList = AccessMarket.GetAllAppInfo(mHandler, 0, "3", keywords);
						// totalCount is replaced on every fresh load before the result message is
						// sent, so that message's handler already sees the new total.
						totalCount = AccessMarket.getSpecifiedAppSoftTotal(mHandler);

						if (mAppTempList != null && mAppTempList.size() > 0) {
							msg.obj = mAppTempList;
							msg.what = Constant.HANDLER_SHOW_LIST;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(Constant.HANDLER_EMPTY_DATA);
						}

					} catch (IOException e) {
						msg.what = 99;
						mHandler.sendMessage(msg);
						e.printStackTrace();
					} catch (JSONException e) {
						msg.what = 99;
						mHandler.sendMessage(msg);
					}
				}

			};
			new Thread(r).start();
		}
	}
}
