/*
 * Lists the handouts a course offers for download and lets the user queue each one. When the
 * fragment first becomes visible, VIPDownloadHandoutInfoRunnable fetches the list for the
 * webcastcourseid taken from the host activity's intent and posts it to mHandler. The handler
 * copies the list into mListVIPs and refreshes VIPDownloadAdpter. Each row asks DataSetHandout for
 * the handout's state, and tapping an unqueued row calls AddHandoutDownloadTask, which records the
 * item, starts DownloadHandoutService and broadcasts chapter.chapter.start. initData must run
 * before the load result arrives, because the handler writes into the list and adapter it creates.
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
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.tiku.chapter.download.DownloadHandoutService;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.ParamsUtil;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.json.VipVideoDownLoadParser;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.wantiku.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VIPDownloadHandoutFragment extends BaseFragment {
	private MyPullToRefreshListView chapter_folder_list;
	private LayoutInflater inflater;
	private VIPDownloadAdpter mVIPDownloadAdpter;
	private View mainView;
	private String webcastcourseid = "";
	private List<DownloadInfo> mListVIPs;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment. The loader posts here so that list and view changes happen on that
	 * thread. 0x111 carries the parsed list in msg.obj, and 0x222 signals a failed or null load.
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

				// The list is replaced rather than appended, so a repeated load leaves no
				// duplicates. An empty result returns before notifying the adapter and shows the
				// empty message instead.
				mListVIPs.clear();
				mListVIPs.addAll(listCache);
				if (mListVIPs.size() == 0) {
					showHideEmpty(true, "暂无下载讲义~", null);
					return;
				}
				
				mVIPDownloadAdpter.notifyDataSetChanged();
				
				break;
			case 0x222:
				showHideLoading(false);
				showHideEmpty(true, "暂无下载讲义~",null);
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
		// If the intent lacks this extra the value is null, and String.format later writes it into
		// the URL as the text "null".
		webcastcourseid = getActivity().getIntent().getStringExtra("webcastcourseid");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		chapter_folder_list = (MyPullToRefreshListView) mainView
				.findViewById(R.id.chapter_folder_list);
		// The list view must be found before initData attaches the adapter to it.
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
		// Loading starts only the first time the user sees the fragment, not on creation. Both
		// handler cases clear the loading indicator.
		showHideLoading(true);
		Utils.executeTask(new VIPDownloadHandoutInfoRunnable());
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
			
			// The chapter size is multiplied by 1024 before formatting. A size of 2.5, for
			// example, reaches byteToKb as 2560.0 and is shown with a K suffix.
			viewHolder.tv_size.setText(ParamsUtil.byteToKb(downloadInfo.getChapterSize()*1024.0)+ " K");
			viewHolder.tv_name.setText(downloadInfo.getName());
			
			// State 400 clears the icon, shows 已下载 and disables the button. Every other state
			// resets the text and re-enables the button, which matters because a recycled row may
			// still carry the disabled look of another item.
			if (DataSetHandout.getDownloadStateById(downloadInfo.getHandoutId()+"") == 400) {
				viewHolder.tv_download_state.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				viewHolder.tv_download_state.setText("已下载");
				viewHolder.tv_download_state.setEnabled(false);
			} else {
				if (!DataSetHandout.hasDownloadInfo(downloadInfo.getHandoutId()+"")) {//未下载
					viewHolder.tv_download_state.setDrawRight(R.attr.chapter_download);
				} else {//下载中
					viewHolder.tv_download_state.setDrawRight(R.attr.chapter_download_over);
				}
				viewHolder.tv_download_state.setText("");
				viewHolder.tv_download_state.setEnabled(true);
			}

			// A new listener is set on every bind, so it captures this position's item and not the
			// item the recycled view was first built for.
			viewHolder.tv_download_state.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// An item already held by DataSetHandout only gets a toast. Without a network
					// connection nothing is queued.
					if (DataSetHandout.hasDownloadInfo(downloadInfo.getIntHandoutId()+"")) {
						MyToast.show(getActivity(), "已添加至下载列表", Toast.LENGTH_SHORT);
					}else{
						if (!Utils.isNetConnected(getActivity())) {
							MyToast.show(getActivity(), R.string.no_net_work_message, Toast.LENGTH_SHORT);
							return;
						}
						AddHandoutDownloadTask(downloadInfo.getVideoId(),downloadInfo.getChapterCourseId(),downloadInfo.getName(),downloadInfo.getChapterSize(),downloadInfo.getIntHandoutId(),downloadInfo.getHandoutURL(),downloadInfo.getSiteId(),downloadInfo.getParentSiteId(),downloadInfo.getSubjectId());
					}
				}
			});
			return convertView;
		}
	}

	protected void AddHandoutDownloadTask(final String videoId, final int chapterCourseId, final String name,final float chapterSize,  final int handoutId, final String handoutURL, final int siteId,final int parentSiteId,final int subjectId) {
		// The progress text starts as zero over the total, built as byteToKb(0.0) + " K / " +
		// byteToKb(size*1024.0) + " K", using the same scaling as the row's size label.
		String str = ParamsUtil.byteToKb(0.0);
		str = str.concat(" K / ").concat(ParamsUtil.byteToKb(chapterSize*1024.0))
				.concat(" K");
		DownloadInfo videoInfo = new DownloadInfo(videoId , 0,	str, 100, name,chapterCourseId,handoutId,handoutURL,siteId,chapterSize,parentSiteId,subjectId,new Date().getTime());
		// The item is stored in DataSetHandout before the service starts. The service intent
		// itself carries only the handout id, as a string, and the URL.
		DataSetHandout.addDownloadInfo(videoInfo);
		Intent service = new Intent(getActivity(), DownloadHandoutService.class);
		service.putExtra("handoutId", handoutId+"");
		service.putExtra("downloadUrl", handoutURL);

		getActivity().startService(service);
		Intent intent = new Intent("chapter.chapter.start");
		// Flag 1 marks a handout start; the video fragment sends 0 on the same action.
		intent.putExtra("flag", 1);
		getActivity().sendBroadcast(intent);
	}

	class VIPDownloadHandoutInfoRunnable implements Runnable {
		@Override
		public void run() {
			// The second format argument is 1 here and 0 in the video fragment. The parser's false
			// flag likewise differs from the video call.
			String strVIPload = String.format(getString(R.string.url_GetVipVideoDownLoadList),
					webcastcourseid,1);
			Log.v("VipVideoDownload", "strVIPload = " + strVIPload);
			try {
				HttpDownload download = new HttpDownload(strVIPload);
				List<DownloadInfo> vipHandoutDownloads = VipVideoDownLoadParser
						.ParserVipVideoList(download.getContent(),false);
				// A null parse result and any exception, including a network failure, both end in
				// 0x222, so the user sees the empty message and no error.
				if (vipHandoutDownloads == null) {
					mHandler.sendEmptyMessage(0x222);
				} else {
					Message msg = new Message();
					msg.what = 0x111;
					msg.obj = vipHandoutDownloads;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(0x222);
			}
		}
	}

	
	/**
	 * 
	 * 描述：刷新讲义
	 */
	public void refreshVideoAdapter() {
		// The null check covers calls made before initData has created the adapter. Redrawing
		// makes every visible row query its download state again.
		if(mVIPDownloadAdpter!=null)
		mVIPDownloadAdpter.notifyDataSetChanged();
		
	}
}
