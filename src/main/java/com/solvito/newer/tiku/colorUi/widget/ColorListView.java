/*
 * A plain ListView under its own type, which MyPullToRefreshListView builds as its refreshable
 * view.
 */
package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list view of the themed screens. */
public class ColorListView extends ListView {

	public ColorListView(Context context) {
		super(context);
	}

	public ColorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
