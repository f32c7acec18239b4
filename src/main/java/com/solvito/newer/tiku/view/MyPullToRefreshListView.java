/*
 * Plugs ColorListView into the pull-to-refresh library as its refreshable view, pulled vertically.
 */
package com.solvito.newer.tiku.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.solvito.newer.tiku.colorUi.widget.ColorListView;

/** The pull-to-refresh library's adapter view over a ColorListView, pulled vertically. */
public class MyPullToRefreshListView extends PullToRefreshAdapterViewBase<ColorListView> {

	public MyPullToRefreshListView(Context context) {
		super(context);
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ColorListView createRefreshableView(Context context, AttributeSet attrs) {
		ColorListView listView = new ColorListView(context, attrs);
		// Gives the inner list the platform's list id, so code that looks up android.R.id.list
		// finds this view.
		listView.setId(android.R.id.list);
		return listView;
	}
}
