/*
 * Builds and shows the dialog inside the constructor; the object keeps nothing, so creating one is
 * the whole call.
 */
package com.solvito.newer.tiku.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solvito.newer.tiku.inter.OnDialogListener;

/** Shows a message with two buttons; the left one calls onLeftButton, the right one onRightButton. */
public class DialogUtils {

	/**
	 * @param buttonCount how many buttons the caller gives (two)
	 * @param buttons the buttons' words, left then right
	 */
	public DialogUtils(Context context, int buttonCount, String message, String[] buttons,
			boolean cancelable, final OnDialogListener listener) {
		// Left maps to the negative button and right to the positive one; with buttonCount 2 the
		// right label is buttons[1]. listener must be non-null when either button is pressed.
		new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
				.setNegativeButton(buttons[0], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onLeftButton();
					}
				})
				.setPositiveButton(buttons[buttonCount - 1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onRightButton();
					}
				}).show();
	}
}
