/*
 * Displays one screenshot from AppDetailActivity.mImgList full-screen and lets horizontal swipes
 * step to the neighbouring screenshots. onCreate reads the starting index into mPos, and
 * initLayout2 starts a ProgressBarAsyncTask that downloads the picture with returnBitMap off the
 * main thread. initLayout2 then posts MSG_SLIDE_IMAGE, whose handler builds the GestureDetector
 * and routes the image view's touches to it. From then on, each accepted fling changes mPos and
 * starts another download into the same view, so mPos and the shared static list are the state
 * every step depends on.
 */
package com.zenvarex.carbox.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenvarex.carbox.base.AppDetailActivity;
import com.zenvarex.carbox.vo.ScreenShots;
import com.zenvarex.carboxlink.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ImageViewer extends Activity{
	/**
	 * Message code whose only job is to run the gesture setup on the main thread's message queue.
	 */
	private static final int MSG_SLIDE_IMAGE = 1001;

    private static final String TAG = "image";

	GestureDetector gestureDetector;

    private ImageView imageView;

    private ArrayList<ScreenShots> imgList = null;
    
	/**
	 * Index into AppDetailActivity.mImgList; the caller must pass a valid "position" extra because
	 * initLayout2 indexes the list with it directly.
	 */
	private int mPos = -1;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the main
	 * thread's Looper.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SLIDE_IMAGE:
                	// The detector is created before the touch listener is installed because
                	// mOnTouchListener dereferences gestureDetector on every touch.
                	gestureDetector = new GestureDetector(ImageViewer.this, onGestureListener);
                	imageView.setOnTouchListener(mOnTouchListener);
                	imageView.setLongClickable(true);
                	gestureDetector.setIsLongpressEnabled(true);
                    break;
            }
        }
    };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MeLog.d(TAG, "onCreate..........");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);

		imageView = (ImageView) findViewById(R.id.imageview3);
		Intent intent = getIntent();
		mPos = intent.getIntExtra("position", -1);

		initLayout2();

	}

	private void initLayout2() {
	    MeLog.d(TAG, "initLayout2............");

	    // Requires mImgList to be filled and mPos in range; the first image is fetched
	    // asynchronously while onCreate returns.
	    ProgressBarAsyncTask mProgressBarAsyncTask = new ProgressBarAsyncTask(imageView, AppDetailActivity.mImgList.get(mPos).pic);
	    mProgressBarAsyncTask.execute();

	    // Processed on a later pass of the main loop, after onCreate has returned and without
	    // waiting for the download.
	    mHandler.sendEmptyMessage(MSG_SLIDE_IMAGE);
	}

    /**
     * Downloads on a worker thread and sets the bitmap on the UI thread; the String result is
     * always empty, and on failure the view keeps whatever it showed before.
     */
    public class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, String> {
        private Bitmap bitmap = null;
        private ImageView imageView = null;
        private String url = null;

        public ProgressBarAsyncTask(ImageView image, String url) {
            this.imageView = image;
            this.url = url;
        }

        @Override
        protected String doInBackground(Integer... arg0) {
            bitmap = returnBitMap(url);
            // Called with no values, so onProgressUpdate receives an empty array.
            this.publishProgress();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            MeLog.d("", "=== onPostExecute: " + result);
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onPreExecute() {
            MeLog.d("", "=== onPreExecute");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            MeLog.d("", "=== onProgressUpdate: " + values);
        }
    }

    /**
     * Returns null for a malformed URL or an IOException, and also when BitmapFactory cannot
     * decode the received bytes.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        MeLog.d(TAG, "returnBitMap...........");
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        MeLog.d(TAG, "onPause() >>>>>");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MeLog.d(TAG, "onDestroy() >>>>>");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        MeLog.d(TAG, "onBackPressed() >>>>>");
        super.onBackPressed();
    }
   
	float x = 0;
    float mPosx = 0;

	/**
	 * onDown returns true so the detector keeps receiving the rest of the gesture and can report a
	 * fling.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            MeLog.d(TAG, "onGestureListener  onDown....");
            return true;

        }

        @Override
        public void onShowPress(MotionEvent e) {
            MeLog.d(TAG, "onGestureListener  onShowPress....");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            MeLog.d(TAG, "onGestureListener  onSingleTapUp....");
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            MeLog.d(TAG, "onGestureListener  onScroll....");
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            MeLog.d(TAG, "onGestureListener  onLongPress....");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            MeLog.d(TAG, "onGestureListener  onFling");
            MeLog.d(TAG, "onGestureListener  onFling  mPos = " + mPos);
            MeLog.d(TAG, "onGestureListener  onFling  AppDetailActivity.mImgList.size() = " + AppDetailActivity.mImgList.size());
            // A fling counts only if it travels more than 100 px and moves faster than 200 px/s;
            // for example, from x=50 to x=200 at 800 px/s is a right swipe.
            if (e2.getX() - e1.getX() > 100
                    && Math.abs(velocityX) > 200) { // 向右滑动
                MeLog.d(TAG, "onTouchListener move to right.......");
                // A right swipe steps back; mPos >= 1 keeps the pre-decremented index at 0 or
                // above, so with mPos=2 the picture at index 1 loads.
                if (mPos <= AppDetailActivity.mImgList.size() && mPos >= 1) {
                    ProgressBarAsyncTask mProgressBarAsyncTask
                    = new ProgressBarAsyncTask(imageView, AppDetailActivity.mImgList.get(--mPos).pic);
                    mProgressBarAsyncTask.execute();
                }

            } else if (e1.getX() - e2.getX() > 100
                    && Math.abs(velocityX) > 200) { // 向左滑动
                MeLog.d(TAG, "onTouchListener move to left.......");
                // A left swipe steps forward; with a list of 5, mPos=3 becomes 4, while at mPos=4
                // the condition fails and nothing loads.
                if (mPos < AppDetailActivity.mImgList.size()-1 && mPos >= 0) {
                    ProgressBarAsyncTask mProgressBarAsyncTask
                    = new ProgressBarAsyncTask(imageView, AppDetailActivity.mImgList.get(++mPos).pic);
                    mProgressBarAsyncTask.execute();
                }
            } else {
                // Short or slow swipes are reported as unhandled.
                return false;
            }
            return true;
        }
    };
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            MeLog.d(TAG, "mOnTouchListener..............");
            // Every touch on the image is fed to the detector, and its answer decides whether the
            // view consumes the event.
            return gestureDetector.onTouchEvent(event);
        }
    };
    
}
