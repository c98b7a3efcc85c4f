/*
 * Tracks firmware and car-data updates for a linked car: it compares what the market offers with
 * what is already downloaded and recorded in the "local_update" preferences, and it starts and
 * stops downloads and pushes. getUpdateVer reads the stored local info first. A background thread
 * then asks AccessMarket for the latest list and builds mGetServerUpdateVer from it, or falls back
 * to newer local files, and messages the caller's handler. setUpdateStatu reconciles the two
 * versions afterwards. Downloads go through DownLoadService, pushes through one FileUpdater per
 * type and app transfers through one AppUpdater per app id; setContext must run before any of
 * these, since they use its context, car and map.
 */
package com.zenvarex.carbox.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.UpdateVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyDownloadManager {

    private static final String TAG = "MyDownloadManager";

    private Context mCtx = null;
    private Handler mHandler = null;
    private MyCarbox mCar = null;

    ListView mListView = null;
    CarInfo mInfo = null;
    View.OnClickListener downloadClicklistener = null;
    /**
     * Replaced as a whole by the market thread or the local fallback, and can be null when neither
     * supplies entries. The download, push and persist methods all read whatever list is current
     * when they are called.
     */
    ArrayList<UpdateVO> mAvailUpdates = null; // 可用更新信息 （包括车库更新）

    /**
     * A new updater is created on every start or resume of that push type; pushStop returns -1
     * while it is still null.
     */
    private FileUpdater mSysFileUpdater = null;
    private FileUpdater mCarinfoFileUpdater = null;
    /**
     * Keyed by AppSoft.id, so a second push of the same id replaces the stored updater for that
     * id.
     */
    private Map<Integer,AppUpdater> mAppUpdaters = null;

    /**
     * Stays null until the have_local_update flag is true in preferences; after that
     * getLocalVerInfo rebuilds it on each call.
     */
    private CarInfo mLocalUpdateVer = null; // 本地更新版本信息
    /**
     * Rebuilt as a fresh CarInfo by setLatestUpdate or setLatestToLoadload, and set to null by
     * ResetMyDownloadManager.
     */
    private CarInfo mGetServerUpdateVer = null; // 某一时间点的应用市场更新信息
    /**
     * Despite its name this list also gets one car-type entry whenever a car name is stored.
     */
    private ArrayList<UpdateVO> mLocalSysSubVer = null;   // 本地系统更新版本信息

    // UI 相关数据
    public Button mBtnUpdate = null; // FragmentSystemDetail's push button
    private TextView mCurSysVer = null;
    private TextView mCurSysVerUpdate = null;
    private TextView mCurCarVer = null;
    private TextView mCurCarVerUpdate = null;
    private ProgressBar mSysProgress = null;
    private ProgressBar mCarProgress = null;
    private ProgressBar mPushProgress = null;
    /**
     * Set to 1 by pushStart and pushResume, to 2 by pushStop and to 0 by reset; these values match
     * setPushStatus, so passing the field there shows stop while pushing and resume after a stop.
     */
    public short mPushSystemStatus = 0;
    public short mPushCarinfoStatus = 0;

    public boolean mDeleteLocalUpdate = false; // download 标识

    /**
     * Local download info and mAvailUpdates are kept; only the server view and push state are
     * dropped, and every app transfer is stopped.
     */
    public void ResetMyDownloadManager (){

        mPushSystemStatus = 0;
        mPushCarinfoStatus = 0;
        // With this null, haveSystemUpdate and haveCarinfoUpdate both return false until the next
        // market query finishes.
        mGetServerUpdateVer = null;

        // Does nothing if setContext has not yet created the app updater map.
        pushAppAllStop();
    }

    protected void showShortToast(String msgStr){
        if (mCtx != null){
            Toast.makeText(mCtx, msgStr, Toast.LENGTH_SHORT).show();
        }
    }

    public void setPushStatus (int status){

        // 0 shows start, 1 stop and 2 resume. Any other value, or no update screen yet, leaves the
        // button as it is.
        if (mBtnUpdate == null){
            return;
        }
        switch (status){
            case 0:
                mBtnUpdate.setText(R.string.push_start);
                break;
            case 1:
                mBtnUpdate.setText(R.string.push_stop);
                break;
            case 2:
                mBtnUpdate.setText(R.string.push_resume);
                break;
        }
    }

    /**
     * Returns at once; the market result arrives later as a handler message. Nothing is queried
     * and no message is sent when the car is not bound or has no info.
     */
    public void getUpdateVer(Handler handler) {
        if (mCar.bBoundWithCar() && mCar.getCarInfo() != null){
            // Local info must be loaded first, because the fallback path in the worker thread
            // needs mLocalUpdateVer.
            getLocalVerInfo();
            getLatestVerInfo(handler);
        }else {
            MeLog.d(TAG, "Can't bound with car or Can't get car info");
        }
    }

    /**
     * 设置更新结果
     */
    public void setUpdateStatu(){

        // Meant to run after the finish message, once mGetServerUpdateVer has been filled by the
        // worker thread.
        verCompareWithLocalAndLatest();
    }

    public CarInfo getServerUpdateVer(){
        return mGetServerUpdateVer;
    }

    public CarInfo getLocalUpdateVer(){
        return mLocalUpdateVer;
    }

    public boolean haveSystemUpdate(){
        // After the fallback finds no newer local system file, sysVer stays null, so this returns
        // false even though the object exists.
        return mGetServerUpdateVer != null && mGetServerUpdateVer.sysVer != null;
    }

    public boolean haveCarinfoUpdate(){
        return mGetServerUpdateVer != null && mGetServerUpdateVer.carVer != null;
    }

    /**
     * Each side (system and car) is only reconciled when both names are non-null and equal. If
     * comparaVersion(local, server) returns 2, the server entry takes the local version and number
     * and is marked undownloaded; otherwise, if comparaVersion(server, local) returns 0, it is
     * marked downloaded. Any other result leaves that side untouched, and nothing happens if
     * either object is null.
     */
    private void verCompareWithLocalAndLatest() {
        if (mGetServerUpdateVer != null && mLocalUpdateVer != null) {

            if (mGetServerUpdateVer.sysName != null && mLocalUpdateVer.sysName != null && mGetServerUpdateVer.sysName.equals(mLocalUpdateVer.sysName)){
                if (Utils.comparaVersion(mLocalUpdateVer.sysVer, mGetServerUpdateVer.sysVer) == 2){
                    mGetServerUpdateVer.sysVer = mLocalUpdateVer.sysVer;
                    mGetServerUpdateVer.sysVerNo = mLocalUpdateVer.sysVerNo;
                    mGetServerUpdateVer.sysStatus = Constant.UPDATE_STATUS_UNDOWNLOAD;
                }else if(Utils.comparaVersion(mGetServerUpdateVer.sysVer, mLocalUpdateVer.sysVer) == 0){
                    mGetServerUpdateVer.sysStatus = Constant.UPDATE_STATUS_DOWNLOADED;
                }
            }

            if (mGetServerUpdateVer.carName != null && mLocalUpdateVer.carName != null && mGetServerUpdateVer.carName.equals(mLocalUpdateVer.carName)){
                if(Utils.comparaVersion(mLocalUpdateVer.carVer,mGetServerUpdateVer.carVer) == 2){
                    mGetServerUpdateVer.carVer = mLocalUpdateVer.carVer;
                    mGetServerUpdateVer.carVerNo = mLocalUpdateVer.carVerNo;
                    mGetServerUpdateVer.carStatus = Constant.UPDATE_STATUS_UNDOWNLOAD;
                }else if(Utils.comparaVersion(mGetServerUpdateVer.carVer, mLocalUpdateVer.carVer) == 0){
                    mGetServerUpdateVer.carStatus = Constant.UPDATE_STATUS_DOWNLOADED;
                }
            }
        }
    }

    /**
     * Type 30 sets the system status and type 31 the car status. The result is persisted and then
     * read back so mLocalUpdateVer matches what was stored. Status 3 re-enables the update button
     * only while a car is connected, once FragmentSystemDetail has set it.
     */
    public void updateDownloadStatus(int type,int status){
        // Without server info there is nothing to persist, so the call is silently ignored.
        if (mGetServerUpdateVer != null) {
            if (type == Constant.UPDATE_TYPE_SYS){
                mGetServerUpdateVer.sysStatus = status;

            }else if (type == Constant.UPDATE_TYPE_CAR){
                mGetServerUpdateVer.carStatus = status;
            }

            if (status == Constant.UPDATE_STATUS_DOWNLOADED
                    && mCar.bConnectedCar() && mBtnUpdate != null){
                mBtnUpdate.setEnabled(true);
            }

            // The file list saved here comes from mAvailUpdates at this moment. setLocalUpdateInfo
            // writes nothing when the matching name is null, but the reload below still runs.
            setLocalUpdateInfo(type, mGetServerUpdateVer);
            getLocalVerInfo();
        }
    }

    /**
     * 从应用市场获取最新版本信息
     */
    private int getLatestVerInfo(final Handler handler){
        // Runs on a new thread. mAvailUpdates takes the market's list only when it is non-empty,
        // else setLatestToLoadload rebuilds it from local info; message 137 is sent whether or not
        // the market answered.
        Runnable accessWebServerThread = new Runnable(){
            @Override
            public void run(){
                // Any exception from the market call is printed and leaves lists null, which sends
                // control to the local fallback.
                ArrayList<UpdateVO> lists = null;
                try {
                    // 获取在线更新的版本号和大小,可用更新
                    lists = AccessMarket.getSystemUpdateInfo(mCar.getCarInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty market list is treated the same as a failed query.
                if (lists != null && lists.size() > 0){
                    mAvailUpdates = lists;
                    setLatestUpdate(mAvailUpdates);
                }else{
                    // 未能得到应用市场版本信息，更新情况用本地版本号代替
                    setLatestToLoadload();
                }

                // The finish message is skipped only when no handler was given; it is sent after
                // mGetServerUpdateVer has been rebuilt.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = Constant.HANDLER_GET_UPDATEVER_FINISH;
                    handler.sendMessage(msg);
                }
            }
        };
        // The query runs off the calling thread, so the return value below says nothing about
        // whether the market answered.
        new Thread(accessWebServerThread).start();// 开线程访问应用市场

        return Constant.RESULT_OK;
    }

    /**
     * 设置最新在线更新信息，通常是查询完在线后调用此函数
     */
    private void setLatestUpdate(ArrayList<UpdateVO> lists){
        if (lists != null && lists.size() > 0){

            String describeInfo = null;

            mGetServerUpdateVer = new CarInfo();
            for(int i = 0; i < lists.size(); i++){
                UpdateVO swap = lists.get(i);
                if (swap.type == Constant.UPDATE_TYPE_SYS){

                    if (mGetServerUpdateVer.sysName != null){
                        if (Utils.comparaVersion(mGetServerUpdateVer.sysVer,swap.verNumber)
                                == 1){
                            mGetServerUpdateVer.sysVer = swap.verNumber;
                            mGetServerUpdateVer.sysVerNo = swap.verNo;
                            describeInfo = describeInfo + "\n" + "\n" + swap.describeInfo;
                            // The accumulated text is saved on every accepted entry, so the stored
                            // description grows with each newer system version.
                            AccessMarket.setSystemDescInfo(mCtx, describeInfo);
                        }
                    }else{
                        mGetServerUpdateVer.sysName = swap.verName;
                        mGetServerUpdateVer.sysVer = swap.verNumber;
                        mGetServerUpdateVer.sysVerNo = swap.verNo;
                        mGetServerUpdateVer.sysStatus = Constant.UPDATE_STATUS_UNDOWNLOAD;
                        describeInfo = swap.describeInfo;
                        AccessMarket.setSystemDescInfo(mCtx, describeInfo);
                    }
                }else if(swap.type == Constant.UPDATE_TYPE_CAR){
                    mGetServerUpdateVer.carName = swap.verName;
                    mGetServerUpdateVer.carVer = swap.verNumber;
                    mGetServerUpdateVer.carVerNo = swap.verNo;
                    mGetServerUpdateVer.carStatus = Constant.UPDATE_STATUS_UNDOWNLOAD;

                    AccessMarket.setProtocolDescInfo(mCtx, swap.describeInfo);
                }
            }
        }
    }

    /**
     * 未能获取在线版本信息时，若本地已下载的版本比车机版本高，则用本地版本作为更新信息，并列出本地文件。
     */
    private synchronized void setLatestToLoadload(){
        CarInfo carInfo = mCar.getCarInfo();
        if (carInfo == null || mLocalUpdateVer == null){
            return;
        }

        mGetServerUpdateVer = new CarInfo();
        // Cleared so that only qualifying local entries end up in the list; it stays null if
        // neither side qualifies.
        mAvailUpdates = null;
        if (carInfo.sysName != null && mLocalUpdateVer.sysName != null && carInfo.sysName.equals(mLocalUpdateVer.sysName)
                && Utils.comparaVersion(mLocalUpdateVer.sysVer, carInfo.sysVer) == 2){
            mGetServerUpdateVer.sysName = mLocalUpdateVer.sysName;
            mGetServerUpdateVer.sysVer = mLocalUpdateVer.sysVer;
            mGetServerUpdateVer.sysStatus = mLocalUpdateVer.sysStatus;

            if (mLocalSysSubVer != null && mLocalSysSubVer.size() > 0){
                mAvailUpdates = new ArrayList<UpdateVO>();
                for (UpdateVO vo : mLocalSysSubVer){
                    if (vo.type == Constant.UPDATE_TYPE_SYS){
                        mAvailUpdates.add(vo);
                    }
                }
            }
        }else{
            mGetServerUpdateVer.sysStatus = Constant.UPDATE_STATUS_DEFAULT;
        }

        if (mGetServerUpdateVer == null){
            mGetServerUpdateVer = new CarInfo();
        }

        if (carInfo.carName != null && mLocalUpdateVer.carName != null && carInfo.carName.equals(mLocalUpdateVer.carName)
                && Utils.comparaVersion(mLocalUpdateVer.carVer, carInfo.carVer) == 2){
            mGetServerUpdateVer.carName = mLocalUpdateVer.carName;
            mGetServerUpdateVer.carVer = mLocalUpdateVer.carVer;
            mGetServerUpdateVer.carStatus = mLocalUpdateVer.carStatus;

            // Car entries are appended after any system entries; the list is created here only if
            // the system step left it null.
            if (mLocalSysSubVer != null && mLocalSysSubVer.size() > 0){
                if (mAvailUpdates == null){
                    mAvailUpdates = new ArrayList<UpdateVO>();
                }

                for (UpdateVO vo : mLocalSysSubVer){
                    if (vo.type == Constant.UPDATE_TYPE_CAR){
                        mAvailUpdates.add(vo);
                    }
                }
            }
        }else{
            mGetServerUpdateVer.carStatus = Constant.UPDATE_STATUS_DEFAULT;
        }
    }

    /**
     * 获取保存在本地的版本信息，如果没有下载返回为空，曾经下载了但未安装，也会有数据
     */
    private synchronized void getLocalVerInfo(){
        SharedPreferences updatePref = mCtx.getSharedPreferences("local_update", Context.MODE_PRIVATE);
        boolean havalocalUpdate = updatePref.getBoolean("have_local_update", false);
        if (!havalocalUpdate){
            MeLog.d(TAG, "Have not local updates !!!"); // 本地还没有下载文件
            return;
        }

        String subver = updatePref.getString("sys_subver", null);

        mLocalUpdateVer = new CarInfo();
        mLocalUpdateVer.sysName = updatePref.getString("sys_vername", null);
        mLocalUpdateVer.sysVer = updatePref.getString("sys_vernum", null);
        mLocalUpdateVer.sysVerNo = updatePref.getInt("sys_verno", 0);

        String subfiles = updatePref.getString("sys_files", null);

        mLocalUpdateVer.carName = updatePref.getString("car_vername", null);
        mLocalUpdateVer.carVer = updatePref.getString("car_vernum", null);
        mLocalUpdateVer.carVerNo = updatePref.getInt("car_verno", 0);
        // Reset so the list is rebuilt rather than appended to on repeated calls.
        mLocalSysSubVer = null;

        // "sys_subver" and "sys_files" are ';'-joined parallel lists paired by index. For example,
        // "1.0.1;1.0.2" with "a.zip;b.zip" yields two system entries, 1.0.1/a.zip and 1.0.2/b.zip.
        // The loop follows the version count, so it expects at least as many file names as
        // versions.
        if (subver != null && subfiles != null){
            mLocalSysSubVer = new ArrayList<UpdateVO>();

            String[] vers = subver.split(";");
            String[] files = subfiles.split(";");

            for (int i = 0; i < vers.length; i++){
                String sub = vers[i];
                String file = files[i];

                UpdateVO vo = new UpdateVO();
                vo.verName = mLocalUpdateVer.sysName;
                vo.verNumber = sub;
                vo.type = Constant.UPDATE_TYPE_SYS;
                vo.fileName = file;

                mLocalSysSubVer.add(vo);
            }
        }

        if (mLocalUpdateVer.carName != null){
            if (mLocalSysSubVer == null){
                mLocalSysSubVer = new ArrayList<UpdateVO>();
            }

            UpdateVO vo = new UpdateVO();
            vo.verName = mLocalUpdateVer.carName;
            vo.verNumber = mLocalUpdateVer.carVer;
            vo.type = Constant.UPDATE_TYPE_CAR;
            vo.fileName = updatePref.getString("car_files", null);

            mLocalSysSubVer.add(vo);
        }
    }
    /**
     * 删除本地已下载的相关文件，并相关描述信息清除。
     */
    public synchronized int deleteLocalUpdate(final int type){
        SharedPreferences updatePref = mCtx.getSharedPreferences("local_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = updatePref.edit();

        boolean havalocalUpdate = updatePref.getBoolean("have_local_update", false);
        if (!havalocalUpdate){
            MeLog.d(TAG, "Have not local updates !!!"); // 本地还没有下载文件
            return 0;
        }

        if (type == Constant.UPDATE_TYPE_SYS){
            String fileName = null;
            String subver = updatePref.getString("sys_subver", null);
            String sysName = updatePref.getString("sys_vername", null);
            if (sysName != null){
                if (subver != null){
                    String[] vers = subver.split(";");
                    for (String sub : vers){
                        // Files are found by rebuilding the download name from the stored name and
                        // each sub version, e.g. name X and sub 1.0.2 give CarSys_X_1.0.2.zip
                        // under FILE_SYSTEM_PATH.
                        fileName = "CarSys_" + sysName + "_" + sub + ".zip";
                        File filePath = new File(Constant.FILE_SYSTEM_PATH + fileName);
                        if (filePath.exists()){
                            filePath.delete();
                        }
                    }
                }

                if (mLocalSysSubVer != null){
                    for (int i = 0; i < mLocalSysSubVer.size(); i++){
                        UpdateVO vo = mLocalSysSubVer.get(i);
                        if (vo != null && vo.verName != null && vo.type == Constant.UPDATE_TYPE_SYS){
                            // Stepping i back after a removal rechecks the element that shifted
                            // into slot i. For example, [S,S,C] goes to [S,C] with i back at 0,
                            // then to [C], and the car entry is kept.
                            mLocalSysSubVer.remove(i);
                            i--;
                        }
                    }

                    // In Android preferences, putting a null string removes the key; these two
                    // keys are only cleared when the in-memory list exists.
                    editor.putString("sys_vername", null);
                    editor.putString("sys_subver", null);
                }

                if (mLocalUpdateVer != null && mLocalUpdateVer.sysName != null){
                    mLocalUpdateVer.sysName = null;
                    mLocalUpdateVer.sysVer = null;
                }
            }
        }else if(type == Constant.UPDATE_TYPE_CAR){
            String carName = updatePref.getString("car_vername", null);
            String carVer = updatePref.getString("car_vernum", null);
            if (carName != null){
                editor.putString("car_vername", null);
                editor.putString("car_vernum", null);
                // The car file name is rebuilt the same way, as CarInfo_<name>_<version>.zip, from
                // the stored name and version.
                String fileName = "CarInfo_" + carName + "_" + carVer + ".zip";
                File filePath = new File(Constant.FILE_SYSTEM_PATH + fileName);
                if (filePath.exists()){
                    filePath.delete();
                }

                if (mLocalSysSubVer != null){
                    for (int i = 0; i < mLocalSysSubVer.size(); i++){
                        UpdateVO vo = mLocalSysSubVer.get(i);
                        if (vo != null && vo.verName != null && vo.type == Constant.UPDATE_TYPE_CAR){
                            mLocalSysSubVer.remove(i);
                            i--;
                        }
                    }
                }
            }

            // This in-memory reset runs even when no car name was stored in preferences.
            if (mLocalUpdateVer != null && mLocalUpdateVer.carName != null){
                mLocalUpdateVer.carName = null;
                mLocalUpdateVer.carVer = null;
            }
        }

        // The preference changes are only written here, by a synchronous commit, after the files
        // have been deleted.
        editor.commit();
        return 0;
    }

    /**
     * 设置下载信息，包括版本信息等
     */
    private int setLocalUpdateInfo(int type, CarInfo info){

        if (type == Constant.UPDATE_TYPE_SYS){
            if (info.sysName == null){
                return Constant.RESULT_GENERATE_ERROR;
            }
        }else if(type == Constant.UPDATE_TYPE_CAR){
            if (info.carName == null){
                return Constant.RESULT_GENERATE_ERROR;
            }
        }else{
            return Constant.RESULT_GENERATE_ERROR;
        }

        SharedPreferences updatePref = mCtx.getSharedPreferences("local_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = updatePref.edit();

        editor.putBoolean("have_local_update", true);

        if (type == Constant.UPDATE_TYPE_SYS){
            editor.putString("sys_vername", info.sysName);
            editor.putString("sys_vernum", info.sysVer);
            editor.putInt("sys_verno", info.sysVerNo);

            if (mAvailUpdates != null && mAvailUpdates.size() > 0){
                String subver = "";
                String vers = "";
                String subfiles = "";
                String files = "";

                // Only system entries are joined here. For example, versions 1.0.1 and 1.0.2 give
                // "1.0.1;" and then "1.0.2;", and the trailing ';' is then removed to give
                // "1.0.1;1.0.2".
                for (UpdateVO vo : mAvailUpdates){
                    if (vo.type == Constant.UPDATE_TYPE_SYS){
                        subver += vo.verNumber + ";";
                        subfiles += vo.fileName + ";";
                    }
                }

                // If no system entries exist, vers and files stay "" and empty strings are stored
                // for both keys.
                if (subver.endsWith(";")){
                    vers = subver.substring(0, subver.length() - 1);
                }
                if (subfiles.endsWith(";")){
                    files = subfiles.substring(0, subfiles.length() - 1);
                }

                editor.putString("sys_subver", vers);
                editor.putString("sys_files", files);
            }

        }else if(type == Constant.UPDATE_TYPE_CAR){
            editor.putString("car_vername", info.carName);
            editor.putString("car_vernum", info.carVer);
            editor.putInt("car_verno", info.carVerNo);

            // Only the first car entry's file name is stored, matching the single car entry that
            // getLocalVerInfo rebuilds.
            for(UpdateVO vo : mAvailUpdates){
                if (vo != null && vo.type == Constant.UPDATE_TYPE_CAR){
                    editor.putString("car_files", vo.fileName);
                    break;
                }
            }
        }
        editor.commit();

        return Constant.RESULT_OK;
    }



    /**
     * 设置Context
     */
    public void setContext(Context ctx,Handler handler,MyCarbox car){
        mCtx = ctx;
        mHandler=handler;
        mCar=car;
        mAppUpdaters = new HashMap<Integer, AppUpdater>();
    }

    /**
     * 设置数据源
     * @param info 车辆信息
     */
    public void setDataSource(CarInfo info){
        this.mInfo = info;
    }
    public void displayCarInfo(){
        // Does nothing until setDataSource has supplied info and the version text view exists.
        if (this.mInfo != null && mCurSysVer != null){
            mCurSysVer.setText(mInfo.sysVer);
            mCurSysVerUpdate.setText(mInfo.sysUpdateData);
            mCurCarVer.setText(mInfo.carVer);
            mCurCarVerUpdate.setText(mInfo.carUpdateData);
        }
    }

    /**
     * 设置点击事件监听器
     */
    public void setClickListener(View.OnClickListener listener){
        downloadClicklistener = listener;
    }

    /**
     * 通知改变
     */
    public void notifyChanged(){

    }

    /**
     * 更新下载进度条
     */
    public void updateDownloadProgress (int type,int dsize,int totalSize){
        if (type == Constant.UPDATE_TYPE_SYS && mSysProgress != null){
            mSysProgress.setMax(totalSize);
            mSysProgress.setProgress(dsize);
        }else if (type == Constant.UPDATE_TYPE_CAR && mCarProgress != null){
            mCarProgress.setMax(totalSize);
            mCarProgress.setProgress(dsize);
        }
    }

    /**
     * 更新推送进度条
     */
    public void updatePushProgress (int dsize,int totalSize){
        // Ignored until a push progress bar exists; scaled the same way as the download bars.
        if (mPushProgress != null){
            mPushProgress.setMax(totalSize);
            mPushProgress.setProgress(dsize);
        }
    }

    /**
     * Returns the shared list itself, so a caller that changes it also changes what later
     * downloads and pushes use.
     */
    public ArrayList<UpdateVO> getAvailableUpdates(){
        return mAvailUpdates;
    }

    /**
     * 在服务器下载系统更新
     */
    public int downloadSysUpdate(Handler handler, String verName){
        ArrayList<UpdateVO> lists = new ArrayList<UpdateVO>();

        long totalsize = 0;
        for ( UpdateVO vo : mAvailUpdates){
            if (vo.type == Constant.UPDATE_TYPE_SYS){
                lists.add(vo);
                // Sizes are summed as a long, e.g. entries of 3 MB and 2 MB ask for 5 MB plus the
                // fixed minimum.
                totalsize += vo.size;
            }
        }

        boolean isAvail = Utils.isSDAvailable("/mnt/sdcard",totalsize,Constant.minAvailableZipDiskSize);
        if (!isAvail){
            Message msg = Message.obtain();
            msg.what = Constant.HANDLER_OUT_OF_SPACE;
            handler.sendMessage(msg);
            return Constant.RESULT_GENERATE_ERROR;
        }

        DownLoadService dservice = DownLoadService.getDservice(mCtx);
        dservice.downloadUpdate(handler,Constant.UPDATE_TYPE_SYS,verName,lists);

        return Constant.RESULT_OK;
    }

    /**
     * 停止系统更新下载
     */
    public int stopDownloadSys(){
        DownLoadService dservice = DownLoadService.getDservice(mCtx);
        dservice.stopFileDownload(Constant.UPDATE_TYPE_SYS);
        return Constant.RESULT_OK;
    }

    /**
     * 在服务器下载车库更新
     */
    public int downloadCarUpdate(Handler handler, String verName){
        ArrayList<UpdateVO> lists = new ArrayList<UpdateVO>();

        long totalsize = 0;
        for ( UpdateVO vo : mAvailUpdates){
            if (vo.type == Constant.UPDATE_TYPE_CAR){
                lists.add(vo);
                totalsize += vo.size;
            }
        }

        boolean isAvail = Utils.isSDAvailable("/mnt/sdcard",totalsize,Constant.minAvailableZipDiskSize);
        if (!isAvail){
            Message msg = Message.obtain();
            msg.what = Constant.HANDLER_OUT_OF_SPACE;
            handler.sendMessage(msg);
            return Constant.RESULT_GENERATE_ERROR;
        }

        DownLoadService dservice = DownLoadService.getDservice(mCtx);
        dservice.downloadUpdate(handler,Constant.UPDATE_TYPE_CAR,verName,lists);

        return Constant.RESULT_OK;
    }

    /**
     * 停止车库更新下载
     */
    public int stopDownloadCar(){
        DownLoadService dservice = DownLoadService.getDservice(mCtx);
        dservice.stopFileDownload(Constant.UPDATE_TYPE_CAR);
        return Constant.RESULT_OK;
    }

    /**
     * 推送开始或重新开始
     */
    public int pushStart(int type, final Handler handler){

        if (mAvailUpdates == null || mAvailUpdates.size() <= 0){
            return -1;
        }

        if (type == Constant.UPDATE_TYPE_SYS){

            ArrayList<UpdateVO> lists = getCheckedList(type);

            boolean versionDepend = IsVersionDepend(lists);
            // Applied after IsVersionDepend, so a car whose system name starts with this fixed
            // prefix always passes the version check.
            if (mCar!=null&&mCar.getCarInfo()!=null&&mCar.getCarInfo().sysName!=null&&mCar.getCarInfo().sysName.startsWith("W7192")){
                versionDepend=true;
            }
            if (!versionDepend){  //版本不匹配时，停止推送并弹出提示
                Message msg = new Message();
                msg.what = Constant.HANDLER_VERSION_NOT_MATCH;
                if (handler !=null){
                    handler.sendMessage(msg);
                }
                return -1;
            }
            if (!IsFilesExist(lists)){
                Message msg = new Message();
                msg.what = Constant.HANDLER_FILE_IS_NOT_EXIST;
                if (handler !=null){
                    handler.sendMessage(msg);
                }
                return -1;
            }

            // Status is set before the updater starts, so a UI reading it during the push already
            // sees 1.
            mPushSystemStatus = 1;
            mSysFileUpdater = new FileUpdater(handler);
            mSysFileUpdater.doSystemUpdate(type,lists);

        }else if (type == Constant.UPDATE_TYPE_CAR){

            mPushCarinfoStatus = 1;
            ArrayList<UpdateVO> lists = getCheckedList(type);
            mCarinfoFileUpdater = new FileUpdater(handler);
            mCarinfoFileUpdater.doSystemUpdate(type,lists);
        }

        return 0;
    }

    /**
     * Returns true as soon as any system entry matches the car's system version by VerionBitMatch.
     * It returns false for missing car info, an empty list, or a list with no system entries;
     * non-system entries never change the result.
     */
    public boolean IsVersionDepend(ArrayList<UpdateVO> lists)
    {
        boolean ret = false;
        CarInfo carinfo = mCar.getCarInfo();
        if (carinfo != null && lists != null&&lists.size()>0){
            for(int i = 0; i < lists.size(); i++){
                UpdateVO updatevo = lists.get(i);
                if (updatevo.type == Constant.UPDATE_TYPE_SYS)
                {
                    if (VerionBitMatch(carinfo.sysVer,updatevo.verNumber)){
                        ret = true; //两个版本号匹配
                        break;
                    }else{
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * An empty or null list counts as present; otherwise the first file missing under
     * FILE_SYSTEM_PATH gives false.
     */
    public boolean IsFilesExist(ArrayList<UpdateVO> lists)
    {
        boolean ret = true;
        if (lists != null&&lists.size()>0){
            for(int i = 0; i < lists.size(); i++){
                UpdateVO vo = lists.get(i);
                String filePath = Constant.FILE_SYSTEM_PATH  + vo.fileName;

                File f = new File(filePath);
                if (!f.exists()){
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns true unless both versions have at least three dot parts, their second parts differ
     * numerically and ver2's third part is not 0. For example, "2.3.5" vs "2.4.1" gives false,
     * while "2.3.5" vs "2.4.0" gives true. Null or shorter versions give true. Non-numeric parts
     * throw NumberFormatException.
     */
    public boolean VerionBitMatch(String ver1,String ver2)
    {
        boolean ret = true;
        if (ver1 != null && ver2 != null){
            String[] ver1s = ver1.split("\\.");
            String[] ver2s = ver2.split("\\.");

            if (ver1s != null && ver1s.length >= 3 && ver2s != null && ver2s.length >= 3){
                if (Integer.parseInt(ver1s[1]) != Integer.parseInt(ver2s[1]) && Integer.parseInt(ver2s[2]) != 0){
                    ret = false;
                }else{
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 推送停止
     */
    public int pushStop(int type){
        if (type == Constant.UPDATE_TYPE_SYS){
            if (mSysFileUpdater == null){
                return -1;
            }

            mPushSystemStatus = 2;
            mSysFileUpdater.stopUpdate();
        }else if (type == Constant.UPDATE_TYPE_CAR){
            if (mCarinfoFileUpdater == null){
                return -1;
            }

            mPushCarinfoStatus = 2;
            mCarinfoFileUpdater.stopUpdate();
        }
        return 0;
    }

    /**
     * 推送暂停后恢复推送过程
     */
    public int pushResume(int type,Handler handler){
        if (mAvailUpdates == null || mAvailUpdates.size() <= 0){
            return -1;
        }

        if (type == Constant.UPDATE_TYPE_SYS){
            mPushSystemStatus = 1;
            ArrayList<UpdateVO> lists = getCheckedList(type);
            mSysFileUpdater = new FileUpdater(handler);
            mSysFileUpdater.doSystemUpdate(type, lists);
        }else if (type == Constant.UPDATE_TYPE_CAR){
            mPushCarinfoStatus = 1;
            ArrayList<UpdateVO> lists = getCheckedList(type);
            mCarinfoFileUpdater = new FileUpdater(handler);
            mCarinfoFileUpdater.doSystemUpdate(type, lists);
        }
        return 0;
    }

    public int pushAppStart(Handler handler,AppSoft appSoft){
        // One AppUpdater per app id. An earlier updater for the same id is replaced in the map but
        // not stopped.
        AppUpdater loader = new AppUpdater(mCtx);
        mAppUpdaters.put(appSoft.id, loader);
        loader.DoActionPushApp(appSoft, handler);//开始1个线程,进行传输
        return 0;
    }

    public int pushAppStop(Handler handler,AppSoft appSoft){
        // Does nothing for an id that has no transfer.
        if(mAppUpdaters.get(appSoft.id)!=null){
            mAppUpdaters.get(appSoft.id).stopDownloadThread();
        }
        return 0;
    }

    public void pushAppAllStop(){
        if(mAppUpdaters != null){
            for (Integer id : mAppUpdaters.keySet()) {
                // A failure while stopping one app is swallowed so the remaining transfers still
                // get stopped before the map is cleared.
                try {
                    if(mAppUpdaters.get(id)!=null){
                        mAppUpdaters.get(id).stopDownloadThread();
                    }
                } catch (Exception e) {
                }
            }
            mAppUpdaters.clear();
        }
    }

    /**
     * Has a side effect: every entry of the requested type gets isCheck set to true, and no entry
     * is ever cleared.
     */
    private ArrayList<UpdateVO> getCheckedList(int type){
        ArrayList<UpdateVO> lists = new ArrayList<UpdateVO>();

        for(UpdateVO vo : mAvailUpdates){
            if (bAvailableUpdate(type,vo)){
                lists.add(vo);
            }
        }

        return lists;
    }

    private boolean bAvailableUpdate(int type, UpdateVO vo){
        boolean ret = false;
        if (vo.type == type){
            vo.isCheck = true;
            ret = true;
        }
        return ret;
    }

    public int versionCompare(String oldVer,String newVer){
        int result = -1;
        String[] oldver = oldVer.split("\\.");
        String[] newver = newVer.split("\\.");

        if (Integer.parseInt(oldver[0]) > Integer.parseInt(newver[0])){
            result = 1;
        }else if (Integer.parseInt(oldver[0]) == Integer.parseInt(newver[0])){
            if (Integer.parseInt(oldver[1]) > Integer.parseInt(newver[1])){
                result = 1;
            }else if(Integer.parseInt(oldver[1]) == Integer.parseInt(newver[1])){
                if (Integer.parseInt(oldver[2]) > Integer.parseInt(newver[2])){
                    result = 1;
                }else if(Integer.parseInt(oldver[2]) == Integer.parseInt(newver[2])){
                    result = 0;
                }
            }
        }

        return result;
    }

}
