/*
 * An immutable pair that DownloadManagerActivity builds from the parallel subject id and name
 * resource arrays.
 */
package com.solvito.newer.tiku.bean;

/** One exam subject of the exam list: its id and name. */
public class ExamSubject {
	private final int subjectID;
	private final String examName;

	public ExamSubject(int subjectID, String examName) {
		this.subjectID = subjectID;
		this.examName = examName;
	}

	public int getSubjectID() {
		return subjectID;
	}

	public String getExamName() {
		return examName;
	}
}
