/*
 * Home screen with two title-bar buttons and six action tiles. The fragment is the click listener
 * for all eight views, and onClick routes each by view id. The left title button toggles the
 * inherited slideMenu, and the right one opens the secondary menu. The first tile opens
 * MapActivity, and the other five only show a toast. The lifecycle overrides below do nothing
 * beyond calling super.
 */
package com.cylavan.banma.slideview.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseFragment;
import com.cylavan.banma.ui.MainActivity;
import com.cylavan.banma.ui.MapActivity;
import com.cylavan.banma.utils.Utils;

public class Home2Fragment extends BaseFragment {

	/**
	 * Set in onCreate by casting the host activity. A host that is not a MainActivity throws
	 * ClassCastException there.
	 */
	private MainActivity mAct;
	private ImageButton title_left_bt;
	private TextView title_center_tv;
	private ImageButton title_right_bt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = (MainActivity) getActivity();
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.fragment_home2, null);

		title_left_bt = (ImageButton) v.findViewById(R.id.ib_menu_left);
		title_left_bt.setBackgroundResource(R.drawable.home_header_left_bt_bg_selector);
		title_right_bt = (ImageButton) v.findViewById(R.id.ib_menu_right);
		title_right_bt.setBackgroundResource(R.drawable.home_header_right_bt_bg_selector);

		// The tiles are wired here, but the title buttons are wired in setListener.
		v.findViewById(R.id.action_xunche_layout).setOnClickListener(this);
		v.findViewById(R.id.action_kaiche_layout).setOnClickListener(this);
		v.findViewById(R.id.action_suoche_layout).setOnClickListener(this);
		v.findViewById(R.id.action_yuding_layout).setOnClickListener(this);
		v.findViewById(R.id.action_fabu_layout).setOnClickListener(this);
		v.findViewById(R.id.action_jiameng_layout).setOnClickListener(this);
		return v;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {
		// Uses the buttons assigned in initView, so it must run after initView, or these calls
		// throw NullPointerException.
		title_left_bt.setOnClickListener(this);
		title_right_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏的按钮监听事件
			case R.id.ib_menu_left:
				// slideMenu is inherited and not assigned in this file. toggle opens the main menu
				// if it is closed and closes it if it is open.
				slideMenu.toggle();
				break;
			case R.id.ib_menu_right:
				slideMenu.showSecondaryMenu();
				break;
	
		// Home按钮监听事件
			case R.id.action_xunche_layout:
				// Explicit intent with the host activity as context, so only MapActivity can
				// receive it.
				Intent intent = new Intent();
				intent.setClass(mAct, MapActivity.class);
				startActivity(intent);
				break;

			case R.id.action_kaiche_layout:
				// This tile and the next four have no action yet beyond this toast.
				Utils.toast(mAct, "即将开放");
				break;

			case R.id.action_suoche_layout:
				Utils.toast(mAct, "即将开放");
				break;

			case R.id.action_yuding_layout:
				Utils.toast(mAct, "即将开放");
				break;

			case R.id.action_fabu_layout:
				Utils.toast(mAct, "即将开放");
				break;

			case R.id.action_jiameng_layout:
				Utils.toast(mAct, "即将开放");
				break;

			default:
				break;
		}
	}

	/**
	 * Results sent to this fragment are dropped without calling super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
