/*
 * Lets the user tune crossover filters, six delays and fourteen EQ bands for one selected
 * position, and pushes the changes to the connected car. A background read waits for
 * getSystemStatus to report 0 and loads an AudioModel. setDefaultValue then spreads that model's
 * parts into mXoverMap, mDelayList and mEqMap, and mHandler fills whichever tab mTab shows. When a
 * widget edit changes a stored value, sendParmas pushes that single parameter as params.bat.
 * sendFile pushes the whole model after saveFile copies the collections back. mStatusBusy marks a
 * read or full send in progress, and push results come back to mHandler.
 */
package com.zenvarex.carbox.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.audio.AudioModel.EqBaseData;
import com.zenvarex.carbox.audio.AudioModel.InitValue;
import com.zenvarex.carbox.audio.AudioModel.XoverBaseData;
import com.zenvarex.carbox.base.AppUpdater;
import com.zenvarex.carbox.base.CarBoxApplication;
import com.zenvarex.carbox.base.MyCarbox;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carbox.utils.Utils;
import com.zenvarex.carbox.vo.AppSoft;
import com.zenvarex.carbox.vo.AudioParams;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click, checked-change and touch listener for most widgets, and each callback
 * switches on the view id. The position label uses MyListener instead, and each numeric text box
 * has its own Watcher, so those views never reach these callbacks.
 */
