/*
 * Empty defaults let a caller override only the button it cares about.
 */
package com.solvito.newer.tiku.inter;

/** Hears DialogUtils' buttons; a caller overrides the ones it needs. */
public class OnDialogListener {

	public void onLeftButton() {
	}

	public void onRightButton() {
	}
}
