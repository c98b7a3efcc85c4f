/*
 * Drives a page that shows the connected box's system and car-info versions, downloads their
 * update packages, pushes those packages to the box, and lists apps and car models in two
 * switchable lists. The owning activity hands in the box, its handler and the download manager
 * through setContext, and the two lists through setDataSource and setModelSource, before
 * onCreateView binds them to adapters. Download and push progress arrives as messages on the inner
 * SelfHandler, which updates progress bars, store records and button labels. Update availability
 * is read from the download manager's server version, and when the device has no usable network a
 * connectivity receiver asks for it again once one appears. Each update type keeps its own push
 * state, cycled by the doPush methods and reset by setPushStatus.
 */
package com.zenvarex.carbox.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.adapter.InstallModelAdapter;
import com.zenvarex.carbox.adapter.PackageCarboxListAdapter;
import com.zenvarex.carbox.base.Download;
import com.zenvarex.carbox.base.HelpActivtity;
import com.zenvarex.carbox.base.MyCarbox;
import com.zenvarex.carbox.base.MyDownloadManager;
import com.zenvarex.carbox.customWidget.PromptDialog;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carbox.vo.UpdateVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragmentPageCarbox extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener
{
    private static final String TAG = "FragmentPageCarbox";
    
    private ImageView mAnimation;
    /**
     * Frame animation taken from mAnimation's background by displayConnect; displayConnectShot
     * later replaces that background with a still image.
     */
    private AnimationDrawable anim;
    private MyCarbox mCar = null;
    private ListView mListView = null;
    private ListView mModleListView = null;
    /**
     * Rows of mListView by position: updateView indexes it with the row number from download
     * messages. setDataSource swaps the reference, and the adapter sees the new list only at
     * onCreateView or notifyChanged.
     */
    private ArrayList<PackageVO> mPackagelist = new ArrayList<PackageVO>();
    private ArrayList<CarModel> mModellist = new ArrayList<CarModel>();
    private PackageCarboxListAdapter mAdapter = null;
    private InstallModelAdapter mModelAdapter = null;
    
    private PromptDialog dialog;
    private SharedPreferences mPreferences;
    
    private FCarboxClickListener mListener = null;
    
    private TextView mTVSystemUpdate = null;
    private TextView mTVCarInfoUpdate = null;
    private TextView mTVSystemInstall = null;
    private TextView mTVCarInfoInstall = null;
    private TextView mTVSystemlastest = null;
    private TextView mTVCarInfoLastest = null;
    private TextView mTVSystemVer = null;
    private TextView mTVCarinfoVer = null;
    /**
     * Filled by setCarSystemVersion and shown only when displayCarInfo is called.
     */
    private CarInfo mCarCurrentVer = null;
    private RelativeLayout mSystemItem = null;
    private RelativeLayout mCarItem = null;
    private ProgressBar mSystemProgress = null;
    private ProgressBar mCarinfoProgress = null;
    
    private TextView mInstalledApp = null;
    private TextView mInstalledModel = null;
    
    private MyDownloadManager mDownloadManager = null;
    /**
     * Written only by setUpdateType, which accepts just the system and car update types.
     */
    private int mType = 0;
    
    /**
     * Push states of the system (mPushStatus) and car-info (mPushCarinfoStatus) pushes: 0 idle,
     * 1 pushing, 2 paused, matching the labels set in setPushStatus.
     */
    private short mPushStatus = 0;
    private short mPushCarinfoStatus = 0;
    
    /**
     * The handler holds the fragment weakly, so a queued progress message does not keep a
     * destroyed fragment reachable; messages that arrive after it is collected are dropped.
     */
    private SelfHandler mSelfHandler = new SelfHandler(this);
    
    private Handler mActivityHandler = null;
    /**
     * Null until onCreateView runs; before then isNetworkAvailable returns false and
     * showShortToast does nothing.
     */
    public Context mCtx = null;
    
    /**
     * Base directory for finished app downloads; the handler joins it with the file name to set a
     * package's mApkPath.
     */
    public File downLoadDir = new File(Constant.FILE_APP_PATH);
    
    /**
     * Tracks whether myReceiver is registered, so it is registered at most once and unregistered
     * only while registered.
     */
    private boolean mRegisterReceiver = false;
    
    private boolean mFistEnter = true;
    
    /**
     * Runs on the thread whose looper it was created with, here the fragment's creating thread,
     * and routes download, push and disk-space reports to the fragment's view methods by msg.what.
     */
    private static class SelfHandler extends Handler
    {
        WeakReference<FragmentPageCarbox> mFragement = null;
        
        SelfHandler(FragmentPageCarbox frag)
        {
            mFragement = new WeakReference<FragmentPageCarbox>(frag);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // A null result means the fragment has been collected, and the message is ignored.
            FragmentPageCarbox theFragement = mFragement.get();
            if (theFragement == null)
                return;
            switch (msg.what)
            {
            case Constant.HANDLER_DOWNLOAD_APP_SUCCESS:
            {
                PackageVO appSoft = (PackageVO) msg.obj;
                if (appSoft == null)
                {
                    MeLog.d(TAG, "=== appSoft is null");
                    break;
                }
                // A report with a newer one of the same download queued behind it is skipped, so
                // the last one, the completion report, is always handled.
                if (hasMessages(Constant.HANDLER_DOWNLOAD_APP_SUCCESS, appSoft))
                    break;
                // The size travels in the bundle as an int and is widened here. It is compared
                // with the long package size, and both are narrowed to int for the progress bar.
                long downloadSize = msg.getData().getInt("size");
                theFragement.updateView(msg.arg2, (int) downloadSize, (int) appSoft.getSize());
                MeLog.d(TAG, "=== download size: " + downloadSize + " ,total size: " + appSoft.getSize());
                // Only a report whose byte count equals the package size finishes the download.
                // For example, 4096 of 4096 marks it downloaded, while 4095 only moves the bar.
                if (downloadSize == appSoft.getSize())
                {
                    // The local path is the download directory plus "/" plus the file name that
                    // Download derives from the package's URL.
                    appSoft.mApkPath = theFragement.downLoadDir.getAbsolutePath() + "/" + Download.getFileName(appSoft.getApkURL());
                    try
                    {
                        appSoft.mDownloadStatus = Constant.SOFT_STATUS_DOWNLOADED;// 下载完成
                        // Store writes are best effort: any exception, including a non-numeric app
                        // id failing parseInt, is printed and dropped, while the row already shows
                        // the finished state.
                        StroeProvider.insertOrUpdateAppStore(theFragement.mCtx, appSoft);
                        StroeProvider.updateTBStatus(theFragement.mCtx, Integer.parseInt(appSoft.getAppID()), appSoft.mDownloadStatus);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case Constant.HANDLER_DOWNLOAD_SYS_SUCCESS:
            {
                // The UpdateVO is stored under the decimal text of arg1, so arg1 = 7 reads the key
                // "7". A missing entry gives a null vo and the next line throws.
                UpdateVO vo = (UpdateVO) msg.getData().getSerializable(""+msg.arg1);
                long downloaded = msg.getData().getLong("downloaded");
                long total = msg.getData().getLong("total");
                
                theFragement.updateDownloadProgress(vo.type,(int)downloaded,(int)total);
                // When the counts meet, the manager's status for that type becomes downloaded, and
                // setDownloadStatus rereads it to swap the update button for the install button.
                if(total == downloaded){
                    theFragement.mDownloadManager.updateDownloadStatus(vo.type, Constant.UPDATE_STATUS_DOWNLOADED);
                    theFragement.setDownloadStatus();
                }               
                break;
            }
            case Constant.HANDLER_PUSH_SYSUPDATE_PROGRESS:
            {
                // The type, bytes pushed and total travel in the bundle under "type", "pushedsize"
                // and "total". updatePushProgress hides the bar when the last two are equal.
                int type = msg.getData().getInt("type");
                long pushedSize = msg.getData().getLong("pushedsize");
                long totalSize = msg.getData().getLong("total");
                MeLog.d(TAG, "===pushed size: "+pushedSize+" , total size: "+totalSize);
                theFragement.updatePushProgress(type, (int)pushedSize, (int)totalSize);
                
                break;
            }
            case Constant.HANDLER_PUSH_FILE_SUCCESS:
                MeLog.d(TAG, "=== push file succeed ");
                int type = msg.arg1;
                // The push of that type returns to idle, and its button label to the start text.
                theFragement.setPushStatus(type, 0);
                theFragement.showShortToast(theFragement.mCtx.getString(R.string.push_finish_2));
                break;
            // Resets the push of the type in arg1 just as success does, so the next press on its
            // button starts a new push instead of resuming.
            case Constant.HANDLER_PUSH_FILE_FAILED:
                MeLog.e(TAG, "=== push file error !!");
                type = msg.arg1;
                theFragement.setPushStatus(type, 0);
                // The error text comes from msg.obj, and a null or empty text ends with no toast.
                String error = (String) msg.obj;
                if (error != null && !error.equals(""))
                {
                    theFragement.showShortToast(error);
                }
                break;
            // The toast text is fixed here rather than read from resources.
            case Constant.HANDLER_OUT_OF_SPACE:
            	theFragement.showShortToast("磁盘空间不足！");
            	break;
            default:
                break;
            }
        }
    }
    
    /**
     * Becoming visible again repeats the onResume refresh, because showing a hidden fragment does
     * not call onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            if (mDownloadManager != null)
            {
                CarInfo info = mDownloadManager.getServerUpdateVer();
                setUpdateStatu(info,false);             
            }
            boolean result = isNetworkAvailable(mCtx);
            // While offline the connectivity receiver is registered once, so a later network
            // change can fetch update versions.
            if (!result && mRegisterReceiver == false)
            {
                registerReceiver();
            }
            
            // A flag set on the manager triggers one new fetch of update versions, sent to the
            // activity's handler, and the flag is cleared so later visits skip it.
            if(mDownloadManager != null && mDownloadManager.mDeleteLocalUpdate == true){
                mDownloadManager.getUpdateVer(mActivityHandler);
                mDownloadManager.mDeleteLocalUpdate = false;
            }
        }
        
    }
    
    /**
     * Redraws the update buttons from the manager's cached server version, registers the receiver
     * when offline, and handles the re-fetch flag, in the same order as onHiddenChanged.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MeLog.d(TAG, "onResume()");
        
        if (mDownloadManager != null)
        {
            CarInfo info = mDownloadManager.getServerUpdateVer();
            setUpdateStatu(info,false);          
        }
        boolean result = isNetworkAvailable(mCtx);
        if (!result && mRegisterReceiver == false)
        {
            registerReceiver();
        }
        
        if(mDownloadManager != null && mDownloadManager.mDeleteLocalUpdate == true){
            mDownloadManager.getUpdateVer(mActivityHandler);
            mDownloadManager.mDeleteLocalUpdate = false;
        }
    }
    
    /**
     * Listens for the connectivity-change broadcast action through the activity context stored in
     * mCtx.
     */
    private void registerReceiver()
    {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mCtx.registerReceiver(myReceiver, filter);
        mRegisterReceiver = true;
    }
    
    /**
     * Must only run while registered, so every caller checks mRegisterReceiver first.
     */
    private void unregisterReceiver()
    {
        mCtx.unregisterReceiver(myReceiver);
        mRegisterReceiver = false;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Leaving the receiver registered would keep it tied to the activity context after the
        // view is gone.
        if (mRegisterReceiver == true)
        {
            unregisterReceiver();
        }
    }
    
    /**
     * On any connectivity change, asks the manager for update versions only when
     * isNetworkAvailable accepts the new network. The receiver stays registered until
     * setUpdateStatu gets a finished result or the view is destroyed.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean statu = isNetworkAvailable(context);
            if (statu)
            {
                if (mDownloadManager != null)
                {
                    mDownloadManager.getUpdateVer(mActivityHandler);
                }
            }
        }
    };
    
    /**
     * Returns true only when mobile or Wi-Fi reports connected and the current Wi-Fi SSID is known
     * and lacks the access-point marker. A null context, an unknown SSID or that marker gives
     * false.
     */
    private boolean isNetworkAvailable(Context context)
    {
        boolean b = false;
        if (context == null)
            return b;
        ConnectivityManager connectivityMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Even when only mobile data is connected, the result still depends on the Wi-Fi
        // connection info below; a null info yields a null SSID and false.
        if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected()))
        {
            WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String wifiId = wifiInfo != null?wifiInfo.getSSID():null;
            MeLog.d(TAG, "wifiId = "+wifiId);
            // the carbox's own access point offers no internet
            b = wifiId != null && !wifiId.contains("CarboxAP");
        }
        return b;
    }
    
    /**
     * Updates one row of the app list in place without rebinding the adapter. num is the list
     * position and is turned into a child index by subtracting the first visible position: with
     * num 5 and first visible 3, child 2 is updated.
     */
    public void updateView(int num, int pmSize, int pmMax)
    {
        
        int visiblePosition = mListView.getFirstVisiblePosition();
        // Rows scrolled above the top give a negative index and are skipped. Rows past the bottom
        // give a null child and are also skipped, so they update only when rebound.
        if (num - visiblePosition >= 0)
        {
            View v = mListView.getChildAt(num - visiblePosition);
            if (v != null)
            {
                PackageCarboxListAdapter.RowCachView cachView = (PackageCarboxListAdapter.RowCachView) v.getTag();
                if (cachView != null)
                {
                    PackageVO vo = mPackagelist.get(num);
                    if (!cachView.getProgressBar().isShown())
                    {
                        cachView.getProgressBar().setVisibility(View.VISIBLE);
                    }
                    cachView.getProgressBar().setMax(pmMax);
                    cachView.getProgressBar().setProgress(pmSize);
                    // A finished download hides the bar and the download button and shows the push
                    // button for that row.
                    if (pmSize == pmMax)
                    {
                        cachView.getProgressBar().setVisibility(View.GONE);
                        cachView.getDownloadButton().setVisibility(View.GONE);
                        cachView.getPushButton().setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    
    /**
     * Silently does nothing before onCreateView has set mCtx.
     */
    protected void showShortToast(String alert)
    {
        if (mCtx != null)
            Toast.makeText(mCtx, alert, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Returns false and leaves mType unchanged for any type other than the system or car update
     * type.
     */
    public boolean setUpdateType(int type)
    {
        if (type == Constant.UPDATE_TYPE_SYS || type == Constant.UPDATE_TYPE_CAR)
        {
            mType = type;
        }
        else
        {
            MeLog.e(TAG, "=== update type error!!!");
            return false;
        }
        
        return true;
    }
    
    /**
     * Sets mCtx, wires the views and click listeners, and binds the current mPackagelist and
     * mModellist to new adapters. Lists set after this point reach the screen only through
     * notifyChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mCtx = this.getActivity();
        mFistEnter = false;
        View v = inflater.inflate(R.layout.fragment_app, container, false);
        mListView = (ListView) v.findViewById(R.id.applistview);
        mModleListView = (ListView) v.findViewById(R.id.modellistview);
        // Both lists report scrolling here, but the scroll callbacks are empty.
        mListView.setOnScrollListener(this);
        mModleListView.setOnScrollListener(this);
        mAnimation = (ImageView) v.findViewById(R.id.animation);
        mTVSystemVer = (TextView) v.findViewById(R.id.tv_system_version);
        mTVCarinfoVer = (TextView) v.findViewById(R.id.tv_carinfo_version);
        mTVSystemUpdate = (TextView) v.findViewById(R.id.btn_update_sys);
        mTVCarInfoUpdate = (TextView) v.findViewById(R.id.btn_update_car);
        mTVSystemInstall = (TextView) v.findViewById(R.id.btn_install_sys);
        mTVSystemlastest = (TextView) v.findViewById(R.id.sys_is_lastest);
        mTVCarInfoInstall = (TextView) v.findViewById(R.id.btn_install_car);
        mTVCarInfoLastest = (TextView) v.findViewById(R.id.car_is_lastest);
        
        mInstalledApp = (TextView) v.findViewById(R.id.btn_install_app);
        mInstalledModel = (TextView) v.findViewById(R.id.btn_install_model);
        
        mTVSystemInstall.setOnClickListener(this);
        mTVCarInfoInstall.setOnClickListener(this);
        mTVSystemUpdate.setOnClickListener(this);
        mTVCarInfoUpdate.setOnClickListener(this);
        
        mInstalledApp.setOnClickListener(this);
        mInstalledModel.setOnClickListener(this);
        
        mSystemItem = (RelativeLayout) v.findViewById(R.id.layout_system_item);
        mCarItem = (RelativeLayout) v.findViewById(R.id.layout_car_item);
        mSystemItem.setOnClickListener(this);
        mCarItem.setOnClickListener(this);
        
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx.getApplicationContext());
        // The prompt is shown on each view creation while the "never_connect" preference is true
        // or absent.
        boolean whetherShow = mPreferences.getBoolean("never_connect", true);
        if (whetherShow)
        {
            createDialog();
        }
        
        mSystemProgress = (ProgressBar) v.findViewById(R.id.sys_list_progress);
        mCarinfoProgress = (ProgressBar) v.findViewById(R.id.car_list_progress);
        
        // Both adapters receive the inner handler, where HANDLER_DOWNLOAD_APP_SUCCESS reports are
        // matched to rows of mListView by position.
        mAdapter = new PackageCarboxListAdapter(mCtx, mSelfHandler);
        mModelAdapter = new InstallModelAdapter(mCtx, mSelfHandler);
        
        mAdapter.setDataSource(mPackagelist);
        mModelAdapter.setModelSource(mModellist);
        
        mListView.setAdapter(mAdapter);
        mModleListView.setAdapter(mModelAdapter);
        
        // Versions are shown only when setContext has already supplied the box, with a "v" prefix,
        // unlike displayCarInfo.
        if (mCar != null)
        {
            CarInfo info = mCar.getCarInfo();
            if (info != null)
            {
                mTVSystemVer.setText("v" + info.sysVer);
                mTVCarinfoVer.setText("v" + info.carVer);
            }
        }
        
        MeLog.d("CARBOX", "==== FragmentApp onCreateView");
        return v;
    }
    
    /**
     * The dialog's negative button opens the system Wi-Fi settings and its positive button opens
     * the help screen; each first dismisses the dialog.
     */
    private void createDialog()
    {
        PromptDialog.Builder customBuilder = new PromptDialog.Builder(mCtx);
        customBuilder.setNegativeButton(mCtx.getResources().getString(R.string.settings), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(i);
            }
        }).setPositiveButton(mCtx.getResources().getString(R.string.help), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Intent intent = new Intent(mCtx, HelpActivtity.class);
                startActivity(intent);
            }
        });
        dialog = customBuilder.create();
        dialog.show();
        // Touching outside the dialog closes it without starting either screen.
        dialog.setCanceledOnTouchOutside(true);
    }
    
    /**
     * Renders the system and car-info rows from info in the same way. A known version shows
     * update, downloading or install by its status. With no version, an online device shows the
     * "latest" label, and an offline one hides all three. For example, a null info while online
     * shows both "latest" labels.
     */
    public synchronized void setUpdateStatu(CarInfo info,boolean getUpdateFinish)
    {
        boolean connStatu = isNetworkAvailable(mCtx);
        // The receiver is dropped only when the caller reports the version fetch as finished;
        // otherwise it stays to retry on the next network change.
        if(mRegisterReceiver == true && getUpdateFinish == true){
            unregisterReceiver();
        }
        
        if (info != null && info.sysVer != null)
        {
            // Not downloaded and stopped downloads both show the start label, so a stopped
            // download restarts from the same button.
            if (info.sysStatus == Constant.UPDATE_STATUS_UNDOWNLOAD || info.sysStatus == Constant.UPDATE_STATUS_STOP_DOWNLOADED)
            {
                mTVSystemUpdate.setVisibility(View.VISIBLE);
                mTVSystemUpdate.setText(mCtx.getResources().getString(R.string.update_start));
                mTVSystemInstall.setVisibility(View.GONE);
                mTVSystemlastest.setVisibility(View.GONE);
            }
            else if (info.sysStatus == Constant.UPDATE_STATUS_DOWNLOADING)
            {
                mTVSystemUpdate.setVisibility(View.VISIBLE);
                mTVSystemUpdate.setText(mCtx.getResources().getString(R.string.status_downloading));
                mTVSystemInstall.setVisibility(View.GONE);
                mTVSystemlastest.setVisibility(View.GONE);
            }
            else if (info.sysStatus == Constant.UPDATE_STATUS_DOWNLOADED)
            {
                // The install button is only disabled here, and setDownloadStatus re-enables it
                // when a downloaded package meets a connected box. This branch needs mCar to be
                // set.
                if (!mCar.bConnectedCar())
                    mTVSystemInstall.setEnabled(false);
                mTVSystemUpdate.setVisibility(View.GONE);
                mTVSystemInstall.setVisibility(View.VISIBLE);
                mTVSystemlastest.setVisibility(View.GONE);
            }
            else if (info.sysStatus == Constant.UPDATE_STATUS_DEFAULT)
            {
                mTVSystemUpdate.setVisibility(View.GONE);
                mTVSystemlastest.setVisibility(View.GONE);
                mTVSystemInstall.setVisibility(View.GONE);
            }
        }
        else if (connStatu == true)
        {
            mTVSystemUpdate.setVisibility(View.GONE);
            mTVSystemInstall.setVisibility(View.GONE);
            mTVSystemlastest.setVisibility(View.VISIBLE);
        }
        else
        {
            mTVSystemUpdate.setVisibility(View.GONE);
            mTVSystemInstall.setVisibility(View.GONE);
            mTVSystemlastest.setVisibility(View.GONE);
        }
        // Car-info half, the same rules as the system half applied to carVer and carStatus.
        if (info != null && info.carVer != null)
        {
            if (info.carStatus == Constant.UPDATE_STATUS_UNDOWNLOAD || info.carStatus == Constant.UPDATE_STATUS_STOP_DOWNLOADED)
            {
                mTVCarInfoUpdate.setVisibility(View.VISIBLE);
                mTVCarInfoUpdate.setText(mCtx.getResources().getString(R.string.update_start));
                mTVCarInfoInstall.setVisibility(View.GONE);
                mTVCarInfoLastest.setVisibility(View.GONE);
            }
            else if (info.carStatus == Constant.UPDATE_STATUS_DOWNLOADING)
            {
                mTVCarInfoUpdate.setVisibility(View.VISIBLE);
                mTVCarInfoUpdate.setText(mCtx.getResources().getString(R.string.status_downloading));
                mTVCarInfoInstall.setVisibility(View.GONE);
                mTVCarInfoLastest.setVisibility(View.GONE);
            }
            else if (info.carStatus == Constant.UPDATE_STATUS_DOWNLOADED)
            {
                if (!mCar.bConnectedCar())
                    mTVCarInfoInstall.setEnabled(false);
                mTVCarInfoUpdate.setVisibility(View.GONE);
                mTVCarInfoLastest.setVisibility(View.GONE);
                mTVCarInfoInstall.setVisibility(View.VISIBLE);
            }
            else if (info.carStatus == Constant.UPDATE_STATUS_DEFAULT)
            {
                mTVCarInfoUpdate.setVisibility(View.GONE);
                mTVCarInfoLastest.setVisibility(View.GONE);
                mTVCarInfoInstall.setVisibility(View.GONE);
            }
        }
        else if (connStatu == true)
        {
            mTVCarInfoUpdate.setVisibility(View.GONE);
            mTVCarInfoLastest.setVisibility(View.VISIBLE);
            mTVCarInfoInstall.setVisibility(View.GONE);
        }
        else
        {
            mTVCarInfoUpdate.setVisibility(View.GONE);
            mTVCarInfoLastest.setVisibility(View.GONE);
            mTVCarInfoInstall.setVisibility(View.GONE);
        }
    }
    
    /**
     * Stores the box, the activity handler that receives update-version results, and the download
     * manager. The context argument is not stored; mCtx comes from onCreateView.
     */
    public void setContext(Context context, MyCarbox car, Handler activityHandler, MyDownloadManager downloadMgr)
    {
        mCar = car;
        mActivityHandler = activityHandler;
        mDownloadManager = downloadMgr;
    }
    
    /**
     * Replaces the list reference only; call notifyChanged afterwards if the view already exists.
     */
    public void setDataSource(ArrayList<PackageVO> pgList)
    {
        mPackagelist = pgList;
    }
    
    public void setModelSource(ArrayList<CarModel> cmList)
    {
        mModellist = cmList;
    }
    
    public void setCarSystemVersion(CarInfo carInfo)
    {
        mCarCurrentVer = carInfo;
    }
    
    /**
     * Shows the versions from setCarSystemVersion without the "v" prefix that onCreateView adds.
     * It needs the view to be created.
     */
    public void displayCarInfo()
    {
        if (mCarCurrentVer != null)
        {
            mTVSystemVer.setText(mCarCurrentVer.sysVer);
            mTVCarinfoVer.setText(mCarCurrentVer.carVer);
        }
    }
    
    /**
     * Starts the looping connection animation from the frame list drawable set as mAnimation's
     * background.
     */
    public void displayConnect()
    {
        mAnimation.setBackgroundResource(R.drawable.framelist);
        anim = (AnimationDrawable) mAnimation.getBackground();
        anim.start();
    }
    
    /**
     * Replaces the animation with a still image chosen by the box's current connection, which
     * stops the animation from showing.
     */
    public void displayConnectShot()
    {
        if (mCar.bConnectedCar())
            mAnimation.setBackground(mCtx.getResources().getDrawable(R.drawable.connect_4));
        else
            mAnimation.setBackground(mCtx.getResources().getDrawable(R.drawable.disconnected));
    }
    
    /**
     * Rebinds both adapters to the current list references, since setDataSource and setModelSource
     * change only the fragment's fields.
     */
    public void notifyChanged()
    {
        mAdapter.setDataSource(mPackagelist);
        mAdapter.notifyDataSetChanged();
        mModelAdapter.setModelSource(mModellist);
        mModelAdapter.notifyDataSetChanged();
    }
    
    /**
     * Scroll events from both lists are accepted and ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        
    }
    
    public interface FCarboxClickListener
    {
        public void onFCarboxClick(View v);
    }
    
    /**
     * The system row and the system install button open the detail screen only when the manager
     * reports a system update. The update buttons open it unconditionally, and the two tab buttons
     * switch the visible list.
     */
    @Override
    public void onClick(View v)
    {
        Log.e(TAG, "v.getId() -- " + v.getId());
        Intent intent;
        switch (v.getId())
        {
        // Both views share one case and pass the system type to the detail screen.
        case R.id.layout_system_item:
        case R.id.btn_install_sys:
            if(!mDownloadManager.haveSystemUpdate()){
                MeLog.d(TAG, "=== system don't have update");
                break;
            }
            intent = new Intent();
            intent.setClass(mCtx, FragmentSystemDetail.class);
            intent.putExtra("type", Constant.UPDATE_TYPE_SYS);
            mCtx.startActivity(intent);
            break;
        case R.id.btn_update_sys:
            intent = new Intent();
            intent.setClass(mCtx, FragmentSystemDetail.class);
            intent.putExtra("type", Constant.UPDATE_TYPE_SYS);
            mCtx.startActivity(intent);
            break;
        // The car row checks for a car-info update first, the same way the system row does.
        case R.id.layout_car_item:
            if(!mDownloadManager.haveCarinfoUpdate()){
                MeLog.d(TAG, "=== carinfo don't have update");
                break;
            }
            intent = new Intent();
            intent.setClass(mCtx, FragmentSystemDetail.class);
            intent.putExtra("type", Constant.UPDATE_TYPE_CAR);
            mCtx.startActivity(intent);
            break;  
        case R.id.btn_update_car:
            intent = new Intent();
            intent.setClass(mCtx, FragmentSystemDetail.class);
            intent.putExtra("type", Constant.UPDATE_TYPE_CAR);
            mCtx.startActivity(intent);
            break;
        // The app tab selects the app list and the model tab selects the model list.
        case R.id.btn_install_app:
            updateBtnStatus(true);
            break;
        case R.id.btn_install_model:
            updateBtnStatus(false);
            break;
        default:
            break;
        }
    }
    
    /**
     * true shows the app list with the app tab highlighted; false shows the model list with the
     * model tab highlighted. Tab backgrounds, text colours and list visibility are swapped
     * together, so exactly one list is visible.
     */
    public void updateBtnStatus(boolean isAppSelect)
    {
        if (!isAppSelect)
        {
            mInstalledApp.setBackground(mCtx.getResources().getDrawable(R.drawable.downloaded_tab_off));
            mInstalledModel.setBackground(mCtx.getResources().getDrawable(R.drawable.downloading_tab_on));
            mInstalledApp.setTextColor(getResources().getColor(R.color.dark_gray));
            mInstalledModel.setTextColor(getResources().getColor(R.color.white));
            mListView.setVisibility(View.GONE);
            mModleListView.setVisibility(View.VISIBLE);
        }
        else
        {
            mInstalledApp.setBackground(mCtx.getResources().getDrawable(R.drawable.downloaded_tab_on));
            mInstalledModel.setBackground(mCtx.getResources().getDrawable(R.drawable.downloading_tab_off));
            mInstalledApp.setTextColor(getResources().getColor(R.color.white));
            mInstalledModel.setTextColor(getResources().getColor(R.color.dark_gray));
            mListView.setVisibility(View.VISIBLE);
            mModleListView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Updates only the bar of the matching type; any other type is ignored. The caller's long
     * counts arrive already narrowed to int.
     */
    public void updateDownloadProgress(int type,int dsize,int totalSize)
    {
        if(type == Constant.UPDATE_TYPE_SYS){
            mSystemProgress.setMax(totalSize);
            mSystemProgress.setProgress(dsize);
        }
        else if(type == Constant.UPDATE_TYPE_CAR){
            mCarinfoProgress.setMax(totalSize);
            mCarinfoProgress.setProgress(dsize);
        }
    }
    
    /**
     * Hides the bar once pushedSize reaches totalSize, so a report of 100 out of 100 bytes ends
     * with the bar gone.
     */
    public void updatePushProgress(int type,int pushedSize,int totalSize)
    {
        if(type == Constant.UPDATE_TYPE_SYS){
            mSystemProgress.setMax(totalSize);
            mSystemProgress.setProgress(pushedSize);
            if(pushedSize == totalSize){
                mSystemProgress.setVisibility(View.GONE);
            }
        }
        else if(type == Constant.UPDATE_TYPE_CAR){
            mCarinfoProgress.setMax(totalSize);
            mCarinfoProgress.setProgress(pushedSize);
            if(pushedSize == totalSize){
                mCarinfoProgress.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Toggles a download of the given type. A not-downloaded or stopped package starts downloading
     * and the label offers stop; a downloading one is stopped and the label offers resume. The new
     * status is written into serverUpdateVer itself before the manager is called.
     */
    public void btnDownloadPro(int type, CarInfo serverUpdateVer)
    {
        
        if(type == Constant.UPDATE_TYPE_SYS)
        {
            mSystemProgress.setVisibility(View.VISIBLE);
            // Downloaded or default statuses match neither branch, so only the progress bar
            // becomes visible.
            if(serverUpdateVer.sysStatus == Constant.UPDATE_STATUS_UNDOWNLOAD || serverUpdateVer.sysStatus == Constant.UPDATE_STATUS_STOP_DOWNLOADED){
                mTVSystemUpdate.setText(R.string.download_stop);
                serverUpdateVer.sysStatus = Constant.UPDATE_STATUS_DOWNLOADING;
                mDownloadManager.downloadSysUpdate(mSelfHandler,serverUpdateVer.sysName);
            }
            else if(serverUpdateVer.sysStatus == Constant.UPDATE_STATUS_DOWNLOADING){
                mTVSystemUpdate.setText(R.string.download_resume);
                serverUpdateVer.sysStatus = Constant.UPDATE_STATUS_STOP_DOWNLOADED;
                mDownloadManager.stopDownloadSys();
            }
        }
        else if(type == Constant.UPDATE_TYPE_CAR){
            mCarinfoProgress.setVisibility(View.VISIBLE);
            if(serverUpdateVer.carStatus == Constant.UPDATE_STATUS_UNDOWNLOAD || serverUpdateVer.carStatus == Constant.UPDATE_STATUS_STOP_DOWNLOADED){
                mTVCarInfoUpdate.setText(R.string.download_stop);
                serverUpdateVer.carStatus = Constant.UPDATE_STATUS_DOWNLOADING;
                mDownloadManager.downloadCarUpdate(mSelfHandler,serverUpdateVer.carName);
            }
            else if(serverUpdateVer.carStatus == Constant.UPDATE_STATUS_DOWNLOADING){
                mTVCarInfoUpdate.setText(R.string.download_resume);
                serverUpdateVer.carStatus = Constant.UPDATE_STATUS_STOP_DOWNLOADED;
                mDownloadManager.stopDownloadCar();
            }
        }
    }
    
    /**
     * Refreshes the rows from the manager's current status after a download finishes. Unlike
     * setUpdateStatu, stopped and default statuses fall to default and leave the views as they
     * are.
     */
    public void setDownloadStatus()
    {
        CarInfo info = null;
        if (mDownloadManager != null)
        {
            info = mDownloadManager.getServerUpdateVer();
        }
        if (info != null)
        {
            // The downloading case changes only the update button, leaving install and "latest"
            // visibility untouched.
            switch (info.sysStatus)
            {
            case Constant.UPDATE_STATUS_UNDOWNLOAD:
                mTVSystemUpdate.setVisibility(View.VISIBLE);
                mTVSystemInstall.setVisibility(View.GONE);
                mTVSystemlastest.setVisibility(View.GONE);
                break;
            case Constant.UPDATE_STATUS_DOWNLOADING:
                mTVSystemUpdate.setVisibility(View.VISIBLE);
                mTVSystemUpdate.setText(R.string.status_downloading);
                break;
            case Constant.UPDATE_STATUS_DOWNLOADED:
                mSystemProgress.setVisibility(View.GONE);
                mTVSystemUpdate.setVisibility(View.GONE);
                mTVSystemInstall.setVisibility(View.VISIBLE);
                mTVSystemlastest.setVisibility(View.GONE);
                // The install button is re-enabled here only when the box is connected; otherwise
                // it keeps the state setUpdateStatu gave it.
                if(mCar.bConnectedCar())
                    mTVSystemInstall.setEnabled(true);
                break;
            default:
                break;
            }
            
            switch (info.carStatus)
            {
            case Constant.UPDATE_STATUS_UNDOWNLOAD:
                mTVCarInfoUpdate.setVisibility(View.VISIBLE);
                mTVCarInfoInstall.setVisibility(View.GONE);
                mTVCarInfoLastest.setVisibility(View.GONE);
                break;
            case Constant.UPDATE_STATUS_DOWNLOADING:
                mTVCarInfoUpdate.setVisibility(View.VISIBLE);
                mTVCarInfoUpdate.setText(R.string.status_downloading);
                break;
            case Constant.UPDATE_STATUS_DOWNLOADED:
                mCarinfoProgress.setVisibility(View.GONE);
                mTVCarInfoUpdate.setVisibility(View.GONE);
                mTVCarInfoInstall.setVisibility(View.VISIBLE);
                mTVCarInfoLastest.setVisibility(View.GONE);
                if(mCar.bConnectedCar())
                    mTVCarInfoInstall.setEnabled(true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Does nothing unless the box is connected; otherwise it dispatches to the push cycle of the
     * matching type.
     */
    public void btnPushPro(int type)
    {
        if(mCar.bConnectedCar()==false)
            return;
        if(type == Constant.UPDATE_TYPE_SYS){
            doPushSysUpdate();
        }
        else if(type == Constant.UPDATE_TYPE_CAR){
            doPushCarinfoUpdate();
        }
    }
    
    /**
     * 开始、暂停、继续  推送升级包
     */
    public void doPushSysUpdate(){
        
        // The bar is shown before the manager call, so it appears even if starting the push fails.
        mSystemProgress.setVisibility(View.VISIBLE);
        
        // Each press moves idle to pushing, pushing to paused, and paused back to pushing, but
        // only when the manager call returns 0. On any other result the state stays and the press
        // is logged.
        if(mPushStatus == 0){
            if(mDownloadManager.pushStart(Constant.UPDATE_TYPE_SYS,mSelfHandler) == 0) 
                mPushStatus = 1;
            else
                MeLog.e(TAG, "=== push start failed !!!====");
        }
        else if(mPushStatus == 1){
            if(mDownloadManager.pushStop(Constant.UPDATE_TYPE_SYS) == 0)
                mPushStatus = 2;
            else
                MeLog.e(TAG, "=== push stop failed !!!====");
        }
        else if(mPushStatus == 2){
            if(mDownloadManager.pushResume(Constant.UPDATE_TYPE_SYS,mSelfHandler) == 0)
                mPushStatus = 1;
            else
                MeLog.e(TAG, "=== push resume failed !!!====");
        }
        // Writes back the possibly unchanged state and sets the install button label to match it.
        setPushStatus(Constant.UPDATE_TYPE_SYS,mPushStatus);
    }
    
    public void doPushCarinfoUpdate(){
        mCarinfoProgress.setVisibility(View.VISIBLE);
        
        // Same cycle as doPushSysUpdate but for type 31, with its own mPushCarinfoStatus.
        if(mPushCarinfoStatus == 0){
            if(mDownloadManager.pushStart(Constant.UPDATE_TYPE_CAR,mSelfHandler) == 0) 
                mPushCarinfoStatus = 1;
            else
                MeLog.e(TAG, "=== push start failed !!!====");
        }
        else if(mPushCarinfoStatus == 1){
            if(mDownloadManager.pushStop(Constant.UPDATE_TYPE_CAR) == 0)
                mPushCarinfoStatus = 2;
            else
                MeLog.e(TAG, "=== push stop failed !!!====");
        }
        else if(mPushCarinfoStatus == 2){
            if(mDownloadManager.pushResume(Constant.UPDATE_TYPE_CAR,mSelfHandler) == 0)
                mPushCarinfoStatus = 1;
            else
                MeLog.e(TAG, "=== push resume failed !!!====");
        }
        // Sets the car install button label from the new or unchanged state, like the system cycle
        // does.
        setPushStatus(Constant.UPDATE_TYPE_CAR,mPushCarinfoStatus);
    }
    
    /**
     * Sets the push state of the type and its install button text. Types other than 30 or 31 are
     * ignored, and status values outside 0–2 leave the text unchanged.
     */
    public void setPushStatus(int type,int status){
        if(type == Constant.UPDATE_TYPE_SYS){
            // The handler's reset to 0 goes through this same assignment, so after a push ends or
            // fails the next press starts a new push rather than resuming.
            mPushStatus = (short)status;
            switch(status){
            case 0:
                mTVSystemInstall.setText(R.string.push_start);
                break;
            case 1:
                mTVSystemInstall.setText(R.string.push_stop);
                break;
            case 2:
                mTVSystemInstall.setText(R.string.push_resume);
                break;
            default:
                break;
            }
        }
        else if(type == Constant.UPDATE_TYPE_CAR){
            mPushCarinfoStatus = (short)status;
            switch(status){
            case 0:
                mTVCarInfoInstall.setText(R.string.push_start);
                break;
            case 1:
                mTVCarInfoInstall.setText(R.string.push_stop);
                break;
            case 2:
                mTVCarInfoInstall.setText(R.string.push_resume);
                break;
            default:
                break;
            }
        }
    }
}
