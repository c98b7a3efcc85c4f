/*
 * Shows a list of PackageVO entries as rows of the package_download_list_item layout, each with an
 * avatar read from a local file, name, version, date, size and install and delete buttons. Callers
 * hand in the list and the two click listeners, and getView attaches those listeners to every
 * row's buttons. Each button is tagged with a value from its row, so a single shared listener can
 * tell which package was clicked. Rows are recycled through a RowCachView kept as the row's tag,
 * which finds each child view once and then keeps it.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.LazyImageLoader;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Tools;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.util.ArrayList;

public class PackageDownloadListAdapter extends BaseAdapter {
	/** Context. */
	private Context mContext = null;
	/** fragment ID. */
	private int mFragemntID = 0;
	/** delete Click listener. */
	private android.view.View.OnClickListener deleteClicklistener = null;
	/** install Click listener. */
	private android.view.View.OnClickListener installClicklistener = null;
	/** System Login User ID. */
	private String loginUserId = "";

	private TextView userName;

	private TextView version;

	private TextView datatime;

	private Button btDelete;

	private Button btInstall;

	private TextView totalSize;

	/** The DataSource. */
	private ArrayList<PackageVO> mList;

	/** Lazy Image Loader. */
	private LazyImageLoader mLazyImageLoader;
	/** BitMap Cache file path. */
	private String filePath = Constant.FILE_ICON_PATH;

	/**
	 * fragmentID is only compared with Constant.FRAGMENT_ID_MAP in getView, where a match hides
	 * the delete button.
	 */
	public PackageDownloadListAdapter(Context context, int fragmentID) {
		super();
		mContext = context;
		mFragemntID = fragmentID;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * Set delete Button onClick listener.
	 * 
	 * @param listener
	 *            delete click listener
	 */
	public void setDeleteClicklistener(
			android.view.View.OnClickListener listener) {
		// One listener serves every row's delete button. getView reads this field each time it
		// binds a row, so rows bound before this call keep the old listener until they are bound
		// again.
		deleteClicklistener = listener;
	}

	/**
	 * Set install Button onClick listener.
	 * 
	 * @param listener
	 *            install click listener
	 */
	public void setInstallClicklistener(
			android.view.View.OnClickListener listener) {
		installClicklistener = listener;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	/**
	 * A null argument is ignored and the previous list stays. The same list object is kept, so
	 * later edits to it show up once the list view rebinds.
	 */
	public void setDataSource(ArrayList<PackageVO> dataSourceArrayList) {
		if (null != dataSourceArrayList) {
			mList = dataSourceArrayList;
		}
	}

	@Override
	public int getCount() {
		// With no list set the count is 0, so the list view never calls getItem or getView with a
		// position.
		return (null == mList) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects a list to be set and position to be within 0 to getCount() - 1.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RowCachView viewCache;
		// A new row is inflated only when no recycled view is offered. Its RowCachView is stored
		// as the tag so later reuse skips the view lookups.
		if (rowView == null) {
			rowView = (LinearLayout) View.inflate(mContext,
					R.layout.package_download_list_item, null);
			viewCache = new RowCachView(rowView);
			// set cache data to view
			rowView.setTag(viewCache);
		} else {
			viewCache = (RowCachView) rowView.getTag();
		}

		PackageVO row = mList.get(position);
		ImageView userAvatar = viewCache.getUserAvatar();
		String photoUrl = row.getAvatar();
		userAvatar.setTag(photoUrl);

		// The avatar value is used as a file path without an extension. For "icons/a" the code
		// tries "icons/a.png", then "icons/a.jpg", and shows the loading drawable if neither
		// decodes. Decoding runs on the thread calling getView.
		Bitmap bitmap = Tools.decodeFromPath(photoUrl + ".png");
		if (bitmap == null) {
			bitmap = Tools.decodeFromPath(photoUrl + ".jpg");
		}
		if (bitmap == null) {
			userAvatar.setImageResource(R.drawable.loading);
		} else {
			userAvatar.setImageBitmap(bitmap);
		}

		userName = viewCache.getUserName();
		userName.setText(row.getNickName());

		MeLog.d("ADAPTER", "== version: " + row.getCurrVersion()); //$NON-NLS-1$
		MeLog.d("ADAPTER", "== datatime: " + row.getDate()); //$NON-NLS-1$

		version = viewCache.getBuildNo();
		version.setText(row.getCurrVersion());

		datatime = viewCache.getDataTime();
		datatime.setText(row.getDate());

		// install and delete button
		btDelete = viewCache.getDelete();
		btInstall = viewCache.getInstall();
		// In the map fragment the delete button is both disabled and removed from layout.
		if (mFragemntID == Constant.FRAGMENT_ID_MAP) {
			btDelete.setEnabled(false);
			btDelete.setVisibility(View.GONE);
		}
		btInstall.setOnClickListener(installClicklistener);
		btDelete.setOnClickListener(deleteClicklistener);
		// These tags let the shared listeners find the row's package: delete receives the full
		// name and install receives the nick name.
		btDelete.setTag(row.getFullName());
		btInstall.setTag(row.getNickName());

		totalSize = viewCache.getTotalSize();
		// The raw size number is shown as is, with no unit formatting.
		totalSize.setText(String.valueOf(row.getSize()));

		return rowView;
	}

	/**
	 * Holds a row's root view and looks each child up on the first getter call only; later calls
	 * return the stored reference.
	 */
	public class RowCachView {
		private View baseView;
		/** User Avatar. */
		private ImageView userAvatar;
		/** Nick Name. */
		private TextView userName;
		/** build. */
		private TextView buildNo;
		/** Data Time. */
		private TextView dataTime;
		/** delete. */
		private Button btDelete;
		/** install. */
		private Button btInstall;
		/** Total Size. */
		private TextView totalSize;

		public RowCachView(View v) {
			baseView = v;
		}

		public ImageView getUserAvatar() {
			if (null == userAvatar) {
				userAvatar = (ImageView) baseView.findViewById(R.id.userAvatar);
			}
			return userAvatar;
		}

		public TextView getUserName() {
			if (null == userName) {
				userName = (TextView) baseView.findViewById(R.id.packageName2);
			}
			return userName;
		}

		public TextView getBuildNo() {
			if (null == buildNo) {
				buildNo = (TextView) baseView.findViewById(R.id.version);
			}
			return buildNo;
		}

		public TextView getDataTime() {
			if (null == dataTime) {
				dataTime = (TextView) baseView.findViewById(R.id.dateTime);
			}
			return dataTime;
		}

		public Button getInstall() {
			if (btInstall == null) {
				btInstall = (Button) baseView.findViewById(R.id.btinstall);
			}
			return btInstall;
		}

		public Button getDelete() {
			if (btDelete == null) {
				btDelete = (Button) baseView.findViewById(R.id.btdelete);
			}
			return btDelete;
		}

		public TextView getTotalSize() {
			if (totalSize == null) {
				totalSize = (TextView) baseView.findViewById(R.id.totleSize);
			}
			return totalSize;
		}
	}
}
