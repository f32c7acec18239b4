/*
 * A mutable row holder filled through setters, with no constructor arguments; every field is zero
 * or null until its setter runs, and nothing here checks that the counts agree with each other.
 */
package com.solvito.tiku.info;

/** One row of the handout folders: a subject's finished handouts, or the ones downloading. */
public class ChapterFolderInfo {
	private String chapterName;
	private int downLoadState;
	private int subjectId;
	private int progress;
	/**
	 * A float, so fractions of a kilobyte are kept.
	 */
	private float fileLeng;
	private int fileNume;

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setDownLoadState(int downLoadState) {
		this.downLoadState = downLoadState;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/** The folder's size in KB. */
	public float getFileLeng() {
		return fileLeng;
	}

	public void setFileLeng(float fileLeng) {
		this.fileLeng = fileLeng;
	}

	public int getFileNume() {
		return fileNume;
	}

	public void setFileNume(int fileNume) {
		this.fileNume = fileNume;
	}
}
