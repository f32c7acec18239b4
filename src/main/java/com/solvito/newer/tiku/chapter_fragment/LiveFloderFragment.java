/*
 * Shows live-class video downloads grouped into folders, updated by broadcasts. initData starts
 * LiveDownloadService and prepares a receiver for the notifyWTKlist action; onResume registers it
 * and sends a broadcast on the notifylist service action, and onPause unregisters it. Each
 * notifyWTKlist broadcast carries a serialized VodDownEntity list that notifyData looks up in the
 * database, grouping finished entries by parent id and every other entry into one "正在下载" folder
 * with siteId "-1", then sorting and copying the result into the adapter's list. The same pass
 * recomputes the disk-usage text and bar from the GSVod directory on external storage, and tapping
 * a folder opens LiveDownloadActivity with its siteId.
 */
package com.solvito.newer.tiku.chapter_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.vod.FloderVodDownEntity;
import com.solvito.tiku.live.vod.LiveDownloadActivity;
import com.solvito.tiku.live.vod.VodDownEntity;
import com.solvito.tiku.service.LiveDownloadService;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;
import com.gensee.download.VodDownLoadStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveFloderFragment extends BaseFragment {
	private LiveAdapter liveAdapter = null;
	private List<FloderVodDownEntity> list;
	private IntentFilter filter;
	private LiveReceiver receiver;
	private Handler mHandler = new Handler() {

	};
	private View mainView;
	private TextView mDiskSpace;
	private ProgressBar mProgressBar;
	private MyPullToRefreshListView mPullToRefreshListView;
	private TextView mTvDownloadNumber;
	private LayoutInflater inflater;
	/**
	 * Maps each broadcast entry's download id to its LiveVod record, which supplies folder name,
	 * parent id and size.
	 */
	private DatabaseUtil baseUtil;
	private LinearLayout lin_bottom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.activity_live_floder, null);
		setContentView(mainView);
		this.inflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lin_bottom = (LinearLayout) mainView.findViewById(R.id.lin_bottom);
		lin_bottom.setVisibility(View.GONE);

		mTvDownloadNumber = (TextView) mainView
				.findViewById(R.id.tv_download_number);
		mDiskSpace = (TextView) mainView.findViewById(R.id.disk_space);
		mProgressBar = (ProgressBar) mainView.findViewById(R.id.progress);

		mPullToRefreshListView = (MyPullToRefreshListView) mainView
				.findViewById(R.id.list);
		// Pull-to-refresh is turned off; the list changes only when a broadcast arrives.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("LiveFloderFragment", "--onResume--");
		// Registered before the broadcast below is sent, so any notifyWTKlist broadcast that
		// follows it reaches notifyData while the fragment is resumed.
		Utils.registerReceiver(getActivity(), receiver, filter);
		Intent intent = new Intent(
				"com.solvito.WTKgongkao.tiku.live.vod.notifylist.service");
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("LiveFloderFragment", "--onPause--");
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Runs from onActivityCreated, before the first onResume, so receiver and filter exist
		// when onResume registers them.
		baseUtil = new DatabaseUtil(getActivity());
		list = new ArrayList<FloderVodDownEntity>();
		liveAdapter = new LiveAdapter();
		mPullToRefreshListView.setAdapter(liveAdapter);
		// 启动下载服务
		Intent intent = new Intent(getActivity(), LiveDownloadService.class);
		getActivity().startService(intent);
		receiver = new LiveReceiver();
		filter = new IntentFilter();
		filter.addAction("com.solvito.WTKgongkao.tiku.live.vod.notifyWTKlist");
	}

	private class LiveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (list != null) {
				Log.v("LiveFloderFragment", "getCount()= " + list.size());
			}
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("LiveFloderFragment", "convertView ---");
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.live_floder_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mTvName = (ColorTextView) convertView
						.findViewById(R.id.live_name);
				viewHolder.mTvSize = (TextView) convertView
						.findViewById(R.id.live_size);
				viewHolder.mProgress = (ProgressBar) convertView
						.findViewById(R.id.live_progress);
				viewHolder.mTvStateName = (TextView) convertView
						.findViewById(R.id.live_state);
				viewHolder.mIvFloder = (ImageView) convertView
						.findViewById(R.id.iv_floder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final FloderVodDownEntity liveVodBean = list.get(position);
			viewHolder.mTvName.setText(liveVodBean.vodSubject);
			viewHolder.mTvSize
					.setText(Utils.blockSizeFormat(liveVodBean.length));
			viewHolder.mTvStateName.setText(liveVodBean.number + "个文件");

			Log.v("LiveFloderFragment", "viewHolder.mTvName = "
					+ viewHolder.mTvName);
			// siteId "-1" marks the in-progress folder, the only one whose percent notifyData
			// sets.
			if ("-1".equals(liveVodBean.siteId)) {
				viewHolder.mTvName.setColorResource(R.attr.new_wenzi_hong);
				viewHolder.mProgress.setVisibility(View.VISIBLE);
				viewHolder.mProgress.setProgress(liveVodBean.percent);
				viewHolder.mIvFloder
						.setImageResource(R.drawable.vod_downing);
			} else {
				viewHolder.mTvName.setColorResource(R.attr.new_wenzi_shen);
				viewHolder.mProgress.setVisibility(View.GONE);
				viewHolder.mIvFloder
						.setImageResource(R.drawable.vod_down_over);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LiveDownloadActivity.class);
					// For the in-progress folder the extra is "-1".
					intent.putExtra("id", liveVodBean.siteId);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Reused across broadcasts and cleared at the start of each notifyData call.
	 */
	List<FloderVodDownEntity> listCache = null;

	private void notifyData(List<VodDownEntity> mylist) {
		Log.v("notifyData", "mylist : " + mylist.size());
		if (listCache == null) {
			listCache = new ArrayList<FloderVodDownEntity>();
		}

		listCache.clear();
		for (int i = 0; i < mylist.size(); i++) {
			VodDownEntity bean = mylist.get(i);
			LiveVod liveVod = baseUtil.queryByVodId(bean.downloadId);
			// Entries with no database record or an empty status are skipped and count toward no
			// folder.
			if (liveVod == null || "".equals(liveVod.status)) {
				continue;
			}
			
			if (bean.status == VodDownLoadStatus.FINISH.getStatus()) {
				// The probe built from parentId finds an existing folder only through
				// FloderVodDownEntity's equals; example: finished entries with parent "7" and
				// sizes "100" and "250" give one folder with number 2 and length 350.
				if (!listCache.contains(new FloderVodDownEntity(liveVod.parentId))) {
					FloderVodDownEntity floder = new FloderVodDownEntity();
					floder.vodSubject = liveVod.parentName;
					floder.siteId = liveVod.parentId;
					floder.number = 1;
					// Sizes are parsed with Long.parseLong, so a non-numeric size string throws
					// NumberFormatException and stops the whole update.
					floder.length = Long.parseLong(liveVod.size);
					listCache.add(floder);
				} else {
					int index = listCache.indexOf(new FloderVodDownEntity(liveVod.parentId));
					listCache.get(index).number++;
					listCache.get(index).length += Long.parseLong(liveVod.size);
				}
			} else {
				// 未完成的都归到"正在下载"分组
				if (!listCache.contains(new FloderVodDownEntity("-1"))) {
					FloderVodDownEntity floder = new FloderVodDownEntity();
					floder.vodSubject = "正在下载";
					floder.siteId = "-1";
					floder.number = 1;
					floder.length = Long.parseLong(liveVod.size);
					// Only the first unfinished entry sets percent; later ones add to number and
					// length only, so the bar shows that first entry's progress.
					floder.percent = bean.percent;
					listCache.add(floder);
				} else {
					int index = listCache.indexOf(new FloderVodDownEntity("-1"));
					listCache.get(index).number++;
					listCache.get(index).length += Long.parseLong(liveVod.size);
				}
			}

		}
		// Folder order comes from FloderVodDownEntity's compareTo.
		Collections.sort(listCache);
		// listCache is reused and cleared on every broadcast; its contents are copied into list,
		// the adapter's source, so the adapter sees the whole new set at once.
		list.clear();
		list.addAll(listCache);
		refreshDiskSpace();

		showContentView(true);
		Log.v("LiveFloderFragment", "list.size = " + list.size());
		liveAdapter.notifyDataSetChanged();
		// Only the placeholder is toggled here; the list view's own visibility is left unchanged.
		if (list == null || list.size() == 0) {
			mainView.findViewById(R.id.personal_empty)
					.setVisibility(View.VISIBLE);
		} else {
			Log.v("LiveFloderFragment", "vodSubject = "
					+ list.get(0).vodSubject);
			mainView.findViewById(R.id.personal_empty).setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		TextView mTvSize;
		ColorTextView mTvName;
		TextView mTvStateName;
		ImageView mIvFloder;
		ProgressBar mProgress;
	}

	/**
	 * Integer-divides bytes to KB, then shows MB above 1024 KB: 3,145,728 bytes gives 3072 KB and
	 * "3M", 512,000 bytes gives "500K", and exactly 1024 KB stays "1024K".
	 */
	public String getSize(long size) {
		long num = size / 1024;
		if (num > 1024) {
			return new DecimalFormat("##.##").format(num / 1024.0)
					+ "M";
		} else {
			return num + "K";
		}
	}

	public void refreshDiskSpace() {
		File file = new File(Environment.getExternalStorageDirectory()
				.toString() + "/GSVod/");
		long size = getDirSize(file);
		long available = Utils.getAvailSdcardDir();

		mDiskSpace.setText("已下载 " + Utils.blockSizeFormat(size) + " 剩余"
				+ Utils.blockSizeFormat(available) + "可用");
		// Used share of used plus free space in percent: 50 MB used and 950 MB free give 5.0. A
		// share strictly between 0 and 1 is raised to 1 so small usage still shows; if both are
		// zero the division gives NaN, which the int cast turns into 0.
		double num = (size * 100L) / ((available + size) * 1.0);
		Log.v("SDcardDir", "progressSize = " + num);
		if (num < 1 && num > 0) {
			mProgressBar.setProgress(1);
		} else {
			mProgressBar.setProgress((int) num);
		}
	}

	/**
	 * Recursive: a missing path counts 0, a plain file its length, and a directory whose listing
	 * returns null counts 0.
	 */
	public static long getDirSize(File dir) {
		if (!dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return dir.length();
		}
		long dirSize = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			return dirSize;
		}
		for (File file : files) {
			dirSize += getDirSize(file);
		}
		return dirSize;
	}

	protected class LiveReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is handled, and a broadcast without the "vodentity" extra leaves
			// the list unchanged.
			if ("com.solvito.WTKgongkao.tiku.live.vod.notifyWTKlist".equals(action)) {
				if (intent.hasExtra("vodentity")) {
					List<VodDownEntity> mylist = (List<VodDownEntity>) intent
							.getSerializableExtra("vodentity");
					notifyData(mylist);
				}

			}
		}
	}

}
