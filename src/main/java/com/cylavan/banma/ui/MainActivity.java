package com.cylavan.banma.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.slideview.SlidingActivityBase;
import com.cylavan.banma.slideview.SlidingMenu;
import com.cylavan.banma.slideview.fragment.HomeFragment;
import com.cylavan.banma.slideview.fragment.LeftMenuFragment;
import com.cylavan.banma.slideview.fragment.RightMenuFragment;

/**
 * The home screen: HomeFragment as content, the user menu on the left and the owner menu on the
 * right.
 */
public class MainActivity extends BaseActivity implements SlidingActivityBase {

	/** True while this screen is in front. */
	public static boolean ishomefront = false;

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu and its frames exist before the fragments attach, since they read it there.
		setContentView(R.layout.slidingmenumain);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenumain);
		slidingMenu.setContent(R.layout.activity_main);
		// Goes to the override below, which makes it slidingMenu's primary menu.
		setBehindContentView(R.layout.left_menu_frame);
		slidingMenu.setSecondaryMenu(R.layout.right_menu_frame);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// After recreation the fragment manager restores the fragments itself. Adding them again
		// would duplicate them.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new HomeFragment())
					.replace(R.id.id_left_menu_frame, new LeftMenuFragment())
					.replace(R.id.id_right_menu_frame, new RightMenuFragment())
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set here and cleared in onPause, so it is true only between the two.
		ishomefront = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so it is already false while the pause runs.
		ishomefront = false;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first.
		if (slidingMenu.isMenuShowing()) {
			showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		// The menu always fills the width the behind offset leaves, so the params are not used.
		setBehindContentView(view);
	}

	@Override
	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		// The theme has no action bar; nothing to slide with the content.
	}
}
