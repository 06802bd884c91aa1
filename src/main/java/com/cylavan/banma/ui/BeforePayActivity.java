/*
 * Shows the return summary for one vehicle and then submits the return. onCreate posts the
 * launching intent's vehicleId and the stored longitude and latitude to GetReturnVehicleInfo, then
 * fills the text views from the parsed order info. Tapping tv_ok calls returnCar, which posts
 * parkingID and the coordinates to ReturnVehicle. A rejection for the current location opens a
 * dialog that launches the code scanner, and a scanned result sets parkingID and retries; a
 * "login" state opens LoginActivity, and its result 834 retries too. On success it broadcasts the
 * return, opens the success or payment screen depending on orderstate, and finishes.
 */
package com.cylavan.banma.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.codescan.CodeScanActivity;
import com.cylavan.banma.entity.OrderingCarInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeforePayActivity extends BaseActivity {

	/**
	 * Shared by both requests: shown before each call and dismissed first thing in each callback,
	 * whatever the outcome.
	 */
	private ProgressDialog dialog;

	private TextView tv_stable_name;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_all_distance;
	private TextView tv_qixing_money;
	private TextView tv_baoxian_money;
	private TextView tv_money;
	private TextView tv_ok;
	private TextView tv_goon;

	private List<View> list = new ArrayList<View>();

	private Gson gson = new Gson();
	// 支付金额
	private Double paymoney;
	private Double banmabi;
	private Double yue;
	private int PAYTYPE;

	/**
	 * Stays null until a scan result arrives in onActivityResult, so a return started from tv_ok
	 * puts a null ParkingID into the request map.
	 */
	private String parkingID;

	/**
	 * Intent action broadcast once ReturnVehicle reports success.
	 */
	public static final String BroadCast_Action_RETURN_CAR_SUCCESS = "com.cylavan.banma.returncarsuccess";

	/**
	 * Request code for the login screen opened when ReturnVehicle answers with state login;
	 * onActivityResult retries the return when that screen sends back result 834.
	 */
	public static final int RequestCode_Return_Relogin = 1302;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_beforepay, 1);
		setHeaderBar("还车信息");
		dialog = new ProgressDialog(mContext);
		tv_stable_name = (TextView) findViewById(R.id.tv_stable_name);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_all_distance = (TextView) findViewById(R.id.tv_all_distance);
		tv_baoxian_money = (TextView) findViewById(R.id.tv_baoxian_money);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_goon = (TextView) findViewById(R.id.tv_goon);
		tv_qixing_money = (TextView) findViewById(R.id.tv_qixing_money);
		tv_ok.setOnClickListener(this);
		tv_goon.setOnClickListener(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("请稍后......");
		// Touching outside does not dismiss it; only the request callback does.
		dialog.show();

		Map<String, String> params = new HashMap<String, String>();
		// The launching intent must carry vehicleId; returnCar reads the same extra again to pass
		// it to the next screen.
		params.put("VehicleID", getIntent().getStringExtra("vehicleId"));
		params.put("Longitude", SPF.getLongitude());
		params.put("Latitude", SPF.getLatitude());
		new AsyncHttpClient("GetReturnVehicleInfo", new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				dialog.dismiss();
				if (result != null) {
					try {
						// getString throws JSONException when state or message is absent, which
						// reaches the catch and shows the parse-error toast.
						String state = result.getString("state");
						String message = result.getString("message");
						if ("success".equals(state)) {
							// orderinfo is read as a string under content and parsed by Gson; Gson
							// returns null for an empty string, and then no view is updated.
							OrderingCarInfo info = gson
									.fromJson(result.getJSONObject("content")
											.getString("orderinfo"),
											OrderingCarInfo.class);
							if (info != null) {
								tv_stable_name.setText(info.getParkingname());
								String starttime = info.getStarttime();
								if (!TextUtils.isEmpty(starttime)) {

								}
								// The start-time view shows the billing time, not starttime.
								tv_start_time.setText(info.getBillingtime());
								tv_end_time.setText(info.getEndtime());
								tv_all_distance.setText(info.getHours() + "小时");
								// Amounts get their 元 suffix by string concatenation, so a null
								// value is shown as null元.
								tv_baoxian_money.setText(info.getInsurance()
										+ "元");
								tv_qixing_money.setText(info
										.getSettlementmoney() + "元");
								tv_money.setText(info.getPaymoney() + "元");
							}
						} else if ("faild".equals(state)) {
							// Any state other than success or faild shows nothing and leaves the
							// views empty.
							Utils.toast(mContext, message);
						}
					} catch (JSONException e) {
						Utils.toast(mContext, "解析数据异常");
						e.printStackTrace();
					}
				} else {
					Utils.toast(mContext, "网络数据异常,请稍后重试");
				}
			}
		}).execute(params);

	}

	/**
	 * tv_ok starts the return; tv_goon finishes this screen and opens MyBookingCarActivity, the
	 * same path the back key takes in onKeyDown.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_ok:
			returnCar();
			break;
		case R.id.tv_goon:
			finish();
			startActivity(new Intent(BeforePayActivity.this,
					MyBookingCarActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Shown when the server rejects the current position; the scan result comes back to
	 * onActivityResult under BARCODESCAN.
	 */
	public void showScannerNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("由于位置不准确,无法还车,请您扫描马厩二维码还车,谢谢合作!");
		builder.setPositiveButton("扫描二维码",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without camera access only a toast is shown; the dialog is dismissed in
						// both cases.
						if (!Utils.isCameraCanUse())
							toast("请打开摄像机权限!");
						else {
							Intent it = new Intent(mContext, CodeScanActivity.class);
							startActivityForResult(it, BARCODESCAN);
						}
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Request code for CodeScanActivity, matched in onActivityResult.
	 */
	private static final int BARCODESCAN = 0x666;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BARCODESCAN) {
			// The scanner reports success with result code 1 and puts the decoded text in the
			// result extra, so data must be non-null here or getExtras throws.
			if (resultCode == 1) {
				parkingID = data.getExtras().getString("result");
				returnCar();
			} else {
				Utils.toast(mContext, "扫码未能识别");
			}
		} else if (requestCode == RequestCode_Return_Relogin) {
			// 重新登录成功后再次还车
			if (resultCode == 834) {
				// Any result code other than 834 from the login screen leaves the return undone.
				returnCar();
			}

		}
	}

	// 还车
	private void returnCar() {
		// Checked before the dialog is shown, so nothing is sent while offline.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
		} else {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("请稍后......");
			dialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("ParkingID", parkingID);
			params.put("Longitude", SPF.getLongitude());
			params.put("Latitude", SPF.getLatitude());
			new AsyncHttpClient("ReturnVehicle", new AsyncHttpClient.PostRunnable() {

				@Override
				public void run(JSONObject result) {
					dialog.dismiss();
					if (result != null) {
						try {
							String state = result.getString("state");
							if ("success".equals(state)) {
								toast("还车成功，谢谢使用");
								Intent it = new Intent(
										BroadCast_Action_RETURN_CAR_SUCCESS);
								sendBroadcast(it);
								// orderstate "2" opens ReturnCarSuccessActivity with money "0";
								// any other value opens PayActivity with the order number from
								// ordernum.
								String orderState = result
										.getJSONObject("content")
										.getJSONObject("orderinfo")
										.getString("orderstate");
								if ("2".equals(orderState)) {
									Intent intent = new Intent(mContext,
											ReturnCarSuccessActivity.class);
									intent.putExtra("money", "0");
									intent.putExtra("vehicleId", getIntent()
											.getStringExtra("vehicleId"));
									startActivity(intent);
								} else {
									Intent intent = new Intent(mContext,
											PayActivity.class);
									intent.putExtra("vehicleId", getIntent()
											.getStringExtra("vehicleId"));
									intent.putExtra(
											"orderid",
											result.getJSONObject("content")
													.getJSONObject("orderinfo")
													.getString("ordernum"));
									startActivity(intent);
								}
								// Runs after either next screen is started, so a successful return
								// removes this screen from the back stack.
								finish();
							} else if ("faild".equals(state)) {
								// Only this exact message opens the scan dialog; any other faild
								// message is shown as a toast.
								if ("您当前所在位置无法还车".equals(result
										.getString("message"))) {
									showScannerNoticeDialog();
								} else {
									toast(result.getString("message"));
								}
							}else if("login".equals(state)){
								// The state login means the session is no longer valid; after
								// re-login onActivityResult calls returnCar again.
								toast("您的账号已在其他终端登陆，请重新登陆");
								Intent it=new Intent(mContext,LoginActivity.class);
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

	/**
	 * The back key finishes this screen and opens MyBookingCarActivity, returning true so the
	 * default back handling does not also run; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is_back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键
			finish();
			startActivity(new Intent(BeforePayActivity.this,
					MyBookingCarActivity.class));
			is_back = true;// 不执行父类点击事件
		} else {
			is_back = super.onKeyDown(keyCode, event);// 继续执行父类其他点击事件
		}
		return is_back;
	}
}
