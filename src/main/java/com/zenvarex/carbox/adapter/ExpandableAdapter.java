/*
 * Feeds a QExListView with groups named by groupData, where each group's children are the AppSoft
 * list at the same index in mList. A child row shows name, size, version and a push button; in
 * group 1 it also shows a version prefix and an icon decoded from a PNG under
 * Constant.FILE_ICON_PATH named after the package, while other groups hide the icon. The class
 * also serves the list's header callbacks: getHeaderState reports a state for a position,
 * configureHeader writes the group title into the header view, and groupStatusMap stores a click
 * status per group. groupData and mList must line up, because the group count comes from groupData
 * but the child methods index mList.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvarex.carbox.customWidget.QExListView;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter implements QExListView.HeaderAdapter {
	public static final String TAG = "ExpandableAdapter";

	private List<List<AppSoft>> mList;
	private String[ ] groupData ;
	private Context mContext ;
	private LayoutInflater inflater ;
	private View.OnClickListener mClicklistener = null;
	private TextView mPackageName;
	private TextView mVersion;
	private Button mBtPush;
	private ProgressBar mProgressBar;
	private TextView mSize;
	private String filePath = Constant.FILE_ICON_PATH;
	/**
	 * Per-group click status written by setGroupClickStatus; a group with no entry reads as 0.
	 */
	private SparseIntArray groupStatusMap = new SparseIntArray();
	private QExListView listView;
	private TextView blankTv ;

	public ExpandableAdapter(List<List<AppSoft>> list,String[ ] groupData,Context context,QExListView listView){
		this.mList = list ;
		this.groupData = groupData ;
		this.listView = listView;
		mContext = context ;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Keeps the given list reference; null is ignored so the old data stays.
	 */
	public void setDataSource(List<List<AppSoft>> list) {
		if (list != null) {
			this.mList = list;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertview, ViewGroup parent) {
		RowCachView cachView;
		final View rowView;
		if (convertview == null) {
			rowView = createChildrenView();
			cachView = new RowCachView(rowView);
			rowView.setTag(cachView);
		} else {
			rowView = convertview;
			cachView = (RowCachView) rowView.getTag();
		}
			if (mList.size() != 0) {
				
				// Positions outside mList or the group's list skip binding and leave the row's
				// views as they were.
				if(groupPosition < mList.size()){
					if(childPosition < mList.get(groupPosition).size()){
						final AppSoft soft = mList.get(groupPosition).get(childPosition);
						mPackageName = cachView.getPackageName();
						blankTv = cachView.getBlankTv();
						mBtPush = cachView.getPushButton();
						mProgressBar = cachView.getProgressBar();
						mSize = cachView.getSize();
						mVersion = cachView.getVersion();
						
						// The keyed setTag needs a resource id as key; here the child position is
						// stored under R.id.app_list_download.
						mProgressBar.setTag(R.id.app_list_download, childPosition);
						// soft.size must parse as a long; null or non-numeric text throws
						// NumberFormatException.
						mSize.setText(Utils.getFileSizeString(Long.parseLong(soft.size)));
						mPackageName.setText(soft.name);
						mBtPush.setVisibility(View.VISIBLE);
						mBtPush.setOnClickListener(mClicklistener);
						// Stores the child position on the record, which travels with the button's
						// tag to the click listener.
						soft.index = childPosition;
						mBtPush.setTag(soft);
						
						final ImageView packageAvatar = cachView.getPackageAvatar();
						// Only group 1 gets the version prefix and the disk icon.
						if (1 == groupPosition) {
							blankTv.setVisibility(View.GONE);
							packageAvatar.setVisibility(View.VISIBLE);
							String version = mContext.getResources().getString(R.string.version)+soft.version;
							mVersion.setText(version);
							// For a pname of com.example.app the file read is FILE_ICON_PATH +
							// "com.example.app.png".
							String filename = soft.pname + ".png";
							packageAvatar.setTag(filename);
							// The bitmap is decoded from disk on each bind, with no cache between
							// calls.
							Bitmap mBitmap = getDiskBitmap(filename);
							if(packageAvatar.getTag() !=null && 
									packageAvatar.getTag().equals(filename) && mBitmap != null){
								packageAvatar.setImageBitmap(mBitmap);
							}else {
								packageAvatar.setImageResource(R.drawable.loading);
							}

						}else{
							blankTv.setVisibility(View.GONE);
							packageAvatar.setVisibility(View.GONE);
							mVersion.setText(soft.version);
						}
						
						// Status 1 and 2 show the progress bar; any other status hides it.
						if (soft.pushStatus == 1) {
							mProgressBar.setVisibility(View.VISIBLE);
							mBtPush.setText(R.string.push_stop);
						} else if(soft.pushStatus == 2){
							mProgressBar.setVisibility(View.VISIBLE);
							mBtPush.setText(R.string.push_resume);
						}else{
							mProgressBar.setVisibility(View.GONE);
							mBtPush.setText(R.string.push_start);
						}
						
						Log.d("ExpandableAdapter", "getChildView()>>>>>>"+"soft.installed="+soft.installed+";;;soft.name="+soft.name+";;;soft.apkPath="+soft.apkPath);
						// This check runs after the status branch and sets the button text again
						// in both cases, so the final label is either installed or push_start,
						// while the progress bar keeps the visibility chosen above.
						if (soft.installed) {
							mBtPush.setText(R.string.status_installed);
						}else {
							mBtPush.setText(R.string.push_start);
						}
					}

				}
				
			}
			
		return rowView;
	}
	
	/**
	 * Returns null when the file is absent, when decoding fails, or when anything thrown along the
	 * way is caught.
	 */
	private Bitmap getDiskBitmap(String fileName) {
		Bitmap bitmap = null;
		try {
			String PathString =Constant.FILE_ICON_PATH + fileName;
			File file = new File(PathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(PathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	public void setClicklistener(View.OnClickListener listener) {
		this.mClicklistener = listener;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With an empty mList any group reports zero children; otherwise mList needs an entry for
		// the group.
		return mList.size() == 0?0:mList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData[groupPosition] ;
	}

	@Override
	public int getGroupCount() {
		return groupData.length ;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view ;
		if(convertView != null){
			view = convertView ;
		}else{
			view = createGroupView();
		}
		ImageView iv = (ImageView) view.findViewById(R.id.groupIcon);
		// The group icon follows the expanded state and is set on every bind, so recycled group
		// views stay correct.
		if(isExpanded){
			iv.setImageResource(R.drawable.unfolded);
		}else{
			iv.setImageResource(R.drawable.folded);
		}
		TextView text = (TextView) view.findViewById(R.id.groupto);
		text.setText(groupData[groupPosition]);
		return view ;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the plain positions reported by getGroupId and getChildId.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private View createChildrenView(){
		return inflater.inflate(R.layout.child, null);
	}
	
	private View createGroupView(){
		return inflater.inflate(R.layout.group, null);
	}
	
	public static class RowCachView {
		private View baseView;
		private ImageView packageAvatar;
		private TextView packageName;
		private TextView version;
		private TextView size;
		private TextView progress;
		private Button btPush;
		private ProgressBar progressBar;
		private TextView blankTv;

		public RowCachView(View v) {
			this.baseView = v;
		}
		public TextView getBlankTv() {
			if (this.blankTv == null) {
				this.blankTv = (TextView) this.baseView
						.findViewById(R.id.blank_tx);
			}
			return blankTv;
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
	
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Only the group title is written into the header; childPosition and alpha do not change it.
	 */
	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.groupto)).setText(groupData[groupPosition]);

	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		// A later call for the same group overwrites the stored status.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// Groups that were never set fall back to status 0.
		if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
}
