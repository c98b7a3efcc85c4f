/*
 * Lists log files and lets the user share them. init reads the log directory once, sorts the files
 * and shows them through the inner LogAdapter. Each row's share view carries its row index as a
 * tag and routes clicks back to onClick, which looks the file up in mLogFiles and offers it
 * through a share chooser. The array is read only at creation, so files written later appear only
 * when the screen is opened again.
 */
package com.zenvarex.carbox.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the log files in MeLog.MELOG_PATH_SDCARD_DIR; each row's share button sends its file
 * with ACTION_SEND.
 */
public class LogActivity extends Activity implements View.OnClickListener {
	private TextView mReturn;
	private ListView mLogList;
	private File[] mLogFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log);
		init();
	}

	private void init() {
		mReturn = (TextView) findViewById(R.id.btnReturn);
		mReturn.setOnClickListener(this);

		mLogFiles = new File(MeLog.MELOG_PATH_SDCARD_DIR).listFiles();
		// listFiles returns null when the directory is missing or unreadable; an empty array keeps
		// the adapter working with zero rows.
		if (mLogFiles == null) {
			mLogFiles = new File[0];
		}
		// File compares path names lexicographically, so rows appear in path name order.
		Arrays.sort(mLogFiles);
		mLogList = (ListView) findViewById(R.id.log_lv);
		mLogList.setAdapter(new LogAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.log_share:
			// The tag holds the row position set in getView, and mLogFiles does not change after
			// init, so the index still points at that row's file.
			File file = mLogFiles[(Integer) v.getTag()];
			Intent iShare = new Intent(Intent.ACTION_SEND);
			iShare.setType("text/plain");
			iShare.putExtra(Intent.EXTRA_SUBJECT, file.getName());
			iShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(Intent.createChooser(iShare, getString(R.string.share)));
			break;
		default:
			break;
		}
	}

	private class LogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLogFiles.length;
		}

		@Override
		public Object getItem(int position) {
			return mLogFiles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.log_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.log_name)).setText(mLogFiles[position].getName());
			View share = convertView.findViewById(R.id.log_share);
			// Set again on every bind because recycled rows move to new positions.
			share.setTag(position);
			share.setOnClickListener(LogActivity.this);
			return convertView;
		}
	}
}
