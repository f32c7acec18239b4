/*
 * Drives MusicPlayService only through broadcast intents under Robolectric, then checks the
 * ShadowMediaPlayer state after each one. Each test first registers fake media info for a path or
 * URL so the shadow player knows its duration and preparation delay. It then builds and creates
 * the service and reads its private player and workThread fields by reflection. Every broadcast
 * goes through send, which idles the main looper so the service's receiver has run before the next
 * assertion.
 */
package com.solvito.tiku.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.solvito.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {
	/**
	 * Every action the tests send or look for is this prefix plus a name such as PLAY, SEEKTO or
	 * PLAY_STATE.
	 */
	private static final String ACTION = "com.solvito.WTKgongkao.tiku.action.";

	@Test
	public void broadcastsPlayPauseSeekAndStopTheMedia() throws Exception {
		String path = "/sdcard/lesson.mp3";
		// 60000 ms long with no preparation delay, so the file is ready and started once send has
		// idled the looper.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServiceController<MusicPlayService> controller = Robolectric.buildService(MusicPlayService.class).create();
		ShadowMediaPlayer player = shadowOf((MediaPlayer) field(controller.get(), "player"));
		// The mask ignores every other flag bit; with no receivers registered, the loop checks
		// nothing and passes.
		for (ShadowApplication.Wrapper receiver : shadowOf(Host.app()).getRegisteredReceivers()) {
			assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
		}

		send(new Intent(ACTION + "PLAY").putExtra("newmediapath", path));
		assertEquals(State.STARTED, player.getState());
		Intent playState = null;
		for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
			if ((ACTION + "PLAY_STATE").equals(intent.getAction())) {
				playState = intent;
			}
		}
		assertEquals(1, playState.getIntExtra("playState", 0));
		assertEquals(60000, playState.getIntExtra("playduration", 0));

		send(new Intent(ACTION + "PAUSE"));
		assertEquals(State.PAUSED, player.getState());
		send(new Intent(ACTION + "SEEKTO").putExtra("currentProgress", 30000));
		// Seeking from the paused state leaves the player started again.
		assertEquals(State.STARTED, player.getState());
		assertEquals(30000, player.getCurrentPositionRaw());
		// 70000 lies past the 60000 ms duration, and the position stays at 30000.
		send(new Intent(ACTION + "SEEKTO").putExtra("currentProgress", 70000));
		assertEquals(30000, player.getCurrentPositionRaw());
		send(new Intent(ACTION + "STOP"));
		assertEquals(State.STOPPED, player.getState());
		controller.destroy();
	}

	@Test
	public void aStreamIsPreparedInTheBackgroundAndDestroyEndsTheProgressThread() throws Exception {
		String url = "https://localhost/lesson.mp3";
		// The 500 ms preparation delay keeps the player visibly PREPARING after the PLAY
		// broadcast.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 500));
		ServiceController<MusicPlayService> controller = Robolectric.buildService(MusicPlayService.class).create();
		ShadowMediaPlayer player = shadowOf((MediaPlayer) field(controller.get(), "player"));
		// Taken before destroy so the thread can still be joined afterwards.
		Thread progress = (Thread) field(controller.get(), "workThread");

		send(new Intent(ACTION + "PLAY").putExtra("newmediapath", url));
		assertEquals(State.PREPARING, player.getState());
		// Advances the main looper clock by exactly the preparation delay, which completes
		// preparation and lets playback start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(State.STARTED, player.getState());
		// Blocks until at least one progress broadcast has appeared, so the progress thread is
		// known to have run.
		Host.waitFor(() -> shadowOf(Host.app()).getBroadcastIntents().stream()
				.anyMatch(intent -> (ACTION + "PLAY_UPDATE_PROGRESS").equals(intent.getAction())));
		controller.destroy();
		// Waits at most 3000 ms; the assertion then fails if destroy left the thread running.
		progress.join(3000);
		assertFalse(progress.isAlive());
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only the runtime class's own fields, so renaming one in the
		// service breaks these tests with NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void send(Intent intent) {
		Host.app().sendBroadcast(intent);
		// Broadcast receivers run on the main looper, so without this idle the assertions would
		// see the state from before the intent.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
