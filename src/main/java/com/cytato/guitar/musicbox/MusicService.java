/*
 * Fetches one track record at a time from a web API and plays it with a static MediaPlayer, which
 * MusicBox also uses for seeking. LoadMusicUrl runs an AccessNetwork POST on a worker thread. Its
 * handler decodes the reply, takes the first JSON object and calls prepareAndPlay. That method
 * broadcasts the track details, streams the file and starts a 10 ms timer that copies the play
 * position into MusicBox's seek bar. state starts at 0x122, then holds 0x123 playing, 0x124 paused
 * or 0x125 stopped, and MusicServiceReceiver applies MusicBox's codes against it.
 */
package com.cytato.guitar.musicbox;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicService extends Service {
	 static MediaPlayer mediaPlayer ;
	 MusicServiceReceiver receiver;
	 String url="";
	 JSONObject jsonObj;	
     /**
      * Set by MusicBox while the user drags the seek bar; the timer task returns early while it is
      * true.
      */
     static   boolean isChanging = false;
     Timer mTimer;
     TimerTask mTimerTask;
	 String bootUrl="http://music-api.example/api/player/v1/musics/";
	 List<NameValuePair> params =null;
	 int state=0x122;
	 boolean isTimerRunning=false;


	@Override
	public void onCreate() {
		super.onCreate();
 		receiver = new MusicServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction ("com.cytato.musicbox.MUSICSERVICE_ACTION");
		registerReceiver(receiver , filter );
		mediaPlayer = new MediaPlayer ();
		// On completion, PlayDone shows the busy state in MusicBox, then the next record is
		// requested.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				MusicService.this.PlayDone();		 
				MusicService.this.LoadMusicUrl();	
			} 
		});
		this.LoadMusicUrl();		
	}

	@SuppressLint("HandlerLeak")
	private void LoadMusicUrl() {
		// Created on the calling thread's looper, so the reply from the worker thread is handled
		// there. Only messages with what 0x123 are acted on.
		Handler accessAPIHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0x123){
					try {
						url= URLDecoder.decode(msg.obj.toString(), "utf-8");
						// An empty reply ends playback. stop is only called from play or pause.
						// Setting the player to null makes later play codes be ignored.
						if(url.equals("")){
							 MusicService.this.QuitTimer() ;
							 if(state==0x123||state==0x124)
							 MusicService.mediaPlayer .stop ();
							 MusicService.mediaPlayer .release();
							 MusicService.mediaPlayer  = null;
							 state=0x125;
						}
						else{
		                     // The reply is parsed as a JSON array, and only its first element is
		                     // used.
		                     jsonObj= new JSONArray(url).getJSONObject(0);
							 MusicService.this. prepareAndPlay() ;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		};
		params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("keyword",""));   //添加请求参数
		Thread thread=new Thread(new  AccessNetwork("POST",bootUrl,params,accessAPIHandler)); //采用POST访问
		thread.start();
		
	}

	protected void prepareAndPlay() {
       // Cancels the previous progress timer before a new one is made, so only one timer writes to
       // the seek bar.
       this.QuitTimer() ; // stop the previous progress timer
		try{
			this.ReadyForPlay() ;    //设置数据以便显示
    		mediaPlayer.reset();     // reset mediaplayer
    		System.out.println(jsonObj.getString("filename"));
    		// The stream address is bootUrl plus "music/" plus the record's filename. prepare()
    		// blocks until the stream is ready to start.
    		mediaPlayer .setDataSource(bootUrl+"music/"+jsonObj.getString("filename"));
    		mediaPlayer .prepare() ;
    		mediaPlayer.start();
    		state=0x123;//play
    		// The maximum is the duration in milliseconds, so the seek bar's progress and seekTo
    		// share one unit.
    		MusicBox.skbMusic .setMax(mediaPlayer .getDuration());
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				isTimerRunning = true;
				if (isChanging == true) {
					return;
					}
				MusicBox.skbMusic.setProgress(mediaPlayer.getCurrentPosition());
				}
		};
		// Runs at once and then every 10 ms, about 100 position updates a second.
		mTimer.schedule(mTimerTask, 0, 10);
}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void QuitTimer(){
		if(isTimerRunning){
			// Cancelling ends the Timer for good, so prepareAndPlay always builds a new Timer and
			// task.
			mTimer.cancel();
			isTimerRunning = false;
		}
	}
 	public void PlayDone() {
          //发送广播，通知当前音乐播放完毕
          Log.i("mp3","mp3放完了");
          Intent intent = new
        Intent();
          // BUSY makes MusicBox show its progress bar, and the empty lyric makes it skip lyric
          // updates.
          intent.putExtra("control" ,MusicBox.BUSY);
          intent.putExtra("artist" ,"");
          intent.putExtra("title" ,"");
          intent.putExtra("year" ,"");
          intent.putExtra("lyric"	, "");
          intent.setAction("com.cytato.musicbox.MUSICBOX_ACTION");
          sendBroadcast(intent );
         }

 	public void ReadyForPlay() {
 		try {
	          Intent intent = new
	 		Intent();
	 		// Line breaks are normalised from CRLF to LF, and each '@' becomes an apostrophe
	 		// before the lyric is sent.
	 		String lyric= jsonObj.getString("lyric").replace("\r\n", "\n").replace("@", "'");
	          intent.putExtra("control" ,MusicBox.DONE);
	          intent.putExtra("artist" ,jsonObj.getString("artist")) ;
	          intent.putExtra("title" ,jsonObj.getString("title")) ;
	          intent.putExtra("year" ,jsonObj.getString("year")) ;
	          intent.putExtra("lyric"	, lyric );
	          intent.setAction ("com.cytato.musicbox.MUSICBOX_ACTION" );
	          sendBroadcast (intent);
		}  catch (JSONException e) {
 				e.printStackTrace();
		}
 	}
 	
	@Override
	public void onDestroy() {
		unregisterReceiver (receiver);
		QuitTimer();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	class MusicServiceReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int control =intent.getIntExtra("control" , -1);
			switch(control){
			case 0x123: //guitar->mp3 play
				if(mediaPlayer==null)//released at the end of the list
					break;
				// Example: when paused, start resumes in place. When stopped or in the initial
				// 0x122, the current record is prepared and played again. When already playing,
				// nothing changes.
				if(state==0x124)//pause
					mediaPlayer.start (); //继续播放
					else{
						if(state!=0x123)//play
						prepareAndPlay();
					}
				state=0x123;//play
				break;
			case 0x124: //guitar->mp3 pause
				if(state==0x123){
					mediaPlayer.pause (); 
					state=0x124;//pause
				}
				break;
			case 0x125: //guitar->mp3 stop
				
				if(state==0x123||state==0x124){
					  mediaPlayer.stop();
					  state=0x125;
					}
				break;
			case 0x127: //guitar->mp3 next
				// Acts only while playing or paused: the player stops, the busy state is broadcast
				// and the next record is fetched.
				if(state==0x123||state==0x124){
					mediaPlayer.stop();
					MusicService.this.PlayDone();
					MusicService.this.LoadMusicUrl();
					state=0x123;
				}
				break;
			case 0x202: //guitar->mp3 quit 514
				// Acts only while playing or paused: the timer stops and the player is released
				// and set to null, so later codes that reach the player stop at the null check.
				if(state==0x123||state==0x124){
					MusicService.this.QuitTimer();
					mediaPlayer.stop();
					mediaPlayer.release ();
					mediaPlayer= null;
					state=0x125;
				}
				break;
			}
		}
		
	}
}
