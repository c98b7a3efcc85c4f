/*
 * Drives a navigation drawer menu in which five tabs open the help, log, share, about and feedback
 * screens. A long press on the logo opens a code-entry dialog that guards the audio-adjust screen.
 * initView builds the dialog and its view once, and every long press reuses them. The confirm and
 * cancel handlers both clear the entry field before dismissing the dialog.
 */
package com.zenvarex.carbox.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.audio.AdjustAudioActivity;
import com.zenvarex.carbox.base.AboutActivity;
import com.zenvarex.carbox.base.FeedbackActivity;
import com.zenvarex.carbox.base.HelpActivtity;
import com.zenvarex.carbox.base.LogActivity;
import com.zenvarex.carboxlink.R;

import java.util.Timer;
import java.util.TimerTask;

public class DrawerFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
	private Context mContext;
	private ImageView mLogo;
	private RelativeLayout tab1, tab2, tab3, tab4, tab5;

	private AlertDialog advanceAD;
	private View viewAD;
	private EditText edtPWDAD;
	private TextView btnSureAD;
	private TextView btnCancelAD;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_menu, container, false);
		// mContext is set before initView, because the dialog, its inflated view and the tab
		// handlers all use it.
		mContext = getActivity();
		initView(v);
		return v;
	}

	private void initView(View v) {
		mLogo = (ImageView) v.findViewById(R.id.drawer_logo);
		mLogo.setOnLongClickListener(this);
		
		tab1 = (RelativeLayout) v.findViewById(R.id.tab1);
		tab1.setOnClickListener(this);
		tab2 = (RelativeLayout) v.findViewById(R.id.tab2);
		tab2.setOnClickListener(this);
		tab3 = (RelativeLayout) v.findViewById(R.id.tab3);
		tab3.setOnClickListener(this);
		tab4 = (RelativeLayout) v.findViewById(R.id.tab4);
		tab4.setOnClickListener(this);
		tab5 = (RelativeLayout) v.findViewById(R.id.tab5);
		tab5.setOnClickListener(this);

		// The dialog is created once here without content, and onLongClick attaches viewAD before
		// each show.
		advanceAD = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.Theme_Transparent)).create();
		viewAD = LayoutInflater.from(mContext).inflate(R.layout.dialog_advance_warn, null);

		edtPWDAD = (EditText) viewAD.findViewById(R.id.edtPWDAD);
		btnSureAD = (TextView) viewAD.findViewById(R.id.btnSureAD);
		btnCancelAD = (TextView) viewAD.findViewById(R.id.btnCancelAD);
		btnSureAD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The entry is trimmed before the comparison, so surrounding spaces are ignored. A
				// mismatch keeps the dialog open, leaves the typed text in place and shows a retry
				// toast.
				String pwd = edtPWDAD.getText().toString().trim();
				if (pwd.equals("2016")) {
					// On a match, the keyboard is hidden and the field is cleared before the
					// dialog is dismissed, so the next long press starts with an empty field.
					InputMethodManager imm = (InputMethodManager) edtPWDAD.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtPWDAD.getWindowToken(), 0);
					edtPWDAD.setText("");
					advanceAD.dismiss();
					Intent intent = new Intent();
					intent.setClass(mContext, AdjustAudioActivity.class);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, R.string.control_try_again, Toast.LENGTH_SHORT).show();
				}

			}
		});
		btnCancelAD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing the field here as well means no typed code carries over into the next
				// opening.
				edtPWDAD.setText("");
				advanceAD.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tab id maps to one screen, and any other id does nothing.
		switch (v.getId()) {
		case R.id.tab1:
			Intent intent = new Intent();
			intent.setClass(mContext, HelpActivtity.class);
			startActivity(intent);
			break;
		case R.id.tab2:
			Intent intent2 = new Intent();
			intent2.setClass(mContext, LogActivity.class);
			startActivity(intent2);
			break;
		case R.id.tab3:
			// Shares a fixed plain-text link through the system chooser. The new-task flag is set
			// on the share intent, while the chooser itself is started from this fragment.
			Intent iShare = new Intent(Intent.ACTION_SEND);
			iShare.setType("text/plain");
			iShare.putExtra(Intent.EXTRA_SUBJECT, "");
			iShare.putExtra(Intent.EXTRA_TEXT, "http://www.vendor.example/share");
			iShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(iShare, mContext.getResources().getString(R.string.share)));
			break;
		case R.id.tab4:
			Intent intent3 = new Intent();
			intent3.setClass(mContext, AboutActivity.class);
			startActivity(intent3);
			break;
		case R.id.tab5:
			Intent intent4 = new Intent();
			intent4.setClass(mContext, FeedbackActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		Log.d("DrawerFragment", "onLongClick()>>>>>>");
		// The same view built in initView is attached again on every long press, just before
		// show().
		advanceAD.setView(viewAD);
		advanceAD.show();
		Timer timer = new Timer();
		// The soft keyboard is requested for the code field 200 ms after show(), from the Timer's
		// background thread rather than the UI thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edtPWDAD.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edtPWDAD, 0);
			}
		}, 200);
		// Returning false reports the long press as not consumed.
		return false;
	}

}
