/*
 * Shows an alphabetized list of CarModel downloads. Each row carries a catalog letter header, the
 * name, a size in KB, and a download button. The button label and the progress bar follow the
 * model's downloadStatus. The adapter is itself the button click listener, and the row position
 * travels in the button's id and tag. A click either starts a download through DownLoadService,
 * after checking storage and network and confirming a repeat of an already-stored name, or stops a
 * running one. Either way the model's status is updated in place, so the next bind reflects it.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.base.DownLoadService;
import com.zenvarex.carbox.customWidget.CustomDialog;
import com.zenvarex.carbox.http.HttpClient;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carboxlink.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MarketAudioListAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener {

	private Context mContext;
	private List<CarModel> list = null;
	private final String TAG = "SA";
	private Handler mHandler;
	private ProgressBar mProgressBar;
	public static final int BTN_DOWNLOAD = 1;
	public static final int BTN_INSTALL = 2;
	private CustomDialog dialog;

	public MarketAudioListAdapter(Context mContext, Handler handler, List<CarModel> list) {
		this.mContext = mContext;
		this.mHandler = handler;
		this.list = list;
	}

	/**
	 * Swaps in the new list and redraws straight away; null is accepted and makes the list empty.
	 */
	public void updateListView(List<CarModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when there is no data.
		return (list != null && list.size() > 0) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// With no data the convertView is returned as given; getCount is zero then, so the list
		// normally never asks.
		if (list != null && list.size() > 0) {
			final CarModel mContent = list.get(position);
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
				viewHolder = new ViewHolder(view);
				// The catalog, title, size and button views are looked up once at inflation. The
				// progress bar is resolved lazily through getProgressBar.
				viewHolder.ivicon = (ImageView) view.findViewById(R.id.model_icon);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.tvSize = (TextView) view.findViewById(R.id.model_size);
				viewHolder.downloadBtn = (Button) view.findViewById(R.id.model_download);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			mProgressBar = viewHolder.getProgressBar();
			viewHolder.downloadBtn.setOnClickListener(this);
			// Id and tag are both rewritten on every bind so that onClick resolves the row now
			// shown. Without this, a recycled button would keep its old position.
			viewHolder.downloadBtn.setId(position);
			viewHolder.downloadBtn.setTag(Integer.valueOf(position));
			// The header letter appears only on the first row of its letter group. For sort
			// letters A, A, B, row 2 maps to section 66, getPositionForSection(66) returns 2, and
			// the header shows "B"; row 1 hides its header.
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类标题的第一次出现的位置
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			viewHolder.tvTitle.setText(this.list.get(position).getName());
			// filesize is divided by 1024 and rounded half-up to two places. For example, 2560
			// gives 2.5, shown as "2.50KB".
			BigDecimal bd = new BigDecimal(this.list.get(position).filesize / 1024.0f);
			String modelSize = bd.setScale(2, BigDecimal.ROUND_HALF_UP) + "KB";
			viewHolder.tvSize.setText(modelSize);
			// 2: downloading
			if (mContent.downloadStatus == 2) {
				// The bar's max and progress are filesize and downloadSize cast to int, so the bar
				// fills as downloadSize approaches filesize.
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setMax((int) mContent.filesize);
				mProgressBar.setProgress((int) mContent.downloadSize);
				viewHolder.downloadBtn.setText(R.string.download_stop);
			} else {
				mProgressBar.setVisibility(View.GONE);
				viewHolder.downloadBtn.setText(R.string.download_start);
			}

		}

		return view;

	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The first char is returned as its numeric code, for example "Audi" gives 65.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// The scan runs from the top, so it returns the first row whose uppercased first letter
		// matches, or -1 if none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {

		// Trims and takes the first character uppercased. " bmw" gives "B", while a leading digit
		// or non-Latin character gives "#". An empty or blank string makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object[] getSections() {
		// No section array is offered, so getSectionForPosition and getPositionForSection carry
		// the header logic.
		return null;
	}

	public static class ViewHolder {
		ImageView ivicon;
		TextView tvTitle;
		TextView tvLetter;
		TextView tvSize;
		Button downloadBtn;
		private ProgressBar progressBar;
		private View baseView;

		public ViewHolder(View v) {
			baseView = v;
		}

		/**
		 * Resolved on first use and then cached, which is how getView reaches the bar on recycled
		 * rows.
		 */
		public ProgressBar getProgressBar() {
			if (progressBar == null) {
				progressBar = (ProgressBar) baseView.findViewById(R.id.model_list_download);
			}
			return progressBar;
		}

		public Button getBtnDownload() {
			if (downloadBtn == null) {
				downloadBtn = (Button) baseView.findViewById(R.id.model_download);
			}
			return downloadBtn;
		}
	}

	@Override
	public void onClick(View v) {
		Button btn = (Button) v;
		// getView stored the row position in the button id.
		int pos = v.getId();
		int tag = (Integer) v.getTag();
		CarModel audioFile = list.get(pos);
		final String fileurl = audioFile.fileurl;
		// Nothing is started or stopped without mounted external storage.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, "No SDCard", Toast.LENGTH_LONG).show();
		} else {
			// Statuses 0, 1 and 3 can all start a download.
			if (audioFile.downloadStatus == 0 || audioFile.downloadStatus == 3
					|| audioFile.downloadStatus == 1) {
				Log.d(TAG, "=== download lister position: " + pos);
				// With no network the click only shows a toast and leaves the status unchanged.
				if (!HttpClient.isNetAvailable(mContext)) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.nonetwork_or_carhot), Toast.LENGTH_SHORT).show();
					return;
				}
				// A stored entry with the same name needs confirmation first. Otherwise the
				// download starts now, status becomes 2, and the label switches to stop.
				if (isModelDownloaded(audioFile)) {
					showAlertDialog(audioFile, pos, btn);
				} else {
					DownLoadService.getDservice(mContext).downloadAudio(mHandler, audioFile, pos);
					audioFile.downloadStatus = 2;
					btn.setText(R.string.download_stop);
				}
			} else if (audioFile.downloadStatus == 2) {
				// A running download flips to 3, which a later click treats as startable again.
				// The service is stopped by carid, not by list position.
				audioFile.downloadStatus = 3;
				btn.setText(R.string.download_start);
				updateDownloadRecode(audioFile);
				DownLoadService.getDservice(mContext).stopAudioDownload(audioFile.carid);
			}
		}
	}

	public void updateDownloadRecode(final CarModel audio) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	/**
	 * The message is reDownload_msg formatted with the audio label plus the model name. Confirming
	 * repeats the start sequence from onClick; cancelling or tapping outside only closes the
	 * dialog.
	 */
	private void showAlertDialog(final CarModel ca, final int position, final Button btn) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		String del_msg = mContext.getResources().getString(R.string.audio) + ca.getName();
		String msg = String.format(mContext.getResources().getString(R.string.reDownload_msg), del_msg);
		customBuilder.setContent(msg);
		customBuilder.setNegativeButton(mContext.getResources().getString(R.string.exit_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(mContext.getResources().getString(R.string.exit_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DownLoadService.getDservice(mContext).downloadAudio(mHandler, ca, position);
				ca.downloadStatus = 2;
				btn.setText(R.string.download_stop);
			}
		});
		dialog = customBuilder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Reads the full stored list on every call and matches names exactly, case-sensitive. An empty
	 * store means not yet downloaded.
	 */
	private boolean isModelDownloaded(CarModel audioFile) {
		ArrayList<CarModel> audioList = StroeProvider.getAllAudioList(mContext);
		for (int i = 0; i < audioList.size(); i++) {
			if (audioList.get(i).getName().equals(audioFile.getName())) {
				return true;
			}
		}
		return false;
	}
}
