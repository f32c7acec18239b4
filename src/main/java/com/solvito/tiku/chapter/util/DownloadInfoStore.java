/*
 * Guards the map with the store's own lock on every access. getAll hands out a copy, so callers
 * can loop over it while a service adds entries.
 */
package com.solvito.tiku.chapter.util;

import com.solvito.tiku.chapter.download.DownloadInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Download entries by key, in the order they were added, kept in memory for the app's run; the
 * screens read them on the main thread while the download services update them.
 */
class DownloadInfoStore {
	/** What getState gives for a key with no entry: no status. */
	static final int NO_STATUS = -1;

	private final Map<String, DownloadInfo> infos = new LinkedHashMap<String, DownloadInfo>();

	synchronized void add(String key, DownloadInfo info) {
		infos.put(key, info);
	}

	synchronized DownloadInfo get(String key) {
		return infos.get(key);
	}

	/**
	 * Needs no lock of its own: get takes the lock, and the status read after it is a volatile
	 * field of the entry.
	 */
	int getState(String key) {
		DownloadInfo info = get(key);
		return info == null ? NO_STATUS : info.getStatus();
	}

	synchronized List<DownloadInfo> getAll() {
		// The copy holds the same DownloadInfo objects, so their live status still shows through
		// it.
		return new ArrayList<DownloadInfo>(infos.values());
	}
}
