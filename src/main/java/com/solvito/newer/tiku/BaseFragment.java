/*
 * Stacks a subclass's content under a loading spinner and an empty-message view in one frame, and
 * gives the subclass three switches over which layer is seen. setContentView must come before
 * super.onCreateView, since the frame adds whatever contentView holds at that moment. The
 * first-visible hook is driven from both onResume and onHiddenChanged, so it fires whether the
 * fragment appears by resuming or by being shown after a hide.
 */
package com.solvito.newer.tiku;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Base of the download screens' fragments. A subclass inflates its own view, hands it to
 * setContentView and returns super.onCreateView: a frame that holds that content view, a loading
 * view and an empty view with a message. Until showContentView(true) only the loading view shows.
 * onFirstUserVisible runs once, the first time the fragment is resumed and not hidden.
 */
public class BaseFragment extends Fragment {
	private View contentView;
	private ProgressBar loadingView;
	private TextView emptyView;
	/**
	 * Set once and never cleared, so onFirstUserVisible runs at most once per fragment instance.
	 */
	private boolean firstVisibleDone;

	public void setContentView(View view) {
		contentView = view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		loadingView = new ProgressBar(getActivity());
		emptyView = new TextView(getActivity());
		emptyView.setGravity(Gravity.CENTER);
		// Added first, so the loading and empty views, added after it, draw on top of it.
		frame.addView(contentView);
		frame.addView(loadingView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		frame.addView(emptyView);
		// Starting state: content and empty view gone, and the new ProgressBar left visible.
		showContentView(false);
		showHideEmpty(false, null, null);
		return frame;
	}

	/** Shows or hides the content; showing it ends the loading view. */
	public void showContentView(boolean show) {
		contentView.setVisibility(show ? View.VISIBLE : View.GONE);
		// Hiding the content leaves the loading view as it was; only showing it turns loading off.
		if (show) {
			showHideLoading(false);
		}
	}

	public void showHideLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Shows or hides the empty view with its message; a click on it goes to onClick, if any. */
	public void showHideEmpty(boolean show, String message, View.OnClickListener onClick) {
		// A null message and null listener, as onCreateView passes, clear any earlier text and
		// click handler.
		emptyView.setText(message);
		emptyView.setOnClickListener(onClick);
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		checkFirstUserVisible();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		checkFirstUserVisible();
	}

	private void checkFirstUserVisible() {
		// isResumed alone is not enough: a fragment added hidden, as TabsActivity adds its second
		// tab, resumes while hidden and must wait for onHiddenChanged(false).
		if (!firstVisibleDone && isResumed() && !isHidden()) {
			firstVisibleDone = true;
			onFirstUserVisible();
		}
	}

	/** Called once, when the fragment is first shown to the user. */
	public void onFirstUserVisible() {
	}
}
