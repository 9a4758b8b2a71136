/*
 * Reads 16-bit mono audio from the microphone at 8000 Hz, finds the strongest frequency in each
 * 4096-sample block with an FFT, and matches it to an equal-tempered note scale built up from 27.5
 * Hz. The constructor starts a draw thread, and run() must then be called on its own thread. Each
 * measure() call posts the note name to the Handler and stores the fractional semitone in diff,
 * which the draw thread keeps painting. Both loops run while isRecording holds, so
 * setRecording(false) stops them both.
 */
package com.cytato.guitar.tuner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.SurfaceView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Recorder implements Runnable {
	private static final String TAG = "SPL_Recorder";
	private ArrayList<short[]> inBuf = new ArrayList<short[]>();
	private volatile boolean isRecording = false;
	private int sampleRate;
	private int channelConfiguration;
	private Handler handle;
	private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private static final int MY_MSG = 1;
	short[] tempBuffer;
	float diff=0;

	public Recorder(Handler hand,SurfaceView sfv,Paint p) {
		this.setSampleRate(8000);
		this.setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_MONO);//mono
		
		handle = hand;
		// Set before the draw thread starts, whose loop runs while it holds.
		isRecording = true;
		DrawThread dt = new DrawThread(sfv,p);
		dt.start();
	}

	/**
	 * Each pass locks the whole surface, clears it to black and centres diff as text. A frame is
	 * skipped when lockCanvas returns null.
	 */
	class DrawThread extends Thread {  
		private SurfaceView sfv;  
		private Paint mPaint;

		public DrawThread(SurfaceView sfv,Paint m) { 
			mPaint=m;
			this.sfv = sfv;
		}  

		public void run() {  
			//виводить різницю на екран, поки йде запис
			while (isRecording) {
			DrawDiff();
			}  
		}
		void DrawDiff() {  		   
			Rect r = new Rect(0, 0, sfv.getWidth(), sfv.getHeight());			  
			Canvas c = sfv.getHolder().lockCanvas(r);  		  
			if (c != null) {  			
				c.drawColor(Color.BLACK);					
				mPaint.setTextAlign(Align.CENTER);
				c.drawText((String.valueOf(diff)), sfv.getWidth()/2, sfv.getHeight()/2, mPaint);
 				sfv.getHolder().unlockCanvasAndPost(c);  			
			}  	
		}
	}


	public int getAudioEncoding() {
		return audioEncoding;
	}
	public int getChannelConfiguration() {
		return channelConfiguration;
	}
	public int getSampleRate() {
		return sampleRate;
	}
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Needs tempBuffer to hold at least fftsize samples. The peak search covers bins 1 up to
	 * fftsize/2 - 1, so the DC bin and the bins above Nyquist are never picked.
	 */
	public double measure(int fftsize){

		double Istar=0;		
		double amp=0;
		double frequency=0;
		float semitone=1.0594631f;
		Complex[] y;
		Complex[] complexArray = new Complex[fftsize];
		Complex[] y2;


		int count=0;
		String[] noteArray = new String [12];
		noteArray[0]="A";
		noteArray[1]="bB";
		noteArray[2]="B";
		noteArray[3]="C";
		noteArray[4]="C#";
		noteArray[5]="D";
		noteArray[6]="bE";
		noteArray[7]="E";
		noteArray[8]="F";
		noteArray[9]="F#";
		noteArray[10]="G";
		noteArray[11]="bA";
		Message diffFreq;


		String disp;
		for(int x=0;x < fftsize;x++)
		{
			complexArray [x] = new Complex(tempBuffer[x], 0);									
		}
		y2 =new Complex[fftsize];
		y = FFT.fft(complexArray);
		for(int i = 1; i < (fftsize/2); i++)
		{
			double d = y[i].abs();
			if(d > amp)
			{

				count= i;
				amp=d;

			}	
		}
		// Bin count lies at count * sampleRate / fftsize Hz, kept here in thousandths of a hertz.
		frequency=count*1000.0*getSampleRate()/fftsize;
		// Scales the peak to 2*|X|/N in sample units. Blocks below 100 skip the note search, so
		// quiet input posts nothing.
		amp = 2*amp/fftsize;

		// Example with a peak at bin 56: 56*8000/4096 gives 109.375 Hz. The first step above it is
		// w=24 at 110 Hz. The step before it is 103.83 Hz, so diff = 1 - 0.625/6.17, about 0.90,
		// and the note shown is "A2".
		for(int w=2;w<96;w++){
			if(!(amp<100)){
				double Q=Math.pow(semitone, w);
				double A0=27.5;
				double scale=A0*Q;				
				if(scale>(frequency/1000))
				{							
					// Fraction of a semitone below this step: 1 when the value equals scale, 0
					// when it equals scale/semitone, the previous step.
					diff=(float) (1-(scale-(frequency/1000))/(scale-(scale/semitone)));		
					// Rounds to the nearer step. A is index 0 of noteArray, so the octave digit
					// w/12 goes up at each A.
					if(diff>0.5){
						disp=noteArray[w%12]+w/12;
					}					
					else{
						disp=noteArray[(w-1)%12]+(w-1)/12;
					}
					diffFreq = handle.obtainMessage(MY_MSG,"\n"+disp);
					handle.sendMessage(diffFreq);
					break;
				}
			}
		}		
		return Istar;
	}
	/**
	 * Goes through Double.toString so BigDecimal rounds the printed decimal, not the binary value.
	 * For example, round(2.345, 2) gives 2.35.
	 */
	public double round(double value, int places) {
		BigDecimal bd = new BigDecimal(Double.toString(value));
		bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);  		
		return bd.doubleValue();
	}
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);		//пріоритет потоку запису
		int bufferSize = 4096;
		AudioRecord recordInstance = new AudioRecord(
				MediaRecorder.AudioSource.MIC, 
				getSampleRate(), 
				getChannelConfiguration(), 
				getAudioEncoding(), 
				bufferSize);
		// The same array is reused for every block.
		tempBuffer = new short[bufferSize];

		recordInstance.startRecording();//---------------пишем 
		while (isRecording) {
			// Zeroed so that any part the read leaves unfilled holds zeros, not samples from the
			// last block.
			for (int i = 0; i < tempBuffer.length; i++) {
				tempBuffer[i] = 0;
			}
			synchronized(inBuf){
				inBuf.add(tempBuffer);
			}
			recordInstance.read(tempBuffer, 0, bufferSize);			
			this.measure(bufferSize);					
		}
		// Reached once isRecording turns false, which also ends the draw loop.
		recordInstance.stop();
		recordInstance.release();
	}

	public void setChannelConfiguration(int channelConfiguration) {
		this.channelConfiguration = channelConfiguration;
	}
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}
}
