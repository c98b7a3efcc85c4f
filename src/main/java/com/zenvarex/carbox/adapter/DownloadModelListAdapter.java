/*
 * Binds CarModel records to ListView rows showing the model name, its size in megabytes, a delete
 * button and a push button whose label and progress bar follow pushStatus. Rows are recycled the
 * same way as in the market list: a RowModelCachView is attached as the tag when a row is first
 * inflated and reused afterwards. Both buttons share one listener from setClicklistener and carry
 * the CarModel as their tag, with its index set to the current position.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.LazyImageLoader;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carboxlink.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DownloadModelListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Button mBtDelete;
	private Button mBtPush;
	private TextView mPackageName;
	private ImageView mLogo;
	private TextView mVersion;
	private TextView mSize;
	private TextView mData;
	private ArrayList<CarModel> mList;
	private View.OnClickListener mClicklistener = null;
	private String loginUserId = "";
	private DecimalFormat mFormart = new DecimalFormat("0.00");
	private ProgressBar mProgressbar;
	private String filePath = Constant.FILE_ICON_PATH;
	private Handler mHandler = null;

	private LazyImageLoader mLazyImageLoader;

	public DownloadModelListAdapter(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	public void setLoginUserId(String id) {
		loginUserId = id;
	}

	/**
	 * Stores the caller's list reference itself; null is ignored and the old list stays.
	 */
	public void setDataSource(ArrayList<CarModel> list) {
		if (list != null) {
			this.mList = list;
		}
	}
	
	/**
	 * Deletes only from a non-empty list, and the position must be in range or remove throws
	 * IndexOutOfBoundsException.
	 */
	public void deleListData(int position){
		if(mList.size()>0){
			mList.remove(position);
		}
	}

	public void setClicklistener(View.OnClickListener listener) {
		this.mClicklistener = listener;
	}

	@Override
	public int getCount() {
		// Zero rows until a list has been supplied.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		RowModelCachView cachView;
		final View rowView;
		// A new row is inflated only when there is no recycled view to reuse.
		if (view == null) {
			rowView = (RelativeLayout) View.inflate(mContext,
					R.layout.package_model_list_item, null);
			cachView = new RowModelCachView(rowView);
			rowView.setTag(cachView);
		} else {
			rowView = view;
			cachView = (RowModelCachView) rowView.getTag();
		}
		if (mList.size() != 0) {
			CarModel row = mList.get(index);
			
			mLogo = cachView.getPackageAvatar();
			
			mPackageName = cachView.getPackageName();
			mPackageName.setText(row.nameStringChinese );

			mSize = cachView.getModelSize();
			

			// filesize is divided by 1,000,000, giving decimal megabytes, then rounded half-up to
			// two places; for example 2,345,678 gives 2.345678f, which becomes "2.35M".
			BigDecimal bd = new BigDecimal(mList.get(index).filesize/1000000f);
			String modelSize = bd.setScale(2, BigDecimal.ROUND_HALF_UP)+"M";
			mSize.setText(modelSize);
			
			mProgressbar = cachView.getProgressBar();
			mBtDelete = cachView.getDeleteButton();
			mBtDelete.setVisibility(View.VISIBLE);
			mBtDelete.setOnClickListener(mClicklistener);
			// The position is written onto the record so a click listener reading the button's tag
			// can tell which row was pressed.
			row.index = index;
			mBtDelete.setTag(row);
			
			mBtPush = cachView.getPushButton();
			mBtPush.setVisibility(View.VISIBLE);
			mBtPush.setOnClickListener(mClicklistener);
			mBtPush.setTag(row);
			// Status 1 and 2 both show the progress bar, with the stop and resume labels; other
			// values hide it and show start, so every branch resets state left by a recycled row.
			if (row.pushStatus == 1) {
				mProgressbar.setVisibility(View.VISIBLE);
				mBtPush.setText(R.string.push_stop);
			} else if(row.pushStatus == 2){
				mProgressbar.setVisibility(View.VISIBLE);
				mBtPush.setText(R.string.push_resume);
			}else{
				mProgressbar.setVisibility(View.GONE);
				mBtPush.setText(R.string.push_start);
			}
			
		}
		return rowView;
	}

	/**
	 * Two-decimal formatting, for example 0.5f gives "0.50"; the formatter is rebuilt if it is
	 * null.
	 */
	private String floatToString(float val) {
		if (mFormart == null) {
			mFormart = new DecimalFormat("0.00");
		}
		return mFormart.format(val);
	}

	/**
	 * Caches the child views of one model row, each looked up once on first request.
	 */
	public static class RowModelCachView {
		private View baseView;
		private ImageView packageAvatar;
		private TextView packageName;
		private TextView version;
		private TextView modelSize;
		private TextView progress;
		private Button btDelete;
		private Button btPush;
		private ProgressBar progressBar;

		public RowModelCachView(View v) {
			this.baseView = v;
		}

		public ImageView getPackageAvatar() {
			if (this.packageAvatar == null) {
				this.packageAvatar = (ImageView) this.baseView
						.findViewById(R.id.modelLogo);
			}
			return packageAvatar;
		}

		public TextView getPackageName() {
			if (this.packageName == null) {
				this.packageName = (TextView) this.baseView
						.findViewById(R.id.model_name);
			}
			return packageName;
		}

		public TextView getModelSize() {
			if (this.modelSize == null) {
				this.modelSize = (TextView) this.baseView
						.findViewById(R.id.mModelSize);
			}
			return modelSize;
		}

		public Button getDeleteButton() {
			if (this.btDelete == null) {
				this.btDelete = (Button) baseView.findViewById(R.id.model_delete);
			}
			return btDelete;
		}

		public Button getPushButton() {
			if (this.btPush == null) {
				this.btPush = (Button) baseView.findViewById(R.id.model_push);
			}
			return btPush;
		}

		public ProgressBar getProgressBar() {
			if (this.progressBar == null) {
				this.progressBar = (ProgressBar) baseView.findViewById(R.id.model_list_download);
			}
			return progressBar;
		}

	}

}
