/*
 * Tests LyricView's static LRC parsing and its line selection and scrolling without a screen.
 * Parsed lines come through MusicBoxTest.lines, and the selected index is read from the private
 * field by reflection.
 */
package com.cytato.guitar.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LyricViewTest {

	static int selected(LyricView view) throws Exception {
		Field field = LyricView.class.getDeclaredField("selectIndex");
		field.setAccessible(true);
		return field.getInt(view);
	}

	@Test
	public void parsesSortsAndTimesTheLines() throws Exception {
		// The [ti:song] and "no tag" lines have no time tag and are skipped, the \r is trimmed,
		// the line with two tags yields "b" twice, and [01:04.5] gives 60000 + 4500 = 64500.
		LyricView.readLRC("[ti:song]\r\n[00:03.00][00:06.00]b\n[00:01.50]a\nno tag\n[01:04.5]c");
		List<LyricObject> lines = MusicBoxTest.lines();
		int[] begin = { 1500, 3000, 6000, 64500 };
		String[] text = { "a", "b", "b", "c" };
		assertEquals(4, lines.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(text[i], lines.get(i).lrc);
			assertEquals(begin[i], lines.get(i).begintime);
		}
		assertEquals(3000, lines.get(0).endtime);
		assertEquals(1500, lines.get(0).timeline);
		// The third line, b at 6000, ends where c begins at 64500, so it lasts 58500.
		assertEquals(58500, lines.get(2).timeline);

		// A new text replaces the earlier lines rather than adding to them.
		LyricView.readLRC("[00:00.00]only");
		assertEquals(1, MusicBoxTest.lines().size());
	}

	@Test
	public void selectsTheSoundingLineAndScrollsItToTheMiddle() throws Exception {
		LyricView view = new LyricView(RuntimeEnvironment.getApplication(), null);
		LyricView.readLRC("");
		view.SelectIndex(5000);
		// With no lines SpeedLrc returns 0 before it reads any size.
		assertEquals(0, view.SpeedLrc(), 0);

		LyricView.readLRC("[00:01.00]a\n[00:02.00]b\n[00:03.00]c");
		// layout gives the parentless view a 300 × 400 size, which SetTextSize and SpeedLrc read.
		view.layout(0, 0, 300, 400);
		view.SetTextSize();
		int[][] cases = { { 0, 0 }, { 1000, 0 }, { 1999, 0 }, { 2000, 1 }, { 9000, 2 } };
		for (int[] c : cases) {
			view.SelectIndex(c[0]);
			assertEquals(c[1], selected(view));
		}
		view.setOffsetY(350);
		for (int tick = 0; tick < 200; tick++)
			view.setOffsetY(view.getOffsetY() - view.SpeedLrc());
		assertTrue(view.getOffsetY() < 200);
		assertEquals(0, view.SpeedLrc(), 0.01);
	}
}
