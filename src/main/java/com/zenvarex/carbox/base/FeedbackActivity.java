/*
 * Runs the feedback form. onClick checks the suggestion, disables submit and posts the form fields
 * from a new thread through HttpClient.httpRequest2. That thread always sends exactly one Message
 * to mHandler. what is 1 only when the parsed reply has success true; a network exception, an
 * unparseable reply or success false all arrive as 0. The handler then either finishes the
 * activity or shows the failure toast and re-enables submit, so at most one request is in flight.
 */
package com.zenvarex.carbox.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarex.carbox.http.HttpClient;
import com.zenvarex.carbox.utils.CString;
import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carbox.utils.Parser;
import com.zenvarex.carboxlink.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends the user's contact number and suggestion, with the car's device id, to the market
 * interface as Constant.INTERFACE_ADD_FEEDBACK_NUMBER. An empty suggestion is refused with the
 * suggest hint; the screen closes when the server answers success, otherwise send_fail is shown.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "FeedbackActivity";
	private TextView mReturn;
	private EditText mNumber;
	private EditText mContent;
	private Button mSubmit;

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * touch the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				finish();
			} else {
				Toast.makeText(FeedbackActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
				mSubmit.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		init();
	}

	private void init() {
		mReturn = (TextView) findViewById(R.id.btnReturn);
		mReturn.setOnClickListener(this);

		mNumber = (EditText) findViewById(R.id.number);
		mContent = (EditText) findViewById(R.id.content);
		mSubmit = (Button) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			finish();
			break;
		case R.id.submit:
			// Only the suggestion is required; an empty contact number is sent as an empty value.
			if (CString.isNullOrEmpty(mContent.getText().toString().trim())) {
				Toast.makeText(this, R.string.suggest, Toast.LENGTH_SHORT).show();
				break;
			}
			// Stays disabled until the reply arrives, so repeated taps cannot send duplicate
			// feedback.
			mSubmit.setEnabled(false);
			// Filled on the main thread and only read by the worker; final so the Runnable can
			// capture it.
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", "YOUR_API_KEY");
			map.put("number", Constant.INTERFACE_ADD_FEEDBACK_NUMBER);
			map.put("uid", CarBoxApplication.getInstance().getCarDeviceID());
			// HttpClient joins the form fields without encoding them, so the free-text fields are
			// encoded here.
			map.put("contact", HttpClient.URLEncode(mNumber.getText().toString()));
			map.put("content", HttpClient.URLEncode(mContent.getText().toString()));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// what defaults to 0, which the handler treats as failure.
					Message msg = Message.obtain();
					try {
						String responseStr = HttpClient.httpRequest2(
								"http://www.market.example/lc_interface/interface.php", map);
						JSONObject jsonObj = Parser.asJSONObject(responseStr);
						if (!CString.isNullOrEmpty(jsonObj) && Parser.getBoolean("success", jsonObj)) {
							msg.what = 1;
						}
					} catch (Exception e) {
						MeLog.e(TAG, "=== feedback error: " + e);
					}
					// Sent even after an exception, so the screen always either closes or gets its
					// button back.
					mHandler.sendMessage(msg);
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
