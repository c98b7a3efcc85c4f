/*
 * Shows one pending update, either the system image or the car info package as chosen by the
 * "type" intent extra, and lets the user download it and then push it. The state lives in the
 * application's download manager: the CarInfo from getServerUpdateVer holds each package's name,
 * version and download status, which btnDownloadPro changes and setDownloadStatus turns into
 * button and label states. The name and version are read on a worker thread and handed to the
 * views through message 146 on mHandler. That handler also receives download progress, push
 * progress, push results and error codes. The push button cycles through start, stop and resume
 * using mPushStatus, and either push result resets it to start.
 */
package com.zenvarex.carbox.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.base.AccessMarket;
import com.zenvarex.carbox.base.CarBoxApplication;
import com.zenvarex.carbox.base.MyCarbox;
import com.zenvarex.carbox.base.MyDownloadManager;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.UpdateVO;
import com.zenvarex.carboxlink.R;

public class FragmentSystemDetail extends Activity implements View.OnClickListener {

	private static final String TAG = "FragmentSystemDetail";

	private TextView mBtnReturn;
	private Button mBtnSetting, mConnStatus;
	private Button mBtnDownload = null, mBtnPush = null;
	private TextView mSysName = null, mSysVernum = null;
	private TextView mDownloadStatus = null;
	private TextView mAppContent = null;
	private TextView mDownloadRate = null;
	
	/**
	 * Update kind, Constant.UPDATE_TYPE_SYS or Constant.UPDATE_TYPE_CAR; most branches do nothing
	 * for any other value, though the push-result handler treats every non-system value as car
	 * info.
	 */
	private int mType = 0;
	/**
	 * Push button state: 0 not started, 1 pushing, 2 stopped; onClick advances it only when the
	 * manager call returns 0, and a push result resets it to 0.
	 */
	private short mPushStatus = 0;
	private Context mCtx = null;
	private FSystemDetailListener mListener = null;

	private LinearLayout mProgressLinear = null;
	private ProgressBar mProgressBar = null;
	public MyCarbox mCar = null;
	private CarBoxApplication mApp = null;		
	public MyDownloadManager mDownloadManager = null;
	/**
	 * Written by the worker thread in FragmentInit and read by the message 146 handler; both stay
	 * null when no update of mType's kind is available.
	 */
	private String name = null;
	private String version = null;
	private ImageView mIcon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCtx = this;

		setContentView(R.layout.systemdetail);

		mBtnDownload = (Button) findViewById(R.id.btn_system_download);
		mBtnDownload.setOnClickListener(this);
		mBtnDownload.setEnabled(false);
		mBtnPush = (Button) findViewById(R.id.btn_system_update);
		mBtnPush.setOnClickListener(this);
		mBtnPush.setEnabled(false);

		mAppContent = (TextView) findViewById(R.id.appContent);
		mDownloadStatus = (TextView) findViewById(R.id.download_statu);
		mSysName = (TextView) findViewById(R.id.system_name);
		mSysVernum = (TextView) findViewById(R.id.system_version);

		mProgressLinear = (LinearLayout) findViewById(R.id.download_progress);
		mProgressBar = (ProgressBar) findViewById(R.id.download_proBar);
		mDownloadRate = (TextView) findViewById(R.id.download_bar);

		mBtnReturn = (TextView) findViewById(R.id.btnReturn);
		mBtnReturn.setOnClickListener(this);		

		mBtnSetting = (Button) findViewById(R.id.btn_setting);
		mBtnSetting.setVisibility(View.GONE);
		mConnStatus = (Button) findViewById(R.id.ConStatu);
		mConnStatus.setVisibility(View.GONE);
		mIcon = (ImageView) findViewById(R.id.soft_icon);

