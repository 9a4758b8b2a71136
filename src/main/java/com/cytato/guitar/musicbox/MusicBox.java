/*
 * Plays a stream of tracks through MusicService and shows the title, artist, year, a seek bar,
 * times and scrolling lyrics. The activity and service talk by broadcasts. The activity sends
 * integer "control" codes on the MUSICSERVICE action. The service answers on the MUSICBOX action
 * with track details and a DONE or BUSY code, which MusicBoxReceiver forwards to mProgressHandler
 * to hide or show the progress bar. The service also writes straight to the static skbMusic, and
 * its listener then updates the time texts and the LyricView.
 */
package com.cytato.guitar.musicbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytato.guitar.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MusicBox extends Activity {
	TextView tvTitle,tvAuthor,tvYear;
	ImageButton btnPlayOrPause;
	ImageButton btnNext;
	/**
	 * Static so MusicService can set the maximum and progress from its timer. These three fields
	 * point at this activity's views only after onCreate has run.
	 */
	static SeekBar skbMusic;
	static TextView tvTime;
	static TextView tvDuration;
	IntentFilter filter;
	BroadcastReceiver mReceiver;
    private LyricView lyricView;
	private ConnectivityManager conMan;  
	private Boolean IsLyricEmpty=false;
	/**
	 * Starts true because the service plays as soon as it starts. The button and the call listener
	 * change it with each play or pause code they send.
	 */
	boolean isPlaying = true;
	private ProgressBar pb;
	 protected ProgressDialog dialog;
	 protected static final int DONE = 0;    
	 protected static final int BUSY = 1;    

		/**
		 * msg.what is the control code: DONE (0) hides the bar and BUSY (1) shows it. Any other
		 * value is ignored.
		 */
		Handler mProgressHandler = new Handler() {  
			@Override  
			public void handleMessage(Message msg) {  
				switch (msg.what) {  
				case DONE:  
	                pb.setVisibility(View.GONE);
					break;  
				case BUSY:  
	                pb.setVisibility(View.VISIBLE);
					break;  
				}  
			}  
		}; 
		/**
		 * Runs on a background thread and only sends a message, so the view change itself happens
		 * on the main thread in mProgressHandler.
		 */
		Runnable mShowBusy= new Runnable() {    
		    public void run() {    
		        Message message = new Message();    
		        message.what =BUSY ;    
		        mProgressHandler. sendMessage(message);    
		    }    
		};   

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
        pb = (ProgressBar) findViewById(R.id.progressBar1);
        // Shows the busy bar at startup until the first track's DONE broadcast hides it.
        Thread bsyThread = new Thread(mShowBusy);
        bsyThread.start();	
		//注册广播，接收其他responder发来的广播
		filter = new IntentFilter();
		
        //一个SeekBar 显示播放进度
        skbMusic = (SeekBar) findViewById(R. id.skbMusic);
		skbMusic.setOnSeekBarChangeListener(sChangeListener);
        //两个TextView 显示时间
        tvTime = (TextView) findViewById(R. id.time);
        tvDuration = (TextView) findViewById(R. id .duration);
        
		btnPlayOrPause = (ImageButton) findViewById(R. id .btnPlayOrPause);
		btnPlayOrPause.setOnClickListener(listener);
		
		btnNext = (ImageButton) findViewById(R. id .btnNext);
		btnNext.setOnClickListener(listener);
		
		tvTitle = (TextView) findViewById(R. id .title);
        tvAuthor = (TextView) findViewById(R. id .author);
        tvYear = (TextView) findViewById(R. id .year);
        
		lyricView = (LyricView) findViewById(R. id.mylrc);  
		tvTitle.setText("");
		tvAuthor.setText("");
		tvYear.setText("");
		
		//注册广播接收器
		mReceiver = new MusicBoxReceiver();
		filter.addAction("com.cytato.musicbox.MUSICBOX_ACTION");	
 		// Registered before the service is started, so the track details the service broadcasts
 		// after loading reach this activity.
 		registerReceiver(mReceiver , filter);
		
		Intent	intent =new Intent(this, MusicService .class);
		startService(intent );
		
       TelephonyManager tmgr = (TelephonyManager)
        getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		Toast toast=Toast.makeText(getApplicationContext(), R.string.wifi_note, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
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
	
		/**
		 * MusicService handles 0x123 play, 0x124 pause, 0x125 stop, 0x127 next and 0x202 quit. Any
		 * other value matches no case and does nothing.
		 */
		protected void sendBroadcastToService(int control) {
			Intent intent = new Intent();
			intent.setAction("com.cytato.musicbox.MUSICSERVICE_ACTION");
			intent.putExtra("control" , control);
			sendBroadcast(intent );
		}	

 
	 @Override
	 public void onResume() {
		// Keeps the player in portrait; the orientation is only set when it differs.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	 }
	 
	 @Override
	 public void onDestroy() {
		 // Asks the service to release its player before the service is stopped. The service's
		 // onDestroy also releases the player if it is still set.
		 sendBroadcastToService(0x202);//guitar->mp3
		unregisterReceiver(mReceiver );
		TelephonyManager tmgr = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		Intent	intent =new Intent(this, MusicService .class);
		stopService(intent );
		// Drops pending redraw and busy callbacks, so none of them touch views after destroy.
		mHandler.removeCallbacks(mUpdateResults);
		mProgressHandler.removeCallbacks(mShowBusy);
		super.onDestroy();
	 }

	 OnClickListener listener= new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnPlayOrPause:
				// For example, a press while paused shows the pause icon and sends 0x123. A press
				// while playing shows the play icon and sends 0x124.
				if(!isPlaying ){
					btnPlayOrPause.setBackgroundResource(android.R.drawable .ic_media_pause );
 					sendBroadcastToService(0x123);//guitar->mp3
					isPlaying = true;
				}else{
					btnPlayOrPause.setBackgroundResource(android.R.drawable .ic_media_play );
					sendBroadcastToService(0x124);//guitar->mp3
					isPlaying = false;
				}
				break;
			case R.id.btnNext:
				// The service acts on "next" only while playing or paused, then loads and starts
				// the next track, so isPlaying is set true.
				sendBroadcastToService(0x127);//guitar->mp3
				isPlaying = true;
				break;
			}
		}
		 
	 };
	 
	 public boolean goodNet() 
	    { 
	        // Returns true only when there is an active network and it is available. A null active
	        // network means no connection.
	        ConnectivityManager cManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo aNInfo = cManager.getActiveNetworkInfo(); 
	        if (aNInfo != null && aNInfo.isAvailable()) 
	        {
	            return true; 
	        } 
	        return false;
	    } 	

	 private void checkNetworkInfo() 
	    { 
	        ConnectivityManager conMan =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
	         // Network types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI.
	         State mobile = conMan.getNetworkInfo(0).getState(); // 判断 3G 网络 
	         State wifi = conMan.getNetworkInfo(1).getState(); // 判断 wifi 
	    } 	 
   //接收系统电话
	    private boolean mResumeAfterCall = false;
	    /**
	     * The OR keeps mResumeAfterCall true from ringing to answering, even though ringing has
	     * already set isPlaying false. Example: playing, then ring (flag true, paused), then
	     * offhook (flag stays true), then idle (resume and clear the flag).
	     */
	    private PhoneStateListener mPhoneStateListener =
            new PhoneStateListener() {
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch(state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            // 响铃时暂停，根据ringtone模式进行的判断
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            int ringvolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		                    // Pauses only when the ringer is audible; with ring volume 0 the music
		                    // keeps playing.
		                    if ((ringvolume > 0)) 
		                    {
		                    	mResumeAfterCall = (isPlaying || mResumeAfterCall);
		                    	sendBroadcastToService(0x124);//guitar->mp3
		                    	isPlaying=false;
		                    }
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                                // pause the music while a conversation is in progress
                        	mResumeAfterCall = (isPlaying || mResumeAfterCall);
                        	sendBroadcastToService(0x124);//guitar->mp3
                        	isPlaying=false;
                                break;
                        case TelephonyManager.CALL_STATE_IDLE:
                                // start playing again
                                if (mResumeAfterCall) {
                                        // resume playback only if music was playing
                                        // when the call was answered
        	                    	sendBroadcastToService(0x123);//guitar->mp3
        	                    	mResumeAfterCall=false;
        	                    	isPlaying=true;
                                }
                                break;
                    }
            }
	    };   
	    
	    
	    SeekBar.OnSeekBarChangeListener sChangeListener=new SeekBar.OnSeekBarChangeListener() {
	    	 
	    	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
	            // Progress is in milliseconds because the service sets the maximum to the track
	            // duration. Seeking first and then clearing isChanging lets the service timer take
	            // over again.
	            int dest = seekBar.getProgress();
				MusicService.mediaPlayer.seekTo(seekBar.getProgress());
	            MusicService.isChanging = false;
                // update lrc progress
                lyricView.setOffsetY(lyricView.getOffsetY() - lyricView.SpeedLrc());
	            lyricView.SelectIndex(dest);   
			}
	 
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
                // While isChanging is set, the service timer skips its updates, so it does not
                // pull the thumb back during a drag.
                MusicService.isChanging = true;
			}
	 
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Formats milliseconds as mm:ss in UTC, so the local offset adds nothing. Example:
				// 83000 gives 01:23. Lengths past an hour wrap: 3725000 gives 02:05.
				SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	 
	 			tvTime.setText(formatter.format(progress));   //当前播放时间显示
	            tvDuration.setText(formatter.format(skbMusic.getMax())); //总时间
				// When the track has no lyric, the LyricView is left alone.
				if(!IsLyricEmpty){
                lyricView.setOffsetY(lyricView.getOffsetY() - lyricView.SpeedLrc());
	            lyricView.SelectIndex(progress);
				}
                // The redraw is queued on mHandler, and mUpdateResults then invalidates the
                // LyricView on the main looper.
                mHandler.post(mUpdateResults);
			}
		};
	 // Create runnable for posting
	Handler mHandler = new Handler();
    Runnable mUpdateResults = new Runnable() {
            public void run() {
                lyricView.invalidate(); // Force a redraw of the LyricView
            }
    };
	class MusicBoxReceiver extends BroadcastReceiver{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing control defaults to 0, which is DONE. ReadyForPlay sends DONE with the
			// track details. PlayDone sends BUSY with empty strings, so between tracks the bar
			// shows and the lyric is marked empty.
			int control=intent.getIntExtra("control" , 0);
			Message message = new Message();    
			message.what = control;    
			mProgressHandler.sendMessage(message);    			
			String title=intent.getStringExtra("title");
			String artist=intent.getStringExtra("artist");
			String year=intent.getStringExtra("year");
			String lyric= intent.getStringExtra("lyric");
			// A non-empty lyric is parsed and the view is scrolled to offset 350. An empty one
			// sets IsLyricEmpty, so seek updates skip the view.
			if(!lyric.equalsIgnoreCase("")){
				IsLyricEmpty=false;
				LyricView.readLRC(lyric);
				lyricView.SetTextSize();                 
                lyricView.setOffsetY(350);
			}else{
				IsLyricEmpty=true;
			}
            tvTitle.setText(title);  
            tvAuthor.setText(artist);
            tvYear.setText(year);
			// The icon is reset to pause on every broadcast from the service, whether it reports a
			// new track or a finished one.
			btnPlayOrPause.setBackgroundResource(android.R.drawable .ic_media_pause );
		}
	}

}
