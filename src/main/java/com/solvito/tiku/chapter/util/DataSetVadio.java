/*
 * Works like DataSetHandout but keys by video id in a store of its own, and DownloadChapterService
 * reads its entries from here.
 */
package com.solvito.tiku.chapter.util;

import com.solvito.tiku.chapter.download.DownloadInfo;

import java.util.List;

/** The videos queued for download in this run, by video id. */
public class DataSetVadio {
	private static final DownloadInfoStore store = new DownloadInfoStore();

	public static void addDownloadInfo(DownloadInfo info) {
		// Re-adding the same video id replaces the entry; getDownloadInfo then returns the new
		// object.
		store.add(info.getVideoId(), info);
	}

	public static boolean hasDownloadInfo(String videoId) {
		return store.get(videoId) != null;
	}

	public static DownloadInfo getDownloadInfo(String videoId) {
		return store.get(videoId);
	}

	/** The entry's status, or -1 when there is none. */
	public static int getDownloadStateById(String videoId) {
		return store.getState(videoId);
	}

	public static List<DownloadInfo> getDownloadInfos() {
		return store.getAll();
	}
}
