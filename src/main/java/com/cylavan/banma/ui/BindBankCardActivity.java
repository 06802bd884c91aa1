/*
 * Shows the user's bound bank card and opens the card editor to add or change it. getBankCardInfo
 * posts an empty parameter map to GetUseBankCardByUser; on success it parses
 * content.userbankcardinfo into info, shows the card fields and sets the header button to 修改,
 * otherwise it shows tv_no_card with an 添加 button. The header button opens
 * InputBankCardInfoActivity with type 0, or type 1 plus the current card fields, and any result
 * under request 1023 reloads the card. A null result or a parse error shows the retry view, whose
 * button also reloads.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.BankCardInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity {
	private LinearLayout ll_bankcard;
	private TextView tv_user_name, tv_bank_num, tv_bank_name, tv_bank_address,
			tv_no_card;

	private Gson gson = new Gson();

	/**
	 * True until a success response arrives and never reset afterwards; it picks type 0 or type 1
	 * for the editor.
	 */
	private boolean isFirst = true;
	private String URL_CARD_DETAIL = "GetUseBankCardByUser";

	private ProgressDialog pro;

	/**
	 * Last parsed card; the header button reads its fields when isFirst is false.
	 */
	protected BankCardInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.bind_bank_card, 3);
		initViews();
		initData();
	}

	private void initViews() {
		showRetryView(false);
		ll_bankcard = (LinearLayout) findViewById(R.id.ll_bankcard);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_bank_num = (TextView) findViewById(R.id.tv_bank_num);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_address = (TextView) findViewById(R.id.tv_bank_address);
		tv_no_card = (TextView) findViewById(R.id.tv_no_card);
	}

	private void initData() {
		getBankCardInfo();
	}

	@Override
	protected void onRefreshButtonClick() {
		// 重试获取
		getBankCardInfo();
	}

	/**
	 * 获取银行卡绑定信息
	 * */
	private void getBankCardInfo() {
		// A new dialog is built on every call, including retries and reloads after the editor
		// returns.
		pro = new ProgressDialog(mContext);
		pro.setMessage("正在获取信息，请稍后...");
		pro.setCanceledOnTouchOutside(false);
		pro.show();
		HashMap<String, String> params = new HashMap<String, String>();
		new AsyncHttpClient(URL_CARD_DETAIL, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				pro.dismiss();
				if (result != null) {
					try {
						// getString throws if state is missing; the catch then shows the retry
						// view.
						if (result.getString("state").equals("success")) {
							showRetryView(false);
							isFirst = false;
							setHeaderBar("财务信息", "修改");
							JSONObject cardinfo = result.getJSONObject(
									"content").getJSONObject("userbankcardinfo");
							info = gson.fromJson(cardinfo.toString(),
									BankCardInfo.class);
							if (info != null) {
								ll_bankcard.setVisibility(View.VISIBLE);
								tv_no_card.setVisibility(View.GONE);
								tv_user_name.setText(info.accountname);
								tv_bank_num.setText(info.account);
								tv_bank_name.setText(info.bankname);
								tv_bank_address.setText(info.openbank);
							} else {
								ll_bankcard.setVisibility(View.GONE);
								tv_no_card.setVisibility(View.VISIBLE);

								// Gson returned null for the card object, so the no-card view
								// shows a connection message instead.
								tv_no_card.setText("网络连接出现问题...");
							}
						} else {
							// 查询错误或查询为空,提示需要填写银行卡信息
							setHeaderBar("财务信息", "添加");
							ll_bankcard.setVisibility(View.GONE);
							tv_no_card.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showRetryView(true);
					}
				} else {
					showRetryView(true);
				}
			}
		}).execute(params);
	}

	@Override
	protected void onHeaderRightButton1Click() {
		// 跳转添加银行卡信息页面
		super.onHeaderRightButton1Click();
		Intent mIntent = new Intent();
		mIntent.setClass(this, InputBankCardInfoActivity.class);
		// Type 0 sends no card data; type 1 passes every shown field plus the card id so the
		// editor can prefill them.
		if (isFirst) {
			mIntent.putExtra("type", "0");
		} else {
			mIntent.putExtra("type", "1");
			mIntent.putExtra("name", info.accountname);
			mIntent.putExtra("cardnum", info.account);
			mIntent.putExtra("bankname", info.bankname);
			mIntent.putExtra("bankaddress", info.openbank);
			mIntent.putExtra("id", info.id);
		}
		// Request code 1023 links this launch to the reload in onActivityResult.
		startActivityForResultAndAnima(mIntent, 1023);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any result code, so leaving the editor without saving also refetches.
		if (requestCode == 1023) {
			// refresh
			getBankCardInfo();
		}
	}
}
