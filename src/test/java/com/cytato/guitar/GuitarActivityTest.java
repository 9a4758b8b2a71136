package com.cytato.guitar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuitarActivityTest {

	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cytato.guitar");
		GuitarActivity main = (GuitarActivity) Robolectric.buildActivity(GuitarActivity.class, launch).setup().get();
		assertEquals("C", ((Button) main.findViewById(R.id.bt1)).getText().toString());
		assertEquals("96", ((TextView) main.findViewById(R.id.tv_speed1)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		assertEquals(Index.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_musicbox);
		System.out.println("NEXT " + shadowOf(main).getNextStartedActivity());
	}
}
