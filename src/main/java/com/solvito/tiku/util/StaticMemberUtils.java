/*
 * Holds one static exam subject list for the whole process: the setter replaces the reference, and
 * every getter call returns that same list.
 */
package com.solvito.tiku.util;

import com.solvito.newer.tiku.bean.ExamSubject;

import java.util.List;

/** What the screens share for the app's run: the exam subject list, set by the launcher. */
public class StaticMemberUtils {
	private static List<ExamSubject> slidingMenuExamList;

	/** The exam subjects, or null before the launcher sets them. */
	public static List<ExamSubject> getSlidingMenuExamList() {
		return slidingMenuExamList;
	}

	public static void setSlidingMenuExamList(List<ExamSubject> examList) {
		slidingMenuExamList = examList;
	}
}
