package com.cytato.guitar.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cytato.guitar.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import musicserver.MusicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicBoxTest {

	static String text(MusicBox box, int id) {
		return ((TextView) box.findViewById(id)).getText().toString();
	}

	static void waitForSong(MusicBox box) throws InterruptedException {
		for (int i = 0; i < 1000 && text(box, R.id.title).isEmpty(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@SuppressWarnings("unchecked")
	static List<LyricObject> lines() throws Exception {
		Field field = LyricView.class.getDeclaredField("lrc_list");
		field.setAccessible(true);
		return (List<LyricObject>) field.get(null);
	}

	@Test
	public void playsASongFromTheServerWithItsLyricAndControls() throws Exception {
		File catalogue = new File("stubs/musicserver");
		MusicServer server = new MusicServer(0, catalogue);
		String bootUrl = "http://127.0.0.1:" + server.port() + MusicServer.BASE;
		Map<String, String> songs = new HashMap<String, String>();
		for (String line : Files.readAllLines(new File(catalogue, "songs.txt").toPath())) {
			String[] f = line.split("\\|");
			songs.put(f[1], f[2] + "|" + f[3]);
			// The player knows only the songs' files under bootUrl + "music/".
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bootUrl + "music/" + f[0]),
					new ShadowMediaPlayer.MediaInfo(7000, 0));
		}
		try {
			ActivityController<MusicBox> controller = Robolectric.buildActivity(MusicBox.class).setup();
			MusicBox box = controller.get();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, started);
			service.get().bootUrl = bootUrl;
			service.create();
			waitForSong(box);

			String title = text(box, R.id.title);
			assertEquals(songs.get(title), text(box, R.id.author) + "|" + text(box, R.id.year));
			assertFalse(lines().isEmpty());
			assertEquals(7000, MusicBox.skbMusic.getMax());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			for (int i = 0; i < 400 && MusicBox.skbMusic.getProgress() == 0; i++)
				Thread.sleep(5);
			assertTrue(MusicBox.skbMusic.getProgress() > 0);

			box.findViewById(R.id.btnPlayOrPause).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(MusicService.mediaPlayer.isPlaying());
			box.findViewById(R.id.btnPlayOrPause).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(MusicService.mediaPlayer.isPlaying());

			TelephonyManager phone = (TelephonyManager) box.getSystemService(Context.TELEPHONY_SERVICE);
			// Ringing pauses only when the ringer is heard.
			((AudioManager) box.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(MusicService.mediaPlayer.isPlaying());
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(MusicService.mediaPlayer.isPlaying());

			// Next starts another song from the server from its beginning.
			int before = MusicService.mediaPlayer.getCurrentPosition();
			box.findViewById(R.id.btnNext).performClick();
			for (int i = 0; i < 1000 && (MusicService.mediaPlayer.getCurrentPosition() >= before
					|| !MusicService.mediaPlayer.isPlaying()); i++) {
				Thread.sleep(5);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(MusicService.mediaPlayer.isPlaying());
			assertTrue(MusicService.mediaPlayer.getCurrentPosition() < before);
			assertTrue(songs.containsKey(text(box, R.id.title)));

			service.destroy();
			controller.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(MusicService.mediaPlayer);
			assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
					.getNextStoppedService().getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anEmptyAnswerEndsTheListAndPlayThenFindsNothingToPlay() throws Exception {
		File empty = Files.createTempDirectory("catalogue").toFile();
		Files.writeString(new File(empty, "songs.txt").toPath(), "");
		MusicServer server = new MusicServer(0, empty);
		try {
			MusicBox box = Robolectric.buildActivity(MusicBox.class).setup().get();
			ServiceController<MusicService> service = Robolectric.buildService(MusicService.class);
			service.get().bootUrl = "http://127.0.0.1:" + server.port() + MusicServer.BASE;
			service.create();
			shadowOf(MusicService.mediaPlayer).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
			for (int i = 0; i < 1000 && MusicService.mediaPlayer != null; i++) {
				Thread.sleep(5);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNull(MusicService.mediaPlayer);
			// Pause, then play.
			box.findViewById(R.id.btnPlayOrPause).performClick();
			box.findViewById(R.id.btnPlayOrPause).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(MusicService.mediaPlayer);
		} finally {
			server.stop();
		}
	}
}
