/*
 * Lists PackageVO entries with icon, nickname, current version and status text. A download button
 * is exposed only for rows whose status is exactly "可升级". Icons load through
 * LazyImageLoader.loadDrawableFromCar under the name fullName + ".png". An ImageView tag guard
 * stops a recycled row from getting another package's icon. The shared downloadClicklistener
 * toggles a package between starting and stopping via DownLoadService. It notifies the Handler and
 * persists the record through StroeProvider, on a worker thread when starting and inline when
 * stopping.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.base.DownLoadService;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.LazyImageLoader;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.util.ArrayList;

public class PackageCarboxListAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<PackageVO> mList;
	private TextView mPackageName;
	private TextView mPackageVer;
	private TextView mPackageStatus;
	private Button mBtnDownload;
	private Button mBtnPush;
	public static final int BTN_DOWNLOAD = 1;
	public static final int BTN_INSTALL = 2;
	private String filePath = Constant.FILE_ICON_PATH;
	private LazyImageLoader mLazyImageLoader;
	private Handler mHandler;

	public PackageCarboxListAdapter(Context mContext, Handler handler) {
		this.mContext = mContext;
		this.mHandler = handler;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * Both store writes run on a new thread so the click does not wait for them. getAppID() must
	 * parse as an int, or that thread throws NumberFormatException.
	 */
	public void updateDownloadRecode(final PackageVO appSoft) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				StroeProvider.insertOrUpdateAppStore(mContext, appSoft);
				StroeProvider.updateTBStatus(mContext,
						Integer.parseInt(appSoft.getAppID()),
						(int) appSoft.getSize());
			}
		}).start();
	}

	public void setDataSource(ArrayList<PackageVO> list) {
		// A null list is ignored and the previous data stays.
		if (list != null) {
			this.mList = list;
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RowCachView viewCache = null;
		if (rowView == null) {
			// Rows are inflated from package_statu_list_item only when no recycled row is offered;
			// otherwise the cached holder comes back from the tag.
			rowView = (LinearLayout) View.inflate(mContext,
					R.layout.package_statu_list_item, null);
			viewCache = new RowCachView(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (RowCachView) rowView.getTag();
		}

		// Guards binding against an empty but non-null list.
		if (mList.size() != 0) {
			final PackageVO row = mList.get(position);
			final ImageView packageAvatar = viewCache.getPackageAvatar();
			String filename = row.getFullName() + ".png";
			// Tagging with the icon file name lets the callback and the cached branch confirm the
			// view still belongs to this package.
			packageAvatar.setTag(filename);

			Drawable cachedImage = this.mLazyImageLoader.loadDrawableFromCar(
					filename, new LazyImageLoader.LazyImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {

							// A late icon is applied only if the view's tag still equals the name
							// it was requested under. For example, if the row was recycled to show
							// b.png, a late a.png is ignored.
							if (imageDrawable != null
									&& packageAvatar.getTag() != null
									&& packageAvatar.getTag().equals(imageUrl)) {
								packageAvatar.setImageDrawable(imageDrawable);
							}
						}
					});

			// Without a ready drawable the placeholder shows until the callback delivers one.
			if (cachedImage == null) {
				packageAvatar.setImageResource(R.drawable.loading);
			} else {

				if (packageAvatar.getTag() != null
						&& packageAvatar.getTag().equals(filename)) {
					packageAvatar.setImageDrawable(cachedImage);
				}
			}

			mPackageName = viewCache.getPackageName();
			mPackageName.setText(row.getNickName());

			mBtnDownload = viewCache.getDownloadButton();
			mBtnPush = viewCache.getPushButton();

			mPackageVer = viewCache.getPackageVer();
			mPackageVer.setText(row.getCurrVersion());

			viewCache.getProgressBar();

			mPackageStatus = viewCache.getPackageStatus();
			String status = row.getStatus();
			// A null status hides the button and blanks the text. Any status other than "可升级"
			// shows the text but hides the button.
			if (status != null) {
				mPackageStatus.setVisibility(View.VISIBLE);
				mPackageStatus.setText(status);

				if (status.equals("可升级")) {
					mBtnDownload.setVisibility(View.VISIBLE);
					mBtnDownload.setOnClickListener(downloadClicklistener);
					mBtnDownload.setText("下载");
				} else {
					mPackageStatus.setVisibility(View.VISIBLE);
					mBtnDownload.setVisibility(View.GONE);
				}
			} else {
				mBtnDownload.setVisibility(View.GONE);
				mPackageStatus.setText(" ");
			}

			// Every bound row gets its position as id and BTN_DOWNLOAD as tag; the listener reads
			// both.
			mBtnDownload.setId(position);
			mBtnDownload.setTag(Integer.valueOf(BTN_DOWNLOAD));
		}
		return rowView;
	}

	public static class RowCachView {
		private View baseView;
		private ImageView packageAvatar;
		private TextView packageName;
		private TextView packageVer;
		private TextView packageStatu;
		private Button btDownload;
		private Button btPush;
		private ProgressBar progressBar;

		public RowCachView(View v) {
			baseView = v;
		}

		public ImageView getPackageAvatar() {
			if (packageAvatar == null) {
				packageAvatar = (ImageView) baseView
						.findViewById(R.id.packageAvatar1);
			}
			return packageAvatar;
		}

		public TextView getPackageName() {
			if (packageName == null) {
				packageName = (TextView) baseView
						.findViewById(R.id.packageName1);
			}
			return packageName;
		}

		public TextView getPackageVer() {
			if (packageVer == null) {
				packageVer = (TextView) baseView.findViewById(R.id.mVersion);
			}
			return packageVer;
		}

		public TextView getPackageStatus() {
			if (packageStatu == null) {
				packageStatu = (TextView) baseView.findViewById(R.id.mStatus);
			}
			return packageStatu;
		}

		public Button getDownloadButton() {
			if (btDownload == null) {
				btDownload = (Button) baseView.findViewById(R.id.btdownload);
			}
			return btDownload;
		}

		public Button getPushButton() {
			if (btPush == null) {
				btPush = (Button) baseView.findViewById(R.id.btpush);
			}
			return btPush;
		}

		public ProgressBar getProgressBar() {
			if (progressBar == null) {
				progressBar = (ProgressBar) baseView
						.findViewById(R.id.list_progress);
			}
			return progressBar;
		}

	}

	private View.OnClickListener downloadClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id gives the list row and the tag picks the action. Only BTN_DOWNLOAD does
			// anything.
			int pos = v.getId();
			int tag = (Integer) v.getTag();

			final PackageVO appSoft = mList.get(pos);
			String strNickName = appSoft.getNickName();
			String fileurl = appSoft.getApkURL();

			switch (tag) {
			case BTN_DOWNLOAD:
				// A missing SD card ends the click before any status change or message.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(mContext, "No SDCard", Toast.LENGTH_LONG)
							.show();
					return;
				}

				// 0/4: not started or stopped, 3: downloading
				if (appSoft.mDownloadStatus == Constant.SOFT_STATUS_UNDOWNLOAD
						|| appSoft.mDownloadStatus == Constant.SOFT_STATUS_STOPDOWNLOADING) {
					// The handler is told to show progress for this package before the service
					// starts. Status becomes DOWNLOADING only after the download call, and the
					// record is then saved in the background.
					Message msg = Message.obtain();
					msg.what = Constant.HANDLER_SHOW_LIST_PROGRESS;
					msg.obj = appSoft;
					mHandler.sendMessage(msg);

					DownLoadService.getDservice(mContext).download(mHandler,
							appSoft, pos);

					appSoft.mDownloadStatus = Constant.SOFT_STATUS_DOWNLOADING;
					updateDownloadRecode(appSoft);
				} else if (appSoft.mDownloadStatus == Constant.SOFT_STATUS_DOWNLOADING) {
					// Stopping marks the package STOPDOWNLOADING and writes both store records on
					// this thread. It then stops the service job by the numeric app id, so a later
					// click can restart it.
					appSoft.mDownloadStatus = Constant.SOFT_STATUS_STOPDOWNLOADING;
					StroeProvider.insertOrUpdateAppStore(mContext, appSoft);
					StroeProvider.updateTBStatus(mContext,
							Integer.parseInt(appSoft.getAppID()),
							(int) appSoft.getSize());
					DownLoadService.getDservice(mContext).stopDownload(
							Integer.parseInt(appSoft.getAppID()));

				}

				break;
			default:
				break;
			}

		}
	};
}
