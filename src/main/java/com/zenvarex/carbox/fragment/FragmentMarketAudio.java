/*
 * Fetches audio entries from AccessMarket, names each one from its brand, model and sound fields,
 * sorts them by pinyin and shows them in a list. getAllAudioList starts a background thread per
 * call. That thread stores the prepared list in SourceDateList and sends a message to the handler
 * from setContext. showUpdateList then gives that list to the adapter, and updateView redraws the
 * download progress of one visible row. If setContext has not run before onCreateView, the first
 * query is skipped and the adapter gets a null handler. The letter side bar is hidden.
 */
package com.zenvarex.carbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.adapter.MarketAudioListAdapter;
import com.zenvarex.carbox.base.AccessMarket;
import com.zenvarex.carbox.sortlist.CharacterParser;
import com.zenvarex.carbox.sortlist.PinyinComparator;
import com.zenvarex.carbox.sortlist.SideBar;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carboxlink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentMarketAudio extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private final String TAG = "FragmentMarketAudio";
	private Context mCtx = null;
	private Handler mHandler = null;
    /**
     * Set to true by a query with non-empty keywords and false by a full query; onHiddenChanged
     * reads it to decide whether to reload.
     */
    public boolean mIsSearch=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCtx = getActivity();
        View view = inflater.inflate(com.zenvarex.carboxlink.R.layout.fragment_market_model, container, false);
		initViews(view);
	    Log.d("CARBOX", "==== FragmentMarketModel onCreateView");
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Coming back into view after a search reloads with null keywords, so the search filter is
		// dropped and the full list returns.
		if(!hidden){
			if(mIsSearch){
				this.getAllAudioList(null);
			}
		}
	}
	
	
	private CharacterParser characterParser;
    /**
     * Written by the query thread and read by showUpdateList and updateView; it is null until the
     * first query ends, and a null query result sets it back to null.
     */
    private List<CarModel> SourceDateList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	private MarketAudioListAdapter adapter;
	private ListView sortListView;

	
	private void initViews(View view){
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		
		pinyinComparator = new PinyinComparator();
		
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setVisibility(View.GONE);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 is skipped, so touching a letter with no rows leaves the list
				// where it is.
				if(position != -1){
					sortListView.setSelection(position);
				}
				
			}
		});
		
		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//这里要利用adapter.getItem(position)来获取当前position所对应的对象
				Toast.makeText(mCtx, ((CarModel)adapter.getItem(position)).getName(), Toast.LENGTH_SHORT).show();
			}
		});
		
        // The query is started before the adapter exists; its result reaches the adapter only
        // later, through showUpdateList.
        getAllAudioList(null);
		adapter = new MarketAudioListAdapter(mCtx,mHandler,null);
		sortListView.setAdapter(adapter);
	}
	
	public void showUpdateList() {
		// A null result becomes an empty list here, so the adapter always receives a list and the
		// rows clear after an empty query.
		if(SourceDateList == null){
			SourceDateList = new ArrayList<CarModel>();
		}
		adapter.updateListView(SourceDateList);
	}
	
	/**
	 * Only the handler is kept; ctx is ignored, and mCtx comes from getActivity in onCreateView.
	 */
	public void setContext(Context ctx,Handler handler) {
		mHandler = handler;
	}
	/**
	 * 为每条数据填充显示名称和排序字母
	 */
	public void filledData(List<CarModel> list) {
		// Requires list to be non-null. Each pinyin must be non-empty for substring(0, 1). A
		// pinyin starting "b" gives sort letter "B"; one starting with a digit gives "#".
		int len = list.size();
		if(len > 0) {
			CharacterParser characterParser = CharacterParser.getInstance();
			
			for(int i=0; i<len; i++){
				CarModel one = list.get(i);
				// Brand "A", model "B" and sound "C" give "A-B-C"; this text is both the toast
				// text and the input to the pinyin conversion.
				String name = one.brandStringChinese+"-"+one.nameStringChinese+"-"+one.soundName;
				one.setName(name);
				//汉字转换成拼音
				String pinyin = characterParser.getSelling(name);
				String sortString = pinyin.substring(0, 1).toUpperCase();
				
				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					one.setSortLetters(sortString.toUpperCase());
				}else{
					one.setSortLetters("#");
				}
			}
			
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	@Override
	public void onClick(View v) {
		
	}
	
	public void onBtnRefresh(){
		getAllAudioList(null);
	}
	
	
	
	/**
	 * Null or "" keywords mean a full query. mIsSearch is set on the calling thread before the
	 * worker starts, so onHiddenChanged sees it at once.
	 */
	public void getAllAudioList(final String keywords){
		// With no handler, no query runs and mIsSearch keeps its old value.
		if(mHandler != null){
			if(keywords==null || keywords.equals("")) {
				mIsSearch = false;
			}else  {
				mIsSearch = true;
			}
			
			// query on a worker thread, result is reported through the handler
			Runnable r = new Runnable() {
			       public void run() {
			    	   // Naming and sorting happen here on the thread's own list, before it is
			    	   // set and the message is sent, so the handler always sees a prepared list
			    	   // that no thread changes. Each call starts its own thread, and the last to
			    	   // finish sets SourceDateList.
			    	   List<CarModel> list = AccessMarket.GetAudioInfo(mHandler, keywords);
						
						if(list != null && list.size()>0){

							// 根据a-z进行排序源数据
							filledData(list);
							Collections.sort(list, pinyinComparator);
							SourceDateList = list;
						
							mHandler.sendEmptyMessage(Constant.HANDLER_SHOW_AUDIO_LIST); 
						}else{
							// A null or empty result is stored unchanged, and the empty message is
							// sent instead of the list message.
							SourceDateList = list;
							mHandler.sendEmptyMessage(Constant.HANDLER_SHOW_AUDIO_EMPTY);
						}
			       }
			};
			new Thread(r).start();
		}
	}
	
	/**
	 * update item view by index
	 * @param itemIndex index
	 * @param progress progress
	 * @param total total size
	 */
	public void updateView(int itemIndex, int progress, int total){
		Log.d(TAG, "=== itemIndex: " + itemIndex + " ,progress: " + progress + " ,total: " + total);
		//get first and last index visiable
		int visiblePosition = sortListView.getFirstVisiblePosition();
		// itemIndex is taken as an index into SourceDateList, so row positions must match that
		// list's order.
		int lastVisiblePosition = sortListView.getLastVisiblePosition();
		
		Log.d(TAG, "=== visiblePosition: " + visiblePosition + " ,lastVisiblePosition: " + lastVisiblePosition);
	
		//if is visible, update view
		if(itemIndex >= visiblePosition && itemIndex <= lastVisiblePosition){
			//get update item view by index
			View view = sortListView.getChildAt(itemIndex - visiblePosition);
			// The child index is relative to the first visible row: first visible 5 and itemIndex
			// 7 give child 2. Rows outside that range are not touched.
			MarketAudioListAdapter.ViewHolder holder = (MarketAudioListAdapter.ViewHolder) view.getTag();
			
			CarModel model = SourceDateList.get(itemIndex);
			
			//if is downloading, update
			if(model.downloadStatus == 2){
				//downloading
				if(!holder.getProgressBar().isShown()){
					holder.getProgressBar().setVisibility(View.VISIBLE);
				}
				
				// The bar's maximum is reset on each call, so a changing total is followed; only
				// rows whose downloadStatus is 2 are redrawn.
				holder.getProgressBar().setMax(total);
				holder.getProgressBar().setProgress(progress);
				
				// With total 100, progress 100 hides the bar and restores the download button
				// text.
				if(progress == total){
					holder.getProgressBar().setVisibility(View.GONE);
					holder.getBtnDownload().setText(R.string.download_start);
				}
			}
		}
	}
}
