/*
 * Extends ListView with a pull-down refresh header and a load-more footer, both driven by raw
 * touch tracking. The header content starts at zero height, and onTouchEvent grows it with the
 * finger. Releasing it taller than mHeaderHeight calls startRefresh; otherwise it collapses.
 * mRefreshing and mLoading block each other, so only one of refresh or load-more runs until the
 * caller ends it with stopRefresh or stopLoadMore. Until then, the header or footer keeps showing
 * its busy state.
 */
package com.telromex.kbzs.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telromex.kbzs.R;

/**
 * ListView with pull-to-refresh and load-more. It adds exactly one header row and one footer row;
 * both are not selectable and report id -1, so adapter positions are list positions - 1.
 * Dragging down from the top past the header height calls onRefresh; tapping the footer, or
 * dragging up at the end of the list, calls onLoadMore while load-more is enabled.
 */
public class XListView extends ListView {
	/**
	 * Finger movement is divided by this value, so a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Measured in raw pixels rather than dp: an upward drag of more than 50 px since ACTION_DOWN
	 * counts as a pull to load.
	 */
	private static final int PULL_LOAD_DISTANCE = 50;

	private IXListViewListener mListViewListener;

	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * 60dp in pixels, which is both the release threshold and the height the header holds while
	 * refreshing.
	 */
	private int mHeaderHeight;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mFooterAdded = false;

	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;

	/**
	 * -1 means no gesture is being tracked. It is reset on UP and CANCEL, so a MOVE that arrives
	 * without a DOWN still gets a starting point.
	 */
	private float mLastY = -1;
	/**
	 * The vertical drag accumulated since DOWN; a negative value means the finger moved up.
	 */
	private float mDragY = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = headerView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts collapsed, so it stays invisible until it is pulled.
		setHeaderHeight(0);
		// Added as not selectable with no data, so it is never selected and reports id -1.
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the same guards as the drag gesture, so a tap during a refresh or
				// load does nothing.
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the first adapter
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Enabling only shows the footer; the hint keeps whatever text it last had.
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			// a hidden footer also ends a pending load
			mLoading = false;
			mFooterContent.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.INVISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** Shows the refreshing header and calls onRefresh. */
	public void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		setHeaderState(R.string.xlistview_header_hint_loading, true);
		// Scrolls to position 0 so the opened header is on screen.
		setSelection(0);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		// Calls made while no refresh is running change nothing.
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(R.string.xlistview_header_hint_normal, false);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.INVISIBLE);
		}
	}

	private void startLoadMore() {
		// Blocks the call while a refresh or a load is already running, so the two never overlap.
		if (!mPullLoadEnable || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterHint.setVisibility(View.INVISIBLE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights, which come from dragging up on an open header, are clamped to 0.
		mHeaderContent.getLayoutParams().height = height < 0 ? 0 : height;
		mHeaderContent.requestLayout();
	}

	private void setHeaderState(int hintId, boolean loading) {
		mHeaderHint.setText(hintId);
		mHeaderArrow.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		// The arrow is turned 180 degrees only in the ready state and points the default way
		// otherwise.
		mHeaderArrow.setRotation(hintId == R.string.xlistview_header_hint_ready ? 180 : 0);
	}

	private boolean atEnd() {
		// getCount includes the header and footer, so this holds only when the footer row itself
		// is on screen.
		return mPullLoadEnable && !mLoading && !mRefreshing && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
			mDragY = 0;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDragY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates do not shift as the list scrolls under the finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			mDragY += deltaY;
			int visible = mHeaderContent.getLayoutParams().height;
			// The header moves only while the list is at the top and the header is already open or
			// the finger is moving down; with the header at 0 and deltaY of -5, this branch is
			// skipped.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
				// the header follows the finger, damped
				setHeaderHeight(visible + (int) (deltaY / OFFSET_RADIO));
				// The state uses the height from before this move, so with mHeaderHeight at 120
				// and visible at 125 the hint switches to ready.
				setHeaderState(visible > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal, false);
				// Keeps the list pinned to its first row while the header grows.
				setSelection(0);
			} else if (atEnd() && mDragY < -PULL_LOAD_DISTANCE) {
				// Only the hint changes during the drag; the load starts on release.
				mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// An open header on release either starts a refresh, which resets it to mHeaderHeight,
			// or collapses to 0 when it did not pass the threshold.
			if (!mRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				if (mPullRefreshEnable && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (atEnd() && mDragY < -PULL_LOAD_DISTANCE) {
				startLoadMore();
			} else if (!mLoading) {
				// Restores the footer hint after an upward drag that did not reach the load
				// distance.
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			}
			break;
		}
		// Every event still reaches ListView, so scrolling and clicks continue normally alongside
		// the header tracking.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
