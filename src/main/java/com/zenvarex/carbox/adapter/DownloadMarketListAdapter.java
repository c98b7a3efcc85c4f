/*
 * Binds a list of AppSoft records to ListView rows, each showing an icon, name, version, size, a
 * delete button and a push button whose label and progress bar follow the record's pushStatus. A
 * row is inflated once and gets a RowCachView as its tag, so later calls for recycled rows reuse
 * the child views it has already looked up. An icon comes from the drawable stored on the record
 * when there is one, otherwise from LazyImageLoader. Both buttons share the listener given to
 * setClicklistener and carry the AppSoft as their tag, so that listener has to be set before rows
 * are drawn.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carboxlink.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DownloadMarketListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Button mBtDelete;
	private Button mBtPush;
	private TextView mPackageName;
	private TextView mVersion;
	private TextView mSize;
	private TextView mData;
	private ArrayList<AppSoft> mList;
	private View.OnClickListener mClicklistener = null;
	private String loginUserId = "";
	private DecimalFormat mFormart = new DecimalFormat("0.00");
	private ProgressBar mProgressBar;
	private String filePath = Constant.FILE_ICON_PATH;
	private Handler mHandler = null;

	private LazyImageLoader mLazyImageLoader;
	public DownloadMarketListAdapter(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	public void setLoginUserId(String id) {
		loginUserId = id;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so deleListData changes the caller's
	 * list; a null argument leaves the previous list in place.
	 */
	public void setDataSource(ArrayList<AppSoft> list) {
		if (list != null) {
			this.mList = list;
		}
	}
	
	/**
	 * Removes by position only when the list has entries; position must still lie in 0..size-1 or
	 * ArrayList.remove throws IndexOutOfBoundsException.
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
		// Before setDataSource has been given a list, the adapter reports zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the position itself, so after a deletion the rows below it take new ids.
		return index;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		RowCachView cachView;
		final View rowView;
		if (view == null) {
			rowView = (RelativeLayout) View.inflate(mContext,
					R.layout.download_market_list_item, null);
			cachView = new RowCachView(rowView);
			rowView.setTag(cachView);
		} else {
			rowView = view;
			cachView = (RowCachView) rowView.getTag();
		}
		// With an empty list the row comes back unbound, showing whatever a recycled view last
		// held.
		if (mList.size() != 0) {
			final AppSoft row = mList.get(index);			
			final ImageView packageAvatar = cachView.getPackageAvatar();
			String photoUrl = row.icon;
			// The URL is stored as the ImageView's tag before any loading, so a later callback can
			// check that this view still belongs to the same item.
			packageAvatar.setTag(photoUrl);
			// A drawable saved on the record by an earlier pass is used directly, skipping the
			// loader.
			if(row.thrumb != null && !"".equals(row.thrumb)){
				packageAvatar.setImageDrawable(row.thrumb);
			}else if (photoUrl != null && !"".equals(photoUrl)) {
			packageAvatar.setTag(photoUrl);
			
            // The return value is an image the loader can give at once; when it has none here, the
            // callback may deliver the drawable later.
            Drawable cachedImage = mLazyImageLoader.loadDrawable(photoUrl ,
                			new LazyImageLoader.LazyImageCallback() {
            					@Override
                     			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									// The image is applied only if the tag still equals the URL;
									// if the view was recycled for another item in the meantime,
									// the tag differs and the late image is dropped.
									if (imageDrawable != null && packageAvatar.getTag() != null
											&& packageAvatar.getTag().equals(imageUrl)) {
										packageAvatar.setImageDrawable(imageDrawable);
									}
                     			}
							});
                     		if(cachedImage!=null && packageAvatar.getTag() != null 
                     			&& packageAvatar.getTag().equals(photoUrl)){
                         		packageAvatar.setImageDrawable(cachedImage);
                         		// Saving the drawable on the record sends later binds of this row
                         		// through the first branch.
                         		row.thrumb = cachedImage;
							}else {
								// Placeholder shown until the callback supplies the image.
								packageAvatar.setImageResource(R.drawable.loading);
							}
			}else {
				packageAvatar.setImageResource(R.drawable.loading);
			}

			mPackageName = cachView.getPackageName();
			mPackageName.setText(row.name);
			mVersion = cachView.getVersion();
			mVersion.setText(row.version);
			mSize = cachView.getSize();
			// row.size must be a decimal integer string; Long.parseLong throws
			// NumberFormatException on null or non-numeric text.
			mSize.setText(Utils.getFileSizeString(Long.parseLong(row.size)));
			mProgressBar = cachView.getProgressBar();
			mBtDelete = cachView.getDeleteButton();
			mBtDelete.setVisibility(View.VISIBLE);
			mBtDelete.setOnClickListener(mClicklistener);
			// Recording the position on the record lets a listener that reads the button's tag
			// recover the row's current position.
			row.index = index;
			mBtDelete.setTag(row);
			mBtPush = cachView.getPushButton();
			mBtPush.setVisibility(View.VISIBLE);
			mBtPush.setOnClickListener(mClicklistener);
			mBtPush.setTag(row);
			// pushStatus 1 shows the progress bar with the stop label, 2 shows it with the resume
			// label, any other value hides it and shows the start label; each branch sets both, so
			// a recycled row keeps no earlier state.
			if (row.pushStatus == 1) {
				mProgressBar.setVisibility(View.VISIBLE);
				mBtPush.setText(R.string.push_stop);
			} else if(row.pushStatus == 2){
				mProgressBar.setVisibility(View.VISIBLE);
				mBtPush.setText(R.string.push_resume);
			}else{
				mProgressBar.setVisibility(View.GONE);
				mBtPush.setText(R.string.push_start);
			}
			
		}
		return rowView;
	}

	/**
	 * Formats with two decimals, for example 3.14159f gives "3.14"; the formatter is recreated if
	 * the field is null.
	 */
	private String floatToString(float val) {
		if (mFormart == null) {
			mFormart = new DecimalFormat("0.00");
		}
		return mFormart.format(val);
	}

	/**
	 * Holds a row's root view and finds each child with findViewById on the first getter call,
	 * keeping it for later calls.
	 */
	public static class RowCachView {
		private View baseView;
		private ImageView packageAvatar;
		private TextView packageName;
		private TextView version;
		private TextView size;
		private TextView progress;
		private Button btDelete;
		private Button btPush;
		private ProgressBar progressBar;

		public RowCachView(View v) {
			this.baseView = v;
		}

		public ImageView getPackageAvatar() {
			if (this.packageAvatar == null) {
				this.packageAvatar = (ImageView) this.baseView
						.findViewById(R.id.packageAvatar1);
			}
			return packageAvatar;
		}

		public TextView getPackageName() {
			if (this.packageName == null) {
				this.packageName = (TextView) this.baseView
						.findViewById(R.id.packageName1);
			}
			return packageName;
		}
		public TextView getVersion() {
			if (this.version == null) {
				this.version = (TextView) this.baseView
						.findViewById(R.id.mVersion);
			}
			return version;
		}

		public TextView getData() {
			if (this.progress == null) {
				this.progress = (TextView) this.baseView
						.findViewById(R.id.app_list_download);
			}
			return progress;
		}

		public TextView getSize() {
			if (this.size == null) {
				this.size = (TextView) this.baseView
						.findViewById(R.id.mTotleSize);
			}
			return size;
		}

		public Button getDeleteButton() {
			if (this.btDelete == null) {
				this.btDelete = (Button) baseView.findViewById(R.id.btdelete);
			}
			return btDelete;
		}

		public Button getPushButton() {
			if (this.btPush == null) {
				this.btPush = (Button) baseView.findViewById(R.id.btpush);
			}
			return btPush;
		}

		public ProgressBar getProgressBar() {
			if (this.progressBar == null) {
				this.progressBar = (ProgressBar) baseView.findViewById(R.id.app_list_download);
			}
			return progressBar;
		}

	}

}