public class AdjustAudioActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Log tag shared by every Log.d call on this screen.
     */
    private final String TAG = "CarBoxPhone";
    /**
     * Set to this activity in onCreate. Used for resources, toasts, dialogs and each new
     * AppUpdater.
     */
    private Context mContext;
    /**
     * Loading overlay. setInitialValue makes it visible, and mHandler hides it when a car read
     * ends, whether or not the read produced data.
     */
    private LinearLayout progressBar;
    private TextView mReturnBtn;
    /**
     * Shows the name of the selected position from the position string array. Tapping it or
     * mPositionSel opens the picker in MyListener.
     */
    private TextView mPosition;
    private ImageView mPositionSel;
    private Button mInitBtn;
    private Button mFileBtn;
    private TextView mSavebtn;
    private TextView mLoadbtn;
    private TextView mSendbtn;
    private TextView mXoverBtn;
    private TextView mDelayBtn;
    private TextView mEqBtn;
    private ImageView mXoverLine;
    private ImageView mDelayLine;
    private ImageView mEqLine;
    private LinearLayout mXoverLayout;
    private LinearLayout mDelayLayout;
    private LinearLayout mEqLayout;
    /**
     * Visible top tab: 0 crossover, 1 delay, 2 EQ. mHandler reads it after a car read or a file
     * load to decide which fields to refill.
     */
    private int mTab = 0;
    /**
     * EQ bank on screen. Bank 0 maps the seven band buttons to mEqMap keys 0 to 6, and bank 1 maps
     * them to keys 7 to 13.
     */
    private int mEqTab = 0;
    private TextView mEqTab1;
    private TextView mEqTab2;
    /**
     * The seven band selectors. setEqBtnState keeps exactly one of them checked, and
     * getEqbtnChecked turns the checked one into an index from 0 to 6.
     */
    private CheckBox mEqB1;
    private CheckBox mEqB2;
    private CheckBox mEqB3;
    private CheckBox mEqB4;
    private CheckBox mEqB5;
    private CheckBox mEqB6;
    private CheckBox mEqB7;
    /**
     * Enable flag of the selected band. Toggling it goes through setEqEnable, which sends only
     * when the flag differs from the stored one.
     */
    private CheckBox mEqCb;
    /**
     * Mute boxes for channel groups 0, 1 and 2. These are the only mute boxes that send a mute
     * parameter; the delay-tab and EQ-tab copies only mirror them.
     */
    private CheckBox mXoverMute1;
    private CheckBox mXoverMute2;
    private CheckBox mXoverMute3;
    private ImageView mEqFcMinus;
    private EditText mEqFcSeekbar;
    private ImageView mEqFcPlus;
    private ImageView mEqQMinus;
    private EditText mEqQSeekbar;
    private ImageView mEqQPlus;
    private ImageView mEqGainMinus;
    private EditText mEqGainSeekbar;
    private ImageView mEqGainPlus;
    /**
     * EQ bands keyed 0 to 13. setDefaultValue fills them with the AudioModel's own eqBaseData
     * objects, so editing an entry in place also changes that model until a new read replaces it.
     */
    Map<Integer, EqBaseData> mEqMap = new HashMap<Integer, EqBaseData>();
    private TextView mXoverFlFr;
    private TextView mXoverRlRr;
    private TextView mXoverRCal;
    /**
     * Crossover sub-tab. Sub-tab 0 uses mXoverMap keys 0, 1 and 2, sub-tab 1 uses keys 3 and 4,
     * and sub-tab 2 uses keys 5 and 6. The shared HP and LP widgets edit whichever entries this
     * selects.
     */
    private int mXoverTab = 0;
    /**
     * Slope toggle for the high-pass filter of the current crossover sub-tab. Its label is the
     * only place the chosen slope is shown.
     */
    private Button mHpbtn;
    private CheckBox mHpCb;
    private ImageView mHpFcMinus;
    private EditText mHpFcSeekbar;
    private ImageView mHpFcPlus;
    private ImageView mHpQMinus;
    private EditText mHpQSeekbar;
    private ImageView mHpQPlus;
    private Button mLpbtn;
    private CheckBox mLpCb;
    private ImageView mLpFcMinus;
    private EditText mLpFcSeekbar;
    private ImageView mLpFcPlus;
    private ImageView mLpQMinus;
    private EditText mLpQSeekbar;
    private ImageView mLpQPlus;
    private ImageView mDelayFlMinus;
    private EditText mDelayFlSeekbar;
    private ImageView mDelayFlPlus;
    private ImageView mDelayFrMinus;
    private EditText mDelayFrSeekbar;
    private ImageView mDelayFrPlus;
    private ImageView mDelayRlMinus;
    private EditText mDelayRlSeekbar;
    private ImageView mDelayRlPlus;
    private ImageView mDelayRrMinus;
    private EditText mDelayRrSeekbar;
    private ImageView mDelayRrPlus;
    private ImageView mDelayRcarMinus;
    private EditText mDelayRcarSeekbar;
    private ImageView mDelayRcarPlus;
    private ImageView mDelayRcalMinus;
    private EditText mDelayRcalSeekbar;
    private ImageView mDelayRcalPlus;
    /**
     * Slope code for the sub-tab 0 high pass. setXoverValue sets 1, 2, 3 or 4 for 6, 12, 18 or 24
     * dB. The hp_btn handler stores 0 after choosing 12 dB and 1 after choosing 6 dB. Only the
     * value 1 makes the next press pick 12 dB.
     */
    private int mHpValue = 1;
    /**
     * Slope code for the sub-tab 0 low pass: 1 for 6 dB, 2 for 12 dB. A press picks 12 dB only
     * when the code is 1.
     */
    private int mLpValue = 1;
    /**
     * Slope codes for sub-tab 1 (keys 3 and 4), using 1 for 6 dB and 2 for 12 dB.
     */
    private int mHpValue2 = 1;
    private int mLpValue2 = 1;
    /**
     * Slope codes for sub-tab 2 (keys 5 and 6), using the same coding as the sub-tab 1 pair.
     */
    private int mHpValue3 = 1;
    private int mLpValue3 = 1;
    /**
     * Application object that supplies mCar in onCreate.
     */
    private CarBoxApplication mApp;
    /**
     * Car link used for connection checks, status polling and reading the AudioModel.
     */
    private MyCarbox mCar;
    /**
     * Crossover filters keyed 0 to 6, taken in order from xover11, 12, 13, 21, 22, 31 and 32. Key
     * 1 is a second high-pass stage that no widget edits; setXoverValue reads it to show 18 or 24
     * dB.
     */
    Map<Integer, XoverBaseData> mXoverMap = new HashMap<Integer, XoverBaseData>();
    /**
     * Six delays, in the order FL, FR, RL, RR, then the Rcal and Rcar box values (SWL3 and SWR3).
     * mDelayList.set replaces an entry without touching the AudioModel, so delay edits reach the
     * model only when saveFile copies them back.
     */
    List<Float> mDelayList = new ArrayList<Float>();
    /**
     * Delay-tab copies of the three mute boxes. onCheckedChanged keeps them mirroring mXoverMute1
     * to 3.
     */
    private CheckBox mDelayMute1;
    private CheckBox mDelayMute2;
    private CheckBox mDelayMute3;
    /**
     * EQ-tab copies of the mute boxes, mirrored the same way as the delay-tab copies.
     */
    private CheckBox mEqMute1;
    private CheckBox mEqMute2;
    private CheckBox mEqMute3;
    /**
     * Holds only the AppUpdater of the latest push. sendParmas and sendFile each replace the map,
     * and it stays null until one of them has run.
     */
    private Map<Integer, AppUpdater> mAppUpdaters = null;
    /**
     * One-based position number, equal to audioPosition + 1. It names the file the Send button
     * pushes: position 2 gives MID 3 and the file 3.bat. A failure toast appears when a failed
     * push's name contains it.
     */
    private int MID = 1;
    /**
     * Written by the UI thread in onTouch and read by the running repeat thread. While it stays
     * true, that thread posts one step every 200 ms.
     */
    private boolean isOnLongClick = false;
    /**
     * Field the repeat steps change, set on ACTION_DOWN. 1 is HP fc, 2 HP q, 3 LP fc and 4 LP q. 5
     * to 10 are the FL, FR, RL, RR, Rcal and Rcar delays. 11 to 13 are EQ fc, q and gain.
     */
    private int mLongTouchItem = 0;
    /**
     * Latest repeat threads. onTouch only checks them for null before changing isOnLongClick, and
     * each new press creates a fresh thread.
     */
    MiusThread miusThread;
    PlusThread plusThread;
    /**
     * Current settings model. Each car read and each file load replaces it, and saveFile refills
     * it from the collections before it is written to a file.
     */
    AudioModel audio;
    /**
     * InitValue returned by the initialization screen. onActivityResult makes it audio.initParam.
     */
    AudioModel.InitValue initValue;
    /**
     * Save-name dialog built by showAlertDialog.
     */
    private FileManagerDialog dialog;
    /**
     * Set while a loaded file is being applied. Single-parameter sends are suppressed until 141,
     * 142, 167 or an init file that is not pushed clears it.
     */
    private boolean loadFile = false;
    /**
     * Default shared preferences. Only the platform key is read, with 1 as the default.
     */
    private SharedPreferences mPreferences;
    /**
     * True when the stored platform equals Constant.PLATFORM_S200. In that case sendParmas and
     * sendFile show a toast and send nothing.
     */
    private boolean isS200Platform = false;
    /**
     * Set by the background read and by sendFile while they poll the car. Cleared when they end or
     * when a push result arrives. While it is set, the position picker and the Send button show a
     * getting-data toast instead of acting.
     */
    private boolean mStatusBusy = false;
    
    /**
     * Builds the model and reads the platform flag, then binds the widgets before starting the
     * first car read. initViews must come first because setInitialValue shows progressBar, and the
     * read's handler writes into the widgets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_main_layout);
        mContext = this;
        audio = new AudioModel();
        mApp = ((CarBoxApplication) getApplication());
        mCar = mApp.getMyCarbox();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // The stored platform decides whether this device may send; any value other than
        // PLATFORM_S200 leaves sending on.
        if(mPreferences.getInt("platform", 1) == Constant.PLATFORM_S200) {
            isS200Platform = true;
        }
        else {
            isS200Platform = false;
        }
        initViews();
        setInitialValue();
    }

    /**
     * Looks up every widget and attaches listeners. Buttons and tabs go to onClick, checkboxes to
     * onCheckedChanged, and the plus and minus images to onTouch. Each numeric text box gets its
     * own Watcher. No values are shown yet; the first car read fills them.
     */
    private void initViews() {
        progressBar = (LinearLayout) findViewById(R.id.layoutProgress);
        mReturnBtn = (TextView) findViewById(R.id.btnReturn);
        mPosition = (TextView) findViewById(R.id.position);
        mPositionSel = (ImageView) findViewById(R.id.sel_pos);
        mInitBtn = (Button) findViewById(R.id.btn_init);
        mFileBtn = (Button) findViewById(R.id.btn_file);
        mSavebtn = (TextView) findViewById(R.id.save);
        mLoadbtn = (TextView) findViewById(R.id.load);
        mSendbtn = (TextView) findViewById(R.id.send);
        // The label and the arrow each get their own MyListener instance, with the same behaviour.
        mPosition.setOnClickListener(new MyListener());
        mPositionSel.setOnClickListener(new MyListener());
        mReturnBtn.setOnClickListener(this);
        mInitBtn.setOnClickListener(this);
        mFileBtn.setOnClickListener(this);
        mSavebtn.setOnClickListener(this);
        mLoadbtn.setOnClickListener(this);
        mSendbtn.setOnClickListener(this);

        mXoverBtn = (TextView) findViewById(R.id.x_over_btn);
        mDelayBtn = (TextView) findViewById(R.id.delay_btn);
        mEqBtn = (TextView) findViewById(R.id.eq_btn);
        mXoverBtn.setOnClickListener(this);
        mDelayBtn.setOnClickListener(this);
        mEqBtn.setOnClickListener(this);
        mXoverLine = (ImageView) findViewById(R.id.x_over_line);
        mDelayLine = (ImageView) findViewById(R.id.delay_line);
        mEqLine = (ImageView) findViewById(R.id.eq_line);
        mXoverLayout = (LinearLayout) findViewById(R.id.x_over_layout);
        mDelayLayout = (LinearLayout) findViewById(R.id.delay_layout);
        mEqLayout = (LinearLayout) findViewById(R.id.eq_layout);

        mXoverFlFr = (TextView) findViewById(R.id.x_over_flfr);
        mXoverRlRr = (TextView) findViewById(R.id.x_over_rlrr);
        mXoverRCal = (TextView) findViewById(R.id.x_over_rcal);
        mXoverFlFr.setOnClickListener(this);
        mXoverRlRr.setOnClickListener(this);
        mXoverRCal.setOnClickListener(this);

        mHpbtn = (Button) findViewById(R.id.hp_btn);
        mHpCb = (CheckBox) findViewById(R.id.hp_cb);
        mHpCb.setOnCheckedChangeListener(this);
        // Starting label before any data arrives; setXoverValue replaces it once a read completes.
        mHpbtn.setText("6db");
        mHpbtn.setOnClickListener(this);

        mHpFcMinus = (ImageView) findViewById(R.id.hp_fc_minus);
        mHpFcSeekbar = (EditText) findViewById(R.id.hp_fc_seekbar);
        mHpFcPlus = (ImageView) findViewById(R.id.hp_fc_plus);
        mHpFcMinus.setOnTouchListener(this);
        mHpFcPlus.setOnTouchListener(this);
        // Each Watcher remembers its box, so afterTextChanged can route the new text to the right
        // save method.
        mHpFcSeekbar.addTextChangedListener(new Watcher(mHpFcSeekbar));
        mHpQMinus = (ImageView) findViewById(R.id.hp_q_minus);
        mHpQSeekbar = (EditText) findViewById(R.id.hp_q_seekbar);
        mHpQPlus = (ImageView) findViewById(R.id.hp_q_plus);
        mHpQMinus.setOnTouchListener(this);
        mHpQPlus.setOnTouchListener(this);
        mHpQSeekbar.addTextChangedListener(new Watcher(mHpQSeekbar));

        mLpbtn = (Button) findViewById(R.id.lp_btn);
        mLpCb = (CheckBox) findViewById(R.id.lp_cb);

        mLpbtn.setOnClickListener(this);
        mLpCb.setOnCheckedChangeListener(this);

        mLpFcMinus = (ImageView) findViewById(R.id.lp_fc_minus);
        mLpFcSeekbar = (EditText) findViewById(R.id.lp_fc_seekbar);
        mLpFcPlus = (ImageView) findViewById(R.id.lp_fc_plus);
        mLpFcSeekbar.addTextChangedListener(new Watcher(mLpFcSeekbar));
        mLpFcMinus.setOnTouchListener(this);
        mLpFcPlus.setOnTouchListener(this);

        mLpQMinus = (ImageView) findViewById(R.id.lp_q_minus);
        mLpQSeekbar = (EditText) findViewById(R.id.lp_q_seekbar);
        mLpQPlus = (ImageView) findViewById(R.id.lp_q_plus);
        mLpQSeekbar.addTextChangedListener(new Watcher(mLpQSeekbar));
        mLpQMinus.setOnTouchListener(this);
        mLpQPlus.setOnTouchListener(this);

        mDelayFlPlus = (ImageView) findViewById(R.id.delay_fl_plus);
        mDelayFlSeekbar = (EditText) findViewById(R.id.delay_fl_seekbar);
        mDelayFlMinus = (ImageView) findViewById(R.id.delay_fl_minus);
        mDelayFlPlus.setOnTouchListener(this);
        mDelayFlSeekbar.addTextChangedListener(new Watcher(mDelayFlSeekbar));
        mDelayFlMinus.setOnTouchListener(this);
        mDelayFrPlus = (ImageView) findViewById(R.id.delay_fr_plus);
        mDelayFrSeekbar = (EditText) findViewById(R.id.delay_fr_seekbar);
        mDelayFrMinus = (ImageView) findViewById(R.id.delay_fr_minus);
        mDelayFrPlus.setOnTouchListener(this);
        mDelayFrSeekbar.addTextChangedListener(new Watcher(mDelayFrSeekbar));
        mDelayFrMinus.setOnTouchListener(this);
        mDelayRlPlus = (ImageView) findViewById(R.id.delay_rl_plus);
        mDelayRlSeekbar = (EditText) findViewById(R.id.delay_rl_seekbar);
        mDelayRlMinus = (ImageView) findViewById(R.id.delay_rl_minus);
        mDelayRlPlus.setOnTouchListener(this);
        mDelayRlSeekbar.addTextChangedListener(new Watcher(mDelayRlSeekbar));
        mDelayRlMinus.setOnTouchListener(this);
        mDelayRrPlus = (ImageView) findViewById(R.id.delay_rr_plus);
        mDelayRrSeekbar = (EditText) findViewById(R.id.delay_rr_seekbar);
        mDelayRrMinus = (ImageView) findViewById(R.id.delay_rr_minus);
        mDelayRrPlus.setOnTouchListener(this);
        mDelayRrSeekbar.addTextChangedListener(new Watcher(mDelayRrSeekbar));
        mDelayRrMinus.setOnTouchListener(this);

        // The Rcal and Rcar boxes show delay list entries 4 and 5 and send through sendDelayParams
        // keys 4 and 5.
        mDelayRcalPlus = (ImageView) findViewById(R.id.delay_rcal_plus);
        mDelayRcalSeekbar = (EditText) findViewById(R.id.delay_rcal_seekbar);
        mDelayRcalMinus = (ImageView) findViewById(R.id.delay_rcal_minus);
        mDelayRcalPlus.setOnTouchListener(this);
        mDelayRcalSeekbar.addTextChangedListener(new Watcher(mDelayRcalSeekbar));
        mDelayRcalMinus.setOnTouchListener(this);

        mDelayRcarPlus = (ImageView) findViewById(R.id.delay_rcar_plus);
        mDelayRcarSeekbar = (EditText) findViewById(R.id.delay_rcar_seekbar);
        mDelayRcarMinus = (ImageView) findViewById(R.id.delay_rcar_minus);
        mDelayRcarPlus.setOnTouchListener(this);
        mDelayRcarSeekbar.addTextChangedListener(new Watcher(mDelayRcarSeekbar));
        mDelayRcarMinus.setOnTouchListener(this);
        mEqTab1 = (TextView) findViewById(R.id.eq_tab1);
        mEqTab2 = (TextView) findViewById(R.id.eq_tab2);
        mEqTab1.setOnClickListener(this);
        mEqTab2.setOnClickListener(this);
        // These band selectors act as a radio group through setEqBtnState in onCheckedChanged.
        mEqB1 = (CheckBox) findViewById(R.id.eq_b1);
        mEqB2 = (CheckBox) findViewById(R.id.eq_b2);
        mEqB3 = (CheckBox) findViewById(R.id.eq_b3);
        mEqB4 = (CheckBox) findViewById(R.id.eq_b4);
        mEqB5 = (CheckBox) findViewById(R.id.eq_b5);
        mEqB6 = (CheckBox) findViewById(R.id.eq_b6);
        mEqB7 = (CheckBox) findViewById(R.id.eq_b7);
        mEqCb = (CheckBox) findViewById(R.id.eq_cb);
        mEqB1.setOnCheckedChangeListener(this);
        mEqB2.setOnCheckedChangeListener(this);
        mEqB3.setOnCheckedChangeListener(this);
        mEqB4.setOnCheckedChangeListener(this);
        mEqB5.setOnCheckedChangeListener(this);
        mEqB6.setOnCheckedChangeListener(this);
        mEqB7.setOnCheckedChangeListener(this);
        mEqCb.setOnCheckedChangeListener(this);
        mEqFcMinus = (ImageView) findViewById(R.id.eq_fc_minus);
        mEqFcSeekbar = (EditText) findViewById(R.id.eq_fc_seekbar);
        mEqFcPlus = (ImageView) findViewById(R.id.eq_fc_plus);
        mEqQMinus = (ImageView) findViewById(R.id.eq_q_minus);
        mEqQSeekbar = (EditText) findViewById(R.id.eq_q_seekbar);
        mEqQPlus = (ImageView) findViewById(R.id.eq_q_plus);
        mEqGainMinus = (ImageView) findViewById(R.id.eq_gain_minus);
        mEqGainSeekbar = (EditText) findViewById(R.id.eq_gain_seekbar);
        mEqGainPlus = (ImageView) findViewById(R.id.eq_gain_plus);
        mEqFcSeekbar.addTextChangedListener(new Watcher(mEqFcSeekbar));
        mEqQSeekbar.addTextChangedListener(new Watcher(mEqQSeekbar));
        mEqGainSeekbar.addTextChangedListener(new Watcher(mEqGainSeekbar));
        mEqFcMinus.setOnTouchListener(this);
        mEqFcPlus.setOnTouchListener(this);
        mEqQMinus.setOnTouchListener(this);
        mEqQPlus.setOnTouchListener(this);
        mEqGainMinus.setOnTouchListener(this);
        mEqGainPlus.setOnTouchListener(this);

        // Mute boxes of the three tabs are linked in onCheckedChanged, so the same channel shows
        // the same state on every tab.
        mXoverMute1 = (CheckBox) findViewById(R.id.xover_mute1);
        mXoverMute2 = (CheckBox) findViewById(R.id.xover_mute2);
        mXoverMute3 = (CheckBox) findViewById(R.id.xover_mute3);
        mXoverMute1.setOnCheckedChangeListener(this);
        mXoverMute2.setOnCheckedChangeListener(this);
        mXoverMute3.setOnCheckedChangeListener(this);

        mDelayMute1 = (CheckBox) findViewById(R.id.delay_mute1);
        mDelayMute2 = (CheckBox) findViewById(R.id.delay_mute2);
        mDelayMute3 = (CheckBox) findViewById(R.id.delay_mute3);
        mDelayMute1.setOnCheckedChangeListener(this);
        mDelayMute2.setOnCheckedChangeListener(this);
        mDelayMute3.setOnCheckedChangeListener(this);

        mEqMute1 = (CheckBox) findViewById(R.id.eq_mute1);
        mEqMute2 = (CheckBox) findViewById(R.id.eq_mute2);
        mEqMute3 = (CheckBox) findViewById(R.id.eq_mute3);
        mEqMute1.setOnCheckedChangeListener(this);
        mEqMute2.setOnCheckedChangeListener(this);
        mEqMute3.setOnCheckedChangeListener(this);
    }

    /**
     * Opens a list dialog of positions. Choosing one while a read or send is running only shows a
     * toast. Otherwise it records the position, tells the car when connected, and reads back the
     * new position's values.
     */
    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final CharSequence[] charSequences = mContext.getResources()
                    .getStringArray(R.array.position);
            AlertDialog.Builder builder = new AlertDialog.Builder(AdjustAudioActivity.this);
            builder.setItems(charSequences, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refuses a position change while a car read or whole-file send is still
                    // polling or waiting for its push result.
                    if (true == mStatusBusy) {
                        showShortToast(mContext.getResources().getString(R.string.getting_data));
                    }
                    else {
                        mPosition.setText(charSequences[which]);
                        // The list index becomes the zero-based audioPosition, and MID is kept one
                        // higher: the third entry gives position 2 and MID 3.
                        audio.audioPosition = which;
                        MID = which + 1;
                        // Without a connection the label and model still change, but nothing is
                        // sent or read back.
                        if (mCar.bConnectedCar()) {
                            // Sends the position as a single parameter, then blocks the UI thread
                            // for 500 ms before starting the read.
                            sendParmas(AdjustModel.POSITION, which, 0, 0, 0);
                            sleep(500);
                            getValueFromCar(false);
                        }
                        else {
                            showShortToast(mContext.getResources().getString(R.string.send_fail));
                        }
                    }
                }
            }).show();
        }
    }

    /**
     * Maps a zero-based position to its display name. The position must be a valid index into the
     * position array, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private String getPositionName(int position) {
        String[] temp = mContext.getResources().getStringArray(R.array.position);
        return temp[position];
    }

    /**
     * Starts a read that refills all shown values. The push-finished handler uses it after a
     * whole-file push.
     */
    private void refreshValuesFromCar() {
        getValueFromCar(false);
    }

    /**
     * Shows the loading overlay and starts the first read; the handler hides the overlay when the
     * read ends.
     */
    private void setInitialValue() {
        progressBar.setVisibility(View.VISIBLE);
        getValueFromCar(false);
    }

    /**
     * Copies the three mute flags of audio.initParam into the crossover mute boxes, where 1 means
     * checked. A box whose state changes fires onCheckedChanged. That handler sends the mute value
     * and mirrors it to the delay and EQ boxes, unless loadFile or the S200 check stops the send.
     */
    private void setMuteStatus() {
        int fMute = audio.initParam.reg1Param.cont03Param.fmute;
        int rMute = audio.initParam.reg1Param.cont03Param.rmute;
        int swMute = audio.initParam.reg1Param.cont03Param.swmute;
        if (1 == fMute) {
            mXoverMute1.setChecked(true);
        }
        else {
            mXoverMute1.setChecked(false);
        }
        if (1 == rMute) {
            mXoverMute2.setChecked(true);
        }
        else {
            mXoverMute2.setChecked(false);
        }
        if (1 == swMute) {
            mXoverMute3.setChecked(true);
        }
        else {
            mXoverMute3.setChecked(false);
        }
        Log.d(TAG, "fMute --> " + fMute + "  rMute -->" + rMute + "  swMute -->" + swMute);
    }

    /**
     * Shows the crossover entries of the current sub-tab in the shared HP and LP widgets. Setting
     * the checkboxes and texts fires the same listeners a user edit would. Each save method
     * compares with the stored entry first, so matching values are not sent again.
     */
    private void setXoverValue() {
        if (mXoverTab == 0) {
            // Sub-tab 0 uses key 0 as the first high-pass stage, key 1 as the second stage and key
            // 2 as the low pass.
            if (1 == mXoverMap.get(0).enable) {
                mHpCb.setChecked(true);
            }
            else {
                mHpCb.setChecked(false);
            }
            // If the second stage is enabled, a 12 dB type shows 24 dB (code 4) and a 6 dB type
            // shows 18 dB (code 3). Otherwise key 0's own type shows 12 dB (code 2) or 6 dB (code
            // 1). A type matching neither constant leaves the label and code unchanged.
            if (1 == mXoverMap.get(1).enable) {
                if (AdjustModel.BIQUAD_TYPE_HPF_12DB == mXoverMap.get(1).biquadtype) {
                    mHpbtn.setText("24db");
                    mHpValue = 4;
                }
                else if (AdjustModel.BIQUAD_TYPE_HPF_6DB == mXoverMap.get(1).biquadtype) {
                    mHpbtn.setText("18db");
                    mHpValue = 3;
                }
            }
            else {
                if (AdjustModel.BIQUAD_TYPE_HPF_12DB == mXoverMap.get(0).biquadtype) {
                    mHpbtn.setText("12db");
                    mHpValue = 2;
                }
                else if (AdjustModel.BIQUAD_TYPE_HPF_6DB == mXoverMap.get(0).biquadtype) {
                    mHpbtn.setText("6db");
                    mHpValue = 1;
                }
            }
            if (1 == mXoverMap.get(2).enable) {
                mLpCb.setChecked(true);
            }
            else {
                mLpCb.setChecked(false);
            }
            // The low-pass slope comes from key 2 alone: 12 dB is code 2 and 6 dB is code 1. Any
            // other type leaves the label and code as they were.
            if (AdjustModel.BIQUAD_TYPE_LPF_12DB == mXoverMap.get(2).biquadtype) {
                mLpbtn.setText("12db");
                mLpValue = 2;
            }
            else if (AdjustModel.BIQUAD_TYPE_LPF_6DB == mXoverMap.get(2).biquadtype) {
                mLpbtn.setText("6db");
                mLpValue = 1;
            }

            // Fc values are shown as integers and q values through floatToString. The Watchers
            // then parse these texts back for their change checks.
            mHpFcSeekbar.setText(Utils.intToString(mXoverMap.get(0).fc));
            mHpQSeekbar.setText(Utils.floatToString(mXoverMap.get(0).q));
            mLpFcSeekbar.setText(Utils.intToString(mXoverMap.get(2).fc));
            mLpQSeekbar.setText(Utils.floatToString(mXoverMap.get(2).q));
        }
        else if (1 == mXoverTab) {
            // Sub-tab 1 reads its HP enable from audio.xoverParam.xover21, the object
            // setDefaultValue also stores as key 3. Type, fc and q come from keys 3 and 4.
            if (1 == audio.xoverParam.xover21.enable) {
                mHpCb.setChecked(true);
            }
            else {
                mHpCb.setChecked(false);
            }
            if (AdjustModel.BIQUAD_TYPE_HPF_12DB == mXoverMap.get(3).biquadtype) {
                mHpbtn.setText("12db");
                mHpValue2 = 2;
            }
            else if (AdjustModel.BIQUAD_TYPE_HPF_6DB == mXoverMap.get(3).biquadtype) {
                mHpbtn.setText("6db");
                mHpValue2 = 1;
            }
            if (1 == mXoverMap.get(4).enable) {
                mLpCb.setChecked(true);
            }
            else {
                mLpCb.setChecked(false);
            }
            if (AdjustModel.BIQUAD_TYPE_LPF_12DB == mXoverMap.get(4).biquadtype) {
                mLpbtn.setText("12db");
                mLpValue2 = 2;
            }
            else if (AdjustModel.BIQUAD_TYPE_LPF_6DB == mXoverMap.get(4).biquadtype) {
                mLpbtn.setText("6db");
                mLpValue2 = 1;
            }

            mHpFcSeekbar.setText(Utils.intToString(mXoverMap.get(3).fc));
            mHpQSeekbar.setText(Utils.floatToString(mXoverMap.get(3).q));
            mLpFcSeekbar.setText(Utils.intToString(mXoverMap.get(4).fc));
            mLpQSeekbar.setText(Utils.floatToString(mXoverMap.get(4).q));
        }
        else {
            //mXoverRCal
            if (1 == mXoverMap.get(5).enable) {
                mHpCb.setChecked(true);
            }
            else {
                mHpCb.setChecked(false);
            }
            // Sub-tab 2 uses key 5 for the high pass and key 6 for the low pass, with no second
            // stage. Its slope codes are kept in mHpValue3 and mLpValue3.
            if (AdjustModel.BIQUAD_TYPE_HPF_12DB == mXoverMap.get(5).biquadtype) {
                mHpbtn.setText("12db");
                mHpValue3 = 2;
            }
            else if (AdjustModel.BIQUAD_TYPE_HPF_6DB == mXoverMap.get(5).biquadtype) {
                mHpbtn.setText("6db");
                mHpValue3 = 1;
            }
            if (1 == mXoverMap.get(6).enable) {
                mLpCb.setChecked(true);
            }
            else {
                mLpCb.setChecked(false);
            }
            if (AdjustModel.BIQUAD_TYPE_LPF_12DB == mXoverMap.get(6).biquadtype) {
                mLpbtn.setText("12db");
                mLpValue3 = 2;
            }
            else if (AdjustModel.BIQUAD_TYPE_LPF_6DB == mXoverMap.get(6).biquadtype) {
                mLpbtn.setText("6db");
                mLpValue3 = 1;
            }

            mHpFcSeekbar.setText(Utils.intToString(mXoverMap.get(5).fc));
            mHpQSeekbar.setText(Utils.floatToString(mXoverMap.get(5).q));
            mLpFcSeekbar.setText(Utils.intToString(mXoverMap.get(6).fc));
            mLpQSeekbar.setText(Utils.floatToString(mXoverMap.get(6).q));
        }
    }

    /**
     * Reads the car's current settings on a new thread. When connected, it polls getSystemStatus
     * until it returns 0, at most nine polls 500 ms apart (about four seconds). A 0 status, or no
     * connection, leads to GetAudioAdjustInfo, setDefaultValue and a message to mHandler. A
     * connected car that never reports 0 only gets the overlay hidden.
     */
    private void getValueFromCar(final boolean refresh) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                boolean status = true;
                // Marks the read as running, so the picker and the Send button refuse to act until
                // it ends.
                mStatusBusy = true;
                int count = 0;
                int result = -1;
                if (mCar.bConnectedCar()) {
                    while (status) {
                        result = mCar.getSystemStatus();
                        Log.d(TAG, "mCar.getSystemStatus()  getValueFromCar -- > " + result);
                        // Breaks on the first 0 status, or after the poll made with count 8. For
                        // example, statuses 3, 3, 0 stop after the third poll, with two sleeps
                        // (one second) in between.
                        if (result == 0 || 8 == count ){
                            break;
                        }
                        sleep(500);
                        count++;
                    }
                }
                // When not connected, result stays -1 but this branch still runs, so the model
                // comes from GetAudioAdjustInfo without any status check.
                if (!mCar.bConnectedCar() || result == 0) {
                    // The model is replaced on this worker thread; the handler reads the new one
                    // when it processes the message.
                    audio = mCar.GetAudioAdjustInfo();
                    setDefaultValue(audio);
                    Message msg = new Message();
                    // Every caller shown passes false, so the full GET_AUDIO_FROM_CAR refresh is
                    // the one used; true would refresh only the mute boxes.
                    if (refresh) {
                        msg.what = Constant.GET_MUTE_FROM_CAR;
                    }
                    else {
                        msg.what = Constant.GET_AUDIO_FROM_CAR;
                    }
                    // Busy is cleared here on the worker thread, before the handler has refreshed
                    // the widgets.
                    mStatusBusy = false;
                    mHandler.sendMessage(msg);
                }
                else {
                    // The status never reached 0, so nothing is read. The busy flag is dropped and
                    // only the overlay is hidden, on the UI thread, leaving the old values shown.
                    mStatusBusy = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Points the three edit collections at the parts of the given model and derives MID from its
     * position. Crossover and EQ entries are the model's own objects, so in-place edits change the
     * model. Delays are added as values to a cleared list.
     */
    private void setDefaultValue(AudioModel audio) {
        // audioPosition 0 gives MID 1.
        MID = audio.audioPosition + 1;
        mXoverMap.put(0, audio.xoverParam.xover11);
        mXoverMap.put(1, audio.xoverParam.xover12);
        mXoverMap.put(2, audio.xoverParam.xover13);
        mXoverMap.put(3, audio.xoverParam.xover21);
        mXoverMap.put(4, audio.xoverParam.xover22);
        mXoverMap.put(5, audio.xoverParam.xover31);
        mXoverMap.put(6, audio.xoverParam.xover32);
        // Clearing first keeps the list at exactly six entries. SetDelaySeekBarValue,
        // sendDelayParams and saveFile all index it as 0 to 5.
        if (!mDelayList.isEmpty()) {
            mDelayList.clear();
        }
        mDelayList.add(audio.delayParam.FrontL1);
        mDelayList.add(audio.delayParam.FrontR1);
        mDelayList.add(audio.delayParam.RearL2);
        mDelayList.add(audio.delayParam.RearR2);
        mDelayList.add(audio.delayParam.SWL3);
        mDelayList.add(audio.delayParam.SWR3);

        // Band keys 0 to 13 follow eqBaseData1 to 14. The EQ tab shows keys 0 to 6 in bank 0 and
        // keys 7 to 13 in bank 1.
        mEqMap.put(0, audio.eqParam.eqBaseData1);
        mEqMap.put(1, audio.eqParam.eqBaseData2);
        mEqMap.put(2, audio.eqParam.eqBaseData3);
        mEqMap.put(3, audio.eqParam.eqBaseData4);
        mEqMap.put(4, audio.eqParam.eqBaseData5);
        mEqMap.put(5, audio.eqParam.eqBaseData6);
        mEqMap.put(6, audio.eqParam.eqBaseData7);
        mEqMap.put(7, audio.eqParam.eqBaseData8);
        mEqMap.put(8, audio.eqParam.eqBaseData9);
        mEqMap.put(9, audio.eqParam.eqBaseData10);
        mEqMap.put(10, audio.eqParam.eqBaseData11);
        mEqMap.put(11, audio.eqParam.eqBaseData12);
        mEqMap.put(12, audio.eqParam.eqBaseData13);
        mEqMap.put(13, audio.eqParam.eqBaseData14);
    }

    /**
     * Bound to the thread that constructed the activity. Worker threads post read results and
     * repeat steps here, so every widget update below runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A push ended. An InitAudio file is deleted from CUSTOM_AUDIO_PATH after its
                // push. A whole-file push outside a load triggers a fresh read after 500 ms. A
                // params.bat push, or the end of a load, only clears mStatusBusy.
                case Constant.HANDLER_PUSH_APP_FINISH:
                    AppSoft appSoft2 = (AppSoft) msg.obj;
                    // For example, InitAudio1.bat, written by sendFile during a load, is removed
                    // once its push has finished.
                    if (appSoft2.name.contains("InitAudio")) {
                        File file = new File(Constant.CUSTOM_AUDIO_PATH + appSoft2.name);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                    // For a Send-button push such as 2.bat, mStatusBusy stays set from sendFile,
                    // and the new read sets and clears it again.
                    if (false == loadFile && !appSoft2.name.equals("params.bat")){
                        sleep(500);
                        refreshValuesFromCar();
                    }
                    else {
                        mStatusBusy = false;
                    }
                    // loadFile is cleared by whichever push finishes first after it was set.
                    if (loadFile) {
                        loadFile = false;
                    }
                    break;
                // A failed push clears both flags, so sending works again. The toast appears only
                // for init files or for names containing MID's digits, such as 2.bat with MID 2.
                // params.bat contains no digit, so a failed single-parameter push shows no toast.
                case Constant.HANDLER_PUSH_APP_FAILED:
                    mStatusBusy = false;
                    loadFile = false;
                    AppSoft appSoft = (AppSoft) msg.obj;
                    if (appSoft.name.contains("InitAudio") || appSoft.name.contains(String.valueOf(MID))){
                        showShortToast(getString(R.string.send_error));
                    }
                    break;
                // A file was loaded, and loadFile is already set. Refreshing the widgets here
                // fires the watchers and mute listeners without sending anything. The whole model
                // then goes out as InitAudio<position>.bat.
                case Constant.LOAD_AUDIO_FILE:
                    // The position shown is the one onActivityResult forced to MID - 1.
                    mPosition.setText(getPositionName(audio.audioPosition));
                    setMuteStatus();
                    if (1 == mTab) {
                        SetDelaySeekBarValue();
                    }
                    else if (2 == mTab) {
                        if (1 == mEqTab) {
                            SetEqSeekbarValue(1);
                        }
                        else {
                            SetEqSeekbarValue(0);
                        }
                    }
                    else {
                        setXoverValue();
                    }
                    // sendFile runs saveFile first, so the pushed file carries the mute box states
                    // that setMuteStatus just set, e.g. InitAudio1.bat for position 1.
                    String name = "InitAudio" + audio.audioPosition + ".bat";
                    sendFile(name);
                    break;
                // Load failure clears loadFile, so single-parameter sends resume, and tells the
                // user.
                case Constant.LOAD_AUDIO_FILE_ERROR:
                    loadFile = false;
                    Toast.makeText(mContext, mContext.getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                    break;
                // Minus step from MiusThread, posted every 200 ms. The Utils helper for the
                // field's kind rewrites the text of the field named by mLongTouchItem. That box's
                // Watcher then saves and sends the new value.
                case 3:
                    if (mLongTouchItem == 1) {
                        mHpFcSeekbar.setText(Utils.intMinus(mHpFcSeekbar.getText().toString(), "fc"));
                    }
                    else if (mLongTouchItem == 2) {
                        mHpQSeekbar.setText(Utils.floatMinus(mHpQSeekbar.getText().toString(), "q"));
                    }
                    else if (mLongTouchItem == 3) {
                        mLpFcSeekbar.setText(Utils.intMinus(mLpFcSeekbar.getText().toString(), "fc"));
                    }
                    else if (mLongTouchItem == 4) {
                        mLpQSeekbar.setText(Utils.floatMinus(mLpQSeekbar.getText().toString(), "q"));
                    }
                    else if (mLongTouchItem == 5) {
                        mDelayFlSeekbar.setText(Utils.floatMinus(mDelayFlSeekbar
                                .getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 6) {
                        mDelayFrSeekbar.setText(Utils.floatMinus(mDelayFrSeekbar
                                .getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 7) {
                        mDelayRlSeekbar.setText(Utils.floatMinus(mDelayRlSeekbar
                                .getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 8) {
                        mDelayRrSeekbar.setText(Utils.floatMinus(mDelayRrSeekbar
                                .getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 9) {
                        mDelayRcalSeekbar.setText(Utils.floatMinus(mDelayRcalSeekbar.getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 10) {
                        mDelayRcarSeekbar.setText(Utils.floatMinus(mDelayRcarSeekbar.getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 11) {
                        mEqFcSeekbar.setText(Utils.intMinus(mEqFcSeekbar.getText().toString(), "fc"));
                    }
                    else if (mLongTouchItem == 12) {
                        mEqQSeekbar.setText(Utils.floatMinus(mEqQSeekbar.getText().toString(), "q"));
                    }
                    else if (mLongTouchItem == 13) {
                        mEqGainSeekbar.setText(Utils.intMinus(mEqGainSeekbar.getText().toString(), "gain"));
                    }
                    break;
                // Plus step from PlusThread, using the same field mapping as the minus step.
                case 4:
                    if (mLongTouchItem == 1) {
                        mHpFcSeekbar.setText(Utils.intPlus(mHpFcSeekbar.getText().toString(), "fc"));
                    }
                    else if (mLongTouchItem == 2) {
                        mHpQSeekbar.setText(Utils.floatPlus(mHpQSeekbar.getText().toString(), "q"));
                    }
                    else if (mLongTouchItem == 3) {
                        mLpFcSeekbar.setText(Utils.intPlus(mLpFcSeekbar.getText().toString(), "fc"));
                    }
                    else if (mLongTouchItem == 4) {
                        mLpQSeekbar.setText(Utils.floatPlus(mLpQSeekbar.getText().toString(), "q"));
                    }
                    else if (mLongTouchItem == 5) {
                        mDelayFlSeekbar.setText(Utils.floatPlus(mDelayFlSeekbar
                                .getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 6) {
                        mDelayFrSeekbar.setText(Utils.floatPlus(mDelayFrSeekbar
                                .getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 7) {
                        mDelayRlSeekbar.setText(Utils.floatPlus(mDelayRlSeekbar
                                .getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 8) {
                        mDelayRrSeekbar.setText(Utils.floatPlus(mDelayRrSeekbar
                                .getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 9) {
                        mDelayRcalSeekbar.setText(Utils.floatPlus(mDelayRcalSeekbar.getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 10) {
                        mDelayRcarSeekbar.setText(Utils.floatPlus(mDelayRcarSeekbar.getText().toString(), "delay"));
                    }
                    else if (mLongTouchItem == 11) {
                        mEqFcSeekbar.setText(Utils.intPlus(mEqFcSeekbar.getText().toString(), "fc"));
                    }
                    else if (mLongTouchItem == 12) {
                        mEqQSeekbar.setText(Utils.floatPlus(mEqQSeekbar.getText().toString(), "q"));
                    }
                    else if (mLongTouchItem == 13) {
                        mEqGainSeekbar.setText(Utils.intPlus(mEqGainSeekbar.getText().toString(), "gain"));
                    }
                    break;
                // Result of a normal read. It hides the overlay, shows the position and mute
                // states, and refills only the tab in view; the other tabs refill when they are
                // opened.
                case Constant.GET_AUDIO_FROM_CAR:
                    progressBar.setVisibility(View.GONE);
                    mPosition.setText(getPositionName(audio.audioPosition));
                    setMuteStatus();
                    if (1 == mTab) {
                        SetDelaySeekBarValue();
                    }
                    else if (2 == mTab) {
                        if (1 == mEqTab) {
                            SetEqSeekbarValue(1);
                        }
                        else {
                            SetEqSeekbarValue(0);
                        }
                    }
                    else {
                        setXoverValue();
                    }
                    break;
                // Result of a read started with refresh true: only the mute boxes change.
                case Constant.GET_MUTE_FROM_CAR:
                    progressBar.setVisibility(View.GONE);
                    setMuteStatus();
                    break;
                // removeMessages drops error messages already queued behind this one, so a burst
                // shows a single toast.
                case Constant.HANDLER_NETWORK_ERROR:
                    showShortToast(getString(R.string.network_error));
                    removeMessages(Constant.HANDLER_NETWORK_ERROR);
                    break;
            }
        }
    };

    /**
     * Repeat driver for a held minus button. It posts message 3 after each 200 ms sleep and checks
     * the flag only afterwards. A tap shorter than 200 ms therefore still yields one step, and
     * holding for one second yields about five.
     */
    class MiusThread extends Thread {
        @Override
        public void run() {
            // 捕获到- isOnLongClick进入循环,当长按事件结束时isOnLongClick=false
            while (isOnLongClick) {
                try {
                    Thread.sleep(200);
                    // 发送空消息，目的是修改相应文本框的内容
                    mHandler.sendEmptyMessage(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }
    }

    /**
     * Plus counterpart of MiusThread, posting message 4 every 200 ms while isOnLongClick holds.
     */
    class PlusThread extends Thread {
        @Override
        public void run() {
            // 捕获到+ isOnLongClick++进入循环,当长按事件结束时isOnLongClick=false
            while (isOnLongClick) {
                try {
                    Thread.sleep(200);
                    mHandler.sendEmptyMessage(4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }
    }

    /**
     * Copies the edit collections back into audio and sets the three mute flags from the crossover
     * mute boxes (1 when checked). It writes nothing to disk. The Save button and sendFile run it
     * before the model is written to a file.
     */
    private void saveFile() {
        audio.xoverParam.xover11 = mXoverMap.get(0);
        audio.xoverParam.xover12 = mXoverMap.get(1);
        audio.xoverParam.xover13 = mXoverMap.get(2);
        audio.xoverParam.xover21 = mXoverMap.get(3);
        audio.xoverParam.xover22 = mXoverMap.get(4);
        audio.xoverParam.xover31 = mXoverMap.get(5);
        audio.xoverParam.xover32 = mXoverMap.get(6);
        // Delays must be copied back, because edits only replaced list entries and never touched
        // the model's fields.
        audio.delayParam.FrontL1 = mDelayList.get(0);
        audio.delayParam.FrontR1 = mDelayList.get(1);
        audio.delayParam.RearL2 = mDelayList.get(2);
        audio.delayParam.RearR2 = mDelayList.get(3);
        audio.delayParam.SWL3 = mDelayList.get(4);
        audio.delayParam.SWR3 = mDelayList.get(5);
        audio.eqParam.eqBaseData1 = mEqMap.get(0);
        audio.eqParam.eqBaseData2 = mEqMap.get(1);
        audio.eqParam.eqBaseData3 = mEqMap.get(2);
        audio.eqParam.eqBaseData4 = mEqMap.get(3);
        audio.eqParam.eqBaseData5 = mEqMap.get(4);
        audio.eqParam.eqBaseData6 = mEqMap.get(5);
        audio.eqParam.eqBaseData7 = mEqMap.get(6);
        audio.eqParam.eqBaseData8 = mEqMap.get(7);
        audio.eqParam.eqBaseData9 = mEqMap.get(8);
        audio.eqParam.eqBaseData10 = mEqMap.get(9);
        audio.eqParam.eqBaseData11 = mEqMap.get(10);
        audio.eqParam.eqBaseData12 = mEqMap.get(11);
        audio.eqParam.eqBaseData13 = mEqMap.get(12);
        audio.eqParam.eqBaseData14 = mEqMap.get(13);

        Log.d(TAG, "audio.carId:  " + audio.carId);
        Log.d(TAG, "audio.carLevel: " + audio.carLevel);
        Log.d(TAG, "audio.carSource: " + audio.carSource);
        Log.d(TAG, "audio.audioPosition: " + audio.audioPosition);
        // The log loops rely on contiguous keys 0 to size-1, which setDefaultValue provides: seven
        // crossover keys and fourteen EQ keys.
        for (int i = 0; i < mXoverMap.size(); i++) {
            Log.d(TAG, i + "  enable:  " + mXoverMap.get(i).enable);
            Log.d(TAG, i + "  type:  " + mXoverMap.get(i).biquadtype);
            Log.d(TAG, i + "  fc:  " + mXoverMap.get(i).fc);
            Log.d(TAG, i + "  q: " + mXoverMap.get(i).q);
        }
        Log.d(TAG, "  FrontL1:  " + audio.delayParam.FrontL1);
        Log.d(TAG, "  FrontR1:  " + audio.delayParam.FrontR1);
        Log.d(TAG, "  RearL2:  " + audio.delayParam.RearL2);
        Log.d(TAG, "  RearR2:  " + audio.delayParam.RearR2);
        Log.d(TAG, "  SWL3:  " + audio.delayParam.SWL3);
        Log.d(TAG, "  SWR3:  " + audio.delayParam.SWR3);
        for (int i = 0; i < mEqMap.size(); i++) {
            Log.d(TAG, i + "  enable:  " + mEqMap.get(i).enable);
            Log.d(TAG, i + "  fc:  " + mEqMap.get(i).fc);
            Log.d(TAG, i + "  q:  " + mEqMap.get(i).q);
            Log.d(TAG, i + "  gain:  " + mEqMap.get(i).gain);
        }

        // Mute state comes from the widgets rather than the model, because the mute listeners send
        // changes but never update initParam.
        if (mXoverMute1.isChecked()) {
            audio.initParam.reg1Param.cont03Param.fmute = 1;
        }
        else {
            audio.initParam.reg1Param.cont03Param.fmute = 0;
        }
        if (mXoverMute2.isChecked()) {
            audio.initParam.reg1Param.cont03Param.rmute = 1;
        }
        else {
            audio.initParam.reg1Param.cont03Param.rmute = 0;
        }
        if (mXoverMute3.isChecked()) {
            audio.initParam.reg1Param.cont03Param.swmute = 1;
        }
        else {
            audio.initParam.reg1Param.cont03Param.swmute = 0;
        }

        Log.d(TAG, "save : fMute --> " + audio.initParam.reg1Param.cont03Param.fmute +
                "  rMute -->" + audio.initParam.reg1Param.cont03Param.rmute + "  swMute -->" +
                audio.initParam.reg1Param.cont03Param.swmute);
    }

    /**
     * Puts the six delays into their boxes, Rcal showing entry 4 and Rcar entry 5. Each resulting
     * Watcher call reaches sendDelayParams, which sends only a rounded value that differs from the
     * list entry.
     */
    private void SetDelaySeekBarValue() {
        mDelayFlSeekbar.setText(Utils.floatToString(mDelayList.get(0)));
        mDelayFrSeekbar.setText(Utils.floatToString(mDelayList.get(1)));
        mDelayRlSeekbar.setText(Utils.floatToString(mDelayList.get(2)));
        mDelayRrSeekbar.setText(Utils.floatToString(mDelayList.get(3)));
        mDelayRcalSeekbar.setText(Utils.floatToString(mDelayList.get(4)));
        mDelayRcarSeekbar.setText(Utils.floatToString(mDelayList.get(5)));
    }

    /**
     * Sends one delay. key picks the box and parameter id: 1 FR, 2 RL, 3 RR, 4 Rcal, 5 Rcar, and
     * key 0 or any other key picks FL.
     */
    private void sendDelayParams(int key) {
        int id = AdjustModel.DELAY_FL;
        String delayText = "";
        if (1 == key) {
            id = AdjustModel.DELAY_FR;
            delayText = mDelayFrSeekbar.getText().toString();
        } else if (2 == key) {
            id = AdjustModel.DELAY_RL;
            delayText = mDelayRlSeekbar.getText().toString();
        } else if (3 == key) {
            id = AdjustModel.DELAY_RR;
            delayText = mDelayRrSeekbar.getText().toString();
        } else if (4 == key) {
            id = AdjustModel.DELAY_RCAL;
            delayText = mDelayRcalSeekbar.getText().toString();
        } else if (5 == key){
            id = AdjustModel.DELAY_RCAR;
            delayText = mDelayRcarSeekbar.getText().toString();
        }
        else {
            id = AdjustModel.DELAY_FL;
            delayText = mDelayFlSeekbar.getText().toString();
        }

        // A four-decimal format with US symbols always uses a dot, so the result parses back
        // whatever the device locale. For example, "1.23456" becomes "1.2346", which parses to
        // 1.2346.
        DecimalFormat fnum = new DecimalFormat("##0.0000", DecimalFormatSymbols.getInstance(Locale.US));
        double dResult = Double.parseDouble(fnum.format(Double.parseDouble(delayText)));
        // A rounded value is stored and sent only when it differs from the stored float. A box
        // refilled with its unchanged, already-rounded value sends nothing.
        if (Float.parseFloat(fnum.format(Double.parseDouble(delayText))) != mDelayList.get(key)) {
            mDelayList.set(key, Float.parseFloat(fnum.format(Double.parseDouble(delayText))));
            sendParmas(id, dResult, 0, 0, 0);
        }
    }

    /**
     * Records the EQ bank; callers refresh the fields themselves.
     */
    private void setEqTab(int tab) {
        mEqTab = tab;
    }

    /**
     * Records the crossover sub-tab; callers then call setXoverValue to redraw the shared widgets.
     */
    private void setXoverTab(int tab) {
        mXoverTab = tab;
    }

    /**
     * Stores the sub-tab 0 high-pass slope code; see mHpValue for the coding.
     */
    private void setHpValue(int value) {
        mHpValue = value;
    }

    /**
     * Stores the sub-tab 0 low-pass slope code; see mLpValue for the coding.
     */
    private void setLpValue(int value) {
        mLpValue = value;
    }

    /**
     * Shows the selected band of a bank. key 0 uses the band index 0 to 6, and any other key adds
     * 7, so the third button in bank 1 gives key 9. Setting the fields fires the EQ watchers,
     * which send only when a value differs from the band's stored one.
     */
    private void SetEqSeekbarValue(int key) {
        int i = 0;
        if (key == 0) {
            i = getEqbtnChecked();
        } else {
            i = getEqbtnChecked() + 7;
        }
        EqBaseData eqBaseData = mEqMap.get(i);
        if (1 == eqBaseData.enable) {
            mEqCb.setChecked(true);
        } else {
            mEqCb.setChecked(false);
        }
        mEqFcSeekbar.setText(Utils.intToString(eqBaseData.fc));
        mEqQSeekbar.setText(Utils.floatToString(eqBaseData.q));
        mEqGainSeekbar.setText(Utils.intToString(eqBaseData.gain));
    }

    /**
     * Returns the index of the first checked band button, from 0 for B1 to 6 for B7, or -1 when
     * none is checked.
     */
    private int getEqbtnChecked() {
        return mEqB1.isChecked() ? 0 : (mEqB2.isChecked() ? 1 : (mEqB3
                .isChecked() ? 2 : (mEqB4.isChecked() ? 3
                : (mEqB5.isChecked() ? 4 : mEqB6.isChecked() ? 5 : (mEqB7
                .isChecked() ? 6 : -1)))));
    }

    /**
     * Handles buttons and tab headers. Tab headers swap the visible layouts and colours, store the
     * tab index and refill that tab from the collections. The slope buttons toggle and save the
     * filter type of the entry the current sub-tab selects.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReturn:
                finish();
                break;
            case R.id.btn_init:
                // The initialization screen is started for a result; RESULT_OK brings back an
                // InitValue in onActivityResult.
                Intent intent = new Intent(mContext, InitializtionActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_file:
                // Opens the file manager for browsing only (load false), not for a result, so
                // nothing comes back here.
                Intent intent2 = new Intent(mContext, FileManagerActivity.class);
                intent2.putExtra("load",false);
                startActivity(intent2);
                break;

            case R.id.x_over_btn: // x_over
                mXoverLayout.setVisibility(View.VISIBLE);
                mDelayLayout.setVisibility(View.GONE);
                mEqLayout.setVisibility(View.GONE);

                mXoverBtn.setTextColor(getResources().getColor(R.color.titlebar_color));
                mDelayBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                mEqBtn.setTextColor(getResources().getColor(R.color.dark_gray));

                mXoverLine.setVisibility(View.VISIBLE);
                mDelayLine.setVisibility(View.GONE);
                mEqLine.setVisibility(View.GONE);
                // mTab tells later car reads and file loads which tab to refill.
                mTab = 0;
                setXoverValue();
                break;
            case R.id.delay_btn:
                mXoverLayout.setVisibility(View.GONE);
                mDelayLayout.setVisibility(View.VISIBLE);
                mEqLayout.setVisibility(View.GONE);

                mXoverBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                mDelayBtn.setTextColor(getResources().getColor(R.color.titlebar_color));
                mEqBtn.setTextColor(getResources().getColor(R.color.dark_gray));

                mXoverLine.setVisibility(View.GONE);
                mDelayLine.setVisibility(View.VISIBLE);
                mEqLine.setVisibility(View.GONE);
                mTab = 1;
                SetDelaySeekBarValue();
                break;
            case R.id.eq_btn:
                mXoverLayout.setVisibility(View.GONE);
                mDelayLayout.setVisibility(View.GONE);
                mEqLayout.setVisibility(View.VISIBLE);

                mXoverBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                mDelayBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                mEqBtn.setTextColor(getResources().getColor(R.color.titlebar_color));

                mXoverLine.setVisibility(View.GONE);
                mDelayLine.setVisibility(View.GONE);
                mEqLine.setVisibility(View.VISIBLE);

                // Opening the EQ tab displays the selected band from bank 0 (keys 0 to 6).
                mTab = 2;
                SetEqSeekbarValue(0);
                break;
            // Copies the collections into audio first, so the dialog's OK button writes current
            // values.
            case R.id.save:
                saveFile();
                showAlertDialog();
                break;
            // Opens the file manager in load mode. A chosen file comes back with result code
            // LOAD_FILE_PATH and its path.
            case R.id.load:
                Intent intent3 = new Intent(mContext, FileManagerActivity.class);
                intent3.putExtra("load",true);
                startActivityForResult(intent3, 0);
                break;
            case R.id.send:
                // isFastClick filters rapid repeated taps; if a read or send is running, the tap
                // only gets a toast.
                if (!Utils.isFastClick()) {
                    if (true == mStatusBusy) {
                        showShortToast(mContext.getResources().getString(R.string.getting_data));
                    }
                    else {
                        // Pushes the whole model under the current position's number; MID 3 sends
                        // 3.bat.
                        String name = MID + ".bat";
                        sendFile(name);
                    }
                }
                break;
            // Bank headers: bank 0 is keys 0 to 6 and bank 1 is keys 7 to 13. The checked band
            // button is kept and shown again for the new bank.
            case R.id.eq_tab1:
                mEqTab1.setBackground(getResources().getDrawable(
                        R.drawable.title_left_on));
                mEqTab1.setTextColor(getResources().getColor(R.color.white));
                mEqTab2.setBackground(getResources().getDrawable(
                        R.drawable.tab3_right_off));
                mEqTab2.setTextColor(getResources().getColor(R.color.dark_gray));
                setEqTab(0);
                SetEqSeekbarValue(0);
                break;
            case R.id.eq_tab2:
                mEqTab1.setBackground(getResources().getDrawable(
                        R.drawable.title_left_off));
                mEqTab1.setTextColor(getResources().getColor(R.color.dark_gray));
                mEqTab2.setBackground(getResources().getDrawable(
                        R.drawable.tab3_right_on));
                mEqTab2.setTextColor(getResources().getColor(R.color.white));
                setEqTab(1);
                SetEqSeekbarValue(1);
                break;
            // Crossover sub-tab headers select 0, 1 or 2 and redraw the shared HP and LP widgets
            // from that sub-tab's keys.
            case R.id.x_over_flfr:
                mXoverFlFr.setBackground(getResources().getDrawable(
                        R.drawable.title_left_on));
                mXoverFlFr
                        .setTextColor(getResources().getColor(R.color.white));
                mXoverRlRr.setBackground(getResources().getDrawable(
                        R.drawable.title_middle_off));
                mXoverRlRr
                        .setTextColor(getResources().getColor(R.color.dark_gray));
                mXoverRCal.setBackground(getResources().getDrawable(
                        R.drawable.title_right_off));
                mXoverRCal
                        .setTextColor(getResources().getColor(R.color.dark_gray));
                setXoverTab(0);
                setXoverValue();
                break;
            case R.id.x_over_rlrr:
                mXoverFlFr.setBackground(getResources().getDrawable(
                        R.drawable.title_left_off));
                mXoverFlFr.setTextColor(getResources().getColor(
                        R.color.dark_gray));
                mXoverRlRr.setBackground(getResources().getDrawable(
                        R.drawable.title_middle_on));
                mXoverRlRr.setTextColor(getResources().getColor(R.color.white));
                mXoverRCal.setBackground(getResources().getDrawable(
                        R.drawable.title_right_off));
                mXoverRCal
                        .setTextColor(getResources().getColor(R.color.dark_gray));
                setXoverTab(1);
                setXoverValue();
                break;
            case R.id.x_over_rcal:
                mXoverFlFr.setBackground(getResources().getDrawable(
                        R.drawable.title_left_off));
                mXoverFlFr.setTextColor(getResources().getColor(
                        R.color.dark_gray));
                mXoverRlRr.setBackground(getResources().getDrawable(
                        R.drawable.title_middle_off));
                mXoverRlRr
                        .setTextColor(getResources().getColor(R.color.dark_gray));
                mXoverRCal.setBackground(getResources().getDrawable(
                        R.drawable.title_right_on));
                mXoverRCal
                        .setTextColor(getResources().getColor(R.color.white));
                setXoverTab(2);
                setXoverValue();
                break;
            // Toggles the high-pass slope of the current sub-tab between 6 and 12 dB, on key 0, 3
            // or 5. saveXoverType sends only when the type actually changes. On sub-tab 0 only
            // code 1 leads to 12 dB; after 12 dB (code 0) or a shown 18 or 24 dB (codes 3, 4), the
            // next press gives 6 dB.
            case R.id.hp_btn:
                if (mXoverTab == 0) {
                    if (mHpValue == 1) {
                        mHpbtn.setText("12db");
                        saveXoverType(0, AdjustModel.BIQUAD_TYPE_HPF_12DB);
                        setHpValue(0);
                    } else {
                        mHpbtn.setText("6db");
                        saveXoverType(0, AdjustModel.BIQUAD_TYPE_HPF_6DB);
                        setHpValue(1);
                    }
                } else if (1 == mXoverTab) {
                    if (mHpValue2 == 1) {
                        mHpbtn.setText("12db");
                        saveXoverType(3, AdjustModel.BIQUAD_TYPE_HPF_12DB);
                        mHpValue2 = 2;
                    } else {
                        mHpbtn.setText("6db");
                        saveXoverType(3, AdjustModel.BIQUAD_TYPE_HPF_6DB);
                        mHpValue2 = 1;
                    }
                } else {
                    if (mHpValue3 == 1) {
                        mHpbtn.setText("12db");
                        saveXoverType(5, AdjustModel.BIQUAD_TYPE_HPF_12DB);
                        mHpValue3 = 2;
                    } else {
                        mHpbtn.setText("6db");
                        saveXoverType(5, AdjustModel.BIQUAD_TYPE_HPF_6DB);
                        mHpValue3 = 1;
                    }
                }
                break;
            // Same toggle for the low pass, on key 2, 4 or 6, storing code 2 for 12 dB and 1 for 6
            // dB.
            case R.id.lp_btn:
                if (mXoverTab == 0) {
                    if (mLpValue == 1) {
                        mLpbtn.setText("12db");
                        saveXoverType(2, AdjustModel.BIQUAD_TYPE_LPF_12DB);
                        setLpValue(2);
                    } else {
                        mLpbtn.setText("6db");
                        saveXoverType(2, AdjustModel.BIQUAD_TYPE_LPF_6DB);
                        setLpValue(1);
                    }
                } else if (1 == mXoverTab) {
                    if (mLpValue2 == 1) {
                        mLpbtn.setText("12db");
                        saveXoverType(4, AdjustModel.BIQUAD_TYPE_LPF_12DB);
                        mLpValue2 = 2;
                    } else {
                        mLpbtn.setText("6db");
                        saveXoverType(4, AdjustModel.BIQUAD_TYPE_LPF_6DB);
                        mLpValue2 = 1;
                    }
                } else {
                    if (mLpValue3 == 1) {
                        mLpbtn.setText("12db");
                        saveXoverType(6, AdjustModel.BIQUAD_TYPE_LPF_12DB);
                        mLpValue3 = 2;
                    } else {
                        mLpbtn.setText("6db");
                        saveXoverType(6, AdjustModel.BIQUAD_TYPE_LPF_6DB);
                        mLpValue3 = 1;
                    }
                }
                break;
        }
    }

    /**
     * Keeps the mute boxes of the three tabs in step, makes the band buttons act as a radio group,
     * and saves enable flags. CompoundButton notifies only on a real state change, which ends each
     * mirror chain after one round.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // A delay or EQ mute box only mirrors; the crossover box it sets is the one that
            // sends. For example, checking delay_mute1 checks xover_mute1, which sends channel 0
            // as muted and checks eq_mute1.
            case R.id.delay_mute1:
                if (isChecked) {
                    mXoverMute1.setChecked(true);
                    mEqMute1.setChecked(true);
                }
                else {
                    mXoverMute1.setChecked(false);
                    mEqMute1.setChecked(false);
                }
                break;
            case R.id.delay_mute2:
                if (isChecked) {
                    mXoverMute2.setChecked(true);
                    mEqMute2.setChecked(true);
                }
                else {
                    mXoverMute2.setChecked(false);
                    mEqMute2.setChecked(false);
                }
                break;
            case R.id.delay_mute3:
                if (isChecked) {
                    mXoverMute3.setChecked(true);
                    mEqMute3.setChecked(true);
                }
                else{
                    mXoverMute3.setChecked(false);
                    mEqMute3.setChecked(false);
                }
                break;
            case R.id.eq_mute1:
                if (isChecked) {
                    mXoverMute1.setChecked(true);
                    mDelayMute1.setChecked(true);
                }
                else {
                    mXoverMute1.setChecked(false);
                    mDelayMute1.setChecked(false);
                }
                break;
            case R.id.eq_mute2:
                if (isChecked) {
                    mXoverMute2.setChecked(true);
                    mDelayMute2.setChecked(true);
                }
                else {
                    mXoverMute2.setChecked(false);
                    mDelayMute2.setChecked(false);
                }
                break;
            case R.id.eq_mute3:
                if (isChecked) {
                    mXoverMute3.setChecked(true);
                    mDelayMute3.setChecked(true);
                }
                else {
                    mXoverMute3.setChecked(false);
                    mDelayMute3.setChecked(false);
                }
                break;
            // Crossover mute boxes send the mute parameter for channel 0, 1 or 2, with value 1 for
            // muted and 0 for unmuted, then mirror to the other tabs.
            case R.id.xover_mute1:
                if (isChecked) {
                    sendParmas(AdjustModel.setParamsId(AdjustModel.MODEL_MUTE, 0, 0), 1, 0, 0, 0);
                    mDelayMute1.setChecked(true);
                    mEqMute1.setChecked(true);
                }
                else {
                    sendParmas(AdjustModel.setParamsId(AdjustModel.MODEL_MUTE, 0, 0), 0, 0, 0, 0);
                    mDelayMute1.setChecked(false);
                    mEqMute1.setChecked(false);
                }
                break;
            case R.id.xover_mute2:
                if (isChecked) {
                    sendParmas(AdjustModel.setParamsId(AdjustModel.MODEL_MUTE, 1, 0), 1, 0, 0, 0);
                    mDelayMute2.setChecked(true);
                    mEqMute2.setChecked(true);
                }
                else {
                    sendParmas(AdjustModel.setParamsId(AdjustModel.MODEL_MUTE, 1, 0), 0, 0, 0, 0);
                    mDelayMute2.setChecked(false);
                    mEqMute2.setChecked(false);
                }
                break;
            case R.id.xover_mute3:
                if (isChecked) {
                    sendParmas(AdjustModel.setParamsId(AdjustModel.MODEL_MUTE, 2, 0), 1, 0, 0, 0);
                    mDelayMute3.setChecked(true);
                    mEqMute3.setChecked(true);
                }
                else {
                    sendParmas(AdjustModel.setParamsId(AdjustModel.MODEL_MUTE, 2, 0), 0, 0, 0, 0);
                    mDelayMute3.setChecked(false);
                    mEqMute3.setChecked(false);
                }
                break;
            // Only a newly checked button acts. setEqBtnState unchecks the others, whose false
            // callbacks do nothing, and the band is then shown for the current bank.
            case R.id.eq_b1:
                if (isChecked) {
                    setEqBtnState(true, false, false, false, false, false, false);
                    SetEqSeekbarValue(mEqTab);
                }
                break;
            case R.id.eq_b2:
                if (isChecked) {
                    setEqBtnState(false, true, false, false, false, false, false);
                    SetEqSeekbarValue(mEqTab);
                }
                break;
            case R.id.eq_b3:
                if (isChecked) {
                    setEqBtnState(false, false, true, false, false, false, false);
                    SetEqSeekbarValue(mEqTab);
                }
                break;
            case R.id.eq_b4:
                if (isChecked) {
                    setEqBtnState(false, false, false, true, false, false, false);
                    SetEqSeekbarValue(mEqTab);
                }
                break;
            case R.id.eq_b5:
                if (isChecked) {
                    setEqBtnState(false, false, false, false, true, false, false);
                    SetEqSeekbarValue(mEqTab);
                }
                break;
            case R.id.eq_b6:
                if (isChecked) {
                    setEqBtnState(false, false, false, false, false, true, false);
                    SetEqSeekbarValue(mEqTab);
                }
                break;
            case R.id.eq_b7:
                if (isChecked) {
                    setEqBtnState(false, false, false, false, false, false, true);
                    SetEqSeekbarValue(mEqTab);
                }
                break;
            // The band's enable flag follows the checkbox through setEqEnable, also when
            // SetEqSeekbarValue sets it. A flag that already matches sends nothing.
            case R.id.eq_cb:
                setEqEnable();
                break;
            // High-pass enable also enables or disables the slope button, and saves the flag on
            // key 0, 3 or 5 for the current sub-tab.
            case R.id.hp_cb:
                if (isChecked) {
                    mHpbtn.setEnabled(true);
                    if (mXoverTab == 0) {
                        saveXoverEnable(0, 1);
                    } else if (1 == mXoverTab) {
                        saveXoverEnable(3, 1);
                    } else {
                        saveXoverEnable(5, 1);
                    }
                } else {
                    mHpbtn.setEnabled(false);
                    if (mXoverTab == 0) {
                        saveXoverEnable(0, 0);
                    } else if (1 == mXoverTab) {
                        saveXoverEnable(3, 0);
                    } else {
                        saveXoverEnable(5, 0);
                    }
                }
                break;
            // Low-pass counterpart, saving the flag on key 2, 4 or 6 and enabling or disabling the
            // LP slope button.
            case R.id.lp_cb:
                if (isChecked) {
                    mLpbtn.setEnabled(true);
                    if (mXoverTab == 0) {
                        saveXoverEnable(2, 1);
                    } else if (1 == mXoverTab) {
                        saveXoverEnable(4, 1);
                    } else {
                        saveXoverEnable(6, 1);
                    }
                } else {
                    mLpbtn.setEnabled(false);
                    if (mXoverTab == 0) {
                        saveXoverEnable(2, 0);
                    } else if (1 == mXoverTab) {
                        saveXoverEnable(4, 0);
                    } else {
                        saveXoverEnable(6, 0);
                    }
                }
                break;
        }
    }

    /**
     * Sets all seven band buttons at once; every caller passes exactly one true.
     */
    private void setEqBtnState(boolean b1, boolean b2, boolean b3, boolean b4,
                               boolean b5, boolean b6, boolean b7) {
        mEqB1.setChecked(b1);
        mEqB2.setChecked(b2);
        mEqB3.setChecked(b3);
        mEqB4.setChecked(b4);
        mEqB5.setChecked(b5);
        mEqB6.setChecked(b6);
        mEqB7.setChecked(b7);
    }

    /**
     * Sends one band. key 0 to 14 selects EQ_BAND1 to EQ_BAND15, and any other key keeps EQ_BAND1.
     */
    private void sendEqParams(int key) {
        int id = AdjustModel.EQ_BAND1;
        if (1 == key) {
            id = AdjustModel.EQ_BAND2;
        } else if (2 == key) {
            id = AdjustModel.EQ_BAND3;
        } else if (3 == key) {
            id = AdjustModel.EQ_BAND4;
        } else if (4 == key) {
            id = AdjustModel.EQ_BAND5;
        } else if (5 == key) {
            id = AdjustModel.EQ_BAND6;
        } else if (6 == key) {
            id = AdjustModel.EQ_BAND7;
        } else if (7 == key) {
            id = AdjustModel.EQ_BAND8;
        } else if (8 == key) {
            id = AdjustModel.EQ_BAND9;
        } else if (9 == key) {
            id = AdjustModel.EQ_BAND10;
        } else if (10 == key) {
            id = AdjustModel.EQ_BAND11;
        } else if (11 == key) {
            id = AdjustModel.EQ_BAND12;
        } else if (12 == key) {
            id = AdjustModel.EQ_BAND13;
        } else if (13 == key) {
            id = AdjustModel.EQ_BAND14;
        } else if (14 == key) {
            id = AdjustModel.EQ_BAND15;
        }
        // q is formatted with floatToString, as the boxes show it, then parsed back to a double
        // before sending fc, q, gain and enable.
        double q = Double.parseDouble(Utils.floatToString(mEqMap.get(key).q));
        sendParmas(id, mEqMap.get(key).fc, q, mEqMap.get(key).gain,
                mEqMap.get(key).enable);
    }

    /**
     * Stores all three EQ fields into the selected band, marks it enabled and sends it with no
     * change check. An empty box leaves its stored field unchanged.
     */
    private void setEqValue() {
        int key = 0;
        if (mEqTab == 0) {
            key = getEqbtnChecked();
        } else {
            key = getEqbtnChecked() + 7;
        }
        EqBaseData eq = mEqMap.get(key);
        eq.enable = 1;
        String fc = mEqFcSeekbar.getText().toString();
        String q = mEqQSeekbar.getText().toString();
        String gain = mEqGainSeekbar.getText().toString();
        if (fc != null && !"".equals(fc)) {
            eq.fc = Utils.stringToInt(fc);
        }
        if (q != null && !"".equals(q)) {
            eq.q = Utils.stringToFloat(q);
        }
        if (gain != null && !"".equals(gain)) {
            eq.gain = Utils.stringToInt(gain);
        }
        mEqMap.put(key, eq);
        sendEqParams(key);
    }

    /**
     * Copies the checkbox into the selected band's enable flag, and sends the band only when the
     * flag changed.
     */
    private void setEqEnable() {
        int key = 0;
        if (mEqTab == 0) {
            key = getEqbtnChecked();
        } else {
            key = getEqbtnChecked() + 7;
        }
        EqBaseData eq = mEqMap.get(key);
        int enable = 0;
        if (mEqCb.isChecked()) {
            enable = 1;
        } else {
            enable = 0;
        }
        if (eq.enable != enable) {
            eq.enable = enable;
            mEqMap.put(key, eq);
            sendEqParams(key);
        }
    }

    /**
     * Watcher target for EQ fc. It stores and sends the parsed value only when it differs from the
     * selected band's fc.
     */
    private void setEqFcValue(String str) {
        int value = Utils.stringToInt(str);
        int key = 0;
        if (mEqTab == 0) {
            key = getEqbtnChecked();
        } else {
            key = getEqbtnChecked() + 7;
        }
        EqBaseData eq = mEqMap.get(key);
        if (eq.fc != value) {
            eq.fc = value;
            mEqMap.put(key, eq);
            sendEqParams(key);
        }
    }

    /**
     * Watcher target for EQ q. The exact float comparison means any difference, however small,
     * triggers a send.
     */
    private void setEqQValue(String str) {
        float value = Utils.stringToFloat(str);
        int key = 0;
        if (mEqTab == 0) {
            key = getEqbtnChecked();
        } else {
            key = getEqbtnChecked() + 7;
        }
        EqBaseData eq = mEqMap.get(key);
        if (eq.q != value) {
            eq.q = value;
            mEqMap.put(key, eq);
            sendEqParams(key);
        }
    }

    /**
     * Watcher target for EQ gain. It stores and sends the parsed integer only when it differs from
     * the band's gain.
     */
    private void setEqGainValue(String str) {
        int value = Utils.stringToInt(str);
        int key = 0;
        if (mEqTab == 0) {
            key = getEqbtnChecked();
        } else {
            key = getEqbtnChecked() + 7;
        }
        EqBaseData eq = mEqMap.get(key);
        if (eq.gain != value) {
            eq.gain = value;
            mEqMap.put(key, eq);
            sendEqParams(key);
        }
    }

    /**
     * Asks for a file name. OK writes the current audio model to CUSTOM_AUDIO_PATH as <name>.bat,
     * so "road" becomes road.bat. A write error is only printed, and the dialog still closes.
     */
    private void showAlertDialog() {
        final FileManagerDialog.Builder customBuilder = new FileManagerDialog.Builder(mContext);
        customBuilder.setContent(mContext.getResources().getString(R.string.audio_name));
        customBuilder.setNegativeButton(mContext.getResources().getString(R.string.exit_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customBuilder.setPositiveButton(mContext.getResources().getString(R.string.exit_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            FileUtil.saveFile(Constant.CUSTOM_AUDIO_PATH, customBuilder.getText() + ".bat", audio);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        // The dialog is kept in a field and closes on a touch outside it.
        dialog = customBuilder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Sends one crossover filter. Type and enable come from mXoverMap. Fc and q are parsed from
     * the HP boxes for keys 0, 3 and 5, and from the LP boxes for keys 2, 4 and 6, so the boxes
     * must be showing the current sub-tab.
     */
    private void sendXoverParams(int key) {
        int id = AdjustModel.XOVER_11_ID;
        String hpFCValue = mHpFcSeekbar.getText().toString();
        String hpQValue = mHpQSeekbar.getText().toString();
        String lpFCValue = mLpFcSeekbar.getText().toString();
        String lpQValue = mLpQSeekbar.getText().toString();
        // Nothing is sent if any of the four boxes is empty, even one unrelated to this key.
        if (hpFCValue.equals("") || hpQValue.equals("") || lpFCValue.equals("") || lpQValue.equals("")) {
            return;
        }
        double fcValue = 0, qValue = 0;
        if (key == 0) {
            id = AdjustModel.XOVER_11_ID;
            fcValue = Double.parseDouble(hpFCValue);
            qValue = Double.parseDouble(hpQValue);
        } else if (2 == key) {
            id = AdjustModel.XOVER_13_ID;
            fcValue = Double.parseDouble(lpFCValue);
            qValue = Double.parseDouble(lpQValue);
        } else if (3 == key) {
            id = AdjustModel.XOVER_21_ID;
            fcValue = Double.parseDouble(hpFCValue);
            qValue = Double.parseDouble(hpQValue);
        } else if (4 == key) {
            id = AdjustModel.XOVER_22_ID;
            fcValue = Double.parseDouble(lpFCValue);
            qValue = Double.parseDouble(lpQValue);
        } else if (5 == key) {
            id = AdjustModel.XOVER_31_ID;
            fcValue = Double.parseDouble(hpFCValue);
            qValue = Double.parseDouble(hpQValue);
        } else {
            id = AdjustModel.XOVER_32_ID;
            fcValue = Double.parseDouble(lpFCValue);
            qValue = Double.parseDouble(lpQValue);
        }
        // The four values go out in the order type, fc, q, enable.
        sendParmas(id, mXoverMap.get(key).biquadtype, fcValue, qValue,
                mXoverMap.get(key).enable);
    }

    /**
     * Saves an enable flag and sends the filter only on a change, so refilling the checkbox with
     * the stored value sends nothing.
     */
    private void saveXoverEnable(int key, int enable) {
        XoverBaseData xover = mXoverMap.get(key);
        if (xover.enable != enable) {
            xover.enable = enable;
            mXoverMap.put(key, xover);
            sendXoverParams(key);
        }
    }

    /**
     * Applies the same change check to the filter type set by the slope buttons.
     */
    private void saveXoverType(int key, int type) {
        XoverBaseData xover = mXoverMap.get(key);
        if (xover.biquadtype != type) {
            xover.biquadtype = type;
            mXoverMap.put(key, xover);
            sendXoverParams(key);
        }
    }

    /**
     * Blocks the calling thread. The position picker and the push-finished handler also call it on
     * the UI thread. An interrupt is printed and ends the sleep early.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the entry back under its key and sends it. The entry is already the object that key
     * maps to, so the put leaves the mapping as it was.
     */
    private void saveAndSendXover(XoverBaseData xover, int key) {
        mXoverMap.put(key, xover);
        sendXoverParams(key);
    }

    /**
     * Watcher target for the HP fc box. It picks key 0, 3 or 5 by sub-tab and sends only when the
     * parsed value differs; typing 80 over a stored 80 sends nothing.
     */
    private void saveHpFcEditValue(String str) {
        int value = Utils.stringToInt(str);
        if (mXoverTab == 0) {
            XoverBaseData xover = mXoverMap.get(0);
            if (xover.fc != value) {
                xover.fc = value;
                saveAndSendXover(xover, 0);
            }
        } else if (1 == mXoverTab) {
            XoverBaseData xover = mXoverMap.get(3);
            if (xover.fc != value) {
                xover.fc = value;
                saveAndSendXover(xover, 3);
            }
        } else {
            XoverBaseData xover = mXoverMap.get(5);
            if (xover.fc != value) {
                xover.fc = value;
                saveAndSendXover(xover, 5);
            }
        }
    }

    /**
     * Watcher target for the HP q box, on key 0, 3 or 5, with an exact float comparison.
     */
    private void saveHpQEditValue(String str) {
        float value = Utils.stringToFloat(str);
        if (mXoverTab == 0) {
            XoverBaseData xover = mXoverMap.get(0);
            if (xover.q != value) {
                xover.q = value;
                saveAndSendXover(xover, 0);
            }
        } else if (1 == mXoverTab) {
            XoverBaseData xover = mXoverMap.get(3);
            if (xover.q != value) {
                xover.q = value;
                saveAndSendXover(xover, 3);
            }
        } else {
            XoverBaseData xover = mXoverMap.get(5);
            if (xover.q != value) {
                xover.q = value;
                saveAndSendXover(xover, 5);
            }
        }
    }

    /**
     * Watcher target for the LP fc box, on key 2, 4 or 6.
     */
    private void saveLpFcEditValue(String str) {
        int value = Utils.stringToInt(str);
        if (mXoverTab == 0) {
            XoverBaseData xover = mXoverMap.get(2);
            if (xover.fc != value) {
                xover.fc = value;
                saveAndSendXover(xover, 2);
            }
        } else if (1 == mXoverTab) {
            XoverBaseData xover = mXoverMap.get(4);
            if (xover.fc != value) {
                xover.fc = value;
                saveAndSendXover(xover, 4);
            }
        } else {
            XoverBaseData xover = mXoverMap.get(6);
            if (xover.fc != value) {
                xover.fc = value;
                saveAndSendXover(xover, 6);
            }
        }
    }

    /**
     * Watcher target for the LP q box, on key 2, 4 or 6, with an exact float comparison.
     */
    private void saveLpQEditValue(String str) {
        float value = Utils.stringToFloat(str);
        if (mXoverTab == 0) {
            XoverBaseData xover = mXoverMap.get(2);
            if (xover.q != value) {
                xover.q = value;
                saveAndSendXover(xover, 2);
            }
        } else if (1 == mXoverTab) {
            XoverBaseData xover = mXoverMap.get(4);
            if (xover.q != value) {
                xover.q = value;
                saveAndSendXover(xover, 4);
            }
        } else {
            XoverBaseData xover = mXoverMap.get(6);
            if (xover.q != value) {
                xover.q = value;
                saveAndSendXover(xover, 6);
            }
        }
    }

    /**
     * Shows a short toast on this activity.
     */
    protected void showShortToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Routes text changes of one box to its save method. It fires alike for user typing, repeat
     * steps and setText, so each target compares with stored data before sending.
     */
    class Watcher implements TextWatcher {
        private EditText editId = null;

        public Watcher(EditText id) {
            super();
            editId = id;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips an empty text and a lone minus sign, which can appear while a number is being
            // typed. "".endsWith(x) is true only when x is empty.
            if (s.toString() == null || "".endsWith(s.toString()) || "-".equals(s.toString())) {
                return;
            } else {
                if (editId == mHpFcSeekbar) {
                    saveHpFcEditValue(s.toString());
                } else if (editId == mHpQSeekbar) {
                    saveHpQEditValue(s.toString());
                } else if (editId == mLpFcSeekbar) {
                    saveLpFcEditValue(s.toString());
                } else if (editId == mLpQSeekbar) {
                    saveLpQEditValue(s.toString());
                } else if (editId == mDelayFlSeekbar) {
                    sendDelayParams(0);
                } else if (editId == mDelayFrSeekbar) {
                    sendDelayParams(1);
                } else if (editId == mDelayRlSeekbar) {
                    sendDelayParams(2);
                } else if (editId == mDelayRrSeekbar) {
                    sendDelayParams(3);
                } else if (editId == mDelayRcalSeekbar) {
                    sendDelayParams(4);
                } else if (editId == mDelayRcarSeekbar) {
                    sendDelayParams(5);
                }
                else if (editId == mEqFcSeekbar) {
                    setEqFcValue(s.toString());
                } else if (editId == mEqQSeekbar) {
                    setEqQValue(s.toString());
                } else if (editId == mEqGainSeekbar) {
                    setEqGainValue(s.toString());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Sends one parameter. FileUtil.getParams builds it from the id and four values, it is saved
     * locally as params.bat, and then it is pushed. A write error is printed, and the push is
     * still started.
     */
    private void sendParmas(int id, double value0, double value1, double value2, double value3) {
        if(isS200Platform) {
            showShortToast(mContext.getResources().getString(R.string.s200_not_support));
            return;
        }
        // loadFile is true from a file load until its init file's push ends (141, 142), is not
        // started (sendFile) or the load fails (167). Meanwhile setText
        // on the edit boxes and setChecked on the mute boxes still fire the watchers and
        // listeners. This check keeps those echoes from writing and pushing params.bat for every
        // field the load touched.
        if (!loadFile) {
            // Replaces the updater map with one that holds only this push's loader.
            mAppUpdaters = new HashMap<Integer, AppUpdater>();
            AppUpdater loader = new AppUpdater(mContext);
            AppSoft appSoft = new AppSoft();
            try {
                Log.d(TAG, "value0 = " + value0 + "  value1 = " + value1 + "  value2 = " + value2 + " value3 = " + value3);
                AudioParams params = FileUtil.getParams(id, value0, value1, value2,
                    value3);
                FileUtil.saveParams(Constant.CUSTOM_AUDIO_PATH, "params.bat", params);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Push descriptor for the parameter file: group 5, id 0, declared size 20, with the
            // handler's push cases receiving it back as msg.obj.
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
     * Pushes the whole model as a file on a new thread. It polls the status like getValueFromCar,
     * but at most seven times with six 500 ms sleeps (three seconds). It always writes the model
     * locally and pushes only when the status reached 0.
     */
    private void sendFile(final String name) {
        if(isS200Platform) {
            showShortToast(mContext.getResources().getString(R.string.s200_not_support));
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Busy stays set after a push starts; the push-finished or push-failed message
                // clears it.
                mStatusBusy = true;
                boolean status = true;
                int count = 0;
                int result = -1;
                // If the car is not connected, result stays -1, so the file is written but not
                // pushed.
                if (mCar.bConnectedCar()) {
                    while (status) {
                        result = mCar.getSystemStatus();
                        Log.d(TAG, "mCar.getSystemStatus()  -- > sendFile " + result);
                        // Stops on the first 0, or after the poll made with count 6.
                        if (result == 0 || 6 == count) {
                            break;
                        }
                        sleep(500);
                        count++;
                    }
                }
                mAppUpdaters = new HashMap<Integer, AppUpdater>();
                AppUpdater loader = new AppUpdater(mContext);
                AppSoft appSoft = new AppSoft();
                try {
                    // saveFile pulls in the latest collections and mute box states before
                    // FileUtil.saveFile writes audio under the given name.
                    saveFile();
                    Log.d(TAG, "save file name -->"+name);
                    FileUtil.saveFile(Constant.CUSTOM_AUDIO_PATH, name, audio);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (result == 0) {
                    // Whole-model descriptor: group 5, id 0, declared size 592, with the path
                    // equal to the name.
                    appSoft.setGroupId(5);
                    appSoft.id = 0;
                    appSoft.name = name;
                    appSoft.size = "592";
                    appSoft.apkPath = name;

                    mAppUpdaters.put(appSoft.id, loader);
                    loader.DoActionPushApp(appSoft, mHandler);
                }
                else {
                    // Clears busy and a load here because no push started, so no 141 or 142 will
                    // arrive to clear them.
                    mStatusBusy = false;
                    loadFile = false;
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Handles press-and-hold for every plus and minus image. ACTION_DOWN starts a new repeat
     * thread for the pressed field. UP or CANCEL stops it and restores the image.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // These first checks apply to every touched view once any repeat thread exists: UP or
        // CANCEL ends the repeating.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (miusThread != null || plusThread != null) {
                isOnLongClick = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // MOVE sets the flag again, so a drag that began on a button keeps stepping until the
            // finger lifts.
            if (miusThread != null || plusThread != null) {
                isOnLongClick = true;
            }
        }
        switch (v.getId()) {
            case R.id.hp_fc_minus:
                // Each case sets the field code for the handler, creates a thread, raises the flag
                // and only then starts the thread, so the thread's first loop check sees true.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mHpFcMinus, true);
                    mLongTouchItem = 1;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mHpFcMinus, false);
                }
                break;
            case R.id.hp_fc_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mHpFcPlus, true);
                    mLongTouchItem = 1;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mHpFcPlus, false);
                }
                break;
            case R.id.hp_q_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mHpQMinus, true);
                    mLongTouchItem = 2;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mHpQMinus, false);
                }
                break;
            case R.id.hp_q_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mHpQPlus, true);
                    mLongTouchItem = 2;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mHpQPlus, false);
                }
                break;
            case R.id.lp_fc_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mLpFcMinus, true);
                    mLongTouchItem = 3;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mLpFcMinus, false);
                }
                break;
            case R.id.lp_fc_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mLpFcPlus, true);
                    mLongTouchItem = 3;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mLpFcPlus, false);
                }
                break;
            case R.id.lp_q_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mLpQMinus, true);
                    mLongTouchItem = 4;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mLpQMinus, false);
                }
                break;
            case R.id.lp_q_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mLpQPlus, true);
                    mLongTouchItem = 4;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mLpQPlus, false);
                }
                break;
            case R.id.delay_fl_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mDelayFlMinus, true);
                    mLongTouchItem = 5;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mDelayFlMinus, false);
                }
                break;
            case R.id.delay_fl_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mDelayFlPlus, true);
                    mLongTouchItem = 5;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mDelayFlPlus, false);
                }
                break;
            case R.id.delay_fr_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mDelayFrMinus, true);
                    mLongTouchItem = 6;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mDelayFrMinus, false);
                }
                break;
            case R.id.delay_fr_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mDelayFrPlus, true);
                    mLongTouchItem = 6;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mDelayFrPlus, false);
                }
                break;
            case R.id.delay_rl_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mDelayRlMinus, true);
                    mLongTouchItem = 7;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mDelayRlMinus, false);
                }
                break;
            case R.id.delay_rl_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mDelayRlPlus, true);
                    mLongTouchItem = 7;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mDelayRlPlus, false);
                }
                break;
            case R.id.delay_rr_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mDelayRrMinus, true);
                    mLongTouchItem = 8;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mDelayRrMinus, false);
                }
                break;
            case R.id.delay_rr_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mDelayRrPlus, true);
                    mLongTouchItem = 8;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mDelayRrPlus, false);
                }
                break;
            case R.id.delay_rcal_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mDelayRcalMinus, true);
                    mLongTouchItem = 9;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mDelayRcalMinus, false);
                }
                break;
            case R.id.delay_rcal_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mDelayRcalPlus, true);
                    mLongTouchItem = 9;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mDelayRcalPlus, false);
                }
                break;
            case R.id.delay_rcar_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mDelayRcarMinus, true);
                    mLongTouchItem = 10;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mDelayRcarMinus, false);
                }
                break;
            case R.id.delay_rcar_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mDelayRcarPlus, true);
                    mLongTouchItem = 10;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mDelayRcarPlus, false);
                }
                break;
            case R.id.eq_fc_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mEqFcMinus, true);
                    mLongTouchItem = 11;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mEqFcMinus, false);
                }
                break;
            case R.id.eq_fc_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mEqFcPlus, true);
                    mLongTouchItem = 11;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mEqFcPlus, false);
                }
                break;
            case R.id.eq_q_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mEqQMinus, true);
                    mLongTouchItem = 12;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mEqQMinus, false);
                }
                break;
            case R.id.eq_q_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mEqQPlus, true);
                    mLongTouchItem = 12;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mEqQPlus, false);
                }
                break;
            case R.id.eq_gain_minus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMinusBg(mEqGainMinus, true);
                    mLongTouchItem = 13;
                    miusThread = new MiusThread();
                    isOnLongClick = true;
                    miusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setMinusBg(mEqGainMinus, false);
                }
                break;
            case R.id.eq_gain_plus:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPlusBg(mEqGainPlus, true);
                    mLongTouchItem = 13;
                    plusThread = new PlusThread();
                    isOnLongClick = true;
                    plusThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setPlusBg(mEqGainPlus, false);
                }
                break;
        }
        // Returning true consumes every event, so the images never receive ordinary clicks. The
        // repeat thread provides even the single step of a tap.
        return true;
    }

    /**
     * Swaps the plus image for its pressed or released drawable.
     */
    private void setPlusBg(ImageView img, boolean down) {
        if(down)
            img.setBackground(mContext.getResources().getDrawable(R.drawable.plus_on));
        else
            img.setBackground(mContext.getResources().getDrawable(R.drawable.plus_off));
    }

    /**
     * Swaps the minus image for its pressed or released drawable.
     */
    private void setMinusBg(ImageView img, boolean down) {
        if(down)
            img.setBackground(mContext.getResources().getDrawable(R.drawable.minus_on));
        else
            img.setBackground(mContext.getResources().getDrawable(R.drawable.minus_off));
    }
    
    /**
     * Handles results by result code, whichever screen sent them. RESULT_OK carries an InitValue,
     * and LOAD_FILE_PATH carries the path of a file to load.
     */
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                // The new init values replace initParam and show up in the mute boxes, and any box
                // that changes sends its mute value.
                initValue = (InitValue) data.getSerializableExtra("initValue");
                audio.initParam = initValue;
                setMuteStatus();
                break;
            // Loads a saved model while keeping the current position. It rebuilds the collections
            // and sets loadFile, then mHandler refreshes the widgets and pushes the model as an
            // init file.
            case Constant.LOAD_FILE_PATH:
                try {
                    Log.d(TAG,"load file ... ");
                    String path = data.getExtras().getString("path");
                    // If the read throws, the error is only printed; the model stays as it was,
                    // and loadFile is not set.
                    audio = FileUtil.readFile(path);
                    Message msg = new Message();
                    // The file's own position is overwritten with the selected one; with MID 2,
                    // the loaded model is pushed as InitAudio1.bat.
                    audio.audioPosition = MID - 1;
                    setDefaultValue(audio);
                    msg.what = Constant.LOAD_AUDIO_FILE;
                    // loadFile is set before the message is queued, so the widget refresh in the
                    // handler triggers no single-parameter send.
                    loadFile = true;
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Starts a push of the given descriptor, with results going to the given handler, and always
     * returns 0. mAppUpdaters must already exist, which is the case only after sendParmas or
     * sendFile has run.
     */
    public int pushAppStart(Handler mHandler, AppSoft appSoft) {
        AppUpdater loader = new AppUpdater(mContext);
        mAppUpdaters.put(appSoft.id, loader);
        loader.DoActionPushApp(appSoft, mHandler);
        return 0;
    }
}
