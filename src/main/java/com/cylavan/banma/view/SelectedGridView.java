package com.cylavan.banma.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of rent packages on the car details page; it sits in the page's scroll view, so it
 * shows all its rows.
 */
public class SelectedGridView extends MyGridView {

	public SelectedGridView(Context context) {
		super(context);
	}

	public SelectedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
