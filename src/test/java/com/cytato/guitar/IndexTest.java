/*
 * Starts Index on its own, checks that its loading text is the index_notice string, then advances
 * the main looper by 30 ms of simulated time and expects the activity to be finishing by then.
 */
package com.cytato.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	@Test
	public void showsNoticeGetsNoAdAndFinishes() throws Exception {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		TextView loading = (TextView) index.findViewById(R.id.tv_loading);
		assertEquals(index.getString(R.string.index_notice), loading.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		assertTrue(index.isFinishing());
	}
}