		mProgressLinear.setVisibility(View.GONE);
		// getShortExtra reads a short, so an intent that carries the type under another value
		// type, such as int, also gets the default.
		mType = this.getIntent().getShortExtra("type", Constant.UPDATE_TYPE_SYS); // mType默认为软件升级
		// 30: system update, 31: car info update
		if (Constant.UPDATE_TYPE_SYS == mType){
			mIcon.setBackground(this.getResources().getDrawable(R.drawable.manage_system_icon2));
		}
		else{
			mIcon.setBackground(this.getResources().getDrawable(R.drawable.manager_cartype_icon2));
		}
		
		mApp = (CarBoxApplication) getApplication();
		mCar = mApp.getMyCarbox();
		mDownloadManager = mApp.getDownloadManager();
		// Gives the download manager a reference to this screen's push button.
		mDownloadManager.mBtnUpdate = mBtnPush;
		
		// Must come after mDownloadManager is assigned, because FragmentInit reads it on the new
		// thread.
		getLastestInfo();
	}	

	@Override
	public void onResume() {
		super.onResume();
		MeLog.d(TAG, "=== onResume");
		// Runs on every return to the screen, so status changed elsewhere is shown again; a
		// download in progress is also restarted there.
		setDownloadStatus();
	}

	private void getLastestInfo(){
		// Keeps FragmentInit off the UI thread; its result reaches the views only through message
		// 146, since Android views must be changed on the main thread.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				FragmentInit();
			}
		};

		Thread thread = new Thread(r);
		thread.start();
	}
	
	protected void showShortToast(String message) {
		// mCtx is set at the start of onCreate, so a call before that shows nothing.
		if (mCtx != null) {
			Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
		}
	}

	public void setfClickListener(FSystemDetailListener fClickListener) {
		mListener = fClickListener;
	}

	/**
	 * Accepts only the two update kinds; any other value is logged and returns false with mType
	 * unchanged.
	 */
	public boolean setUpdateType(int type){
		boolean bRet = false;
		if (type == Constant.UPDATE_TYPE_SYS || type == Constant.UPDATE_TYPE_CAR){
			mType = type;
			bRet = true;
		}
		else{
			MeLog.e(TAG, "=== update type error!!!");		
		}
		
		return bRet;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			this.finish();
			break;
		case R.id.btn_system_download:
			btnDownloadPro(mDownloadManager.getServerUpdateVer());
			break;
		case R.id.btn_system_update:
			// 0 start, 1 stop, 2 resume, as FragmentPageDownload pushes
			if (mPushStatus == 0 && mDownloadManager.pushStart(mType, mHandler) == 0) {
				mPushStatus = 1;
			} else if (mPushStatus == 1 && mDownloadManager.pushStop(mType) == 0) {
				mPushStatus = 2;
			} else if (mPushStatus == 2 && mDownloadManager.pushResume(mType, mHandler) == 0) {
				mPushStatus = 1;
			}
			// The label is refreshed even when the manager call returned nonzero and the state
			// stayed put, e.g. a failed pushStart keeps 0 and the start label.
			setPushStatus(mPushStatus);
			break;
		default:
			break;
		}
	}

	/**
	 * Called on the thread from getLastestInfo, so it only fills the fields and posts a message
	 * instead of touching views.
	 */
	public void FragmentInit() {
		if(mType == Constant.UPDATE_TYPE_SYS){
			if (mDownloadManager.haveSystemUpdate()){
				name = mDownloadManager.getServerUpdateVer().sysName;
				version = mDownloadManager.getServerUpdateVer().sysVer;
			}
		}
		else if(mType == Constant.UPDATE_TYPE_CAR){
			if (mDownloadManager.haveCarinfoUpdate()){
				name = mDownloadManager.getServerUpdateVer().carName;
				version = mDownloadManager.getServerUpdateVer().carVer;
			}
		}
		// If no update is available, name and version stay null and the two text views are set to
		// null. Message 146 also enables the download button, on the main thread, when one is.
		Message msg = new Message();
		msg.what = 146;
		mHandler.sendMessage(msg);
		}		


	// Download status: 1 not downloaded, 2 downloading, 3 downloaded, 4 paused
	public void btnDownloadPro(CarInfo serverUpdateVer) {
		// Works as a toggle: undownloaded or stopped becomes downloading and the download starts,
		// downloading becomes stopped and the download stops, and downloaded only shows the
		// progress area. The status in the shared CarInfo is changed before the manager is called,
		// so later setDownloadStatus calls see the new state.
		if (mType == Constant.UPDATE_TYPE_SYS) {
			mProgressLinear.setVisibility(View.VISIBLE);
			if (serverUpdateVer.sysStatus == Constant.UPDATE_STATUS_UNDOWNLOAD
					|| serverUpdateVer.sysStatus == Constant.UPDATE_STATUS_STOP_DOWNLOADED) {
				mBtnDownload.setText(R.string.download_stop);
				mDownloadStatus.setText(R.string.status_downloading);
				serverUpdateVer.sysStatus = Constant.UPDATE_STATUS_DOWNLOADING;
				mDownloadManager.downloadSysUpdate(mHandler, serverUpdateVer.sysName);
			} else if (serverUpdateVer.sysStatus == Constant.UPDATE_STATUS_DOWNLOADING) {
				mBtnDownload.setText(R.string.download_resume);
				serverUpdateVer.sysStatus = Constant.UPDATE_STATUS_STOP_DOWNLOADED;
				mDownloadManager.stopDownloadSys();
			}
		} else if (mType == Constant.UPDATE_TYPE_CAR) {
			mProgressLinear.setVisibility(View.VISIBLE);
			if (serverUpdateVer.carStatus == Constant.UPDATE_STATUS_UNDOWNLOAD
					|| serverUpdateVer.carStatus == Constant.UPDATE_STATUS_STOP_DOWNLOADED) {
				mBtnDownload.setText(R.string.download_stop);
				serverUpdateVer.carStatus = Constant.UPDATE_STATUS_DOWNLOADING;
				mDownloadStatus.setText(R.string.status_downloading);
				mDownloadManager.downloadCarUpdate(mHandler, serverUpdateVer.carName);
			} else if (serverUpdateVer.carStatus == Constant.UPDATE_STATUS_DOWNLOADING) {
				mBtnDownload.setText(R.string.download_resume);
				serverUpdateVer.carStatus = Constant.UPDATE_STATUS_STOP_DOWNLOADED;
				mDownloadManager.stopDownloadCar();
			}
		}
	}

	/**
	 * Maps 0, 1 and 2 to the start, stop and resume labels; any other value leaves the text as it
	 * is.
	 */
	public void setPushStatus(int status) {
		switch (status) {
		case 0:
			mBtnPush.setText(R.string.push_start);
			break;
		case 1:
			mBtnPush.setText(R.string.push_stop);
			break;
		case 2:
			mBtnPush.setText(R.string.push_resume);
			break;
		default:
			break;
		}
	}
	
	  /**
	   * Created with the Activity on the main thread, so the no-argument Handler runs
	   * handleMessage on the main looper and may change views.
	   */
	  private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constant.HANDLER_DOWNLOAD_SYS_SUCCESS: // download progress
					long total = -1;
					long downloaded = -1;
					Bundle data = msg.getData();
					// The update record is stored under arg1 turned into a string, e.g. arg1 of 3
					// gives key "3".
					UpdateVO updateVO = (UpdateVO) data.getSerializable(msg.arg1 + "");
					// getLong returns 0 for an absent key, so the -1 starting values are always
					// replaced.
					downloaded = data.getLong("downloaded");
					total = data.getLong("total");
					String rate = data.getString("rate");
					// The long sizes are narrowed to int because ProgressBar takes int values.
					updateDownloadProgress(updateVO.type, (int) downloaded, (int) total, rate);
					// Completion is detected by equal counts, e.g. downloaded 1000 of total 1000
					// marks the package downloaded, refreshes the buttons and shows the push
					// button.
					if (total == downloaded) {
						mDownloadManager.updateDownloadStatus(updateVO.type, Constant.UPDATE_STATUS_DOWNLOADED);
						setDownloadStatus();
						mBtnPush.setVisibility(View.VISIBLE);
					}

					break;
				case Constant.HANDLER_PUSH_FILE_SUCCESS: // push done
				case Constant.HANDLER_PUSH_FILE_FAILED: // push failed
					mPushStatus = 0;
					setPushStatus(mPushStatus);
					// as FragmentPageDownload does, so the My downloads tab may push or delete it
					if (mType == Constant.UPDATE_TYPE_SYS) {
						mDownloadManager.mPushSystemStatus = 0;
					} else {
						mDownloadManager.mPushCarinfoStatus = 0;
					}
					break;
				case 146: // show system detail
					mSysName.setText(name);
					mSysVernum.setText(version);
					if (version != null)
						mBtnDownload.setEnabled(true);
					break;
				case Constant.HANDLER_PUSH_SYSUPDATE_PROGRESS: // push progress
					// Push progress uses the same bar as download progress, so whichever message
					// arrives last sets it.
					mProgressLinear.setVisibility(View.VISIBLE);
					updatePushProgress((int) msg.getData().getLong("pushedsize"), (int) msg.getData().getLong("total"));
					break;
				case Constant.HANDLER_OUT_OF_SPACE:
					showShortToast("磁盘空间不足！");
					break;
				case Constant.HANDLER_VERSION_NOT_MATCH:
					showShortToast("升级包版本不匹配，请删除已下载升级包并重新下载升级！");
					break;
				case Constant.HANDLER_FILE_IS_NOT_EXIST:
					showShortToast("升级包文件出错，请删除已下载升级包并重新下载升级！");
					break;
				default:
					break;
				}
			}
		};

	/**
	 * Syncs views with the manager's stored status for the current type; called from onResume and
	 * after a download completes.
	 */
	public void setDownloadStatus() {
		CarInfo serverUpdateVer = null;
		// The manager or its CarInfo may be absent, in which case no view changes.
		if (mDownloadManager != null) {
			serverUpdateVer = mDownloadManager.getServerUpdateVer();
		}
		if (serverUpdateVer != null) {
			if (mType == Constant.UPDATE_TYPE_SYS) {
				if (serverUpdateVer.sysVer != null) {
					String str = AccessMarket.getSystemDescInfo(mCtx);
					mAppContent.setText(str);
				}
				switch (serverUpdateVer.sysStatus) {
				case Constant.UPDATE_STATUS_UNDOWNLOAD:
					mBtnDownload.setEnabled(true);					
					mBtnDownload.setVisibility(View.VISIBLE);
					mBtnDownload.setText(R.string.download_start);
					mBtnPush.setVisibility(View.GONE);
					mDownloadStatus.setText(R.string.status_undownload);
					break;
				case Constant.UPDATE_STATUS_DOWNLOADING:
					mProgressLinear.setVisibility(View.VISIBLE);
					mDownloadStatus.setVisibility(View.VISIBLE);
					mDownloadStatus.setText(R.string.status_downloading);
					mBtnDownload.setText(R.string.download_stop);
					// A download recorded as running is stopped and started again with this
					// screen's mHandler, the handler that parses the progress messages above.
					mDownloadManager.stopDownloadSys();
					mDownloadManager.downloadSysUpdate(mHandler, serverUpdateVer.sysName);
					break;
				case Constant.UPDATE_STATUS_DOWNLOADED:
					mProgressLinear.setVisibility(View.GONE);
					mBtnDownload.setEnabled(false);					
					mBtnDownload.setVisibility(View.GONE);
					// The push button is enabled only when the car is connected; otherwise it
					// keeps its earlier enabled state.
					if(mCar.bConnectedCar()){
					mBtnPush.setEnabled(true);
					}
					mDownloadStatus.setVisibility(View.VISIBLE);
					mDownloadStatus.setText(R.string.status_downloaded);
					String str = AccessMarket.getSystemDescInfo(mCtx);
					mAppContent.setText(str);
					break;
				default:
					break;
				}
			} else if (mType == Constant.UPDATE_TYPE_CAR) {
				// Unlike the system branch, this also checks that mAppContent exists before
				// setting the description.
				if (serverUpdateVer.carVer != null && mAppContent != null) {
					String str = AccessMarket.getProtocolDescInfo(mCtx);
					mAppContent.setText(str);
				}

				switch (serverUpdateVer.carStatus) {
				case Constant.UPDATE_STATUS_UNDOWNLOAD:
					mBtnDownload.setEnabled(true);	
					mBtnDownload.setVisibility(View.VISIBLE);
					mBtnDownload.setText(R.string.download_start);
					mBtnPush.setVisibility(View.GONE);
					mDownloadStatus.setText(R.string.status_undownload);
					break;
				case Constant.UPDATE_STATUS_DOWNLOADING:
					mProgressLinear.setVisibility(View.VISIBLE);
					mDownloadStatus.setVisibility(View.VISIBLE);
					mDownloadStatus.setText(R.string.status_downloading);
					mBtnDownload.setText(R.string.download_stop);
					// Same stop-then-restart as the system case, passing this screen's mHandler to
					// the car download.
					mDownloadManager.stopDownloadCar();
					mDownloadManager.downloadCarUpdate(mHandler, serverUpdateVer.carName);
					break;
				case Constant.UPDATE_STATUS_DOWNLOADED:
					mProgressLinear.setVisibility(View.GONE);
					mBtnDownload.setEnabled(false);	
					mBtnDownload.setVisibility(View.GONE);
					// As for the system package, pushing is enabled only when the car is
					// connected.
					if(mCar.bConnectedCar()){
					mBtnPush.setEnabled(true);
					}
					mDownloadStatus.setVisibility(View.VISIBLE);
					mDownloadStatus.setText(R.string.status_downloaded);

					String str = AccessMarket.getProtocolDescInfo(mCtx);
					mAppContent.setText(str);

					break;
				default:
					break;
				}
			}
		}
	}

	public void updateDownloadProgress(int type, int dsize, int totalSize, String rate) {
		// Only the two update kinds move the bar; the max is the total, e.g. dsize 512 of
		// totalSize 2048 shows a quarter filled with the rate text beside it.
		if (type == Constant.UPDATE_TYPE_SYS || type == Constant.UPDATE_TYPE_CAR) {			
			mProgressBar.setMax(totalSize);
			mProgressBar.setProgress(dsize);
			mDownloadRate.setText(rate);
		}
	}

	/**
	 * Shares mProgressBar with the download progress but takes no type and shows no rate.
	 */
	public void updatePushProgress(int dsize, int totalSize) {
		mProgressBar.setMax(totalSize);
		mProgressBar.setProgress(dsize);
	}

	 /**
	  * Returns a fixed three-item change note for the system update, independent of any instance
	  * state.
	  */
	 public static String getSystemMsg() {
		 return
		 " 1. 修改字体大小； \n" +
		 " 2.支持唤醒发送pcready; \n" +
	 " 3. 默认导航和媒体共存音量 \n";
	 }
	
	 /**
	  * Returns a fixed three-item change note for the car info update, built the same way as
	  * getSystemMsg.
	  */
	 public static String getCarinfoMsg() {
		 return 
		 " 1. 更改翻译； \n" +
		 " 2. 支持长按; \n" +
	 " 3. 解决MCU升级版本显示问题; \n";
	 }
	
	/**
	 * Callback type stored through setfClickListener in mListener.
	 */
	public interface FSystemDetailListener {
		void onFSystemClick(View v);
	}

}
