/*
 * Plain public fields with no logic; every value, numbers included, is a string, to match the text
 * columns that DatabaseUtil creates.
 */
package com.solvito.tiku.json;

/**
 * A queued live lesson recording as DatabaseUtil stores it. status is the downloader's status
 * number as text ("" for none); size is in bytes; parentId and parentName name its folder.
 */
public class LiveVod {
	public String vodId;
	public String status;
	public String localPath;
	public String parentId;
	public String parentName;
	public String size;
}
