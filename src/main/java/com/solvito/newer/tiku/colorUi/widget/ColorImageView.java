/*
 * Resolves a theme attribute to a drawable at call time, so the image follows whichever theme the
 * view's context carries when setImageRes runs.
 */
package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose image comes from a theme attribute. */
public class ColorImageView extends ImageView {

	public ColorImageView(Context context) {
		super(context);
	}

	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the drawable that the current theme gives attr. */
	public void setImageRes(int attr) {
		TypedArray a = getContext().obtainStyledAttributes(new int[] { attr });
		setImageDrawable(a.getDrawable(0));
		// The TypedArray goes back to the pool once its one value is read.
		a.recycle();
	}
}
