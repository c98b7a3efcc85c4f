/*
 * Drives a page that shows the car's current system and car-data versions, fetches the latest
 * updates from a server on a background thread, and lets the user download each kind and then push
 * the checked downloads to the connected car. A static handler holding a weak reference receives
 * progress, success, failure, out-of-space and fetch-finished messages and turns them into
 * progress bar, button and toast changes. mGetServerUpdateVer holds the latest version and the
 * download status of each type. mAvailUpdates holds the entries used for downloads and pushes, and
 * the "local_update" preferences record what has finished downloading. setContext must supply the
 * car object before the view is created because init reads it, and getUpdateVer must run before
 * downloads or pushes have entries to work with.
 */
package com.zenvarex.carbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.base.AccessMarket;
import com.zenvarex.carbox.base.DownLoadService;
import com.zenvarex.carbox.base.FileUpdater;
import com.zenvarex.carbox.base.MyCarbox;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.UpdateVO;
import com.zenvarex.carboxlink.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragmentPageSystem extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener,CompoundButton.OnCheckedChangeListener{
	private static final String TAG = "FragmentPageSystem";
	private Context mCtx = null;
	private Handler mHandler = null;
	private MyCarbox mCar = null;
	ListView mListView = null;
	CarInfo mInfo = null;
	View.OnClickListener	downloadClicklistener = null;
	/**
	 * Update entries used for downloading and pushing; set from the server reply, or pointed at
	 * the locally saved list when the server returns nothing.
	 */
	ArrayList<UpdateVO> mAvailUpdates = null;
	private FileUpdater mFileUpdater = null;
	/**
	 * Versions last recorded as downloaded, read from preferences by getLocalVerInfo; stays null
	 * when the "have_local_update" flag is not set.
	 */
	private CarInfo mLocalUpdateVer = null;
	/**
	 * Latest version of each type plus its sysStatus and carStatus; click handlers and handler
	 * messages change the status fields in place.
	 */
	private CarInfo mGetServerUpdateVer = null;
	/**
	 * Entries rebuilt from preferences, system sub-versions first and then at most one car entry.
	 */
	private ArrayList<UpdateVO>	mLocalSysSubVer = null;
	private Button mBtnUpdate = null;
	private Button mBtnDownSys= null;
	private Button mBtnDownCar= null;
	private CheckBox mCBsysSelect = null;
	private CheckBox mCBcarSelect = null;
	private TextView mCurSysVer = null;
	private TextView mCurSysVerUpdate = null;
	private TextView mCurCarVer = null;
	private TextView mCurCarVerUpdate = null;
	private TextView mUpdateSysVer = null;
	private TextView mUpdateCarVer = null;
	private ProgressBar	mSysProgress = null;
	private ProgressBar	mCarProgress = null;
	private ProgressBar	mPushProgress = null;
	/**
	 * Push state as onClick drives it: 0 idle, 1 pushing, 2 paused; a successful start goes 0 to
	 * 1, stop goes 1 to 2, resume goes 2 to 1.
	 */
	private short	mPushStatus = 0;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the fragment; messages sent from the fetch thread are handled there.
     */
    private SelfHandler mSelfHandler=new SelfHandler(this);
    
	/**
	 * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
	 * a message that arrives after the fragment is collected is dropped.
	 */
	private static class SelfHandler extends Handler {
		WeakReference<FragmentPageSystem> mFragement;
		
		SelfHandler(FragmentPageSystem frag) {
			mFragement = new WeakReference<FragmentPageSystem>(frag);
		}
		
    	@Override
        public void handleMessage(Message msg) {
    		final FragmentPageSystem theFragement = mFragement.get();
    		if (theFragement == null) {
    			return;
    		}
    		switch (msg.what) {
    		case Constant.HANDLER_PUSH_SYSUPDATE_PROGRESS://推送进度
    			long pushedsize = msg.getData().getLong("pushedsize");
    			long total = msg.getData().getLong("total");
    			MeLog.d(TAG, "===pushed size: "+pushedsize+" , total size: "+total);
    			// Sizes arrive as longs and are narrowed to int because ProgressBar takes ints.
    			theFragement.updatePushProgress((int)pushedsize, (int)total);
    			break;
    		case Constant.HANDLER_PUSH_FILE_SUCCESS://推送完成
    			MeLog.d(TAG, "=== push file succeed ");				
    			// Resetting to 0 puts the start label back, so the next click begins a new push.
    			theFragement.setPushStatus(0);
    			theFragement.showShortToast("Push finished");
    			break;
    		case Constant.HANDLER_PUSH_FILE_FAILED://推送出错
    			MeLog.e(TAG, "=== push file error !!");
    			theFragement.setPushStatus(0);
    			String error = (String)msg.obj;
    			// A null or empty error text shows no toast; the push state is still reset.
    			if (error != null && !error.equals("")) {
    				theFragement.showShortToast(error);
    			}
    			break;
    		case Constant.HANDLER_DOWNLOAD_SYS_SUCCESS://下载进度
    			// The entry is stored in the bundle under arg1 turned into a string, so arg1 3
    			// reads key "3".
    			UpdateVO vo = (UpdateVO)(msg.getData()).getSerializable(String.valueOf(msg.arg1));
    			long currentNum = msg.getData().getLong("downloaded");
    			long totalSize = msg.getData().getLong("total");
    			theFragement.updateDownloadProgress(vo.type,(int)currentNum, (int)totalSize);
    			// Once downloaded equals total, the type is marked downloaded, which also saves it
    			// to preferences and may enable the push button.
    			if (totalSize == currentNum) {
    				//获取更新内容后，更新界面信息
    				theFragement.updateDownloadStatus(vo.type, Constant.UPDATE_STATUS_DOWNLOADED);
    			}
    			break;
			case Constant.HANDLER_GET_UPDATEVER_FINISH://更新订阅状态
				// Sent by the fetch thread whether or not the server answered.
				theFragement.setUpdateStatu();
				break;
			case Constant.HANDLER_OUT_OF_SPACE:
				theFragement.showShortToast("磁盘空间不足！");
				break;
        	}
    		
    	}
    };
	
    /**
     * Does nothing while mCtx is null, that is, before onCreateView has run.
     */
    protected void showShortToast(String string) {
    	if (mCtx == null) {
    		return;
    	}
    	Toast.makeText(mCtx, string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		MeLog.d("CARBOX", "==== FragmentSystem onCreateView");
		// mCtx is assigned only here, so preference reads and toasts need the view to have been
		// created first.
		mCtx = getActivity();
		View v = inflater.inflate(R.layout.fragment_system, container, false);
		mBtnUpdate = (Button)v.findViewById(R.id.btntansfer);
		mBtnDownSys = (Button)v.findViewById(R.id.btnsysdownload);
		mBtnDownCar = (Button)v.findViewById(R.id.btncardownload);
		mCurSysVer = (TextView)v.findViewById(R.id.txtsyscurver);
		mCurSysVerUpdate = (TextView)v.findViewById(R.id.txtsyscurdate);
		mCurCarVer = (TextView)v.findViewById(R.id.txtcarcurver);
		mCurCarVerUpdate = (TextView)v.findViewById(R.id.txtcarcurdate);
		mUpdateSysVer = (TextView)v.findViewById(R.id.txtsysver);
		mUpdateCarVer = (TextView)v.findViewById(R.id.txtcarver);
		mCBsysSelect = (CheckBox)v.findViewById(R.id.checksys);
		mCBcarSelect = (CheckBox)v.findViewById(R.id.checkcar);
		mCBsysSelect.setOnCheckedChangeListener(this);
		mCBcarSelect.setOnCheckedChangeListener(this);
		mSysProgress = (ProgressBar)v.findViewById(R.id.progressSys);
		mCarProgress = (ProgressBar)v.findViewById(R.id.progressCar);
		mPushProgress = (ProgressBar)v.findViewById(R.id.pgPush);

		mBtnUpdate.setOnClickListener(this);
		mBtnDownSys.setOnClickListener(this);
		mBtnDownCar.setOnClickListener(this);
		
		init();
		return v;
	}
	
	private void init() {
		mPushProgress.setVisibility(View.GONE);
		mSysProgress.setVisibility(View.GONE);
		mCarProgress.setVisibility(View.GONE);
		// The checkboxes stay unclickable until setDownloadStatus sees a downloaded type.
		mCBsysSelect.setClickable(false);
		mCBcarSelect.setClickable(false);
		
		CarInfo info = mCar.getCarInfo();
		if (info != null) {
			mCurSysVer.setText(info.sysVer);
			mCurSysVerUpdate.setText(info.sysUpdateData);
			mCurCarVer.setText(info.carVer);
			mCurCarVerUpdate.setText(info.carUpdateData);
		}
		//未连接车机或未选择任何更新时，不可推送
		if (!mCar.bConnectedCar() || (!mCBsysSelect.isChecked() && !mCBcarSelect.isChecked())) {
			mBtnUpdate.setEnabled(false);
	    }
		
	}
	
	/**
	 * Stores any value but changes the label only for 0, 1 and 2.
	 */
	public void setPushStatus(int status)
	{
		mPushStatus = (short)status;
		switch (status)
		{
		case 0:			
			mBtnUpdate.setText(R.string.push_start);
			break;
		case 1:
			mBtnUpdate.setText(R.string.push_stop);
			break;
		case 2:
			mBtnUpdate.setText(R.string.push_resume);
		default:	
			break;
		}
	}
	
	public void getUpdateVer() {
		// Local info is read first, on the calling thread, so that if the server returns nothing
		// the fetch thread can fall back to it through setLatestToLoadload.
		if (mCar.bBoundWithCar() && mCar.getCarInfo() != null) {//确保获取当前信息
			getLocalVerInfo();//获取本地下载更新信息
			getLatestVerInfo();//get latest version info from server	
		} else {
			MeLog.d(TAG, "Can't bound with car or Can't get car info");
		}
	}
	
	public void setUpdateStatu() {
		// Runs on the handler after a fetch: statuses are settled first, then the buttons follow
		// them, then the latest version strings are shown.
		verCompareWithLocalAndLatest();//与本地下载更新版本号比较
		setDownloadStatus();
		if (mGetServerUpdateVer != null) {
			mUpdateSysVer.setText(mGetServerUpdateVer.sysVer);
			mUpdateCarVer.setText(mGetServerUpdateVer.carVer);
		}
	}
	
	//与本地已下载更新版本对比
	private void verCompareWithLocalAndLatest() {
		// A higher server number marks the type not downloaded and an equal one marks it
		// downloaded; a lower one keeps the existing status. After the fallback both fields are
		// the same object, so the numbers are equal and both types become downloaded. Example:
		// server sysVerNo 5 against local 5 gives downloaded, disabling the system download
		// button.
		if (mGetServerUpdateVer != null && mLocalUpdateVer != null) {
			if (mGetServerUpdateVer.sysVerNo > mLocalUpdateVer.sysVerNo) {
				mGetServerUpdateVer.sysStatus = Constant.UPDATE_STATUS_UNDOWNLOAD;
			} else if (mGetServerUpdateVer.sysVerNo == mLocalUpdateVer.sysVerNo){
				mGetServerUpdateVer.sysStatus = Constant.UPDATE_STATUS_DOWNLOADED;
			}
			if (mGetServerUpdateVer.carVerNo > mLocalUpdateVer.carVerNo) {
				mGetServerUpdateVer.carStatus = Constant.UPDATE_STATUS_UNDOWNLOAD;
			} else if (mGetServerUpdateVer.carVerNo == mLocalUpdateVer.carVerNo){
				mGetServerUpdateVer.carStatus = Constant.UPDATE_STATUS_DOWNLOADED;
			}
		}
	}
	
	//根据其下载状态设置相关的按键使能状态和显示方式
	private void setDownloadStatus() {
		// Only the downloading and downloaded states change widgets; any other status leaves the
		// previous button text and checkbox state as they were.
		if (mGetServerUpdateVer != null) {
			switch(mGetServerUpdateVer.sysStatus) {
			case Constant.UPDATE_STATUS_DOWNLOADING://下载中
				mCBsysSelect.setClickable(false);
				break;
			case Constant.UPDATE_STATUS_DOWNLOADED://已下载
				mBtnDownSys.setText(R.string.status_downloaded);
				mBtnDownSys.setEnabled(false);
				mCBsysSelect.setClickable(true);
				break;
			default:
				break;
			}
			
			switch(mGetServerUpdateVer.carStatus) {
			case Constant.UPDATE_STATUS_DOWNLOADING://下载中
				mCBcarSelect.setClickable(false);
				break;
			case Constant.UPDATE_STATUS_DOWNLOADED://已下载
				mBtnDownCar.setText(R.string.status_downloaded);
				mBtnDownCar.setEnabled(false);
				mCBcarSelect.setClickable(true);
				break;
			default:
				break;
			}		
		}
	}

	/**
	 * Types other than system or car change neither status field; they still refresh the buttons,
	 * and setLocalUpdateInfo then writes nothing.
	 */
	public void updateDownloadStatus(int type, int status) {
		if (mGetServerUpdateVer != null) {
			if (type == Constant.UPDATE_TYPE_SYS) {
				mGetServerUpdateVer.sysStatus = status;
			} else if(type == Constant.UPDATE_TYPE_CAR) {
				mGetServerUpdateVer.carStatus = status;
			}
			// Push is enabled as soon as one type is downloaded and the car is connected, without
			// looking at the checkboxes.
			if (status == Constant.UPDATE_STATUS_DOWNLOADED && mCar.bConnectedCar()) {
				mBtnUpdate.setEnabled(true);
			}
			setDownloadStatus();
			setLocalUpdateInfo(type, mGetServerUpdateVer);			
		}
	}
	
	/**
	 * Returns RESULT_OK at once, before the fetch finishes; the real outcome arrives later as
	 * HANDLER_GET_UPDATEVER_FINISH.
	 */
	private int getLatestVerInfo() {
		//连接服务器，获取订阅更新当前更新状态
		Runnable r = new Runnable() {
			@Override
			public void run() {
				ArrayList<UpdateVO>	lists = null;
				// Any exception from the server call leaves lists null and is treated like an
				// empty reply.
				try {
					lists = AccessMarket.getSystemUpdateInfo(mCar.getCarInfo());					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (lists != null && lists.size()>0) {//成功接收服务器信息
					// Both fields are written on the background thread, before the finish message
					// is sent.
					mAvailUpdates = lists;
					setLatestUpdate(mAvailUpdates);
				} else {
					setLatestToLoadload();
				}
				mSelfHandler.sendEmptyMessage(Constant.HANDLER_GET_UPDATEVER_FINISH);
			}
		};  
		new Thread(r).start();
		return Constant.RESULT_OK;
	}
	
	/**
	 * Builds a fresh CarInfo. The first system entry sets name, version and status, and later ones
	 * replace the version only when verNo is larger, so system entries with verNo 3, 7, 5 keep
	 * version 7. For car entries the last one in the list wins, so car verNo 2 then 1 leaves 1.
	 */
	private void setLatestUpdate(ArrayList<UpdateVO> lists) {
		if (lists != null && lists.size() > 0) {
			mGetServerUpdateVer = new CarInfo();
			for (int i = 0; i < lists.size(); i++) {
				UpdateVO swap = lists.get(i);	
				if (swap.type == Constant.UPDATE_TYPE_SYS) {
					if (mGetServerUpdateVer.sysName != null) {
						if (mGetServerUpdateVer.sysVerNo < swap.verNo) {
							mGetServerUpdateVer.sysVer = swap.verNumber;//取版本号最大的条目
							mGetServerUpdateVer.sysVerNo = swap.verNo;
						}
					} else {
						mGetServerUpdateVer.sysName = swap.verName;
						mGetServerUpdateVer.sysVer = swap.verNumber;
						mGetServerUpdateVer.sysVerNo = swap.verNo;
						mGetServerUpdateVer.sysStatus = Constant.UPDATE_STATUS_UNDOWNLOAD;
					}
				} else if (swap.type == Constant.UPDATE_TYPE_CAR) {
					mGetServerUpdateVer.carName = swap.verName;
					mGetServerUpdateVer.carVer = swap.verNumber;
					mGetServerUpdateVer.carVerNo = swap.verNo;
					mGetServerUpdateVer.carStatus = Constant.UPDATE_STATUS_UNDOWNLOAD;					
				}				
			}
		}
	}
	
	private void setLatestToLoadload()
	{
		// Assigns references, so later status changes on mGetServerUpdateVer also change
		// mLocalUpdateVer.
		mGetServerUpdateVer = mLocalUpdateVer;		
		mAvailUpdates = mLocalSysSubVer;
	}
	
	//get update information from local share preference
	private void getLocalVerInfo() {
		// When the flag is missing or false, the local fields keep their previous values (null at
		// first).
		SharedPreferences	updatePref = mCtx.getSharedPreferences("local_update", Context.MODE_PRIVATE);
		boolean havalocalUpdate = updatePref.getBoolean("have_local_update", false);
		if (!havalocalUpdate) {
			MeLog.d(TAG, "Have not local updates !!!");
		} else {
			// sys_subver is a semicolon-joined list; each piece becomes a system entry whose file
			// name joins the saved name and the piece, so name A with "1.0;1.1" gives
			// CarSys_A_1.0.zip and CarSys_A_1.1.zip.
			String	subver = updatePref.getString("sys_subver", null);
			mLocalUpdateVer = new CarInfo();
			mLocalUpdateVer.sysName = updatePref.getString("sys_vername", null);
			mLocalUpdateVer.sysVer = updatePref.getString("sys_vernum", null);
			mLocalUpdateVer.sysVerNo = updatePref.getInt("sys_verno", 0);
			mLocalUpdateVer.carName = updatePref.getString("car_vername", null);
			mLocalUpdateVer.carVer = updatePref.getString("car_vernum", null);
			mLocalUpdateVer.carVerNo = updatePref.getInt("car_verno", 0);
			if (subver != null) {
				mLocalSysSubVer = new ArrayList<UpdateVO>();
				for (String sub : subver.split(";")) {
					UpdateVO vo = new UpdateVO();
					vo.verName = mLocalUpdateVer.sysName;
					vo.verNumber = sub;
					vo.type = Constant.UPDATE_TYPE_SYS;
					vo.fileName = "CarSys_"+vo.verName+"_"+sub+".zip";
					mLocalSysSubVer.add(vo);
				}				
			}
			// A car entry is appended only when a car name was saved, creating the list if no
			// system sub-versions existed.
			if (mLocalUpdateVer.carName != null) {
				if (mLocalSysSubVer == null) {
					mLocalSysSubVer = new ArrayList<UpdateVO>();
				}
				UpdateVO vo = new UpdateVO();
				vo.verName = mLocalUpdateVer.carName;
				vo.verNumber = mLocalUpdateVer.carVer;
				vo.type = Constant.UPDATE_TYPE_CAR;
				vo.fileName = "CarInfo_"+vo.verName+"_"+vo.verNumber+".zip";
				mLocalSysSubVer.add(vo);
			}			
		}
	}
	
	private int setLocalUpdateInfo(int type, CarInfo info) {
		// Nothing is written unless the saved name for the given type is non-null; in that case
		// the error code is returned.
		int result = Constant.RESULT_GENERATE_ERROR;
		//通过更新名称是否为空判断是否更新成功
		if ((type == Constant.UPDATE_TYPE_SYS && info.sysName != null) || 
				(type == Constant.UPDATE_TYPE_CAR && info.carName != null)) {
			SharedPreferences	updatePref = mCtx.getSharedPreferences("local_update", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = updatePref.edit();
			editor.putBoolean("have_local_update", true);
			if (type == Constant.UPDATE_TYPE_SYS) {
				editor.putString("sys_vername", info.sysName);
				editor.putString("sys_vernum", info.sysVer);
				editor.putInt("sys_verno", info.sysVerNo);
				// Joins the verNumber of every system entry with ';' and drops the trailing one,
				// so "1.0" and "1.1" are stored as "1.0;1.1", the format getLocalVerInfo splits.
				if (mAvailUpdates != null && mAvailUpdates.size() > 0) {
					String subver = "";
					for (UpdateVO vo : mAvailUpdates) {
						if (vo.type == Constant.UPDATE_TYPE_SYS) {
							subver += vo.verNumber+";";
						}
					}
					if (subver.endsWith(";")) {
						subver = subver.substring(0, subver.length()-1);
					}
					editor.putString("sys_subver", subver);
				}
			} else if (type == Constant.UPDATE_TYPE_CAR) {
				editor.putString("car_vername", info.carName);
				editor.putString("car_vernum", info.carVer);
				editor.putInt("car_verno", info.carVerNo);
			}
			// commit writes synchronously on the calling thread before RESULT_OK is returned.
			editor.commit();
			result = Constant.RESULT_OK;
		}
		return result;
	}
	
	public void setContext(Context context, Handler handler, MyCarbox car) {
		// Stores only the handler and car; mCtx is taken from the activity in onCreateView.
		mHandler = handler;
		mCar = car;
	}

	public void setDataSource(CarInfo info) {		
		mInfo = info;
	}

	public void displayCarInfo() {
		// Needs the text views, so it must run after onCreateView.
		if (mInfo != null) {
			mCurSysVer.setText(mInfo.sysVer);
			mCurSysVerUpdate.setText(mInfo.sysUpdateData);
			mCurCarVer.setText(mInfo.carVer);
			mCurCarVerUpdate.setText(mInfo.carUpdateData);
		}		
	}
	
	public void setClickListener(View.OnClickListener l) {
		downloadClicklistener = l;
	}

	public void notifyChanged() {
		
	}

	
	public void updateDownloadProgress(int type, int dsize, int totalSize) {
		if (type == Constant.UPDATE_TYPE_SYS) {
			// The maximum is reset on each message, so a changing total is followed.
			mSysProgress.setMax(totalSize);
			mSysProgress.setProgress(dsize);
		} else if (type == Constant.UPDATE_TYPE_CAR) {
			mCarProgress.setMax(totalSize);
			mCarProgress.setProgress(dsize);
		}		
	}
	
	public void updatePushProgress(int dsize, int totalSize) {
		mPushProgress.setMax(totalSize);
		mPushProgress.setProgress(dsize);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	
	public void getAvailableUpdates() {
	}

	@Override
	public void onClick(View v) {
		// Download and push buttons toggle between start and stop; clicks before the latest
		// versions are known are ignored.
		switch (v.getId()) {
		case R.id.btnsysdownload:
			if (mGetServerUpdateVer == null) {
				break;
			}
			mSysProgress.setVisibility(View.VISIBLE);
			// Not downloaded or stopped starts a download and downloading stops it; a downloaded
			// type only shows its progress bar. The status is set before the download call.
			if (mGetServerUpdateVer.sysStatus == Constant.UPDATE_STATUS_UNDOWNLOAD ||
					mGetServerUpdateVer.sysStatus == Constant.UPDATE_STATUS_STOP_DOWNLOADED) {
				mBtnDownSys.setText(R.string.download_stop);
				mGetServerUpdateVer.sysStatus = Constant.UPDATE_STATUS_DOWNLOADING;
				downloadSysUpdate(mSelfHandler, mGetServerUpdateVer.sysName);
			} else if (mGetServerUpdateVer.sysStatus == Constant.UPDATE_STATUS_DOWNLOADING) {
				mBtnDownSys.setText(R.string.download_resume);
				mGetServerUpdateVer.sysStatus = Constant.UPDATE_STATUS_STOP_DOWNLOADED;
				stopDownloadSys();
			}
			break;
		case R.id.btncardownload:
			if (mGetServerUpdateVer == null) {
				break;
			}
			mCarProgress.setVisibility(View.VISIBLE);
			if (mGetServerUpdateVer.carStatus == Constant.UPDATE_STATUS_UNDOWNLOAD ||
					mGetServerUpdateVer.carStatus == Constant.UPDATE_STATUS_STOP_DOWNLOADED) {
				mBtnDownCar.setText(R.string.download_stop);
				mGetServerUpdateVer.carStatus = Constant.UPDATE_STATUS_DOWNLOADING;
				downloadCarUpdate(mSelfHandler, mGetServerUpdateVer.carName);
			} else if (mGetServerUpdateVer.carStatus == Constant.UPDATE_STATUS_DOWNLOADING) {
				mBtnDownCar.setText(R.string.download_resume);
				mGetServerUpdateVer.carStatus = Constant.UPDATE_STATUS_STOP_DOWNLOADED;
				stopDownloadCar();
			}
			break;
		case R.id.btntansfer:
			// With no connected car the click does nothing; a failed start, stop or resume leaves
			// mPushStatus and the label unchanged.
			if (!mCar.bConnectedCar()) {
				//无错误提示输出
			} else {
				mPushProgress.setVisibility(View.VISIBLE);
				if (mPushStatus == 0)
				{
					//push start
					if (pushStart() == 0)
					{
						mPushStatus = 1;
						mBtnUpdate.setText(R.string.push_stop);
					} else {
						MeLog.e(TAG, "=== push start failed !!!====");
					}				
				}
				else if (mPushStatus == 1)
				{
					//push stop
					if (pushStop() == 0)
					{
						mPushStatus = 2;
						mBtnUpdate.setText(R.string.push_resume);
					} else {
						MeLog.e(TAG, "=== push stop failed !!!====");
					}
				}
				else if (mPushStatus == 2)
				{
					//push resume
					if (pushResume() == 0)
					{
						mPushStatus = 1;
						mBtnUpdate.setText(R.string.push_stop);
					} else {
						MeLog.e(TAG, "=== push resume failed !!!====");
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Push is enabled while either checkbox is checked and disabled when both are cleared, but
		// only while the car is connected.
		if (!mCar.bConnectedCar()) {
			//无错误提示输出
		} else {
			switch (buttonView.getId()) {
			case R.id.checksys:
				if (isChecked) {
					mBtnUpdate.setEnabled(true);
				} else {
					if (mCBcarSelect.isChecked()) {
						mBtnUpdate.setEnabled(true);
					} else {
						mBtnUpdate.setEnabled(false);
					}
				}
				break;
			case R.id.checkcar:
				if (isChecked) {
					mBtnUpdate.setEnabled(true);
				} else {
					if (mCBsysSelect.isChecked()) {
						mBtnUpdate.setEnabled(true);
					} else {
						mBtnUpdate.setEnabled(false);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Sums the sizes of all system entries and checks free space before starting; on shortage it
	 * posts the out-of-space message and returns the error without downloading. mAvailUpdates must
	 * be non-null, since the loop reads it directly.
	 */
	public int downloadSysUpdate(Handler handler, String sysName) {
		long	totalsize = 0;
		ArrayList<UpdateVO> lists = new ArrayList<UpdateVO>();
		for (UpdateVO vo:mAvailUpdates) {
			if (vo.type == Constant.UPDATE_TYPE_SYS) {
				lists.add(vo);
				totalsize += vo.size;
			}
		}
		boolean isAvail = Utils.isSDAvailable("/mnt/sdcard",totalsize,Constant.minAvailableZipDiskSize);
		if(!isAvail){
			Message msg = Message.obtain();
			msg.what = Constant.HANDLER_OUT_OF_SPACE;
			mSelfHandler.sendMessage(msg);
			return Constant.RESULT_GENERATE_ERROR;
		}
		// Progress and completion messages go to the handler passed in, which onClick sets to
		// mSelfHandler.
		DownLoadService.getDservice(mCtx).downloadUpdate(handler, Constant.UPDATE_TYPE_SYS, sysName, lists);
		return Constant.RESULT_OK;
	}
	
	public int stopDownloadSys() {
		DownLoadService.getDservice(mCtx).stopFileDownload(Constant.UPDATE_TYPE_SYS);
		return Constant.RESULT_OK;
	}
	
	/**
	 * Same steps as downloadSysUpdate but for car entries only.
	 */
	public int downloadCarUpdate(Handler handler, String carName) {
		long	totalsize = 0;
		ArrayList<UpdateVO> lists = new ArrayList<UpdateVO>();
		for (UpdateVO vo:mAvailUpdates) {
			if (vo.type == Constant.UPDATE_TYPE_CAR) {
				lists.add(vo);
				totalsize += vo.size;
			}
		}
		boolean isAvail = Utils.isSDAvailable("/mnt/sdcard",totalsize,Constant.minAvailableZipDiskSize);
		if(!isAvail){
			Message msg = Message.obtain();
			msg.what = Constant.HANDLER_OUT_OF_SPACE;
			mSelfHandler.sendMessage(msg);
			return Constant.RESULT_GENERATE_ERROR;
		}
		DownLoadService.getDservice(mCtx).downloadUpdate(handler, Constant.UPDATE_TYPE_CAR, carName, lists);
		return Constant.RESULT_OK;
	}
	
	public int stopDownloadCar() {
		// Asks the shared download service to stop the car transfer and always reports RESULT_OK.
		DownLoadService.getDservice(mCtx).stopFileDownload(Constant.UPDATE_TYPE_CAR);
		return Constant.RESULT_OK;
	}

	/**
	 * Returns -1 when there are no entries; otherwise it returns 0 even if no checkbox is checked
	 * and the list passed on is empty.
	 */
	public int pushStart() {
		int result = 0;
		if (mAvailUpdates == null || mAvailUpdates.size() <= 0) {
			result = -1;
		} else {
			ArrayList<UpdateVO> lists = getCheckedList();
			mFileUpdater = new FileUpdater(mSelfHandler);
			mFileUpdater.doSystemUpdate(0, lists);
		}
		return result;
	}
	
	public int pushStop() {
		int result = 0;
		if (mFileUpdater == null) {
			result = -1;
		} else  {
			mFileUpdater.stopUpdate();
		}
		return result;
	}
	
	/**
	 * Behaves like pushStart: it builds a new updater from the checked list and passes 0 as the
	 * first argument.
	 */
	public int pushResume() {
		int result = 0;
		if (mAvailUpdates == null || mAvailUpdates.size() <= 0) {
			result = -1;
		} else {
			ArrayList<UpdateVO> lists = getCheckedList();
			mFileUpdater = new FileUpdater(mSelfHandler);
			mFileUpdater.doSystemUpdate(0, lists);
		}
		return result;
	}
	
	/**
	 * Keeps the order of mAvailUpdates and includes every entry whose type box is checked.
	 */
	private ArrayList<UpdateVO>	getCheckedList() {
		ArrayList<UpdateVO>	lists = new ArrayList<UpdateVO>();
		for (UpdateVO vo : mAvailUpdates) {
			if (bAvailableUpdate(vo)) {
				lists.add(vo);
			}
		}
		return lists;
	}
	
	/**
	 * Sets isCheck to true on selected entries and never clears it, so a flag stays set across
	 * later pushes.
	 */
	private boolean bAvailableUpdate(UpdateVO vo) {
		boolean res = false;
		if (vo.type == Constant.UPDATE_TYPE_SYS) {
			if (mCBsysSelect.isChecked()) {
				vo.isCheck = true;
				res = true;
			}
		} else if (vo.type == Constant.UPDATE_TYPE_CAR){
			if (mCBcarSelect.isChecked()) {
				vo.isCheck = true;
				res = true;
			}
		}
		return res;
	}
	
	//0: old==new; -1:old<new; 1:old>new
	public int versionCompare(String oldVer, String newVer) {
		int result = 0;
		String[] oldver = oldVer.split("\\.");
		String[] newver = newVer.split("\\.");
		if (Integer.parseInt(oldver[0]) > Integer.parseInt(newver[0])) {
			result = 1;
		} else if (Integer.parseInt(oldver[0]) < Integer.parseInt(newver[0])) {
			result = -1;
		} else if (Integer.parseInt(oldver[1]) > Integer.parseInt(newver[1])) {
			result = 1;
		} else if (Integer.parseInt(oldver[1]) < Integer.parseInt(newver[1])) {
			result = -1;
		} else if (Integer.parseInt(oldver[2]) > Integer.parseInt(newver[2])) {
			result = 1;
		} else if (Integer.parseInt(oldver[2]) < Integer.parseInt(newver[2])) {
			result = -1;
		}
		return result;
	}
}
