/*
 * Runs a pitch-readout screen. The toggle button starts a Recorder on a new background thread and
 * stops it by clearing its recording flag. The Recorder is given mhandle, the SurfaceView and the
 * Paint, and the text it sends as MY_MSG messages is shown in the TextView. onCreate clicks the
 * toggle once, so recording starts at once. A full wake lock is held from onResume to onPause, and
 * onPause turns the toggle off.
 */
package com.cytato.guitar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cytato.guitar.tuner.Recorder;

public class Tuner extends Activity {
	private static final int MY_MSG = 1;
	private TextView tv;
	private Thread th;
	private SurfaceView sfv;
	private Paint mPaint;
	private ToggleButton tb;
	private Recorder recorderInstance;

	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;
	private boolean IsStart=false;
	
	// 消息处理器
	public Handler mhandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MY_MSG:
				tv.setText(msg.obj + "");
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	private OnCheckedChangeListener btListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				start_scan();
			} else {
				// Only the flag is cleared here. The thread is neither joined nor interrupted, so
				// stopping depends on Recorder's run loop seeing the flag.
				recorderInstance.setRecording(false);			
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tuner);
		
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		
		tb = (ToggleButton) findViewById(R.id.toggleButton1);
		tb.setOnCheckedChangeListener(btListener);
		
		tv = (TextView) findViewById(R.id.TextView01);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
		tv.setTextColor(0xFF00FF00);
		tv.setText("\n请发声");

        setTitle(R.string.menu_tuner);
        
		sfv = (SurfaceView) findViewById(R.id.SurfaceView01);

		mPaint = new Paint();
		mPaint.setTextSize(48f);
		mPaint.setColor(0xFF00FF00);
		mPaint.setStrokeWidth(1.0f);
		// The toggle starts unchecked, so this click checks it and calls start_scan through
		// btListener.
		tb.performClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
        // Pairs with the acquire in onResume, so the lock is held only while the screen is in the
        // foreground.
        wakeLock.release();
		// Turning the toggle off here stops recording whenever the activity leaves the foreground.
		if(tb.isChecked())
			tb.performClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	private void start_scan() {
		// Each start builds a fresh Recorder and thread and overwrites both fields. An earlier
		// recorder ends only through the flag cleared before it.
		recorderInstance = new Recorder(mhandle, sfv, mPaint);
		recorderInstance.setRecording(true);
		th = new Thread(recorderInstance);
		th.start();
	}
}
