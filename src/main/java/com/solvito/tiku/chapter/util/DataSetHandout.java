/*
 * A static front over one DownloadInfoStore, keyed by the string form of each entry's handout id;
 * the screens and DownloadHandoutService share it for the whole process.
 */
package com.solvito.tiku.chapter.util;

import com.solvito.tiku.chapter.download.DownloadInfo;

import java.util.List;

/** The handouts queued for download in this run, by handout id. */
public class DataSetHandout {
	private static final DownloadInfoStore store = new DownloadInfoStore();

	public static void addDownloadInfo(DownloadInfo info) {
		// A second entry with the same handout id replaces the first but keeps the first one's
		// place in the order.
		store.add(info.getHandoutId(), info);
	}

	public static boolean hasDownloadInfo(String handoutId) {
		return store.get(handoutId) != null;
	}

	public static DownloadInfo getDownloadInfo(String handoutId) {
		return store.get(handoutId);
	}

	/** The entry's status, or -1 when there is none. */
	public static int getDownloadStateById(String handoutId) {
		return store.getState(handoutId);
	}

	public static List<DownloadInfo> getDownloadInfos() {
		return store.getAll();
	}
}
