/*
 * Exercises chapter-course downloads under Robolectric, from end to end: course lists served by
 * Host, clicks on a row's download state, the handout and video services that write the files, and
 * the launcher's folders built from the saved records. Every test starts with the records cleared.
 * Going by the failed-download test, state 400 is done and 200 is downloading.
 */
package com.solvito.newer.tiku.chapter_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.Host;
import com.solvito.newer.tiku.DownloadManagerActivity;
import com.solvito.newer.tiku.VIPDownloadActivity;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.tiku.chapter.download.ChapterDownloadActivity;
import com.solvito.tiku.chapter.download.DownloadFileService;
import com.solvito.tiku.chapter.download.DownloadHandoutService;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.wantiku.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadsTest {
	/**
	 * JUnit creates a new instance for each test, so each test gets its own Host, and close stops
	 * its server before the next test binds the same port.
	 */
	private final Host host = new Host();

	@Before
	public void forgetDownloads() throws Exception {
		// The records sit in a static map inside each data set's store field, which would
		// otherwise carry them from one test to the next.
		for (Class<?> dataSet : new Class<?>[] { DataSetHandout.class, DataSetVadio.class }) {
			Field storeField = dataSet.getDeclaredField("store");
			storeField.setAccessible(true);
			Object store = storeField.get(null);
			Field infos = store.getClass().getDeclaredField("infos");
			infos.setAccessible(true);
			((Map<?, ?>) infos.get(store)).clear();
		}
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void handoutIsQueuedByAClickAndDownloadedByTheService() throws Exception {
		// Swapping vod/ for handout/11.pdf keeps the host and port of the setting, so the Host
		// server answers the file request.
		String fileUrl = Host.setting(R.string.gensee_vod_url).replace("vod/", "handout/11.pdf");
		serveList("c1", 1, "[{\"handoutId\":11,\"name\":\"讲义一\",\"chapterSize\":3,\"handoutURL\":\"" + fileUrl + "\"}]");
		host.serve(new URL(fileUrl).getPath(), new byte[3072]);
		ListView list = openCourse("c1", 1);
		View row = Host.row(list, 0);
		// chapterSize counts kilobytes: 3 shows as 3.00 K here, and the video test's 1024 shows as
		// 1.00 M.
		assertEquals(Arrays.asList("讲义一", "3.00 K"), Host.texts(row));

		row.findViewById(R.id.tv_download_state).performClick();
		// The click only queues the record, at 100; the service it started runs only once
		// startServices creates it.
		assertEquals(100, DataSetHandout.getDownloadStateById("11"));
		host.startServices();
		Host.waitFor(() -> finishNoticeSent(1));
		assertEquals(400, DataSetHandout.getDownloadStateById("11"));
		assertEquals("3.00 K / 3.00 K", DataSetHandout.getDownloadInfo("11").getProgressText());
		// The file is written under the app's external handout folder, named by the handout id,
		// with all 3072 bytes that were served.
		assertEquals(3072, new File(Host.app().getExternalFilesDir("handout"), "11").length());
		// A fresh row is taken from the adapter, because the one fetched before the download holds
		// the old state.
		TextView state = Host.row(list, 0).findViewById(R.id.tv_download_state);
		assertEquals("已下载", state.getText().toString());
		assertFalse(state.isEnabled());
	}

	@Test
	public void videoOnMobileDataAsksFirstAndTheRightButtonDownloadsIt() throws Exception {
		serveList("c2", 0, "[{\"videoId\":\"v7\",\"name\":\"第一节\",\"chapterSize\":1024}]");
		host.serve(new URL(String.format(Host.setting(R.string.url_VipVideoDownLoad), "v7")).getPath(), new byte[1048576]);
		ListView list = openCourse("c2", 0);
		assertEquals(Arrays.asList("第一节", "1.00 M"), Host.texts(Host.row(list, 0)));

		Host.row(list, 0).findViewById(R.id.tv_download_state).performClick();
		// On mobile data the click asks first, so nothing is queued until the dialog's positive
		// button is pressed.
		assertFalse(DataSetVadio.hasDownloadInfo("v7"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, DataSetVadio.getDownloadStateById("v7"));
		host.startServices();
		Host.waitFor(() -> finishNoticeSent(0));
		assertEquals(400, DataSetVadio.getDownloadStateById("v7"));
		assertEquals("1.00 M / 1.00 M", DataSetVadio.getDownloadInfo("v7").getProgressText());
	}

	@Test
	public void anEmptyOrUnreadableListShowsTheEmptyMessage() throws Exception {
		// Type 0 answers an empty array, and type 1 answers an object instead of an array; each
		// tab must end on its empty message.
		serveList("c3", 0, "[]");
		serveList("c3", 1, "{\"error\":\"no course\"}");
		Activity activity = open("c3");
		Host.waitFor(() -> Host.texts(activity.findViewById(R.id.tab_content)).contains("暂无下载视频~"));
		activity.findViewById(R.id.tab_second).performClick();
		Host.waitFor(() -> Host.texts(activity.findViewById(R.id.tab_content)).contains("暂无下载讲义~"));
	}

	@Test
	public void aClickThatCannotQueueOnlyToasts() throws Exception {
		// An existing record for handout 51 at state 200, so clicking its row finds it already in
		// progress.
		DataSetHandout.addDownloadInfo(new DownloadInfo("", 30, "", 200, "讲义甲", 0, 51, "", 0, 1, 0, 1, 0));
		serveList("c5", 1, "[{\"handoutId\":51,\"name\":\"讲义甲\"},{\"handoutId\":52,\"name\":\"讲义乙\"}]");
		ListView list = openCourse("c5", 1);
		Host.row(list, 0).findViewById(R.id.tv_download_state).performClick();
		assertEquals("已添加至下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals(200, DataSetHandout.getDownloadStateById("51"));

		ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the second click must show the no-network toast, add no record
		// and start no service.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Host.row(list, 1).findViewById(R.id.tv_download_state).performClick();
		assertEquals(Host.setting(R.string.no_net_work_message), ShadowToast.getTextOfLatestToast());
		assertFalse(DataSetHandout.hasDownloadInfo("52"));
		assertNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void foldersGroupUnfinishedAndFinishedBySubjectAndOpenTheirHandouts() throws Exception {
		// Two done records of 行测 and two unfinished ones: their sizes add up to the folder totals,
		// 2 K + 3 K and 4 K + 1 K, both 5.00 K.
		DataSetHandout.addDownloadInfo(new DownloadInfo("", 100, "2.00 K / 2.00 K", 400, "讲义甲", 0, 1, "", 0, 2, 0, 1, 0));
		DataSetHandout.addDownloadInfo(new DownloadInfo("", 100, "3.00 K / 3.00 K", 400, "讲义乙", 0, 2, "", 0, 3, 0, 1, 0));
		DataSetHandout.addDownloadInfo(new DownloadInfo("", 40, "1.60 K / 4.00 K", 200, "讲义丙", 0, 3, "", 0, 4, 0, 2, 0));
		DataSetHandout.addDownloadInfo(new DownloadInfo("", 0, "0.00 K / 1.00 K", 300, "讲义丁", 0, 4, "", 0, 1, 0, 3, 0));
		Activity launcher = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		MyPullToRefreshListView folders = launcher.findViewById(R.id.chapter_folder_list);
		ListView list = folders.getRefreshableView();
		// Unfinished records form one 正在下载 folder that comes first; done records are grouped by
		// subject.
		assertEquals(Arrays.asList("正在下载 | 2个文件 | 5.00 K", "行测 | 2个文件 | 5.00 K"), Host.texts(list));

		Host.row(list, 1).performClick();
		assertEquals(Arrays.asList("行测", "讲义甲  2.00 K / 2.00 K", "讲义乙  3.00 K / 3.00 K"), folder());
		Host.row(list, 0).performClick();
		// The unfinished folder's screen shows the heading 章节课下载管理 instead of a subject name.
		assertEquals(Arrays.asList("章节课下载管理", "讲义丙  1.60 K / 4.00 K", "讲义丁  0.00 K / 1.00 K"), folder());

		DataSetHandout.addDownloadInfo(new DownloadInfo("", 100, "", 400, "讲义戊", 0, 5, "", 0, 1, 0, 2, 0));
		pullDown(folders);
		Thread.sleep(300);
		// While the refresh is under way, the list's cached count must still match its adapter's,
		// so the adapter's data may change only together with the list's notice.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// The new done record adds a third folder once the refresh's result runs on the looper.
		Host.waitFor(() -> list.getCount() == 3);
		assertEquals("申论 | 1个文件 | 1.00 K", Host.texts(list).get(2));
	}

	@Test
	public void aFailedDownloadIsNeitherDownloadingNorDone() throws Exception {
		// Serving an unrelated path starts the server, so the missing address answers 404.
		host.serve("/other", new byte[1]);
		String missing = Host.setting(R.string.gensee_vod_url) + "missing";
		DataSetHandout.addDownloadInfo(new DownloadInfo("", 0, "", 100, "讲义", 0, 61, missing, 0, 1, 0, 1, 0));
		Host.app().startService(new Intent(Host.app(), DownloadHandoutService.class)
				.putExtra("handoutId", "61").putExtra("downloadUrl", missing));
		host.startServices();
		Host.waitFor(() -> finishNoticeSent(1));
		// After the finish notice, a failed download must neither stay at 200 nor be marked 400.
		assertNotEquals(200, DataSetHandout.getDownloadStateById("61"));
		assertNotEquals(400, DataSetHandout.getDownloadStateById("61"));
	}

	/** A finger pulling the view down from its top, past the refresh header. */
	private static void pullDown(View view) {
		long time = SystemClock.uptimeMillis();
		// All events share one time and x 10; the final move to y 2000, where the finger lifts,
		// goes far past the header's height.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 14 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } };
		for (int[] move : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, move[0], 10, move[1], 0));
		}
	}

	private void serveList(String course, int type, String json) throws Exception {
		// The list address is a format of the course id and the type, 0 for videos and 1 for
		// handouts.
		String url = String.format(Host.setting(R.string.url_GetVipVideoDownLoadList), course, type);
		host.serve(new URL(url).getPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	private static Activity open(String course) {
		Intent intent = new Intent(Host.app(), VIPDownloadActivity.class).putExtra("webcastcourseid", course);
		return Robolectric.buildActivity(VIPDownloadActivity.class, intent).setup().get();
	}

	/** The list of the course's tab (0 videos, 1 handouts), once it has rows. */
	private static ListView openCourse(String course, int tab) throws Exception {
		Activity activity = open(course);
		activity.findViewById(tab == 0 ? R.id.tab_first : R.id.tab_second).performClick();
		MyPullToRefreshListView list = activity.getFragmentManager().getFragments().get(tab)
				.getView().findViewById(R.id.chapter_folder_list);
		Host.waitFor(() -> list.getRefreshableView().getCount() > 0);
		return list.getRefreshableView();
	}

	private static boolean finishNoticeSent(int flag) {
		// Robolectric keeps every broadcast sent since the test began, so an earlier notice with
		// the same flag also counts.
		for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
			if (DownloadFileService.ACTION_FINISH.equals(intent.getAction()) && intent.getIntExtra("flag", -1) == flag) {
				return true;
			}
		}
		return false;
	}

	/** What the ChapterDownloadActivity that was just started shows. */
	private static java.util.List<String> folder() {
		// Robolectric records started activities without creating them, so the one the folder
		// click started is built here from its intent.
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(ChapterDownloadActivity.class, intent).setup().get();
		return Host.texts(activity.findViewById(android.R.id.content));
	}
}
