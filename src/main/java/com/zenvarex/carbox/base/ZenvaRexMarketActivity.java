/*
 * Hosts a store screen with four tabs (apps, car models, audio, FM), each a child fragment placed
 * in the market_content frame and switched by hiding and showing. Every child gets the same
 * Handler, and the children and download threads report back through it. List results swap the
 * spinner layout for the content frame. Download reports update progress rows and, once the
 * received size equals the total, mark the item downloaded in StroeProvider. The search box
 * belongs to the host activity, and its text goes to whichever tab is current.
 */
package com.zenvarex.carbox.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.customWidget.CustomEditText;
import com.zenvarex.carbox.fragment.FragmentMarketApp;
import com.zenvarex.carbox.fragment.FragmentMarketAudio;
import com.zenvarex.carbox.fragment.FragmentMarketFM;
import com.zenvarex.carbox.fragment.FragmentMarketModel;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.StroeProvider;
import com.zenvarex.carbox.vo.CarModel;
import com.zenvarex.carbox.vo.PackageVO;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as click listener for the four tabs and the refresh button, and as focus listener for the
 * host's search box.
 */
public class ZenvaRexMarketActivity extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
	private final String TAG = "ZenvaRexMarketActivity";
	private Context mContext = null;
	/**
	 * Host activity, cast in onCreateView; used to forward search-box focus and to set the search
	 * hint for each tab.
	 */
	TableBaseActivity activity = null;
	private Button mConnStatus = null;
	ListView mListView = null;
	private TextView mFmStoreTab = null,  mAppStoreTab = null, mModelStoreTab = null,mAudioStoreTab = null;
	/**
	 * Tab last selected, starting as the app tab in init; Watcher compares it by reference to pick
	 * which child runs a search.
	 */
	private Fragment mCurrentFragment = null;
	private FragmentMarketApp mFragApp = null;
	private FragmentMarketModel mFragModel = null;
	private FragmentMarketAudio mFragAudio = null;
	private FragmentMarketFM    mFragFm = null;
	private FrameLayout mFrameLayout = null;
	private LinearLayout mWaitLayout = null;
	private CustomEditText mEditText = null;
	private Button mRefreshBtn = null;
	/**
	 * Base folder for downloaded apps; a finished app's mApkPath is this folder plus "/" plus the
	 * file name taken from its URL.
	 */
	private File downLoadDir = new File(Constant.FILE_APP_PATH);
	/**
	 * Holds the last page received by HANDLER_SHOW_MORE; each such message replaces it rather than
	 * adding to it.
	 */
	private ArrayList<PackageVO> mList = new ArrayList<PackageVO>();
	
	
	// Handles list loading results and download progress from the store fragments
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.HANDLER_UPDATE_LOADTEXT: {
				PackageVO vo = (PackageVO)msg.obj;
				vo.getLoadText().setText(vo.getLoadTextMessage());
				MeLog.d(TAG, vo.getLoadTextMessage());
				this.removeMessages(29);
				break;
			}

			// Full list arrived: hide the spinner, reveal the frame and hand the list to the app
			// tab. Removing pending HANDLER_SHOW_LIST messages afterwards drops any other list
			// queued behind this one, so the first one queued wins.
			case Constant.HANDLER_SHOW_LIST:
				
				mWaitLayout.setVisibility(View.GONE);
				if (!mFrameLayout.isShown()) {
					mFrameLayout.setVisibility(View.VISIBLE);
				}
				ArrayList<PackageVO> pkgList = (ArrayList<PackageVO>)msg.obj;
				mFragApp.setListData(pkgList);
				mFragApp.showUpdateList();
				this.removeMessages(Constant.HANDLER_SHOW_LIST);
				break;

			// Unlike the empty case, a network error hides the content frame as well as the
			// spinner before the app tab and the toast report it.
			case Constant.HANDLER_NETWORK_ERROR:
				mWaitLayout.setVisibility(View.GONE);
				if (mFrameLayout.isShown()) {
					mFrameLayout.setVisibility(View.GONE);
				}
				mFragApp.processNetworkError();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;

			case Constant.HANDLER_EMPTY_DATA:
				mWaitLayout.setVisibility(View.GONE);
				Toast.makeText(mContext, R.string.not_find_app, Toast.LENGTH_SHORT).show();
				mFragApp.processEmptyList();
				this.removeMessages(Constant.HANDLER_EMPTY_DATA);
				break;

			// The page is added only when it is non-null and non-empty, but showMoreList runs in
			// every case, including a null or empty page.
			case Constant.HANDLER_SHOW_MORE:
				mList=(ArrayList<PackageVO>) msg.obj;
				if (null != mList && mList.size() > 0) {
					mFragApp.addListData(mList);
				}
				mFragApp.showMoreList();
				break;

			case Constant.HANDLER_DOWNLOAD_APP_SUCCESS:
			    // Payload is the PackageVO being fetched; arg2 and the "size" extra go to the app
			    // tab's updateView.
			    PackageVO appSoft = (PackageVO)msg.obj;
			    if(appSoft == null){
			        MeLog.d(TAG, "=== appSoft is null");
			        break;
			    }
			    // A report with a newer one of the same download queued behind it is skipped, so
			    // the last one, the completion report, is always handled.
			    if (hasMessages(Constant.HANDLER_DOWNLOAD_APP_SUCCESS, appSoft))
			        break;
			    // A missing "size" key reads as 0, since Bundle.getInt defaults to it. The count
			    // is stored on the item itself as well as drawn in the row.
			    int size = msg.getData().getInt("size");
			    appSoft.mDownloadSize = size;
			    mFragApp.updateView(msg.arg2, size, (int)appSoft.getSize());
		        MeLog.d(TAG, "=== download size: "+size+" ,total size: "+appSoft.getSize());
			    // Completion needs exact equality: for a 2048-byte app, reports of 1024 and 2047
			    // only move the bar, and the report of 2048 runs the block below. A count that
			    // overshoots the total never matches.
			    if(size == appSoft.getSize()){
			        appSoft.mApkPath = downLoadDir.getAbsolutePath()+"/"+Download.getFileName(appSoft.getApkURL());
					try {
					    String text = getResources().getString(R.string.subtitle_text_app)+appSoft.getNickName()+getResources().getString(R.string.download_complete);
						Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
						// Status is set before saving so the stored record carries the downloaded
						// state.
						appSoft.mDownloadStatus = Constant.SOFT_STATUS_DOWNLOADED;
						StroeProvider.insertOrUpdateAppStore(mContext, appSoft);
						// A non-numeric app ID makes parseInt throw. That is caught below, after
						// insertOrUpdateAppStore has already stored the record.
						StroeProvider.updateTBStatus(mContext, Integer.parseInt(appSoft.getAppID()), appSoft.mDownloadStatus);
                	} catch (Exception e) {
            		    e.printStackTrace();
            	    }	
			    }
				break;
			// Progress pings are only drained: queued duplicates are removed and nothing is drawn.
			case Constant.HANDLER_SHOW_LIST_PROGRESS:
			    this.removeMessages(Constant.HANDLER_SHOW_LIST_PROGRESS);
			    break;
			// No list travels in this message; the model tab redraws from its own state after the
			// frame is revealed.
			case Constant.HANDLER_SHOW_MODEL_LIST:
			    mWaitLayout.setVisibility(View.GONE);
			    if (!mFrameLayout.isShown()) {
					mFrameLayout.setVisibility(View.VISIBLE);
				}
			    mFragModel.showUpdateList();
			    this.removeMessages(Constant.HANDLER_SHOW_MODEL_LIST);
			    break;
			// An empty model result hides the spinner but leaves the frame as it was.
			case Constant.HANDLER_SHOW_MODEL_EMPTY:
			    mWaitLayout.setVisibility(View.GONE);
			    mFragModel.showUpdateList();
			    this.removeMessages(Constant.HANDLER_SHOW_MODEL_EMPTY);
			    break;
			case Constant.HANDLER_DOWNLOAD_MODEL_SUCCESS:
			    CarModel modelfile = (CarModel)msg.obj;
			    if(modelfile == null){
			        MeLog.d(TAG, "=== appSoft is null");
			        break;
			    }
			    // hasMessages matches the payload by reference, so only queued reports for this
			    // same CarModel instance cause a skip.
			    if (hasMessages(Constant.HANDLER_DOWNLOAD_MODEL_SUCCESS, modelfile))
			        break;
			    int sizemodel = msg.getData().getInt("size");
			    modelfile.downloadSize = sizemodel;
			    mFragModel.updateView(msg.arg2, sizemodel, (int)modelfile.filesize);
		        MeLog.d(TAG, "=== download size: "+sizemodel+" ,total size: "+modelfile.filesize);
			    // filesize is narrowed to int here and in updateView; a value above
			    // Integer.MAX_VALUE wraps and then can never equal the int count.
			    if(sizemodel == (int)modelfile.filesize){
					try {
					    String text = getResources().getString(R.string.model)+modelfile.nameStringChinese+getResources().getString(R.string.download_complete);
						Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
						modelfile.downloadStatus = Constant.SOFT_STATUS_DOWNLOADED;
						StroeProvider.insertOrUpdateModelStore(mContext, modelfile);
						StroeProvider.updateTBStatus(mContext, modelfile.carid, modelfile.downloadStatus);
                	} catch (Exception e) {
            		    e.printStackTrace();
            	    }	
			    }
			    break;
			// Audio downloads follow the model path step for step, using the audio tab and
			// insertOrUpdateAudioStore.
			case Constant.HANDLER_DOWNLOAD_AUDIO_SUCCESS:
			    CarModel audiofile = (CarModel)msg.obj;
			    if(audiofile == null){
			        Log.d(TAG, "=== appSoft is null");
			        break;
			    }
			    if (hasMessages(Constant.HANDLER_DOWNLOAD_AUDIO_SUCCESS, audiofile))
			        break;
			    int sizeaudio = msg.getData().getInt("size");
			    audiofile.downloadSize = sizeaudio;
			    mFragAudio.updateView(msg.arg2, sizeaudio, (int)audiofile.filesize);
		        Log.d(TAG, "=== download size: "+sizeaudio+" ,total size: "+audiofile.filesize);
			    if(sizeaudio == (int)audiofile.filesize){
					try {
					    String text = getResources().getString(R.string.audio)+audiofile.soundName+getResources().getString(R.string.download_complete);
						Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
						audiofile.downloadStatus = Constant.SOFT_STATUS_DOWNLOADED;
						StroeProvider.insertOrUpdateAudioStore(mContext, audiofile);
						StroeProvider.updateTBStatus(mContext, audiofile.carid, audiofile.downloadStatus);
                	} catch (Exception e) {
            		    e.printStackTrace();
            	    }	
			    }
			    break;
			// Audio list ready or empty: same handling as the model cases.
			case Constant.HANDLER_SHOW_AUDIO_LIST:
			    mWaitLayout.setVisibility(View.GONE);
			    if (!mFrameLayout.isShown()) {
					mFrameLayout.setVisibility(View.VISIBLE);
				}
			    mFragAudio.showUpdateList();
			    this.removeMessages(Constant.HANDLER_SHOW_AUDIO_LIST);
			    break;
			case Constant.HANDLER_SHOW_AUDIO_EMPTY:
			    mWaitLayout.setVisibility(View.GONE);
			    mFragAudio.showUpdateList();
			    this.removeMessages(Constant.HANDLER_SHOW_AUDIO_EMPTY);
			    break;
			default:
				break;
			}
		}
	};
	
    /**
     * Each tab branch builds one transaction. It adds the child if not yet added, hides the other
     * three and shows the chosen one. It then restyles all four tabs and sets the host's search
     * hint. The app branch never adds its child because init always does, and it commits with
     * commit() while the others use commitAllowingStateLoss().
     */
    @Override
	public void onClick(View v) {
        Intent intent = new Intent();
        FragmentManager fm = null;
	switch (v.getId()) {
	case R.id.fm_store_tab:
	    fm=getFragmentManager();
	    FragmentTransaction transaction0 = fm.beginTransaction();
	    if(!mFragFm.isAdded()){
		transaction0.add(R.id.market_content, mFragFm);
	    }
	    transaction0.hide(mFragApp);
	    transaction0.hide(mFragModel);
	    transaction0.hide(mFragAudio);
	    // isVisible is false for a child added in this same transaction, since it is not yet added
	    // when checked, so show is queued for it too.
	    if(!mFragFm.isVisible()){
		transaction0.show(mFragFm);
	    }
	    transaction0.commitAllowingStateLoss();
	    mCurrentFragment = mFragFm;
	    mFmStoreTab.setBackgroundResource(R.drawable.tab_left_on);
	    mAppStoreTab.setBackgroundResource(R.drawable.tab_middle_off);
	    mModelStoreTab.setBackgroundResource(R.drawable.tab_middle_off);
	    mAudioStoreTab.setBackgroundResource(R.drawable.tab_right_off);
	    mFmStoreTab.setTextColor(getResources().getColor(R.color.white));
	    mModelStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
	    mAppStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
	    mAudioStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
	    activity.setSearchContext(mContext.getResources().getString(R.string.search_fm));
	    break;
	case R.id.app_store_tab:
		fm=getFragmentManager();
		FragmentTransaction transaction1 = fm.beginTransaction();
		transaction1.hide(mFragModel);
		transaction1.hide(mFragFm);
		transaction1.hide(mFragAudio);
		if(!mFragApp.isVisible()){
		    transaction1.show(mFragApp);
		}
		transaction1.commit();
		mCurrentFragment = mFragApp;
		mFmStoreTab.setBackgroundResource(R.drawable.tab_left_off);
		mAppStoreTab.setBackgroundResource(R.drawable.title_left_on);
		mModelStoreTab.setBackgroundResource(R.drawable.title_middle_off);
		mAudioStoreTab.setBackgroundResource(R.drawable.title_right_off);
		mFmStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
		mModelStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
		mAppStoreTab.setTextColor(getResources().getColor(R.color.white));
		mAudioStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
		activity.setSearchContext(mContext.getResources().getString(R.string.search_app));
		break;
	case R.id.model_store_tab:
	    fm=getFragmentManager();
		FragmentTransaction transaction2 = fm.beginTransaction();
		if(!mFragModel.isAdded()) {
		    transaction2.add(R.id.market_content, mFragModel);
		}
		transaction2.hide(mFragApp);
		transaction2.hide(mFragFm);
		transaction2.hide(mFragAudio);
		if(!mFragModel.isVisible()){
		    transaction2.show(mFragModel);
		}
		transaction2.commitAllowingStateLoss();
		mCurrentFragment = mFragModel;
		mFmStoreTab.setBackgroundResource(R.drawable.tab_left_off);
		mAppStoreTab.setBackgroundResource(R.drawable.title_left_off);
	    mModelStoreTab.setBackgroundResource(R.drawable.title_middle_on);
	    mAudioStoreTab.setBackgroundResource(R.drawable.title_right_off);
	    mFmStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
	    mModelStoreTab.setTextColor(getResources().getColor(R.color.white));
	    mAppStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
	    mAudioStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
	    activity.setSearchContext(mContext.getResources().getString(R.string.search_model));
	    break;
	case R.id.audio_store_tab:
	    fm=getFragmentManager();
	    FragmentTransaction transaction3 = fm.beginTransaction();
	    if(!mFragAudio.isAdded()){
		transaction3.add(R.id.market_content, mFragAudio);
	    }
	    transaction3.hide(mFragApp);
	    transaction3.hide(mFragFm);
	    transaction3.hide(mFragModel);
	    if(!mFragAudio.isVisible()){
		transaction3.show(mFragAudio);
	    }
	    transaction3.commitAllowingStateLoss();
	    mCurrentFragment = mFragAudio;
	    mFmStoreTab.setBackgroundResource(R.drawable.tab_left_off);
	    mAppStoreTab.setBackgroundResource(R.drawable.title_left_off);
	    mModelStoreTab.setBackgroundResource(R.drawable.title_middle_off);
	    mAudioStoreTab.setBackgroundResource(R.drawable.title_right_on);
	    mFmStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
	    mModelStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
	    mAppStoreTab.setTextColor(getResources().getColor(R.color.dark_gray));
	    mAudioStoreTab.setTextColor(getResources().getColor(R.color.white));
	    activity.setSearchContext(mContext.getResources().getString(R.string.search_audio));
	    break;
	// Refresh reaches the app and model tabs every time and the audio tab only once it has been
	// added; the FM tab is not refreshed.
	case R.id.btn_refresh_store:
	    mFragApp.onBtnRefresh();
	    mFragModel.onBtnRefresh();
	    if(mFragAudio.isAdded()){
		mFragAudio.onBtnRefresh();
	    }
	    break;
	default:
		break;
	}	
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// mContext and activity must be set before init, which passes mContext to each child. The host
	// has to be a TableBaseActivity, or the cast throws ClassCastException.
	View v = inflater.inflate(R.layout.market, container, false);
	mContext = getActivity();
	activity = (TableBaseActivity)getActivity();
	init(v);
	return v;
    }
	
    /**
     * Starts with the content frame hidden and the spinner shown; list, empty or error messages on
     * the handler later hide the spinner. The search box is looked up in the host activity's view
     * tree, not in this fragment's layout.
     */
    private void init (View v) {
	mFrameLayout = (FrameLayout)v.findViewById(R.id.market_content);
	mFrameLayout.setVisibility(View.GONE);
	mWaitLayout = (LinearLayout)v.findViewById(R.id.layoutProgress);
	mWaitLayout.setVisibility(View.VISIBLE);
	mRefreshBtn = (Button)v.findViewById(R.id.btn_refresh_store);
	mRefreshBtn.setOnClickListener(this);
	mFmStoreTab = (TextView)v.findViewById(R.id.fm_store_tab);
	mAppStoreTab = (TextView) v.findViewById(R.id.app_store_tab);
	mModelStoreTab = (TextView) v.findViewById(R.id.model_store_tab);
	mAudioStoreTab = (TextView)v.findViewById(R.id.audio_store_tab);
	mFmStoreTab.setOnClickListener(this);
	mModelStoreTab.setOnClickListener(this);
	mAppStoreTab.setOnClickListener(this);
	mAudioStoreTab.setOnClickListener(this);
	mEditText = (CustomEditText)getActivity().findViewById(R.id.search);
	mEditText.setOnFocusChangeListener(this);
	mEditText.addTextChangedListener(new Watcher());
		
	// Only the app tab also receives a reference to this fragment; the others get just the context
	// and the shared handler.
	mFragApp = new FragmentMarketApp();
	mFragApp.setContext(mContext, mHandler, this);
	mFragModel = new FragmentMarketModel();
	mFragModel.setContext(mContext, mHandler);
	mFragAudio = new FragmentMarketAudio();
	mFragAudio.setContext(mContext, mHandler);
	mFragFm = new FragmentMarketFM();
	mFragFm.setContext(mContext, mHandler);
	FragmentManager fm = getFragmentManager();
	FragmentTransaction transaction = fm.beginTransaction();
	// The model tab goes in hidden and the app tab visible, in one transaction put on the back
	// stack; FM and audio are added on their first tab click.
	if(!mFragModel.isAdded()){
	    transaction.add(R.id.market_content, mFragModel);
	    transaction.hide(mFragModel);
	}
	transaction.add(R.id.market_content, mFragApp);
	transaction.addToBackStack(null);
	transaction.commit();
	mCurrentFragment = mFragApp;
		

    }
	
    /**
     * Goes on only when both packages are non-null, share at least one subtype bit and have equal
     * full names. For example, subtypes 0b0110 and 0b0100 share a bit and continue, while 0b0010
     * and 0b0100 AND to 0 and return.
     */
    private void updateMapStatus(PackageVO pkgOld, PackageVO pkg) {

	if (pkgOld == null || pkg == null) {
	    return;
	}

	if ((pkg.getSubType() & pkgOld.getSubType()) == 0 || !(pkg.getFullName().equals(pkgOld.getFullName()))) {
	    return;
	}

	String oldVersion = pkgOld.getCurrVersion();
	String newVersion = pkg.getCurrVersion();
	compareMapVersion(oldVersion, newVersion);
	return;
    }

    /**
     * Both versions must split on "-" into exactly three parts, else false; "1-2-" splits into two
     * because trailing empty parts are dropped. Only the third part counts, parsed as an int, so a
     * non-numeric one throws NumberFormatException. The result is false when old is at least new
     * and the texts differ: "1-2-10" vs "1-2-9" gives false, "1-2-3" vs "1-2-4" true, identical
     * texts true, and "1-2-05" vs "1-2-5" false.
     */
    private boolean compareMapVersion(String oldVer, String newVer) {
	boolean status = true;
	String[] oldArry = oldVer.split("-");
	String[] newArry = newVer.split("-");
		
	if (oldArry.length != 3 || newArry.length != 3) {
	    return false;
	}

	int oldVer0 = Integer.parseInt(oldArry[2]);
	int newVer0= Integer.parseInt(newArry[2]);
	if(oldVer0 >= newVer0 && !(oldArry[2].equals(newArry[2]))){
	    status = false;
	}
		
	return status;
    }
	
    /**
     * Starts a new thread per call that runs AccessMarket.DownloadApp with mHandler; a null app is
     * only logged.
     */
    private void doDownloadAppUpdate(final PackageVO app) {
	if (app == null) {
	    MeLog.e(TAG, "===app is not valid===");
	} else {
	    Runnable download = new Runnable() {
		@Override
		public void run() {
					AccessMarket.DownloadApp(mHandler, app);
		}
	    };
	    new Thread(download).start();
	}
	    
	return;
    }
	
    /**
     * Expects the download button, whose tag holds the PackageVO to fetch; other views, or a
     * button with no tag, do nothing. btn keeps the last button clicked.
     */
    View.OnClickListener downloadClicklistener = new View.OnClickListener() {
	Button btn = null;
		
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.btdownload:
	  	btn = (Button)v;
		PackageVO app = (PackageVO)btn.getTag();
		if (app != null) {
		    doDownloadAppUpdate(app);
		}
		break;
	    }
		}
    };

    /**
     * Search-box focus is handled entirely by the host activity.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
	activity.onFocusChange(v, hasFocus);
    }

    /**
     * Each edit sends the whole current text to the search of the current tab. The FM tab has no
     * branch, so typing while it is shown starts no search.
     */
    class Watcher implements TextWatcher{
	@Override
	public void afterTextChanged(Editable s) {
	    if(s.toString()!=null){
		Log.d(TAG, mCurrentFragment+"  search content : "+s.toString());
		if(mCurrentFragment == mFragApp){
		    mFragApp.getAllAppList(s.toString());
		}else if(mCurrentFragment == mFragModel){
		    mFragModel.getAllModelList(s.toString());
		}
		else if(mCurrentFragment == mFragAudio){
		    mFragAudio.getAllAudioList(s.toString());
		}
	    }
	}

	/**
	 * The other two callbacks are required by TextWatcher and do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	    
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
		int count) {
	    
	}
    }
}
