/*
 * A serializable record of one recording's download state; the downloader sends a list of them,
 * and the tests read downloadId and status.
 */
package com.solvito.tiku.live.vod;

import java.io.Serializable;

/** One recording of the downloader's list, as LiveDownloadService broadcasts it. */
public class VodDownEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int status;
	public String vodSubject;
	public int percent;
	public String downloadId;
	public long length;
}
