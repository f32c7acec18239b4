/*
 * Only status, progress and progressText ever change; the rest are final and fixed by the
 * constructor, which VipVideoDownLoadParser calls with progress 0, empty text and status 0. The
 * three mutable fields are volatile, so each write is seen at once by other threads, but they are
 * written one at a time, so a reader can briefly see a new percent beside the old text.
 */
package com.solvito.tiku.chapter.download;

/**
 * One chapter video or handout of a VIP course and its download. Status: 100 queued,
 * 200 downloading, 400 done; the download services give any other number to a failed one.
 * Sizes are in KB. The services update status and progress from their worker thread.
 */
public class DownloadInfo {
	/**
	 * The key under which DataSetVadio keeps the entry.
	 */
	private final String videoId;
	private volatile int progress;
	private volatile String progressText;
	/**
	 * DownloadFileService writes 200 when the file opens, then 400 or FAILED.
	 */
	private volatile int status;
	private final String name;
	private final int chapterCourseId;
	/**
	 * Kept as an int; getHandoutId turns it into DataSetHandout's string key, so 57 becomes "57".
	 */
	private final int handoutId;
	private final String handoutURL;
	private final int siteId;
	/**
	 * In KB; DownloadFileService multiplies it by 1024 as the total when the server sends no
	 * length.
	 */
	private final float chapterSize;
	private final int parentSiteId;
	/**
	 * ChapterDownloadActivity matches finished handouts to a folder by this value.
	 */
	private final int subjectId;
	private final long time;

	public DownloadInfo(String videoId, int progress, String progressText, int status,
			String name, int chapterCourseId, int handoutId, String handoutURL, int siteId,
			float chapterSize, int parentSiteId, int subjectId, long time) {
		this.videoId = videoId;
		this.progress = progress;
		this.progressText = progressText;
		this.status = status;
		this.name = name;
		this.chapterCourseId = chapterCourseId;
		this.handoutId = handoutId;
		this.handoutURL = handoutURL;
		this.siteId = siteId;
		this.chapterSize = chapterSize;
		this.parentSiteId = parentSiteId;
		this.subjectId = subjectId;
		this.time = time;
	}

	public String getVideoId() {
		return videoId;
	}

	/** Percent done. */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/** Done and total size as text, such as "12.00 K / 30.00 K". */
	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public int getChapterCourseId() {
		return chapterCourseId;
	}

	/** The handout id as the key that DataSetHandout keeps it under. */
	public String getHandoutId() {
		return String.valueOf(handoutId);
	}

	public int getIntHandoutId() {
		return handoutId;
	}

	public String getHandoutURL() {
		return handoutURL;
	}

	public int getSiteId() {
		return siteId;
	}

	public float getChapterSize() {
		return chapterSize;
	}

	public int getParentSiteId() {
		return parentSiteId;
	}

	public int getSubjectId() {
		return subjectId;
	}
}
