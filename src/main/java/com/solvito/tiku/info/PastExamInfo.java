/*
 * An immutable record of one past paper, built once through its constructor with its counts
 * already worked out; after that it only answers getters.
 */
package com.solvito.tiku.info;

/** A past exam paper and the user's attempts at it. */
public class PastExamInfo {
	private final String paperName;
	private final int isNew;
	/**
	 * Kept as the text it was given, not parsed to a number.
	 */
	private final String difficultyFactor;
	private final int examUserCount;
	private final int finishCount;
	private final int unFinishCount;

	public PastExamInfo(String paperName, int isNew, String difficultyFactor, int examUserCount,
			int finishCount, int unFinishCount) {
		this.paperName = paperName;
		// An int flag rather than a boolean, so callers compare it with 1.
		this.isNew = isNew;
		this.difficultyFactor = difficultyFactor;
		this.examUserCount = examUserCount;
		this.finishCount = finishCount;
		this.unFinishCount = unFinishCount;
	}

	public String getPaperName() {
		return paperName;
	}

	/** 1 for a new paper. */
	public int getIsNew() {
		return isNew;
	}

	public String getDifficultyFactor() {
		return difficultyFactor;
	}

	/** How many users have done the paper. */
	public int getExamUserCount() {
		return examUserCount;
	}

	/** The user's finished attempts. */
	public int getFinishCount() {
		return finishCount;
	}

	/** The user's unfinished attempts. */
	public int getUnFinishCount() {
		return unFinishCount;
	}
}
