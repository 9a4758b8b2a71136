/*
 * Drives the Beat screen through Robolectric: ticks rows of its rhythm lists, presses its menu
 * items and checks the count, the toasts and the result handed back. The first test opens Beat
 * from the main screen's menu, passes the result back to GuitarActivity and then plays a chord
 * through GuitarActivityTest.play to check the strings lit by the first picked pattern. The second
 * test checks that counts other than four are refused, what repeated delete presses do to the
 * count, and that close finishes with RESULT_CANCELED.
 */
package com.cytato.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric fakes the tab classes; these empty shadows let the framework's own tab code run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { BeatTest.RealTabActivity.class, BeatTest.RealTabHost.class, BeatTest.RealTabSpec.class })
public class BeatTest {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Clicks go through the list's item-click listener as a tap would; each position must be a
	// laid-out child, since getChildAt indexes visible rows, not adapter positions.
	static void tick(Beat beat, int list, int... positions) {
		ListView lv = (ListView) beat.findViewById(list);
		for (int position : positions)
			lv.performItemClick(lv.getChildAt(position), position, position);
	}

	// Reads the check box through the ViewHolder that MyAdapter keeps in the row's tag, so the row
	// must have been bound by MyAdapter.
	static boolean checked(Beat beat, int list, int position) {
		ListView lv = (ListView) beat.findViewById(list);
		return ((MyAdapter.ViewHolder) lv.getChildAt(position).getTag()).cBox.isChecked();
	}

	@Test
	public void fourTickedPatternsGoToTheMainScreen() throws Exception {
		GuitarActivity main = GuitarActivityTest.launch();
		shadowOf(main).clickMenuItem(R.id.menu_fingering);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		Beat beat = Robolectric.buildActivity(Beat.class, pick).setup().get();
		tick(beat, R.id.lv_1, 3, 0, 2, 1);
		assertTrue(checked(beat, R.id.lv_1, 2));
		assertEquals("4", ((TextView) beat.findViewById(R.id.tv_count)).getText().toString());
		shadowOf((Activity) beat).clickMenuItem(R.id.menu_beat_back);
		assertTrue(beat.isFinishing());
		// Result code 2 is what GuitarActivity receives through receiveResult below.
		assertEquals(2, shadowOf((Activity) beat).getResultCode());
		Intent result = shadowOf((Activity) beat).getResultIntent();
		assertEquals(List.of("60302010", "60102030", "60103020", "60326010"), result.getStringArrayListExtra("flist"));

		// Answering the very intent the menu started lets main treat this as the reply to its own
		// request.
		shadowOf(main).receiveResult(pick, 2, result);
		// C by "60302010": root string 5, then strings 3, 2 and 1.
		assertEquals(List.of(5, 3, 2, 1), GuitarActivityTest.play(main, 4, main.findViewById(R.id.bt1)));
	}

	@Test
	public void wrongCountsAreRefusedAndDeleteSelectsAllOnSixEight() {
		// Built without an intent, so nothing from the main screen takes part.
		Beat beat = Robolectric.buildActivity(Beat.class).setup().get();
		tick(beat, R.id.lv_1, 0, 1, 2);
		shadowOf((Activity) beat).clickMenuItem(R.id.menu_beat_back);
		// Three ticks are refused with the beat_notice2 toast.
		assertEquals(beat.getString(R.string.beat_notice2), ShadowToast.getTextOfLatestToast());
		// Another tab starts with nothing selected.
		tick(beat, R.id.lv_1, 3);
		beat.getTabHost().setCurrentTab(3);
		shadowOf((Activity) beat).clickMenuItem(R.id.menu_beat_back);
		// The second refused back adds a second toast, and the activity stays open.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(beat.isFinishing());

		// On this tab two presses of delete leave the count at 0 and a third brings it to 4, after
		// which back is accepted.
		shadowOf((Activity) beat).clickMenuItem(R.id.menu_beat_delete);
		shadowOf((Activity) beat).clickMenuItem(R.id.menu_beat_delete);
		assertEquals("0", ((TextView) beat.findViewById(R.id.tv_count)).getText().toString());
		shadowOf((Activity) beat).clickMenuItem(R.id.menu_beat_delete);
		assertEquals("4", ((TextView) beat.findViewById(R.id.tv_count)).getText().toString());
		shadowOf((Activity) beat).clickMenuItem(R.id.menu_beat_back);
		assertEquals(2, shadowOf((Activity) beat).getResultCode());
		// Patterns on this tab are twelve digits long, against eight on the first list.
		assertEquals(List.of("603020102030", "603230102030", "603230103230", "603020103230"),
				shadowOf((Activity) beat).getResultIntent().getStringArrayListExtra("flist"));

		// A fresh activity, since beat is still open from the checks above.
		Beat closed = Robolectric.buildActivity(Beat.class).setup().get();
		shadowOf((Activity) closed).clickMenuItem(R.id.menu_beat_close);
		assertTrue(closed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf((Activity) closed).getResultCode());
	}
}
