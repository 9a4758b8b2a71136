/*
 * Drives the Chord picker: ticks check boxes in its 30-cell grid or pictures in its gallery,
 * presses the menu items and checks the count, the toasts and the result. The first test opens
 * Chord from GuitarActivity's menu, sends its result back with code 1 and checks that the eight
 * chosen names land on the main buttons in ascending grid order and that the last button shows its
 * picture. The other tests check the refused counts, delete and close, and cells that lie off a
 * short screen or sit in a reused view.
 */
package com.cytato.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChordTest {

	/**
	 * Checks that the menu started Chord itself for a result, then builds Chord from that intent
	 * so chord.getIntent() later matches the request.
	 */
	static Chord open(GuitarActivity main) {
		shadowOf(main).clickMenuItem(R.id.menu_chord);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Chord.class.getName(), pick.getComponent().getClassName());
		return Robolectric.buildActivity(Chord.class, pick).setup().get();
	}

	/**
	 * Each grid cell is a LinearLayout whose first child is the check box; the cell must be laid
	 * out.
	 */
	static CheckBox box(Chord chord, int position) {
		GridView grid = (GridView) chord.findViewById(R.id.gridView1);
		return (CheckBox) ((LinearLayout) grid.getChildAt(position)).getChildAt(0);
	}

	static String count(Chord chord) {
		return ((TextView) chord.findViewById(R.id.tv_count)).getText().toString();
	}

	@Test
	public void eightTickedChordsGoToTheMainButtons() {
		GuitarActivity main = GuitarActivityTest.launch();
		Chord chord = open(main);
		// On the default screen all 30 cells are laid out, so box can reach any position in this
		// test.
		assertEquals(30, ((GridView) chord.findViewById(R.id.gridView1)).getChildCount());
		for (int position : new int[] { 1, 2, 5, 9, 14, 19, 24 })
			box(chord, position).performClick();
		// A picture ticks its chord: position 27 is Em7.
		((Gallery) chord.findViewById(R.id.gallery1)).performItemClick(null, 27, 27);
		assertTrue(box(chord, 27).isChecked());
		assertEquals("8", count(chord));
		shadowOf(chord).clickMenuItem(R.id.menu_beat_back);
		assertTrue(chord.isFinishing());
		assertEquals(1, shadowOf(chord).getResultCode());
		Intent result = shadowOf(chord).getResultIntent();
		// chord.getIntent() is the request intent, so main takes this as the answer to its menu
		// request.
		shadowOf(main).receiveResult(chord.getIntent(), 1, result);

		List<String> expected = List.of("D", "E", "G", "C7", "G7", "Dm", "Am", "Em7");
		assertEquals(expected, result.getStringArrayListExtra("clist"));
		int[] buttons = { R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8 };
		for (int i = 0; i < 8; i++)
			assertEquals(expected.get(i), ((Button) main.findViewById(buttons[i])).getText().toString());
		// Button 8 now holds Em7, so clicking it shows that chord's drawable.
		main.findViewById(R.id.bt8).performClick();
		assertEquals(R.drawable.em7, GuitarActivityTest.shown((ImageView) main.findViewById(R.id.iv_chords)));
	}

	@Test
	public void wrongCountIsRefusedDeleteUnticksAndCloseReturnsNothing() {
		// Seven ticks are refused with chord_tv_notice1; two more, nine in all, are refused with
		// chord_tv_notice2.
		Chord chord = Robolectric.buildActivity(Chord.class).setup().get();
		for (int position = 0; position < 7; position++)
			box(chord, position).performClick();
		shadowOf(chord).clickMenuItem(R.id.menu_beat_back);
		assertEquals(chord.getString(R.string.chord_tv_notice1), ShadowToast.getTextOfLatestToast());
		box(chord, 7).performClick();
		box(chord, 8).performClick();
		shadowOf(chord).clickMenuItem(R.id.menu_beat_back);
		assertEquals(chord.getString(R.string.chord_tv_notice2), ShadowToast.getTextOfLatestToast());
		assertFalse(chord.isFinishing());

		shadowOf(chord).clickMenuItem(R.id.menu_beat_delete);
		assertEquals("0", count(chord));
		// Delete unticks every box, not just the count.
		for (int position = 0; position < 30; position++)
			assertFalse(box(chord, position).isChecked());
		shadowOf(chord).clickMenuItem(R.id.menu_beat_close);
		assertTrue(chord.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chord).getResultCode());
	}

	@Test
	@Config(qualifiers = "w360dp-h320dp")
	public void rowsOffTheScreenAreTickedAndClearedAndARecycledRowShowsItsOwnChord() {
		Chord chord = Robolectric.buildActivity(Chord.class).setup().get();
		GridView grid = (GridView) chord.findViewById(R.id.gridView1);
		assertTrue(grid.getChildCount() < 30);
		// Am7's row is off the screen.
		((Gallery) chord.findViewById(R.id.gallery1)).performItemClick(null, 29, 29);
		assertEquals("1", count(chord));
		// Delete clears the tick on a visible box and on the off-screen Am7 alike: the count drops
		// to 0, and ticking Am7 again from the gallery counts 1.
		box(chord, 0).performClick();
		shadowOf(chord).clickMenuItem(R.id.menu_beat_delete);
		assertEquals("0", count(chord));
		((Gallery) chord.findViewById(R.id.gallery1)).performItemClick(null, 29, 29);
		assertEquals("1", count(chord));

		box(chord, 1).performClick();
		// Binds position 2 into the view that showed position 1, which was just ticked; the reused
		// cell must show position 2's own unticked state.
		View row = grid.getAdapter().getView(2, grid.getChildAt(1), grid);
		assertFalse(((CheckBox) ((LinearLayout) row).getChildAt(0)).isChecked());
	}
}
