/*
 * Runs the account top-up screen: the user picks Alipay, WeChat Pay or a recharge card, then
 * enters an amount or a card number and confirms. Tapping the confirm control redeems the card by
 * HTTP if a card number is present; otherwise it checks the amount and hands it to the chosen pay
 * helper. The pay helpers report back through onSuccess and onFailed. A "relogin" failure opens
 * the login screen, and a result of 834 from it replays the confirm step. The shared state is
 * paytype, selectedRule and the two text fields, which the checkbox rows keep mutually exclusive
 * by clearing the other input.
 */
package com.cylavan.banma.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.alipay.AliPay;
import com.cylavan.banma.alipay.onPayListener;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.RechargeRule;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.view.ProgressDialog;
import com.cylavan.banma.wxapi.WeiChatPay;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements onPayListener {

	/**
	 * Pay-type codes stored in paytype; only ALIPAY and WEICHATPAY lead to a payment call, while
	 * CARDPAY only switches the visible input panel.
	 */
	private static final int ALIPAY = 0;
	private static final int WEICHATPAY = 1;
	private static final int CARDPAY = 2;
	/**
	 * Defaults to Alipay, so confirming before any row is tapped pays by Alipay.
	 */
	private int paytype = ALIPAY;
	private RelativeLayout alipay;
	private RelativeLayout weichatpay;
	private RelativeLayout cardpay;
	private CheckBox alipaycb;
	private CheckBox weichatcb;
	private CheckBox cardcb;
	private TextView pay_bt;
	private TextView bt_100,bt_200,bt_300,bt_500,bt_800,bt_1000;
	
	private EditText et_money;
	private EditText et_cardno;
	private TextView tv_yuemoney;
	private String payprice;
	private ProgressDialog dialog;
	private TextView tv_xieyi;
	private static final String RechargeRuleUrl = "GetRechargeRules";
	private static final String UseRechargeCard = "UseRechargeCard";
	/**
	 * Filled by loadRechargeRules, which appends parsed rules without clearing the list first;
	 * selectRules indexes it by the dialog position.
	 */
	private List<RechargeRule> ruleList = new ArrayList<>();
	private RelativeLayout yinlianka_pay_line;
	/**
	 * Request code for the login screen opened from onFailed; onActivityResult matches it together
	 * with result 834.
	 */
	private static final int Relogin = 309;
	/**
	 * Null until a rule is picked in selectRules; while null, confirming skips the minimum-amount
	 * check.
	 */
	private RechargeRule selectedRule;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		setlisteners();
	}

	private void setlisteners() {
		weichatpay.setOnClickListener(this);
		alipay.setOnClickListener(this);
		cardpay.setOnClickListener(this);
		pay_bt.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		yinlianka_pay_line.setOnClickListener(this);
	}

	private void initViews() {
		setView(R.layout.recharge_act_layout,1);
		alipay = (RelativeLayout) findViewById(R.id.alipay_line);
		et_money =  (EditText) findViewById(R.id.et_money);
		et_cardno = (EditText) findViewById(R.id.et_cardno);
		weichatpay = (RelativeLayout) findViewById(R.id.weichat_pay_line);
		yinlianka_pay_line = (RelativeLayout) findViewById(R.id.yinlianka_pay_line);
		cardpay = (RelativeLayout) findViewById(R.id.card_pay_line);
		alipaycb = (CheckBox) findViewById(R.id.alipay_cb);
		weichatcb = (CheckBox) findViewById(R.id.weichat_cb);
		cardcb = (CheckBox) findViewById(R.id.card_cb);
		pay_bt = (TextView) findViewById(R.id.pay_nextstep);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		tv_yuemoney = (TextView) findViewById(R.id.tv_yuemoney);
		// Shows the balance passed in the "yueMoney" extra followed by the yuan unit.
		tv_yuemoney.setText(getIntent().getStringExtra("yueMoney") + "元");
		setHeaderBar("充值");
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		
		bt_100 = (TextView) findViewById(R.id.bt_100);
		bt_200 = (TextView) findViewById(R.id.bt_200);
		bt_300 = (TextView) findViewById(R.id.bt_300);
		bt_500 = (TextView) findViewById(R.id.bt_500);
		bt_800 = (TextView) findViewById(R.id.bt_800);
		bt_1000 = (TextView) findViewById(R.id.bt_1000);
		
	}

	/**
	 * Preset amount buttons: every preset is deselected first, so exactly one stays highlighted
	 * after a tap on a known id.
	 */
	public void click(View view) {
		bt_100.setSelected(false);
		bt_200.setSelected(false);
		bt_300.setSelected(false);
		bt_500.setSelected(false);
		bt_800.setSelected(false);
		bt_1000.setSelected(false);
		switch (view.getId()) {
		case R.id.bt_100:
			bt_100.setSelected(true);
			et_money.setText("100");
			break;
		case R.id.bt_200:
			bt_200.setSelected(true);
			et_money.setText("200");
			break;
		case R.id.bt_300:
			bt_300.setSelected(true);
			et_money.setText("300");
			break;
		case R.id.bt_500:
			bt_500.setSelected(true);
			et_money.setText("500");
			break;
		case R.id.bt_800:
			bt_800.setSelected(true);
			et_money.setText("800");
			break;
		case R.id.bt_1000:
			bt_1000.setSelected(true);
			et_money.setText("1000");
			break;
		}
		// Puts the cursor after the filled text, e.g. tapping bt_300 sets "300" with the cursor at
		// position 3.
		et_money.setSelection(et_money.getText().length());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xieyi:
			Intent intent = new Intent(mContext,XieYiActivity.class);
			intent.putExtra("showtype", "充值协议");
			startActivity(intent);
			// Only this case and the default case also pass the click on to the base class.
			super.onClick(v);
			break;
		case R.id.alipay_line:
			paytype = ALIPAY;
			if (!alipaycb.isChecked()) {
				alipaycb.setChecked(true);
				weichatcb.setChecked(false);
				cardcb.setChecked(false);
			}
			// Clears any card number because confirm gives a non-empty card number priority over
			// the amount and the pay type.
			et_cardno.setText("");
			findViewById(R.id.charge_type_1).setVisibility(View.VISIBLE);
			findViewById(R.id.charge_type_2).setVisibility(View.GONE);
			break;
		case R.id.weichat_pay_line:
			paytype = WEICHATPAY;
			if (!weichatcb.isChecked()) {
				weichatcb.setChecked(true);
				alipaycb.setChecked(false);
				cardcb.setChecked(false);
			}
			et_cardno.setText("");
			findViewById(R.id.charge_type_1).setVisibility(View.VISIBLE);
			findViewById(R.id.charge_type_2).setVisibility(View.GONE);
			break;
		case R.id.yinlianka_pay_line:
			// The bank-card row only shows a toast and leaves paytype and the checkboxes
			// unchanged.
			toast("尚未开放");
			break;
		case R.id.card_pay_line:
			paytype = CARDPAY;
			if (!cardcb.isChecked()) {
				cardcb.setChecked(true);
				weichatcb.setChecked(false);
				alipaycb.setChecked(false);
			}
			// Clears the amount so only the card panel's input counts.
			et_money.setText("");
			findViewById(R.id.charge_type_1).setVisibility(View.GONE);
			findViewById(R.id.charge_type_2).setVisibility(View.VISIBLE);
			break;
		case R.id.pay_nextstep://确定充值

			String money = et_money.getText().toString();
			String cardno = et_cardno.getText().toString();
		// The network check comes before any validation, so nothing else is reported while
		// offline.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		}
			// A card number wins over everything below: no amount check, minimum check or pay-type
			// dispatch takes place.
			if (!StringUtils.isNullOrEmpty(cardno)) {
				UseRechargeCard(cardno);
				return;
			}
			if (StringUtils.isNullOrEmpty(money)) {
				toast("请输入充值金额");
				return;
			}
			if (Double.parseDouble(money) <= 0) {
				toast("请输入正确的金额！");
				return;
			}
			// The minimum applies only once a rule has been chosen, e.g. a rule with minimum 100
			// rejects an amount of 50.
			if (selectedRule != null) {
				if (selectedRule.getLowestmoney() > Double.parseDouble(money)) {
					toast("充值金额应大于最低充值金额");
					return;
				}
			}
			// With paytype CARDPAY and no card number, no branch matches, so the click does
			// nothing further.
			if (paytype == ALIPAY) {
				AliPay pay = new AliPay(this);
				pay.pay(money);
			} else if (paytype == WEICHATPAY) {
				new WeiChatPay(this).pay(money);
			}
			break;
		default:
			super.onClick(v);
			break;
		}

	}
	
	@Override
	public void finish() {
		// Every exit from this screen, including after a successful payment or card redemption,
		// returns result code 836 to the caller.
		setResult(836);
		super.finish();
	}

	@Override
	public void onSuccess() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		toast("支付成功");
		finish();
	}

	@Override
	public void onFailed(String msg) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if ("relogin".equals(msg)) {
			toast("您的账号已在其他终端登陆，请重新登陆");
			Intent it = new Intent(mContext, LoginActivity.class);
			startActivityForResultAndAnima(it, Relogin);
		} else {
			toast(""+msg);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-runs the whole confirm step with the current inputs, so the payment resumes after a
		// successful re-login.
		if (requestCode == Relogin&&resultCode==834) {
			onClick(pay_bt);
		}
	}
	
	/**
	 * Posts the card number as CardId. On state "success", it shows the server message and closes
	 * the screen; any other state shows the message and keeps the screen open.
	 */
	private void UseRechargeCard(String cardno) {
		if (dialog != null) {
			dialog.show();
		}
		Map<String, String> params = new HashMap<>();
		params.put("CardId", cardno);
		AsyncHttpClient httpclient = new AsyncHttpClient(UseRechargeCard ,new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result != null) {
					try {
						Gson gson = new Gson();
						if (result.getString("state").equals("success")) {
							toast(result.getString("message"));
							finish();
						} else {
							toast(result.getString("message"));
						}
					} catch (Exception e) {
						toast("充值卡充值异常");
					}
				} else {
					toast("充值卡充值失败");
				}
			}
		});
		httpclient.execute(params);
	}

	
	/**
	 * Sends the stored longitude, latitude and city. A successful reply's content.rechargerules
	 * array is parsed item by item into RechargeRule objects, and then the picker is shown.
	 */
	private void loadRechargeRules() {
		if (dialog != null) {
			dialog.show();
		}
		Map<String, String> params = new HashMap<>();
		params.put("LONGITUDE", SPF.getLongitude());
		params.put("LATITUDE", SPF.getLatitude());
		params.put("CITY", SPF.getCurrentCity());
		AsyncHttpClient httpclient = new AsyncHttpClient(RechargeRuleUrl ,new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result != null) {
					try {
						Gson gson = new Gson();
						if (result.getString("state").equals("success")) {
							JSONArray list = result.getJSONObject("content")
									.getJSONArray("rechargerules");
							for (int i = 0; i < list.length(); i++) {
								RechargeRule item = gson.fromJson(list.get(i)
										.toString(), RechargeRule.class);
								ruleList.add(item);
							}
							selectRules();
						} else {
							toast(result.getString("message"));
						}
					} catch (Exception e) {
						toast("获取充值规则数据异常");
					}
				} else {
					toast("获取充值规则数据失败");
				}
			}

		});
		httpclient.execute(params);
	}

	/**
	 * 选择充值类型
	 */
	private void selectRules() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("选择一个充值类型");
		String[] list = new String[ruleList.size()];
		int idx = 0;
		for (RechargeRule item : ruleList) {
			String str = item.getName() +",最低充值" +item.getLowestmoney();
			// A flag of 1 shows the bonus as a plain amount, e.g. 20 shown as ",赠送20"; any other
			// flag shows it as a percentage, ",赠送20%".
			if (item.getPresentedflag()==1) {
				str += ",赠送" + item.getPresented();
			}else{
				str += ",赠送" + item.getPresented() + "%";
			}
			list[idx++] = str;
		}
		builder.setItems(list, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog lists the labels in ruleList order, so which indexes the same rule.
				RechargeRule rule = ruleList.get(which);
				selectedRule = rule;
				String str = rule.getName() +",最低充值" + rule.getLowestmoney();
				if (rule.getPresentedflag()==1) {
					str += ",赠送" + rule.getPresented();
				}else{
					str += ",赠送" + rule.getPresented() + "%";
				}
			}

		});
		builder.show();
	}

}
