/*
 * Static helpers the app shares: a background executor, receiver registration limited to the app's
 * own broadcasts, full-width to half-width text conversion, byte-size formatting, free storage,
 * and the state of the active network. The executor's thread pool is the only state the class
 * holds.
 */
package com.solvito.tiku.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
	/**
	 * A cached pool reuses idle threads and creates new ones when none is free, with no upper
	 * bound on how many.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** Runs task on a background thread. */
	public static void executeTask(Runnable task) {
		executor.execute(task);
	}

	/** Registers receiver for this app's own broadcasts: not exported, and before Android 13 behind a signature permission. */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// API 33 is Android 13. Below it, the permission name is built from the package name, so
		// it matches whatever package the app is installed under.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.BROADCAST", null);
		}
	}

	/** Full-width characters to half-width: the ideographic space to a space, U+FF01..U+FF5E to ASCII. */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// 0xFEE0 is the fixed distance between the two blocks: U+FF21, the full-width A,
				// minus 0xFEE0 is U+0041, 'A'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/** A byte count in B, K, M or G, with up to two decimals. */
	public static String blockSizeFormat(long bytes) {
		DecimalFormat format = new DecimalFormat("#.##");
		// Each tier divides by 1024 once more, and #.## drops trailing zeros: 1536 bytes gives
		// 1.5K, and 3072 gives 3K.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024L * 1024) {
			return format.format(bytes / 1024.0) + "K";
		} else if (bytes < 1024L * 1024 * 1024) {
			return format.format(bytes / 1024.0 / 1024) + "M";
		}
		return format.format(bytes / 1024.0 / 1024 / 1024) + "G";
	}

	/** Free bytes of external storage. */
	public static long getAvailSdcardDir() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/** The active network's type name ("WIFI" on Wi-Fi, "MOBILE" on mobile data), "" for none. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? "" : info.getTypeName();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
