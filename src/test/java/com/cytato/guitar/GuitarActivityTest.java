/*
 * Tests the main guitar screen and holds the helpers the other tests reuse: launch, pool, play,
 * played and shown. play clicks views, lets the player threads sound their notes into a shadow
 * SoundPool, then steps the main looper to record which string lights come on in turn. Notes are
 * counted across every raw resource, so each call states how many plays it expects before any test
 * looks at which ones. HeldPool makes plays wait until play releases them, so one test can start
 * three chords while the first is still sounding.
 */
package com.cytato.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class GuitarActivityTest {
	/**
	 * Indexed by string number minus one: LIGHTS[0], radioButton6, marks string 1, and LIGHTS[5]
	 * marks string 6.
	 */
	static final int[] LIGHTS = { R.id.radioButton6, R.id.radioButton5, R.id.radioButton4,
			R.id.radioButton3, R.id.radioButton2, R.id.radioButton1 };

	/** Starts the launcher activity as the manifest names it, and lets Index open over it. */
	static GuitarActivity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cytato.guitar");
		GuitarActivity main = (GuitarActivity) Robolectric.buildActivity(GuitarActivity.class, launch).setup().get();
		// Runs the tasks posted within the first 30 ms of simulated time; nothing real waits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		return main;
	}

	static ShadowSoundPool pool(GuitarActivity main) throws Exception {
		// Reads the private soundPool field by reflection, so every test that counts notes depends
		// on that field's name.
		Field field = GuitarActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(main));
	}

	/**
	 * Clicks each view once the threads started so far wait or have ended, waits for the playing
	 * threads to sound the given number of notes, then runs the main thread's messages and returns
	 * the strings lit in turn (one lit twice in a row counts once).
	 */
	static List<Integer> play(GuitarActivity main, int notes, View... views) throws Exception {
		ShadowSoundPool pool = pool(main);
		// Drops plays from earlier calls so the count below covers only this call.
		pool.clearPlayed();
		// Threads alive before any click; the new ones with the default "Thread-" name prefix are
		// taken as player threads.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		List<Thread> started = new ArrayList<Thread>();
		for (View v : views) {
			v.performClick();
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (!running.contains(thread) && thread.getName().startsWith("Thread-") && !started.contains(thread))
					started.add(thread);
			// Busy-waits until each started thread leaves RUNNABLE (waiting, blocked or ended), so
			// the next click lands while earlier threads are parked, for example on HeldPool's
			// lock or inside its join.
			for (Thread thread : started)
				while (thread.getState() == Thread.State.RUNNABLE)
					Thread.sleep(1);
		}
		// Releases plays held by HeldPool; when held is already complete this does nothing.
		HeldPool.held.complete(null);
		for (Thread thread : started)
			thread.join(10000);
		assertEquals(notes, played(pool));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<Integer> lit = new ArrayList<Integer>();
		// Runs the main looper one task at a time and samples all six lights after each, so a
		// light set and cleared in separate tasks is still seen.
		while (!looper.isIdle()) {
			looper.runOneTask();
			for (int s = 1; s <= 6; s++)
				if (((RadioButton) main.findViewById(LIGHTS[s - 1])).isChecked()
						&& (lit.isEmpty() || lit.get(lit.size() - 1) != s))
					lit.add(s);
		}
		return lit;
	}

	static int played(ShadowSoundPool pool) throws Exception {
		int n = 0;
		// Sums over every field of R.raw, so a play of any sound resource counts.
		for (Field raw : R.raw.class.getFields())
			n += pool.getResourcePlaybacks(raw.getInt(null)).size();
		return n;
	}

	static int shown(ImageView view) {
		// Gives the resource id the drawable was created from, for comparison with R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsDefaultChordsAndOpensIndex() {
		GuitarActivity main = launch();
		String[] chords = { "C", "F", "G", "G7", "Am", "Dm", "Em", "E" };
		int[] buttons = { R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8 };
		for (int i = 0; i < 8; i++)
			assertEquals(chords[i], ((Button) main.findViewById(buttons[i])).getText().toString());
		assertEquals("96", ((TextView) main.findViewById(R.id.tv_speed1)).getText().toString());
		assertEquals(Index.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chordButtonStrumsThePattern() throws Exception {
		GuitarActivity main = launch();
		// C "032010" by "6030203010302030": root string 5 (c1), then g1 c2 g1 e2 g1 c2 g1.
		List<Integer> lit = play(main, 8, main.findViewById(R.id.bt1));
		ShadowSoundPool pool = pool(main);
		assertEquals(1, pool.getResourcePlaybacks(R.raw.c1).size());
		assertEquals(4, pool.getResourcePlaybacks(R.raw.g1).size());
		assertEquals(2, pool.getResourcePlaybacks(R.raw.c2).size());
		assertEquals(1, pool.getResourcePlaybacks(R.raw.e2).size());
		assertEquals(List.of(5, 3, 2, 3, 1, 3, 2, 3), lit);
		assertEquals(R.drawable.c, shown((ImageView) main.findViewById(R.id.iv_chords)));
	}

	@Test
	public void arpeggioPlaysStringSixToOneAndReplaysOnPicture() throws Exception {
		GuitarActivity main = launch();
		// Ticking cb_bayin turns the chord buttons from strumming to arpeggio.
		main.findViewById(R.id.cb_bayin).performClick();
		// G "320003": g b d1 g1 b1 g2, each once.
		List<Integer> strings = List.of(6, 5, 4, 3, 2, 1);
		assertEquals(strings, play(main, 6, main.findViewById(R.id.bt3)));
		assertEquals(R.drawable.g, shown((ImageView) main.findViewById(R.id.iv_chords)));
		// The picture replays the last chord; play clears earlier plays first, so each note below
		// counts once.
		assertEquals(strings, play(main, 6, main.findViewById(R.id.iv_chords)));
		for (int raw : new int[] { R.raw.g, R.raw.b, R.raw.d1, R.raw.g1, R.raw.b1, R.raw.g2 })
			assertEquals(1, pool(main).getResourcePlaybacks(raw).size());

		// #Cm "446654" has fret 6 on strings 4 and 3: ab1 and db2.
		shadowOf(main).clickMenuItem(R.id.menu_chord);
		// Skips the Chord screen and sends a made-up clist straight back with code 1, so the first
		// button becomes #Cm.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1, new Intent()
				.putStringArrayListExtra("clist", new ArrayList<String>(List.of("#Cm", "C", "D", "E", "F", "G", "A", "B"))));
		play(main, 6, main.findViewById(R.id.bt1));
		for (int raw : new int[] { R.raw.ab, R.raw.db1, R.raw.ab1, R.raw.db2, R.raw.e2, R.raw.ab2 })
			assertEquals(1, pool(main).getResourcePlaybacks(raw).size());
	}

	/** A SoundPool whose plays take turns; until held completes, the first play holds the others. */
	@Implements(SoundPool.class)
	public static class HeldPool extends ShadowSoundPool {
		/**
		 * Starts complete, so plays under this shadow only wait once a test puts an incomplete
		 * future here; static, because the shadow instance is not reachable from the test.
		 */
		static CompletableFuture<Void> held = CompletableFuture.completedFuture(null);

		/**
		 * Applies only when running at SDK 34 or above. Being synchronized, the first play holds
		 * the shadow's lock while it waits in join, so later plays block on the lock and the plays
		 * take turns.
		 */
		@Implementation(minSdk = 34)
		protected synchronized int _play(int id, float left, float right, int priority, int loop, float rate,
				int player) {
			int stream = super._play(id, left, right, priority, loop, rate, player);
			held.join();
			return stream;
		}
	}

	@Test
	@Config(shadows = HeldPool.class)
	public void anotherChordOrThePictureDuringAStrumPlaysItsOwnNotes() throws Exception {
		GuitarActivity main = launch();
		// An incomplete future makes the first note wait until play releases it.
		HeldPool.held = new CompletableFuture<Void>();
		// C (c1 g1 c2 e2) and Am (a a1 c2 e2) strummed, then Am's arpeggio e a e1 a1 c2 e2.
		play(main, 22, main.findViewById(R.id.bt1), main.findViewById(R.id.bt5), main.findViewById(R.id.iv_chords));
		int[] raws = { R.raw.e, R.raw.a, R.raw.c1, R.raw.e1, R.raw.g1, R.raw.a1, R.raw.c2, R.raw.e2 };
		// Plays per raw above; for example c2 sounds twice in each strum and once in the arpeggio,
		// 5 in all, and 8 + 8 + 6 notes give the 22 expected.
		int[] times = { 1, 2, 1, 1, 4, 5, 5, 3 };
		for (int i = 0; i < raws.length; i++)
			assertEquals(times[i], pool(main).getResourcePlaybacks(raws[i]).size());
	}

	@Test
	public void speedChangesWhenDragEndsAndRadioPicksPattern() throws Exception {
		GuitarActivity main = launch();
		SeekBar bar = (SeekBar) main.findViewById(R.id.sb_speed);
		// setProgress updates the label at once, but speed changes only when the drag ends.
		bar.setProgress(120);
		assertEquals("120", ((TextView) main.findViewById(R.id.tv_speed1)).getText().toString());
		assertEquals(96, main.speed);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(120, main.speed);
		// At 0 the thumb gives the slowest speed, 1, as the notes are spaced by 15000 / speed ms.
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_speed1)).getText().toString());
		bar.setProgress(120);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

		// G's root is string 6; only "6032631250326312" also picks string 5 (b).
		int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3 };
		// Notes per radio button when G is played; only the third pattern sounds 14.
		int[] notes = { 8, 8, 14, 8 };
		for (int i = 0; i < 4; i++) {
			main.findViewById(radios[i]).performClick();
			play(main, notes[i], main.findViewById(R.id.bt3));
			assertEquals(i == 2, pool(main).wasResourcePlayed(R.raw.b));
		}
	}

	@Test
	public void backAsksBeforeExitAndNoCloses() {
		GuitarActivity main = launch();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dismiss is handled on the main looper, so it is idled before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}
}
