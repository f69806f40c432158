package com.pellatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with one header row: pulled down far enough from the top and released, it shows
 * "refreshing" and calls the OnRefreshListener; onRefreshComplete hides the header again.
 */
public class RefreshListView extends ListView {

	public static final int RELEASE_TO_REFRESH = 0;
	public static final int PULL_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;
	public static final int LOADING = 4;

	/**
	 * The header moves one pixel for every RATIO pixels the finger moves.
	 */
	private static final int RATIO = 3;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private LinearLayout mHeader;
	private ProgressBar mProgress;
	private TextView mTxtTip;
	private int mHeaderHeight;
	private int mState = DONE;
	private boolean mRecording = false;
	private int mStartY;
	private OnRefreshListener mRefreshListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = new LinearLayout(context);
		mHeader.setGravity(android.view.Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mTxtTip = new TextView(context);
		mTxtTip.setPadding(16, 24, 16, 24);
		mHeader.addView(mProgress);
		mHeader.addView(mTxtTip);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addHeaderView(mHeader, null, false);
		changeHeaderViewByState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				if (mRecording && mState != REFRESHING && mState != LOADING) {
					int offset = (y - mStartY) / RATIO;
					if (offset > 0) {
						changeHeaderViewByState(offset >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						mHeader.setPadding(0, offset - mHeaderHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mState == RELEASE_TO_REFRESH) {
					changeHeaderViewByState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					changeHeaderViewByState(DONE);
				}
				mRecording = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Shows the header for the state: 0 release to refresh, 1 pull to refresh, 2 refreshing,
	 * 3 done (header hidden), 4 loading.
	 */
	public void changeHeaderViewByState(int state) {
		mState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			mProgress.setVisibility(View.GONE);
			mTxtTip.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			mProgress.setVisibility(View.GONE);
			mTxtTip.setText("下拉刷新");
			break;
		case REFRESHING:
			mHeader.setPadding(0, 0, 0, 0);
			mProgress.setVisibility(View.VISIBLE);
			mTxtTip.setText("正在刷新...");
			break;
		case LOADING:
			mHeader.setPadding(0, 0, 0, 0);
			mProgress.setVisibility(View.VISIBLE);
			mTxtTip.setText("正在加载...");
			break;
		default:
			mHeader.setPadding(0, -mHeaderHeight, 0, 0);
			mProgress.setVisibility(View.GONE);
			mTxtTip.setText("下拉刷新");
			break;
		}
	}

	public void onRefreshComplete() {
		changeHeaderViewByState(DONE);
	}
}
