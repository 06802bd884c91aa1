package com.cylavan.banma.ui;

import android.os.Bundle;
import android.view.View;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;

/**
 * Second step of credit-card binding: the card's details. Card payment is not open yet, so
 * going on only says so.
 */
public class BindCardSecondActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_bindcard_second, 1);
		setHeaderBar("信用卡绑定");
		findViewById(R.id.bt_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_next) {
			// Only a notice: nothing is sent and the screen stays open.
			toast("暂未开放");
		} else {
			// All other clicks go to BaseActivity.
			super.onClick(v);
		}
	}
}
