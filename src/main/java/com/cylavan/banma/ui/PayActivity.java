/*
 * Lets the user choose a payment method for one order and pay it. onCreate binds the views and
 * collects every selectable tile into list. On each resume, onResume fetches the order by the
 * "orderid" extra and fills in the amounts, balances and notify URLs. Tapping a tile sets PAYTYPE
 * and highlights only that tile. tv_ok then sends balance and coin payments to the server through
 * returnCar, and Alipay and WeChat payments through their wrappers, whose results come back
 * through onSuccess and onFailed. Each success path opens ReturnCarSuccessActivity with the amount
 * and the vehicle id, then closes this screen.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.alipay.AliPay;
import com.cylavan.banma.alipay.PayInfo;
import com.cylavan.banma.alipay.onPayListener;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.UserCarOrder;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;
import com.cylavan.banma.wxapi.WeiChatPay;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是：支付
 */
public class PayActivity extends BaseActivity implements onPayListener{

	private TextView tv_stable_name,tv_start_time,tv_end_time,tv_all_distance,tv_money,tv_baoxian_money,tv_qixing_money,tv_yue_number,tv_banmabi_number;
	private TextView tv_yue,tv_ok,tv_banmabi,tv_aliplay,tv_weiplay,tv_cardpay;
	/**
	 * Holds every selectable view. Each choice first clears all of them, so only one method looks
	 * chosen.
	 */
	private List<View> list = new ArrayList<View>();
	private FrameLayout fl_yue,fl_banmabi;
	private final static int BARCODESCAN=0x666;
	private ProgressDialog dialog;
	/**
	 * These are boxed and stay null until GetOrderById succeeds in onResume. Until then the
	 * balance and coin tiles cannot be chosen.
	 */
	private Double paymoney,yue,banmabi;
	/**
	 * Stays 0 until a tile is tapped. 1 is Alipay, 2 WeChat, 3 balance, 4 card and 5 coins; tv_ok
	 * refuses 4 and 6.
	 */
	private int PAYTYPE;
	private String weixurl,aliplayurl;
	private Gson gson = new Gson();
	/**
	 * Set from the loaded order and passed to ReturnCarSuccessActivity on both success paths.
	 */
	private String vehicleid;
	private String parkingID;  //停车场id
	/**
	 * This is the amount passed as total_fee to Alipay and WeChat. It stays null until the order
	 * has loaded; paying by either before that only shows the network-data toast.
	 */
	private String realpayMoney;

	// 支付回调接口
	@Override
	public void onSuccess() {
		// The amount is read from tv_money's displayed text, so it carries the "元" suffix, for
		// example "12.5元". returnCar instead passes the server's raw paymoney.
		Intent intent = new Intent(mContext, ReturnCarSuccessActivity.class);
		intent.putExtra("money", tv_money.getText().toString());
		intent.putExtra("vehicleId", vehicleid);
		startActivity(intent);
		finish();
	}


