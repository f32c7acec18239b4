/*
 * Looks up one theme attribute per call and applies it at once, so text colour or right-hand
 * drawable track the theme of the view's context at that moment.
 */
package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose colour and right-hand drawable come from theme attributes. */
public class ColorTextView extends TextView {

	public ColorTextView(Context context) {
		super(context);
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the text colour that the current theme gives attr. */
	public void setColorResource(int attr) {
		TypedArray a = getContext().obtainStyledAttributes(new int[] { attr });
		// If the theme gives no colour for attr, the current text colour stays.
		setTextColor(a.getColor(0, getCurrentTextColor()));
		a.recycle();
	}

	/** Puts the drawable that the current theme gives attr on the right of the text. */
	public void setDrawRight(int attr) {
		TypedArray a = getContext().obtainStyledAttributes(new int[] { attr });
		// Sets all four compound drawables, so any left, top or bottom drawable is cleared.
		setCompoundDrawablesWithIntrinsicBounds(null, null, a.getDrawable(0), null);
		a.recycle();
	}
}
