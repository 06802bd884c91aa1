/*
 * Entry screen for binding a credit card: tapping fl_bindcard opens BindCardSecondActivity, and
 * tv_link shows an underlined label.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;

public class BindCardFirstActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_bindcard_first, 1);
		setHeaderBar("信用卡绑定");
		TextView tv_link = (TextView) findViewById(R.id.tv_link);
		findViewById(R.id.fl_bindcard).setOnClickListener(this);
		// Html.fromHtml turns the u tag into an underline span so the label looks like a link.
		tv_link.setText(Html.fromHtml("<u>查看支持的银行</u>"));
		tv_link.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fl_bindcard:
			startActivity(new Intent(mContext, BindCardSecondActivity.class));
			break;

		default:
			break;
		}
	}
}
