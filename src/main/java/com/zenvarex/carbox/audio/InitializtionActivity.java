/*
 * Android screen that reads an audio-settings snapshot from a connected unit and shows it on four
 * tabs: three pages of bit switches, attenuation sliders and mode spinners, and an equalizer page
 * of hex text fields. Each single edit is pushed back as soon as it is made. onCreate looks up the
 * widgets and registers this activity as their listener, then a worker thread fetches the snapshot
 * and posts message 1. The handler stores the snapshot in mInitParam and copies its values into
 * per-page integer lists, which both refill the widgets when a page opens and record the last
 * value sent, so listeners only call sendInitParams on a real change. sendInitParams writes the
 * value to a params file and hands it to an AppUpdater push, or shows a toast on the PLATFORM_S200
 * platform, and Return passes the edited mInitParam back as the activity result.
 */
package com.zenvarex.carbox.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.base.AppUpdater;
import com.zenvarex.carbox.base.CarBoxApplication;
import com.zenvarex.carbox.base.MyCarbox;
import com.zenvarex.carbox.customWidget.VerticalSeekBar;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.AudioParams;
import com.zenvarex.carboxlink.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click, check, seek-bar and spinner listener, so onClick,
 * onCheckedChanged, onProgressChanged and onItemSelected each dispatch on the widget id for the
 * controls that report to them.
 */
