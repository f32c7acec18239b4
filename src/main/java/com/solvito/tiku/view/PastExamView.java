/*
 * Shows one past exam paper as a list row. The three-argument constructor inflates the row layout,
 * keeps its four text views and fills them from the PastExamInfo, and setpastExamInfo refills
 * those same views for another paper. The title is rendered as HTML, with an inline image for new
 * papers, and a marker shows the done state from the finished and unfinished counts.
 */
package com.solvito.tiku.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.tiku.info.PastExamInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.wantiku.R;

public class PastExamView extends LinearLayout {
	
	private Context mContext;
	private PastExamInfo mPastExamInfo;
	
	private TextView mTvTitle;
	private TextView mTextDifficulty;
	private TextView mTextUserCount;
	private TextView mCheckedTextDone;
	
	public PastExamView(Context context) {
		super(context);
	}
	public PastExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PastExamView(Context context,PastExamInfo pastExamInfo){
		super(context);
		this.mContext = context;
		this.mPastExamInfo = pastExamInfo;
		initView();
	}

	/**
	 * Reuses the views found by initView, so only a view built with the three-argument constructor
	 * can be refilled this way.
	 */
	public void setpastExamInfo(PastExamInfo pastExamInfo){
		this.mPastExamInfo = pastExamInfo;
		setUI();
	}
	private void initView() {
		removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(R.layout.new_adapter_simulation_item, null);
		mTvTitle = (TextView)view.findViewById(R.id.text_title);
		mTextDifficulty = (TextView)view.findViewById(R.id.text_difficulty);
		mTextUserCount = (TextView)view.findViewById(R.id.text_examusercount);
		mCheckedTextDone = (TextView)view.findViewById(R.id.checked_text_done);
		addView(view);
		setUI();
	}
	private void setUI(){
		int FinishCount = mPastExamInfo.getFinishCount();
		int UnFinishCount = mPastExamInfo.getUnFinishCount();
		String strDifficulty = String.format(mContext.getString(R.string.difficulty), mPastExamInfo.getDifficultyFactor());
		String strAlreadyDone= String.format(mContext.getString(R.string.already_done_number), FinishCount);
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// The img src holds a drawable resource id as decimal text, so it is parsed and
				// the drawable gets its intrinsic size as bounds; otherwise its bounds would be
				// empty.
				int id = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth()
						, drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		String str = "";
		if(1 == mPastExamInfo.getIsNew())
			str = "<img src='2130838747'/>";
		mTvTitle.setText(Html.fromHtml(Utils.ToDBC(str + mPastExamInfo.getPaperName()), imageGetter, null));
		mTextDifficulty.setText(strDifficulty);
		mTextUserCount.setText(mPastExamInfo.getExamUserCount()+"人已做");
		// Resets visibility first because setUI can rerun after an earlier call hid the marker.
		mCheckedTextDone.setVisibility(View.VISIBLE);
		// With no finished and no unfinished attempts, the marker is hidden but keeps its space.
		// Any unfinished attempt wins: finished 3 and unfinished 1 shows the not-done text, while
		// finished 3 and unfinished 0 shows the done count.
		if(0 == (FinishCount+UnFinishCount)){
			mCheckedTextDone.setVisibility(View.INVISIBLE);
		}else if(0 < UnFinishCount){
			mCheckedTextDone.setText(mContext.getString(R.string.not_done));
		}else{
			mCheckedTextDone.setText(strAlreadyDone);
		}
	}
}
