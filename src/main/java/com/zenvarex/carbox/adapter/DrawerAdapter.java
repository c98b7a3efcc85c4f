/*
 * Supplies the rows of a navigation drawer from a string array: position 0 is a header row that
 * shows the first string as the app name, and each later position shows the icon at the same index
 * in mIconList with its string as the label. Rows are recycled through a ViewHolder stored as the
 * view's tag. A long press on a row's logo opens AdjustAudioActivity.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvarex.carbox.audio.AdjustAudioActivity;
import com.zenvarex.carboxlink.R;

public class DrawerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Icons are read by row position and index 0 is not read, so items may hold at most six
	 * entries; any further position throws ArrayIndexOutOfBoundsException.
	 */
	private int[] mIconList = {
		    R.drawable.logo,
			R.drawable.help,
			R.drawable.log,
			R.drawable.share,
			R.drawable.about,
			R.drawable.suggestion
			};
	String [ ] itemList ;
	private LayoutInflater mInflater;

	public DrawerAdapter(Context context, String[] items) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		itemList = items;
	}

	@Override
	public int getCount() {
		return itemList.length;
	}

	@Override
	public Object getItem(int position) {
		// No data objects are exposed: getItem gives null and every id is 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_item, null);
			holder = new ViewHolder();
			holder.title = (RelativeLayout)convertView.findViewById(R.id.title);
			holder.item = (RelativeLayout)convertView.findViewById(R.id.item);
			holder.logo = (ImageView)convertView.findViewById(R.id.drawer_logo);
			holder.appName = (TextView)convertView.findViewById(R.id.drawer_app_name);
			holder.icon = (ImageView)convertView.findViewById(R.id.drawer_icon);
			holder.itemName= (TextView)convertView.findViewById(R.id.drawer_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the visibility of title and item, since a recycled view may last have
		// been used for the other kind of row.
		if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.item.setVisibility(View.GONE);
            holder.appName.setText(itemList[0]);
        } else {
        	holder.title.setVisibility(View.GONE);
			holder.item.setVisibility(View.VISIBLE);
			holder.icon.setBackground(mContext.getResources().getDrawable(mIconList[position]));
			holder.itemName.setText(itemList[position]);
        }
		
		// A fresh listener is attached on every bind and replaces the one from the row's previous
		// use.
		holder.logo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, AdjustAudioActivity.class);
				mContext.startActivity(intent);
				// Returning false leaves the long press unconsumed, so other handling of it can
				// still run.
				return false;
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private RelativeLayout title;
		private RelativeLayout item;
		private ImageView logo;
		private TextView appName;
		private ImageView icon;
		private TextView itemName;
	}
}
