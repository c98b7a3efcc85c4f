/*
 * Fetches car models from AccessMarket, names each one "brand-model", sorts them by pinyin and
 * lists them through SortAdapter. getAllModelList queries on a new thread, stores the result in
 * SourceDateList and signals the handler from setContext. showUpdateList then hands that list to
 * the adapter, and updateView redraws one visible row's download progress. filterData narrows the
 * stored list by text or pinyin prefix and re-sorts it. A separate filledData turns a string array
 * into SortModel items. setContext has to come before onCreateView, or the first query is skipped.
 */
package com.zenvarex.carbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.base.AccessMarket;
import com.zenvarex.carbox.sortlist.CharacterParser;
import com.zenvarex.carbox.sortlist.PinyinComparator;
import com.zenvarex.carbox.sortlist.SideBar;
import com.zenvarex.carbox.sortlist.SortAdapter;
import com.zenvarex.carbox.sortlist.SortModel;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carboxlink.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentMarketModel extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private final String TAG = "FragmentMarketModel";
	private Context mCtx = null;
	private Handler mHandler = null;
    /**
     * True after a keyword query, false after a full one; it drives the reload in onHiddenChanged.
     */
    public boolean mIsSearch=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCtx = getActivity();
        View view = inflater.inflate(com.zenvarex.carboxlink.R.layout.fragment_market_model, container, false);
		initViews(view);
	    MeLog.d("CARBOX", "==== FragmentMarketModel onCreateView");
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again after a search, the full list is reloaded without
		// keywords.
		if(!hidden){
			if(mIsSearch){
				this.getAllModelList(null);
			}
		}
	}
	
	
	private CharacterParser characterParser;
	/**
	 * Set by the query thread; it is null before the first result and after a null result, and
	 * updateView and filterData index into it.
	 */
	private List<CarModel> SourceDateList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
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
				// -1 is ignored, so a letter with no matching rows does not move the list.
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
		
        // The query is started before the adapter is created, and the adapter only gets data later
        // through showUpdateList.
        getAllModelList(null);
		adapter = new SortAdapter(mCtx,mHandler,null);
		sortListView.setAdapter(adapter);
	}
	
	public void showUpdateList() {
		// SourceDateList is passed as stored, so it can be null before any result or after a null
		// query result.
		adapter.updateListView(SourceDateList);
	}
	
	/**
	 * Only the handler is stored; mCtx is set from the activity in onCreateView.
	 */
	public void setContext(Context ctx,Handler handler) {
		mHandler = handler;
	}
	/**
	 * 为ListView填充数据
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String [] date){
		// One SortModel is built per string, in input order, with the same sort-letter rule as the
		// CarModel version; an empty array gives an empty list, and each string's pinyin must be
		// non-empty.
		List<SortModel> mSortList = new ArrayList<SortModel>();
	
		for(int i=0; i<date.length; i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	
	/**
	 * 为每条数据填充显示名称和排序字母
	 */
	public void filledData(List<CarModel> list) {
		// Needs a non-null list. The display name is "brand-model", e.g. "A-B".
		int len = list.size();
		if(len > 0) {
			CharacterParser characterParser = CharacterParser.getInstance();
			
			for(int i=0; i<len; i++){
				CarModel one = list.get(i);
				// This joined name is what the toast shows and what filterData searches.
				String name = one.brandStringChinese+"-"+one.nameStringChinese;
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
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// Both checks are case-sensitive. A filter "ab" keeps names containing "ab" and names
		// whose pinyin starts with "ab".
		List<CarModel> filterDateList = new ArrayList<CarModel>();
		
		if(TextUtils.isEmpty(filterStr)){
			// An empty filter uses the stored list itself, so the sort below reorders
			// SourceDateList in place.
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			// A non-empty filter needs SourceDateList to be non-null and each name to be non-null.
			for(CarModel sortModel : SourceDateList){
				String name = sortModel.getName();
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter receives either SourceDateList itself or a new filtered list, sorted in both
		// cases.
		adapter.updateListView(filterDateList);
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
		getAllModelList(null);
	}
	
	
	
	/**
	 * Null or "" keywords request the full list; mIsSearch is updated synchronously before the
	 * worker thread starts.
	 */
	public void getAllModelList(final String keywords){
		// Without a handler, nothing is queried and mIsSearch stays as it was.
		if(mHandler != null){
			if(keywords==null || keywords.equals("")) {
				mIsSearch = false;
			}else  {
				mIsSearch = true;
			}
			
			// query on a worker thread, result is reported through the handler
			Runnable r = new Runnable() {
			       public void run() {
			    	   // Naming and sorting finish on the thread's own list before it is set and
			    	   // the message sent, so the handler receives a ready list that no thread
			    	   // changes. Concurrent calls overwrite each other's results.
			    	   List<CarModel> list = AccessMarket.GetModelInfo(mHandler, keywords);
						
						if(list != null && list.size()>0){
							// 根据a-z进行排序源数据
							filledData(list);
							Collections.sort(list, pinyinComparator);
							SourceDateList = list;
							
							mHandler.sendEmptyMessage(Constant.HANDLER_SHOW_MODEL_LIST); 
						}else{
							// A null or empty result is stored as is and reported with the empty
							// message.
							SourceDateList = list;
							mHandler.sendEmptyMessage(Constant.HANDLER_SHOW_MODEL_EMPTY);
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
		MeLog.d(TAG, "=== itemIndex: " + itemIndex + " ,progress: " + progress + " ,total: " + total);
		//get first and last index visiable
		int visiblePosition = sortListView.getFirstVisiblePosition();
		// itemIndex must index SourceDateList in the same order as the list rows.
		int lastVisiblePosition = sortListView.getLastVisiblePosition();
		
		MeLog.d(TAG, "=== visiblePosition: " + visiblePosition + " ,lastVisiblePosition: " + lastVisiblePosition);
	
		//if is visible, update view
		if(itemIndex >= visiblePosition && itemIndex <= lastVisiblePosition){
			//get update item view by index
			View view = sortListView.getChildAt(itemIndex - visiblePosition);
			// Only on-screen rows are changed: first visible 3 and itemIndex 4 give child 1.
			SortAdapter.ViewHolder holder = (SortAdapter.ViewHolder) view.getTag();
			
			CarModel model = SourceDateList.get(itemIndex);
			
			//if is downloading, update
			if(model.downloadStatus == 2){
				//downloading
				if(!holder.getProgressBar().isShown()){
					holder.getProgressBar().setVisibility(View.VISIBLE);
				}
				
				holder.getProgressBar().setMax(total);
				holder.getProgressBar().setProgress(progress);
				
				// When progress reaches total, for example 50 of 50, the bar is hidden and the
				// button text goes back to the start label.
				if(progress == total){
					holder.getProgressBar().setVisibility(View.GONE);
					holder.getBtnDownload().setText(R.string.download_start);
				}
			}
		}
	}
}
