/*
 * Builds its rows once in onCreate from a snapshot of DataSetHandout, so progress made later does
 * not show until the screen is opened again.
 */
package com.solvito.tiku.chapter.download;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.wantiku.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One handout folder: the title of the extra TittleName, then the finished handouts of the
 * subject of the extra SubjectId, or with SubjectId -1 every handout not finished, each with its
 * name and progress text.
 */
public class ChapterDownloadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_folder);
		((TextView) findViewById(R.id.folder_title)).setText(getIntent().getStringExtra("TittleName"));
		int subjectId = getIntent().getIntExtra("SubjectId", -1);
		List<String> rows = new ArrayList<String>();
		for (DownloadInfo info : DataSetHandout.getDownloadInfos()) {
			// 400 is DownloadInfo's done status; queued, downloading and failed (300) handouts all
			// count as not finished.
			boolean finished = info.getStatus() == 400;
			// With SubjectId -1 the subject is ignored; otherwise only finished handouts of that
			// subject pass, so a finished handout of subject 3 shows for SubjectId 3 but not for
			// -1.
			if (subjectId == -1 ? !finished : finished && info.getSubjectId() == subjectId) {
				rows.add(info.getName() + "  " + info.getProgressText());
			}
		}
		((ListView) findViewById(R.id.folder_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}
}
