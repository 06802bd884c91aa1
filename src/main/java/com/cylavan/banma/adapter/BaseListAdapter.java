/*
 * Base of the app's list adapters: holds the context, the value list and an inflater built from
 * the context, and leaves the row view to getItemView. The list can be swapped through update,
 * which refreshes the attached view.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of values; subclasses build each row in getItemView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mValues;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<T> values) {
		mContext = context;
		mValues = values;
		mInflater = LayoutInflater.from(context);
	}

	protected abstract View getItemView(View convertView, int position);

	public void update(List<T> values) {
		// Keeps the given list itself, not a copy. Callers may pass the same list they just
		// changed in place, and the refresh then shows the new contents.
		mValues = values;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never calls getItem, which does not check
		// for null.
		return mValues == null ? 0 : mValues.size();
	}

	@Override
	public T getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}
}
