/*
 * Turns one JSON array into DownloadInfo entries with progress 0, empty progress text, status 0
 * and time 0. One bad item, such as a video with no videoId, makes the whole call return null, not
 * a partial list.
 */
package com.solvito.tiku.json;

import com.solvito.tiku.chapter.download.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a VIP course's download list: a JSON array of objects named as DownloadInfo's fields,
 * videoId, name, chapterCourseId, handoutId, handoutURL, siteId, chapterSize (KB), parentSiteId
 * and subjectId. A video needs its videoId, a handout its handoutId; the others may be missing.
 */
public class VipVideoDownLoadParser {

	/** The list, or null when json is not such a list. */
	public static ArrayList<DownloadInfo> ParserVipVideoList(String json, boolean isVideo) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// getString throws when the key is missing, and that turns the whole result into
				// null; optString gives an empty string instead.
				String videoId = isVideo ? item.getString("videoId") : item.optString("videoId");
				int handoutId = isVideo ? item.optInt("handoutId") : item.getInt("handoutId");
				list.add(new DownloadInfo(videoId, 0, "", 0, item.optString("name"),
						item.optInt("chapterCourseId"), handoutId, item.optString("handoutURL"),
						item.optInt("siteId"), (float) item.optDouble("chapterSize", 0),
						item.optInt("parentSiteId"), item.optInt("subjectId"), 0));
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
