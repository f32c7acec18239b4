/*
 * Checks the launcher's two tabs and the course screen's broadcast handling under Robolectric. The
 * first test expects the chapter fragment shown and the live fragment hidden until the live tab is
 * clicked, and that click also disables the live tab. The second counts adapter changes to show
 * that a download broadcast refreshes only the fragment whose index matches the flag extra.
 */
package com.solvito.newer.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.Button;

import com.solvito.Host;
import com.solvito.newer.tiku.chapter_fragment.HandoutFolderFragment;
import com.solvito.newer.tiku.chapter_fragment.LiveFloderFragment;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.tiku.chapter.download.DownloadFileService;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.wantiku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Test
	public void launcherShowsChapterTabAndSwitchesToLiveTab() {
		Activity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		Button chapterTab = activity.findViewById(R.id.tab_first);
		Button liveTab = activity.findViewById(R.id.tab_second);
		assertEquals("章节课", chapterTab.getText().toString());
		assertEquals("直播课", liveTab.getText().toString());
		// The launcher fills the shared exam subject list during setup, and the test expects 申论 at
		// index 1.
		assertEquals("申论", StaticMemberUtils.getSlidingMenuExamList().get(1).getExamName());
		List<Fragment> fragments = activity.getFragmentManager().getFragments();
		Fragment handouts = fragments.get(0);
		Fragment live = fragments.get(1);
		assertTrue(handouts instanceof HandoutFolderFragment && handouts.isVisible());
		assertTrue(live instanceof LiveFloderFragment && !live.isVisible());

		liveTab.performClick();
		// Fragment transactions commit asynchronously, so the looper is idled before visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(handouts.isVisible());
		assertTrue(live.isVisible());
		assertFalse(liveTab.isEnabled());
	}

	@Test
	public void vipBroadcastsRefreshTheFragmentThatTheFlagNames() {
		Intent intent = new Intent(Host.app(), VIPDownloadActivity.class).putExtra("webcastcourseid", "c0");
		Activity activity = Robolectric.buildActivity(VIPDownloadActivity.class, intent).setup().get();
		List<Fragment> fragments = activity.getFragmentManager().getFragments();
		int[] videoRefreshes = watch(fragments.get(0));
		int[] handoutRefreshes = watch(fragments.get(1));

		// Flag 1 names the handout fragment at index 1, so the video fragment's count stays 0.
		activity.sendBroadcast(new Intent("chapter.chapter.start").putExtra("flag", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, videoRefreshes[0]);
		assertEquals(1, handoutRefreshes[0]);

		// ACTION_FINISH with flag 0 refreshes only the video fragment, so the handout count stays
		// at 1.
		activity.sendBroadcast(new Intent(DownloadFileService.ACTION_FINISH).putExtra("flag", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, videoRefreshes[0]);
		assertEquals(1, handoutRefreshes[0]);
	}

	/** Counts the changes of the fragment's list. */
	private static int[] watch(Fragment fragment) {
		// A one-element array lets the anonymous observer raise a count that the caller can read.
		final int[] count = new int[1];
		MyPullToRefreshListView list = fragment.getView().findViewById(R.id.chapter_folder_list);
		// The observer is registered after setup, so only the changes that follow are counted.
		list.getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				count[0]++;
			}
		});
		return count;
	}
}
