/*
 * Declares what a host for a sliding menu must offer: setting the view shown behind the content,
 * getting the SlidingMenu, toggling or showing content and menus, and sliding the action bar.
 */
package com.cylavan.banma.slideview;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    public void setBehindContentView(View view);

    public void setBehindContentView(int layoutResID);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
