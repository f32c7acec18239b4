/*
 * Tests the live-recording downloader under Robolectric. Rows are written to the app's database as
 * the queuing page would write them, broadcasts under one action prefix drive the service, and
 * Host serves the recordings. Statuses in the database are compared with VodDownLoadStatus codes,
 * and the launcher's live tab and LiveDownloadActivity are read back through Host.texts.
 */
package com.solvito.tiku.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.download.VodDownLoadStatus;
import com.solvito.Host;
import com.solvito.newer.tiku.DownloadManagerActivity;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.live.vod.LiveDownloadActivity;
import com.solvito.tiku.live.vod.VodDownEntity;
import com.solvito.wantiku.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LiveDownloadsTest {
	/**
	 * Every broadcast here is this prefix plus a verb such as add, stop, delete, begin or
	 * notifylist.service.
	 */
	private static final String ACTION = "com.solvito.WTKgongkao.tiku.live.vod.";
	/**
	 * Statuses are stored as strings, so the enum codes are turned into strings for equals.
	 */
	private static final String FINISH = VodDownLoadStatus.FINISH.getStatus() + "";
	private static final String STOP = VodDownLoadStatus.STOP.getStatus() + "";
	private final Host host = new Host();
	private final DatabaseUtil database = new DatabaseUtil(Host.app());

	@After
	public void close() {
		host.close();
		database.close();
	}

	@Test
	public void queuedRecordingsAreDownloadedAndShownInTheirFolders() throws Exception {
		queue("r1", "p1", "第一讲", 2048);
		queue("r2", "p1", "第一讲", 1024);
		// r3's row claims 1000 bytes, but nothing is served for it, so its download fails and it
		// stays in the 正在下载 folder.
		queue("r3", "p2", "第二讲", 0);
		Activity launcher = openLiveTab();
		for (String vodId : new String[] { "r1", "r2", "r3" }) {
			Host.app().sendBroadcast(new Intent(ACTION + "add").putExtra("vodId", vodId));
		}
		String failed = VodDownLoadStatus.FAILED.getStatus() + "";
		Host.waitFor(() -> FINISH.equals(status("r2")) && failed.equals(status("r3")));
		assertEquals(FINISH, status("r1"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "GSVod/r1").getPath(),
				database.queryByVodId("r1").localPath);
		ListView folders = ((MyPullToRefreshListView) launcher.findViewById(R.id.list)).getRefreshableView();
		// 正在下载 shows r3's 1000 from its row as 1000B; 第一讲 adds 2048 + 1024 = 3072 bytes, shown as
		// 3K.
		Host.waitFor(() -> Host.texts(folders).equals(Arrays.asList("正在下载 | 1个文件 | 1000B", "第一讲 | 2个文件 | 3K")));
		TextView diskSpace = launcher.getFragmentManager().getFragments().get(1).getView().findViewById(R.id.disk_space);
		// Only finished bytes count toward 已下载; the rest of the text depends on the free space.
		assertTrue(diskSpace.getText().toString().startsWith("已下载 3K 剩余"));

		Host.row(folders, 0).performClick();
		assertEquals(Arrays.asList("正在下载", "r3  0%  0B"), folder());
		Host.row(folders, 1).performClick();
		assertEquals(Arrays.asList("第一讲", "r1  100%  2K", "r2  100%  1K"), folder());
		// The Robolectric SDK here is 33 or later, where Utils.registerReceiver passes
		// RECEIVER_NOT_EXPORTED.
		for (ShadowApplication.Wrapper receiver : shadowOf(Host.app()).getRegisteredReceivers()) {
			assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
		}

		// Deleting r2 and blanking r3's status behind the service's back, then asking it to
		// reload, must leave only r1 in 第一讲.
		database.getWritableDatabase().delete(DatabaseUtil.TABLE, "vodId = ?", new String[] { "r2" });
		ContentValues noStatus = new ContentValues();
		noStatus.put("status", "");
		database.getWritableDatabase().update(DatabaseUtil.TABLE, noStatus, "vodId = ?", new String[] { "r3" });
		Host.app().sendBroadcast(new Intent(ACTION + "notifylist.service"));
		Host.waitFor(() -> Host.texts(folders).equals(Arrays.asList("第一讲 | 1个文件 | 2K")));
	}

	@Test
	public void stopDeleteAndBeginBroadcastsDriveTheDownloader() throws Exception {
		queue("r5", "p1", "第一讲", 1024);
		queue("r6", "p1", "第一讲", 1024);
		// The gate holds every server answer, so r5 stays mid-download while the stop and delete
		// broadcasts arrive.
		host.gate = new CountDownLatch(1);
		Host.app().startService(new Intent(Host.app(), LiveDownloadService.class));
		host.startServices();
		send("add", "r5");
		Host.waitFor(() -> "100".equals(status("r5")));
		send("add", "r6");
		send("stop", "r6");
		// r6's stop shows in the last list even though no server answer has been released.
		assertEquals(Arrays.asList("r5 " + VodDownLoadStatus.BEGIN.getStatus(), "r6 " + STOP), lastList());

		ArrayList<String> deleted = new ArrayList<>(Arrays.asList("r6"));
		Host.app().sendBroadcast(new Intent(ACTION + "delete").putStringArrayListExtra("vodlist", deleted));
		send("stop", "r5");
		// Releasing the gate lets r5's held request end; r5 must then read STOP, and r6 must be
		// gone from the list.
		host.gate.countDown();
		Host.waitFor(() -> STOP.equals(status("r5")));
		assertEquals(Arrays.asList("r5 " + STOP), lastList());

		// begin restarts r5 with the gate open, so it runs on to FINISH.
		send("begin", "r5");
		Host.waitFor(() -> FINISH.equals(status("r5")));
	}

	/** A row as the page that queues a recording writes it, and the recording on the server. */
	private void queue(String vodId, String parentId, String parentName, int size) throws Exception {
		ContentValues row = new ContentValues();
		row.put("vodId", vodId);
		row.put("status", "");
		row.put("parentId", parentId);
		row.put("parentName", parentName);
		// A size of 0 writes 1000 into the row but serves nothing, so that recording's download
		// fails.
		row.put("size", size == 0 ? "1000" : size + "");
		database.getWritableDatabase().insert(DatabaseUtil.TABLE, null, row);
		if (size > 0) {
			// A recording's address is gensee_vod_url followed by its vodId.
			host.serve(new URL(Host.setting(R.string.gensee_vod_url) + vodId).getPath(), new byte[size]);
		}
	}

	private String status(String vodId) {
		return database.queryByVodId(vodId).status;
	}

	private static void send(String action, String vodId) {
		Host.app().sendBroadcast(new Intent(ACTION + action).putExtra("vodId", vodId));
		// Idling after each broadcast lets the service's receiver handle it before the next one is
		// sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher on its live tab, with the service that it starts created in between, as Android would. */
	private Activity openLiveTab() throws Exception {
		ActivityController<DownloadManagerActivity> controller = Robolectric
				.buildActivity(DownloadManagerActivity.class).create().start();
		// The service that the launcher started during create is built before postCreate, as it
		// would be on a device.
		host.startServices();
		Activity launcher = controller.postCreate(null).resume().visible().get();
		launcher.findViewById(R.id.tab_second).performClick();
		return launcher;
	}

	/** Each recording of the service's last list broadcast, with its status. */
	@SuppressWarnings("unchecked")
	private static List<String> lastList() {
		List<String> list = new ArrayList<>();
		List<Intent> intents = shadowOf(Host.app()).getBroadcastIntents();
		Intent last = null;
		for (Intent intent : intents) {
			if ((ACTION + "notifyWTKlist").equals(intent.getAction())) {
				last = intent;
			}
		}
		// The vodentity extra is a serialized list of VodDownEntity; each entry contributes its
		// downloadId and status code.
		for (VodDownEntity entity : (List<VodDownEntity>) last.getSerializableExtra("vodentity")) {
			list.add(entity.downloadId + " " + entity.status);
		}
		return list;
	}

	/** What the LiveDownloadActivity that was just started shows. */
	private static List<String> folder() {
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(LiveDownloadActivity.class, intent).setup().get();
		// Runs the work posted during setup before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		return Host.texts(activity.findViewById(android.R.id.content));
	}
}
