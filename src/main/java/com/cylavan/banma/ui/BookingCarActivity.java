/*
 * Switches the fl_beReplace container between an order fragment and an order-history fragment
 * using two tab buttons. Both fragments are created once in onCreate and reused on every switch,
 * and each tap replaces the container and flips the selected state so only the tapped button is
 * highlighted.
 */
package com.cylavan.banma.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.slideview.fragment.HistoryOrderFragment;
import com.cylavan.banma.slideview.fragment.OrderFragment;

public class BookingCarActivity extends BaseActivity {
	private Button bt_submit, bt_history;
	private OrderFragment orderFragment;
	private HistoryOrderFragment historyOrderFragment;
	private LinearLayout ll_submitorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_bookingcar, 1);
		setHeaderBar("预约用车");
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_history = (Button) findViewById(R.id.bt_history);
		bt_submit.setOnClickListener(this);
		bt_history.setOnClickListener(this);
		// bt_submit starts selected to match the order fragment shown first.
		bt_submit.setSelected(true);
		orderFragment = new OrderFragment();
		historyOrderFragment = new HistoryOrderFragment();
		// No back-stack entry is added, here or on tab taps, so the back key leaves the activity
		// instead of undoing a tab switch.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_beReplace, orderFragment).commit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_submit:
			// Selecting one button and clearing the other keeps exactly one tab highlighted.
			bt_submit.setSelected(true);
			bt_history.setSelected(false);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fl_beReplace, orderFragment)
					.commit();
			break;
		case R.id.bt_history:
			bt_history.setSelected(true);
			bt_submit.setSelected(false);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fl_beReplace, historyOrderFragment)
					.commit();
			break;
		default:
			break;
		}
	}
}
