/*
 * Shows the bank card recharge screen; its only logic turns the agreement text into a link. A
 * ClickableSpan and a colour span both cover the whole text. A tap opens XieYiActivity when a
 * network is available, and otherwise shows a toast instead.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.Utils;

/**
 * 
 * @Description 银行卡充值
 */
public class BankCardRechargeActivity extends BaseActivity {
	private TextView tv_zhifu_xieyi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_bankcar_recharge, 1);
		setHeaderBar("银行卡充值");
		initView();
	}

	public void initView() {
		tv_zhifu_xieyi = (TextView) findViewById(R.id.tv_zhifu_xieyi);
		SpannableString agreementText = new SpannableString("《快捷支付协议》");
		agreementText.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if (NetWorkHelper.isNetworkAvailable(mContext)) {
					Intent it = new Intent(mContext, XieYiActivity.class);
					// The showtype extra is a fixed string here, not one of the
					// AgreementsAndAbouts constants.
					it.putExtra("showtype", "预约叫车使用规定");
					startActivity(it);
					mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Utils.toast(mContext, "没有检测到网络");
				}
			}
		}, 0, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xieyi)), 0, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_zhifu_xieyi.setText(agreementText);
		// Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
		tv_zhifu_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
}
