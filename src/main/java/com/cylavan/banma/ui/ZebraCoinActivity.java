/*
 * Shows the zebra-coin amount passed in the "zebracoin" intent extra under a fixed header, with no
 * loading of its own.
 */
package com.cylavan.banma.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;

public class ZebraCoinActivity extends BaseActivity {
	private TextView tv_zebra_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_zebracoin, 1);
		setHeaderBar("斑马币");
		tv_zebra_num = (TextView) findViewById(R.id.tv_zebra_num);
		tv_zebra_num.setText(getIntent().getStringExtra("zebracoin"));
	}
}
