/*
 * Builds the whole popup once, in the constructor. It inflates the popmenu layout, attaches an
 * adapter that shows one pop_item image per drawable id in mIconList, and wraps the view in a
 * PopupWindow sized from dimension resources.
 */
package com.zenvarex.carbox.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvarex.carboxlink.R;

import java.util.ArrayList;

/**
 * The menu MyCarboxActivity creates: a PopupWindow of popmenu_width x popmenu_hight on the popmenu
 * layout, whose list shows a pop_item row per icon. Nothing adds an icon or shows the menu.
 */
public class PopMenu {
	private Context mContext;
	/**
	 * Drawable resource ids, one per row; the adapter reads this list directly in getCount and
	 * getView.
	 */
	private ArrayList<Integer> mIconList = new ArrayList<Integer>();
	private PopupWindow mPopupWindow;

	public PopMenu(Context context) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView1);
		listView.setAdapter(new PopAdapter());
		// getDimensionPixelSize converts each dimension into whole pixels for the current screen
		// density.
		mPopupWindow = new PopupWindow(view, mContext.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				mContext.getResources().getDimensionPixelSize(R.dimen.popmenu_hight));
	}

	private class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mIconList.size();
		}

		@Override
		public Object getItem(int position) {
			return mIconList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.img)).setImageResource(mIconList.get(position));
			return convertView;
		}
	}
}
