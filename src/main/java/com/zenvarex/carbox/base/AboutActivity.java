/*
 * Shows the about screen, filling in the installed version name from the package manager. Two taps
 * are handled: the return button finishes the activity, and the update view opens a fixed web page
 * through ACTION_VIEW.
 */
package com.zenvarex.carbox.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvarex.carboxlink.R;

/**
 * About screen: app name, version and copyright, and a check-for-update link that
 * opens the same page as the update dialog of TableBaseActivity.
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	private TextView mReturn;
	private TextView mVersions;
	private TextView mUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		init();
	}

	private void init() {
		mReturn = (TextView) findViewById(R.id.btnReturn);
		mReturn.setOnClickListener(this);

		mVersions = (TextView) findViewById(R.id.versions);
		// If the package lookup fails, the exception is only printed and the version label keeps
		// its layout text.
		try {
			// The version name is appended directly after the R.string.version text, so that
			// string has to carry any separator.
			mVersions.setText(getString(R.string.version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mUpdate = (TextView) findViewById(R.id.update);
		mUpdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.update:
			// The page goes to whichever browser handles ACTION_VIEW; with none installed,
			// startActivity throws ActivityNotFoundException.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/special/Carbox"));
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
