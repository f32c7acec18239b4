/*
 * Thin wrappers that build a Toast with Toast.makeText and show it at once, from either a text or
 * a string resource id.
 */
package com.solvito.tiku.view;

import android.content.Context;
import android.widget.Toast;

/** A toast of a text or of a string resource. */
public class MyToast {

	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void show(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
