/*
 * Turns a list of File objects into list rows. Each row reuses or inflates
 * R.layout.file_manager_item and fills its icon, name, modification time and size fields from the
 * File at that position. The adapter holds the caller's list reference itself, so getCount and
 * getView always read the list's current contents.
 */
package com.zenvarex.carbox.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvarex.carbox.utils.DateTime;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.util.List;

/**
 * Rows of the file manager: folder or file icon, name, last change and size (empty for
 * folders). The list given is kept, so the caller refills it and calls notifyDataSetChanged.
 */
public class FileManagerAdapter extends BaseAdapter {
	private Context mContext;
	private List<File> mList;

	public FileManagerAdapter(Context context, List<File> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so a given file's id changes whenever the list is
		// reordered or refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView still shows the previous file's values, so every field below is
		// set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_manager_item, parent, false);
		}
		File file = mList.get(position);
		((ImageView) convertView.findViewById(R.id.audio_type)).setImageResource(
				file.isDirectory() ? R.drawable.folded_img : R.drawable.audio_img);
		((TextView) convertView.findViewById(R.id.audio_name)).setText(file.getName());
		((TextView) convertView.findViewById(R.id.audio_date)).setText(
				DateTime.formatDate(file.lastModified(), "yyyy-MM-dd HH:mm"));
		((TextView) convertView.findViewById(R.id.audio_size)).setText(FileUtil.getFileSizeString(file));
		return convertView;
	}
}