	@Override
	public void onFailed(String msg) {
		// Shows the wrapper's failure message with a "msg:" prefix. The screen stays open so the
		// user can retry.
		toast("msg:"+msg);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_pay,1);
		setHeaderBar("支付");
		dialog=new ProgressDialog(mContext);
		tv_stable_name=(TextView) findViewById(R.id.tv_stable_name);
		tv_start_time=(TextView) findViewById(R.id.tv_start_time);
		tv_end_time=(TextView) findViewById(R.id.tv_end_time);
		tv_all_distance=(TextView) findViewById(R.id.tv_all_distance);
		tv_yue=(TextView) findViewById(R.id.tv_yue);
		tv_ok=(TextView) findViewById(R.id.tv_ok);
		tv_banmabi=(TextView) findViewById(R.id.tv_banmabi);
		tv_cardpay=(TextView) findViewById(R.id.tv_cardpay);
		tv_aliplay=(TextView) findViewById(R.id.tv_aliplay);
		tv_weiplay=(TextView) findViewById(R.id.tv_weiplay);
		tv_baoxian_money=(TextView) findViewById(R.id.tv_baoxian_money);
		tv_qixing_money=(TextView) findViewById(R.id.tv_qixing_money);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_yue_number=(TextView) findViewById(R.id.tv_yue_number);
		tv_banmabi_number=(TextView) findViewById(R.id.tv_banmabi_number);
		fl_yue=(FrameLayout) findViewById(R.id.fl_yue);
		fl_banmabi=(FrameLayout) findViewById(R.id.fl_banmabi);
		tv_cardpay.setOnClickListener(this);
		tv_aliplay.setOnClickListener(this);
		tv_weiplay.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		fl_yue.setOnClickListener(this);
		fl_banmabi.setOnClickListener(this);
		list.add(tv_yue);
		list.add(tv_banmabi);
		list.add(tv_cardpay);
		list.add(tv_aliplay);
		list.add(tv_weiplay);
		list.add(fl_yue);
		list.add(fl_banmabi);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_ok:
			//支付
			if (PAYTYPE==4||PAYTYPE==6) {
				toast("暂未开放");
			}else{
				if (PAYTYPE==0) {
					toast("请选择支付方式");
				}else if (realpayMoney==null) {
					toast("网络数据异常,请稍后重试");
				}else{
					// Balance and coin payments are settled by the server's UserOrderPay call
					// rather than an external payment app.
					if (PAYTYPE==3||PAYTYPE==5) {
						returnCar();
					}
					if(PAYTYPE==1){
						AliPay pay = new AliPay(this);
						PayInfo payInfo = new PayInfo();
						payInfo.notify_url = aliplayurl;
						// The loaded amount string is trimmed and sent as the fee. Alipay and
						// WeChat get the same fields and differ only in the notify URL.
						payInfo.total_fee=realpayMoney.trim();
						// The trade number is the order number from the caller's extra, the same
						// value sent as OrderNum to GetOrderById.
						payInfo.out_trade_no = getIntent().getStringExtra("orderid");
						payInfo.subject = "aa";
						payInfo.body = "租车费用";
						pay.pay(payInfo);
						Log.i("zq","aliplayurl:"+aliplayurl+"ordernum:"+getIntent().getStringExtra("orderid"));
					}
					if(PAYTYPE==2){
						WeiChatPay pay = new WeiChatPay(this);
						PayInfo payInfo = new PayInfo();
						payInfo.notify_url = weixurl;
						payInfo.total_fee=realpayMoney.trim();
						payInfo.out_trade_no = getIntent().getStringExtra("orderid");
						payInfo.subject = "aa";
						payInfo.body = "租车费用";
						pay.pay(payInfo);
					}
				}
			}
			break;
		case R.id.fl_yue:
			// A balance smaller than the amount due, or none loaded yet, leaves the tile
			// unselectable; onResume greys it out for the former.
			if (yue==null||yue<paymoney) {
				return;
			}
			// Clears every tile's selected state before marking the balance tile and its two
			// labels.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}
			PAYTYPE=3;
			fl_yue.setSelected(true);
			tv_yue.setSelected(true);
			tv_yue_number.setSelected(true);
			break;
		case R.id.fl_banmabi:
			// The coin tile follows the same rule as the balance tile: it cannot be chosen when
			// the coin balance is below the amount due or not loaded.
			if (banmabi==null||banmabi<paymoney) {
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}
			PAYTYPE=5;
			fl_banmabi.setSelected(true);
			tv_banmabi.setSelected(true);
			tv_banmabi_number.setSelected(true);
			break;
		// Alipay, WeChat and card do not depend on loaded balances, so they can be chosen before
		// the order loads.
		case R.id.tv_aliplay:
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}
			PAYTYPE=1;
			tv_aliplay.setSelected(true);
			break;
		case R.id.tv_weiplay:
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}
			PAYTYPE=2;
			tv_weiplay.setSelected(true);
			break;
		case R.id.tv_cardpay:
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}
			PAYTYPE=4;
			tv_cardpay.setSelected(true);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return to this screen, for example from a payment
		// app, so the order and balances are reloaded each time.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("请稍后......");
		dialog.show();
		Map<String, String> params=new HashMap<String, String>();
		params.put("OrderNum", getIntent().getStringExtra("orderid"));
		new AsyncHttpClient("GetOrderById", new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				dialog.dismiss();
				if (result!=null) {
					try {
						String state=result.getString("state");
						String message=result.getString("message");
						if ("success".equals(state)) {
							// orderinfo arrives as a JSON string inside content and is parsed with
							// Gson into a UserCarOrder.
							UserCarOrder info=gson.fromJson(result.getJSONObject("content").getString("orderinfo"), UserCarOrder.class);
							if (info!=null) {
								tv_stable_name.setText(info.getParkingname());
								tv_start_time.setText(info.getBillingtime());
								tv_end_time.setText(info.getEndtime());
								tv_all_distance.setText(info.getHours()+"小时");
								// The raw string is kept for the payment wrappers, while paymoney
								// below holds the parsed value for the balance comparisons.
								realpayMoney = info.getPaymoney();
								tv_money.setText(realpayMoney+"元");
								tv_baoxian_money.setText(info.getInsurance()+"元");
								tv_qixing_money.setText(info.getSettlementmoney());
								tv_yue_number.setText(info.getBalance()+"元");
								tv_banmabi_number.setText(info.getRaisebalance()+"元");
								paymoney=Double.parseDouble(info.getPaymoney());
								yue=Double.parseDouble(info.getBalance());
								vehicleid=info.getVehicleid();
								banmabi=Double.parseDouble(info.getRaisebalance());
								// For example, a coin balance of 20.0 against 25.5 due greys out
								// the coin tile, and its click handler then returns early.
								if (banmabi<paymoney) {
									fl_banmabi.setBackgroundResource(R.drawable.btn_gray);
									tv_banmabi.setTextColor(Color.WHITE);
									tv_banmabi_number.setTextColor(Color.WHITE);
								}
								if (yue<paymoney) {
									fl_yue.setBackgroundResource(R.drawable.btn_gray);
									tv_yue.setTextColor(Color.WHITE);
									tv_yue_number.setTextColor(Color.WHITE);
								}
								weixurl= info.getWxnotify();
								aliplayurl= info.getAlinotify();
							}
						}else if ("faild".equals(state)) {
							Utils.toast(mContext, message);
						}
					} catch (JSONException e) {
						Utils.toast(mContext, "解析数据异常");
						e.printStackTrace();
					}
				}else {
					Utils.toast(mContext, "网络数据异常,请稍后重试");
				}
			}
		}).execute(params);
	}
	/**
	 * Checks for a network before showing the dialog. PayWay sends PAYTYPE as text, "3" for
	 * balance or "5" for coins.
	 */
	private void returnCar() {
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
		} else {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("请稍后......");
			dialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("OrderNum", getIntent().getStringExtra("orderid"));
			params.put("PayWay", PAYTYPE+"");
			new AsyncHttpClient("UserOrderPay", new AsyncHttpClient.PostRunnable() {
				@Override
				public void run(JSONObject result) {
					dialog.dismiss();
					if (result != null) {
						try {
							String state = result.getString("state");
							if ("success".equals(state)) {
								Intent intent = new Intent(mContext, ReturnCarSuccessActivity.class);
								// The amount shown on the success screen comes from
								// content.userorderpay.paymoney in the server reply.
								intent.putExtra("money", result.getJSONObject("content").getJSONObject("userorderpay").getString("paymoney"));
								intent.putExtra("vehicleId", vehicleid);
								startActivity(intent);
								finish();
							} else if ("faild".equals(state)) {
								toast(result.getString("message"));
							} else if ("login".equals(state)){
								toast("您的账号已在其他终端登陆，请重新登陆");
								Intent it = new Intent(mContext,LoginActivity.class);
								startActivityForResultAndAnima(it,RequestCode_Return_Relogin);
							}
						} catch (JSONException e) {
							toast("解析数据异常");
							e.printStackTrace();
						}
					} else {
						toast("网络数据异常");
					}
				}
			}).execute(params);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back always closes this screen and opens MyBookingCarActivity instead of
				// returning to whatever opened the payment.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					startActivity(new Intent(this, MyBookingCarActivity.class));
					return true;
				}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 请求CODE —— 重新登录
	 */
	public final static int RequestCode_Return_Relogin = 1302;
	public static final String BroadCast_Action_RETURN_CAR_SUCCESS = "com.cylavan.banma.returncarsuccess";
}
