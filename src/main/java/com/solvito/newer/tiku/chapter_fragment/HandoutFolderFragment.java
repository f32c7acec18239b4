/*
 * Builds a list of chapter-lecture download folders from the DataSetHandout download records and
 * shows it in a pull-to-refresh list. onActivityCreated finds the views, creates an empty list and
 * adapter, and fills them at once on the UI thread through notifySetDataChapterFolder; a pull-down
 * later rebuilds the rows in DataChapterFolderRunnable and swaps them in on the UI thread.
 * getChapterListChapterFolder makes one aggregate "正在下载" row with subject id -1 for records whose
 * status is not 400, then one row per sliding-menu exam subject counting its status-400 records,
 * and drops rows with no files. The adapter reads mListChapterFolder, and tapping a row opens
 * ChapterDownloadActivity with that row's subject id.
 */
package com.solvito.newer.tiku.chapter_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorListView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.tiku.chapter.download.ChapterDownloadActivity;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.ParamsUtil;
import com.solvito.tiku.info.ChapterFolderInfo;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HandoutFolderFragment extends BaseFragment {
	private LiveAdapter mLiveAdapter = null;

	private View mainView;
	private TextView mDiskSpace;
	private ProgressBar mProgressBar;
	private LayoutInflater inflater;// 加载器
	/**
	 * Maps a row's subject id, as a string, to the ViewHolder last bound for it; getView
	 * overwrites the entry on every bind, so a recycled holder can sit under more than one key.
	 */
	private HashMap<String, ViewHolder> mHashMap;
	private MyPullToRefreshListView chapter_folder_list;// ListView
	private RelativeLayout lin_bottom;// 底部管理界面
	private List<ChapterFolderInfo> mListChapterFolder;// 存放章节课下载分类信息
	/**
	 * Stored with setDownLoadState on the aggregate in-progress row, while DOWNLOADED marks the
	 * per-subject rows; the adapter itself tells rows apart by subject id -1, not by this state.
	 */
	private static final int DOWNLOADING = 0x111;// 正在下载的标识
	private static final int DOWNLOADED = 0x222;// 已经下载的标识

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in mainView because every later findViewById in this fragment, including the
		// empty-placeholder toggles, goes through it.
		mainView = inflater.inflate(R.layout.activity_folder_manager, null);
		setContentView(mainView);
		// Saved for LiveAdapter.getView, which inflates each row with it.
		this.inflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lin_bottom = (RelativeLayout) mainView.findViewById(R.id.lin_bottom);
		lin_bottom.setVisibility(View.GONE);

		// 根据id找控件
		findViewbyId();

		// 初始化数据
		initData();

		// 下拉刷新的监听器
		pullToRefreshListener();
	}

	/**
	 * 下拉刷新的监听器
	 * */
	private void pullToRefreshListener() {
		chapter_folder_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pull-down rebuilds all rows in DataChapterFolderRunnable, which also
						// ends the refresh animation; pull-up does nothing.
						Utils.executeTask(new DataChapterFolderRunnable());
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("LiveFloderFragment", "--Chapter--onResume--");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("LiveFloderFragment", "--Chapter--onPause--");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 * */
	private void initData() {
		
		// The list must exist before the adapter is attached, because getCount and getView read
		// this field.
		mListChapterFolder = new ArrayList<ChapterFolderInfo>();
		
		mLiveAdapter = new LiveAdapter();//创建适配器
		chapter_folder_list.setAdapter(mLiveAdapter);//listview适配器
		
		// The first fill runs synchronously here, so the list has rows before any pull-down.
		notifySetDataChapterFolder();//刷新数据显示在界面上
	}

	/**
	 * 根据id找控件
	 * */
	private void findViewbyId() {
		chapter_folder_list = (MyPullToRefreshListView) mainView
				.findViewById(R.id.chapter_folder_list);
		mDiskSpace = (TextView) mainView.findViewById(R.id.disk_space);// 显示卡的容量
		mProgressBar = (ProgressBar) mainView.findViewById(R.id.progress);// 显示磁盘容量的进度条
		mHashMap = new HashMap<String, ViewHolder>();
	}

	/**
	 * 获取数据和刷新数据,显示在界面上
	 * */
	private void notifySetDataChapterFolder() {
		// Refilled in place so the adapter keeps reading the same list instance.
		mListChapterFolder.clear();
		mListChapterFolder.addAll(getChapterListChapterFolder());//存放分类数据
		mLiveAdapter.notifyDataSetChanged();
		showContentView(true);// 显示隐藏内容界面
		// No rows shows the personal_empty placeholder and hides the list; any row reverses that.
		if (mListChapterFolder == null || mListChapterFolder.size() == 0) {
			mainView.findViewById(R.id.personal_empty).setVisibility(
					View.VISIBLE);
			chapter_folder_list.setVisibility(View.GONE);
		} else {
			mainView.findViewById(R.id.personal_empty).setVisibility(View.GONE);
			chapter_folder_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获得章节课date
	 * */
	private List<ChapterFolderInfo> getChapterListChapterFolder() {
		// The same records are scanned twice: once for the in-progress row, then once per exam
		// subject in getChapterInfo.
		List<DownloadInfo> downloadInfos = DataSetHandout.getDownloadInfos();
		
		List<ChapterFolderInfo> listCache=new ArrayList<ChapterFolderInfo>();

			// When the sliding-menu exam list is null no rows are built at all, even for records
			// still downloading, so the empty placeholder shows.
			if (StaticMemberUtils.getSlidingMenuExamList() != null) {
				
				ChapterFolderInfo chapterFolderInfo=new ChapterFolderInfo();
				chapterFolderInfo.setChapterName("正在下载");//正在下载的课名
				chapterFolderInfo.setDownLoadState(DOWNLOADING);//通过状态判断是否是正在下载块
				// -1 is the value both getView and the click handler test to recognise this row.
				chapterFolderInfo.setSubjectId(-1);//所属课程的id
				float chapterFolderSize=0;
				int fileNume=0;
				// Example: records with status 200 and size 2.5, status 100 and size 1.0, and
				// status 400 and size 4.0 give this row size 3.5, two files and the progress of
				// the status-200 record.
				for (DownloadInfo downloadInfo : downloadInfos) {
					if(downloadInfo.getStatus() != 400){// 400: 已下载完成
						Log.v("chapterFolderSize", "downloadInfo.getChapterSize() :: "+downloadInfo.getChapterSize());
						chapterFolderSize=chapterFolderSize+downloadInfo.getChapterSize();
						fileNume++;
						// With several status-200 records, the last one in list order sets the
						// progress.
						if(downloadInfo.getStatus() == 200){//正在下载的，设置进度
							chapterFolderInfo.setProgress(downloadInfo.getProgress());
						}

					}
				}
				chapterFolderInfo.setFileLeng(chapterFolderSize);//该分类的size
				chapterFolderInfo.setFileNume(fileNume);//该分类共有几个文件
				// With no unfinished records the in-progress row is left out, so subject rows
				// start the list.
				if(chapterFolderInfo.getFileNume()!=0){
					listCache.add(chapterFolderInfo);
				}
				
				/**
				 * 将不同分类的数据分开
				 * */
				for (int i = 0; i < StaticMemberUtils.getSlidingMenuExamList()
						.size(); i++) {
					ExamSubject examSubject=StaticMemberUtils.getSlidingMenuExamList().get(i);
					ChapterFolderInfo chapterFolder=getChapterInfo(downloadInfos,examSubject);
					if(chapterFolder.getFileNume()!=0){
						listCache.add(chapterFolder);
					}
				}

			}
		
		return listCache;
	}
	/**
	 * 将不同分类数据分开，计算大小
	 * 
	 * */
	private ChapterFolderInfo getChapterInfo(List<DownloadInfo> downloadInfos, ExamSubject examSubject) {
		
		ChapterFolderInfo chapterFolderInfo=new ChapterFolderInfo();
		chapterFolderInfo.setChapterName(examSubject.getExamName());//分类的课名
		chapterFolderInfo.setDownLoadState(DOWNLOADED);//通过状态判断是否是正在下载块
		chapterFolderInfo.setSubjectId(examSubject.getSubjectID());//所属课程的id
		float chapterFolderSize=0;
		int fileNume=0;
		for (DownloadInfo downloadInfo : downloadInfos) {
			// Only records of this subject with status 400 count; sizes are summed as float in
			// whatever unit getChapterSize returns.
			if(downloadInfo.getSubjectId() == examSubject.getSubjectID() && downloadInfo.getStatus() == 400){
				chapterFolderSize=chapterFolderSize+downloadInfo.getChapterSize();
				fileNume++;
			}
		}
		chapterFolderInfo.setFileLeng(chapterFolderSize);//该分类的size
		chapterFolderInfo.setFileNume(fileNume);//该分类共有几个文件
		return chapterFolderInfo;
	}

	public class LiveAdapter extends BaseAdapter {

		public LiveAdapter() {
		}

		@Override
		public int getCount() {
			return mListChapterFolder == null ? 0 : mListChapterFolder.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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
				viewHolder.mIvFloder = (ColorImageView) convertView
						.findViewById(R.id.iv_floder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Captured as final so the click listener made below opens the row it was bound with.
			final ChapterFolderInfo chapterFolderInfo = mListChapterFolder.get(position);//得到课程分类数据
			mHashMap.put(chapterFolderInfo.getSubjectId() + "", viewHolder);
			viewHolder.mTvName.setText(chapterFolderInfo.getChapterName());
			viewHolder.mTvSize.setText(ParamsUtil.byteToKb(chapterFolderInfo.getFileLeng()*1024.0) + " K");
			viewHolder.mTvStateName.setText(chapterFolderInfo.getFileNume() + "个文件");
			// Both branches set colour, progress visibility and icon, so a recycled view never
			// keeps the other kind of row's look.
			if(chapterFolderInfo.getSubjectId()==-1){//若是正在下载的数据，按下载状态设置图标
				viewHolder.mTvName.setColorResource(R.attr.new_wenzi_hong);
				viewHolder.mProgress.setVisibility(View.VISIBLE);
				viewHolder.mProgress.setProgress(chapterFolderInfo.getProgress());
				viewHolder.mIvFloder.setImageRes(R.attr.new_vod_downing);
			}else{
				viewHolder.mTvName.setColorResource(R.attr.new_wenzi_shen);
				viewHolder.mProgress.setVisibility(View.GONE);
				viewHolder.mIvFloder.setImageRes(R.attr.new_vod_down_over);
			}
			
			//跳转到ChapterDownloadActivity界面
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new listener is set on every bind, replacing the one left on a recycled
					// view.
					Intent intent = new Intent(getActivity(),
							ChapterDownloadActivity.class);
					// The in-progress row gets a fixed title instead of its name; its subject id
					// -1 is still passed on.
					if(chapterFolderInfo.getSubjectId()==-1){
						intent.putExtra("TittleName", "章节课下载管理");//课程名
					}else{
						intent.putExtra("TittleName", chapterFolderInfo.getChapterName());//课程名
					}
					intent.putExtra("currentTag", 1);
					intent.putExtra("SubjectId", chapterFolderInfo.getSubjectId());//章节课所属课程的id
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}

	class ViewHolder {
		TextView mTvSize;
		ColorTextView mTvName;
		TextView mTvStateName;
		ColorImageView mIvFloder;
		ProgressBar mProgress;
	}
	
	/**
	 * The rows are worked out in run(), while the adapter's list, onRefreshComplete, the
	 * empty-view toggle and notifyDataSetChanged are changed on the UI thread, where the list
	 * view reads them.
	 */
	class DataChapterFolderRunnable implements Runnable {

		@Override
		public void run() {
			// Rows are rebuilt off the UI thread, reading DataSetHandout and StaticMemberUtils
			// from there.
			final List<ChapterFolderInfo> listCache = getChapterListChapterFolder();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListChapterFolder.clear();
					mListChapterFolder.addAll(listCache);
					// Ends the pull animation before the empty-view toggle and the adapter
					// refresh.
					chapter_folder_list.onRefreshComplete();
					if (mListChapterFolder == null
							|| mListChapterFolder.size() == 0) {
						mainView.findViewById(R.id.personal_empty)
								.setVisibility(View.VISIBLE);
						chapter_folder_list.setVisibility(View.GONE);
					} else {
						mainView.findViewById(R.id.personal_empty)
								.setVisibility(View.GONE);
						chapter_folder_list.setVisibility(View.VISIBLE);
					}
					mLiveAdapter.notifyDataSetChanged();
				}
			});
		}
	}

}
