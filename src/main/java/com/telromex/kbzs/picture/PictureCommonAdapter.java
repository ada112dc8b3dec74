/*
 * Base adapter for picture lists. getView gets a holder for the recycled or newly inflated item
 * view, lets the subclass bind the item through convert, and returns the holder's view. The list
 * is read at call time, so setList swaps it and redraws.
 */
package com.telromex.kbzs.picture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over the caller's own list (kept by reference, so changing that list and calling
 * notifyDataSetChanged is enough). Subclasses fill each item view in convert.
 */
public abstract class PictureCommonAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> mDatas;
	private final int mItemLayoutId;

	public PictureCommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	public void setList(List<T> mDatas) {
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never calls getItem on it.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView inflates mItemLayoutId; a recycled one brings back the holder stored
		// in its tag.
		PictureViewHolder viewHolder = PictureViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public abstract void convert(PictureViewHolder helper, T item);
}
