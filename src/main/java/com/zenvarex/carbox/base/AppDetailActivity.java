/*
 * Shows one store app's details and drives its download and install from a single screen. onCreate
 * binds the views and reads the app bean and id from the intent bundle, then loadAppSoftDetailData
 * fetches full details on a worker thread and posts SHOW_LISTVIEW or a network-error code to
 * mHandler. On the UI thread the handler fills the screenshot gallery, text fields and footer
 * buttons, and sets isFlag so onResume may refresh them later. Download progress also arrives
 * through mHandler; it moves the progress bar and, once the download completes, marks the app
 * downloaded in StroeProvider. The download button moves appSoft.status between not downloaded,
 * downloading and paused, and persists each change.
 */
package com.zenvarex.carbox.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.adapter.GalleryAdapter;
import com.zenvarex.carbox.http.HttpClient;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.ImageViewer;
import com.zenvarex.carbox.utils.LazyImageLoader;
import com.zenvarex.carbox.utils.LocalFileTools;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.ScreenShots;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class AppDetailActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener {

	private static final String TAG = "AppDetailActivity";

	/**
	 * Message codes that mHandler switches on; the two feedback codes only raise a toast.
	 */
	public static final int SHOW_LISTVIEW = 1;	
	public static final int SAVEFEEDBACK_FAIL = 0x04;
	public static final int SAVEFEEDBACK_SUC = 0x06;

	private TextView appTitle,appDetail,appVersion,appSize,downLoadBarTV;
	private ListView listview;
	private Gallery mGallery;
	private ImageView softIcon;
	private GalleryAdapter galleryAdapter;
	private ProgressBar progressBar;
	private ProgressDialog progressDialog = null;
	private LinearLayout loadingLayout;
	private RelativeLayout base = null;
	private LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	private GestureDetector gestureDetector;
	/**
	 * Screenshots bound to the gallery, taken from appSoft.picUrlLst once the details have loaded.
	 */
	private ArrayList<ScreenShots>  imgList = null;
	private final static String tag = "==testImageView==";
	private int appId = 0;
	protected TextView mAppName, subtitleReturn;
	protected Button ConnectStatus;
	/**
	 * Replaced first by the bean from the intent bundle, then by the fetched details on the worker
	 * thread.
	 */
	private AppSoft appSoft = new AppSoft();
	private LazyImageLoader asyncImageLoader = new LazyImageLoader(false, null);
	private Button btnDownload, btnInstall;
	private ProgressBar downloadbar;
	private CarBoxApplication mApp;
	private MyCarbox mCar;
	private String appSoftTitle = "";
	private Context mContext;
	private int userId = 0;
	private Button mSettings;
	/**
	 * Directory used to build the final apk path when a download finishes.
	 */
	private File downLoadDir = new File(Constant.FILE_APP_PATH);

	/**
	 * Static, so the list that openFile sets outlives this instance; the intent that openFile
	 * starts carries only the position.
	 */
	public static ArrayList<ScreenShots> mImgList = null;

	/**
	 * Built during field initialisation on the UI thread, so handleMessage runs on the main
	 * thread; this is what lets results from the worker and download threads update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LISTVIEW:
				imgList = appSoft.picUrlLst;
				galleryAdapter = new GalleryAdapter(
						AppDetailActivity.this,
						imgList,
						mGallery);
				MeLog.d(tag, "handleMessage list = "
						+ String.valueOf(imgList));
				mGallery.setAdapter(galleryAdapter);
				mGallery.setOnItemClickListener(mOnItemClickListener);
				setLayOutValues();
				setFootCtrBarByState(appSoft.status);
				// Set only after the first fill, so onResume does not read appSoft fields into
				// views before the details exist.
				isFlag = true;
				break;
			case Constant.HANDLER_DOWNLOAD_APP_SUCCESS:
				// download progress update
				int size = msg.getData().getInt("size");
				// The percent comes from the bar's previous progress and max, read before setMax
				// and setProgress below; for example, 512 of 2048 gives 0.25, which becomes 25.
				float result = (float) downloadbar.getProgress()
						/ downloadbar.getMax();
				int p = (int) (result * 100);
				refreshDownLoadBar(p, size, Integer.parseInt(appSoft.size),
						appSoft.status);
				// appSoft.size must parse as an int here, or parseInt throws on the UI thread.
				downloadbar.setMax(Integer.parseInt(appSoft.size));
				downloadbar.setProgress(size);

				// Completion means the reported size has reached appSoft.size, which the bar's max
				// was just set to.
				if (downloadbar.getProgress() == downloadbar.getMax()) {
					downLoadBarTV.setVisibility(View.GONE);
					downloadbar.setVisibility(View.GONE);
					// The final path joins the download directory with the file name taken from
					// the apk URL.
					appSoft.apkPath = downLoadDir.getAbsolutePath() + "/"
							+ Download.getFileName(appSoft.apk);
					try {
						// The status is changed before the footer refresh so that the Install
						// button appears, then it is saved through both StroeProvider calls; any
						// failure is only printed.
						appSoft.status = Constant.SOFT_STATUS_DOWNLOADED;

						setFootCtrBarByState(appSoft.status);
						StroeProvider.insertOrUpdateAppStore(mContext, appSoft);
						StroeProvider.updateTBStatus(mContext, appSoft.id,
								appSoft.status);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case Constant.CONECT_REFUSED_STATE:
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case SAVEFEEDBACK_FAIL:
				Toast.makeText(mContext, "收藏失败", Toast.LENGTH_LONG).show();
				break;
			case SAVEFEEDBACK_SUC:
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
				
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MeLog.d(tag, "OnItemClickListener .........");
			MeLog.d(tag, "OnItemClickListener  position = "+position);
			ScreenShots shots = imgList.get(position);
			openFile(imgList, position);
		}
		
	};
	/**
	* Opens the screenshot viewer at the given position.
	*/
	private void openFile(ArrayList<ScreenShots> imgList,int position) {
		MeLog.d(tag, "on open file...........");
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// Kept in the static field rather than the intent, because the intent started below
		// carries only the position.
		mImgList = imgList;
		intent.setClass(this, ImageViewer.class);
		startActivity(intent);
		
	}

	/**
	 * Static, so it is shared by every instance; onCreate resets it so a new screen waits for its
	 * own data.
	 */
	private static boolean isFlag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFlag = false;
		// The no-title feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.appdetail);
		initLayOut();
		Intent it = getIntent();
		if (it != null) {
			// Both the bean and the id come from the bundle stored under this key; appId is what
			// the worker thread fetches with.
			Bundle bundle = it
					.getBundleExtra("android.intent.extra.appId");
			appSoft = (AppSoft) bundle.getSerializable("appSoftBean");
			appId = bundle.getInt("appId");
			loadAppSoftDetailData();
		}
		MeLog.e(TAG, "#################  mHandler: "+ mHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs straight after onCreate, before the details arrive, and isFlag skips
		// that case; later resumes re-read the values so that status changes made while the screen
		// was away show up.
		if (appSoft != null&&isFlag) {
			setLayOutValues();
			MeLog.e("detail---",String.valueOf(appSoft.status));
			setFootCtrBarByState(appSoft.status);
		}
	}

	@Override
	protected void onDestroy() {
		MeLog.d(TAG, "------------onDestroy");
		
		galleryAdapter = null;
		super.onDestroy();
	}
	
	/**
	 * set the content of lay out
	 */
	private void initLayOut() {
		// mCar is read later by setFootCtrBarByState to decide whether Install is enabled.
		mApp = (CarBoxApplication) getApplication();
		mCar = mApp.getMyCarbox();
		base = (RelativeLayout) findViewById(R.id.base);
		softIcon = (ImageView) findViewById(R.id.soft_icon);
		appTitle = (TextView) findViewById(R.id.soft_title);
		appDetail = (TextView) findViewById(R.id.appContent);
		appVersion = (TextView) findViewById(R.id.soft_version);
		appSize = (TextView) findViewById(R.id.size_value);
		mGallery = (Gallery) findViewById(R.id.gallery);
		btnDownload = (Button) findViewById(R.id.detail_download);
	    btnDownload.setOnClickListener(this);
		btnInstall = (Button) findViewById(R.id.detail_install);
		btnInstall.setOnClickListener(this);
		// The buttons and the progress bar stay hidden until setFootCtrBarByState and the handler
		// reveal or hide them for the current status.
		btnDownload.setVisibility(View.GONE);
		btnInstall.setVisibility(View.GONE);
		downloadbar = (ProgressBar) findViewById(R.id.download_proBar);
		downLoadBarTV = (TextView) findViewById(R.id.download_bar);
		downloadbar.setVisibility(View.GONE);
		downLoadBarTV.setVisibility(View.GONE);
		mAppName = (TextView) findViewById(R.id.textView1);
		subtitleReturn = (TextView) findViewById(R.id.btnReturn);
		ConnectStatus = (Button) findViewById(R.id.ConStatu);
		mAppName.setVisibility(View.GONE);
		subtitleReturn.setVisibility(View.VISIBLE);
		ConnectStatus.setVisibility(View.GONE);
		subtitleReturn.setOnClickListener(this);
		mSettings = (Button) findViewById(R.id.btn_setting);
		mSettings.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.detail_download:
			// The checks run in order (mounted storage, then network, then status), so a status
			// change happens only when both earlier checks pass.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(mContext, "No SDCard", Toast.LENGTH_LONG).show();
			} else if (!HttpClient.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "Network Not Available",
						Toast.LENGTH_LONG).show();
			} else if (appSoft.status == Constant.SOFT_STATUS_UNDOWNLOAD
					|| appSoft.status == Constant.SOFT_STATUS_STOPDOWNLOADING) {
				// The download gets mHandler, so its progress messages come back to this
				// activity's handler.
				DownLoadService.getDservice(mContext).download(mHandler,
						appSoft);
				this.appSoft.status = Constant.SOFT_STATUS_DOWNLOADING;
				StroeProvider.insertOrUpdateAppStore(mContext, appSoft);
				StroeProvider.updateTBStatus(mContext, appSoft.id,
						appSoft.status);
			} else if (appSoft.status == Constant.SOFT_STATUS_DOWNLOADING) {
				// When pausing, the status is saved before the service is told to stop this app's
				// download.
				this.appSoft.status = Constant.SOFT_STATUS_STOPDOWNLOADING;
				StroeProvider.insertOrUpdateAppStore(mContext, appSoft);
				StroeProvider.updateTBStatus(mContext, appSoft.id,
						appSoft.status);
				DownLoadService.getDservice(mContext).stopDownload(
						this.appSoft.id);
			}
			
			break;
		case R.id.detail_install:
			// apkPath comes from setLayOutValues or from the completion branch in mHandler.
			MeLog.v("detail_install apkPath", "  apkPath:" + appSoft.apkPath);
			Download.getInstance(mContext).install(appSoft.apkPath);
			break;
		case R.id.detail_uninstall:
			MeLog.v(TAG, "detail_uninstall");
			Download.getInstance(mContext).uninstall(appSoft.pname);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the network fetch off the UI thread; IOException and JSONException both map to
	 * CONECT_REFUSED_STATE, which shows the network_error toast, and other exceptions are not
	 * caught here.
	 */
	private void loadAppSoftDetailData() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					appSoft = AccessMarket
							.getAppSoftDeatilByJson(appId);
					msg.what = SHOW_LISTVIEW;
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					msg.what = Constant.CONECT_REFUSED_STATE;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (JSONException e) {
					msg.what = Constant.CONECT_REFUSED_STATE;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	private void setLayOutValues() {
		// appSoft.size must hold a number, since it is parsed as a long here and as an int below.
		this.appSoftTitle = appSoft.name; 
		appTitle.setText(appSoftTitle);
		appDetail.setText("  "+appSoft.description);
		appVersion.setText(appSoft.version);
		appSize.setText(Utils.getFileSizeString(Long.parseLong(appSoft.size)));
		if (appSoft.icon != null && !"".equals(appSoft.icon)) {
			String imageUrl = appSoft.icon;
			MeLog.d(tag, "setLayOutValues  imageUrl="+imageUrl);
			// The icon view is tagged with its URL; the callback looks the view up by that tag
			// inside base, so a late image lands only on a view still tagged with that URL.
			softIcon.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new LazyImageLoader.LazyImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) base
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			MeLog.d(tag, "setLayOutValues  cachedImage="+cachedImage);
			// A cached drawable is shown at once; otherwise the loading placeholder stays until
			// the callback fires.
			if (cachedImage == null) {
				softIcon.setImageResource(R.drawable.loading);
			} else {
				softIcon.setImageDrawable(cachedImage);
			}
		}
		StroeProvider.getDownloadStatus(mContext, appSoft);
		File apkFile = new File(Constant.FILE_APP_PATH,
				LocalFileTools.getFileName(appSoft.apk));
		appSoft.apkPath = apkFile.getAbsolutePath();
		int nowSize = 0;
		// The stored values are summed as the amount already downloaded for this apk, and the keys
		// are ignored; for example, values 300 and 200 give nowSize 500.
		Map<Integer, Integer> map = StroeProvider.getData(mContext, appSoft.apk);
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			nowSize += map.get(it.next());
		}
		downloadbar.setMax(Integer.parseInt(appSoft.size));
		downloadbar.setProgress(nowSize);
		// With nowSize 500 and size 2000 this gives 0.25, so p is 25.
		float result = (float) downloadbar.getProgress() / downloadbar.getMax();
		int p = (int) (result * 100);
		refreshDownLoadBar(p, nowSize, Integer.parseInt(appSoft.size),
				appSoft.status);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Left empty on purpose: gallery taps go to mOnItemClickListener, which is set in the handler.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// state: 0 not downloaded, 1 downloaded, 2 installed, 3 downloading, 4 paused
	private void setFootCtrBarByState(int state) {
		// Each known status sets the button text and which buttons are visible; a status matching
		// none of these branches leaves the buttons as they were.
		if (state == Constant.SOFT_STATUS_UNDOWNLOAD) {
			btnDownload.setText(R.string.detail_btn_download);
			btnDownload.setVisibility(View.VISIBLE);
			btnInstall.setVisibility(View.GONE);
		} else if (state == Constant.SOFT_STATUS_DOWNLOADED) {
			// Install is shown, and enabled only while the car is connected.
			if (mCar.bConnectedCar()) {
				btnInstall.setEnabled(true);
			} else {
				btnInstall.setEnabled(false);
			}
			btnDownload.setText(R.string.detail_btn_download);
			btnInstall.setVisibility(View.VISIBLE);
		} else if (state == Constant.SOFT_STATUS_INSTALLED) {
			// An installed app shows neither button.
			btnDownload.setVisibility(View.GONE);
			btnInstall.setVisibility(View.GONE);
		} else if (state == Constant.SOFT_STATUS_DOWNLOADING) {
			btnDownload.setText(R.string.detail_btn_downloading);
			btnDownload.setVisibility(View.VISIBLE);
			btnInstall.setVisibility(View.GONE);
		} else if (state == Constant.SOFT_STATUS_STOPDOWNLOADING) {
			btnDownload.setText(R.string.detail_btn_continuedownload);
			btnDownload.setVisibility(View.VISIBLE);
			btnInstall.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the download progress display; hides the progress bar
	 * unless the download is running or paused.
	 * @param percent
	 * @param nowSize
	 * @param size
	 * @param status
	 */
	private void refreshDownLoadBar(int percent, int nowSize, int size, int status) {
		// The bar is never made visible here; for downloading or paused it keeps its current
		// visibility, and for any other status it is hidden.
		String downLoadBarStr = Utils.getFileSizeString(downloadbar.getMax());
		String nowProS = String.valueOf(nowSize / 1024) + "k";
		if (status == Constant.SOFT_STATUS_STOPDOWNLOADING) {
			nowProS = String.valueOf(nowSize / 1024) + "k";
		} else {
			nowProS = String.valueOf(nowSize / 1024) + "k";
		}
		if (status == Constant.SOFT_STATUS_DOWNLOADING || status == Constant.SOFT_STATUS_STOPDOWNLOADING) {
		} else {
			downloadbar.setVisibility(View.GONE);
		}
	}
}
