/*
 * Builds list rows that show the name and brand of each CarModel. The caller supplies the list
 * through setModelSource and can drop entries with deleListData. RowModelCachView keeps each row's
 * child views after their first lookup, so recycled rows skip findViewById. The Handler and click
 * listener are stored but not read by the row binding shown.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.LazyImageLoader;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carboxlink.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InstallModelAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<CarModel> mList;
	private View.OnClickListener mClicklistener = null;
	private String loginUserId = "";
	private DecimalFormat mFormart = new DecimalFormat("0.00");
	private String filePath = Constant.FILE_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	private ImageView mCarLogo;
	private TextView mPackageName;
	private TextView mBrand;
	private TextView mData;
	private TextView mVersion;
	private Button mBtPush;
	private Button mBtDelete;
	private Handler mHandler = null;
	
	public InstallModelAdapter(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}
	
	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public void setModelSource(ArrayList<CarModel> list) {
		// Passing null keeps the previous list instead of clearing it.
		if (list != null) {
			this.mList = list;
		}
	}

	/**
	 * The guard only rejects an empty list; a position outside 0..size-1 still throws. The adapter
	 * does not refresh itself here, so the caller must trigger a redraw.
	 */
	public void deleListData(int position) {
		if (mList.size() > 0)
			mList.remove(position);
	}

	public void setClicklistener(View.OnClickListener listener) {
		this.mClicklistener = listener;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RowModelCachView viewCache = null;
		
		// New rows are inflated from install_model_item and get a cache holder. Recycled rows take
		// their holder back from the tag.
		if (rowView == null) {
			rowView = (RelativeLayout) View.inflate(mContext,
					R.layout.install_model_item, null);
			viewCache = new RowModelCachView(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (RowModelCachView) rowView.getTag();
		}
		
		// getView is only reached when getCount is above zero, so mList is set here; the size
		// check still skips binding for an empty list.
		if(mList.size() != 0){
			final CarModel row = mList.get(position);
			
			mCarLogo = viewCache.getModelAvatar();
			
			mPackageName = viewCache.getModelName();
			mPackageName.setText(row.getName());
			
			mBrand = viewCache.getModelbrand();
			mBrand.setText(row.getBrand());
			
			
		}
		return rowView;
	}

	/**
	 * Formats with two fixed decimals, for example 3.14159f gives "3.14". The formatter is
	 * recreated if the field is ever null.
	 */
	private String floatToString(float val) {
		if (mFormart == null) {
			mFormart = new DecimalFormat("0.00");
		}
		return mFormart.format(val);
	}

	public static class RowModelCachView {
		private View baseView;
		private ImageView modelAvatar;
		private TextView modelName;
		private TextView modelBrand;
		
		public RowModelCachView(View v) {
			baseView = v;
		}
		
		/**
		 * Each getter resolves its child on first call and returns the cached view afterwards.
		 */
		public ImageView getModelAvatar() {
			if(modelAvatar == null) {
				modelAvatar = (ImageView) baseView.findViewById(R.id.packageAvatar1);
			}
			return modelAvatar;
		}
		
		public TextView getModelName() {
			if(modelName == null) {
				modelName = (TextView) baseView.findViewById(R.id.modelName);
			}
			return modelName;
		}
		public TextView getModelbrand() {
			if(modelBrand == null) {
				modelBrand = (TextView) baseView.findViewById(R.id.mBrand);
			}
			return modelBrand;
		}
	}
}
