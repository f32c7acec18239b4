/*
 * Stand-in for the status list of the recording downloader in the vendor's live-lesson SDK, which
 * no registry serves. The numbers are this stand-in's own; none of them is 100.
 */
package com.gensee.download;

public enum VodDownLoadStatus {
	START(1), BEGIN(2), WAIT(3), DENY(4), FINISH(5), STOP(6), FAILED(7);

	private final int status;

	VodDownLoadStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
