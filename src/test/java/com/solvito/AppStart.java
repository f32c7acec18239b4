/*
 * Drives the two download screens through Robolectric in the order Android would, and prints each
 * screen's visible texts so that a person can check them against the local course server. One Host
 * holds the services it creates for the whole run and destroys them at the end.
 */
package com.solvito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solvito.newer.tiku.DownloadManagerActivity;
import com.solvito.newer.tiku.VIPDownloadActivity;
import com.solvito.wantiku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, its host here (README: mvn -B -ntp test -Dtest=AppStart
 * -Dcourse=ID). It does Android's part only: it launches DownloadManagerActivity and creates the
 * service that it starts, then VIPDownloadActivity for the course, and prints what each screen
 * shows. The course server is the folder stubs/server, served on this machine (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		ActivityController<DownloadManagerActivity> launcher = Robolectric
				.buildActivity(DownloadManagerActivity.class).create().start();
		// Services started during create and start are built only here, before postCreate and
		// resume, so the screen finds them already running, as on a device.
		host.startServices();
		Activity activity = launcher.postCreate(null).resume().visible().get();
		show("DownloadManagerActivity", activity);
		activity.findViewById(R.id.tab_second).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		show("DownloadManagerActivity, second tab", activity);

		// The course id comes from the course system property, and is 1001 when none is given.
		Intent intent = new Intent(Host.app(), VIPDownloadActivity.class)
				.putExtra("webcastcourseid", System.getProperty("course", "1001"));
		Activity course = Robolectric.buildActivity(VIPDownloadActivity.class, intent).setup().get();
		// The course list arrives from the server on an app thread, so the main looper is run
		// until the tab content shows any text.
		Host.waitFor(() -> !Host.texts(course.findViewById(R.id.tab_content)).isEmpty());
		show("VIPDownloadActivity " + intent.getStringExtra("webcastcourseid"), course);
		course.findViewById(R.id.tab_second).performClick();
		Host.waitFor(() -> !Host.texts(course.findViewById(R.id.tab_content)).isEmpty());
		show("VIPDownloadActivity, second tab", course);
		host.close();
	}

	private static void show(String screen, Activity activity) {
		System.out.println("== " + screen);
		for (String text : Host.texts(activity.findViewById(android.R.id.content))) {
			System.out.println("   " + text);
		}
	}
}
