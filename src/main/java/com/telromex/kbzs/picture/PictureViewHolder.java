/*
 * Each item view carries its holder as a tag. getView finds a child once and then serves it from
 * the SparseArray. The image setters send work to PictureImageLoader, and setImageResource first
 * makes the loader forget the view, so a late load cannot replace a fixed picture.
 */
package com.telromex.kbzs.picture;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Holds an item view and caches its child views by id. Stored as the item view's tag.
 */
public class PictureViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private PictureViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static PictureViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new PictureViewHolder(context, parent, layoutId);
		}
		// This works only because the constructor stored the holder as the tag of every view it
		// inflated.
		return (PictureViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// A missing id is cached as null, so it is simply looked up again on the next call.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public PictureViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		// forget any pending load, so it cannot replace this picture
		PictureImageLoader.forget(view);
		view.setImageResource(drawableId);
		return this;
	}

	/** path is a local file path */
	public PictureViewHolder setImageByUrl(int viewId, String path) {
		// The first loader call anywhere decides the pool size and order; these arguments matter
		// only then.
		PictureImageLoader.getInstance(3, PictureImageLoader.Type.LIFO).loadImage(path, (ImageView) getView(viewId));
		return this;
	}
}
