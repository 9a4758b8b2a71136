/*
 * Shows a splash screen that loads an interstitial ad and closes itself when the ad flow ends.
 * onCreate sets the layout, starts the ad request and shows the notice text. Each ad callback that
 * ends the flow posts mRunnable on mHandler, and its message stops ad loading and finishes the
 * activity. A received ad closes the screen five seconds after it is shown. A dismissed or failed
 * ad closes it after 30 ms.
 */
package com.cytato.guitar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class Index extends SherlockActivity implements AdListener {

	private InterstitialAd interstitialAd;
	private AdRequest adRequest;
	TextView tv_loading;
	private boolean  IsAdReady=false;
	Runnable noticeRunnable=new Runnable(){
		@Override
		public void run() {
				tv_loading.setTextColor(0xFF00FF00);
				tv_loading.setText(R.string.index_notice);
		}
		
	};
	
	private Runnable mRunnable = new Runnable() {
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	};
	
	/**
	 * The message contents are ignored, so every scheduled close, from any callback, ends in the
	 * same stop-and-finish.
	 */
	Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				interstitialAd.stopLoading();
				finish();
			}
	};
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.index);
			tv_loading=(TextView)findViewById(R.id.tv_loading);				
			ShowAd();
			runOnUiThread(noticeRunnable); // views change on the UI thread only
		}
		
		private void ShowAd(){
			adRequest = new AdRequest();
			adRequest.addTestDevice(AdRequest.TEST_EMULATOR)
			.addTestDevice("67D157F10F1EB1FDED1A6F70F877B071")
			.addTestDevice("BC5690ECDF82A9C3BD6B7412D7C237CB")
			.addTestDevice("1B9C7F090D805B7031164422D768DDCA");
			interstitialAd=new InterstitialAd(this,"YOUR_AD_UNIT_ID");
			interstitialAd.setAdListener(this);  
			interstitialAd.loadAd(adRequest);
		}
		
		@Override
		public void onDismissScreen(Ad ad) {
			// The short delay lets the dismiss callback return before the activity finishes.
			mHandler.postDelayed(mRunnable, 30);
		}
	
		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			mHandler.postDelayed(mRunnable, 30);		
		}
	
		@Override
		public void onLeaveApplication(Ad ad) {
	
		}
	
		@Override
		public void onPresentScreen(Ad ad) {
	
		}
	
		@Override
		public void onReceiveAd(Ad ad) {
			IsAdReady=true;
			// The timer is started before show(), so the five seconds run while the ad is on
			// screen.
			mHandler.postDelayed(mRunnable, 5000);//5s自动跳转
			interstitialAd.show();			
		}

}
