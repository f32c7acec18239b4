/*
 * Builds the exam subject list from two parallel resource arrays and hands it to StaticMemberUtils
 * before setTabs adds the two tab fragments.
 */
package com.solvito.newer.tiku;

import android.os.Bundle;

import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.newer.tiku.chapter_fragment.HandoutFolderFragment;
import com.solvito.newer.tiku.chapter_fragment.LiveFloderFragment;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.wantiku.R;

import java.util.ArrayList;
import java.util.List;

/** The launcher: the chapter handout folders and the live lesson folders, a tab each. */
public class DownloadManagerActivity extends TabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int[] ids = getResources().getIntArray(R.array.exam_subject_ids);
		String[] names = getResources().getStringArray(R.array.exam_subject_names);
		List<ExamSubject> examSubjects = new ArrayList<ExamSubject>();
		// Pairs ids and names by index; the names array must be at least as long as the ids array,
		// or names[i] throws.
		for (int i = 0; i < ids.length; i++) {
			examSubjects.add(new ExamSubject(ids[i], names[i]));
		}
		StaticMemberUtils.setSlidingMenuExamList(examSubjects);
		setTabs(R.string.tab_chapter, new HandoutFolderFragment(),
				R.string.tab_live, new LiveFloderFragment());
	}
}
