/*
 * Each start runs onHandleIntent on the IntentService worker thread: it resolves the entry,
 * address and file through the subclass hooks, streams the body into the file while updating the
 * DownloadInfo, then sets the final status and broadcasts. The entry is the same object the
 * screens read from the data sets, so its volatile fields carry progress to them without a lock.
 */
package com.solvito.tiku.chapter.download;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the chapter file that each start names, one at a time off the main thread, into the
 * app's external files folder, and keeps its DownloadInfo up to date: 200 with progress while the
 * file comes, then 400, or FAILED when the fetch fails. Then it sends ACTION_FINISH with the
 * "flag" of its kind (0 video, 1 handout), which VIPDownloadActivity listens for.
 */
public abstract class DownloadFileService extends IntentService {
	public static final String ACTION_FINISH = "chapter.chapter.finish";
	/** The status of a failed download: neither 200 nor 400. */
	public static final int FAILED = 300;

	private final int flag;

	DownloadFileService(String name, int flag) {
		super(name);
		this.flag = flag;
	}

	abstract DownloadInfo getDownloadInfo(Intent intent);

	abstract String getUrl(Intent intent);

	abstract File getFile(Intent intent);

	/** A byte count as the progress text shows it, with its unit. */
	abstract String sizeText(double bytes);

	@Override
	protected void onHandleIntent(Intent intent) {
		DownloadInfo info = getDownloadInfo(intent);
		try {
			fetch(getUrl(intent), getFile(intent), info);
			// Reached only when fetch returned, that is, after the whole body was written; an
			// IOException at any step skips it.
			info.setStatus(400);
		} catch (IOException e) {
			Log.w("DownloadFileService", "download failed: " + getUrl(intent), e);
			info.setStatus(FAILED);
		}
		// Sent on success and on failure alike, so listeners redraw either way.
		Intent finish = new Intent(ACTION_FINISH);
		finish.putExtra("flag", flag);
		sendBroadcast(finish);
	}

	private void fetch(String url, File file, DownloadInfo info) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			long length = connection.getContentLengthLong();
			// With no Content-Length header the length is -1, and the total falls back to the
			// entry's size in KB times 1024: 30 KB gives 30720 bytes.
			long total = length >= 0 ? length : (long) (info.getChapterSize() * 1024);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			// Set only once the connection answered and the file opened, so a failure before that
			// never shows as downloading.
			info.setStatus(200);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					// Percent uses long math before the cast: 15360 of 30720 bytes gives 50. A
					// total of 0 keeps it at 0 instead of dividing by zero.
					info.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
					info.setProgressText(sizeText(done) + " / " + sizeText(total));
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
