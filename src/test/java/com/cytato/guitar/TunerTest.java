/*
 * Feeds Tuner's AudioRecord a generated sine through Robolectric's ShadowAudioRecord and reads the
 * note name Tuner writes to its text view. The source counts its reads, so heard waits until
 * Tuner's reading thread has taken enough buffers before it idles the main looper. The tests check
 * a note for each pitch, that a near pitch or silence leaves the last note, that the toggle and
 * pause stop reading, and FFT alone.
 */
package com.cytato.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cytato.guitar.tuner.Complex;
import com.cytato.guitar.tuner.FFT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class TunerTest {
	/** The microphone: a steady sine at hz, 8000 samples a second; silent at amplitude 0. */
	volatile double hz = 82.41, amplitude = 8000;
	/**
	 * volatile because the recording thread writes reads and the test thread polls it.
	 */
	volatile int reads;
	/**
	 * phase carries over between reads so the sine stays continuous across buffers.
	 */
	double phase;

	ActivityController<Tuner> controller;

	String heard(int moreReads) throws InterruptedException {
		// Waits up to about 5 s (1000 × 5 ms) for moreReads further buffers, then runs the main
		// looper so the posted text update lands.
		int until = reads + moreReads;
		for (int i = 0; i < 1000 && reads < until; i++)
			Thread.sleep(5);
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) controller.get().findViewById(R.id.TextView01)).getText().toString().trim();
	}

	@Test
	public void showsTheNoteOfEachToneAndTheToggleStopsAndRestarts() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, phase += 2 * Math.PI * hz / 8000)
					buffer[offset + i] = (short) (amplitude * Math.sin(phase));
				reads++;
				return size;
			}
		});
		controller = Robolectric.buildActivity(Tuner.class).setup();
		// The note nearest the pitch, with octaves counted from A0 = 27.5 Hz.
		assertEquals("E1", heard(2));
		hz = 110;
		String a = heard(3);
		assertEquals("A2", a);
		hz = 112;
		// 112 Hz is still nearest A2 at 110 Hz, so the text stays.
		assertEquals(a, heard(3));
		amplitude = 0;
		hz = 196;
		// With silence the note stays, though a 196 Hz tone reads G2 once sound returns below.
		assertEquals(a, heard(3));

		ToggleButton toggle = (ToggleButton) controller.get().findViewById(R.id.toggleButton1);
		toggle.performClick();
		assertFalse(toggle.isChecked());
		// The first sleep lets a read already under way finish before the count is taken; the next
		// 100 ms must add none.
		Thread.sleep(50);
		int stopped = reads;
		Thread.sleep(100);
		assertEquals(stopped, reads);
		toggle.performClick();
		amplitude = 8000;
		assertEquals("G2", heard(3));

		controller.pause();
		assertFalse(toggle.isChecked());
	}

	@Test
	public void fftFindsTheBinOfASine() {
		Complex[] x = new Complex[4096];
		for (int i = 0; i < x.length; i++)
			x[i] = new Complex(1000 * Math.sin(2 * Math.PI * 100 * i / x.length), 0);
		Complex[] y = FFT.fft(x);
		// The search starts at bin 1 and stops below N/2, skipping the DC bin and the mirrored
		// upper half.
		int peak = 1;
		for (int i = 1; i < x.length / 2; i++)
			if (y[i].abs() > y[peak].abs())
				peak = i;
		assertEquals(100, peak);
		// A real sine of amplitude A over N samples puts A·N/2 in its bin: 1000 × 4096 / 2 =
		// 2048000.
		assertEquals(1000 * x.length / 2, y[100].abs(), 1e-6);
	}
}