public class InitializtionActivity extends Activity implements
		View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Replaced on the worker thread by the result of GetAudioAdjustInfo; the handler reads it only
	 * after message 1 is posted, which happens after that assignment, so it never sees the
	 * placeholder built in onCreate.
	 */
	AudioModel audio;
	private Context mContext;
	private SharedPreferences mPreferences;
	/**
	 * Set once in onCreate from the "platform" preference. When true, sendInitParams shows a toast
	 * instead of pushing, while the listeners still update the caches and mInitParam, so the edit
	 * is kept locally and returned on Return.
	 */
	private boolean isS200Platform = false;

	private TextView mReturnBtn;
	private TextView mReg1Btn;
	private TextView mReg2Btn;
	private TextView mReg3Btn;
	private TextView mEqualizerBtn;
	/**
	 * Underline bars under the four top tabs; the selected tab's bar takes titlebar_color and the
	 * other three turn white.
	 */
	private ImageView mReg1Line;
	private ImageView mReg2Line;
	private ImageView mReg3Line;
	private ImageView mEqualizerLine;
	/**
	 * Sub-tab buttons: CONT01..CONT04 switch the REG1 page, CONT05 and ATT the REG2 page, CONT0E
	 * and CONT0F the REG3 page; each click shows one layout, hides its siblings and refills it
	 * from the cache.
	 */
	private TextView	mCont0FBtn;
	private TextView	mCont0EBtn;
	private RelativeLayout	mReg3Layout;
	private RelativeLayout	mCont0ELayout;
	private RelativeLayout	mCont0FLayout;
	private TextView 		mAttControlBtn;
	private RelativeLayout 	mReg2Layout;
	private RelativeLayout 	mReg1Layout;
	private RelativeLayout 	mCont05Layout;
	private LinearLayout 	mEqualizerLayout;
	private LinearLayout 	mAttControlLayout;
	private TextView 		mCont05Btn;
	private TextView 		mCont01Btn;
	private TextView 		mCont02Btn;
	private TextView 		mCont03Btn;
	private TextView 		mCont04Btn;
	private LinearLayout mCont01Layout;
	private RelativeLayout mCont02Layout;
	private RelativeLayout mCont03Layout;
	private RelativeLayout mCont04Layout;
	/**
	 * Radio pairs follow one rule throughout: the Y button stands for value 0 and its N twin for
	 * value 1 in the matching cache entry. CONT01 has five rows, D4 down to D0, at cache indexes
	 * 0..4.
	 */
	private RadioButton mCont01D4Y;
	private RadioButton mCont01D4N;
	private RadioButton mCont01D3Y;
	private RadioButton mCont01D3N;
	private RadioButton mCont01D2Y;
	private RadioButton mCont01D2N;
	private RadioButton mCont01D1Y;
	private RadioButton mCont01D1N;
	private RadioButton mCont01D0Y;
	private RadioButton mCont01D0N;
	/**
	 * Seven CONT02 rows, D7..D3 then D1 and D0, at cache indexes 0..6; there is no D2 row on this
	 * page.
	 */
	private RadioButton mCont02D7Y;
	private RadioButton mCont02D7N;
	private RadioButton mCont02D6Y;
	private RadioButton mCont02D6N;
	private RadioButton mCont02D5Y;
	private RadioButton mCont02D5N;
	private RadioButton mCont02D4Y;
	private RadioButton mCont02D4N;
	private RadioButton mCont02D3Y;
	private RadioButton mCont02D3N;
	private RadioButton mCont02D1Y;
	private RadioButton mCont02D1N;
	private RadioButton mCont02D0Y;
	private RadioButton mCont02D0N;
	/**
	 * The four upper CONT03 rows, D7..D4, are 0/1 mute values at cache indexes 0..3.
	 */
	private RadioButton mCont03D7Y;
	private RadioButton mCont03D7N;
	private RadioButton mCont03D6Y;
	private RadioButton mCont03D6N;
	private RadioButton mCont03D5Y;
	private RadioButton mCont03D5N;
	private RadioButton mCont03D4Y;
	private RadioButton mCont03D4N;
	/**
	 * These boxes act as one-of-four groups, each holding a single value 0..3: D3Y, D3N, D2Y, D2N
	 * give idif4 = 0, 1, 2, 3, and D1Y, D1N, D0Y, D0N give idif the same way. Only one box per
	 * group is meant to be checked, which onCheckedChanged keeps up by hand.
	 */
	private CheckBox mCont03D3YBox;
	private CheckBox mCont03D3NBox;
	private CheckBox mCont03D2YBox;
	private CheckBox mCont03D2NBox;
	private CheckBox mCont03D1YBox;
	private CheckBox mCont03D1NBox;
	private CheckBox mCont03D0YBox;
	private CheckBox mCont03D0NBox;
	/**
	 * CONT04 rows D7 and D6 are plain 0/1 values, lrck and brck, at cache indexes 0 and 1.
	 */
	private RadioButton mCont04D7Y;
	private RadioButton mCont04D7N;
	private RadioButton mCont04D6Y;
	private RadioButton mCont04D6N;
	/**
	 * Three-way groups for values 0..2: D5Y, D5N, D4Y hold mcko, D3Y, D3N, D2Y hold do2, and D1Y,
	 * D1N, D0Y hold do1.
	 */
	private CheckBox mCont04D5YBox;
	private CheckBox mCont04D5NBox;
	private CheckBox mCont04D4YBox;
	private CheckBox mCont04D4NBox;
	private CheckBox mCont04D3YBox;
	private CheckBox mCont04D3NBox;
	private CheckBox mCont04D2YBox;
	private CheckBox mCont04D2NBox;
	private CheckBox mCont04D1YBox;
	private CheckBox mCont04D1NBox;
	private CheckBox mCont04D0YBox;
	private CheckBox mCont04D0NBox;

	/**
	 * CONT05 holds sel1 as a three-way group (D3Y, D3N, D2Y for 0..2) and sel0 as a four-way group
	 * (D1Y, D1N, D0Y, D0N for 0..3).
	 */
	private CheckBox mCont05D3Y;
	private CheckBox mCont05D3N;
	private CheckBox mCont05D2Y;
	private CheckBox mCont05D2N;
	private CheckBox mCont05D1Y;
	private CheckBox mCont05D1N;
	private CheckBox mCont05D0Y;
	private CheckBox mCont05D0N;
	/**
	 * Labels beside the attenuation bars; their text always comes from getSeekbarValue, so they
	 * read in half steps or "Mute".
	 */
	private TextView mLout1Value;
	private TextView mRout1Value;
	private TextView mLout2Value;
	private TextView mRout2Value;
	private TextView mLout3Value;
	private TextView mRout3Value;
	private TextView mMonolValue;
	private TextView mMonorValue;
	/**
	 * Each plus or minus image moves its bar by exactly one progress unit through onClick.
	 */
	private ImageView mLout1Plus;
	private ImageView mLout1Minus;
	private ImageView mRout1Plus;
	private ImageView mRout1Minus;
	private ImageView mLout2Plus;
	private ImageView mLout2Minus;
	private ImageView mRout2Plus;
	private ImageView mRout2Minus;
	private ImageView mLout3Plus;
	private ImageView mLout3Minus;
	private ImageView mRout3Plus;
	private ImageView mRout3Minus;
	private ImageView mMonolPlus;
	private ImageView mMonolMinus;
	private ImageView mMonorPlus;
	private ImageView mMonorMinus;
	/**
	 * The bars hold the attenuation inverted: the stored value is 255 minus the progress, so a
	 * higher bar means a smaller stored number.
	 */
	private VerticalSeekBar mLout1Seekbar;
	private VerticalSeekBar mRout1Seekbar;
	private VerticalSeekBar mLout2Seekbar;
	private VerticalSeekBar mRout2Seekbar;
	private VerticalSeekBar mLout3Seekbar;
	private VerticalSeekBar mRout3Seekbar;
	private VerticalSeekBar mMonolSeekbar;
	private VerticalSeekBar mMonorSeekbar;
	/**
	 * Shows the four modes labels; the chosen position 0..3 is stored unchanged as sw5 at cache
	 * index 0.
	 */
	private Spinner mCont0eSpinner;
	/**
	 * CONT0E rows: D4 radios for sw4, the four-way D3/D2 boxes for sw3, D1 radios for sw2 and D0
	 * radios for sw1, at cache indexes 1..4.
	 */
	private RadioButton mCont0eD4Y;
	private RadioButton mCont0eD4N;
	private CheckBox mCont0eD3Y;
	private CheckBox mCont0eD3N;
	private CheckBox mCont0eD2Y;
	private CheckBox mCont0eD2N;
	private RadioButton mCont0eD1Y;
	private RadioButton mCont0eD1N;
	private RadioButton mCont0eD0Y;
	private RadioButton mCont0eD0N;
	/**
	 * Captions rewritten by onItemSelected to describe the three switches for the chosen sw5 mode.
	 */
	private TextView mSw5Tv1;
	private TextView mSw5Tv2;
	private TextView mSw5Tv3;
	/**
	 * Its position 0..3 is stored as eqsw at cache index 3, after the three radio rows.
	 */
	private Spinner mCont0fSpinner;
	/**
	 * CONT0F radio rows D4, D3 and D2 map to swsw, rsw and fsw at cache indexes 0..2.
	 */
	private RadioButton mCont0fD4Y;
	private RadioButton mCont0fD4N;
	private RadioButton mCont0fD3Y;
	private RadioButton mCont0fD3N;
	private RadioButton mCont0fD2Y;
	private RadioButton mCont0fD2N;
	private TextView mSw1Tv1;
	private TextView mSw1Tv2;
	/**
	 * Equalizer fields. Each is shown as "0x" plus the hex of its cached value and has its own
	 * Watcher, which sends on every accepted edit.
	 */
	private EditText mLg1;
	private EditText mRg1;
	private EditText mLg2;
	private EditText mRg2;
	private EditText mEqGain1;
	private EditText mEqGain2;
	private EditText mFl;
	private EditText mFr;
	private EditText mRl;
	private EditText mRr;
	private EditText mSwl;
	private EditText mSwr;
	
	/**
	 * mCar is used only from the worker thread in getValueFromCar, for the connection check, the
	 * status poll and the fetch.
	 */
	private CarBoxApplication mApp;
	private MyCarbox mCar;

	/**
	 * Twelve cached equalizer values in this fixed order: lg1, rg1, lg2, rg2, eqGain1, eqGain2,
	 * frontL, frontR, RearL, RearR, swL, swR. Each Watcher branch owns one slot and the grouped
	 * sends also read the slots next to it, so this order must match intData.
	 */
	List<Integer> mEqualizerList = new ArrayList<Integer>();
	
	/**
	 * Null until message 1 arrives. It is the object returned to the caller, so every listener
	 * writes its new value here as well as into its cache list.
	 */
	AudioModel.InitValue mInitParam;
	
	/**
	 * Labels shared by both spinners; the index of a position, not its text, is what gets stored
	 * and sent.
	 */
	String[] modes = {"Mode 1", "Mode 2", "Mode 3", "Mode 4"};
	/**
	 * Rebuilt on every send and left holding only the most recent AppUpdater, under key 0.
	 */
	private Map<Integer, AppUpdater> mAppUpdaters = null;
	
	/**
	 * One cache list per page, filled by intData in a fixed field order. Each list is both the
	 * source for refilling widgets and the last value sent, which lets listeners tell a real
	 * change from a widget being set to the value it already has.
	 */
	List<Integer> mCont01List = new ArrayList<Integer>();
	List<Integer> mCont02List = new ArrayList<Integer>();
	/**
	 * Four 0/1 mute values followed by idif4 and idif, each 0..3.
	 */
	List<Integer> mCont03List = new ArrayList<Integer>();
	List<Integer> mCont04List = new ArrayList<Integer>();
	List<Integer> mCont05List = new ArrayList<Integer>();
	/**
	 * Eight stored attenuation values: lout1, rout1, lout2, rout2, lout3, rout3, monol, monor;
	 * index k pairs with setParamsId(5, 1, k).
	 */
	List<Integer> mATTControlList = new ArrayList<Integer>();
	/**
	 * sw5 from the spinner first, then sw4, sw3, sw2 and sw1.
	 */
	List<Integer> mCont0EList = new ArrayList<Integer>();
	/**
	 * swsw, rsw and fsw, then eqsw from the spinner last.
	 */
	List<Integer> mCont0FList = new ArrayList<Integer>();

	/**
	 * Reassigned for the second spinner, so after initViews it refers only to the CONT0F adapter;
	 * each spinner keeps its own adapter instance.
	 */
	SpinnerAdapter mSpinnerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initViews, which looks up every view by id.
		setContentView(R.layout.initializtion_layout);
		mContext = InitializtionActivity.this;
		// Listeners are attached before any data exists; onClick and onCheckedChanged return early
		// while mInitParam is still null.
		initViews();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(
				mContext.getApplicationContext());
		// A missing "platform" key reads as 1; any value other than PLATFORM_S200 leaves pushing
		// enabled.
		if (mPreferences.getInt("platform", 1) == Constant.PLATFORM_S200) {
			isS200Platform = true;
		} else {
			isS200Platform = false;
		}
		mApp = (CarBoxApplication) this.getApplication();
		// mCar must be set before getValueFromCar starts the worker, which uses it straight away.
		mCar = mApp.getMyCarbox();

		// Placeholder only; the worker overwrites it before posting message 1.
		audio = new AudioModel();
		getValueFromCar();
	}

	/**
	 * Runs the slow fetch off the UI thread and reports back through mHandler, because widgets may
	 * only be changed on the thread that created them.
	 */
	private void getValueFromCar() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				int count = 0;
				boolean status = true;
				// When no car is connected the wait is skipped and GetAudioAdjustInfo is called at
				// once.
				if (mCar.bConnectedCar()) {
					// poll until the system reports ready, at most 8 retries
					while (status) {
						int result = mCar.getSystemStatus();
						// Leaves the loop as soon as getSystemStatus returns 0, or once count
						// reaches 8. That is at most eight 500 ms sleeps, about 4 s, and nine
						// status reads. Running out of retries does not stop the fetch below.
						if (result != 0 && 8 != count) {
							sleep(500);
							count ++;
						} else {
							break;
						}
					}
				}
				// Reached whether or not the status ever became 0.
				audio = mCar.GetAudioAdjustInfo();
				Message msg = new Message();
				// 1 is the only what value mHandler acts on.
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		};

		// No reference to the thread is kept; it runs to the end and then posts to mHandler.
		new Thread(r).start();
	}

	/**
	 * Created along with the activity, so it is bound to the main looper and handleMessage runs on
	 * the UI thread. It is also handed to AppUpdater in sendInitParams, so messages from a push
	 * arrive here too; any what other than 1 is dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// mInitParam is set first because intData reads its later lists from this field,
				// and because the null checks in onClick and onCheckedChanged stop blocking from
				// here on.
				mInitParam = audio.initParam;
				intData(mInitParam);
				// Only the CONT01 page is filled now; the other pages are filled from their caches
				// when their tabs are opened.
				setInitialValue();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Looks up every control and registers this activity, or a Watcher, as its listener. No values
	 * are set here, so the widgets show their layout defaults until the handler and the tab clicks
	 * fill them.
	 */
	private void initViews() {
		mReturnBtn = (TextView) findViewById(R.id.btnReturn);
		mReturnBtn.setOnClickListener(this);
		mReg1Btn = (TextView) findViewById(R.id.reg1);
		mReg2Btn = (TextView) findViewById(R.id.reg2);
		mReg3Btn = (TextView) findViewById(R.id.reg3);
		mEqualizerBtn = (TextView) findViewById(R.id.equalizer);
		mReg1Btn.setOnClickListener(this);
		mReg2Btn.setOnClickListener(this);
		mReg3Btn.setOnClickListener(this);
		mEqualizerBtn.setOnClickListener(this);

		mReg1Line = (ImageView) findViewById(R.id.reg1_line);
		mReg2Line = (ImageView) findViewById(R.id.reg2_line);
		mReg3Line = (ImageView) findViewById(R.id.reg3_line);
		mEqualizerLine = (ImageView) findViewById(R.id.equalizer_line);
		mReg1Layout = (RelativeLayout) findViewById(R.id.reg1_layout);
		mReg2Layout = (RelativeLayout) findViewById(R.id.reg2_layout);
		mReg3Layout = (RelativeLayout) findViewById(R.id.reg3_layout);
		mEqualizerLayout = (LinearLayout) findViewById(R.id.equalzer_layout);

		mCont01Btn = (TextView) findViewById(R.id.btn_cont01);
		mCont02Btn = (TextView) findViewById(R.id.btn_cont02);
		mCont03Btn = (TextView) findViewById(R.id.btn_cont03);
		mCont04Btn = (TextView) findViewById(R.id.btn_cont04);
		mCont05Btn = (TextView) findViewById(R.id.btn_cont05);
		mCont0EBtn = (TextView) findViewById(R.id.btn_cont0e);
		mCont0FBtn = (TextView) findViewById(R.id.btn_cont0f);
		mAttControlBtn = (TextView) findViewById(R.id.btn_att_control);
		mCont01Btn.setOnClickListener(this);
		mCont02Btn.setOnClickListener(this);
		mCont03Btn.setOnClickListener(this);
		mCont04Btn.setOnClickListener(this);
		mCont05Btn.setOnClickListener(this);
		mAttControlBtn.setOnClickListener(this);
		mCont0EBtn.setOnClickListener(this);
		mCont0FBtn.setOnClickListener(this);

		mCont01Layout = (LinearLayout) findViewById(R.id.cont01_layout);
		mCont02Layout = (RelativeLayout) findViewById(R.id.cont02_layout);
		mCont03Layout = (RelativeLayout) findViewById(R.id.cont03_layout);
		mCont04Layout = (RelativeLayout) findViewById(R.id.cont04_layout);
		mCont05Layout = (RelativeLayout) findViewById(R.id.cont05_layout);
		mAttControlLayout = (LinearLayout) findViewById(R.id.att_control_layout);
		mCont0ELayout = (RelativeLayout) findViewById(R.id.cont0e_layout);
		mCont0FLayout = (RelativeLayout) findViewById(R.id.cont0f_layout);

		//REG1-CONT01
		mCont01D4Y = (RadioButton) findViewById(R.id.d4_normal);
		mCont01D4N = (RadioButton) findViewById(R.id.d4_reserved);
		// Both buttons of a pair get the listener; only the one becoming checked acts, since
		// onCheckedChanged ignores unchecks.
		mCont01D4Y.setOnCheckedChangeListener(this);
		mCont01D4N.setOnCheckedChangeListener(this);

		mCont01D3Y = (RadioButton) findViewById(R.id.d3_normal);
		mCont01D3N = (RadioButton) findViewById(R.id.d3_reserved);
		mCont01D3Y.setOnCheckedChangeListener(this);
		mCont01D3N.setOnCheckedChangeListener(this);

		mCont01D2Y = (RadioButton) findViewById(R.id.d2_normal);
		mCont01D2N = (RadioButton) findViewById(R.id.d2_reserved);
		mCont01D2Y.setOnCheckedChangeListener(this);
		mCont01D2N.setOnCheckedChangeListener(this);

		mCont01D1Y = (RadioButton) findViewById(R.id.d1_normal);
		mCont01D1N = (RadioButton) findViewById(R.id.d1_reserved);
		mCont01D1Y.setOnCheckedChangeListener(this);
		mCont01D1N.setOnCheckedChangeListener(this);

		mCont01D0Y = (RadioButton) findViewById(R.id.d0_normal);
		mCont01D0N = (RadioButton) findViewById(R.id.d0_reserved);
		mCont01D0Y.setOnCheckedChangeListener(this);
		mCont01D0N.setOnCheckedChangeListener(this);

		//REG1-CONT02
		mCont02D7Y = (RadioButton) findViewById(R.id.cont02_d7_normal);
		mCont02D7N = (RadioButton) findViewById(R.id.cont02_d7_reserved);
		mCont02D7Y.setOnCheckedChangeListener(this);
		mCont02D7N.setOnCheckedChangeListener(this);

		mCont02D6Y = (RadioButton) findViewById(R.id.cont02_d6_normal);
		mCont02D6N = (RadioButton) findViewById(R.id.cont02_d6_reserved);
		mCont02D6Y.setOnCheckedChangeListener(this);
		mCont02D6N.setOnCheckedChangeListener(this);

		mCont02D5Y = (RadioButton) findViewById(R.id.cont02_d5_normal);
		mCont02D5N = (RadioButton) findViewById(R.id.cont02_d5_reserved);
		mCont02D5Y.setOnCheckedChangeListener(this);
		mCont02D5N.setOnCheckedChangeListener(this);

		mCont02D4Y = (RadioButton) findViewById(R.id.cont02_d4_normal);
		mCont02D4N = (RadioButton) findViewById(R.id.cont02_d4_reserved);
		mCont02D4Y.setOnCheckedChangeListener(this);
		mCont02D4N.setOnCheckedChangeListener(this);

		mCont02D3Y = (RadioButton) findViewById(R.id.cont02_d3_normal);
		mCont02D3N = (RadioButton) findViewById(R.id.cont02_d3_reserved);
		mCont02D3Y.setOnCheckedChangeListener(this);
		mCont02D3N.setOnCheckedChangeListener(this);

		mCont02D1Y = (RadioButton) findViewById(R.id.cont02_d1_normal);
		mCont02D1N = (RadioButton) findViewById(R.id.cont02_d1_reserved);
		mCont02D1Y.setOnCheckedChangeListener(this);
		mCont02D1N.setOnCheckedChangeListener(this);

		mCont02D0Y = (RadioButton) findViewById(R.id.cont02_d0_normal);
		mCont02D0N = (RadioButton) findViewById(R.id.cont02_d0_reserved);
		mCont02D0Y.setOnCheckedChangeListener(this);
		mCont02D0N.setOnCheckedChangeListener(this);

		//REG1-CONT03
		mCont03D7Y = (RadioButton) findViewById(R.id.cont03_d7_normal);
		mCont03D7N = (RadioButton) findViewById(R.id.cont03_d7_reserved);
		mCont03D7Y.setOnCheckedChangeListener(this);
		mCont03D7N.setOnCheckedChangeListener(this);

		mCont03D6Y = (RadioButton) findViewById(R.id.cont03_d6_normal);
		mCont03D6N = (RadioButton) findViewById(R.id.cont03_d6_reserved);
		mCont03D6Y.setOnCheckedChangeListener(this);
		mCont03D6N.setOnCheckedChangeListener(this);

		mCont03D5Y = (RadioButton) findViewById(R.id.cont03_d5_normal);
		mCont03D5N = (RadioButton) findViewById(R.id.cont03_d5_reserved);
		mCont03D5Y.setOnCheckedChangeListener(this);
		mCont03D5N.setOnCheckedChangeListener(this);

		mCont03D4Y = (RadioButton) findViewById(R.id.cont03_d4_normal);
		mCont03D4N = (RadioButton) findViewById(R.id.cont03_d4_reserved);
		mCont03D4Y.setOnCheckedChangeListener(this);
		mCont03D4N.setOnCheckedChangeListener(this);

		// These CONT03 check boxes reuse the _normal/_reserved id naming of the radios above;
		// onCheckedChanged treats each set of four as one group.
		mCont03D3YBox = (CheckBox) findViewById(R.id.cont03_d3_normal);
		mCont03D3NBox = (CheckBox) findViewById(R.id.cont03_d3_reserved);
		mCont03D2YBox = (CheckBox) findViewById(R.id.cont03_d2_normal);
		mCont03D2NBox = (CheckBox) findViewById(R.id.cont03_d2_reserved);
		mCont03D3YBox.setOnCheckedChangeListener(this);
		mCont03D3NBox.setOnCheckedChangeListener(this);
		mCont03D2YBox.setOnCheckedChangeListener(this);
		mCont03D2NBox.setOnCheckedChangeListener(this);

		mCont03D1YBox = (CheckBox) findViewById(R.id.cont03_d1_normal);
		mCont03D1NBox = (CheckBox) findViewById(R.id.cont03_d1_reserved);
		mCont03D0YBox = (CheckBox) findViewById(R.id.cont03_d0_normal);
		mCont03D0NBox = (CheckBox) findViewById(R.id.cont03_d0_reserved);
		mCont03D1YBox.setOnCheckedChangeListener(this);
		mCont03D1NBox.setOnCheckedChangeListener(this);
		mCont03D0YBox.setOnCheckedChangeListener(this);
		mCont03D0NBox.setOnCheckedChangeListener(this);

		// CONT04
		mCont04D7Y = (RadioButton) findViewById(R.id.cont04_d7_normal);
		mCont04D7N = (RadioButton) findViewById(R.id.cont04_d7_reserved);
		mCont04D7Y.setOnCheckedChangeListener(this);
		mCont04D7N.setOnCheckedChangeListener(this);

		mCont04D6Y = (RadioButton) findViewById(R.id.cont04_d6_normal);
		mCont04D6N = (RadioButton) findViewById(R.id.cont04_d6_reserved);
		mCont04D6Y.setOnCheckedChangeListener(this);
		mCont04D6N.setOnCheckedChangeListener(this);

		mCont04D5YBox = (CheckBox) findViewById(R.id.cont04_d5_normal);
		mCont04D5NBox = (CheckBox) findViewById(R.id.cont04_d5_reserved);
		mCont04D4YBox = (CheckBox) findViewById(R.id.cont04_d4_normal);
		mCont04D4NBox = (CheckBox) findViewById(R.id.cont04_d4_reserved);
		mCont04D5YBox.setOnCheckedChangeListener(this);
		mCont04D5NBox.setOnCheckedChangeListener(this);
		mCont04D4YBox.setOnCheckedChangeListener(this);

		mCont04D3YBox = (CheckBox) findViewById(R.id.cont04_d3_normal);
		mCont04D3NBox = (CheckBox) findViewById(R.id.cont04_d3_reserved);
		mCont04D2YBox = (CheckBox) findViewById(R.id.cont04_d2_normal);
		mCont04D2NBox = (CheckBox) findViewById(R.id.cont04_d2_reserved);
		mCont04D3YBox.setOnCheckedChangeListener(this);
		mCont04D3NBox.setOnCheckedChangeListener(this);
		mCont04D2YBox.setOnCheckedChangeListener(this);

		mCont04D1YBox = (CheckBox) findViewById(R.id.cont04_d1_normal);
		mCont04D1NBox = (CheckBox) findViewById(R.id.cont04_d1_reserved);
		mCont04D0YBox = (CheckBox) findViewById(R.id.cont04_d0_normal);
		mCont04D0NBox = (CheckBox) findViewById(R.id.cont04_d0_reserved);
		mCont04D1YBox.setOnCheckedChangeListener(this);
		mCont04D1NBox.setOnCheckedChangeListener(this);
		mCont04D0YBox.setOnCheckedChangeListener(this);

		mCont05D3Y = (CheckBox) findViewById(R.id.cont05_d3_normal);
		mCont05D3N = (CheckBox) findViewById(R.id.cont05_d3_reserved);
		mCont05D2Y = (CheckBox) findViewById(R.id.cont05_d2_normal);
		mCont05D2N = (CheckBox) findViewById(R.id.cont05_d2_reserved);
		mCont05D3Y.setOnCheckedChangeListener(this);
		mCont05D3N.setOnCheckedChangeListener(this);
		mCont05D2Y.setOnCheckedChangeListener(this);

		mCont05D1Y = (CheckBox) findViewById(R.id.cont05_d1_normal);
		mCont05D1N = (CheckBox) findViewById(R.id.cont05_d1_reserved);
		mCont05D0Y = (CheckBox) findViewById(R.id.cont05_d0_normal);
		mCont05D0N = (CheckBox) findViewById(R.id.cont05_d0_reserved);
		mCont05D1Y.setOnCheckedChangeListener(this);
		mCont05D1N.setOnCheckedChangeListener(this);
		mCont05D0Y.setOnCheckedChangeListener(this);
		mCont05D0N.setOnCheckedChangeListener(this);

		mLout1Value = (TextView) findViewById(R.id.lout1_value);
		mLout1Plus = (ImageView) findViewById(R.id.lout1_plus);
		// Each output channel has a label, a bar and plus/minus buttons: bar changes reach
		// onProgressChanged and the buttons reach onClick.
		mLout1Seekbar = (VerticalSeekBar) findViewById(R.id.lout1_seekbar);
		mLout1Minus = (ImageView) findViewById(R.id.lout1_minus);
		mLout1Plus.setOnClickListener(this);
		mLout1Seekbar.setOnSeekBarChangeListener(this);
		mLout1Minus.setOnClickListener(this);

		mRout1Value = (TextView) findViewById(R.id.rout1_value);
		mRout1Plus = (ImageView) findViewById(R.id.rout1_plus);
		mRout1Seekbar = (VerticalSeekBar) findViewById(R.id.rout1_seekbar);
		mRout1Minus = (ImageView) findViewById(R.id.rout1_minus);
		mRout1Plus.setOnClickListener(this);
		mRout1Seekbar.setOnSeekBarChangeListener(this);
		mRout1Minus.setOnClickListener(this);

		mLout2Value = (TextView) findViewById(R.id.lout2_value);
		mLout2Plus = (ImageView) findViewById(R.id.lout2_plus);
		mLout2Seekbar = (VerticalSeekBar) findViewById(R.id.lout2_seekbar);
		mLout2Minus = (ImageView) findViewById(R.id.lout2_minus);
		mLout2Plus.setOnClickListener(this);
		mLout2Seekbar.setOnSeekBarChangeListener(this);
		mLout2Minus.setOnClickListener(this);

		mRout2Value = (TextView) findViewById(R.id.rout2_value);
		mRout2Plus = (ImageView) findViewById(R.id.rout2_plus);
		mRout2Seekbar = (VerticalSeekBar) findViewById(R.id.rout2_seekbar);
		mRout2Minus = (ImageView) findViewById(R.id.rout2_minus);
		mRout2Plus.setOnClickListener(this);
		mRout2Seekbar.setOnSeekBarChangeListener(this);
		mRout2Minus.setOnClickListener(this);

		mLout3Value = (TextView) findViewById(R.id.lout3_value);
		mLout3Plus = (ImageView) findViewById(R.id.lout3_plus);
		mLout3Seekbar = (VerticalSeekBar) findViewById(R.id.lout3_seekbar);
		mLout3Minus = (ImageView) findViewById(R.id.lout3_minus);
		mLout3Plus.setOnClickListener(this);
		mLout3Seekbar.setOnSeekBarChangeListener(this);
		mLout3Minus.setOnClickListener(this);

		mRout3Value = (TextView) findViewById(R.id.rout3_value);
		mRout3Plus = (ImageView) findViewById(R.id.rout3_plus);
		mRout3Seekbar = (VerticalSeekBar) findViewById(R.id.rout3_seekbar);
		mRout3Minus = (ImageView) findViewById(R.id.rout3_minus);
		mRout3Plus.setOnClickListener(this);
		mRout3Seekbar.setOnSeekBarChangeListener(this);
		mRout3Minus.setOnClickListener(this);

		mMonolValue = (TextView) findViewById(R.id.monol_value);
		mMonolPlus = (ImageView) findViewById(R.id.monol_plus);
		mMonolSeekbar = (VerticalSeekBar) findViewById(R.id.monol_seekbar);
		mMonolMinus = (ImageView) findViewById(R.id.monol_minus);
		mMonolPlus.setOnClickListener(this);
		mMonolSeekbar.setOnSeekBarChangeListener(this);
		mMonolMinus.setOnClickListener(this);

		mMonorValue = (TextView) findViewById(R.id.monor_value);
		mMonorPlus = (ImageView) findViewById(R.id.monor_plus);
		mMonorSeekbar = (VerticalSeekBar) findViewById(R.id.monor_seekbar);
		mMonorMinus = (ImageView) findViewById(R.id.monor_minus);
		mMonorPlus.setOnClickListener(this);
		mMonorSeekbar.setOnSeekBarChangeListener(this);
		mMonorMinus.setOnClickListener(this);

		mCont0eSpinner = (Spinner) findViewById(R.id.cont0e_spinner);
		// Both spinners are built from the same modes array, so positions 0..3 mean the same in
		// each.
		mSpinnerAdapter = new SpinnerAdapter(mContext, modes);
		mCont0eSpinner.setAdapter(mSpinnerAdapter);
		mCont0eSpinner.setOnItemSelectedListener(this);

		mCont0eD4Y = (RadioButton) findViewById(R.id.cont0e_d4_normal);
		mCont0eD4N = (RadioButton) findViewById(R.id.cont0e_d4_reserved);
		mCont0eD4Y.setOnCheckedChangeListener(this);
		mCont0eD4N.setOnCheckedChangeListener(this);

		mCont0eD3Y = (CheckBox) findViewById(R.id.cont0e_d3_normal);
		mCont0eD3N = (CheckBox) findViewById(R.id.cont0e_d3_reserved);
		mCont0eD2Y = (CheckBox) findViewById(R.id.cont0e_d2_normal);
		mCont0eD2N = (CheckBox) findViewById(R.id.cont0e_d2_reserved);
		mCont0eD3Y.setOnCheckedChangeListener(this);
		mCont0eD3N.setOnCheckedChangeListener(this);
		mCont0eD2Y.setOnCheckedChangeListener(this);
		mCont0eD2N.setOnCheckedChangeListener(this);

		mCont0eD1Y = (RadioButton) findViewById(R.id.cont0e_d1_normal);
		mCont0eD1N = (RadioButton) findViewById(R.id.cont0e_d1_reserved);
		mCont0eD1Y.setOnCheckedChangeListener(this);
		mCont0eD1N.setOnCheckedChangeListener(this);

		mCont0eD0Y = (RadioButton) findViewById(R.id.cont0e_d0_normal);
		mCont0eD0N = (RadioButton) findViewById(R.id.cont0e_d0_reserved);
		mCont0eD0Y.setOnCheckedChangeListener(this);
		mCont0eD0N.setOnCheckedChangeListener(this);

		mSw5Tv1 = (TextView) findViewById(R.id.sw5_tv1);
		mSw5Tv2 = (TextView) findViewById(R.id.sw5_tv2);
		mSw5Tv3 = (TextView) findViewById(R.id.sw5_tv3);

		//cont0f
		mCont0fSpinner = (Spinner) findViewById(R.id.cont0f_spinner);
		mSpinnerAdapter = new SpinnerAdapter(mContext, modes);
		mCont0fSpinner.setAdapter(mSpinnerAdapter);
		mCont0fSpinner.setOnItemSelectedListener(this);
		mCont0fD4Y = (RadioButton) findViewById(R.id.cont0f_d4_normal);
		mCont0fD4N = (RadioButton) findViewById(R.id.cont0f_d4_reserved);
		mCont0fD4Y.setOnCheckedChangeListener(this);
		mCont0fD4N.setOnCheckedChangeListener(this);

		mCont0fD3Y = (RadioButton) findViewById(R.id.cont0f_d3_normal);
		mCont0fD3N = (RadioButton) findViewById(R.id.cont0f_d3_reserved);
		mCont0fD3Y.setOnCheckedChangeListener(this);
		mCont0fD3N.setOnCheckedChangeListener(this);

		mCont0fD2Y = (RadioButton) findViewById(R.id.cont0f_d2_normal);
		mCont0fD2N = (RadioButton) findViewById(R.id.cont0f_d2_reserved);
		mCont0fD2Y.setOnCheckedChangeListener(this);
		mCont0fD2N.setOnCheckedChangeListener(this);

		mSw1Tv1 = (TextView) findViewById(R.id.sw1_tv1);
		mSw1Tv2 = (TextView) findViewById(R.id.sw1_tv2);

		//equalizer
		mLg1 = (EditText) findViewById(R.id.lg1);
		mRg1 = (EditText) findViewById(R.id.rg1);
		mLg2 = (EditText) findViewById(R.id.lg2);
		mRg2 = (EditText) findViewById(R.id.rg2);
		mEqGain1 = (EditText) findViewById(R.id.eq_gain1);
		mEqGain2 = (EditText) findViewById(R.id.eq_gain2);
		mFl = (EditText) findViewById(R.id.fl);
		mFr = (EditText) findViewById(R.id.fr);
		mRl = (EditText) findViewById(R.id.rl);
		mRr = (EditText) findViewById(R.id.rr);
		mSwl = (EditText) findViewById(R.id.swl);
		mSwr = (EditText) findViewById(R.id.swr);

		// Each Watcher keeps its EditText so afterTextChanged can tell which field fired by
		// comparing references.
		mLg1.addTextChangedListener(new Watcher(mLg1));
		mRg1.addTextChangedListener(new Watcher(mRg1));
		mLg2.addTextChangedListener(new Watcher(mLg2));
		mRg2.addTextChangedListener(new Watcher(mRg2));
		mEqGain1.addTextChangedListener(new Watcher(mEqGain1));
		mEqGain2.addTextChangedListener(new Watcher(mEqGain2));
		mFl.addTextChangedListener(new Watcher(mFl));
		mFr.addTextChangedListener(new Watcher(mFr));
		mRl.addTextChangedListener(new Watcher(mRl));
		mRr.addTextChangedListener(new Watcher(mRr));
		mSwl.addTextChangedListener(new Watcher(mSwl));
		mSwr.addTextChangedListener(new Watcher(mSwr));

	}

	/**
	 * One TextWatcher per equalizer field. Only afterTextChanged does any work, running after the
	 * edit is already in the text.
	 */
	class Watcher implements TextWatcher {
		private EditText editId = null;

		public Watcher(EditText id) {
			editId = id;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// s.toString() is never null, and "".endsWith(x) is true only when x is empty, so this
			// skips empty text and a lone minus sign. The user can clear a field or begin a
			// negative number without a parse or a send.
			if (s.toString()!=null && !"".endsWith(s.toString()) && !"-".equals(s.toString())) {
				int result;
				if (editId == mLg1) {
					// The lookups below assume intData has filled all twelve slots. Nothing is
					// sent when the parsed value equals the cached one; that also covers the text
					// written by setEqualizerDisplay, as long as setEqualizerValue maps that "0x"
					// text back to the same number.
					result = AdjustModel.setEqualizerValue(mLg1.getText().toString());
					if (result != mEqualizerList.get(0)) {
						mEqualizerList.set(0, result);
						mInitParam.equalizerParam.lg1 = result;
						// The four values in slots 0..3 always go out together under one id:
						// editing lg1 resends the cached rg1, lg2 and rg2 with it, so slot order
						// must stay in step with argument order.
						sendInitParams(AdjustModel.setParamsId(7, 0, 12),
								mEqualizerList.get(0),
								mEqualizerList.get(1),
								mEqualizerList.get(2),
								mEqualizerList.get(3));
					}
				} else if (editId == mRg1) {
					result = AdjustModel.setEqualizerValue(mRg1.getText().toString());
					if (result != mEqualizerList.get(1)) {
						mEqualizerList.set(1, result);
						mInitParam.equalizerParam.rg1 = result;
						sendInitParams(AdjustModel.setParamsId(7, 0, 12),
								mEqualizerList.get(0),
								mEqualizerList.get(1),
								mEqualizerList.get(2),
								mEqualizerList.get(3));
					}
				} else if (editId == mLg2) {
					result = AdjustModel.setEqualizerValue(mLg2.getText().toString());
					if (result != mEqualizerList.get(2)) {
						mEqualizerList.set(2, result);
						mInitParam.equalizerParam.lg2 = result;
						sendInitParams(AdjustModel.setParamsId(7, 0, 12),
								mEqualizerList.get(0),
								mEqualizerList.get(1),
								mEqualizerList.get(2),
								mEqualizerList.get(3));
					}
				} else if (editId == mRg2) {
					result = AdjustModel.setEqualizerValue(mRg2.getText().toString());
					if (result != mEqualizerList.get(3)) {
						mEqualizerList.set(3, result);
						mInitParam.equalizerParam.rg2 = result;
						sendInitParams(AdjustModel.setParamsId(7, 0, 12),
								mEqualizerList.get(0),
								mEqualizerList.get(1),
								mEqualizerList.get(2),
								mEqualizerList.get(3));
					}
				} else if (editId == mEqGain1) {
					result = AdjustModel.setEqualizerValue(mEqGain1.getText().toString());
					if (result != mEqualizerList.get(4)) {
						mEqualizerList.set(4, result);
						mInitParam.equalizerParam.eqGain1 = result;
						// The two EQ gains go out alone, each under its own id, with the other
						// three data slots set to zero.
						sendInitParams(AdjustModel.setParamsId(7, 1, 0),
								result, 0, 0, 0);
					}
				} else if (editId == mEqGain2) {
					result = AdjustModel.setEqualizerValue(mEqGain2.getText().toString());
					if (result != mEqualizerList.get(5)) {
						mEqualizerList.set(5, result);
						mInitParam.equalizerParam.eqGain2 = result;
						sendInitParams(AdjustModel.setParamsId(7, 1, 1),
								result, 0, 0, 0);
					}
				} else if (editId == mFl) {
					result = AdjustModel.setEqualizerValue(mFl.getText().toString());
					if (result != mEqualizerList.get(6)) {
						mEqualizerList.set(6, result);
						mInitParam.equalizerParam.frontL = result;
						// Front and rear share the id (7, 2, 14) and always travel as the four
						// slots 6..9, whichever of them changed.
						sendInitParams(AdjustModel.setParamsId(7, 2, 14),
								mEqualizerList.get(6),
								mEqualizerList.get(7),
								mEqualizerList.get(8),
								mEqualizerList.get(9));
					}
				} else if (editId == mFr) {
					result = AdjustModel.setEqualizerValue(mFr.getText().toString());
					if (result != mEqualizerList.get(7)) {
						mEqualizerList.set(7, result);
						mInitParam.equalizerParam.frontR = result;
						sendInitParams(AdjustModel.setParamsId(7, 2, 14),
								mEqualizerList.get(6),
								mEqualizerList.get(7),
								mEqualizerList.get(8),
								mEqualizerList.get(9));
					}
				} else if (editId == mRl) {
					result = AdjustModel.setEqualizerValue(mRl.getText().toString());
					if (result != mEqualizerList.get(8)) {
						mEqualizerList.set(8, result);
						mInitParam.equalizerParam.RearL = result;
						sendInitParams(AdjustModel.setParamsId(7, 2, 14),
								mEqualizerList.get(6),
								mEqualizerList.get(7),
								mEqualizerList.get(8),
								mEqualizerList.get(9));
					}
				} else if (editId == mRr) {
					result = AdjustModel.setEqualizerValue(mRr.getText().toString());
					if (result != mEqualizerList.get(9)) {
						mEqualizerList.set(9, result);
						mInitParam.equalizerParam.RearR = result;
						sendInitParams(AdjustModel.setParamsId(7, 2, 14),
								mEqualizerList.get(6),
								mEqualizerList.get(7),
								mEqualizerList.get(8),
								mEqualizerList.get(9));
					}
				} else if (editId == mSwl) {
					result = AdjustModel.setEqualizerValue(mSwl.getText().toString());
					if (result != mEqualizerList.get(10)) {
						mEqualizerList.set(10, result);
						mInitParam.equalizerParam.swL = result;
						// The subwoofer pair fills two data slots from slots 10 and 11 and pads
						// the remaining two with zeros.
						sendInitParams(AdjustModel.setParamsId(7, 3, 15),
								mEqualizerList.get(10),
								mEqualizerList.get(11),
								0,
								0);
					}
				} else if (editId == mSwr) {
					result = AdjustModel.setEqualizerValue(mSwr.getText().toString());
					if (result != mEqualizerList.get(11)) {
						mEqualizerList.set(11, result);
						mInitParam.equalizerParam.swR = result;
						sendInitParams(AdjustModel.setParamsId(7, 3, 15),
								mEqualizerList.get(10),
								mEqualizerList.get(11),
								0,
								0);
					}
				}
			}
		}

	}



	/**
	 * Rebuilds every cache list from the snapshot. Each list is cleared first so a repeated
	 * message 1 does not append a second set and shift every index. The add order here sets the
	 * index that the set methods and listeners use.
	 */
	private void intData(AudioModel.InitValue initValue) {
		if (!mCont01List.isEmpty()) mCont01List.clear();
		mCont01List.add(initValue.reg1Param.cont01Param.fchaD4);
		mCont01List.add(initValue.reg1Param.cont01Param.pmadcmD3);
		mCont01List.add(initValue.reg1Param.cont01Param.pmadcD2);
		mCont01List.add(initValue.reg1Param.cont01Param.pmadcD1);
		mCont01List.add(initValue.reg1Param.cont01Param.rstn);

		if (!mCont02List.isEmpty()) mCont02List.clear();
		mCont02List.add(initValue.reg1Param.cont02Param.dzd3);
		mCont02List.add(initValue.reg1Param.cont02Param.dzd2);
		mCont02List.add(initValue.reg1Param.cont02Param.dzd1);
		mCont02List.add(initValue.reg1Param.cont02Param.dzlh);
		mCont02List.add(initValue.reg1Param.cont02Param.dif);
		mCont02List.add(initValue.reg1Param.cont02Param.mcont);
		mCont02List.add(initValue.reg1Param.cont02Param.smute);

		if (!mCont03List.isEmpty()) mCont03List.clear();
		// From here on the values come from the field mInitParam rather than the argument, so the
		// two must be the same object, as they are when the handler calls this.
		mCont03List.add(mInitParam.reg1Param.cont03Param.momute);
		mCont03List.add(mInitParam.reg1Param.cont03Param.fmute);
		mCont03List.add(mInitParam.reg1Param.cont03Param.rmute);
		mCont03List.add(mInitParam.reg1Param.cont03Param.swmute);
		mCont03List.add(mInitParam.reg1Param.cont03Param.idif4);
		mCont03List.add(mInitParam.reg1Param.cont03Param.idif);

		if (!mCont04List.isEmpty()) mCont04List.clear();
		mCont04List.add(mInitParam.reg1Param.cont04Param.lrck);
		mCont04List.add(mInitParam.reg1Param.cont04Param.brck);
		mCont04List.add(mInitParam.reg1Param.cont04Param.mcko);
		mCont04List.add(mInitParam.reg1Param.cont04Param.do2);
		mCont04List.add(mInitParam.reg1Param.cont04Param.do1);

		if (!mCont05List.isEmpty()) mCont05List.clear();
		mCont05List.add(mInitParam.reg2Param.cont05Param.sel1);
		mCont05List.add(mInitParam.reg2Param.cont05Param.sel0);

		if (!mATTControlList.isEmpty()) mATTControlList.clear();
		mATTControlList.add(mInitParam.reg2Param.attControl.lout1Vol);
		mATTControlList.add(mInitParam.reg2Param.attControl.rout1Vol);
		mATTControlList.add(mInitParam.reg2Param.attControl.lout2Vol);
		mATTControlList.add(mInitParam.reg2Param.attControl.rout2Vol);
		mATTControlList.add(mInitParam.reg2Param.attControl.lout3Vol);
		mATTControlList.add(mInitParam.reg2Param.attControl.rout3Vol);
		mATTControlList.add(mInitParam.reg2Param.attControl.monolVol);
		mATTControlList.add(mInitParam.reg2Param.attControl.monorVol);

		if (!mCont0EList.isEmpty()) mCont0EList.clear();
		mCont0EList.add(mInitParam.reg3Param.cont0eParam.sw5);
		mCont0EList.add(mInitParam.reg3Param.cont0eParam.sw4);
		mCont0EList.add(mInitParam.reg3Param.cont0eParam.sw3);
		mCont0EList.add(mInitParam.reg3Param.cont0eParam.sw2);
		mCont0EList.add(mInitParam.reg3Param.cont0eParam.sw1);

		if (!mCont0FList.isEmpty()) mCont0FList.clear();
		mCont0FList.add(mInitParam.reg3Param.cont0fParam.swsw);
		mCont0FList.add(mInitParam.reg3Param.cont0fParam.rsw);
		mCont0FList.add(mInitParam.reg3Param.cont0fParam.fsw);
		mCont0FList.add(mInitParam.reg3Param.cont0fParam.eqsw);

		if (!mEqualizerList.isEmpty()) mEqualizerList.clear();
		mEqualizerList.add(mInitParam.equalizerParam.lg1);
		mEqualizerList.add(mInitParam.equalizerParam.rg1);
		mEqualizerList.add(mInitParam.equalizerParam.lg2);
		mEqualizerList.add(mInitParam.equalizerParam.rg2);
		mEqualizerList.add(mInitParam.equalizerParam.eqGain1);
		mEqualizerList.add(mInitParam.equalizerParam.eqGain2);
		mEqualizerList.add(mInitParam.equalizerParam.frontL);
		mEqualizerList.add(mInitParam.equalizerParam.frontR);
		mEqualizerList.add(mInitParam.equalizerParam.RearL);
		mEqualizerList.add(mInitParam.equalizerParam.RearR);
		mEqualizerList.add(mInitParam.equalizerParam.swL);
		mEqualizerList.add(mInitParam.equalizerParam.swR);
	}

	/**
	 * Overwrites all twelve equalizer fields from the text boxes through getHexValue, so the
	 * six-character rule applies to each box.
	 */
	private void getEqualizerValue() {
		mInitParam.equalizerParam.lg1 = getHexValue(mLg1.getText().toString());
		mInitParam.equalizerParam.rg1 = getHexValue(mRg1.getText().toString());
		mInitParam.equalizerParam.lg2 = getHexValue(mLg2.getText().toString());
		mInitParam.equalizerParam.rg2 = getHexValue(mRg2.getText().toString());
		mInitParam.equalizerParam.eqGain1 = getHexValue(mEqGain1.getText().toString());
		mInitParam.equalizerParam.eqGain2 = getHexValue(mEqGain2.getText().toString());
		mInitParam.equalizerParam.frontL = getHexValue(mFl.getText().toString());
		mInitParam.equalizerParam.frontR = getHexValue(mFr.getText().toString());
		mInitParam.equalizerParam.RearL = getHexValue(mRl.getText().toString());
		mInitParam.equalizerParam.RearR = getHexValue(mRr.getText().toString());
		mInitParam.equalizerParam.swL = getHexValue(mSwl.getText().toString());
		mInitParam.equalizerParam.swR = getHexValue(mSwr.getText().toString());
	}

	/**
	 * Builds a number from the last four characters of a six-character string, each weighted by a
	 * hex place value: "0x1234" gives 1*0x1000 + 2*0x100 + 3*0x10 + 4 = 4660, which is 0x1234. Any
	 * other length returns 0, so "0x12" gives 0. Each character is parsed by Integer.parseInt in
	 * base 10, so a letter a..f throws NumberFormatException. The first two characters are never
	 * read.
	 */
	private int getHexValue(String str) {
		int result = 0;
		if (6 == str.length()) {
			result = Integer.parseInt(str.substring(2, 3)) * 0x1000
			+ Integer.parseInt(str.substring(3, 4)) * 0x100
			+ Integer.parseInt(str.substring(4, 5)) * 0x10
			+ Integer.parseInt(str.substring(5, 6)) * 0x1;
		}
		return result;
	}

	/**
	 * Runs once per message 1 and fills only the page shown first.
	 */
	private void setInitialValue() {
		// REG1
		setCont01();
	}

	/**
	 * Checks the Y button for a cached 0 and the N button for anything else. The value already
	 * matches the cache, so the onCheckedChanged this raises finds nothing to send.
	 */
	private void setCont01(){
		//REG1_DISPLAY --- CONT01
		if(mCont01List.get(0) == 0){
			mCont01D4Y.setChecked(true);
		}else{
			mCont01D4N.setChecked(true);
		}
		if(mCont01List.get(1) == 0){
			mCont01D3Y.setChecked(true);
		}else{
			mCont01D3N.setChecked(true);
		}
		if(mCont01List.get(2) == 0){
			mCont01D2Y.setChecked(true);
		}else{
			mCont01D2N.setChecked(true);
		}
		if(mCont01List.get(3) == 0){
			mCont01D1Y.setChecked(true);
		}else{
			mCont01D1N.setChecked(true);
		}
		if(mCont01List.get(4) == 0){
			mCont01D0Y.setChecked(true);
		}else{
			mCont01D0N.setChecked(true);
		}
	}

	/**
	 * Same pattern for the seven CONT02 rows; cache indexes 5 and 6 feed the D1 and D0 rows.
	 */
	private void setCont02(){
		//CONT02
		if(mCont02List.get(0) == 0){
			mCont02D7Y.setChecked(true);
		}else{
			mCont02D7N.setChecked(true);
		}
		if(mCont02List.get(1) == 0){
			mCont02D6Y.setChecked(true);
		}else{
			mCont02D6N.setChecked(true);
		}
		if(mCont02List.get(2) == 0){
			mCont02D5Y.setChecked(true);
		}else{
			mCont02D5N.setChecked(true);
		}
		if(mCont02List.get(3) == 0){
			mCont02D4Y.setChecked(true);
		}else{
			mCont02D4N.setChecked(true);
		}
		if(mCont02List.get(4) == 0){
			mCont02D3Y.setChecked(true);
		}else{
			mCont02D3N.setChecked(true);
		}
		if(mCont02List.get(5) == 0){
			mCont02D1Y.setChecked(true);
		}else{
			mCont02D1N.setChecked(true);
		}
		if(mCont02List.get(6) == 0){
			mCont02D0Y.setChecked(true);
		}else{
			mCont02D0N.setChecked(true);
		}
	}

	/**
	 * Rows 0..3 work as in setCont01. Each four-way value sets all four boxes explicitly, one true
	 * and three false, and any value above 2 lands on the last box.
	 */
	private void setCont03(){
		//CONT03
		if(mCont03List.get(0) == 0){
			mCont03D7Y.setChecked(true);
		}else{
			mCont03D7N.setChecked(true);
		}
		if(mCont03List.get(1) == 0){
			mCont03D6Y.setChecked(true);
		}else{
			mCont03D6N.setChecked(true);
		}
		if(mCont03List.get(2) == 0){
			mCont03D5Y.setChecked(true);
		}else{
			mCont03D5N.setChecked(true);
		}
		if(mCont03List.get(3) == 0){
			mCont03D4Y.setChecked(true);
		}else{
			mCont03D4N.setChecked(true);
		}
		// idif4 0, 1, 2 or 3 checks D3Y, D3N, D2Y or D2N; for example 2 checks D2Y alone. The
		// false calls raise unchecks, which the listener ignores.
		if(mCont03List.get(4) == 0){
			mCont03D3YBox.setChecked(true);
			mCont03D3NBox.setChecked(false);
			mCont03D2YBox.setChecked(false);
			mCont03D2NBox.setChecked(false);
		}else if(mCont03List.get(4) == 1){
			mCont03D3YBox.setChecked(false);
			mCont03D3NBox.setChecked(true);
			mCont03D2YBox.setChecked(false);
			mCont03D2NBox.setChecked(false);
		}else if(mCont03List.get(4) == 2){
			mCont03D3YBox.setChecked(false);
			mCont03D3NBox.setChecked(false);
			mCont03D2YBox.setChecked(true);
			mCont03D2NBox.setChecked(false);
		}else{
			mCont03D3YBox.setChecked(false);
			mCont03D3NBox.setChecked(false);
			mCont03D2YBox.setChecked(false);
			mCont03D2NBox.setChecked(true);
		}
		if(mCont03List.get(5) == 0){
			mCont03D1YBox.setChecked(true);
			mCont03D1NBox.setChecked(false);
			mCont03D0YBox.setChecked(false);
			mCont03D0NBox.setChecked(false);
		}else if(mCont03List.get(5) == 1){
			mCont03D1YBox.setChecked(false);
			mCont03D1NBox.setChecked(true);
			mCont03D0YBox.setChecked(false);
			mCont03D0NBox.setChecked(false);
		}else if(mCont03List.get(5) == 2){
			mCont03D1YBox.setChecked(false);
			mCont03D1NBox.setChecked(false);
			mCont03D0YBox.setChecked(true);
			mCont03D0NBox.setChecked(false);
		}else{
			mCont03D1YBox.setChecked(false);
			mCont03D1NBox.setChecked(false);
			mCont03D0YBox.setChecked(false);
			mCont03D0NBox.setChecked(true);
		}
	}

	/**
	 * For the three-way values, 0 and 1 pick the first two boxes and every other value the third,
	 * so a cached 3 would show the same as 2 here.
	 */
	private void setCont04(){
		//CONT04
		if(mCont04List.get(0) == 0){
			mCont04D7Y.setChecked(true);
		}else{
			mCont04D7N.setChecked(true);
		}
		if(mCont04List.get(1) == 0){
			mCont04D6Y.setChecked(true);
		}else{
			mCont04D6N.setChecked(true);
		}
		if(mCont04List.get(2) == 0){
			mCont04D5YBox.setChecked(true);
			mCont04D5NBox.setChecked(false);
			mCont04D4YBox.setChecked(false);
		}else if(mCont04List.get(2) == 1){
			mCont04D5YBox.setChecked(false);
			mCont04D5NBox.setChecked(true);
			mCont04D4YBox.setChecked(false);
		}else{
			mCont04D5YBox.setChecked(false);
			mCont04D5NBox.setChecked(false);
			mCont04D4YBox.setChecked(true);
		}
		if(mCont04List.get(3) == 0){
			mCont04D3YBox.setChecked(true);
			mCont04D3NBox.setChecked(false);
			mCont04D2YBox.setChecked(false);
		}else if(mCont04List.get(3) == 1){
			mCont04D3YBox.setChecked(false);
			mCont04D3NBox.setChecked(true);
			mCont04D2YBox.setChecked(false);
		}else{
			mCont04D3YBox.setChecked(false);
			mCont04D3NBox.setChecked(false);
			mCont04D2YBox.setChecked(true);
		}
		if(mCont04List.get(4) == 0){
			mCont04D1YBox.setChecked(true);
			mCont04D1NBox.setChecked(false);
			mCont04D0YBox.setChecked(false);
		}else if(mCont04List.get(4) == 1){
			mCont04D1YBox.setChecked(false);
			mCont04D1NBox.setChecked(true);
			mCont04D0YBox.setChecked(false);
		}else{
			mCont04D1YBox.setChecked(false);
			mCont04D1NBox.setChecked(false);
			mCont04D0YBox.setChecked(true);
		}
	}

	/**
	 * sel1 is a three-way group and sel0 a four-way group; values above the last named case fall
	 * to the last box.
	 */
	private void setCont05(){
		//REG2_DISPLAY --- CON05
		if(mCont05List.get(0) == 0){
			mCont05D3Y.setChecked(true);
			mCont05D3N.setChecked(false);
			mCont05D2Y.setChecked(false);
		}else if(mCont05List.get(0) == 1){
			mCont05D3Y.setChecked(false);
			mCont05D3N.setChecked(true);
			mCont05D2Y.setChecked(false);
		}else{
			mCont05D3Y.setChecked(false);
			mCont05D3N.setChecked(false);
			mCont05D2Y.setChecked(true);
		}
		if(mCont05List.get(1) == 0){
			mCont05D1Y.setChecked(true);
			mCont05D1N.setChecked(false);
			mCont05D0Y.setChecked(false);
			mCont05D0N.setChecked(false);
		}else if(mCont05List.get(1) == 1){
			mCont05D1Y.setChecked(false);
			mCont05D1N.setChecked(true);
			mCont05D0Y.setChecked(false);
			mCont05D0N.setChecked(false);
		}else if(mCont05List.get(1) == 2){
			mCont05D1Y.setChecked(false);
			mCont05D1N.setChecked(false);
			mCont05D0Y.setChecked(true);
			mCont05D0N.setChecked(false);
		}else{
			mCont05D1Y.setChecked(false);
			mCont05D1N.setChecked(false);
			mCont05D0Y.setChecked(false);
			mCont05D0N.setChecked(true);
		}
	}

	/**
	 * Places each bar at 255 minus the cached value, then labels it from the bar's own progress,
	 * so the label matches wherever the bar actually settled. For example, a cached 48 gives
	 * progress 207 and the label "-24.0". If onProgressChanged fires, it recomputes 255 - 207 =
	 * 48, finds it equal to the cache and sends nothing.
	 */
	private void setAttControl(){
		//ATT CONTROL
		mLout1Seekbar.setProgress(getSeekbarProgress(mATTControlList.get(0)));
		mLout1Value.setText(getSeekbarValue(mLout1Seekbar.getProgress()));
		mRout1Seekbar.setProgress(getSeekbarProgress(mATTControlList.get(1)));
		mRout1Value.setText(getSeekbarValue(mRout1Seekbar.getProgress()));
		mLout2Seekbar.setProgress(getSeekbarProgress(mATTControlList.get(2)));
		mLout2Value.setText(getSeekbarValue(mLout2Seekbar.getProgress()));
		mRout2Seekbar.setProgress(getSeekbarProgress(mATTControlList.get(3)));
		mRout2Value.setText(getSeekbarValue(mRout2Seekbar.getProgress()));
		mLout3Seekbar.setProgress(getSeekbarProgress(mATTControlList.get(4)));
		mLout3Value.setText(getSeekbarValue(mLout3Seekbar.getProgress()));
		mRout3Seekbar.setProgress(getSeekbarProgress(mATTControlList.get(5)));
		mRout3Value.setText(getSeekbarValue(mRout3Seekbar.getProgress()));
		mMonolSeekbar.setProgress(getSeekbarProgress(mATTControlList.get(6)));
		mMonolValue.setText(getSeekbarValue(mMonolSeekbar.getProgress()));
		mMonorSeekbar.setProgress(getSeekbarProgress(mATTControlList.get(7)));
		mMonorValue.setText(getSeekbarValue(mMonorSeekbar.getProgress()));
	}

	private void setCont0e(){
		//REG3 CONT0E
		mCont0eSpinner.setSelection(mCont0EList.get(0));
		if(mCont0EList.get(1) == 0){
			mCont0eD4Y.setChecked(true);
		}else{
			mCont0eD4N.setChecked(true);
		}
		if(mCont0EList.get(2) == 0){
			mCont0eD3Y.setChecked(true);
			mCont0eD3N.setChecked(false);
			mCont0eD2Y.setChecked(false);
			mCont0eD2N.setChecked(false);
		}else if(mCont0EList.get(2) == 1){
			mCont0eD3Y.setChecked(false);
			mCont0eD3N.setChecked(true);
			mCont0eD2Y.setChecked(false);
			mCont0eD2N.setChecked(false);
		}else if(mCont0EList.get(2) == 2){
			mCont0eD3Y.setChecked(false);
			mCont0eD3N.setChecked(false);
			mCont0eD2Y.setChecked(true);
			mCont0eD2N.setChecked(false);
		}else{
			mCont0eD3Y.setChecked(false);
			mCont0eD3N.setChecked(false);
			mCont0eD2Y.setChecked(false);
			mCont0eD2N.setChecked(true);
		}
		if(mCont0EList.get(3) == 0){
			mCont0eD1Y.setChecked(true);
		}else{
			mCont0eD1N.setChecked(true);
		}
		if(mCont0EList.get(4) == 0){
			mCont0eD0Y.setChecked(true);
		}else{
			mCont0eD0N.setChecked(true);
		}
	}

	/**
	 * The three radio rows first, then the spinner from cache index 3.
	 */
	private void setCont0f(){
		//CONT0F
		if(mCont0FList.get(0) == 0){
			mCont0fD4Y.setChecked(true);
		}else{
			mCont0fD4N.setChecked(true);
		}
		if(mCont0FList.get(1) == 0){
			mCont0fD3Y.setChecked(true);
		}else{
			mCont0fD3N.setChecked(true);
		}
		if(mCont0FList.get(2) == 0){
			mCont0fD2Y.setChecked(true);
		}else{
			mCont0fD2N.setChecked(true);
		}
		mCont0fSpinner.setSelection(mCont0FList.get(3));
	}

	/**
	 * The tab and plus/minus handlers read the cached lists and mInitParam, so until message 1
	 * has been handled only Return is taken.
	 */
	@Override
	public void onClick(View view) {
		if (mInitParam == null && view.getId() != R.id.btnReturn) {
			return;
		}
		switch (view.getId()) {
		// Returns the edited values under "initValue" with RESULT_OK on the launching intent.
		// Before message 1 is handled, mInitParam is still null and RESULT_CANCELED is returned.
		case R.id.btnReturn:
			// Reuses the launching intent, so any extras it came with travel back alongside
			// initValue.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("initValue", mInitParam);
			intent.putExtras(bundle);
			setResult(mInitParam == null ? RESULT_CANCELED : RESULT_OK, intent);
			finish();
			break;
		// Each top tab shows its own layout, hides the other three, colours its title and
		// underline, then opens that page's first sub-tab, which refills it from the cache.
		case R.id.reg1:
			mReg1Layout.setVisibility(View.VISIBLE);
			mReg2Layout.setVisibility(View.GONE);
			mReg3Layout.setVisibility(View.GONE);
			mEqualizerLayout.setVisibility(View.GONE);

			mReg1Btn.setTextColor(getResources().getColor(R.color.titlebar_color));
			mReg2Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mReg3Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mEqualizerBtn.setTextColor(getResources().getColor(R.color.dark_gray));

			mReg1Line.setBackgroundColor(getResources().getColor(R.color.titlebar_color));
			mReg2Line.setBackgroundColor(getResources().getColor(R.color.white));
			mReg3Line.setBackgroundColor(getResources().getColor(R.color.white));
			mEqualizerLine.setBackgroundColor(getResources().getColor(R.color.white));
			showReg1Cont01();
			break;
		case R.id.reg2:
			mReg1Layout.setVisibility(View.GONE);
			mReg2Layout.setVisibility(View.VISIBLE);
			mReg3Layout.setVisibility(View.GONE);
			mEqualizerLayout.setVisibility(View.GONE);

			mReg1Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mReg2Btn.setTextColor(getResources()
					.getColor(R.color.titlebar_color));
			mReg3Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mEqualizerBtn.setTextColor(getResources().getColor(R.color.dark_gray));

			mReg1Line.setBackgroundColor(getResources().getColor(R.color.white));
			mReg2Line.setBackgroundColor(getResources().getColor(
					R.color.titlebar_color));
			mReg3Line.setBackgroundColor(getResources().getColor(R.color.white));
			mEqualizerLine.setBackgroundColor(getResources().getColor(R.color.white));

			showReg2Cont05();
			break;
		case R.id.reg3:
			mReg1Layout.setVisibility(View.GONE);
			mReg2Layout.setVisibility(View.GONE);
			mReg3Layout.setVisibility(View.VISIBLE);
			mEqualizerLayout.setVisibility(View.GONE);

			mReg1Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mReg2Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mReg3Btn.setTextColor(getResources()
					.getColor(R.color.titlebar_color));
			mEqualizerBtn.setTextColor(getResources().getColor(R.color.dark_gray));

			mReg1Line.setBackgroundColor(getResources().getColor(R.color.white));
			mReg2Line.setBackgroundColor(getResources().getColor(R.color.white));
			mReg3Line.setBackgroundColor(getResources().getColor(
					R.color.titlebar_color));
			mEqualizerLine.setBackgroundColor(getResources().getColor(R.color.white));

			showReg3Cont0E();
			break;
		case R.id.equalizer:
			mReg1Layout.setVisibility(View.GONE);
			mReg2Layout.setVisibility(View.GONE);
			mReg3Layout.setVisibility(View.GONE);
			mEqualizerLayout.setVisibility(View.VISIBLE);

			mReg1Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mReg2Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mReg3Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mEqualizerBtn.setTextColor(getResources().getColor(R.color.titlebar_color));

			mReg1Line.setBackgroundColor(getResources().getColor(R.color.white));
			mReg2Line.setBackgroundColor(getResources().getColor(R.color.white));
			mReg3Line.setBackgroundColor(getResources().getColor(R.color.white));
			mEqualizerLine.setBackgroundColor(getResources().getColor(
					R.color.titlebar_color));
			// Rewrites all twelve fields, which runs each Watcher once.
			setEqualizerDisplay();
			break;
		// REG1
		case R.id.btn_cont01:
			showReg1Cont01();
			break;
		// The CONT02..CONT04 sub-tabs do for their own layout what showReg1Cont01 does for CONT01:
		// one layout visible, three hidden, one tab in its "on" drawable with white text, then the
		// page is refilled from its cache.
		case R.id.btn_cont02:
			mCont01Layout.setVisibility(View.GONE);
			mCont02Layout.setVisibility(View.VISIBLE);
			mCont03Layout.setVisibility(View.GONE);
			mCont04Layout.setVisibility(View.GONE);
			mCont01Btn.setBackground(getResources().getDrawable(R.drawable.tab_left_off));
			mCont02Btn.setBackground(getResources().getDrawable(R.drawable.tab_middle_on));
			mCont03Btn.setBackground(getResources().getDrawable(R.drawable.tab_middle_off));
			mCont04Btn.setBackground(getResources().getDrawable(R.drawable.tab_right_off));
			mCont01Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mCont02Btn.setTextColor(getResources().getColor(R.color.white));
			mCont03Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mCont04Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			setCont02();
			break;
		case R.id.btn_cont03:
			mCont01Layout.setVisibility(View.GONE);
			mCont02Layout.setVisibility(View.GONE);
			mCont03Layout.setVisibility(View.VISIBLE);
			mCont04Layout.setVisibility(View.GONE);
			mCont01Btn.setBackground(getResources().getDrawable(R.drawable.tab_left_off));
			mCont02Btn.setBackground(getResources().getDrawable(R.drawable.tab_middle_off));
			mCont03Btn.setBackground(getResources().getDrawable(R.drawable.tab_middle_on));
			mCont04Btn.setBackground(getResources().getDrawable(R.drawable.tab_right_off));
			mCont01Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mCont02Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mCont03Btn.setTextColor(getResources().getColor(R.color.white));
			mCont04Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			setCont03();
			break;
		case R.id.btn_cont04:
			mCont01Layout.setVisibility(View.GONE);
			mCont02Layout.setVisibility(View.GONE);
			mCont03Layout.setVisibility(View.GONE);
			mCont04Layout.setVisibility(View.VISIBLE);
			mCont01Btn.setBackground(getResources().getDrawable(R.drawable.tab_left_off));
			mCont02Btn.setBackground(getResources().getDrawable(R.drawable.tab_middle_off));
			mCont03Btn.setBackground(getResources().getDrawable(R.drawable.tab_middle_off));
			mCont04Btn.setBackground(getResources().getDrawable(R.drawable.tab_right_on));
			mCont01Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mCont02Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mCont03Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mCont04Btn.setTextColor(getResources().getColor(R.color.white));
			setCont04();
			break;
			//REG2
		case R.id.btn_cont05:
			showReg2Cont05();
			break;
		// Mirror of showReg2Cont05 for the attenuation sub-tab, ending with the bars being placed
		// from mATTControlList.
		case R.id.btn_att_control:
			mCont05Layout.setVisibility(View.GONE);
			mAttControlLayout.setVisibility(View.VISIBLE);
			mCont05Btn.setTextColor(getResources().getColor(R.color.dark_gray));
			mCont05Btn.setBackground(getResources().getDrawable(R.drawable.tab2_left_off));
			mAttControlBtn.setTextColor(getResources().getColor(R.color.white));
			mAttControlBtn.setBackground(getResources().getDrawable(R.drawable.tab2_right_on));
			setAttControl();
			break;
		// Plus raises the progress by one, which lowers the stored value by one: progress 207
		// (value 48) becomes 208, value 47, label "-23.5". Reading getProgress back after
		// setProgress picks up the bar's clamping at either end. This case sends nothing itself;
		// any send comes from onProgressChanged when the bar reports the change.
		case R.id.lout1_plus:
			mLout1Seekbar.setProgress(mLout1Seekbar.getProgress() + 1);
			mLout1Value.setText(getSeekbarValue(mLout1Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.lout1Vol = 255 - mLout1Seekbar.getProgress();
			break;
		// Minus is the mirror image: progress down and stored value up; at progress 0 the label
		// reads "Mute".
		case R.id.lout1_minus:
			mLout1Seekbar.setProgress(mLout1Seekbar.getProgress() -1);
			mLout1Value.setText(getSeekbarValue(mLout1Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.lout1Vol = 255 - mLout1Seekbar.getProgress();
			break;
		case R.id.rout1_plus:
			mRout1Seekbar.setProgress(mRout1Seekbar.getProgress() +1);
			mRout1Value.setText(getSeekbarValue(mRout1Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.rout1Vol = 255 - mRout1Seekbar.getProgress();
			break;
		case R.id.rout1_minus:
			mRout1Seekbar.setProgress(mRout1Seekbar.getProgress() -1);
			mRout1Value.setText(getSeekbarValue(mRout1Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.rout1Vol = 255 - mRout1Seekbar.getProgress();
			break;
		case R.id.lout2_plus:
			mLout2Seekbar.setProgress(mLout2Seekbar.getProgress() +1);
			mLout2Value.setText(getSeekbarValue(mLout2Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.lout2Vol = 255 - mLout2Seekbar.getProgress();
			break;
		case R.id.lout2_minus:
			mLout2Seekbar.setProgress(mLout2Seekbar.getProgress() -1);
			mLout2Value.setText(getSeekbarValue(mLout2Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.lout2Vol = 255 - mLout2Seekbar.getProgress();
			break;
		case R.id.rout2_plus:
			mRout2Seekbar.setProgress(mRout2Seekbar.getProgress() +1);
			mRout2Value.setText(getSeekbarValue(mRout2Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.rout2Vol = 255 - mRout2Seekbar.getProgress();
			break;
		case R.id.rout2_minus:
			mRout2Seekbar.setProgress(mRout2Seekbar.getProgress() -1);
			mRout2Value.setText(getSeekbarValue(mRout2Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.rout2Vol = 255 - mRout2Seekbar.getProgress();
			break;
		case R.id.lout3_plus:
			mLout3Seekbar.setProgress(mLout3Seekbar.getProgress() +1);
			mLout3Value.setText(getSeekbarValue(mLout3Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.lout3Vol = 255 - mLout3Seekbar.getProgress();
			break;
		case R.id.lout3_minus:
			mLout3Seekbar.setProgress(mLout3Seekbar.getProgress() -1);
			mLout3Value.setText(getSeekbarValue(mLout3Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.lout3Vol = 255 - mLout3Seekbar.getProgress();
			break;
		case R.id.rout3_plus:
			mRout3Seekbar.setProgress(mRout3Seekbar.getProgress() +1);
			mRout3Value.setText(getSeekbarValue(mRout3Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.rout3Vol = 255 - mRout3Seekbar.getProgress();
			break;
		case R.id.rout3_minus:
			mRout3Seekbar.setProgress(mRout3Seekbar.getProgress() -1);
			mRout3Value.setText(getSeekbarValue(mRout3Seekbar.getProgress()));
			mInitParam.reg2Param.attControl.rout3Vol = 255 - mRout3Seekbar.getProgress();
			break;
		case R.id.monol_plus:
			mMonolSeekbar.setProgress(mMonolSeekbar.getProgress() +1);
			mMonolValue.setText(getSeekbarValue(mMonolSeekbar.getProgress()));
			mInitParam.reg2Param.attControl.monolVol = 255 - mMonolSeekbar.getProgress();
			break;
		case R.id.monol_minus:
			mMonolSeekbar.setProgress(mMonolSeekbar.getProgress() -1);
			mMonolValue.setText(getSeekbarValue(mMonolSeekbar.getProgress()));
			mInitParam.reg2Param.attControl.monolVol = 255 - mMonolSeekbar.getProgress();
			break;
		case R.id.monor_plus:
			mMonorSeekbar.setProgress(mMonorSeekbar.getProgress() +1);
			mMonorValue.setText(getSeekbarValue(mMonorSeekbar.getProgress()));
			mInitParam.reg2Param.attControl.monorVol = 255 - mMonorSeekbar.getProgress();
			break;
		case R.id.monor_minus:
			mMonorSeekbar.setProgress(mMonorSeekbar.getProgress() -1);
			mMonorValue.setText(getSeekbarValue(mMonorSeekbar.getProgress()));
			mInitParam.reg2Param.attControl.monorVol = 255 - mMonorSeekbar.getProgress();
			break;

		case R.id.btn_cont0e:
			showReg3Cont0E();
			break;
		// Mirror of showReg3Cont0E for the CONT0F sub-tab, ending with setCont0f.
		case R.id.btn_cont0f:
			mCont0ELayout.setVisibility(View.GONE);
			mCont0FLayout.setVisibility(View.VISIBLE);
			mCont0EBtn.setTextColor(getResources().getColor(R.color.dark_gray));
			mCont0EBtn.setBackground(getResources().getDrawable(R.drawable.tab2_left_off));
			mCont0FBtn.setTextColor(getResources().getColor(R.color.white));
			mCont0FBtn.setBackground(getResources().getDrawable(R.drawable.tab2_right_on));
			setCont0f();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the REG1 top tab and the CONT01 sub-tab so both end up in the same state.
	 */
	private void showReg1Cont01(){
		mCont01Layout.setVisibility(View.VISIBLE);
		mCont02Layout.setVisibility(View.GONE);
		mCont03Layout.setVisibility(View.GONE);
		mCont04Layout.setVisibility(View.GONE);
		mCont01Btn.setBackground(getResources().getDrawable(R.drawable.tab_left_on));
		mCont02Btn.setBackground(getResources().getDrawable(R.drawable.tab_middle_off));
		mCont03Btn.setBackground(getResources().getDrawable(R.drawable.tab_middle_off));
		mCont04Btn.setBackground(getResources().getDrawable(R.drawable.tab_right_off));
		mCont01Btn.setTextColor(getResources().getColor(R.color.white));
		mCont02Btn.setTextColor(getResources().getColor(R.color.dark_gray));
		mCont03Btn.setTextColor(getResources().getColor(R.color.dark_gray));
		mCont04Btn.setTextColor(getResources().getColor(R.color.dark_gray));
		setCont01();
	}

	/**
	 * Shared by the REG2 top tab and the CONT05 sub-tab; it always returns REG2 to CONT05 and
	 * refills it.
	 */
	private void showReg2Cont05(){
		mCont05Layout.setVisibility(View.VISIBLE);
		mAttControlLayout.setVisibility(View.GONE);
		mCont05Btn.setTextColor(getResources().getColor(R.color.white));
		mCont05Btn.setBackground(getResources().getDrawable(R.drawable.tab2_left_on));
		mAttControlBtn.setTextColor(getResources().getColor(R.color.dark_gray));
		mAttControlBtn.setBackground(getResources().getDrawable(R.drawable.tab2_right_off));
		setCont05();
	}

	/**
	 * Shared by the REG3 top tab and the CONT0E sub-tab; it always returns REG3 to CONT0E and
	 * refills it.
	 */
	private void showReg3Cont0E(){
		mCont0ELayout.setVisibility(View.VISIBLE);
		mCont0FLayout.setVisibility(View.GONE);
		mCont0EBtn.setTextColor(getResources().getColor(R.color.white));
		mCont0EBtn.setBackground(getResources().getDrawable(R.drawable.tab2_left_on));
		mCont0FBtn.setTextColor(getResources().getColor(R.color.dark_gray));
		mCont0FBtn.setBackground(getResources().getDrawable(R.drawable.tab2_right_off));
		setCont0e();
	}
	
	/**
	 * Writes each cached value as "0x" plus lower-case hex without padding: 4660 becomes "0x1234"
	 * and 10 becomes "0xa". A negative int would show as eight hex digits, since toHexString
	 * prints its two's-complement bits. Each setText runs that field's Watcher.
	 */
	private void setEqualizerDisplay(){
		mLg1.setText("0x" + Integer.toHexString(mEqualizerList.get(0)));
		mRg1.setText("0x" + Integer.toHexString(mEqualizerList.get(1)));
		mLg2.setText("0x" + Integer.toHexString(mEqualizerList.get(2)));
		mRg2.setText("0x" + Integer.toHexString(mEqualizerList.get(3)));
		mEqGain1.setText("0x" + Integer.toHexString(mEqualizerList.get(4)));
		mEqGain2.setText("0x" + Integer.toHexString(mEqualizerList.get(5)));
		mFl.setText("0x" + Integer.toHexString(mEqualizerList.get(6)));
		mFr.setText("0x" + Integer.toHexString(mEqualizerList.get(7)));
		mRl.setText("0x" + Integer.toHexString(mEqualizerList.get(8)));
		mRr.setText("0x" + Integer.toHexString(mEqualizerList.get(9)));
		mSwl.setText("0x" + Integer.toHexString(mEqualizerList.get(10)));
		mSwr.setText("0x" + Integer.toHexString(mEqualizerList.get(11)));
	}

	/**
	 * Rules shared by every case below. An uncheck is ignored, because the sibling that becomes
	 * checked carries the new value. Nothing is sent when the value equals the cached entry, nor
	 * before message 1 has filled the caches.
	 */
	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
		if (mInitParam == null) {
			return;
		}
		switch (btn.getId()) {
		
		//CONT01
		case R.id.d4_normal:
			// The first argument of setParamsId is 4 on the REG1 pages, 5 on REG2 and 6 on REG3;
			// the second picks the page (CONT01 is 0) and the third is the cache index, here 0.
			// The cache is updated before the send, so a later equal value is dropped.
			if(isCheck){
				if(mCont01List.get(0) != 0){
					mCont01List.set(0, 0);
					mInitParam.reg1Param.cont01Param.fchaD4 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 0, 0), 0);
				}
			}
			break;
		case R.id.d4_reserved:
			if(isCheck){
				if(mCont01List.get(0) != 1){
					mCont01List.set(0, 1);
					mInitParam.reg1Param.cont01Param.fchaD4 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 0, 0), 1);
				}
			}
			break;
		case R.id.d3_normal:
			if(isCheck){
				if(mCont01List.get(1) != 0){
					mCont01List.set(1, 0);
					mInitParam.reg1Param.cont01Param.pmadcmD3 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 0, 1), 0);
				}
			}
			break;
		case R.id.d3_reserved:
			if(isCheck){
				if(mCont01List.get(1) != 1){
					mCont01List.set(1, 1);
					mInitParam.reg1Param.cont01Param.pmadcmD3 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 0, 1), 1);
				}
			}
			break;
		case R.id.d2_normal:
			if(isCheck){
				if(mCont01List.get(2) != 0){
					mCont01List.set(2, 0);
					mInitParam.reg1Param.cont01Param.pmadcD2 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 0, 2), 0);
				}
			}
			break;
		case R.id.d2_reserved:
			if(isCheck){
				if(mCont01List.get(2) != 1){
					mCont01List.set(2, 1);
					mInitParam.reg1Param.cont01Param.pmadcD2 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 0, 2), 1);
				}
			}
			break;
		case R.id.d1_normal:
			if(isCheck){
				if(mCont01List.get(3) != 0){
					mCont01List.set(3, 0);
					mInitParam.reg1Param.cont01Param.pmadcD1 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 0, 3), 0);
				}
			}
			break;
		case R.id.d1_reserved:
			if(isCheck){
				if(mCont01List.get(3) != 1){
					mCont01List.set(3, 1);
					mInitParam.reg1Param.cont01Param.pmadcD1 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 0, 3), 1);
				}
			}
			break;
		case R.id.d0_normal:
			if(isCheck){
				if(mCont01List.get(4) != 0){
					mCont01List.set(4, 0);
					mInitParam.reg1Param.cont01Param.rstn = 0;
					sendInitParams(AdjustModel.setParamsId(4, 0, 4), 0);
				}
			}
			break;
		case R.id.d0_reserved:
			if(isCheck){
				if(mCont01List.get(4) != 1){
					mCont01List.set(4, 1);
					mInitParam.reg1Param.cont01Param.rstn = 1;
					sendInitParams(AdjustModel.setParamsId(4, 0, 4), 1);
				}
			}
			break;
			
		//CONT02
		case R.id.cont02_d7_normal:
			// CONT02 is page 1 of REG1; its cache indexes 5 and 6 are the D1 and D0 rows.
			if(isCheck){
				if(mCont02List.get(0) != 0){
					mCont02List.set(0, 0);
					mInitParam.reg1Param.cont02Param.dzd3 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 1, 0), 0);
				}
			}
			break;
		case R.id.cont02_d7_reserved:
			if(isCheck){
				if(mCont02List.get(0) != 1){
					mCont02List.set(0, 1);
					mInitParam.reg1Param.cont02Param.dzd3 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 1, 0), 1);
				}
			}
			break;
		case R.id.cont02_d6_normal:
			if(isCheck){
				if(mCont02List.get(1) != 0){
					mCont02List.set(1, 0);
					mInitParam.reg1Param.cont02Param.dzd2 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 1, 1), 0);
				}
			}
			break;
		case R.id.cont02_d6_reserved:
			if(isCheck){
				if(mCont02List.get(1) != 1){
					mCont02List.set(1, 1);
					mInitParam.reg1Param.cont02Param.dzd2 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 1, 1), 1);
				}
			}
			break;
		case R.id.cont02_d5_normal:
			if(isCheck){
				if(mCont02List.get(2) != 0){
					mCont02List.set(2, 0);
					mInitParam.reg1Param.cont02Param.dzd1 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 1, 2), 0);
				}
			}
			break;
		case R.id.cont02_d5_reserved:
			if(isCheck){
				if(mCont02List.get(2) != 1){
					mCont02List.set(2, 1);
					mInitParam.reg1Param.cont02Param.dzd1 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 1, 2), 1);
				}
			}
			break;
		case R.id.cont02_d4_normal:
			if(isCheck){
				if(mCont02List.get(3) != 0){
					mCont02List.set(3, 0);
					mInitParam.reg1Param.cont02Param.dzlh = 0;
					sendInitParams(AdjustModel.setParamsId(4, 1, 3), 0);
				}
			}
			break;
		case R.id.cont02_d4_reserved:
			if(isCheck){
				if(mCont02List.get(3) != 1){
					mCont02List.set(3, 1);
					mInitParam.reg1Param.cont02Param.dzlh = 1;
					sendInitParams(AdjustModel.setParamsId(4, 1, 3), 1);
				}
			}
			break;
		case R.id.cont02_d3_normal:
			if(isCheck){
				if(mCont02List.get(4) != 0){
					mCont02List.set(4, 0);
					mInitParam.reg1Param.cont02Param.dif = 0;
					sendInitParams(AdjustModel.setParamsId(4, 1, 4), 0);
				}
			}
			break;
		case R.id.cont02_d3_reserved:
			if(isCheck){
				if(mCont02List.get(4) != 1){
					mCont02List.set(4, 1);
					mInitParam.reg1Param.cont02Param.dif = 1;
					sendInitParams(AdjustModel.setParamsId(4, 1, 4), 1);
				}
			}
			break;
		case R.id.cont02_d1_normal:
			if(isCheck){
				if(mCont02List.get(5) != 0){
					mCont02List.set(5, 0);
					mInitParam.reg1Param.cont02Param.mcont = 0;
					sendInitParams(AdjustModel.setParamsId(4, 1, 5), 0);
				}
			}
			break;
		case R.id.cont02_d1_reserved:
			if(isCheck){
				if(mCont02List.get(5) != 1){
					mCont02List.set(5, 1);
					mInitParam.reg1Param.cont02Param.mcont = 1;
					sendInitParams(AdjustModel.setParamsId(4, 1, 5), 1);
				}
			}
			break;
		case R.id.cont02_d0_normal:
			if(isCheck){
				if(mCont02List.get(6) != 0){
					mCont02List.set(6, 0);
					mInitParam.reg1Param.cont02Param.smute = 0;
					sendInitParams(AdjustModel.setParamsId(4, 1, 6), 0);
				}
			}
			break;
		case R.id.cont02_d0_reserved:
			if(isCheck){
				if(mCont02List.get(6) != 1){
					mCont02List.set(6, 1);
					mInitParam.reg1Param.cont02Param.smute = 1;
					sendInitParams(AdjustModel.setParamsId(4, 1, 6), 1);
				}
			}
			break;
			
		//CONT03
		case R.id.cont03_d7_normal:
			// CONT03 is page 2 of REG1; indexes 0..3 are the radio rows, 4 and 5 the box groups.
			if(isCheck){
				if(mCont03List.get(0) != 0){
					mCont03List.set(0, 0);
					mInitParam.reg1Param.cont03Param.momute = 0;
					sendInitParams(AdjustModel.setParamsId(4, 2, 0), 0);
				}
			}
			break;
		case R.id.cont03_d7_reserved:
			if(isCheck){
				if(mCont03List.get(0) != 1){
					mCont03List.set(0, 1);
					mInitParam.reg1Param.cont03Param.momute = 1;
					sendInitParams(AdjustModel.setParamsId(4, 2, 0), 1);
				}
			}
			break;
		case R.id.cont03_d6_normal:
			if(isCheck){
				if(mCont03List.get(1) != 0){
					mCont03List.set(1, 0);
					mInitParam.reg1Param.cont03Param.fmute = 0;
					sendInitParams(AdjustModel.setParamsId(4, 2, 1), 0);
				}
			}
			break;
		case R.id.cont03_d6_reserved:
			if(isCheck){
				if(mCont03List.get(1) != 1){
					mCont03List.set(1, 1);
					mInitParam.reg1Param.cont03Param.fmute = 1;
					sendInitParams(AdjustModel.setParamsId(4, 2, 1), 1);
				}
			}
			break;
		case R.id.cont03_d5_normal:
			if(isCheck){
				if(mCont03List.get(2) != 0){
					mCont03List.set(2, 0);
					mInitParam.reg1Param.cont03Param.rmute = 0;
					sendInitParams(AdjustModel.setParamsId(4, 2, 2), 0);
				}
			}
			break;
		case R.id.cont03_d5_reserved:
			if(isCheck){
				if(mCont03List.get(2) != 1){
					mCont03List.set(2, 1);
					mInitParam.reg1Param.cont03Param.rmute = 1;
					sendInitParams(AdjustModel.setParamsId(4, 2, 2), 1);
				}
			}
			break;
		case R.id.cont03_d4_normal:
			if(isCheck){
				if(mCont03List.get(3) != 0){
					mCont03List.set(3, 0);
					mInitParam.reg1Param.cont03Param.swmute = 0;
					sendInitParams(AdjustModel.setParamsId(4, 2, 3), 0);
				}
			}
			break;
		case R.id.cont03_d4_reserved:
			if(isCheck){
				if(mCont03List.get(3) != 1){
					mCont03List.set(3, 1);
					mInitParam.reg1Param.cont03Param.swmute = 1;
					sendInitParams(AdjustModel.setParamsId(4, 2, 3), 1);
				}
			}
			break;
		// The boxes form a group by hand. The new value goes to the cache, the three siblings are
		// unchecked (their callbacks carry isCheck false and are skipped), and setCheckBoxEnable
		// makes the checked box unclickable, so tapping it cannot leave the group empty.
		case R.id.cont03_d3_normal:
			if(isCheck){
				if(mCont03List.get(4) != 0){
					mCont03List.set(4, 0);
					mCont03D3NBox.setChecked(false);
					mCont03D2YBox.setChecked(false);
					mCont03D2NBox.setChecked(false);
					setCheckBoxEnable(mCont03D3YBox, mCont03D3NBox, mCont03D2YBox, mCont03D2NBox);
					mInitParam.reg1Param.cont03Param.idif4 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 2, 4), 0);
				}
			}
			break;
		case R.id.cont03_d3_reserved:
			if(isCheck){
				if(mCont03List.get(4) != 1){
					mCont03List.set(4, 1);
					mCont03D3YBox.setChecked(false);
					mCont03D2YBox.setChecked(false);
					mCont03D2NBox.setChecked(false);
					setCheckBoxEnable(mCont03D3NBox, mCont03D3YBox, mCont03D2YBox, mCont03D2NBox);
					mInitParam.reg1Param.cont03Param.idif4 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 2, 4), 1);
				}
			}
			break;
		case R.id.cont03_d2_normal:
			if(isCheck){
				if(mCont03List.get(4) != 2){
					mCont03List.set(4, 2);
					mCont03D3YBox.setChecked(false);
					mCont03D3NBox.setChecked(false);
					mCont03D2NBox.setChecked(false);
					setCheckBoxEnable(mCont03D2YBox, mCont03D3NBox, mCont03D3YBox, mCont03D2NBox);
					mInitParam.reg1Param.cont03Param.idif4 = 2;
					sendInitParams(AdjustModel.setParamsId(4, 2, 4), 2);
				}
			}
			break;
		case R.id.cont03_d2_reserved:
			if(isCheck){
				if(mCont03List.get(4) != 3){
					mCont03List.set(4, 3);
					mCont03D3YBox.setChecked(false);
					mCont03D3NBox.setChecked(false);
					mCont03D2YBox.setChecked(false);
					setCheckBoxEnable(mCont03D2NBox, mCont03D2YBox, mCont03D3NBox, mCont03D3YBox);
					mInitParam.reg1Param.cont03Param.idif4 = 3;
					sendInitParams(AdjustModel.setParamsId(4, 2, 4), 3);
				}
			}
			break;
		case R.id.cont03_d1_normal:
			if(isCheck){
				if(mCont03List.get(5) != 0){
					mCont03List.set(5, 0);
					mCont03D1NBox.setChecked(false);
					mCont03D0YBox.setChecked(false);
					mCont03D0NBox.setChecked(false);
					setCheckBoxEnable(mCont03D1YBox, mCont03D1NBox, mCont03D0YBox, mCont03D0NBox);
					mInitParam.reg1Param.cont03Param.idif = 0;
					sendInitParams(AdjustModel.setParamsId(4, 2, 5), 0);
				}
			}
			break;
		case R.id.cont03_d1_reserved:
			if(isCheck){
				if(mCont03List.get(5) != 1){
					mCont03List.set(5, 1);
					mCont03D1YBox.setChecked(false);
					mCont03D0YBox.setChecked(false);
					mCont03D0NBox.setChecked(false);
					setCheckBoxEnable(mCont03D1NBox, mCont03D1YBox, mCont03D0YBox, mCont03D0NBox);
					mInitParam.reg1Param.cont03Param.idif = 1;
					sendInitParams(AdjustModel.setParamsId(4, 2, 5), 1);
				}
			}
			break;
		case R.id.cont03_d0_normal:
			if(isCheck){
				if(mCont03List.get(5) != 2){
					mCont03List.set(5, 2);
					mCont03D1YBox.setChecked(false);
					mCont03D1NBox.setChecked(false);
					mCont03D0NBox.setChecked(false);
					setCheckBoxEnable(mCont03D0YBox, mCont03D1NBox, mCont03D1YBox, mCont03D0NBox);
					mInitParam.reg1Param.cont03Param.idif = 2;
					sendInitParams(AdjustModel.setParamsId(4, 2, 5), 2);
				}
			}
			break;
		case R.id.cont03_d0_reserved:
			if(isCheck){
				if(mCont03List.get(5) != 3){
					mCont03List.set(5, 3);
					mCont03D1YBox.setChecked(false);
					mCont03D1NBox.setChecked(false);
					mCont03D0YBox.setChecked(false);
					setCheckBoxEnable(mCont03D0NBox, mCont03D0YBox, mCont03D1NBox, mCont03D1YBox);
					mInitParam.reg1Param.cont03Param.idif = 3;
					sendInitParams(AdjustModel.setParamsId(4, 2, 5), 3);
				}
			}
			break;
			
		//CONT04
		case R.id.cont04_d7_normal:
			// CONT04 is page 3 of REG1; rows D7 and D6 are plain 0/1 values.
			if(isCheck){
				if(mCont04List.get(0) != 0){
					mCont04List.set(0, 0);
					mInitParam.reg1Param.cont04Param.lrck = 0;
					sendInitParams(AdjustModel.setParamsId(4, 3, 0), 0);
				}
			}
			break;
		case R.id.cont04_d7_reserved:
			if(isCheck){
				if(mCont04List.get(0) != 1){
					mCont04List.set(0, 1);
					mInitParam.reg1Param.cont04Param.lrck = 1;
					sendInitParams(AdjustModel.setParamsId(4, 3, 0), 1);
				}
			}
			break;
		case R.id.cont04_d6_normal:
			if(isCheck){
				if(mCont04List.get(1) != 0){
					mCont04List.set(1, 0);
					mInitParam.reg1Param.cont04Param.brck = 0;
					sendInitParams(AdjustModel.setParamsId(4, 3, 1), 0);
				}
			}
			break;
		case R.id.cont04_d6_reserved:
			if(isCheck){
				if(mCont04List.get(1) != 1){
					mCont04List.set(1, 1);
					mInitParam.reg1Param.cont04Param.brck = 1;
					sendInitParams(AdjustModel.setParamsId(4, 3, 1), 1);
				}
			}
			break;
		// Three-way group: values 0..2 map to D5Y, D5N and D4Y, so the three-box form of
		// setCheckBoxEnable is used.
		case R.id.cont04_d5_normal:
			if(isCheck){
				if(mCont04List.get(2) != 0){
					mCont04List.set(2, 0);
					mCont04D5NBox.setChecked(false);
					mCont04D4YBox.setChecked(false);
					setCheckBoxEnable(mCont04D5YBox, mCont04D5NBox, mCont04D4YBox);
					mInitParam.reg1Param.cont04Param.mcko = 0;
					sendInitParams(AdjustModel.setParamsId(4, 3, 2), 0);
				}
			}
			break;
		case R.id.cont04_d5_reserved:
			if(isCheck){
				if(mCont04List.get(2) != 1){
					mCont04List.set(2, 1);
					mCont04D5YBox.setChecked(false);
					mCont04D4YBox.setChecked(false);
					setCheckBoxEnable(mCont04D5NBox, mCont04D5YBox, mCont04D4YBox);
					mInitParam.reg1Param.cont04Param.mcko = 1;
					sendInitParams(AdjustModel.setParamsId(4, 3, 2), 1);
				}
			}
			break;
		case R.id.cont04_d4_normal:
			if(isCheck){
				if(mCont04List.get(2) != 2){
					mCont04List.set(2, 2);
					mCont04D5NBox.setChecked(false);
					mCont04D5YBox.setChecked(false);
					setCheckBoxEnable(mCont04D4YBox, mCont04D5NBox, mCont04D5YBox);
					mInitParam.reg1Param.cont04Param.mcko = 2;
					sendInitParams(AdjustModel.setParamsId(4, 3, 2), 2);
				}
			}
			break;
		case R.id.cont04_d3_normal:
			if(isCheck){
				if(mCont04List.get(3) != 0){
					mCont04List.set(3, 0);
					mCont04D3NBox.setChecked(false);
					mCont04D2YBox.setChecked(false);
					setCheckBoxEnable(mCont04D3YBox, mCont04D3NBox, mCont04D2YBox);
					mInitParam.reg1Param.cont04Param.do2 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 3, 3), 0);
				}
			}
			break;
		case R.id.cont04_d3_reserved:
			if(isCheck){
				if(mCont04List.get(3) != 1){
					mCont04List.set(3, 1);
					mCont04D3YBox.setChecked(false);
					mCont04D2YBox.setChecked(false);
					setCheckBoxEnable(mCont04D3NBox, mCont04D3YBox, mCont04D2YBox);
					mInitParam.reg1Param.cont04Param.do2 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 3, 3), 1);
				}
			}
			break;
		case R.id.cont04_d2_normal:
			if(isCheck){
				if(mCont04List.get(3) != 2){
					mCont04List.set(3, 2);
					mCont04D3YBox.setChecked(false);
					mCont04D3NBox.setChecked(false);
					setCheckBoxEnable(mCont04D2YBox, mCont04D3NBox, mCont04D3YBox);
					mInitParam.reg1Param.cont04Param.do2 = 2;
					sendInitParams(AdjustModel.setParamsId(4, 3, 3), 2);
				}
			}
			break;
		case R.id.cont04_d1_normal:
			if(isCheck){
				if(mCont04List.get(4) != 0){
					mCont04List.set(4, 0);
					mCont04D1NBox.setChecked(false);
					mCont04D0YBox.setChecked(false);
					setCheckBoxEnable(mCont04D1YBox, mCont04D1NBox, mCont04D0YBox);
					mInitParam.reg1Param.cont04Param.do1 = 0;
					sendInitParams(AdjustModel.setParamsId(4, 3, 4), 0);
				}
			}
			break;
		case R.id.cont04_d1_reserved:
			if(isCheck){
				if(mCont04List.get(4) != 1){
					mCont04List.set(4, 1);
					mCont04D1YBox.setChecked(false);
					mCont04D0YBox.setChecked(false);
					setCheckBoxEnable(mCont04D1NBox, mCont04D1YBox, mCont04D0YBox);
					mInitParam.reg1Param.cont04Param.do1 = 1;
					sendInitParams(AdjustModel.setParamsId(4, 3, 4), 1);
				}
			}
			break;
		case R.id.cont04_d0_normal:
			if(isCheck){
				if(mCont04List.get(4) != 2){
					mCont04List.set(4, 2);
					mCont04D1YBox.setChecked(false);
					mCont04D1NBox.setChecked(false);
					setCheckBoxEnable(mCont04D0YBox, mCont04D1NBox, mCont04D1YBox);
					mInitParam.reg1Param.cont04Param.do1 = 2;
					sendInitParams(AdjustModel.setParamsId(4, 3, 4), 2);
				}
			}
			break;
			
		//CONT05
		case R.id.cont05_d3_normal:
			// CONT05 sits on REG2, hence first argument 5 and page 0; sel1 is three-way and sel0
			// four-way.
			if(isCheck){
				if(mCont05List.get(0) != 0){
					mCont05List.set(0, 0);
					mCont05D3N.setChecked(false);
					mCont05D2Y.setChecked(false);
					setCheckBoxEnable(mCont05D3Y, mCont05D3N, mCont05D2Y);
					mInitParam.reg2Param.cont05Param.sel1 = 0;
					sendInitParams(AdjustModel.setParamsId(5, 0, 0), 0);
				}
			}
			break;
		case R.id.cont05_d3_reserved:
			if(isCheck){
				if(mCont05List.get(0) != 1){
					mCont05List.set(0, 1);
					mCont05D3Y.setChecked(false);
					mCont05D2Y.setChecked(false);
					setCheckBoxEnable(mCont05D3N, mCont05D3Y, mCont05D2Y);
					mInitParam.reg2Param.cont05Param.sel1 = 1;
					sendInitParams(AdjustModel.setParamsId(5, 0, 0), 1);
				}
			}
			break;
		case R.id.cont05_d2_normal:
			if(isCheck){
				if(mCont05List.get(0) != 2){
					mCont05List.set(0, 2);
					mCont05D3Y.setChecked(false);
					mCont05D3N.setChecked(false);
					setCheckBoxEnable(mCont05D2Y, mCont05D3N, mCont05D3Y);
					mInitParam.reg2Param.cont05Param.sel1 = 2;
					sendInitParams(AdjustModel.setParamsId(5, 0, 0), 2);
				}
			}
			break;
		case R.id.cont05_d1_normal:
			if(isCheck){
				if(mCont05List.get(1) != 0){
					mCont05List.set(1, 0);
					mCont05D1N.setChecked(false);
					mCont05D0Y.setChecked(false);
					mCont05D0N.setChecked(false);
					setCheckBoxEnable(mCont05D1Y, mCont05D1N, mCont05D0Y, mCont05D0N);
					mInitParam.reg2Param.cont05Param.sel0 = 0;
					sendInitParams(AdjustModel.setParamsId(5, 0, 1), 0);
				}
			}
			break;
		case R.id.cont05_d1_reserved:
			if(isCheck){
				if(mCont05List.get(1) != 1){
					mCont05List.set(1, 1);
					mCont05D1Y.setChecked(false);
					mCont05D0Y.setChecked(false);
					mCont05D0N.setChecked(false);
					setCheckBoxEnable(mCont05D1N, mCont05D1Y, mCont05D0Y, mCont05D0N);
					mInitParam.reg2Param.cont05Param.sel0 = 1;
					sendInitParams(AdjustModel.setParamsId(5, 0, 1), 1);
				}
			}
			break;
		case R.id.cont05_d0_normal:
			if(isCheck){
				if(mCont05List.get(1) != 2){
					mCont05List.set(1, 2);
					mCont05D1Y.setChecked(false);
					mCont05D1N.setChecked(false);
					mCont05D0N.setChecked(false);
					setCheckBoxEnable(mCont05D0Y, mCont05D1N, mCont05D1Y, mCont05D0N);
					mInitParam.reg2Param.cont05Param.sel0 = 2;
					sendInitParams(AdjustModel.setParamsId(5, 0, 1), 2);
				}
			}
			break;
		case R.id.cont05_d0_reserved:
			if(isCheck){
				if(mCont05List.get(1) != 3){
					mCont05List.set(1, 3);
					mCont05D1Y.setChecked(false);
					mCont05D1N.setChecked(false);
					mCont05D0Y.setChecked(false);
					setCheckBoxEnable(mCont05D0N, mCont05D1N, mCont05D1Y, mCont05D0Y);
					mInitParam.reg2Param.cont05Param.sel0 = 3;
					sendInitParams(AdjustModel.setParamsId(5, 0, 1), 3);
				}
			}
			break;
		
		//CONT0E
		case R.id.cont0e_d4_normal:
			// Cache index 0 belongs to the CONT0E spinner, so these rows start at index 1 and at
			// third argument 1.
			if(isCheck){
				if(mCont0EList.get(1) != 0){
					mCont0EList.set(1, 0);
					mInitParam.reg3Param.cont0eParam.sw4 = 0;
					sendInitParams(AdjustModel.setParamsId(6, 0, 1), 0);
				}
			}
			break;
		case R.id.cont0e_d4_reserved:
			if(isCheck){
				if(mCont0EList.get(1) != 1){
					mCont0EList.set(1, 1);
					mInitParam.reg3Param.cont0eParam.sw4 = 1;
					sendInitParams(AdjustModel.setParamsId(6, 0, 1), 1);
				}
			}
			break;
		case R.id.cont0e_d3_normal:
			if(isCheck){
				if(mCont0EList.get(2) != 0){
					mCont0EList.set(2, 0);
					mCont0eD3N.setChecked(false);
					mCont0eD2Y.setChecked(false);
					mCont0eD2N.setChecked(false);
					setCheckBoxEnable(mCont0eD3Y, mCont0eD3N, mCont0eD2Y, mCont0eD2N);
					mInitParam.reg3Param.cont0eParam.sw3 = 0;
					sendInitParams(AdjustModel.setParamsId(6, 0, 2), 0);
				}
			}
			break;
		case R.id.cont0e_d3_reserved:
			if(isCheck){
				if(mCont0EList.get(2) != 1){
					mCont0EList.set(2, 1);
					mCont0eD3Y.setChecked(false);
					mCont0eD2Y.setChecked(false);
					mCont0eD2N.setChecked(false);
					setCheckBoxEnable(mCont0eD3N, mCont0eD3Y, mCont0eD2Y, mCont0eD2N);
					mInitParam.reg3Param.cont0eParam.sw3 = 1;
					sendInitParams(AdjustModel.setParamsId(6, 0, 2), 1);
				}
			}
			break;
		case R.id.cont0e_d2_normal:
			if(isCheck){
				if(mCont0EList.get(2) != 2){
					mCont0EList.set(2, 2);
					mCont0eD3N.setChecked(false);
					mCont0eD3Y.setChecked(false);
					mCont0eD2N.setChecked(false);
					setCheckBoxEnable(mCont0eD2Y, mCont0eD3Y, mCont0eD3N, mCont0eD2N);
					mInitParam.reg3Param.cont0eParam.sw3 = 2;
					sendInitParams(AdjustModel.setParamsId(6, 0, 2), 2);
				}
			}
			break;
		case R.id.cont0e_d2_reserved:
			if(isCheck){
				if(mCont0EList.get(2) != 3){
					mCont0EList.set(2, 3);
					mCont0eD3N.setChecked(false);
					mCont0eD3Y.setChecked(false);
					mCont0eD2Y.setChecked(false);
					setCheckBoxEnable(mCont0eD2N, mCont0eD3Y, mCont0eD3N, mCont0eD2Y);
					mInitParam.reg3Param.cont0eParam.sw3 = 3;
					sendInitParams(AdjustModel.setParamsId(6, 0, 2), 3);
				}
			}
			break;
		case R.id.cont0e_d1_normal:
			if(isCheck){
				if(mCont0EList.get(3) != 0){
					mCont0EList.set(3, 0);
					mInitParam.reg3Param.cont0eParam.sw2 = 0;
					sendInitParams(AdjustModel.setParamsId(6, 0, 3), 0);
				}
			}
			break;
		case R.id.cont0e_d1_reserved:
			if(isCheck){
				if(mCont0EList.get(3) != 1){
					mCont0EList.set(3, 1);
					mInitParam.reg3Param.cont0eParam.sw2 = 1;
					sendInitParams(AdjustModel.setParamsId(6, 0, 3), 1);
				}
			}
			break;
		case R.id.cont0e_d0_normal:
			if(isCheck){
				if(mCont0EList.get(4) != 0){
					mCont0EList.set(4, 0);
					mInitParam.reg3Param.cont0eParam.sw1 = 0;
					sendInitParams(AdjustModel.setParamsId(6, 0, 4), 0);
				}
			}
			break;
		case R.id.cont0e_d0_reserved:
			if(isCheck){
				if(mCont0EList.get(4) != 1){
					mCont0EList.set(4, 1);
					mInitParam.reg3Param.cont0eParam.sw1 = 1;
					sendInitParams(AdjustModel.setParamsId(6, 0, 4), 1);
				}
			}
			break;
		
		//CONT0F
		case R.id.cont0f_d4_normal:
			// CONT0F is page 1 of REG3; its rows use indexes 0..2, and index 3 is left to the
			// spinner.
			if(isCheck){
				if(mCont0FList.get(0) != 0){
					mCont0FList.set(0, 0);
					mInitParam.reg3Param.cont0fParam.swsw = 0;
					sendInitParams(AdjustModel.setParamsId(6, 1, 0), 0);
				}
			}
			break;
		case R.id.cont0f_d4_reserved:
			if(isCheck){
				if(mCont0FList.get(0) != 1){
					mCont0FList.set(0, 1);
					mInitParam.reg3Param.cont0fParam.swsw = 1;
					sendInitParams(AdjustModel.setParamsId(6, 1, 0), 1);
				}
			}
			break;
		case R.id.cont0f_d3_normal:
			if(isCheck){
				if(mCont0FList.get(1) != 0){
					mCont0FList.set(1, 0);
					mInitParam.reg3Param.cont0fParam.rsw = 0;
					sendInitParams(AdjustModel.setParamsId(6, 1, 1), 0);
				}
			}
			break;
		case R.id.cont0f_d3_reserved:
			if(isCheck){
				if(mCont0FList.get(1) != 1){
					mCont0FList.set(1, 1);
					mInitParam.reg3Param.cont0fParam.rsw = 1;
					sendInitParams(AdjustModel.setParamsId(6, 1, 1), 1);
				}
			}
			break;
		case R.id.cont0f_d2_normal:
			if(isCheck){
				if(mCont0FList.get(2) != 0){
					mCont0FList.set(2, 0);
					mInitParam.reg3Param.cont0fParam.fsw = 0;
					sendInitParams(AdjustModel.setParamsId(6, 1, 2), 0);
				}
			}
			break;
		case R.id.cont0f_d2_reserved:
			if(isCheck){
				if(mCont0FList.get(2) != 1){
					mCont0FList.set(2, 1);
					mInitParam.reg3Param.cont0fParam.fsw = 1;
					sendInitParams(AdjustModel.setParamsId(6, 1, 2), 1);
				}
			}
			break;
				
		default:
			break;
		}
	}

	
	
	/**
	 * Locks the first box against further taps and unlocks the others. Only the first position is
	 * special; the order of the rest does not matter.
	 */
	private void setCheckBoxEnable(CheckBox cCheck, CheckBox cUncheck1, CheckBox cUncheck2, CheckBox cUncheck3){
		cCheck.setClickable(false);
		cUncheck1.setClickable(true);
		cUncheck2.setClickable(true);
		cUncheck3.setClickable(true);
	}
	/**
	 * Same as above for the three-box groups of CONT04 and the sel1 group of CONT05.
	 */
	private void setCheckBoxEnable(CheckBox cCheck, CheckBox cUncheck1, CheckBox cUncheck2){
		cCheck.setClickable(false);
		cUncheck1.setClickable(true);
		cUncheck2.setClickable(true);
	}

	/**
	 * Fires for user drags and for setProgress calls from the plus/minus buttons and
	 * setAttControl. Each case relabels the bar, stores 255 minus the progress, and sends under
	 * setParamsId(5, 1, k) only when that differs from cache entry k. A drag therefore sends once
	 * per progress step it passes through.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.lout1_seekbar:
			mLout1Value.setText(getSeekbarValue(progress));
			// For example, progress 200 stores 55 and labels the bar "-27.5".
			mInitParam.reg2Param.attControl.lout1Vol = 255 - progress;
			if (mATTControlList.get(0) != mInitParam.reg2Param.attControl.lout1Vol) {
				mATTControlList.set(0, mInitParam.reg2Param.attControl.lout1Vol);
				sendInitParams(AdjustModel.setParamsId(5, 1, 0),
						mInitParam.reg2Param.attControl.lout1Vol);
			}
			break;
		case R.id.rout1_seekbar:
			mRout1Value.setText(getSeekbarValue(progress));
			mInitParam.reg2Param.attControl.rout1Vol = 255 - progress;
			if (mATTControlList.get(1) != mInitParam.reg2Param.attControl.rout1Vol) {
				mATTControlList.set(1, mInitParam.reg2Param.attControl.rout1Vol);
				sendInitParams(AdjustModel.setParamsId(5, 1, 1),
						mInitParam.reg2Param.attControl.rout1Vol);
			}
			break;
		case R.id.lout2_seekbar:
			mLout2Value.setText(getSeekbarValue(progress));
			mInitParam.reg2Param.attControl.lout2Vol = 255 - progress;
			if (mATTControlList.get(2) != mInitParam.reg2Param.attControl.lout2Vol) {
				mATTControlList.set(2, mInitParam.reg2Param.attControl.lout2Vol);
				sendInitParams(AdjustModel.setParamsId(5, 1, 2),
						mInitParam.reg2Param.attControl.lout2Vol);
			}
			break;
		case R.id.rout2_seekbar:
			mRout2Value.setText(getSeekbarValue(progress));
			mInitParam.reg2Param.attControl.rout2Vol = 255 - progress;
			if (mATTControlList.get(3) != mInitParam.reg2Param.attControl.rout2Vol) {
				mATTControlList.set(3, mInitParam.reg2Param.attControl.rout2Vol);
				sendInitParams(AdjustModel.setParamsId(5, 1, 3),
						mInitParam.reg2Param.attControl.rout2Vol);
			}
			break;
		case R.id.lout3_seekbar:
			mLout3Value.setText(getSeekbarValue(progress));
			mInitParam.reg2Param.attControl.lout3Vol = 255 - progress;
			if (mATTControlList.get(4) != mInitParam.reg2Param.attControl.lout3Vol) {
				mATTControlList.set(4, mInitParam.reg2Param.attControl.lout3Vol);
				sendInitParams(AdjustModel.setParamsId(5, 1, 4),
						mInitParam.reg2Param.attControl.lout3Vol);
			}
			break;
		case R.id.rout3_seekbar:
			mRout3Value.setText(getSeekbarValue(progress));
			mInitParam.reg2Param.attControl.rout3Vol = 255 - progress;
			if (mATTControlList.get(5) != mInitParam.reg2Param.attControl.rout3Vol) {
				mATTControlList.set(5, mInitParam.reg2Param.attControl.rout3Vol);
				sendInitParams(AdjustModel.setParamsId(5, 1, 5),
						mInitParam.reg2Param.attControl.rout3Vol);
			}
			break;
		case R.id.monol_seekbar:
			mMonolValue.setText(getSeekbarValue(progress));
			mInitParam.reg2Param.attControl.monolVol = 255 - progress;
			if (mATTControlList.get(6) != mInitParam.reg2Param.attControl.monolVol) {
				mATTControlList.set(6, mInitParam.reg2Param.attControl.monolVol);
				sendInitParams(AdjustModel.setParamsId(5, 1, 6),
						mInitParam.reg2Param.attControl.monolVol);
			}
			break;
		case R.id.monor_seekbar:
			mMonorValue.setText(getSeekbarValue(progress));
			mInitParam.reg2Param.attControl.monorVol = 255 - progress;
			if (mATTControlList.get(7) != mInitParam.reg2Param.attControl.monorVol) {
				mATTControlList.set(7, mInitParam.reg2Param.attControl.monorVol);
				sendInitParams(AdjustModel.setParamsId(5, 1, 7),
						mInitParam.reg2Param.attControl.monorVol);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing to do at the start or end of a drag; values go out on each change instead.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	// progress 0..255 maps to -127.5 .. 0 in 0.5 steps; the lowest value means mute
	private String getSeekbarValue(int progress) {
		// Dividing as a double keeps the half step: progress 207 gives 103.5 - 127.5 = -24.0,
		// which String.valueOf prints as "-24.0".
		double d = (double) progress / 2 - 127.5;
		String result = String.valueOf(d);
		// Only progress 0 gives exactly -127.5, so only that end reads "Mute".
		if (result.equals("-127.5")) {
			result = "Mute";
		}
		return result;
	}

	/**
	 * Inverse of the 255 - progress mapping in the listeners: value 255 puts the bar at 0 ("Mute")
	 * and value 0 puts it at 255 ("0.0").
	 */
	private int getSeekbarProgress(int value) {
		return 255 - value;
	}

	/**
	 * Writes the position into the snapshot and cache, relabels the switch captions for that mode
	 * and sends the position. Nothing compares it with the cache, so every selection callback
	 * sends.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.cont0e_spinner:
			mInitParam.reg3Param.cont0eParam.sw5 = position;
			mCont0EList.set(0, position);
			if (position == 0) {
				mSw5Tv1.setText("Switch a GND");
				mSw5Tv2.setText("Switch b SDTO EQ");
				mSw5Tv3.setText("Switch c SDTO Delay");
			} else if (1 == position) {
				mSw5Tv1.setText("Switch a SDTO EQ");
				mSw5Tv2.setText("Switch b SDTI4");
				mSw5Tv3.setText("Switch c SDTO Delay");
			} else if (2 == position) {
				mSw5Tv1.setText("Switch a SDTO Delay");
				mSw5Tv2.setText("Switch b SDTO EQ");
				mSw5Tv3.setText("Switch c SDTI4");
			} else {
				// Position 3, "Mode 4", shows dashes for all three switches.
				mSw5Tv1.setText("Switch a -");
				mSw5Tv2.setText("Switch b -");
				mSw5Tv3.setText("Switch c -");
			}
			sendInitParams(AdjustModel.setParamsId(6, 0, 0), position);
			break;
		case R.id.cont0f_spinner:
			mInitParam.reg3Param.cont0fParam.eqsw = position;
			mCont0FList.set(3, position);
			// Each of positions 0..3 has its own captions; any other position leaves the texts as
			// they were.
			if (position == 0) {
				mSw1Tv1.setText("Switch a EQBand2");
				mSw1Tv2.setText("Switch b EQBand7");
			}else if (1 == position) {
				mSw1Tv1.setText("Switch a EQBand9");
				mSw1Tv2.setText("Switch b EQBand2");
			}else if (2 == position) {
				mSw1Tv1.setText("Switch a EQBand2");
				mSw1Tv2.setText("Switch b EQGain2");
			}else if (3 == position) {
				mSw1Tv1.setText("Switch a EQBand2");
				mSw1Tv2.setText("Switch b EQGain1");
			}
			// Sent under page 1 of REG3 with third argument 3, matching the cache index of eqsw.
			sendInitParams(AdjustModel.setParamsId(6, 1, 3), position);
			break;

		default:
			break;
		}
	}

	/**
	 * Nothing to do; the stored value stays at the last selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Used by both send methods to report that pushing is off on the PLATFORM_S200 platform.
	 */
	protected void showShortToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One-value form for the switches, spinners and bars; it passes zeros for the other three data
	 * slots and otherwise does the same as the four-value form below.
	 */
	private void sendInitParams(int id, double data1) {
		if (isS200Platform) {
			showShortToast(mContext.getResources().getString(R.string.s200_not_support));
		} else {
			// A fresh map on each call, holding only this call's loader under key 0.
			mAppUpdaters = new HashMap<Integer, AppUpdater>();
			AppUpdater loader = new AppUpdater(mContext);
			AppSoft appSoft = new AppSoft();

			try {
				AudioParams params = FileUtil.getParams(id, data1, 0.0, 0, 0);
				// Every send writes the same file name, so each call overwrites the previous
				// parameters before pushing.
				FileUtil.saveParams(Constant.CUSTOM_AUDIO_PATH, "params.bat", params);
			} catch (IOException e) {
				// A failed write is only logged; the push below still runs.
				e.printStackTrace();
			}

			appSoft.setGroupId(5);
			appSoft.id = 0;
			appSoft.name = "params.bat";
			appSoft.apkPath = "params.bat";
			appSoft.size = "20";
			mAppUpdaters.put(appSoft.id, loader);
			// mHandler is passed so the push can post back to this activity; handleMessage ignores
			// everything but what 1.
			loader.DoActionPushApp(appSoft, mHandler);
		}
	}

	/**
	 * Four-value form used by the equalizer, whose values travel in groups. On PLATFORM_S200 it
	 * only toasts, but the caller has already stored the new value in the cache and mInitParam, so
	 * the edit is still returned on Return.
	 */
	private void sendInitParams(int id, double data1, double data2, double data3, double data4) {
		if (isS200Platform) {
			showShortToast(mContext.getResources().getString(R.string.s200_not_support));
		} else {
			mAppUpdaters = new HashMap<Integer, AppUpdater>();
			AppUpdater loader = new AppUpdater(mContext);
			AppSoft appSoft = new AppSoft();

			try {
				AudioParams params = FileUtil.getParams(id, data1, data2, data3, data4);
				FileUtil.saveParams(Constant.CUSTOM_AUDIO_PATH, "params.bat", params);
			} catch (IOException e) {
				e.printStackTrace();
			}

			appSoft.setGroupId(5);
			appSoft.id = 0;
			appSoft.name = "params.bat";
			appSoft.apkPath = "params.bat";
			appSoft.size = "20";
			mAppUpdaters.put(appSoft.id, loader);
			loader.DoActionPushApp(appSoft, mHandler);
		}
	}

	/**
	 * An interrupt is logged and swallowed, so the polling loop simply goes on to its next status
	 * read.
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
