/*
 * An AdapterView that places every adapter item side by side in a single row. mDataChanged
 * connects the data observer to measuring: setAdapter and adapter notifications set the flag and
 * request a layout. onMeasure then discards all children, asks the adapter for fresh views,
 * measures them, and sums their widths. onLayout places them left to right at their measured
 * sizes. Item clicks reach performItemClick through click listeners attached to each child during
 * layout.
 */
package com.telromex.kbzs.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's views out in one row, left to right (no scrolling). The row is rebuilt when
 * the adapter reports a data change. Touches are not consumed, so a parent's click still works.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Starts true, so the first measure pass builds the children even before an adapter is set
	 * (with a count of 0).
	 */
	private boolean mDataChanged = true;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set is handled exactly like a change: the row is rebuilt.
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detaching from the previous adapter stops its notifications from rebuilding this
			// view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Forces a rebuild even for a null adapter, which leaves the row with no children.
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			// rebuild the children from the adapter
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// convertView is always null, so the adapter creates new views on every rebuild;
				// nothing is recycled.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				// preventRequestLayout is true, so adding children during measurement does not
				// schedule another layout pass.
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}
		// The width is the padding plus every child's width; the height is the tallest child plus
		// the padding. With 8 px padding on each side and children 100 and 120 px wide, the
		// content width is 236.
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		// Children without an explicit width are measured UNSPECIFIED at their natural width; an
		// explicit width is passed as EXACTLY.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
			if (params.width >= 0) {
				child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), childHeightSpec);
			} else {
				child.measure(childWidthSpec, childHeightSpec);
			}
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		// resolveSize fits the content size to the parent's spec; with AT_MOST 200 and a content
		// width of 236, the view measures 200.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Every child shares the top edge at paddingTop, and the row never wraps, so children
			// past the width are placed beyond the right edge.
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			// Handlers are attached only when an OnItemClickListener exists at layout time; a
			// listener set later takes effect on the next layout.
			if (getOnItemClickListener() != null) {
				final int position = i;
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						performItemClick(child, position, mAdapter.getItemId(position));
					}
				});
			}
		}
	}
}
