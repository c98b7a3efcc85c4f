/*
 * Shows the downloaded car models, apps and audio files in a three-group expandable list, next to
 * two rows for locally cached system and car-info update packages that have push and delete
 * buttons. onCreateView binds the views and runs initData. initData keeps only store entries whose
 * files still exist on disk, drops the database rows of the rest, flags installed entries from
 * JSON cache files, and hands the groups to an ExpandableAdapter. The hosting activity supplies
 * the car, handler, download manager and row data through setters, and its callbacks then update
 * visible rows by flat-position arithmetic. Push state is kept twice: in this fragment's fields
 * for button labels, and in the download manager's fields to block overlapping pushes and deletes.
 */
package com.zenvarex.carbox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.adapter.ExpandableAdapter;
import com.zenvarex.carbox.base.Download;
import com.zenvarex.carbox.base.MyCarbox;
import com.zenvarex.carbox.base.MyDownloadActivity;
import com.zenvarex.carbox.base.MyDownloadManager;
import com.zenvarex.carbox.customWidget.CustomDialog;
import com.zenvarex.carbox.customWidget.QExListView;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.CarInfo;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the click listener for the four update-package buttons and the long-click
 * listener for the expandable list, so onClick and onItemLongClick receive those events directly.
 */
public class FragmentPageDownload extends Fragment implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener{

    private static final String TAG = "FragmentPageDownload";

    /**
     * Only written by setFragmentID; nothing in this class reads it back.
     */
    private int FragmentID = 0;
    private Context mCtx = null;
    private MyCarbox mCar = null;
    /**
     * Handed to the download manager on pushStart and pushResume, so push progress and status
     * reports reach the activity's handler rather than this fragment.
     */
    private MyDownloadActivity.SelfHandler mHandler = null;



    private TextView mLocalSysVer = null;  //本地系统升级包版本
    private TextView mLocalCarVer = null;  //本地车机信息升级包版本
    private Button mBtnSystemPush = null;
    private Button mBtnCarinfoPush = null;
    private Button mBtnSystemDelete = null;
    private Button mBtnCarinfoDelete = null;
    private ProgressBar mSystemProgress = null;
    private ProgressBar mCarinfoProgress = null;
    /**
     * The download manager that owns the cached update packages and the shared push status flags;
     * it is injected through setSysManager, and refreshLocalUpdate does nothing while it is null.
     */
    private MyDownloadManager mDownloadSys = null;

    /**
     * Rows indexed first by group (0 models, 1 apps, 2 audio) and then by child position; the
     * row-update and delete methods read and change it, so setDataSource must fill it before they
     * are called, because it starts out with no groups.
     */
    private List<List<AppSoft>> mPackagelist = new ArrayList<List<AppSoft>>();
    /**
     * Reused as the return value of readAppInfo; each successful read clears it and refills it, so
     * callers get the same list object every time.
     */
    private ArrayList<PackageVO> mAppInfoList = new ArrayList<PackageVO>();
    private ArrayList<CarModel> mCarModelList = new ArrayList<CarModel>();
    private ArrayList<CarModel> mCarAudioList = new ArrayList<CarModel>();
    /**
     * Cached audio entries read during initData, used to flag which downloaded audio rows are
     * already installed.
     */
    ArrayList<CarModel> installedAudio = null;
    /**
     * Passed to the adapter inside initData, which runs from onCreateView, so setClickListener has
     * to be called before the view is created for the rows to get it.
     */
    private View.OnClickListener mClicklistener = null;

    /**
     * Drives only this fragment's button label and progress bar; the download manager keeps its
     * own mPushSystemStatus that gates new pushes and deletes.
     */
    private short mPushSystemStatus = 0;    // 0:no push 1:pushing 2:pause
    private short mPushCarinfoStatus = 0;   // 0:no push 1:pushing 2:pause

    private QExListView explistview;
    private List<List<AppSoft>> childrenData;
    /**
     * Group header titles; the slot index must match the order in which initData adds the child
     * groups.
     */
    private String[] groupData=new String[3];
    ExpandableAdapter mExpandableAdapter;
    /**
     * Index of the one group the accordion listener keeps expanded, or -1 when none is.
     */
    private int expandFlag=-1;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates the layout, wires the four package buttons to this fragment, then fills the list
     * and the update-package rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The context is taken from the hosting activity here; setContext does not store its ctx
        // argument.
        mCtx = getActivity();
        View v = inflater.inflate(R.layout.fragment_manager_app, container,
                false);
        explistview = (QExListView)v.findViewById(R.id.explistview);
        mLocalSysVer = (TextView)v.findViewById(R.id.tv_system_version);
        mLocalCarVer = (TextView)v.findViewById(R.id.tv_carinfo_version);

        mBtnSystemPush = (Button)v.findViewById(R.id.tv_system_push);
        mBtnCarinfoPush = (Button)v.findViewById(R.id.tv_carinfo_push);
        mBtnSystemDelete = (Button)v.findViewById(R.id.tv_system_delete);
        mBtnCarinfoDelete = (Button)v.findViewById(R.id.tv_carinfo_delete);

