/*
 * Hosts a download-management screen that lists locally stored car model packages, apps and audio
 * files and pushes them to a connected car unit over a socket. A background loader reads stored
 * records, drops those whose file is gone and marks installed items, then posts a message to
 * SelfHandler, which hands the three groups to an embedded FragmentPageDownload for display. Push
 * progress, completion and failure arrive as handler messages and update that child fragment's
 * rows and toasts. setContext must run before onCreateView, because init passes the car, handler
 * and download manager on to the child fragment.
 */
package com.zenvarex.carbox.base;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zenvarex.carbox.fragment.FragmentPageDownload;
import com.zenvarex.carbox.utils.BaseClientSocket;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileHelper;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fragment that owns the data loading and push logic, while the embedded FragmentPageDownload
 * draws the list and reports button clicks back through downloadClicklistener.
 */
public class MyDownloadActivity extends Fragment implements View.OnClickListener
{
    public static final String TAG = "MyDownloadActivity";
    /**
     * Prefix of every map push request built by packCommand; the command id is the package type
     * appended right after it.
     */
    private static final String COMMAND_PRE = "Action?cmdId=";

    private Context mContext;

    /**
     * Chooses which branch of the click listener and of toUpdateDisplay runs; init always sets it
     * to FRAGMENT_ID_APP.
     */
    private int mfragmentID;

    private CarBoxApplication mApp;
    private MyCarbox mCar;

    /**
     * Every map file that passed the version check in readMapFiles, one entry per file, searched
     * by nickname when a map push starts.
     */
    private ArrayList<PackageVO> mMapFiles;
    private ArrayList<PackageVO> mSysFiles;
    /**
     * One entry per map nickname, whose size is the sum of all accepted files that share that
     * nickname.
     */
    private ArrayList<PackageVO> mMapDisplays;
    /**
     * Three groups in the fixed order model, app, audio, so a group index equals TYPE_MODEL,
     * TYPE_APP or TYPE_AUDIO; the loader thread replaces the whole list at once.
     */
    private List<List<AppSoft>> childrenData;
    private SharedPreferences mPreferences;

    /**
     * Created in the field initializer, so it delivers messages on the looper of the thread that
     * constructs this fragment; worker threads report through it.
     */
    private SelfHandler mSelfHandler = new SelfHandler(this);

    /**
     * Child fragment that shows the lists; it is created in init, so handler messages that touch
     * it must come after onCreateView.
     */
    public FragmentPageDownload mManagerFragment = null;

    /**
     * Cleared in onCreateView, so onHiddenChanged reloads only once the view and child fragment
     * exist; the first load comes from init.
     */
    private boolean mFistEnter = true;

    /**
     * Static with a weak reference so queued messages do not keep the fragment alive; once it has
     * been collected, any message is dropped.
     */
    public static class SelfHandler extends Handler {

		WeakReference<MyDownloadActivity> mDownloadActivity;

		SelfHandler(MyDownloadActivity download) {
			mDownloadActivity = new WeakReference<MyDownloadActivity>(download);
		}

