/*
 * Fills a ListView with CarModel rows showing a letter header, name, size in megabytes and a
 * download button with a progress bar. getView binds each row through a ViewHolder kept in the
 * row's tag. A row shows its letter header only when it is the first row whose sort letter starts
 * that group, which a linear scan in getPositionForSection decides. The adapter is also the
 * buttons' click listener: onClick reads the row position from the button's id, then starts a
 * download through DownLoadService, after a redownload dialog if a stored model has the same
 * Chinese name, or stops one and saves the record on a background thread. Each CarModel's
 * downloadStatus is the shared state: 2 shows a progress bar and a stop button, while 0, 1 and 3
 * let a download start.
 */
package com.zenvarex.carbox.sortlist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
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
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carboxlink.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener{
	private final String TAG = "SA";
	public static final int BTN_DOWNLOAD = 0x1;
	public static final int BTN_INSTALL = 0x2;
	
	/**
	 * May be null. getCount and getItem treat null and empty the same way.
	 */
	private List<CarModel> list = null;
	private Context mContext;
	/**
	 * Keeps the most recently shown redownload dialog.
	 */
	private CustomDialog dialog;
	/**
	 * Reassigned on every getView call to the progress bar of the row being bound.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Passed unchanged to DownLoadService.downloadModel on every start, both the direct one and
	 * the one from the dialog.
	 */
	private Handler mHandler;
	
	public SortAdapter(Context mContext, Handler handler, List<CarModel> list) {
		this.mContext = mContext;
		this.mHandler = handler;
		this.list = list;
	}
	
	/**
	 * new List to refresh ListView
	 * @param list
	 */
	public void updateListView(List<CarModel> list){
		// Stores the caller's list reference. notifyDataSetChanged makes the ListView call
		// getCount and getView again.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// Null and empty lists both give 0.
		return (list!=null && list.size()>0) ?list.size():0;
	}

	public Object getItem(int position) {
		// Returns null for a null or empty list. Otherwise List.get throws for a position out of
		// range.
		return (list!=null && list.size()>0) ? list.get(position):null;
	}

	public long getItemId(int position) {
		// The position is the id, so ids follow row order, not the model.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		// With no data there is nothing to bind, so the recycled view is returned as it is.
		if (list == null || list.size() <= 0) {
			return convertView;
		}
        final ViewHolder viewHolder;
        CarModel mContent = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
            // The holder is built only when a row is inflated and is stored in the tag below, so
            // recycled rows skip the findViewById lookups.
            viewHolder = new ViewHolder(convertView);
            viewHolder.ivicon = (ImageView) convertView.findViewById(R.id.model_icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tvSize = (TextView) convertView.findViewById(R.id.model_size);
            viewHolder.downloadBtn = (Button) convertView.findViewById(R.id.model_download);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        mProgressBar = viewHolder.getProgressBar();
        // The button's id and tag are overwritten with the position on every bind, recycled rows
        // included. onClick relies on this to find the right CarModel.
        viewHolder.downloadBtn.setOnClickListener(this);
        viewHolder.downloadBtn.setId(position);
        viewHolder.downloadBtn.setTag(position);

        //根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)){
			// Example: with sort letters A, A, B, row 1 gets section 65, getPositionForSection(65)
			// returns 0, and 0 ≠ 1, so its header is hidden. Row 2 is the first B, so its header
			// shows.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(list.get(position).getName());
		// filesize is in bytes and is divided by 1048576 (2^20). For example, 1572864 gives 1.5,
		// which the next line formats as 1.50M.
		BigDecimal bd = new BigDecimal(list.get(position).filesize/1048576f);
		String modelSize = bd.setScale(2, BigDecimal.ROUND_HALF_UP)+"M";
		viewHolder.tvSize.setText(modelSize);
		// While a download is running, the bar's maximum is the file size and its progress is the
		// bytes downloaded so far. For example, 1048576 of 5242880 fills 20%.
		if (mContent.downloadStatus == 2) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setMax((int) mContent.filesize);
			mProgressBar.setProgress((int) mContent.downloadSize);
			viewHolder.downloadBtn.setText(R.string.download_stop);
		} else {
			mProgressBar.setVisibility(View.GONE);
			viewHolder.downloadBtn.setText(R.string.download_start);
		}
        return convertView;
	}
	
	 /**
	  * Static, so a holder keeps no reference to the adapter. getView fills the package-private
	  * fields directly.
	  */
	 public static class ViewHolder {  
        ImageView	ivicon;
        TextView 	tvTitle;
        TextView	tvLetter;
        TextView	tvSize;
        Button downloadBtn;
        private ProgressBar progressBar;
        private View baseView;

		public ViewHolder(View v) {  
			baseView = v;
		}  
		public ProgressBar getProgressBar() {
			// Found on first use and cached after that.
			if (progressBar == null) {
				progressBar = (ProgressBar) baseView.findViewById(R.id.model_list_download);
			}
			return progressBar;
		}
		public Button getBtnDownload() {
			// getView normally sets downloadBtn already, so this lookup runs only when it is still
			// null.
			if (downloadBtn == null) {
				downloadBtn = (Button) baseView.findViewById(R.id.model_download);
			}
			return downloadBtn;
		}
    }  
	
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter, without uppercasing. An empty sort
		// string throws here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan that runs once for every getView call. It compares the uppercased first
		// letter and returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	public Object[] getSections() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The listener is attached only to row buttons in getView, so v is always one of those
		// buttons.
		Button btn = (Button) v;
		// The id holds the row position that getView set on the button.
		int pos = v.getId();
		// 数据为显示数据位置，即按钮所在当前父容器ListView的绑定资源位置
		int listPosition = (Integer) v.getTag();
		CarModel modelfile = list.get(pos);
		String fileurl = modelfile.fileurl;
		// When external storage is not mounted, the click does nothing except show a toast, and no
		// status changes.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, "No SDCard", Toast.LENGTH_LONG).show();
			return;
		}
		switch (modelfile.downloadStatus) {
		// 点击下载
		case 0:
		case 3:
		case 1:
			MeLog.d(TAG, "=== download lister position: " + pos);
			if (!HttpClient.isNetAvailable(mContext)) {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.nonetwork_or_carhot),
						Toast.LENGTH_SHORT).show();
			} else {
				// If a stored model has the same Chinese name, the user must confirm before it is
				// downloaded again.
				if (isModelDownloaded(modelfile)) {
					showAlertDialog(modelfile, pos, btn);
				} else {
					DownLoadService.getDservice(mContext).downloadModel(mHandler, modelfile, pos);
					// The status and button text change right after the request, without waiting
					// for the service.
					modelfile.downloadStatus = 2;
					btn.setText(R.string.download_stop);
				}
			}

			break;
		// 点击停止
		case 2:
			// The status is marked stopped before the service is told. The record is then saved
			// off the UI thread.
			modelfile.downloadStatus = 3;
			btn.setText(R.string.download_start);
			
			updateDownloadRecode(modelfile);
			DownLoadService.getDservice(mContext).stopModelDownload(modelfile.carid);
			break;
		// Other status values are ignored.
		default:
			break;
		}
	}

	public void updateDownloadRecode(final CarModel model) {
		// Starts a new thread for each call and does not wait for it, so the caller goes on while
		// the store write runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StroeProvider.insertOrUpdateModelStore(mContext, model);
			}
		}).start();
	}
	
	//显示重新下载确认
		private void showAlertDialog(final CarModel carModel, final int position, final Button btn) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					mContext);
			// The model label plus the Chinese name is inserted into the reDownload_msg format
			// string.
			String del_msg = mContext.getResources()
					.getString(R.string.model) + carModel.nameStringChinese;
			String msg = String.format(
					mContext.getResources()
							.getString(R.string.reDownload_msg), del_msg);
			customBuilder.setContent(msg);
			customBuilder.setNegativeButton(
							mContext.getResources().getString(R.string.exit_cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(
							mContext.getResources().getString(R.string.exit_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Confirming does the same as the direct start path: request
									// the download, set status 2 and show the stop text.
									DownLoadService.getDservice(mContext).downloadModel(mHandler, carModel, position);
									carModel.downloadStatus = 2;
									btn.setText(R.string.download_stop);
								}
							});
			dialog = customBuilder.create();
			dialog.show();
			// A tap outside the dialog dismisses it without starting anything.
			dialog.setCanceledOnTouchOutside(true);

		}
	
	/**
	 * 判断资源是否已存在
	 * @param modelfile
	 * @return
	 */
	private boolean isModelDownloaded(CarModel modelfile) {
		// Reads the whole stored list on every click and matches by nameStringChinese, not carid.
		// The loop stops at the first match.
		ArrayList<CarModel> models = StroeProvider.getAllModelList(mContext);
		boolean isExit = false;
		for (int i =0; i < models.size(); i++) {
			if(models.get(i).nameStringChinese.equals(modelfile.nameStringChinese)) {
				isExit = true;
				break;
			}
		}
		return isExit;
	}
}