        mBtnSystemPush.setOnClickListener(this);
        mBtnCarinfoPush.setOnClickListener(this);
        mBtnSystemDelete.setOnClickListener(this);
        mBtnCarinfoDelete.setOnClickListener(this);

        mSystemProgress = (ProgressBar)v.findViewById(R.id.sys_push_progress);
        mCarinfoProgress = (ProgressBar)v.findViewById(R.id.car_push_progress);

        MeLog.d("CARBOX", "==== FragmentApp onCreateView");


        // initData must run before the fragment returns its view so the adapter is attached;
        // refreshLocalUpdate returns early if setContext and setSysManager have not run yet.
        initData();
        refreshLocalUpdate();         //刷新本地安装版本
        return v;
    }

    /**
     * Kept in fields so the latest update-package and list-item delete dialogs stay referenced
     * after show.
     */
    private CustomDialog customDialog;//自定义对话框
    private CustomDialog dialog;//自定义对话框

    /**
     * Builds the three child groups from the store database, drops entries whose downloaded files
     * are gone, and flags installed ones by matching against the cache files. A null cache list
     * leaves every row uninstalled.
     */
    private void initData() {

        groupData[0]=mCtx.getResources().getString(R.string.download_model);//group[0]表示车型下载的组
        groupData[1]=mCtx.getResources().getString(R.string.download_app);//group[1]表示应用下载的组
        groupData[2]=mCtx.getResources().getString(R.string.download_audio);//group[2]表示音频下载的组
        ArrayList<CarModel> models = StroeProvider.getAllModelList(mCtx);//得到所有的车型
        ArrayList<CarModel> audioList = StroeProvider.getAllAudioList(mCtx);//得到所有的音频
        ArrayList<AppSoft> temp = StroeProvider.getAllList(mCtx);//得到所有的应用
        // Each reader returns null when its cache file does not exist; the loops below check for
        // null before matching.
        ArrayList<CarModel> installedModels = readModelInfo();
        this.installedAudio = readAudioInfo();
        ArrayList<PackageVO> installedAppList = readAppInfo();
        childrenData = new ArrayList<List<AppSoft>>();

        List<AppSoft> modelList = new ArrayList<AppSoft>();
        if(models.size() > 0){//第一步，当模型集合大于0，表示有车型
            for(int i = 0;i < models.size();i++){
                CarModel carModel = models.get(i);
                // Only models whose file is still under the model folder become rows; a missing
                // file also removes the store row, so the database and the disk agree next time.
                if(isModelExist(carModel.fileurl)){//根据车型的路径，是否本地下载中存在的，下载完毕后执行
                    AppSoft appSoft = new AppSoft();
                    appSoft.name = carModel.nameStringChinese;
                    appSoft.size = String.valueOf(carModel.filesize);
                    appSoft.version = carModel.brandStringChinese;
                    appSoft.id = carModel.carid;
                    appSoft.apkPath = carModel.fileurl;
                    appSoft.pname = carModel.filename;
                    if (null != installedModels) {
                        for (int j = 0; j < installedModels.size(); j++) {
                            // A model counts as installed when a cached model's Chinese name
                            // equals the row name; several equal names just set the flag again.
                            if (installedModels.get(j).getName().equals(appSoft.name)) {
                                appSoft.installed = true;
                            }
                        }
                    }
                    // The group id chooses the delete routine and the dialog wording when the row
                    // is long-pressed.
                    appSoft.setGroupId(0);
                    modelList.add(appSoft);
                }else{
                    StroeProvider.deleteModelByPName(mCtx, carModel.filename);//将数据库中的车型删除
                }
            }
        }
        // Children are added in the order models, apps, audio, so each group's position in
        // childrenData lines up with groupData.
        this.childrenData.add(modelList);//将第一组存入存的这个集合


        List<AppSoft> appList = new ArrayList<AppSoft>();
        if(temp.size() > 0){//第二步,当应用集合大于0，表示有应用下载
            for(int i = 0;i<temp.size();i++){
                // App rows are the store's own AppSoft objects, tagged with group 1 and kept only
                // if their file exists under the app folder.
                if(isAppExist(temp.get(i).apkPath)){//根据应用的路径，判断是否已经下载到本地
                    temp.get(i).setGroupId(1);
                    if (null != installedAppList) {
                        for (int j = 0; j < installedAppList.size(); j++) {
                            // An app counts as installed when a cached package's full name equals
                            // the row's pname.
                            if (installedAppList.get(j).getFullName().equals(temp.get(i).pname)) {
                                temp.get(i).installed = true;
                            }
                        }
                    }
                    appList.add(temp.get(i));
                }else{
                    StroeProvider.deleteStoreinfoByPName(mCtx, temp.get(i).pname);
                }
            }
        }
        this.childrenData.add(appList);//将第二组存入存的这个集合
        List<AppSoft> AudioList = new ArrayList<AppSoft>();
        if(audioList.size() > 0){//第三步，当音频集合大于0，表示有音频下载
            for(int i = 0;i < audioList.size();i++){
                CarModel carModel = audioList.get(i);
                if(isAudioExist(carModel.fileurl)){//根据音频的路径，判断是否已经下载到本地
                    AppSoft appSoft = new AppSoft();
                    appSoft.name = carModel.getName();
                    appSoft.size = String.valueOf(carModel.filesize);
                    appSoft.version = carModel.brandStringChinese;
                    appSoft.id = carModel.carid;
                    appSoft.apkPath = carModel.fileurl;
                    // For audio both name and pname hold the audio name, so the delete routine can
                    // use either to remove the database row.
                    appSoft.pname = carModel.getName();
                    appSoft.classid = carModel.brand;

                    if (null != installedAudio) {
                        for (int j = 0; j < installedAudio.size(); j++) {
                            // Audio matching is a substring test: a cached English name
                            // "CityRoadPack" marks a row whose English name is "CityRoad" as
                            // installed, so more than one row can be flagged by one cache entry.
                            if (installedAudio.get(j).nameStringEnglish.contains(carModel.nameStringEnglish)) {
                                appSoft.installed = true;
                            }
                        }
                    }

                    appSoft.setGroupId(2);
                    AudioList.add(appSoft);
                }else{
                    StroeProvider.deleteAudioByPName(mCtx, carModel.getName());//将数据库中的音频删除
                }
            }
        }
        this.childrenData.add(AudioList);//将第三组存入存的这个集合

        // The adapter starts on childrenData; notifyChanged later switches it to mPackagelist.
        mExpandableAdapter=new ExpandableAdapter(childrenData,groupData,mCtx,this.explistview);
        mExpandableAdapter.setClicklistener(mClicklistener);
        explistview.setAdapter(mExpandableAdapter);
        this.explistview.setOnItemLongClickListener(this);
    }

    /**
     * Checks for the model file by joining the model folder with the name Download.getNodelName
     * derives from the download URL.
     */
    public boolean isModelExist(String modlePath){

        StringBuilder sb = new StringBuilder();
        sb.append(Constant.FILE_MODEL_PATH);
        sb.append(Download.getNodelName(modlePath));

        String filepath = sb.toString();
        if(null != filepath && FileUtil.isFileExist(filepath)){
            return true;
        }

        return false;
    }

    /**
     * Same check as isModelExist but under the audio folder.
     */
    public boolean isAudioExist(String modlePath){

        StringBuilder sb = new StringBuilder();
        sb.append(Constant.FILE_AUDIO_PATH);
        sb.append(Download.getNodelName(modlePath));

        String filepath = sb.toString();
        if(null != filepath && FileUtil.isFileExist(filepath)){
            return true;
        }

        return false;
    }

    /**
     * Checks for the app file under the app folder, naming it with Download.getFileName instead of
     * getNodelName.
     */
    public boolean isAppExist(String appPath){
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.FILE_APP_PATH);
        sb.append(Download.getFileName(appPath));

        String filepath = sb.toString();
        if(null != filepath && FileUtil.isFileExist(filepath)){
            return true;
        }

        return false;
    }

    /**
     * Shows the version of each cached update package, with its push and delete buttons, only when
     * the cached name equals the car's current name and Utils.comparaVersion returns 2 for the
     * cached version against the car's version; every other case shows the no-package text and
     * hides both buttons.
     */
    public void refreshLocalUpdate(){
        // Without the download manager and the car there is nothing to compare, so the views keep
        // their layout defaults.
        if (mDownloadSys == null || mCar == null) {
            return;

        }
        CarInfo info = mDownloadSys.getLocalUpdateVer();  //获取本地缓存信息
        CarInfo myCarInfo = mCar.getCarInfo();            //获取本车信息

        // A missing cache record or missing car info resets both rows in the else branch below.
        if (info != null && myCarInfo != null ) {
            if (info.carName != null && !info.carName.equals("")) {
                if (myCarInfo.carName != null &&
                        myCarInfo.carName.equals(info.carName) &&
                        Utils.comparaVersion(info.carVer, myCarInfo.carVer) == 2) {
                    //版本比较
                    mLocalCarVer.setText(info.carVer);
                    mBtnCarinfoPush.setVisibility(View.VISIBLE);
                    mBtnCarinfoDelete.setVisibility(View.VISIBLE);
                }else{
                    mLocalCarVer.setText(R.string.no_update_zip);
                    mBtnCarinfoPush.setVisibility(View.GONE);
                    mBtnCarinfoDelete.setVisibility(View.GONE);
                }
            }else{
                mLocalCarVer.setText(R.string.no_update_zip);
                mBtnCarinfoPush.setVisibility(View.GONE);
                mBtnCarinfoDelete.setVisibility(View.GONE);
            }

            // The system row is decided on its own, so the car-info row can show a package while
            // the system row shows none, or the other way round.
            if (info.sysName != null && !info.sysName.equals("")) {
                if (myCarInfo.sysName != null &&
                        myCarInfo.sysName.equals(info.sysName) &&
                        Utils.comparaVersion(info.sysVer, myCarInfo.sysVer) == 2) {
                    //版本比较
                    mLocalSysVer.setText(info.sysVer);
                    mBtnSystemPush.setVisibility(View.VISIBLE);
                    mBtnSystemDelete.setVisibility(View.VISIBLE);
                }else{
                    mLocalSysVer.setText(R.string.no_update_zip);
                    mBtnSystemPush.setVisibility(View.GONE);
                    mBtnSystemDelete.setVisibility(View.GONE);
                }
            }else{
                mLocalSysVer.setText(R.string.no_update_zip);
                mBtnSystemPush.setVisibility(View.GONE);
                mBtnSystemDelete.setVisibility(View.GONE);
            }

        }else{
            mLocalCarVer.setText(R.string.no_update_zip);
            mBtnCarinfoPush.setVisibility(View.GONE);
            mBtnCarinfoDelete.setVisibility(View.GONE);
            mLocalSysVer.setText(R.string.no_update_zip);
            mBtnSystemPush.setVisibility(View.GONE);
            mBtnSystemDelete.setVisibility(View.GONE);
       }
    }

    /**
     * Sets the bar maximum to totalSize and its progress to dsize. Only exact equality ends the
     * push: at 100 of 100 the bar is hidden and the manager's status goes back to 0, while this
     * fragment's own status field is left unchanged.
     */
    public void updatePushProgress(int push_type, int dsize, int totalSize)
    {
        if (push_type == Constant.UPDATE_TYPE_SYS){
            mSystemProgress.setMax(totalSize);
            mSystemProgress.setProgress(dsize);
            if (dsize == totalSize) {
                mSystemProgress.setVisibility(View.GONE);
                mDownloadSys.mPushSystemStatus = 0;
            }
        }else if (push_type == Constant.UPDATE_TYPE_CAR){
            mCarinfoProgress.setMax(totalSize);
            mCarinfoProgress.setProgress(dsize);
            if (dsize == totalSize) {
                mCarinfoProgress.setVisibility(View.GONE);
                mDownloadSys.mPushCarinfoStatus = 0;
            }
        }
    }

    /**
     * Clears only the manager's status for the failed package type, which lets a new push start;
     * the button label is not changed here.
     */
    public void setPushFailStatus(int push_type)
    {
        if (push_type == Constant.UPDATE_TYPE_SYS){
            mDownloadSys.mPushSystemStatus = 0;
        }else if (push_type == Constant.UPDATE_TYPE_CAR){
            mDownloadSys.mPushCarinfoStatus = 0;
        }
    }

    /**
     * Stores the status and sets the matching label: 0 start with bar hidden, 1 stop with bar
     * shown, 2 resume with bar shown. Other values are stored but change no view.
     */
    public void setPushStatus(int push_type, int status)
    {
        if (push_type == Constant.UPDATE_TYPE_SYS) {
            mPushSystemStatus = (short)status;
            switch (status) {
                case 0:
                    mBtnSystemPush.setText(R.string.push_start);
                    mSystemProgress.setVisibility(View.GONE);
                    break;
                case 1:
                    mBtnSystemPush.setText(R.string.push_stop);
                    mSystemProgress.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mBtnSystemPush.setText(R.string.push_resume);
                    mSystemProgress.setVisibility(View.VISIBLE);
                    break;
            }
        }else if (push_type == Constant.UPDATE_TYPE_CAR) {
            mPushCarinfoStatus = (short)status;
            switch (status) {
                case 0:
                    mBtnCarinfoPush.setText(R.string.push_start);
                    mCarinfoProgress.setVisibility(View.GONE);
                    break;
                case 1:
                    mBtnCarinfoPush.setText(R.string.push_stop);
                    mCarinfoProgress.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mBtnCarinfoPush.setText(R.string.push_resume);
                    mCarinfoProgress.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
    /**
     * Toast short message.
     */
    public void showShortToast(String message) {
        if (mCtx != null) {
            Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Updates the download progress of a list item.
     * @param group: download group ID
     * @param index: download file index
     * @param progress: download progress
     * @param total:download size
     */
    public void updateListItemView(int group, int index, int progress, int total) {
        AppSoft item;
        int pos = explistview.getFirstVisiblePosition();
        // Only expanded groups occupy rows, so a collapsed earlier group adds nothing to the
        // offset.
        if (group >= 1 && explistview.isGroupExpanded(0)) {
            pos -= mPackagelist.get(0).size();
        }
        if (group == 2 && explistview.isGroupExpanded(1)) {
            pos -= mPackagelist.get(1).size();
        }
        View view;
        // A negative child index (the offset plus the group + 1 headers up to the row) means the
        // row is scrolled above the viewport and has no view.
        if ((index - pos + group + 1) >= 0){
            if (3 == group){
                view = explistview.getChildAt(index - pos + 4);
            }else if (2 == group){
                view = explistview.getChildAt(index - pos + 3);
            }else if (1 == group){
                view = explistview.getChildAt(index - pos + 2);
            }else{
                view = explistview.getChildAt(index - pos + 1);
            }

            if (view != null) {
                // The row holder comes from the view tag the adapter sets; a recycled or header
                // view without one is skipped.
                ExpandableAdapter.RowCachView holder = (ExpandableAdapter.RowCachView)view.getTag();
                if (holder != null) {
                    item = mPackagelist.get(group).get(index);
                    // Group 0 shows the bar only while group 0 is expanded; apps and audio always
                    // show it once progress arrives.
                    if (!holder.getProgressBar().isShown()) {
                        if (1 == group || 2 == group){
                            holder.getProgressBar().setVisibility(View.VISIBLE);
                        }else {
                            if (explistview.isGroupExpanded(0)) {
                                holder.getProgressBar().setVisibility(View.VISIBLE);
                            } else {
                                holder.getProgressBar().setVisibility(View.GONE);
                            }
                        }
                    }
                    holder.getProgressBar().setMax(total);
                    holder.getProgressBar().setProgress(progress);
                    // A finished download swaps the bar for an enabled button that reads installed
                    // for models and audio and push start for apps, resets the row's push status,
                    // and sets the car's mIsAppAdded flag.
                    if (progress == total) {
                        holder.getProgressBar().setVisibility(View.GONE);
                        holder.getPushButton().setVisibility(View.VISIBLE);
                        holder.getPushButton().setEnabled(true);
                        if (group == 0 || 2 == group) {
                            holder.getPushButton().setText(R.string.status_installed);
                        } else {
                            holder.getPushButton().setText(R.string.push_start);
                        }
                        item.pushStatus = 0;
                        mCar.mIsAppAdded = true;
                    }
                }
            }
        }
    }

    /** Updates the push status of a list item.
     * @param groupId: download group ID
     * @param index: download file index
     * @param pushStatus:download status
     */
    public void updateListItemStatus(int groupId, int index, int pushStatus){
        Log.d("FragmentPageDownload", "updateListItemStatus()>>>>>>groupId="+groupId+";;;itemIndex="+index);
        AppSoft item;
        int pos = explistview.getFirstVisiblePosition();
        if (groupId >= 1 && explistview.isGroupExpanded(0)) {
            pos -= mPackagelist.get(0).size();
        }
        if (groupId == 2 && explistview.isGroupExpanded(1)) {
            pos -= mPackagelist.get(1).size();
        }
        View view;
        if (3 == groupId){
            view = explistview.getChildAt(index - pos + 4);
        }else if (2 == groupId){
            Log.d("FragmentPageDownload", "updateListItemStatus()>>>>>>index="+(index - pos + 3));
            view = explistview.getChildAt(index - pos + 3);
        }else if (1 == groupId){
            view = explistview.getChildAt(index - pos + 2);
        }else{
            view = explistview.getChildAt(index - pos + 1);
        }

        Log.d("FragmentPageDownload", "updateListItemStatus()>>>>>>view="+view);

        if (view != null) {
            ExpandableAdapter.RowCachView holder = (ExpandableAdapter.RowCachView)view.getTag();

            Log.d("FragmentPageDownload", "updateListItemStatus()>>>>>>holder="+holder);

            if (holder != null) {
                item = mPackagelist.get(groupId).get(index);
                holder.getPushButton().setVisibility(View.VISIBLE);
                holder.getPushButton().setEnabled(true);
                Log.d("FragmentPageDownload", "updateListItemStatus()>>>>>>size="+mPackagelist.get(groupId).size());
                // The status goes on the data item, so the adapter can redraw it even after the
                // row view is recycled.
                item.pushStatus = pushStatus;

                int id = item.id;
                // For audio only the rows sharing the item's id stay installed and every other
                // audio row is cleared, so one audio entry is marked installed at a time; the
                // adapter then redraws the group.
                if(groupId==2) {
                    for (int i = 0; i < mPackagelist.get(groupId).size(); i++) {
                        if (id == mPackagelist.get(groupId).get(i).id) {
                            Log.d("FragmentPageDownload", "updateListItemStatus()>>>>>>item.installed = true");
                            mPackagelist.get(groupId).get(i).installed = true;
                        }else {
                            mPackagelist.get(groupId).get(i).installed=false;
                        }
                    }
                    mExpandableAdapter.notifyDataSetChanged();
                }

            }
        }
    }
    /**
     * Pushes are only started, paused or resumed while the car reports a connection; otherwise a
     * toast tells the user the car is not connected.
     */
    public void btnPushPro(int type)
    {
        if (mCar.bConnectedCar()) {
            if (type == Constant.UPDATE_TYPE_SYS)
                doPushSysUpdate();
            else if (type == Constant.UPDATE_TYPE_CAR)
                doPushCarinfoUpdate();
        }else{
            showShortToast("未连接车机");
        }
    }

    /**
     *  推送系统升级包
     */
    public void doPushSysUpdate()
    {
        if (mPushSystemStatus == 0) {  //开始推送
            // A new system push is refused while the manager shows a system push running, or a
            // car-info push running or paused.
            if(mDownloadSys.mPushSystemStatus == 1 || mDownloadSys.mPushCarinfoStatus == 1 || mDownloadSys.mPushCarinfoStatus == 2) {
                showShortToast("正在安装系统更新");
                return;
            }

            // On a non-zero return the status stays 0, so the final setPushStatus shows start
            // again with the bar hidden.
            if (mDownloadSys.pushStart(Constant.UPDATE_TYPE_SYS, mHandler) == 0) {
                mPushSystemStatus = 1;
                mSystemProgress.setVisibility(View.VISIBLE);
            }else{
                MeLog.e(TAG, "=== push start failed !!!====");
            }
        }else if (mPushSystemStatus == 1){ // stop pushing
            mSystemProgress.setVisibility(View.VISIBLE);
            if (mDownloadSys.pushStop(Constant.UPDATE_TYPE_SYS) == 0) {
                mPushSystemStatus = 2;
            }else{
                MeLog.e(TAG, "=== push stop failed !!!====");
            }
        }else if (mPushSystemStatus == 2){  // resume pushing
            mSystemProgress.setVisibility(View.VISIBLE);
            if (mDownloadSys.pushResume(Constant.UPDATE_TYPE_SYS, mHandler) == 0) {
                mPushSystemStatus = 1;
            }else{
                MeLog.e(TAG, "=== push resume failed !!!====");
            }
        }

        setPushStatus(Constant.UPDATE_TYPE_SYS,mPushSystemStatus);    //变换按键布局
    }

    /**
     *  推送车机信息包
     */
    public void doPushCarinfoUpdate()
    {
        if (mPushCarinfoStatus == 0) {  //开始推送
            if(mDownloadSys.mPushSystemStatus == 1 || mDownloadSys.mPushCarinfoStatus == 1 || mDownloadSys.mPushSystemStatus == 2) {
                showShortToast("正在安装系统更新");
                return;
            }

            // The bar is shown before pushStart; if pushStart fails the status stays 0 and
            // setPushStatus at the end hides the bar again.
            mCarinfoProgress.setVisibility(View.VISIBLE);

            if (mDownloadSys.pushStart(Constant.UPDATE_TYPE_CAR, mHandler) == 0) {
                mPushCarinfoStatus = 1;
            }else{
                MeLog.e(TAG, "=== push start failed !!!====");
            }
        }else if (mPushCarinfoStatus == 1){ // stop pushing
            mCarinfoProgress.setVisibility(View.VISIBLE);
            if (mDownloadSys.pushStop(Constant.UPDATE_TYPE_CAR) == 0) {
                mPushCarinfoStatus = 2;
            }else{
                MeLog.e(TAG, "=== push stop failed !!!====");
            }
        }else if (mPushCarinfoStatus == 2){  // resume pushing
            mCarinfoProgress.setVisibility(View.VISIBLE);
            if (mDownloadSys.pushResume(Constant.UPDATE_TYPE_CAR, mHandler) == 0) {
                mPushCarinfoStatus = 1;
            }else{
                MeLog.e(TAG, "=== push resume failed !!!====");
            }
        }

        setPushStatus(Constant.UPDATE_TYPE_CAR,mPushCarinfoStatus);    //变换按键布局
    }

    /**
     * The ctx argument is not kept; only the car and the handler used by push calls are stored.
     */
    public void setContext(Context ctx, MyCarbox car, MyDownloadActivity.SelfHandler handler) {
        mCar = car;
        mHandler = handler;
    }
    public void setFragmentID(int id) {
        FragmentID = id;
    }
    public void setSysManager(MyDownloadManager myDM){
        mDownloadSys = myDM;
    }


    /**
     * The list object itself is kept, so later row removals through deleListData also change the
     * caller's list.
     */
    public void setDataSource(List<List<AppSoft>> list) {
        mPackagelist = list;
    }

    /**
     * Points the adapter at mPackagelist before redrawing, which replaces the childrenData lists
     * from initData.
     */
    public void notifyChanged() {
        Log.d("FragmentPageDownload", "notifyChanged()>>>>>>");
        mExpandableAdapter.setDataSource(mPackagelist);
        mExpandableAdapter.notifyDataSetChanged();
    }

    /**
     * @param clicklistener the clicklistener to set
     */
    public void setClickListener(View.OnClickListener clicklistener) {
        mClicklistener = clicklistener;
    }

    /**
     * Removes by child index, so the index must match mPackagelist's order; an index out of range
     * throws IndexOutOfBoundsException.
     */
    public void deleListData(int groudId, int index) {
        mPackagelist.get(groudId).remove(index);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Push buttons go through btnPushPro for the connection check; delete is refused only while
     * the manager shows that package pushing (status 1), so a paused package can still be deleted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_system_push:
                btnPushPro(Constant.UPDATE_TYPE_SYS);
                break;

            case R.id.tv_system_delete:
                if (mDownloadSys.mPushSystemStatus != 1) {
                    showSysDeleteAlertDialog(0, Constant.UPDATE_TYPE_SYS);
                }else {
                    showShortToast("正在安装更新，不能删除更新");
                }
                break;

            case R.id.tv_carinfo_push:
                btnPushPro(Constant.UPDATE_TYPE_CAR);
                break;

            case R.id.tv_carinfo_delete:
                if (mDownloadSys.mPushCarinfoStatus != 1) {
                    showSysDeleteAlertDialog(1, Constant.UPDATE_TYPE_CAR);
                }else {
                    showShortToast("正在安装更新，不能删除更新");
                }
                break;

            default:
                break;
        }
    }


    /*自定义长按实现*/
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean ret = false;
        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            ExpandableListView expandableListView = (ExpandableListView)parent;
            // The flat list position is converted to a packed position so the group and child
            // indexes can fetch the AppSoft from the adapter.
            final long pos = expandableListView.getExpandableListPosition(position);
            final int _groupPosition = ExpandableListView.getPackedPositionGroup(pos);
            final int _childPosition = ExpandableListView.getPackedPositionChild(pos);
            final AppSoft model = (AppSoft) mExpandableAdapter.getChild(_groupPosition,
                    _childPosition);

            showDeleteAlertDialog(model,_childPosition);
            ret = true;
        }else{
            ret = false;
        }
        return ret;
    }


    //应用删除图层
    private void showDeleteAlertDialog(final AppSoft child,final int childPosition){
        CustomDialog.Builder customBuilder=new CustomDialog.Builder(mCtx);
        String del_msg = "";
        if (child.getGroupId() == 0 ) {
            del_msg = getResources().getString(R.string.model)+child.name;
        } else {
            del_msg = getResources().getString(R.string.subtitle_text_app)+child.name;
        }

        String msg = String.format(getResources().getString(R.string.del_msg), del_msg);
        customBuilder.setContent(msg);

        customBuilder.setNegativeButton(mCtx.getResources().getString(R.string.exit_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(mCtx.getResources().getString(R.string.exit_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                if (child.getGroupId() == 0) {
                    DoActionDelModel(childPosition, child);
                } else if (1 == child.getGroupId()) {
                    DoActionDelApp(childPosition, child);
                }else if (2 == child.getGroupId()) {
                	DoActionDelAudio(childPosition, child);//删除音频文件
                }
            }
        });
        dialog = customBuilder.create();
        dialog.show();
        //点击对话框之外的点击事件是否有用(true使用，false不使用)
        dialog.setCanceledOnTouchOutside(true);
    }
    //删除本地升级包提醒
    private void showSysDeleteAlertDialog(final int index,final int type){
        CustomDialog.Builder customBuilder=new CustomDialog.Builder(mCtx);
        String del_msg = "";
        if (1 == index) {
            del_msg = getResources().getString(R.string.mycar);
        } else {
            del_msg = getResources().getString(R.string.subtitle_text_system);
        }

        String msg = String.format(getResources().getString(R.string.del_msg), del_msg);
        customBuilder.setContent(msg);

        customBuilder.setNegativeButton(mCtx.getResources().getString(R.string.exit_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(mCtx.getResources().getString(R.string.exit_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                mDownloadSys.deleteLocalUpdate(type);
                refreshLocalUpdate();
                mDownloadSys.mDeleteLocalUpdate = true;
            }
        });
        customDialog = customBuilder.create();
        customDialog.show();
        //点击对话框之外的点击事件是否有用(true使用，false不使用)
        customDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Deletes the app file, removes the row from mPackagelist, redraws, then drops the store row
     * by package name; childPosition must be the row's index in mPackagelist.
     */
    public void DoActionDelApp(int childPosition,AppSoft soft){

        final String AppFileName =Download.getFileName(soft.apkPath);
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.FILE_APP_PATH);
        sb.append(AppFileName);
        FileUtil.deleteFile(sb.toString());
        deleListData(soft.getGroupId(), childPosition);
        notifyChanged();
        StroeProvider.deleteStoreinfoByPName(mCtx, soft.pname);
    }
    public void DoActionDelModel(int childPosition,AppSoft carModel){

        // The model file name comes from getNodelName, the same rule isModelExist uses to find it.
        String AppFileName =Download.getNodelName(carModel.apkPath);
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.FILE_MODEL_PATH);
        sb.append(AppFileName);
        FileUtil.deleteFile(sb.toString());
        deleListData(carModel.getGroupId(), childPosition);
        notifyChanged();
        // pname holds the model's filename, the same key initData uses when it prunes missing
        // models.
        StroeProvider.deleteModelByPName(mCtx, carModel.pname);
    }
    
    public void DoActionDelAudio(int childPosition,AppSoft audio){
    	
    	String AppFileName =Download.getNodelName(audio.apkPath);
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.FILE_AUDIO_PATH);
        sb.append(AppFileName);
        FileUtil.deleteFile(sb.toString());
        deleListData(audio.getGroupId(), childPosition);
        notifyChanged();
        // audio.name equals pname for audio rows, the key initData uses when it prunes missing
        // audio.
        StroeProvider.deleteAudioByPName(mCtx, audio.name);//移除数据库中的信息
    }
    
    
    //读取本地应用程序缓存信息
    public ArrayList<PackageVO> readAppInfo() {
        String packagename,appname,vername,vercode;

        String fullname = Constant.FILE_DATA_PATH + "car_package_app_info";
        if (FileUtil.isFileExist(fullname) == false) {
            MeLog.e("CARBOX", "=== file " + fullname + "is null exist");
            return null;
        }

        String strAppInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_app_info");
        if (strAppInfo != null) {
            if (mAppInfoList == null) {
                mAppInfoList = new ArrayList<PackageVO>();
            }
            mAppInfoList.clear();
            JSONArray arr = Parser.asJSONArray(strAppInfo);
            if (arr != null) {
                for (int i=0; i< arr.length(); i++) {
                    JSONObject obj = Parser.getJSONArrayData(arr, i);
                    if (obj != null) {
                        packagename = Parser.getRawString("pkName", obj);
                        vername = Parser.getRawString("vsName", obj);
                        vercode = Parser.getRawString("vsCode", obj);
                        appname = Parser.getRawString("pkLable", obj);
                        PackageVO info = new PackageVO();
                        info.setType(Constant.TYPE_APP);
                        info.setFullName(packagename);
                        info.setNickName(appname);
                        info.setVersion(vername);
                        // An empty or absent version code becomes 0; a non-numeric one makes
                        // Integer.parseInt throw NumberFormatException, which ends the whole read.
                        if (vercode == null || vercode.equals(""))
                            info.setVerCode(0);
                        else
                            info.setVerCode(Integer.parseInt(vercode));
                        if (info != null) {
                            mAppInfoList.add(info);
                        }
                    }
                }
            }
        }
        return mAppInfoList;
    }

    /**
     * Same file-then-JSON flow as readAppInfo, keeping only each model's Chinese name and its
     * Chinese and English brand, which is enough for the name match in initData.
     */
    public ArrayList<CarModel> readModelInfo() {
        String modelName,brandChinese,brandEnglish;

        String fullname = Constant.FILE_DATA_PATH + "car_package_model_info";
        if (FileUtil.isFileExist(fullname) == false) {
            MeLog.e("CARBOX", "=== file " + fullname + "is null exist");
            return null;
        }

        String strModelInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_model_info");
        if (strModelInfo != null) {
            if (mCarModelList == null) {
                mCarModelList = new ArrayList<CarModel>();
            }
            mCarModelList.clear();
            JSONArray arr = Parser.asJSONArray(strModelInfo);
            if (arr != null) {
                for (int i=0; i< arr.length(); i++) {
                    JSONObject obj = Parser.getJSONArrayData(arr, i);
                    if (obj != null) {
                        modelName = Parser.getRawString("nameChinese", obj);
                        brandChinese = Parser.getRawString("brandChinese", obj);
                        brandEnglish = Parser.getRawString("brandEnglish", obj);

                        CarModel carModel = new CarModel();
                        carModel.setName(modelName);
                        carModel.setBrand(brandChinese);
                        carModel.setBrandEnglish(brandEnglish);
                        if (carModel != null) {
                            mCarModelList.add(carModel);
                        }
                    }
                }
            }
        }
        return mCarModelList;
    }

    /**
     * Same flow for audio; only the English name, read from the key NameEnglish with a capital N,
     * is kept for the substring match in initData.
     */
    public ArrayList<CarModel> readAudioInfo() {
        String nameEnglish;

        String fullname = Constant.FILE_DATA_PATH + "car_package_audio_info";
        if (FileUtil.isFileExist(fullname) == false) {
            Log.e("CARBOX", "=== file " + fullname + "is null exist");
            return null;
        }

        String strAudioInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_audio_info");
        Log.d("FragmentPageDownload", "readAudioInfo()>>>>>>strAudioInfo="+strAudioInfo);
        if (strAudioInfo != null) {
            if (mCarAudioList == null) {
                mCarAudioList = new ArrayList<CarModel>();
            }
            mCarAudioList.clear();
            JSONArray arr = Parser.asJSONArray(strAudioInfo);
            if (arr != null) {
                for (int i=0; i< arr.length(); i++) {
                    JSONObject obj = Parser.getJSONArrayData(arr, i);
                    if (obj != null) {
                        nameEnglish = Parser.getRawString("NameEnglish", obj);

                        CarModel carModel = new CarModel();
                        carModel.nameStringEnglish = nameEnglish;
                        if (carModel != null) {
                            mCarAudioList.add(carModel);
                        }
                    }
                }
            }
        }
        return mCarAudioList;
    }


    /**
     * Keeps at most one group open. Example: with group 0 open, tapping group 2 collapses 0,
     * expands 2, scrolls it to the top and stores 2; tapping 2 again collapses it and stores -1.
     */
    class GroupClickListener implements ExpandableListView.OnGroupClickListener{

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                long id) {
            if(expandFlag==-1)
            {
                // 展开被选的group
                explistview.expandGroup(groupPosition);
                // 设置被选中的group置于顶端
                explistview.setSelectedGroup(groupPosition);
                expandFlag=groupPosition;
            }
            else if(expandFlag==groupPosition){
                explistview.collapseGroup(expandFlag);
                expandFlag=-1;
            }
            else
            {
                explistview.collapseGroup(expandFlag);
                // 展开被选的group
                explistview.expandGroup(groupPosition);
                // 设置被选中的group置于顶端
                explistview.setSelectedGroup(groupPosition);
                expandFlag=groupPosition;
            }
            // Returning true consumes the click, so the list's default expand or collapse does not
            // undo the work above.
            return true;
        }

    }
}
