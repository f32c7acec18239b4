/*
 * Lists the videos a course offers for download and queues them through DownloadChapterService.
 * VIPDownloadVedioInfoRunnable loads the list for the webcastcourseid taken from the activity
 * intent when the fragment is first shown, then hands it to mHandler. The handler fills mListVIPs
 * and refreshes the adapter. Rows read their state from DataSetVadio by video id. A tap on an
 * unqueued row either enqueues the video directly through AddVadioDownloadTask or first asks for
 * confirmation through showCancelDialog when the network is not WIFI. initData has to run before
 * the load finishes, because the handler uses the list and adapter it creates.
 */
package com.solvito.newer.tiku.chapter_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.tiku.chapter.download.DownloadChapterService;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.ParamsUtil;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.json.VipVideoDownLoadParser;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VIPDownloadVedioFragment extends BaseFragment {
	private MyPullToRefreshListView chapter_folder_list;
	private LayoutInflater inflater;
	private VIPDownloadAdpter mVIPDownloadAdpter;
	private View mainView;
	private String webcastcourseid = "";
	/**
	 * Set on the first non-WIFI tap and never reset, so only one confirmation dialog appears per
	 * fragment instance, across all rows. After that, mobile-network taps enqueue at once, even if
	 * the user cancelled that first dialog.
	 */
	private Boolean isFirstWarning=false;
	private List<DownloadInfo> mListVIPs;

	/**
	 * Bound to the creating thread's looper. 0x111 brings the parsed list in msg.obj and 0x222
	 * means loading failed or returned null.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x111:// 加载成功
				showHideLoading(false);
				showContentView(true);
				ArrayList<DownloadInfo> listCache = (ArrayList<DownloadInfo>) msg.obj;

				// Clearing first makes each load replace the list. An empty result shows the empty
				// message and returns without notifying the adapter.
				mListVIPs.clear();
				mListVIPs.addAll(listCache);
				if (mListVIPs.size() == 0) {
					showHideEmpty(true, "暂无下载视频~", null);
					return;
				}
				mVIPDownloadAdpter.notifyDataSetChanged();

				break;
			case 0x222:
				showHideLoading(false);
				showHideEmpty(true, "暂无下载视频~",null);
				
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater
				.inflate(R.layout.fragment_vip_chapter_download, null);
		setContentView(mainView);
		this.inflater = inflater;
		// A missing extra leaves this null, which String.format renders as "null" in the request
		// URL.
		webcastcourseid = getActivity().getIntent().getStringExtra("webcastcourseid");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		chapter_folder_list = (MyPullToRefreshListView) mainView
				.findViewById(R.id.chapter_folder_list);
		// initData needs chapter_folder_list, so the lookup must come first.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	private void initData() {

		mListVIPs = new ArrayList<DownloadInfo>();
		mVIPDownloadAdpter = new VIPDownloadAdpter();
		chapter_folder_list.setAdapter(mVIPDownloadAdpter);
	}

	@Override
	public void onFirstUserVisible() {
		super.onFirstUserVisible();
		showHideLoading(true);
		// The load is triggered by first visibility, not creation. Either handler message hides
		// the loading indicator again.
		Utils.executeTask(new VIPDownloadVedioInfoRunnable());
	}

	class ViewHolder {
		ColorTextView tv_download_state;
		TextView tv_name, tv_size;
	}

	class VIPDownloadAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListVIPs.size();
		}

		@Override
		public Object getItem(int position) {
			return mListVIPs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.vip_chapter_download_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_download_state = (ColorTextView) convertView
						.findViewById(R.id.tv_download_state);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 设置每行数据
			final DownloadInfo downloadInfo =mListVIPs.get(position);
			
			// The size is scaled by 1024 and passed to byteToM. A chapter size of 3 becomes 3072.0
			// and is shown with an M suffix.
			viewHolder.tv_size.setText(ParamsUtil.byteToM(downloadInfo.getChapterSize()*1024.0)+ " M");
			viewHolder.tv_name.setText(downloadInfo.getName());

			// Rows are keyed by video id, unlike the handout fragment. In state 400 the button is
			// disabled and reads 已下载. In any other state the text is cleared and the button
			// re-enabled, undoing what a recycled row may have kept.
			if (DataSetVadio.getDownloadStateById(downloadInfo.getVideoId()) == 400) {
				Log.v("ChapterTreeViewAdapter", "treeElement.getVideoId() 已下载= "
						+ downloadInfo.getVideoId());
				viewHolder.tv_download_state.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				viewHolder.tv_download_state.setText("已下载");
				viewHolder.tv_download_state.setEnabled(false);
			} else {
				if (!DataSetVadio.hasDownloadInfo(downloadInfo.getVideoId())) {//未下载
					viewHolder.tv_download_state.setDrawRight(R.attr.chapter_download);
					Log.v("ChapterTreeViewAdapter", "未下载= " + downloadInfo.getVideoId());
				} else {//下载中
					Log.v("ChapterTreeViewAdapter", "下载中= "
							+ downloadInfo.getVideoId());
					viewHolder.tv_download_state.setDrawRight(R.attr.chapter_download_over);
				}
				viewHolder.tv_download_state.setText("");
				viewHolder.tv_download_state.setEnabled(true);
			}

			// The listener is rebound on each getView so it refers to this position's item.
			viewHolder.tv_download_state.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Checks run in order: an item already queued only gets a toast, no connection
					// stops the tap, and then the network type decides between the dialog and a
					// direct enqueue.
					if (DataSetVadio.hasDownloadInfo(downloadInfo.getVideoId())) {
						MyToast.show(getActivity(), "已添加至下载列表", Toast.LENGTH_SHORT);
					}else{
						if (!Utils.isNetConnected(getActivity())) {
							MyToast.show(getActivity(), R.string.no_net_work_message, Toast.LENGTH_SHORT);
							return;
						}
						// The type string is compared case-insensitively. On mobile data the first
						// tap sets the flag and opens the dialog, and a second tap takes the else
						// branch and enqueues directly.
						if (!"WIFI".equalsIgnoreCase(Utils.getNetworkType(getActivity()))&&!isFirstWarning) {
							isFirstWarning=true;
							showCancelDialog(downloadInfo);
						}else{
							AddVadioDownloadTask(downloadInfo.getVideoId(),downloadInfo.getChapterCourseId(),downloadInfo.getName(),downloadInfo.getChapterSize(),downloadInfo.getIntHandoutId(),downloadInfo.getHandoutURL(),downloadInfo.getSiteId(),downloadInfo.getParentSiteId(),downloadInfo.getSubjectId());
						}
					}
				}
			});
			return convertView;
		}
	}

	class VIPDownloadVedioInfoRunnable implements Runnable {
		@Override
		public void run() {
			// Passes 0 where the handout fragment passes 1, and the parser gets true where the
			// handout call passes false.
			String strVIPload = String.format(getString(R.string.url_GetVipVideoDownLoadList),
					webcastcourseid,0);
			Log.v("VipVideoDownload", "strVIPload = " + strVIPload);
			try {
				HttpDownload download = new HttpDownload(strVIPload);
				
				List<DownloadInfo> vipVideoDownloads = VipVideoDownLoadParser
						.ParserVipVideoList(download.getContent(),true);
				// A null list or any thrown exception sends 0x222, so the user sees the empty
				// message.
				if (vipVideoDownloads == null) {
					mHandler.sendEmptyMessage(0x222);
				} else {
					Message msg = new Message();
					msg.what = 0x111;
					msg.obj = vipVideoDownloads;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0x222);
			}
		}
	}


	/**
	 * 下载提示
	 */
	public void showCancelDialog(final DownloadInfo downloadInfo) {
		// The left button only runs the default callback, so cancelling enqueues nothing. The
		// right button enqueues the same item that was tapped.
		new DialogUtils(getActivity(),2, 
				"您正在使用移动应用网络，继续使用会产生流量费用。还要继续吗？",
				new String[] { "取消","继续下载" }, false,
				new OnDialogListener() {
					@Override
					public void onLeftButton() {
						super.onLeftButton();
					}

					@Override
					public void onRightButton() {
						super.onRightButton();
						AddVadioDownloadTask(downloadInfo.getVideoId(),downloadInfo.getChapterCourseId(),downloadInfo.getName(),downloadInfo.getChapterSize(),downloadInfo.getIntHandoutId(),downloadInfo.getHandoutURL(),downloadInfo.getSiteId(),downloadInfo.getParentSiteId(),downloadInfo.getSubjectId());
					}
				});
	}
	
	/**
	 * 
	 * 描述：添加下载视频
	 */
	public void AddVadioDownloadTask(final String videoId, final int chapterCourseId, final String name,
			final float chapterSize, final int handId, final String handoutURL, final int siteId,final int parentSiteId,final int subjectId) {
		// The progress text reads byteToM(0.0) + " M / " + byteToM(chapterSize*1024.0) + " M",
		// matching the scaling of the row label.
		String str = ParamsUtil.byteToM(0.0);
		str = str.concat(" M / ").concat(ParamsUtil.byteToM(chapterSize*1024.0))
				.concat(" M");
		DownloadInfo videoInfo = new DownloadInfo(videoId , 0,	str, 100, name,chapterCourseId,handId,handoutURL,siteId,chapterSize,parentSiteId,subjectId,new Date().getTime());
		// The item is registered in DataSetVadio before the service starts. The service intent
		// carries only the video id.
		DataSetVadio.addDownloadInfo(videoInfo);
		Intent service = new Intent(getActivity(), DownloadChapterService.class);
		service.putExtra("videoId", videoId);
		getActivity().startService(service);
		Intent intent = new Intent("chapter.chapter.start");
		// Flag 0 marks a video start; the handout fragment sends 1 on the same action.
		intent.putExtra("flag", 0);
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * 
	 * 描述：刷新适配器
	 */
	public void refreshVideoAdapter() {
		// The null check covers calls before initData has created the adapter. Notifying makes
		// visible rows re-read their state from DataSetVadio.
		if(mVIPDownloadAdpter!=null)
		mVIPDownloadAdpter.notifyDataSetChanged();
		
	}
}
