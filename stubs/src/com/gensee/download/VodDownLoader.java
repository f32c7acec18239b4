/*
 * Stand-in for the recording downloader of the vendor's live-lesson SDK, which no registry serves.
 * It fetches the recording server's address (the app's string setting gensee_vod_url) + a
 * recording's id over HTTP, one recording at a time on its own thread, into a folder (by default
 * GSVod/ on external storage) as a file named by the id. It keeps each entry's status, percent and
 * length in memory and reports prepare, start, position, finish, stop and error to its listener
 * from that thread.
 */
package com.gensee.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodDownLoader {
	private static final int START = VodDownLoadStatus.START.getStatus();
	private static final int BEGIN = VodDownLoadStatus.BEGIN.getStatus();
	private static final int WAIT = VodDownLoadStatus.WAIT.getStatus();
	private static final int STOP = VodDownLoadStatus.STOP.getStatus();
	private static final int FAILED = VodDownLoadStatus.FAILED.getStatus();

	public interface OnDownloadListener {
		void onDLPrepare(String downLoadId);

		void onDLStart(String downLoadId);

		void onDLPosition(String downLoadId, int nPercent);

		void onDLFinish(String downLoadId, String localPath);

		void onDLStop(String downLoadId);

		/** errorCode: 1, the fetch failed. */
		void onDLError(String downLoadId, int errorCode);
	}

	private final OnDownloadListener listener;
	private final String serverUrl;
	private final File folder;
	private final List<VodDownLoadEntity> entities = new ArrayList<VodDownLoadEntity>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private VodDownLoadEntity current;
	private boolean autoDownloadNext;

	private VodDownLoader(Context context, OnDownloadListener listener, String folder) {
		this.listener = listener;
		this.serverUrl = context.getString(context.getResources().getIdentifier("gensee_vod_url",
				"string", context.getPackageName()));
		this.folder = folder != null ? new File(folder)
				: new File(Environment.getExternalStorageDirectory(), "GSVod");
	}

	/** A downloader that saves into folder, or into GSVod/ on external storage when it is null. */
	public static VodDownLoader instance(Context context, OnDownloadListener listener, String folder) {
		return new VodDownLoader(context, listener, folder);
	}

	/** Whether the next waiting recording starts when one ends. */
	public synchronized void setAutoDownloadNext(boolean autoDownloadNext) {
		this.autoDownloadNext = autoDownloadNext;
	}

	public synchronized List<VodDownLoadEntity> getDownloadList() {
		return new ArrayList<VodDownLoadEntity>(entities);
	}

	/**
	 * Queues a recording, or again one that stopped or failed; it starts at once when none is
	 * downloading. Returns 0, 5 for an empty id, or 1 for one already in the list otherwise.
	 */
	public synchronized int download(String downLoadId) {
		if (downLoadId == null || downLoadId.isEmpty()) {
			return 5;
		}
		VodDownLoadEntity entity = find(downLoadId);
		if (entity == null) {
			entity = new VodDownLoadEntity(downLoadId);
			entities.add(entity);
		} else if (entity.nStatus == STOP || entity.nStatus == FAILED) {
			entity.nStatus = WAIT;
		} else {
			return 1;
		}
		if (current == null) {
			begin(entity);
		}
		return 0;
	}

	/** Stops a waiting or downloading recording; the listener hears onDLStop. */
	public void stop(String downLoadId) {
		VodDownLoadEntity entity;
		synchronized (this) {
			entity = find(downLoadId);
			if (entity == null || (entity.nStatus != WAIT && entity != current)) {
				return;
			}
			entity.nStatus = STOP;
		}
		if (entity != current) {
			listener.onDLStop(downLoadId);
		}
	}

	/** Takes the recordings out of the list and removes their files, without telling the listener. */
	public synchronized void delete(List<String> downLoadIds) {
		for (String id : downLoadIds) {
			VodDownLoadEntity entity = find(id);
			if (entity != null) {
				entity.nStatus = STOP;
				entities.remove(entity);
				new File(folder, id).delete();
			}
		}
	}

	/** Ends the downloader: the list is emptied and a running fetch ends without a report. */
	public synchronized void release() {
		for (VodDownLoadEntity entity : entities) {
			entity.nStatus = STOP;
		}
		entities.clear();
		worker.shutdown();
	}

	private VodDownLoadEntity find(String downLoadId) {
		for (VodDownLoadEntity entity : entities) {
			if (entity.getDownLoadId().equals(downLoadId)) {
				return entity;
			}
		}
		return null;
	}

	private void begin(final VodDownLoadEntity entity) {
		current = entity;
		entity.nStatus = BEGIN;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				fetch(entity);
				synchronized (VodDownLoader.this) {
					current = null;
					for (VodDownLoadEntity next : entities) {
						if (autoDownloadNext && next.nStatus == WAIT) {
							begin(next);
							break;
						}
					}
				}
			}
		});
	}

	private void fetch(VodDownLoadEntity entity) {
		String id = entity.getDownLoadId();
		File file = new File(folder, id);
		listener.onDLPrepare(id);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + id).openConnection();
			InputStream in = connection.getInputStream();
			folder.mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				entity.nLength = connection.getContentLengthLong();
				synchronized (this) {
					if (entity.nStatus == BEGIN) {
						entity.nStatus = START;
					}
				}
				if (entity.nStatus == START) {
					listener.onDLStart(id);
				}
				byte[] buffer = new byte[8192];
				long done = 0;
				for (int n; entity.nStatus != STOP && (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					int percent = entity.nLength > 0 ? (int) (done * 100 / entity.nLength) : 0;
					if (percent != entity.nPercent) {
						entity.nPercent = percent;
						listener.onDLPosition(id, percent);
					}
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			entity.nStatus = FAILED;
			listener.onDLError(id, 1);
			return;
		}
		if (entity.nStatus != STOP) {
			entity.nStatus = VodDownLoadStatus.FINISH.getStatus();
			entity.nPercent = 100;
			listener.onDLFinish(id, file.getPath());
		} else if (getDownloadList().contains(entity)) {
			listener.onDLStop(id);
		} else {
			file.delete();
		}
	}
}
