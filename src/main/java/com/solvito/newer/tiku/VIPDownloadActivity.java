/*
 * Holds the two fragments in fields so the receiver reaches the same instances that setTabs added.
 * It listens for the queue action and for DownloadFileService.ACTION_FINISH, whose flag
 * DownloadChapterService sets to 0 and DownloadHandoutService to 1. The receiver lives from
 * onCreate to onDestroy.
 */
package com.solvito.newer.tiku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solvito.newer.tiku.chapter_fragment.VIPDownloadHandoutFragment;
import com.solvito.newer.tiku.chapter_fragment.VIPDownloadVedioFragment;
import com.solvito.tiku.chapter.download.DownloadFileService;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

/**
 * A VIP course's videos and handouts, a tab each; the course id is the extra "webcastcourseid".
 * When a download is queued or finishes, the tab that the broadcast's "flag" names (0 video,
 * 1 handout) redraws its rows.
 */
public class VIPDownloadActivity extends TabsActivity {
	private final VIPDownloadVedioFragment videoFragment = new VIPDownloadVedioFragment();
	private final VIPDownloadHandoutFragment handoutFragment = new VIPDownloadHandoutFragment();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag reads as -1 and matches neither tab, so such a broadcast changes
			// nothing.
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 0) {
				videoFragment.refreshVideoAdapter();
			} else if (flag == 1) {
				// Flag 1 is what DownloadHandoutService puts on its finish notice.
				handoutFragment.refreshVideoAdapter();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTabs(R.string.tab_video, videoFragment, R.string.tab_handout, handoutFragment);
		// One filter takes both the queue notice and the finish notice that the download services
		// send.
		IntentFilter filter = new IntentFilter("chapter.chapter.start");
		filter.addAction(DownloadFileService.ACTION_FINISH);
		Utils.registerReceiver(this, receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate, so no broadcast reaches the fragments after
		// the activity is gone.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
