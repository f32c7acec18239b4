/*
 * Stand-in for one entry of the recording downloader in the vendor's live-lesson SDK, which no
 * registry serves: a recording's id, status, percent done and length in bytes.
 */
package com.gensee.download;

public class VodDownLoadEntity {
	private final String downLoadId;
	volatile int nStatus = VodDownLoadStatus.WAIT.getStatus();
	volatile int nPercent;
	volatile long nLength;

	VodDownLoadEntity(String downLoadId) {
		this.downLoadId = downLoadId;
	}

	public String getDownLoadId() {
		return downLoadId;
	}

	public int getnStatus() {
		return nStatus;
	}

	public int getnPercent() {
		return nPercent;
	}

	public long getnLength() {
		return nLength;
	}

	/** The stand-in knows no titles: the recording's id. */
	public String getVodSubject() {
		return downLoadId;
	}

	/** The stand-in knows no titles: the recording's id. */
	public String getNickName() {
		return downLoadId;
	}
}
