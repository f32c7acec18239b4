/*
 * Fills DownloadFileService's hooks for handouts: the entry comes from DataSetHandout, the address
 * straight from the downloadUrl extra, and the file is named by handoutId under the app's external
 * handout folder.
 */
package com.solvito.tiku.chapter.download;

import android.content.Intent;

import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.ParamsUtil;

import java.io.File;

/** Downloads the handout of the extras handoutId and downloadUrl; its finish notice has flag 1. */
public class DownloadHandoutService extends DownloadFileService {

	public DownloadHandoutService() {
		super("DownloadHandoutService", 1);
	}

	@Override
	DownloadInfo getDownloadInfo(Intent intent) {
		return DataSetHandout.getDownloadInfo(intent.getStringExtra("handoutId"));
	}

	@Override
	String getUrl(Intent intent) {
		return intent.getStringExtra("downloadUrl");
	}

	@Override
	File getFile(Intent intent) {
		return new File(getExternalFilesDir("handout"), intent.getStringExtra("handoutId"));
	}

	@Override
	String sizeText(double bytes) {
		// Progress text in kilobytes: 12288 bytes shows as "12.00 K".
		return ParamsUtil.byteToKb(bytes) + " K";
	}
}