        @Override
        public void handleMessage(Message msg)
        {
            MyDownloadActivity theDownloadActivty = mDownloadActivity.get();
            if(theDownloadActivty==null){
                return;
            }
            String message;
            switch(msg.what)
            {
                case Constant.HANDLER_PUSH_FILE_SUCCESS:
                    MeLog.d(TAG,"=== push file succeed ");
                    // For file pushes arg1 carries the package type; DoActionMapUpdate never sets
                    // it, so its messages arrive with type 0.
                    int type = msg.arg1;
                    theDownloadActivty.mManagerFragment.setPushStatus(type, 0);
                    theDownloadActivty.mManagerFragment.showShortToast(theDownloadActivty.getString(R.string.push_finish_2));
                    break;
                case Constant.HANDLER_PUSH_FILE_FAILED:
                    MeLog.e(TAG,"=== push file error !!");
                    type = msg.arg1;
                    theDownloadActivty.mManagerFragment.setPushFailStatus(type);
                    theDownloadActivty.mManagerFragment.setPushStatus(type, 0);
                    message = (String)msg.obj;
                    // A failure may carry an optional text in obj; an empty or missing text shows
                    // no toast.
                    if(message!=null &&!message.equals(""))
                    {
                        theDownloadActivty.mManagerFragment.showShortToast(message);
                    }
                    break;
                case Constant.HANDLER_UPDATE_LIST:
                    MeLog.d(TAG,"=== update display list===");
                    theDownloadActivty.toUpdateDisplay();
                    // Drops any further queued list-update messages, so several reloads that
                    // finish close together cause a single refresh.
                    removeMessages(Constant.HANDLER_UPDATE_LIST);
                    break;
                case Constant.HANDLER_PUSH_SYSUPDATE_PROGRESS:
                    // System-update progress comes in the message Bundle, and the long sizes are
                    // narrowed to int for the progress view.
                    type = msg.getData().getInt("type");
                    long size = msg.getData().getLong("pushedsize");
                    long total = msg.getData().getLong("total");
                    MeLog.d(TAG,"===pushed size: "+size+" , total size: "+ total);
                    theDownloadActivty.mManagerFragment.updatePushProgress(type, (int)size, (int)total);
                    break;
                case Constant.HANDLER_PUSH_APP_PROGRESS:
                    // App progress carries the AppSoft in obj, whose group id and index locate the
                    // row to update.
                    AppSoft vo = (AppSoft)msg.obj;
                    if(vo==null){
                        MeLog.d(TAG,"=== appSoft is null");
                        return ;
                    }
                    
                    // The pushed byte count is read as an int from the Bundle, while the total
                    // comes from the AppSoft size string, e.g. "20480" parses to 20480.
                    size = msg.getData().getInt("size");
                    MeLog.d(TAG,"=== download size: "+ size
                            +" ,total size: "+vo.size);
                    theDownloadActivty.mManagerFragment.updateListItemView(vo.getGroupId(),vo.index, 
                            (int)size,Integer.parseInt(vo.size));
                    break;
                case Constant.HANDLER_PUSH_APP_FINISH:
                    MeLog.d(TAG,"handleMessage()>>>>>>HANDLER_PUSH_APP_FINISH");
                    vo = (AppSoft)msg.obj;
                    if(vo!=null){
                        // pushStatus 0 means idle, so the push button acts as start again on the
                        // next click.
                        vo.pushStatus = 0;
                        theDownloadActivty.mManagerFragment.updateListItemStatus(vo.getGroupId(),vo.index, 0);
                    }
                    break;
                case Constant.HANDLER_PUSH_APP_FAILED:
                    vo = (AppSoft)msg.obj;
                    if(vo!=null){
                        vo.pushStatus = 0;
                        theDownloadActivty.mManagerFragment.updateListItemStatus(vo.getGroupId(),vo.index, 0);
                    }
                    break;
                case Constant.HANDLER_OUT_OF_SPACE:
                	// Out-of-space, version-mismatch and missing-file cases only show a fixed
                	// toast text and change no row state.
                	theDownloadActivty.mManagerFragment.showShortToast("磁盘空间不足！");
                	break;
                case Constant.HANDLER_VERSION_NOT_MATCH:
                	theDownloadActivty.mManagerFragment.showShortToast("升级包版本不匹配，请删除已下载升级包并重新下载升级！");
                	break;
                case Constant.HANDLER_FILE_IS_NOT_EXIST:
                	theDownloadActivty.mManagerFragment.showShortToast("升级包文件出错，请删除已下载升级包并重新下载升级！");
                	break;
                default:
                    break;
            }
        }
    }

    /**
     * A Runnable posted to SelfHandler, so it runs on the handler's thread after the message that
     * queued it has finished.
     */
    Runnable mUpdateThread = new Runnable(){
        public void run(){
            if(mfragmentID == Constant.FRAGMENT_ID_APP)
            {
                Log.d(TAG, "mUpdateThread()>>>>>>Constant.FRAGMENT_ID_APP");
                mManagerFragment.notifyChanged();
            }
        }
    };

