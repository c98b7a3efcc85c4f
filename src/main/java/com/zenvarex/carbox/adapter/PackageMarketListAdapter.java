/*
 * Shows a list of PackageVO entries as market rows with icon, name, version, size or a progress
 * bar, and a download button that toggles between start and stop. The adapter is itself the button
 * listener. getView sets each button's id to its row position and its tag to an action code, and
 * onClick reads both back to find the package and the action. Starting hands the package and the
 * constructor's Handler to DownLoadService, marks it DOWNLOADING and saves it through
 * StroeProvider on a background thread. If a package with the same name is already stored, a
 * confirmation dialog comes first. getView draws from mDownloadStatus and mDownloadSize, so
 * progress appears only when rows are bound again.
 */
package com.zenvarex.carbox.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.base.DownLoadService;
import com.zenvarex.carbox.customWidget.CustomDialog;
import com.zenvarex.carbox.http.HttpClient;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.LazyImageLoader;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PackageMarketListAdapter extends BaseAdapter implements
		View.OnClickListener {

	public final static String TAG = "PackageMarketListAdapter";

	/**
	 * Action codes stored in button tags. onClick's switch has a case for BTN_DOWNLOAD only, so
	 * any other code falls through with no effect.
	 */
	public final static int BTN_DOWNLOAD = 0x00;
	public final static int BTN_DELETE = 0x01;
	public final static int BTN_INSTALL = 0x02;

	/** Context. */
	private Context mContext = null;
	/** System Login User ID. */
	private String loginUserId = "";

	private TextView mPackageName;

	private TextView mVersion;

	private TextView mData;

	private Button mBtnDownload;

	private ProgressBar mProgressBar;

	private TextView mSize;

	private LinearLayout mSizeLayout;

	/** The DataSource. */
	private ArrayList<PackageVO> mList;
	/** count format. */
	private DecimalFormat mFormart = new DecimalFormat("0.00"); //$NON-NLS-1$
	/** Lazy Image Loader. */
	private LazyImageLoader mLazyImageLoader;
	/** BitMap Cache file path. */
	private String filePath = Constant.FILE_ICON_PATH;
	/** AlertDialog. */
	private CustomDialog dialog;
	/** Handler. */
	private Handler mHandler = null;

	/**
	 * The Handler is not used here beyond being passed to every DownLoadService.download call.
	 */
	public PackageMarketListAdapter(Context context, Handler mHandler) {
		super();
		mContext = context;
		this.mHandler = mHandler;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	@Override
	public void onClick(View v) {
		// The id and tag set in getView are read back here: the id is the row position used to
		// index mList, and the tag must be an Integer or the cast throws.
		Button btn = (Button) v;
		int pos = v.getId();
		int btTag = (Integer) btn.getTag();
		PackageVO appSoft = mList.get(pos);
		appSoft.getNickName();
		appSoft.getApkURL();
		switch (btTag) {
		case BTN_DOWNLOAD:
			// Check whether the sdcard is mounted.
			if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
				// Without mounted external storage, only a toast is shown and the status is left
				// unchanged.
				Toast.makeText(mContext, "No SDCard", Toast.LENGTH_LONG).show();
			} else {
				// status 0, 4 or 1: start download; status 3: downloading, stop it
				if (appSoft.mDownloadStatus == Constant.SOFT_STATUS_UNDOWNLOAD
						|| appSoft.mDownloadStatus == Constant.SOFT_STATUS_STOPDOWNLOADING
						|| appSoft.mDownloadStatus == Constant.SOFT_STATUS_DOWNLOADED) {
					MeLog.d(TAG, "=== download lister position: " + pos);
					// With no network, the toast is shown and break leaves the switch, so the
					// status stays as it was.
					if (!HttpClient.isNetAvailable(mContext)) {
						String toastMsg = mContext.getResources().getString(
								R.string.nonetwork_or_carhot);
						Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT)
								.show();
						break;
					}

					// A stored package with the same name routes the start through the
					// confirmation dialog, whose OK button repeats the same four start steps.
					if (isAppDownloaded(appSoft)) {
						showAlertDialog(appSoft, pos, btn);
					} else {
						DownLoadService.getDservice(mContext).download(mHandler,
								appSoft, pos);
						appSoft.mDownloadStatus = Constant.SOFT_STATUS_DOWNLOADING;
						// The clicked button's text is changed directly, so it updates before the
						// row is bound again.
						btn.setText(R.string.download_stop);
						updateDownloadRecode(appSoft);
					}
				} else if (appSoft.mDownloadStatus == Constant.SOFT_STATUS_DOWNLOADING) {
					// The status and saved record are changed before the service is told. A
					// getAppID that does not parse as an int throws at this point, after the
					// status has already become STOPDOWNLOADING.
					appSoft.mDownloadStatus = Constant.SOFT_STATUS_STOPDOWNLOADING;
					btn.setText(R.string.download_start);
					updateDownloadRecode(appSoft);
					DownLoadService.getDservice(mContext).stopDownload(
							Integer.parseInt(appSoft.getAppID()));
				}
			}
			break;
		}
	}

	/**
	 * Each call starts its own thread, so the store writes stay off the UI thread. Two quick calls
	 * can run their writes in either order. The size is cast to int, so values above
	 * Integer.MAX_VALUE wrap.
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

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	/**
	 * A null argument is ignored and the previous list stays.
	 */
	public void setDataSource(ArrayList<PackageVO> dataSourceArrayList) {
		if (null != dataSourceArrayList) {
			mList = dataSourceArrayList;
		}
	}

	@Override
	public int getCount() {
		return (null == mList) ? 0 : mList.size();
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
		RowCachView viewCache;
		// A new row is inflated only when no recycled view is offered; otherwise its cached
		// RowCachView is reused.
		if (rowView == null) {
			rowView = (RelativeLayout) View.inflate(mContext,
					R.layout.package_market_list_item, null);
			viewCache = new RowCachView(rowView);
			// set cache data to view
			rowView.setTag(viewCache);
		} else {
			viewCache = (RowCachView) rowView.getTag();
		}

		PackageVO row = mList.get(position);
		final ImageView packageAvatar = viewCache.getPackageAvatar();
		final String photoUrl = row.getAvatar();
		packageAvatar.setTag(photoUrl);

		if (null != row.thrumb && !"".equals(row.thrumb)) {
			// A Drawable saved on the row by an earlier bind is reused without asking the loader
			// again.
			packageAvatar.setImageDrawable(row.thrumb);
		} else if (!(photoUrl == null || "".equals(photoUrl))) {
			packageAvatar.setTag(photoUrl);
			// The loader may return a Drawable at once or deliver it later through the callback.
			// By then the ImageView may have been recycled for another row, so the callback
			// applies the image only if the view's tag still equals that URL.
			final Drawable thrumb = mLazyImageLoader.loadDrawable(photoUrl,
					new LazyImageLoader.LazyImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null
									&& packageAvatar.getTag() != null
									&& packageAvatar.getTag().equals(imageUrl)) {
								packageAvatar.setImageDrawable(imageDrawable);
							}
						}
					});
			// A null return shows the loading drawable until the callback fires. A returned
			// Drawable is saved on the row so the next bind takes the branch above.
			if (thrumb == null) {
				packageAvatar.setImageResource(R.drawable.loading);
			} else {
				if (packageAvatar.getTag() != null
						&& packageAvatar.getTag().equals(photoUrl)) {
					packageAvatar.setImageDrawable(thrumb);
					row.thrumb = thrumb;
				}
			}
		} else {
			packageAvatar.setImageResource(R.drawable.loading);
		}

		mPackageName = viewCache.getPackageName();
		mPackageName.setText(row.getNickName());

		mVersion = viewCache.getVersion();
		mVersion.setText(row.getCurrVersion());

		mBtnDownload = viewCache.getBtnDownload();
		mBtnDownload.setTag(BTN_DOWNLOAD);
		mBtnDownload.setVisibility(View.VISIBLE);
		mBtnDownload.setOnClickListener(this);
		// The button's id is replaced by the position, so findViewById(R.id.btdownload) would no
		// longer find it on this row. RowCachView keeps the reference from its first lookup, which
		// is made before this line runs.
		mBtnDownload.setId(position);

		mProgressBar = viewCache.getProgressBar();

		mSize = viewCache.getSize();
		mSize.setText(Utils.getFileSizeString(row.getSize()));

		mSizeLayout = viewCache.getSizeLayout();
		// Only the DOWNLOADING state shows the progress bar and the stop text. Every other state
		// shows the size and the start text.
		if (row.mDownloadStatus == Constant.SOFT_STATUS_DOWNLOADING) {
			mSizeLayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			// set max first so the progress is not clamped to the old max
			mProgressBar.setMax((int) row.getSize());
			// Progress is counted in the same units as getSize, and both are cast to int.
			mProgressBar.setProgress((int) row.mDownloadSize);
			mBtnDownload.setText(R.string.download_stop);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mSizeLayout.setVisibility(View.VISIBLE);
			mBtnDownload.setText(R.string.download_start);
		}
		return rowView;
	}

	/**
	 * Formats with two decimals, for example 3.14159 becomes "3.14", and rebuilds the formatter if
	 * the field is null.
	 */
	private String floatToString(float val) {
		if (null == mFormart) {
			mFormart = new DecimalFormat("0.00"); //$NON-NLS-1$
		}
		return mFormart.format(val);
	}

	/**
	 * Holds a row's root view and finds each child on the first getter call, then returns the
	 * stored reference.
	 */
	static public class RowCachView {
		private View baseView;
		/** Package Avatar. */
		private ImageView packageAvatar;
		/** Nick Name. */
		private TextView packageName;
		/** Version. */
		private TextView version;

		private TextView data;

		private TextView size;
		
		private LinearLayout sizelayout;

		private ProgressBar progressBar;

		private Button btnDownload;

		public RowCachView(View v) {
			baseView = v;
		}

		public ImageView getPackageAvatar() {
			if (null == packageAvatar) {
				packageAvatar = (ImageView) baseView.findViewById(R.id.packageAvatar1);
			}
			return packageAvatar;
		}

		public TextView getPackageName() {
			if (null == packageName) {
				packageName = (TextView) baseView.findViewById(R.id.packageName1);
			}
			return packageName;
		}

		public TextView getVersion() {
			if (version == null) {
				version = (TextView) baseView.findViewById(R.id.mVersion);
			}
			return version;
		}

		public LinearLayout getSizeLayout() {
			if (sizelayout == null) {
				sizelayout = (LinearLayout) baseView.findViewById(R.id.size_layout);
			}
			return sizelayout;
		}
		
		public TextView getSize() {
			if (size == null) {
				size = (TextView) baseView.findViewById(R.id.mTotleSize);
			}
			return size;
		}

		public Button getBtnDownload() {
			if (null == btnDownload) {
				btnDownload = (Button) baseView
						.findViewById(R.id.btdownload);
			}
			return btnDownload;
		}

		public ProgressBar getProgressBar() {
			if (null == progressBar) {
				progressBar = (ProgressBar) baseView.findViewById(R.id.app_list_download);
			}
			return progressBar;
		}
	}

	/**
	 * The message inserts the subtitle string followed by the nick name into the reDownload_msg
	 * format. Cancel only dismisses the dialog, and a touch outside it also closes it. OK
	 * dismisses and then starts the download with the same steps as onClick. Each call replaces
	 * the dialog field with a new dialog.
	 */
	private void showAlertDialog(final PackageVO appSoft, final int postion,
			final Button btn) {
		// build the re-download confirmation dialog
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		StringBuilder del_msg = new StringBuilder();
		del_msg.append(
				mContext.getResources()
						.getString(R.string.subtitle_text_app))
				.append(appSoft.getNickName());
		String msg = String.format(mContext.getResources().getString(
				R.string.reDownload_msg), del_msg.toString());
		customBuilder.setContent(msg);

		// setup cancel button
		customBuilder.setNegativeButton(mContext.getResources().getString(
				R.string.exit_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
				// setup ok button
				.setPositiveButton(mContext.getResources()
						.getString(R.string.exit_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DownLoadService.getDservice(mContext)
										.download(mHandler, appSoft, postion);
								appSoft.mDownloadStatus = Constant.SOFT_STATUS_DOWNLOADING;
								btn.setText(R.string.download_stop);
								updateDownloadRecode(appSoft);
							}
						});
		dialog = customBuilder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Determine the application is downloaded.
	 * 
	 * @param app
	 * @return true : download, false : not download
	 */
	private boolean isAppDownloaded(PackageVO app) {
		// Reads the whole stored list and scans it for an entry whose name equals the package's
		// nick name. The first match returns true, and an empty store returns false. This runs on
		// the clicking thread.
		boolean download = false;
		ArrayList<AppSoft> temp = StroeProvider.getAllList(mContext);
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i).name.equals(app.getNickName())) {
				download = true;
				break;
			}
		}
		return download;
	}
}
