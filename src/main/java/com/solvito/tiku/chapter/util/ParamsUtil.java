/*
 * Divides by 1024 once for KB and twice for MB: 1536 bytes gives "1.50" KB.
 */
package com.solvito.tiku.chapter.util;

import java.text.DecimalFormat;

/** Byte counts shown in KB and MB, with two decimals. */
public class ParamsUtil {

	public static String byteToKb(double bytes) {
		return new DecimalFormat("0.00").format(bytes / 1024);
	}

	public static String byteToM(double bytes) {
		return new DecimalFormat("0.00").format(bytes / 1024 / 1024);
	}
}
