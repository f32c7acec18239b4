/*
 * Registers its receiver, then broadcasts a request for the list in onCreate. Each answer replaces
 * the whole list: every recording is checked against its database row, filtered by folder and
 * turned into a line of subject, percent and size. The receiver is unregistered in onDestroy.
 */
package com.solvito.tiku.live.vod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.download.VodDownLoadStatus;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One live lesson folder, the extra id: the finished recordings whose parent it is, or with id
 * "-1" the unfinished ones. Like LiveFloderFragment, it asks LiveDownloadService for the list and
 * leaves out recordings with no database row or an empty status.
 */
public class LiveDownloadActivity extends Activity {
	private DatabaseUtil baseUtil;
	private String folderId;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without the list extra are ignored and the rows stay as they are.
			if (intent.hasExtra("vodentity")) {
				showList((List<VodDownEntity>) intent.getSerializableExtra("vodentity"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_folder);
		baseUtil = new DatabaseUtil(this);
		folderId = getIntent().getStringExtra("id");
		// Registered before the request below, so a quick reply still arrives.
		Utils.registerReceiver(this, receiver, new IntentFilter("com.solvito.WTKgongkao.tiku.live.vod.notifyWTKlist"));
		sendBroadcast(new Intent("com.solvito.WTKgongkao.tiku.live.vod.notifylist.service"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void showList(List<VodDownEntity> entities) {
		List<String> rows = new ArrayList<String>();
		for (VodDownEntity entity : entities) {
			// Looks up the row by the recording's download id to get its folder and name.
			LiveVod liveVod = baseUtil.queryByVodId(entity.downloadId);
			if (liveVod == null || "".equals(liveVod.status)) {
				continue;
			}
			// Finished is decided by the broadcast's status, while the folder comes from the
			// database row.
			boolean finished = entity.status == VodDownLoadStatus.FINISH.getStatus();
			// For id "-1" every unfinished recording passes whatever its parent; otherwise only
			// finished ones whose row's parentId equals the id pass, so id "12" shows a finished
			// recording with parentId "12".
			if ("-1".equals(folderId) ? !finished : finished && folderId.equals(liveVod.parentId)) {
				((TextView) findViewById(R.id.folder_title)).setText(finished ? liveVod.parentName : "正在下载");
				rows.add(entity.vodSubject + "  " + entity.percent + "%  "
						+ Utils.blockSizeFormat(entity.length));
			}
		}
		((ListView) findViewById(R.id.folder_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}
}
