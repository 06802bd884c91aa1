/*
 * Base of fragments hosted by the main screen. On attach it keeps the activity and, when that
 * activity is a SlidingActivityBase, its sliding menu. Each creation of the view then runs
 * initView, setListener and initData in that order.
 */
package com.cylavan.banma.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylavan.banma.slideview.SlidingActivityBase;
import com.cylavan.banma.slideview.SlidingMenu;

/**
 * Base of the main screen's fragments: builds the view, wires its listeners, then loads data.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected Activity mContext;
	protected SlidingMenu slideMenu;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// slideMenu stays null under any other activity, so subclasses must check it before use.
		if (activity instanceof SlidingActivityBase) {
			slideMenu = ((SlidingActivityBase) activity).getSlidingMenu();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Listeners are wired after initView, so its views exist. Data loads last, after any click
		// can already be handled.
		View view = initView(inflater);
		setListener();
		initData(savedInstanceState);
		return view;
	}

	protected abstract View initView(LayoutInflater inflater);

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void setListener();

	/**
	 * Empty hook for the host to pass new data; subclasses that need it override it.
	 */
	public void UpdateData(Bundle bundle) {
	}

	@Override
	public void onClick(View v) {
	}
}
