/*
 * Drives the home screen: a top radio group picks a map page (nearby cars, all cars, charging
 * points) shown by a child MapFragment or ListFragment, while the scan and order tabs act as
 * buttons. A scanned vehicle ID is looked up on the server and shown in a dialog whose confirm
 * button books it; both booking paths end in parseOrder. The scan tab's tag is set from the user's
 * current order and cleared by a successful return, and it turns a scan tap into a car return. A
 * background thread asks the map to refresh every 30 seconds while a car page is visible, and
 * onDestroy stops it and unregisters the map receiver.
 */
package com.cylavan.banma.slideview.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForPriceList;
import com.cylavan.banma.base.BaseFragment;
import com.cylavan.banma.codescan.CodeScanActivity;
import com.cylavan.banma.entity.Poi;
import com.cylavan.banma.entity.PriceInfo;
import com.cylavan.banma.entity.Vehicle;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.ui.BookingCarActivity;
import com.cylavan.banma.ui.CarCommentActivity;
import com.cylavan.banma.ui.ListFragment;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MainActivity;
import com.cylavan.banma.ui.MapFragment;
import com.cylavan.banma.ui.MyBookingCarActivity;
import com.cylavan.banma.ui.NotificationCentreActivity;
import com.cylavan.banma.ui.SearchPoiActivity;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置页面页面
 * 
 */
