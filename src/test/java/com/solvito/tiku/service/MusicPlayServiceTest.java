package com.solvito.tiku.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.solvito.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {
	private static final String ACTION = "com.solvito.WTKgongkao.tiku.action.";

	@Test
	public void broadcastsPlayPauseSeekAndStopTheMedia() throws Exception {
		String path = "/sdcard/lesson.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServiceController<MusicPlayService> controller = Robolectric.buildService(MusicPlayService.class).create();
		Field playerField = MusicPlayService.class.getDeclaredField("player");
		playerField.setAccessible(true);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) playerField.get(controller.get()));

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
		assertEquals(State.STARTED, player.getState());
		assertEquals(30000, player.getCurrentPositionRaw());
		send(new Intent(ACTION + "SEEKTO").putExtra("currentProgress", 70000));
		assertEquals(30000, player.getCurrentPositionRaw());
		send(new Intent(ACTION + "STOP"));
		assertEquals(State.STOPPED, player.getState());
		controller.destroy();
	}

	private static void send(Intent intent) {
		Host.app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
