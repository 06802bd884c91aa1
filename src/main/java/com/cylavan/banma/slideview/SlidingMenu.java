package com.cylavan.banma.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the content above two menus: the primary menu on the left and the secondary menu on the
 * right. Opening a menu slides the content aside so that behindOffset of it stays in view; a tap
 * on that strip closes the menu. A sideways drag that starts near the content's left or right
 * edge opens the menu on that side, and a drag back closes it; other drags stay with the content.
 * No animation.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * MENU, SECONDARY_MENU and CONTENT name both what is showing and what a drag will show. NONE
	 * only marks a drag this view leaves alone.
	 */
	private static final int NONE = -1, CONTENT = 0, MENU = 1, SECONDARY_MENU = 2;

	/** Holds the content view and, above it, the cover. This frame is what slides. */
	private final FrameLayout mAbove;
	/** Covers the content while a menu is open, so a tap on the content closes the menu. */
	private final View mCover;
	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;
	private int mBehindOffset;
	private int mShowing = CONTENT;
	/** How near an edge of the content a drag must start to open the menu on that side. */
	private final int mEdge;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	/** What the drag under way shows once it is wide enough, or NONE when it is not this view's. */
	private int mDrag = NONE;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAbove = new FrameLayout(context);
		mCover = new View(context);
		// Starts hidden because the content shows first.
		mCover.setVisibility(View.GONE);
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		// The cover goes in first. setContent inserts the content at index 0, which keeps the
		// cover on top to take the taps.
		mAbove.addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 20 dp in pixels. For example, a density of 2 gives 40 px.
		mEdge = (int) (20 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(int layoutResID) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResID, mAbove, false));
	}

	public void setContent(View view) {
		if (mContent != null) {
			mAbove.removeView(mContent);
		}
		mContent = view;
		// Index 0 keeps the new content under the cover.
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
		// At index 0 the menu lies beneath mAbove and is hidden by the content until the content
		// slides.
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
		// The width is 0 before layout, so nothing moves then and onSizeChanged slides again. An
		// offset wider than the view gives 0.
		int distance = Math.max(getWidth() - mBehindOffset, 0);
		mAbove.setTranslationX(mShowing == MENU ? distance : mShowing == SECONDARY_MENU ? -distance : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return drag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The rest of a drag this view took, or a touch no child took (which may yet be a drag).
		drag(ev);
		// True keeps the rest of the gesture coming here.
		return true;
	}

	/** Follows a touch; true once it is a sideways drag that opens or closes a menu, which it then does. */
	private boolean drag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// With a menu open, any drag can close it.
			if (mShowing != CONTENT) {
				mDrag = CONTENT;
			} else if (mDownX < mEdge && mMenu != null) {
				mDrag = MENU;
			} else if (mDownX > getWidth() - mEdge && mSecondaryMenu != null) {
				mDrag = SECONDARY_MENU;
			} else {
				mDrag = NONE;
			}
			// A down is never taken, so the children still get taps.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// The drag must pass the touch slop and be more sideways than vertical.
			if (mDrag == NONE || Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			// Opening the left menu or closing the right one is a drag rightwards; the others leftwards.
			if ((mDrag == MENU || mShowing == SECONDARY_MENU) != dx > 0) {
				return false;
			}
			show(mDrag);
			// Reset so the rest of the same gesture can't switch the menu again.
			mDrag = NONE;
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The slide distance depends on the width, known only once laid out.
		slide();
	}
}
