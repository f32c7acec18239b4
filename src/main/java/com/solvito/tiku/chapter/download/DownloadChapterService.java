/*
 * Fills DownloadFileService's four hooks for videos: the entry comes from DataSetVadio, the
 * address from a format string resource with the videoId, and the file is named by videoId under
 * the app's external video folder.
 */
package com.solvito.tiku.chapter.download;

import android.content.Intent;

import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.ParamsUtil;
import com.solvito.wantiku.R;

import java.io.File;

/**
 * Downloads the video of the extra videoId from the video address setting; its finish notice
 * has flag 0.
 */
public class DownloadChapterService extends DownloadFileService {

	public DownloadChapterService() {
		super("DownloadChapterService", 0);
	}

	@Override
	DownloadInfo getDownloadInfo(Intent intent) {
		return DataSetVadio.getDownloadInfo(intent.getStringExtra("videoId"));
	}

	@Override
	String getUrl(Intent intent) {
		return String.format(getString(R.string.url_VipVideoDownLoad), intent.getStringExtra("videoId"));
	}

	@Override
	File getFile(Intent intent) {
		return new File(getExternalFilesDir("video"), intent.getStringExtra("videoId"));
	}

	@Override
	String sizeText(double bytes) {
		// Progress text in megabytes: 1572864 bytes gives "1.50 M".
		return ParamsUtil.byteToM(bytes) + " M";
	}
}