    /**
     * Reads the car system info JSON stored under FILE_DATA_PATH and returns true for newer
     * systems; a missing file, unparsable JSON or no "carsys" object gives false.
     */
    private boolean getSystemVersion(){
        boolean sPlusSysUpdate = false;

        String strVerInfo;
        JSONObject objInfo = null;
        String strFilePath = Constant.FILE_DATA_PATH + "car_package_sys_info";
        if(FileUtil.isFileExist(strFilePath)){
            strVerInfo = FileUtil.readFileFromJson(Constant.FILE_DATA_PATH, "car_package_sys_info");
            objInfo = Parser.asJSONObject(strVerInfo);

            String carSysName;
            String carSysVer;

            if(strVerInfo!=null && objInfo!=null)
            {
                JSONObject objCarinfo = Parser.getJSONObject(objInfo, "carsys");
                if(objCarinfo != null ){
                    carSysName = Parser.getRawString("name", objCarinfo);
                    carSysVer = Parser.getRawString("ver_name", objCarinfo);
                    Log.d(TAG, "getSystemVersion()>>>>>>sysName="+carSysName+";verName="+carSysVer);
                    // Matches on the system name or on the first character of the version, e.g.
                    // ver_name "3.1.0" gives 3 and so true, while "2.9" gives 2 and so false
                    // unless the name matches.
                    if(carSysName.contains("S820") || carSysName.contains("BBJG-PLUS") || Integer.parseInt(carSysVer.substring(0, 1)) >= 3){
                        sPlusSysUpdate = true;
                    }
                }
            }
        }
        return sPlusSysUpdate;
    }

    /**
     * Builds the expected local path from the item's group: models and audio go through
     * getNodelName under their own folders, apps through getFileName under FILE_APP_PATH.
     */
    private boolean isFileExist(AppSoft vo){
        String filepath = null;
        if(vo.getGroupId() == TYPE_MODEL){
            filepath = Constant.FILE_MODEL_PATH + Download.getNodelName(vo.apkPath);
        }else if(vo.getGroupId() == TYPE_AUDIO){
            filepath = Constant.FILE_AUDIO_PATH + Download.getNodelName(vo.apkPath);
        }else{
            filepath = Constant.FILE_APP_PATH + Download.getFileName(vo.apkPath);
        }
        MeLog.d(TAG, "push file path : "+filepath);
        if(filepath!=null && FileUtil.isFileExist(filepath)){
            return true;
        }else{
            return false;
        }
    }

