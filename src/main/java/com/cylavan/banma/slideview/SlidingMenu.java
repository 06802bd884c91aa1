package com.cylavan.banma.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the content above two menus: the primary menu on the left and the secondary menu on the
 * right. Opening a menu slides the content aside so that behindOffset of it stays in view; a tap
 * on that strip closes the menu. No dragging and no animation.
 */
public class SlidingMenu extends FrameLayout {

	private static final int CONTENT = 0, MENU = 1, SECONDARY_MENU = 2;

	/** Holds the content view and, above it, the cover. This frame is what slides. */
	private final FrameLayout mAbove;
	/** Covers the content while a menu is open, so a tap on the content closes the menu. */
	private final View mCover;
	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;
	private int mBehindOffset;
	private int mShowing = CONTENT;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAbove = new FrameLayout(context);
		mCover = new View(context);
		mCover.setVisibility(View.GONE);
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		mAbove.addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(int layoutResID) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResID, mAbove, false));
	}

	public void setContent(View view) {
		if (mContent != null) {
			mAbove.removeView(mContent);
		}
		mContent = view;
		mAbove.addView(view, 0);
	}

	public void setMenu(int layoutResID) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResID, this, false));
	}

	/** The primary menu, on the left. */
	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		update();
	}

	public void setSecondaryMenu(int layoutResID) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutResID, this, false));
	}

	/** The secondary menu, on the right. */
	public void setSecondaryMenu(View view) {
		if (mSecondaryMenu != null) {
			removeView(mSecondaryMenu);
		}
		mSecondaryMenu = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		update();
	}

	/** How much of the content stays in view while a menu is open; the menus take the rest. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		update();
	}

	public void setBehindOffsetRes(int resID) {
		setBehindOffset(getResources().getDimensionPixelSize(resID));
	}

	/** Closes an open menu, otherwise opens the primary one. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showContent() {
		show(CONTENT);
	}

	public void showMenu() {
		if (mMenu != null) {
			show(MENU);
		}
	}

	public void showSecondaryMenu() {
		if (mSecondaryMenu != null) {
			show(SECONDARY_MENU);
		}
	}

	/** Whether either menu is open. */
	public boolean isMenuShowing() {
		return mShowing != CONTENT;
	}

	private void show(int which) {
		mShowing = which;
		update();
	}

	/** Shows the open menu only, sizes the menus and slides the content by the menu's width. */
	private void update() {
		if (mMenu != null) {
			((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
			mMenu.setVisibility(mShowing == MENU ? View.VISIBLE : View.INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = mBehindOffset;
			mSecondaryMenu.setVisibility(mShowing == SECONDARY_MENU ? View.VISIBLE : View.INVISIBLE);
		}
		mCover.setVisibility(mShowing == CONTENT ? View.GONE : View.VISIBLE);
		requestLayout();
		slide();
	}

	private void slide() {
		int distance = Math.max(getWidth() - mBehindOffset, 0);
		mAbove.setTranslationX(mShowing == MENU ? distance : mShowing == SECONDARY_MENU ? -distance : 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The slide distance depends on the width, known only once laid out.
		slide();
	}
}