public class HomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Request code for the search screen; a RESULT_OK result moves the map to the chosen address.
	 */
	private static final int SEARCH = 1366;
	/**
	 * Request code for CodeScanActivity, shared by the scan tab and the price popup;
	 * onActivityResult reads result code 1 as success and -2 as failure.
	 */
	private static final int BARCODESCAN = 1638;
	private Gson gson = new Gson();
	private LinearLayout ll_allbootom;
	private RadioGroup rg_texttop;
	private FrameLayout home_center_content;
	private int[] arrs_texttop;
	/**
	 * Broadcast receiver from the map fragment, registered in showContent when the map fragment is
	 * first created and unregistered in onDestroy.
	 */
	private MapFragment.Receiver receiver;
	/**
	 * Vehicles parsed from the last scan lookup; only the first entry fills the dialog and is
	 * booked.
	 */
	private List<Vehicle> contentsPois = new ArrayList<Vehicle>();
	public List<Poi> NearStable = new ArrayList<Poi>();// 附近车
	public List<Poi> AllStable = new ArrayList<Poi>();// 所有车辆
	public List<Poi> NearPie = new ArrayList<Poi>();// 充电桩
	public List<Poi> NearPit = new ArrayList<Poi>();// 维修坑

	private Dialog dialog2;
	private ProgressDialog exec_dialog;
	private GridView gv;
	private boolean isfirstload = false;
	/**
	 * Set in onResume and cleared in onPause; volatile because the refresh thread reads it off the
	 * main thread.
	 */
	private volatile boolean isfront = false; // 页面是否可见不可见
	/**
	 * Endpoint name used by both booking paths, the scan dialog and OrderIt.
	 */
	private String makeorder = "UserOrderVehicle";

	private AdapterForPriceList adapterForPriceList;
	private ArrayList<PriceInfo> price_list;
	private PopupWindow popupWindow;
	private View view;
	/**
	 * Package time picked in the price popup; stays null until a grid cell is tapped and is not
	 * reset when a new popup opens.
	 */
	private String RentTime;
	private ImageButton title_left_bt;
	private ImageButton title_right_bt;

	private int bootomview_height;
	/**
	 * Current page and display mode; showContent sends the page to the child fragment, and the
	 * refresh thread reads it to decide whether to broadcast.
	 */
	public Page mPage = Page.MAINTENANCE_STATION;
	public ShowType mShowType = ShowType.MAP;

	private MapFragment mapfragment;
	private ListFragment listfragment;
	private boolean flag = true;

	/**
	 * Action sent by the refresh thread; it is in the map receiver's filter, so each send reaches
	 * the map fragment.
	 */
	public static final String Broadcast_Refresh_Near_Car = "com.cylavan.banma.refreshNearcars";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.layout_home_content, null);
		rg_texttop = (RadioGroup) v.findViewById(R.id.rg_texttop);
		ll_allbootom = (LinearLayout) v.findViewById(R.id.ll_allbootom);
		home_center_content = (FrameLayout) v.findViewById(R.id.home_center_content);
		// 默认我的车辆
		rg_texttop.check(R.id.rb_my_stable);
		// The listener is attached after the default check, so that check fires no callback and
		// showContent is called directly below for the nearby-cars map.
		rg_texttop.setOnCheckedChangeListener(this);
		mShowType = ShowType.MAP;
		mPage = Page.NEAR_STABLE;
		showContent(true);

		title_left_bt = (ImageButton) v.findViewById(R.id.ib_menu_left);
		title_left_bt.setBackgroundResource(R.drawable.home_header_left_bt_bg_selector);
		title_right_bt = (ImageButton) v.findViewById(R.id.ib_menu_right);
		isfirstload = true;

		// Started here and runs until onDestroy interrupts it, sleeping 30 seconds between checks.
		mFreshThread.start();
		return v;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Only on a fresh start is the user's current order fetched, which decides whether the
		// scan tab acts as return car.
		if (savedInstanceState == null) {
			getmyCar();
		}
	}

	@Override
	protected void setListener() {
		title_left_bt.setOnClickListener(this);
		title_right_bt.setOnClickListener(this);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The two car tabs and the charging tab switch the map page; the scan and order tabs act
		// as buttons and then re-check the nearby-cars tab.
		switch (checkedId) {
		case R.id.rb_my_stable:
			mShowType = ShowType.MAP;
			mPage = Page.NEAR_STABLE;
			showContent(true);
			break;
		case R.id.rb_all_stable:
			mShowType = ShowType.MAP;
			mPage = Page.ALL_STABLE;
			showContent(true);
			break;
		case R.id.rb_scaner:
			// 未登录则进入登录页面
			if (SPF.isLogin()) {
				// A user holding an ordered vehicle (tag "1", labelled return car) returns it here.
				if ("1".equals(group.findViewById(R.id.rb_scaner).getTag())) {
					returnCar();
				} else if (!Utils.isCameraCanUse()) {
					Utils.toast(mContext, "请打开摄像机权限");
				} else {
					Intent it = new Intent(mContext, CodeScanActivity.class);
					startActivityForResult(it, BARCODESCAN);
				}
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}

			// Re-checking fires this method again for rb_my_stable, so after a scan, return or
			// login jump the nearby-cars map is selected and reloaded.
			rg_texttop.check(R.id.rb_my_stable);
			break;
		case R.id.rb_order:
			if (SPF.isLogin()) {
				startActivity(new Intent(mContext, BookingCarActivity.class));
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);

			}
			rg_texttop.check(R.id.rb_my_stable);
			break;
		case R.id.rb_chargingself:
			mShowType = ShowType.MAP;
			mPage = Page.CHARGING_POSITION_PAGE;
			showContent(true);
			break;
		}
	}

	/**
	 * Picks or creates the child fragment for mShowType, hands it the page name and a load flag
	 * through UpdateData, then puts it into the center frame. The map fragment is created once,
	 * and creating it also registers its receiver for the return, order and refresh broadcasts, so
	 * that receiver is registered at most once per instance of this fragment.
	 */
	private void showContent(boolean needReplace) {
		BaseFragment fragment;
		if (mShowType == ShowType.MAP) {
			if (null == mapfragment) {
				mapfragment = new MapFragment();
				receiver = mapfragment.new Receiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.cylavan.banma.returncarsuccess");
				filter.addAction("com.cylavan.banma.order_car_succ");
				filter.addAction(Broadcast_Refresh_Near_Car);
				mContext.registerReceiver(receiver, filter);
				mapfragment.setParent(this);
			}
			fragment = mapfragment;
		} else {
			if (null == listfragment) {
				listfragment = new ListFragment();
				listfragment.setParent(this);
			}
			fragment = listfragment;
			// Switching to the list hides the map view rather than removing the map fragment.
			if (null != mapfragment && null != mapfragment.getmMapView()) {
				mapfragment.getmMapView().setVisibility(View.GONE);
			}
		}

		Bundle bd = new Bundle();
		bd.putString("page", mPage.name());
		bd.putBoolean("load", true);
		// UpdateData runs even when the fragment is already added, so a tab change on the map
		// reloads it with the new page.
		fragment.UpdateData(bd);

		// Only true reaches here from the callers shown. A fragment already shown stays (this
		// support library's replace would drop it and re-add it outside the frame).
		if (needReplace && !fragment.isAdded()) {
			getFragmentManager().beginTransaction().replace(R.id.home_center_content, fragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_menu_left:
			slideMenu.toggle();
			break;
		case R.id.ib_menu_right:
			if (SPF.isLogin()) {
				startActivity(new Intent(mContext, NotificationCentreActivity.class));
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);

			}
			break;
		default:
			break;
		}
	}

	// 修改隐藏UI
	public void setMapMask(boolean visiable) {
		// 在地图显示时有效
		if (mShowType != ShowType.LIST) {
			// Before the map fragment is first created, this call does nothing.
			if (null != mapfragment) {
				mapfragment.setMask(visiable);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A search result moves the map to the chosen address and, if the list was showing,
		// switches back to the map.
		if (requestCode == SEARCH && resultCode == Activity.RESULT_OK) {
			if (null != mapfragment) {
				mapfragment.setSearchResultPositon((SearchPoiActivity.Address) data.getSerializableExtra("poi"));
			}
			if (mShowType == ShowType.LIST) {
				mShowType = ShowType.MAP;
				showContent(true);
			}
		} else if (requestCode == BARCODESCAN) {
			// The progress dialog is created for every scan result but shown only when a lookup
			// request is sent.
			exec_dialog = new ProgressDialog(mContext);
			if (resultCode == 1) {// 扫描成功
				// On success the scanned text is sent as the vehicle ID together with the stored
				// latitude and longitude.
				String vehicleID = data.getExtras().getString("result");
				if (!NetWorkHelper.isNetworkAvailable(mContext)) {
					Utils.toast(mContext, "没有检测到网络");
					return;
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("VehicleID", vehicleID);
					params.put("Latitude", SPF.getLatitude());
					params.put("Longitude", SPF.getLongitude());

					exec_dialog.setMessage("正在获取信息，请稍后...");
					exec_dialog.show();

					new AsyncHttpClient("GetInfoByVehicleID", new AsyncHttpClient.PostRunnable() {
						@Override
						public void run(JSONObject result) {

							exec_dialog.dismiss();
							if (result != null) {
								try {
									String state = result.getString("state");
									if (state.equals("success")) {
										JSONArray vehicleinfo = result.getJSONObject("content").getJSONArray("vehicleinfo");
										// Cleared first so only vehicles from this response
										// remain.
										contentsPois.clear();
										for (int i = 0; i < vehicleinfo.length(); i++) {
											Vehicle carInfo = gson.fromJson(vehicleinfo.getJSONObject(i).toString(), Vehicle.class);
											contentsPois.add(carInfo);
										}
										if (!NetWorkHelper.isNetworkAvailable(mContext)) {
											Utils.toast(mContext, "没有检测到网络");
										} else {

											dialog2 = new Dialog(mContext, R.style.load_dialog);
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

											View view = View.inflate(mContext, R.layout.dialog_stable_info, null);

											// An empty vehicleinfo array makes the get(0) calls
											// below throw; the catch turns that into the
											// parse-error toast and no dialog opens.
											TextView tv_stable_name = (TextView) view.findViewById(R.id.tv_stable_name);
											TextView tv_stable_address = (TextView) view.findViewById(R.id.tv_stable_address);
											TextView tv_stable_number = (TextView) view.findViewById(R.id.tv_stable_number);
											TextView tv_stable_currentelect = (TextView) view.findViewById(R.id.tv_stable_currentelect);

											TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
											TextView tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
											TextView tv_hoursPrice = (TextView) view.findViewById(R.id.tv_hoursPrice);
											TextView tv_insturce = (TextView) view.findViewById(R.id.tv_insturce);
											// 显示具体的内容
											tv_stable_name.setText(contentsPois.get(0).getParkingname());
											tv_stable_address.setText(contentsPois.get(0).getParkingaddress());
											tv_stable_number.setText(contentsPois.get(0).getName());
											tv_stable_currentelect.setText((contentsPois.get(0).getElectricity()));

											// The daily cap is hour price times max hours, both
											// parsed as integers: hourprice "2" and maxhours "12"
											// give 每小时2元，每天24元封顶(24小时). A non-integer value throws
											// NumberFormatException, caught below as a parse
											// error.
											int price = Integer.parseInt(contentsPois.get(0).getHourprice());
											tv_hoursPrice.setText("每小时" + contentsPois.get(0).getHourprice() + "元，" + "每天"
													+ Integer.parseInt(contentsPois.get(0).getMaxhours()) * price + "元封顶(24小时)");
											tv_insturce.setText("每次骑行保险费" + contentsPois.get(0).getInsurance() + "元");

											// Confirm books the first scanned vehicle with a fixed
											// rent time of "1"; parseOrder closes dialog2 when the
											// booking succeeds.
											tv_ok.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													final ProgressDialog dialog = new ProgressDialog(mContext);
													dialog.setCanceledOnTouchOutside(false);
													dialog.setMessage("正在预约，请稍后");
													dialog.show();
													Map<String, String> params = new HashMap<String, String>();
													params.put("VehicleID", contentsPois.get(0).getId());
													params.put("RentTime", "1");
													new AsyncHttpClient(makeorder, new AsyncHttpClient.PostRunnable() {
														@Override
														public void run(JSONObject result) {
															dialog.dismiss();
															parseOrder(result);
														}
													}).execute(params);
												}
											});
											tv_dismiss.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog2.dismiss();
												}
											});
											// The dialog is drawn at 0.9 alpha over the map.
											dialog2.addContentView(view, params);
											Window window = dialog2.getWindow();
											WindowManager.LayoutParams lp = window.getAttributes();
											lp.alpha = 0.9f;
											window.setAttributes(lp);
											dialog2.show();
										}

									} else {
										String message = result.getString("message");
										Utils.toast(mContext, message);
									}

								} catch (Exception e) {
									// Catches Exception rather than only JSONException, so empty
									// lists and bad numbers end here too.
									Utils.toast(mContext, "解析数据异常");
								}

							} else {
								Utils.toast(mContext, "数据为空");
							}

						}
					}).execute(params);

				}

			} else if (resultCode == -2) { // 扫描失败
				// Result codes other than 1 and -2 show nothing.
				Utils.toast(mContext, "扫码识别失败,请重试!");
			}
		}
	}

	private void getmyCar() {
		// The request is made only for a logged-in user and when the network is available.
		// Otherwise it is skipped, with a toast only for the missing network.
		if (SPF.isLogin()) {
			if (!NetWorkHelper.isNetworkAvailable(mContext)) {
				Utils.toast(mContext, "没有检测到网络");
			} else {
				new AsyncHttpClient("GetUserOrderVehicle", new AsyncHttpClient.PostRunnable() {

					@Override
					public void run(JSONObject result) {
						parseGetMyCarResult(result);
					}
				}).execute();
			}
		}
	}

	/**
	 * Marks the scan tab as a return button when the server returns an order vehicle; tag "1" is
	 * what onCheckedChanged checks. Nothing here clears the tag, so it stays until returnCar
	 * succeeds.
	 */
	protected void parseGetMyCarResult(JSONObject result) {
		if (null != result) {
			try {
				Gson gson = new Gson();
				String state = result.getString("state");
				if ("success".equals(state)) {
					// A success response must carry content.ordervehicle; a missing key throws
					// JSONException and shows the parse-error toast.
					JSONObject obj = result.getJSONObject("content").getJSONObject("ordervehicle");
					MyBookingCarActivity.OrderVehicle ov = gson.fromJson(obj.toString(), MyBookingCarActivity.OrderVehicle.class);
					RadioButton scanRB = (RadioButton) rg_texttop.findViewById(R.id.rb_scaner);
					if (ov != null) {
						scanRB.setTag("1");
						scanRB.setText(R.string.scan_returncars);// 显示我要还车
					} else {
						Utils.toast(mContext, "解析数据异常");
					}
				} else if ("faild".equals(state)) {
					Utils.toast(mContext, result.getString("message"));
				} else if ("login".equals(state)) {
					Utils.toast(mContext, "您的账号已在其他终端登陆，请重新登陆");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.toast(mContext, "解析数据异常");
				return;
			}
		} else {
			Utils.toast(mContext, "网络数据异常");
			return;
		}
	}

	/**
	 * Books vehicle vid with RentTime "1" and isopen "1"; the RentTime field is only logged, not
	 * sent. The response goes through parseOrder like the scan dialog's booking.
	 */
	private void OrderIt(String vid) {
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			Utils.toast(mContext, "没有检测到网络");
			return;
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("VehicleID", vid);
			params.put("RentTime", "1");
			params.put("isopen", "1");

			Log.i("zq", "RentTime:" + RentTime);
			new AsyncHttpClient(makeorder, new AsyncHttpClient.PostRunnable() {
				@Override
				public void run(JSONObject result) {
					parseOrder(result);
				}
			}).execute(params);
		}
	}

	/**
	 * message is read before state is checked, so a response without message fails as a parse
	 * error even on success. On success the order broadcast reaches the map receiver, then the
	 * booking page opens with isfirst set; a login state opens the login screen.
	 */
	private void parseOrder(JSONObject result) {
		if (null != result) {
			try {
				String state = result.getString("state");
				String message = result.getString("message");
				if ("success".equals(state)) {
					// dialog2 is created only in the scan-result flow; a booking from OrderIt may
					// come before any scan dialog was built.
					if (dialog2 != null) dialog2.dismiss();
					Utils.toast(mContext, message);
					mContext.sendBroadcast(new Intent("com.cylavan.banma.order_car_succ"));
					Intent it = new Intent(mContext, MyBookingCarActivity.class);
					// 表明是预约成功后跳转过去的页面
					it.putExtra("isfirst", true);
					startActivity(it);

				} else if ("faild".equals(state)) {
					Utils.toast(mContext, message);
				} else if ("login".equals(state)) {
					Utils.toast(mContext, "您的账号已在其他终端登陆，请重新登陆");
					Intent it = new Intent(mContext, LoginActivity.class);
					startActivityForResult(it, 837);
				}

			} catch (JSONException e) {
				Utils.toast(mContext, "解析数据异常");
				e.printStackTrace();
				return;
			}
		} else {
			Utils.toast(mContext, "网络数据异常,请稍后重试");
		}
	}

	/**
	 * Sends the return request with no parameters; on success the scan tab goes back to scanning,
	 * a return broadcast reaches the map receiver, and content.orderinfo feeds the comment dialog.
	 */
	private void returnCar() {
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			Utils.toast(mContext, "没有检测到网络");
			return;
		} else {
			new AsyncHttpClient(return_car_url, new AsyncHttpClient.PostRunnable() {
				@Override
				public void run(JSONObject result) {
					if (null != result) {
						try {
							String state = result.getString("state");
							RadioButton scanRB = (RadioButton) rg_texttop.findViewById(R.id.rb_scaner);
							if ("success".equals(state)) {
								scanRB.setTag(null);
								scanRB.setText(R.string.scan_cars);// 显示扫一扫
								Utils.toast(mContext, "还车成功，谢谢使用");
								mContext.sendBroadcast(new Intent("com.cylavan.banma.returncarsuccess"));
								showCommentsDialog(result.getJSONObject("content").getJSONObject("orderinfo"));
							} else if ("faild".equals(state)) {
								Utils.toast(mContext, result.getString("message"));
							} else if ("login".equals(state)) {
								Utils.toast(mContext, "您的账号已在其他终端登陆，请重新登陆");
							}

						} catch (JSONException e) {
							Utils.toast(mContext, "解析数据异常");
							e.printStackTrace();
							return;
						}
					} else {
						Utils.toast(mContext, "网络数据异常");
						return;
					}
				}
			}).execute();
		}
	}

	/**
	 * Endpoint name used by returnCar.
	 */
	private static final String return_car_url = "ReturnVehicle";

	// 每30秒在附近车辆或所有车辆页面可见时通知地图刷新
	private Thread mFreshThread = new Thread() {

		@Override
		public void run() {
			// The loop ends only on interrupt; an interrupt arriving between sleeps leaves the
			// flag set, so the next sleep throws at once and breaks out.
			while (true) {
				try {
					sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				// Broadcasts only when this fragment is resumed, a car page is selected, the
				// activity reports home in front and the map fragment exists.
				if (isfront && (mPage == Page.NEAR_STABLE || mPage == Page.ALL_STABLE)) {
					if(MainActivity.ishomefront && null != mapfragment){
						mContext.sendBroadcast(new Intent(Broadcast_Refresh_Near_Car));
					}
				}
			}
		}

	};

	/**
	 * Shows the return summary; for example mileage "3", minutes "20" and settlementmoney "5" give
	 * 您本次用车行驶3公里，历时20分钟，共花费5元. The positive button opens the comment screen for vehicleid, and any
	 * missing field throws JSONException so no dialog is shown.
	 */
	protected void showCommentsDialog(JSONObject content) {
		try {
			final String vid = content.getString("vehicleid");
			String costMoney = content.getString("settlementmoney");
			String mileage = content.getString("mileage");
			String Minutes = content.getString("minutes");
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("您本次用车行驶" + mileage + "公里，历时" + Minutes + "分钟，共花费" + costMoney + "元");
			builder.setNegativeButton("放弃评论", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton("立即评论", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent it = new Intent(mContext, CarCommentActivity.class);
					it.putExtra("vid", vid);
					startActivity(it);
				}
			});
			builder.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver exists only if the map fragment was ever created.
		if (null != receiver) {
			mContext.unregisterReceiver(receiver);
		}
		// Interrupting wakes the refresh thread from sleep so its loop exits.
		mFreshThread.interrupt();
	}

	@Override
	public void onResume() {
		isfront = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		isfront = false;
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows a centered popup whose OK button books the vehicle whose ID is passed in result,
	 * through OrderIt. popupWindow and view are fields shared with the price popup, so opening one
	 * replaces the other's reference.
	 */
	public void showNoticepopopwindow(final String result) {
		view = View.inflate(mContext, R.layout.popopwindow_content, null);
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 这里做下单的工作
				OrderIt(result);
			}
		});
		// Returning false leaves each touch to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_zhezhao)); // 设置背景色
		popupWindow.showAtLocation(home_center_content, Gravity.CENTER, 0, 0);

	}

	// 打开扫码套餐拉起弹窗
	public void showPricePopopwindow() {
		// Builds a package picker from a fixed list of four time and price pairs parsed with Gson,
		// plus a scan button that needs a package chosen first.
		view = View.inflate(mContext, R.layout.popopwindow_content, null);
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		Button bt_scaner = (Button) view.findViewById(R.id.bt_scaner);
		gv = (GridView) view.findViewById(R.id.gv);

		price_list = new ArrayList<PriceInfo>();
		JSONObject json;
		try {
			json = new JSONObject("{\"list\": [{\"time\": \"1\",\"price\": \"10\"},{\"time\": \"2\",\"price\": \"15\"},{\"time\": \"4\",\"price\": \"30\"},{\"time\": \"24\",\"price\": \"100\"}]}");
			JSONArray arr = json.getJSONArray("list");
			for (int i = 0; i < arr.length(); i++) {
				PriceInfo price = gson.fromJson(arr.getJSONObject(i).toString(), PriceInfo.class);
				price_list.add(price);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		adapterForPriceList = new AdapterForPriceList(price_list, mContext);
		bt_scaner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Since RentTime is not reset, a package chosen in an earlier popup also passes
				// this check.
				if (RentTime == null) {
					Utils.toast(mContext, "请选择套餐");
				} else {
					Intent it = new Intent(mContext, CodeScanActivity.class);
					startActivityForResult(it, BARCODESCAN);
					popupWindow.dismiss();
				}
			}
		});

		gv.setAdapter(adapterForPriceList);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 遍历价格列表
				for (int i = 0; i < price_list.size(); i++) {
					// Clears every selection so only the tapped cell stays marked; tapping the
					// third cell, for example, sets RentTime to "4".
					price_list.get(i).setSelected(false);
				}
				// 选中被点击的，把时间储存起来
				price_list.get(position).setSelected(true);
				RentTime = price_list.get(position).getTime();
				adapterForPriceList.notifyDataSetChanged();
			}
		});
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_zhezhao)); // 设置背景色
		popupWindow.showAtLocation(home_center_content, Gravity.CENTER, 0, 0);
	}

	/**
	 * Page names travel as strings in the bundle from showContent, so renaming a constant changes
	 * what the child fragment receives.
	 */
	public enum Page {
		CHARGING_POSITION_PAGE, NEAR_STABLE, MAINTENANCE_STATION, ALL_STABLE
	}

	/**
	 * LIST shows the ListFragment and hides the map view; MAP shows the MapFragment.
	 */
	public enum ShowType {
		MAP, LIST
	}

}