    private View.OnClickListener downloadClicklistener = new View.OnClickListener()
    {
        // Kept as listener fields, so they hold the button and item of the most recent click.
        Button btn = null;
        AppSoft filedData = null;

        @Override
        public void onClick(View v)
        {
            String fname;
            // Map rows tag their buttons with the package nickname as a String, while app rows tag
            // them with the AppSoft itself.
            if(mfragmentID == Constant.FRAGMENT_ID_MAP)
            {
                switch (v.getId())
                {
                case R.id.btdelete:
                    MeLog.d(TAG,"===click delete button===");
                    btn =(Button)v;
                    fname = (String)btn.getTag();
                    DoActionDelMap(fname);
                    break;
                case R.id.btpush:
                    MeLog.d(TAG,"===click push button===");
                    btn =(Button)v;
                    fname = (String)btn.getTag();
                    DoActionPushMap(fname,0);
                    break;
                default:
                    break;
                }
            }else if(mfragmentID == Constant.FRAGMENT_ID_APP)
            {
                switch(v.getId()){
                case R.id.btpush:
                    MeLog.d(TAG, "onClick()>>>>>>Constant.FRAGMENT_ID_APP");
                    // Nothing is pushed unless the car link is up; the click only shows a toast.
                    if(!mCar.bConnectedCar())
                    {
                        showShortToast("请连接车机");
                        return;
                    }
                    btn =(Button)v;
                    filedData = (AppSoft)btn.getTag();
                    // When the file has vanished from disk, the row is removed through the child
                    // fragment using the delete call for its group, and no push starts.
                    if(!isFileExist(filedData)){
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.file_is_inexistence),
                                Toast.LENGTH_SHORT).show();
                        if(filedData.getGroupId() == TYPE_MODEL){
                            mManagerFragment.DoActionDelModel(filedData.index, filedData);
                        }else if(TYPE_APP == filedData.getGroupId()){
                            mManagerFragment.DoActionDelApp(filedData.index, filedData);
                        }else if(TYPE_AUDIO == filedData.getGroupId()){
                            mManagerFragment.DoActionDelAudio(filedData.index, filedData);
                        }
                        return;
                    }

                    // pushStatus works as a toggle: 0 (idle) or 2 (stopped) starts or resumes the
                    // push and moves to 1, and 1 stops it and moves to 2, with the button text
                    // following.
                    if(filedData.pushStatus==0 || filedData.pushStatus==2){
                        if(TYPE_AUDIO== filedData.getGroupId()){
                            mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                            // Platform id comes from default shared preferences, with
                            // PLATFORM_T800 when none is stored; audio pushes are refused on
                            // PLATFORM_S200.
                            int platformId = mPreferences.getInt("platform", Constant.PLATFORM_T800);
                            if(platformId==Constant.PLATFORM_S200){
                                showShortToast(mContext.getResources().getString(R.string.s200_not_support));
                                return;
                            }

                            int carId = mPreferences.getInt("carId", 0);
                            int classId = filedData.classid;
                        }


                        filedData.pushStatus = 1;
                        btn.setText(R.string.push_stop);
                        mDownloadSysManager.pushAppStart(mSelfHandler,filedData);
                    }else if(filedData.pushStatus==1){
                        filedData.pushStatus = 2;
                        btn.setText(R.string.push_resume);
                        mDownloadSysManager.pushAppStop(mSelfHandler,filedData);
                    }
                    break;
                default:
                    break;
                }
            }

        }
    };

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();

        switch (v.getId())
        {
            default:
                break;
        }
    }

    /**
     * Injects the car link, application and download manager; the ctx argument is not stored,
     * because mContext is taken from getActivity in onCreateView.
     */
    public void setContext(Context ctx,MyCarbox car,CarBoxApplication app,MyDownloadManager download)
    {
        mCar = car;
        mApp = app;
        mDownloadSysManager = download;
    }

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){  
        View v = inflater.inflate(R.layout.my_download, container, false); 
        mContext = getActivity();
        // Cleared before init so a hide and show after creation triggers a reload through
        // onHiddenChanged.
        mFistEnter = false;
        init(v);
        return v;  
    } 

    /**
     * Sets up the child fragment fully before committing the transaction, then allocates the lists
     * and starts the first background load.
     */
    private void init(View v)
    {
        mfragmentID = Constant.FRAGMENT_ID_APP;
        mManagerFragment = new FragmentPageDownload();
        mManagerFragment.setContext(mContext,mCar, mSelfHandler);
        mManagerFragment.setSysManager(mDownloadSysManager);
        mManagerFragment.setClickListener(downloadClicklistener);
        mManagerFragment.setFragmentID(mfragmentID);
        getFragmentManager().beginTransaction().replace(R.id.layoutMydownload,mManagerFragment).commit();
        mMapFiles = new ArrayList<PackageVO>();
        mSysFiles = new ArrayList<PackageVO>();
        mMapDisplays = new ArrayList<PackageVO>();
        childrenData = new ArrayList<List<AppSoft>>();
        loadDownloadData();
    }

    /**
     * Cuts a file name after its second '-', or at ".dat" when there is only one '-', e.g.
     * "123-456-789.dat" and "123-456.dat" both give "123-456"; with no '-', "abc.dat" gives "abc";
     * it returns null when no end is found.
     */
    private String getFirstBuildNo(String deltaBuildNo)
    {
        String res = null;
        int fristBreakIndex = deltaBuildNo.indexOf('-');
        int secondBreakIndex = deltaBuildNo.indexOf('-', fristBreakIndex + 1);
        int end = secondBreakIndex;

        if (secondBreakIndex == -1) end = deltaBuildNo.indexOf(".dat", fristBreakIndex + 1);

        if (end != -1) res = deltaBuildNo.substring(0, end);

        return res;
    }

    /**
     * Scans the map folder and keeps only files newer than what the car reports; older files are
     * deleted from disk, and files without a build number are skipped but kept.
     */
    private void readMapFiles()
    {
        File file = new File(Constant.FILE_MAP_PATH);
        SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd", Locale.getDefault());

        if(file.isDirectory())
        {
            // Both lists are rebuilt from scratch on each scan, so entries for deleted files do
            // not linger.
            mMapFiles.clear();
            mMapDisplays.clear();
            File falist[] = file.listFiles();
            String filename;
            String nickName;
            int firstChar;
            int datakind;
            int i;
            int j;
            
            if(falist==null || falist.length==0)
            {
                return;
            }

            for(i=0;i<falist.length;i++)
            {
                PackageVO vo = new PackageVO();

                filename = falist[i].getName();
                Date CreateTime = new Date(falist[i].lastModified());
                String strDate = formatter.format(CreateTime);
                
                firstChar = filename.charAt(0);
                // Subtracting 48 turns a digit character into its value, e.g. '3' gives 3, which
                // is then converted to a data kind.
                datakind = AccessMeixing.dataKindConvert(firstChar-48);
                vo.setFullName(filename);
                vo.setType(Constant.TYPE_MAP);
                vo.setSubType(datakind);
                vo.setSize(falist[i].length());
                
                nickName  = subTypeCovert(vo.getSubType());
                vo.setNickName(nickName);
                
                // The first two characters of the name are skipped before the build number is cut
                // out, e.g. "1_123-456.dat" yields "123-456".
                String buildNo = getFirstBuildNo(filename.substring(2));
                if(buildNo==null)
                    continue;
                
                // A result of 1 from compareMapsVer keeps the file; any other result sends it to
                // the delete branch.
                if(mCar.compareMapsVer(datakind, buildNo) == 1){
                     mMapFiles.add(vo);
                     boolean exist = false;
                     // Files that share a nickname merge into one display row by adding their
                     // sizes; only the first file's name, version and date are shown.
                     for(j=0;j<mMapDisplays.size();j++){
                        PackageVO temp = mMapDisplays.get(j);
                        if(temp.getNickName().equals(nickName)){
                            exist = true;
                            temp.setSize(vo.getSize()+temp.getSize());
                        }
                     }
                     if(!exist){
                        MeLog.d(TAG, "===filename: " + filename);
                        MeLog.d(TAG, "===nickname: "+ nickName);
                        MeLog.d(TAG, "===buildNo: " + buildNo);
                        MeLog.d(TAG, "===size: "+ vo.getSize());
                        MeLog.d(TAG, "===subtype: "+ datakind);
                        MeLog.d(TAG, "===data: "+ strDate);
                        PackageVO displayVO = new PackageVO();
                        displayVO.setFullName(filename);
                        displayVO.setNickName(nickName);
                        displayVO.setVersion(buildNo);
                        displayVO.setSize(vo.getSize());
                        displayVO.setSubType(datakind);
                        displayVO.setDate(strDate);
                        mMapDisplays.add(displayVO);
                     }
               }else{
                   MeLog.d(TAG,"===file is old ["+falist[i].getName()+"], begin to delete===");
                   FileUtil.deleteFile(falist[i]);
               }
            }
        }
    }
    
    /**
     * Each call starts a new thread, so the store and file checks stay off the calling thread; the
     * result reaches the UI only through the HANDLER_UPDATE_LIST message.
     */
    private void loadDownloadData(){
        Log.d(TAG, "loadDownloadData()>>>>>>");
        new Thread(){
            @Override
            public void run(){
                // A new list each time: a reload running alongside, or the shown list, is not touched
                List<List<AppSoft>> groups = new ArrayList<List<AppSoft>>();
                   
                ArrayList<CarModel> models=StroeProvider.getAllModelList(mContext);
                List<AppSoft> modelList=new ArrayList<AppSoft>();
                // Installed lists from the child fragment may be null, in which case no item is
                // marked installed.
                ArrayList<CarModel> installedModels = mManagerFragment.readModelInfo();
                AppSoft appSoft;
                int i,j;
                if(models.size()>0){
                    for(i=0; i<models.size(); i++)
                    {
                        CarModel vo=models.get(i);
                        // A stored model whose file is no longer on disk has its store record
                        // deleted instead of being listed.
                        if(mManagerFragment.isModelExist(vo.fileurl)){
                        	appSoft =new AppSoft();
                            appSoft.name=vo.nameStringChinese;
                            appSoft.size = String.valueOf(vo.filesize);
                            appSoft.version=vo.brandStringChinese;
                            appSoft.id=vo.carid;
                            appSoft.apkPath=vo.fileurl;
                            appSoft.pname=vo.filename;
                            if(installedModels!=null){
                                for(j=0;j<installedModels.size();j++){
                                    // Models count as installed when an installed model has
                                    // exactly the same name.
                                    if(installedModels.get(j).getName().equals(appSoft.name)){
                                        appSoft.installed=true;
                                    }
                                }
                            }
                            appSoft.setGroupId(MyDownloadActivity.TYPE_MODEL);
                            modelList.add(appSoft);
                        }else{
                            StroeProvider.deleteModelByPName(mContext, vo.filename);
                        }
                    }
                }
                // Groups are appended in the order model, app, audio to match the TYPE_ constants
                // used as group ids.
                groups.add(modelList);
                
                ArrayList<AppSoft> temp = StroeProvider.getAllList(mContext);
                List<AppSoft> appList=new ArrayList<AppSoft>();
                ArrayList<PackageVO> installedAppList = mManagerFragment.readAppInfo();
                if(temp.size()>0){
                    for(i=0;i<temp.size();i++){
                        if(mManagerFragment.isAppExist(temp.get(i).apkPath)){
                            temp.get(i).setGroupId(MyDownloadActivity.TYPE_APP);
                            if(installedAppList!=null){
                                for(j=0;j<installedAppList.size();j++){
                                    // Apps count as installed when an installed entry's full name
                                    // equals the stored package name.
                                    if(installedAppList.get(j).getFullName().equals(temp.get(i).pname)){
                                        temp.get(i).installed=true;
                                    }
                                }
                            }
                            appList.add(temp.get(i));
                        }else{
                            StroeProvider.deleteStoreinfoByPName(mContext, temp.get(i).pname);
                        }
                    }
                }
                groups.add(appList);
                
                ArrayList<CarModel> audioList=StroeProvider.getAllAudioList(mContext);
                ArrayList<CarModel> installedAudio = mManagerFragment.readAudioInfo(); 
                List<AppSoft> audioFiles = new ArrayList<AppSoft>();

                if(audioList.size()>0){
                    for(i=0; i<audioList.size(); i++)
                    {
                        CarModel vo=audioList.get(i);
                        if(mManagerFragment.isAudioExist(vo.fileurl)){
                        	appSoft =new AppSoft();
                        	appSoft.name = vo.getName();
                        	appSoft.size = String.valueOf(vo.filesize);
                            appSoft.version = vo.brandStringChinese;
                            appSoft.id = vo.carid;
                            appSoft.apkPath = vo.fileurl;
                            appSoft.classid = vo.brand;
                        	appSoft.pname = vo.getName();
                            if(installedAudio!=null){
                                for(j=0;j<installedAudio.size();j++){
                                    // Audio is matched more loosely: installed when an installed
                                    // entry's English name contains this entry's English name.
                                    if(installedAudio.get(j).nameStringEnglish.contains(vo.nameStringEnglish)){
                                    	appSoft.installed=true;
                                    }
                                }
                            }
                            appSoft.setGroupId(MyDownloadActivity.TYPE_AUDIO);
                            audioFiles.add(appSoft);
                        }else{
                            StroeProvider.deleteAudioByPName(mContext, vo.getName());
                        }
                    }
                }
                groups.add(audioFiles);
                // The finished groups are published in one assignment before the update message is
                // sent, so the handler sees all three groups.
                childrenData = groups;
                Message msg = new Message();
                msg.what = Constant.HANDLER_UPDATE_LIST;
                mSelfHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged()>>>>>>hidden="+hidden);
        // Reloads each time the fragment is shown again after creation, picking up files
        // downloaded or deleted meanwhile.
        if(!hidden && !mFistEnter){
            loadDownloadData();
        }
    }

    /**
     * Reads each file in the app folder as an APK archive; files that PackageManager cannot parse
     * return null info and are skipped.
     */
    private void readAppFiles()
    {
    	File file = new File(Constant.FILE_APP_PATH);
        SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd",Locale.getDefault());
        Date CreateTime;
        
        if(file.isDirectory())
        {
            File falist[] = file.listFiles();

            if(falist==null || falist.length==0)
            {
                return;
            }

            PackageManager pm = mContext.getPackageManager();
            
            for(int i=0;i<falist.length;i++)
            {
                PackageVO vo = new PackageVO();
                
                PackageInfo info = pm.getPackageArchiveInfo(Constant.FILE_APP_PATH+falist[i].getName(), PackageManager.GET_ACTIVITIES);
                if(info != null)
                {
                    ApplicationInfo appInfo = info.applicationInfo;
                    String appName = pm.getApplicationLabel(appInfo).toString();
                    String temp = (String)appInfo.loadLabel(pm);
                    String packageName = appInfo.packageName;
                    String version = info.versionName;
                    int vercode = info.versionCode;

                    MeLog.d(TAG,"===temp: " + temp);
                    MeLog.d(TAG,"===APP NAME: " + appName);
                    MeLog.d(TAG,"===packageName: " + packageName);
                    MeLog.d(TAG,"===version: " + version);
                    MeLog.d(TAG,"===vercode: " + vercode);
                    CreateTime = new Date(falist[i].lastModified());
                    formatter.format(CreateTime);
                    vo.setType(Constant.TYPE_APP);
                    vo.setSize(falist[i].length());
                    vo.setNickName(mApp.getPackageMap(appName));
                    vo.setVersion(version);
                    vo.setVerCode(vercode);
                    String filename = falist[i].getName();
                    int endTrim = filename.lastIndexOf('.');
                    // The avatar is the file name without its last extension, e.g. "nav.apk" gives
                    // "nav".
                    vo.setAvatar(filename.substring(0,endTrim));
                    vo.setFullName(filename);
                }
            }
        }
    }

    private void readSysFiles()
    {

    }

    /**
     * Builds a map push request of the form prefix + type + ":dataKind=" + reversed kind +
     * ":fname=" + name without its first two characters + ":fsize=" + size; a null package gives
     * null.
     */
    private String packCommand(PackageVO vo)
    {
        if(vo == null)
        {
            return null;
        }

        String sendName = vo.getFullName().substring(2);
        return COMMAND_PRE+vo.getType()
                + ":dataKind="+AccessMeixing.datakindReverse(vo.getSubType())
                +":fname="+sendName
                +":fsize="+vo.getSize();
    }

    public void DoActionDelMap(String fname)
    {
        
    }

    /**
     * Runs the push on a new thread because it does blocking socket I/O; every map file with the
     * given nickname is sent in list order, and the first failure ends the loop.
     */
    public void DoActionPushMap(final String nickName,long startPos)
    {
        if(nickName != null)
        {
            Runnable r = new Runnable() 
            {
                @Override  
                public void run() 
                {
                    MeLog.d(TAG, "===DO ACTION: send map"); 
                    for (int i = 0; i < mMapFiles.size(); i++) 
                    {
                        PackageVO temp = mMapFiles.get(i);
                        if(temp.getNickName().equals(nickName))
                        {
                            String request = packCommand(temp);
                            if(request==null)
                            {
                                MeLog.d("CARBOX","=== pcak command failed=== ");
                                break;
                            }
                            int res = DoActionMapUpdate(temp.getFullName(),request);
                            if(res!=0)
                            {
                                MeLog.e(TAG,"=== send file error !!!===");
                                return;
                            }
                        }
                    }
                }  
            };
            new Thread(r).start();
        }
    }

    /**
     * Sends the request and reads a JSON reply; only cmdId "0" with success "true" starts the
     * transfer, which resumes from the "lastpos" offset given by the car. It returns 0 on success
     * and -1 otherwise.
     */
    public int DoActionMapUpdate(String filename, String request)
    {
        MeLog.d(TAG, "===DO ACTION: send map: "+filename);
        if(mCar!=null)
        {
            MeLog.d(TAG,"=== send file request: "+request);
            BaseClientSocket.sendResponse response = BaseClientSocket.sendAndRecvReserve(request);
            if(response == null)
            {
                MeLog.d(TAG,"=== send command and recv response failed!!");
                return -1;
            }
            JSONObject jsonObj = Parser.asJSONObject(response.respStr);
            String cmdID = Parser.getRawString("cmdId", jsonObj);
            String respCode = Parser.getRawString("success", jsonObj);
            String respMsg = Parser.getRawString("message", jsonObj);
            long start = Parser.getLong("lastpos", jsonObj);
            if(cmdID.equals("0"))
            {
                if(respCode.equals("true"))
                {
                    Message msg = new Message();
                    // The result is reported to the handler as a push-failed or push-succeeded
                    // message as well as through the return value.
                    if(transportFileToCar(Constant.FILE_MAP_PATH+filename,start,response,null)!=0)
                    {
                        msg.what = Constant.HANDLER_PUSH_FILE_FAILED;
                        mSelfHandler.sendMessage(msg);
                        return -1;
                    }
                    msg.what = Constant.HANDLER_PUSH_FILE_SUCCESS;
                    mSelfHandler.sendMessage(msg);
                    return 0;
                }
            }
            else 
            {
                MeLog.i("","it's not command that to do may action");
            } 
        }
        return -1;
    }
    
    /**
     * Called on the handler thread; it refreshes the child's local update state, hands over the
     * current groups, then posts mUpdateThread so notifyChanged runs after this message completes.
     */
    private void toUpdateDisplay()
    {
        Log.d(TAG, "toUpdateDisplay()>>>>>>");
        if(mfragmentID == Constant.FRAGMENT_ID_APP)
        {
            mManagerFragment.refreshLocalUpdate();
            toDisplayApp();
        }else{
            MeLog.d(TAG,"===can't recognize fragment ID===");
        }

        if(mSelfHandler != null)
        {
            mSelfHandler.post(mUpdateThread);
        }
    }

    private void toDisplayApp()
    {
        // Data is handed over only once the car link has been injected through setContext.
        if(mCar!=null)
        {
            mManagerFragment.setDataSource(childrenData);
        }
    }

    /**
     * Returns 0 once the file exists and sendAppFileEx has returned; progress and completion come
     * from that helper through the given handler.
     */
    public int transportAppToCar(String filepath,long startindex,BaseClientSocket.sendResponse session,AppSoft vo,Handler handler)
    {
        if(filepath!=null && FileUtil.isFileExist(filepath))
        {
            FileHelper.sendAppFileEx(filepath,startindex,session,handler,vo);
            return 0;
        }else{
            MeLog.e(TAG, "### parameter is error");
            return -1;
        }
    }

    /**
     * Same check as transportAppToCar, but for a plain file; a null path or missing file returns
     * -1 without sending.
     */
    public int transportFileToCar(String filepath,long startindex,BaseClientSocket.sendResponse session,Handler handler)
    {
        if(filepath!=null && FileUtil.isFileExist(filepath))
        {
            FileHelper.sendFileEx(filepath, startindex, session, handler);
            return 0;
        }else{
            MeLog.e(TAG, "### parameter is error");
            return -1;
        }
    }

    /**
     * Groups map subtypes into display nicknames: both route subtypes give "road", both POI
     * subtypes give "poi", and any other subtype gives null.
     */
    private String subTypeCovert(int subtype)
    {
        String res = null;
        switch(subtype)
        {
        case Constant.SUBTYPE_MAP_ROUT_ROAD:
        case Constant.SUBTYPE_MAP_ROUT_7:
            res = "road";
            break;
        case Constant.SUBTYPE_MAP_EEYE:
            res = "eeye";
            break;
        case Constant.SUBTYPE_MAP_POI_DISPLAY:
        case Constant.SUBTYPE_MAP_POI_PLUG:
            res = "poi";
            break;
        default:
            MeLog.e(TAG, "===can't recognize map subtype===");
            break;
        }
        return res;
    }

    public boolean compareVer(String v1, String v2)
    {
        
        return true;        
    }  

    public void showShortToast(String message){
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Set in setContext and handed to the child fragment; app push start and stop go through it.
     */
    private MyDownloadManager mDownloadSysManager = null;
    /**
     * Group ids for AppSoft entries, equal to each group's index in childrenData.
     */
    private static final int TYPE_MODEL = 0;
    private static final int TYPE_APP = 1;
    private static final int TYPE_AUDIO = 2;

    
}
