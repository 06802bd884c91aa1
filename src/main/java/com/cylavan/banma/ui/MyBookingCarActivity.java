/*
 * Shows the user's booked vehicle and sends it remote commands (find, unlock, lock, open seat,
 * return). Each command is an AsyncHttpClient request, and its callback updates the status text
 * and shows a toast. The order data comes either from the "ov" intent extra or from
 * GetUserOrderVehicle, which a background thread requests again every minute through the
 * main-thread Handler while the activity is in front. When any command gets the state "login", it
 * opens LoginActivity with a request code for that command, and onActivityResult repeats the
 * command once login returns 834. The server-side return runs only after a re-login or after a
 * parking code is scanned; on success it broadcasts, stops polling and shows the fee dialog.
 */
package com.cylavan.banma.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.codescan.CodeScanActivity;
import com.cylavan.banma.entity.CurrentMessageInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies mContext, toast, setView, setHeaderBar and
 * startActivityForResultAndAnima. Clicks reach onClick below after the base class has handled
 * them.
 */
public class MyBookingCarActivity extends BaseActivity {
	
	/**
	 * Button views; the ones in list are highlighted one at a time by onClick.
	 */
	private TextView iv_findcar, iv_unlock, iv_lock,iv_fault_report,iv_return,iv_trace,iv_kaisuo,call,vehicl_nav;
	private TextView tv_currentstate,tv_carNum,tv_currentPower,tv_batteryLife,tv_currentCondition;
	private String address = null;
	private BitmapFactory.Options option;
	private AssetManager assetManager;
	private ProgressDialog dialog;
	private Gson gson = new Gson();

	/**
	 * Endpoint names passed to AsyncHttpClient; each command method posts to exactly one of them.
	 */
	private static final String find_car_url = "LookingVehicle";// 寻车

	private static final String lock_url = "CloseVehicle";// 锁车

	private static final String unlock_url = "StartVehicle";// 开启电门

	private static final String fault_report_url = "UserReportFault";// 故障报修

	private static final String return_car_url = "ReturnVehicle";// 还车
	
	private static final String Get_User_Order_url = "GetUserOrderVehicle";// 获取用户订单，判断是否有订单
	
	private static final String Open_seat_url = "OpenVehicleSeat";// 开座锁
	
	/**
	 * Request code for CodeScanActivity; its result carries the parking code that returnCar sends.
	 */
	private static final int BARCODESCAN = 1638;
	
	/**
	 * Set while an order fetch is in flight, so polling ticks and re-login retries never overlap a
	 * pending request.
	 */
	private boolean getdataflag = false;
	/**
	 * Success counter that parseResult decrements, used to decide when a null response is reported
	 * to the user.
	 */
	private int failedcount = 0;
	/**
	 * True between onResume and onPause; the poller only posts a refresh while it is set.
	 */
	private boolean isfront = false;
	
	private Intent intent;
	
	/**
	 * The action buttons whose selected state onClick clears before marking the pressed one; the
	 * call button is not in it.
	 */
	private List<TextView> list;
	
	/**
	 * Label of the last action pressed; parseResult fills it from the server lock state only while
	 * it is still null.
	 */
	private String current_state;
	
	private TextView tv_name;
	
	private PopupWindow popupWindow;
	
	/**
	 * Each re-login code maps in onActivityResult to repeating its command when LoginActivity ends
	 * with result 834; code 837 is used the same way for the order fetch.
	 */
	protected static final int RequestCode_Report_Relogin = 323;//报修重新登录
	public static final int RequestCode_unlock_Relogin = 1299;//解锁车辆重新登录
	public static final int RequestCode_lock_Relogin = 1300;//锁车重新登录
	public static final int RequestCode_Find_Relogin = 1301;//找车重新登录
	public static final int RequestCode_Return_Relogin = 1302;//还车重新登录
	public static final int RequestCode_seat_Relogin = 1303;//开座锁重新登录
	
	/**
	 * Action of the broadcast that returnCar sends once the server confirms the return.
	 */
	public static final String BroadCast_Action_RETURN_CAR_SUCCESS = "com.cylavan.banma.returncarsuccess";//还车成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assetManager = getAssets();
		initView();
		setListeners();
		// The poller's first tick comes one minute after start, so the first fill of the screen
		// comes from the extra or the immediate fetch below.
		sheduleThread.start();
		
		option = new BitmapFactory.Options();
		// An order handed over by the caller is shown at once and no fetch is needed here.
		ov = (OrderVehicle) getIntent().getSerializableExtra("ov");
		if(ov!=null){
			setViewdata(ov);
		} else {
			// isfirsttime makes getData show the progress dialog for this first fetch only; the
			// callback clears it.
			isfirsttime = true;
			hanler.sendEmptyMessage(0);
		}
		
		option.inPreferredConfig = Bitmap.Config.ARGB_4444;
	}
	/**
	 * Shows msg in a dialog with no buttons and closes it from a background thread after 5000 ms
	 * (five seconds).
	 */
	public void showNoticeDialog(String msg){
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setMessage(msg);
    	final AlertDialog dialog = builder.show();
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				SystemClock.sleep(5000);
				dialog.dismiss();
			}
		}).start();
	}
	/***
	 * 扫描二维码还车提示
	 */
	public void showScannerNoticeDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("由于位置不准确,无法还车,请您扫描马厩二维码还车,谢谢合作!");
		// Opens the scanner only if Utils.isCameraCanUse passes; the dialog closes either way, and
		// the scan result is handled in onActivityResult under BARCODESCAN.
		builder.setPositiveButton("扫描二维码", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Utils.isCameraCanUse()) {
							Intent it = new Intent(mContext,
									CodeScanActivity.class);
							startActivityForResult(it, BARCODESCAN);
						} else {
							toast("请打开摄像机权限!");
						}
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Polls the order every 60000 ms (one minute), but only posts a refresh while the activity is
	 * in front. An interrupt during the sleep ends the loop. A Thread cannot be started twice, so
	 * once onDestroy or a return or failure has interrupted it, this activity never polls again;
	 * one that onStop ended is run again on a new thread by onRestart.
	 */
	Thread sheduleThread = new Thread() {
		@Override
		public void run() {
			while (true) {
				try {
					sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				if (isfront) {
					hanler.sendEmptyMessage(0);
				}
			}
		};
	};
	/**
	 * Read by getData and its callback to tie the progress dialog to the first fetch.
	 */
	private boolean isfirsttime = false;
	/**
	 * Empty string until a scan supplies a code; returnCar always sends it as ParkingID.
	 */
	private String parkingID = "";
	/**
	 * The activity is constructed on the main thread, so this no-argument Handler is bound to the
	 * main looper. Messages from the polling thread therefore run getData, and all of its view
	 * updates, on the UI thread. The message content is ignored.
	 */
	Handler hanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getData();
		}
	};
	/**
	 * 初始化View
	 */
	private void initView() {
		// Must run before the findViewById calls, which look up views in this layout.
		setView(R.layout.activity_my_booking_car,1);
		
		setHeaderBar("车辆控制");
		tv_currentstate = (TextView) findViewById(R.id.tv_currentstate);
		tv_carNum = (TextView) findViewById(R.id.tv_carNum);
		tv_currentPower = (TextView) findViewById(R.id.tv_currentPower);
		tv_batteryLife = (TextView) findViewById(R.id.tv_batteryLife);
		tv_currentCondition = (TextView) findViewById(R.id.tv_currentCondition);
		
		iv_unlock = (TextView) findViewById(R.id.booking_unlocking);
		iv_findcar = (TextView) findViewById(R.id.booking_findindcar);
		iv_lock = (TextView) findViewById(R.id.booking_locking);
		iv_fault_report = (TextView) findViewById(R.id.booking_report_fault);
		iv_return = (TextView) findViewById(R.id.booking_return_car);
		iv_trace = (TextView) findViewById(R.id.vehicle_goout);
		iv_kaisuo = (TextView) findViewById(R.id.kaisuo);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		
		call = (TextView) findViewById(R.id.booking_call_service);
		// setListeners later calls setOnClickListener on this view, which makes it clickable
		// again, so the call dialog still opens.
		call.setClickable(false);
		dialog=new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		
		vehicl_nav = (TextView) findViewById(R.id.vehicl_nav);
		
		resetViewData();
		
		setHeaderBar("车辆信息");
		
		// Order does not matter; onClick only clears every entry and then selects one by id.
		list = new ArrayList<TextView>();
		list.add(iv_findcar);
		list.add(iv_unlock);
		list.add(iv_lock);
		list.add(iv_return);
		list.add(iv_kaisuo);
		list.add(iv_trace);
		list.add(vehicl_nav);
		list.add(iv_fault_report);
		
	}
	/**
	 * Passing this works because the activity is a View.OnClickListener; all nine views route to
	 * onClick.
	 */
	private void setListeners() {
		iv_unlock.setOnClickListener(this);
		iv_findcar.setOnClickListener(this);
		iv_lock.setOnClickListener(this);
		iv_fault_report.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		iv_trace.setOnClickListener(this);
		iv_kaisuo.setOnClickListener(this);
		call.setOnClickListener(this);
		vehicl_nav.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The base class sees the click first, for example any header controls it owns.
		super.onClick(v);
		
		Intent intent_baidu = null;
		Intent intent_gaode = null;
		
		// Selection is exclusive: every action button is cleared before the pressed one is set.
		for(int i=0; i<list.size(); i++){
			list.get(i).setSelected(false);
		}

		switch (v.getId()) {
		case R.id.booking_findindcar:
			iv_findcar.setSelected(true);
			current_state = "找车";
			FindCar();
			break;
		case R.id.booking_unlocking:
			iv_unlock.setSelected(true);
			current_state = "开锁";
			unlockCar();
			break;
		case R.id.booking_locking:
			iv_lock.setSelected(true);
			current_state = "锁车";
			lockCar();
			break;
		case R.id.booking_return_car:
			// This branch does not call returnCar; confirming opens BeforePayActivity with the
			// vehicle id and closes this screen.
			current_state = "还车";
			iv_return.setSelected(true);
			// Without a loaded order there is no vehicle id to pass, so the toast is shown
			// instead.
			if(ov==null){
				toast("没有检测到您当前预约车辆信息");
				break;
			}
			
			final Dialog dialog2 = new Dialog(mContext, R.style.load_dialog);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			View view = View.inflate(mContext, R.layout.dialog_checkthings, null);
			TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			TextView tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);

			tv_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mContext, BeforePayActivity.class);
					intent.putExtra("vehicleId", ov.vid);
					
					MyBookingCarActivity.this.startActivity(intent);
					// Finishing here leaves BeforePayActivity as the next screen.
					MyBookingCarActivity.this.finish();
					
					dialog2.dismiss();
				}
			});
			tv_dismiss.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					dialog2.dismiss();
				}
			});
			dialog2.addContentView(view, params);
			Window window = dialog2.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// 0.9 alpha makes the whole dialog window slightly translucent; nav and the other
			// custom dialogs use the same value.
			lp.alpha = 0.9f;
			window.setAttributes(lp);
			dialog2.show();
			break;
			
		case R.id.kaisuo:
			current_state = "开坐锁";
			iv_kaisuo.setSelected(true);
			openSeat();
			break;
			
		case R.id.vehicl_nav:
			vehicl_nav.setSelected(true);
			current_state = "导航找车";
			if(ov==null){
				toast("没有检测到您当前预约车辆信息");
				break;
			}
			
			// Start is the last location stored in SPF, and the end is the vehicle's coordinates
			// from the order.
			String startLatitude = SPF.getLatitude();
			String startLongitude = SPF.getLongitude();
			String endLatitude = ov.latitude;
			String endLongitude = ov.longitude;
			
			String city = "北京";
			String companyName = "示例科技有限公司";
			String appName = "示例";
			
			// The Amap URI uses coordinates converted through Utils.translatePoint, while the
			// Baidu URI below uses the raw stored values.
			String startLatitude_gaode = Utils.translatePoint(startLatitude, startLongitude, mContext).getLatitude()+"";
			String startLongitude_gaode = Utils.translatePoint(startLatitude, startLongitude, mContext).getLongitude()+"";
			
			String endLatitude_gaode = Utils.translatePoint(endLatitude, endLongitude, mContext).getLatitude()+"";
			String endLongitude_gaode = Utils.translatePoint(endLatitude, endLongitude, mContext).getLongitude()+"";
			
			// Baidu intent URI for a driving route from "my location" to the vehicle; the #Intent
			// suffix names the scheme and package that Intent.getIntent uses.
			String navUri_baidu = "intent://map/direction?"
					+ "origin=latlng:"+startLatitude+","+startLongitude+"|name:我的位置&destination=latlng:"+endLatitude+","+endLongitude+""
					+ "&mode=driving"
					+ "&region="+city
					+ "&src="+companyName+"|"+appName+""
					+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			
			// Amap route URI; the slat/slon and dlat/dlon parameters take the converted start and
			// end points.
			String navUri_gaode = "androidamap://route?"
					+ "sourceApplication="+appName+"&slat="+startLatitude_gaode+"&slon="+startLongitude_gaode+"&sname=我的位置&dlat="+endLatitude_gaode+"&dlon="+endLongitude_gaode+"&dname=终点&dev=0&m=0&t=2";
			
			Log.i("zq", "ov："+ov.toString());
			
			Log.i("zq", "百度："+navUri_baidu);
			
			try {
				// Intent.getIntent parses each URI string into an Intent; if parsing throws, the
				// intent not yet assigned stays null.
				intent_baidu = Intent.getIntent(navUri_baidu);
				intent_gaode = Intent.getIntent(navUri_gaode);
				
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
			
			// Shows the choice of map app; each choice opens its app or its store page.
			nav(intent_baidu, intent_gaode);
			toast("温馨提示：请优先选择步行方案", 5);
			
			break;
			
		case R.id.vehicle_goout:
			iv_trace.setSelected(true);
			current_state = "导航出行";
			try {
				// getLaunchIntentForPackage returns null for an app that is not installed; nav
				// then sends the user to the store instead.
				intent_baidu = getPackageManager().getLaunchIntentForPackage("com.baidu.BaiduMap");
				intent_gaode = getPackageManager().getLaunchIntentForPackage("com.autonavi.minimap");
			} catch (Exception e) {}

			nav(intent_baidu, intent_gaode);
			toast("温馨提示：请优先选择步行方案", 5);
			break;
			
		case R.id.booking_report_fault:
			iv_fault_report.setSelected(true);
			current_state = "一键修复";
			
			// Fault reporting needs a loaded order.
			if(ov!=null){
				showPopopwindow();
			}else{
				toast("没有检测到您当前预约车辆信息");
			}
			
			break;
			
		case R.id.booking_call_service:
			initCallDialog();
			break;

		default:
			break;
		}
	}
	/**
	 * 开座锁
	 */
	private void openSeat() {
		// Every command first checks connectivity, so no request or progress dialog starts while
		// offline.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		}
		dialog.setMessage("正在发送开座锁指令，请稍后...");
		dialog.show();
		// The callback runs with the parsed JSON or null; state "success", "faild" and "login" are
		// matched literally, and any other state only closes the progress dialog.
		new AsyncHttpClient(Open_seat_url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				dialog.dismiss();
				if (result != null) {
					try {
						String state = result.getString("state");
						if ("success".equals(state)) {
							tv_currentstate.setText("开座成功");
							toast("开座成功");
						} else if ("faild".equals(state)) {
							tv_currentstate.setText(result.getString("message"));
							toast(result.getString("message"));
						}else if ("login".equals(state)) {
							toast("您的账号已在其他终端登陆，请重新登陆");
							Intent it = new Intent(mContext, LoginActivity.class);
							startActivityForResultAndAnima(it, RequestCode_seat_Relogin);
						}
					} catch (JSONException e) {
						toast("解析数据异常");
						e.printStackTrace();
					}

				} else {
					toast("网络数据异常");
				}
			}
		}).execute();
	}
	
	/**
	 * 拨打客服电话的确认对话框
	 */
	private void initCallDialog() {
		View callView = LayoutInflater.from(mContext).inflate(
				R.layout.updateversion_dialog, null);
		TextView tv_call_content = (TextView) callView
				.findViewById(R.id.tv_update_content);
		TextView tv_cancle = (TextView) callView.findViewById(R.id.tv_cancle);
		TextView tv_complete = (TextView) callView
				.findViewById(R.id.tv_complete);
		tv_call_content.setText("拨号：400-000-0000");
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		dialog.setContentView(callView);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 0.9f;
				window.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
				MyBookingCarActivity.this.startActivity(intent);
				finish();
			}
		});	
	}
	public void showPopopwindow() {
		final Dialog dialog = new Dialog(mContext, R.style.load_dialog);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		View view = View.inflate(mContext, R.layout.dialog_yijianxiufu, null);
		dialog.addContentView(view, params);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.9f;
		window.setAttributes(lp);
		dialog.show();
	}

	/**
	 * reason：故障类型 报修
	 */
	private void submit(final String reason) {
		// Needs ov to be loaded, because VehicleID is read from it.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		}
		dialog.show();
		// The fault type is sent both as FaultType and as Remark.
		Map<String, String> params = new HashMap<String, String>();
		params.put("FaultType", reason);
		params.put("VehicleID", ov.vid);
		params.put("Remark", reason);

		new AsyncHttpClient(fault_report_url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				dialog.dismiss();
				if (result != null) {
					try {
						String state = result.getString("state");
						if ("success".equals(state)) {
							toast("提交成功");
							popupWindow.dismiss();
						} else if ("faild".equals(state)) {
							toast(result.getString("message"));
						}else if ("login".equals(state)) {
							toast("您的账号已在其他终端登陆，请重新登陆");
							Intent it = new Intent(mContext, LoginActivity.class);
							startActivityForResultAndAnima(it, RequestCode_Report_Relogin);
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

	/**
	 * The two intents are captured by the click listeners, so they are read only when the user
	 * picks an app.
	 */
	private void nav(Intent intent_baidu,Intent intent_gaode) {
		final Dialog dialog2 = new Dialog(mContext, R.style.load_dialog);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		View view = View.inflate(mContext, R.layout.dialog_openmap_choose, null);
		TextView tv_baidumap = (TextView) view.findViewById(R.id.tv_baidumap);
		TextView tv_gaodemap = (TextView) view.findViewById(R.id.tv_gaode_map);
		tv_baidumap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Utils.isAvilible decides between launching the prepared intent and opening the
				// market page for the package.
				if (Utils.isAvilible(MyBookingCarActivity.this, "com.baidu.BaiduMap")) {
					MyBookingCarActivity.this.startActivity(intent_baidu);
				} else {
					Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					MyBookingCarActivity.this.startActivity(intent);
				}
			}
		});
		
		
		tv_gaodemap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isAvilible(MyBookingCarActivity.this, "com.autonavi.minimap")) {
					MyBookingCarActivity.this.startActivity(intent_gaode);
				} else {
					Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					MyBookingCarActivity.this.startActivity(intent);
				}
			}
		});
		
		dialog2.addContentView(view, params);
		Window window = dialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.9f;
		window.setAttributes(lp);
		dialog2.show();
	}
	/**
	 * Needs ov; Destination is address, which stays null until parseResult1 has stored a lookup
	 * result.
	 */
	public void gotoRoutePlan() {
		Intent it = new Intent();

		it.putExtra("end_longitude", ov.longitude);
		it.putExtra("end_latitude", ov.latitude);
		it.putExtra("Destination", address);
		it.setClass(mContext, RoutePlanActivity.class);
		startActivity(it);
	}

	/**
	 * 锁车
	 */
	private void lockCar() {
		// Same request and response pattern as openSeat; a success sets the status to locked.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		}
		dialog.setMessage("正在发送锁车指令，请稍后...");
		dialog.show();
		new AsyncHttpClient(lock_url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				dialog.dismiss();
				if (result != null) {
					try {
						String state = result.getString("state");
						if ("success".equals(state)) {
							tv_currentstate.setText("已锁车");
							toast("锁车成功");
						} else if ("faild".equals(state)) {
							tv_currentstate.setText(result.getString("message"));
							toast(result.getString("message"));
						}else if ("login".equals(state)) {
							toast("您的账号已在其他终端登陆，请重新登陆");
							Intent it = new Intent(mContext, LoginActivity.class);
							startActivityForResultAndAnima(it, RequestCode_lock_Relogin);
						}
					} catch (JSONException e) {
						toast("解析数据异常");
						e.printStackTrace();
					}
					
				} else {
					toast("网络数据异常");
				}
			}
				
		}).execute();
	}

	/**
	 * 还车
	 */
	private void returnCar() {
		// Called only from onActivityResult, after a re-login or a successful scan.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		}
		dialog.setMessage("正在发送还车指令，请稍后...");
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		// Sends whatever code the last scan stored, or the empty string if none has been scanned.
		params.put("ParkingID", parkingID);
		
		// The user's position comes from SPF, as stored elsewhere in the app.
		params.put("Longitude", SPF.getLongitude());
		params.put("Latitude", SPF.getLatitude());

		new AsyncHttpClient(return_car_url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				dialog.dismiss();
				if (result != null) {
					try {
						String state = result.getString("state");
						// On success the screen is cleared and polling stops for good; the
						// interrupted thread cannot restart while the activity stays in front.
						if ("success".equals(state)) {
							tv_currentstate.setText("已还车");
							toast("还车成功，谢谢使用");
							sendBroadcast(new Intent(BroadCast_Action_RETURN_CAR_SUCCESS));
							sheduleThread.interrupt();
							resetViewData();
							showCommentsDialog(result.getJSONObject("content").getJSONObject("orderinfo"));
						} else if ("faild".equals(state)) {
							tv_currentstate.setText(result.getString("message"));
							// Only this exact message triggers the scan prompt; any other failure
							// message is shown as a toast.
							if ("您当前所在位置无法还车".equals(result
									.getString("message"))) {
								showScannerNoticeDialog();
							} else {
								toast(result.getString("message"));
							}
						} else if ("login".equals(state)) {
							toast("您的账号已在其他终端登陆，请重新登陆");
							Intent it = new Intent(mContext, LoginActivity.class);
							startActivityForResultAndAnima(it, RequestCode_Return_Relogin);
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

	/**
	 * 还车成功后显示本次用车费用的弹窗
	 * 
	 * @param content
	 */
	protected void showCommentsDialog(JSONObject content) {
		// Any missing key throws JSONException, so no dialog appears and the failure is only
		// printed.
		try {
			String vehicleid = content.getString("vehicleid");
			String settlementmoney = content.getString("settlementmoney");
			String mileage = content.getString("mileage");
			String Minutes = content.getString("minutes");
			String SettlementMoney = content.getString("settlementmoney");
			String diffmoney = content.getString("diffmoney");
			String rentduration = content.getString("rentduration");
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Example: mileage 3, minutes 25, rentduration 1, settlementmoney 6 gives
			// "您本次用车行驶3公里，历时25分钟，处于1小时消费模式,共花费6元".
			builder.setMessage("您本次用车行驶" + mileage + "公里，历时"
					+ Minutes + "分钟，处于" + rentduration + "小时消费模式," + "共花费"
					+ SettlementMoney + "元");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Confirming opens ReturnCarSuccessActivity with diffmoney as "money"
							// and then closes this screen.
							startActivity(new Intent(
									MyBookingCarActivity.this,
									ReturnCarSuccessActivity.class)
									.putExtra("money", diffmoney)
									.putExtra("vehicleId", vehicleid));
							finish();
						}
					});
			builder.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 找车
	 */
	private void FindCar() {
		// Same request and response pattern as openSeat; a success sets the status to "呼叫成功".
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		}
		dialog.setMessage("正在呼叫车辆，请稍后...");
		dialog.show();
		new AsyncHttpClient(find_car_url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				dialog.dismiss();
				if (result != null) {
					try {
						String state = result.getString("state");
						if ("success".equals(state)) {
							tv_currentstate.setText("呼叫成功");
							toast("呼叫成功，请留意附近斑马笛声");
						} else if ("faild".equals(state)) {
							tv_currentstate.setText(result.getString("message"));
							toast(result.getString("message"));
						}else if ("login".equals(state)) {
							toast("您的账号已在其他终端登陆，请重新登陆");
							Intent it = new Intent(mContext, LoginActivity.class);
							startActivityForResultAndAnima(it, RequestCode_Find_Relogin);
						}
					} catch (JSONException e) {
						toast("解析数据异常");
						e.printStackTrace();
					}

				} else {
					toast("网络数据异常");
				}
			}
		}).execute();
	}

	/**
	 * 开锁
	 */
	private void unlockCar() {
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		}
		dialog.setMessage("正在发送开锁指令，请稍后...");
		dialog.show();
		new AsyncHttpClient(unlock_url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				dialog.dismiss();
				if (result != null) {
					try {
						String state = result.getString("state");
						if ("success".equals(state)) {
							// On success an info dialog is shown before the status text and the
							// toast are updated.
							final Dialog dialog2 = new Dialog(mContext, R.style.load_dialog);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							View view = View.inflate(mContext, R.layout.dialog_unlockcar, null);
							TextView tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
							tv_dismiss.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog2.dismiss();
								}
							});
							dialog2.addContentView(view, params);
							Window window = dialog2.getWindow();
							WindowManager.LayoutParams lp = window.getAttributes();
							lp.alpha = 0.9f;
							window.setAttributes(lp);
							dialog2.show();
							
							
							tv_currentstate.setText("已开锁");
							toast("开锁成功，欢迎使用");
							JSONObject content = result.getJSONObject("content");

						} else if ("faild".equals(state)) {
							tv_currentstate.setText(result.getString("message"));
							toast(result.getString("message"));
						} else if ("login".equals(state)) {
							toast("您的账号已在其他终端登陆，请重新登陆");
							Intent it = new Intent(mContext, LoginActivity.class);
							startActivityForResultAndAnima(it, RequestCode_unlock_Relogin);
						}
					} catch (JSONException e) {
						toast("解析数据异常");
						e.printStackTrace();
					}

				} else {
					toast("网络数据异常");
				}
			}
		}).execute();
	}

	/**
	 * Runs on the UI thread, whether started by onCreate, the Handler or a re-login result.
	 */
	private void getData() {

		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		}
		// Skips this call while an earlier fetch is still pending; the flag is set only after the
		// network check passes.
		if (getdataflag) {
			return;
		}
		getdataflag = true;
		if (isfirsttime) {
			dialog.show();
		}
		new AsyncHttpClient(Get_User_Order_url, new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				if (isfirsttime) {
					isfirsttime = false;
					dialog.dismiss();
				}
				// Cleared before parsing, so a later tick or retry may fetch again even if parsing
				// fails.
				getdataflag = false;
				parseResult(result);
			}
		}).execute();
	}

	/**
	 * Handles the order fetch: on success it replaces ov and refreshes the views, on "faild" it
	 * closes the screen, and on "login" it asks for re-login.
	 */
	protected void parseResult(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				if ("success".equals(state)) {
					// Gson fills the OrderVehicle fields by name from content.ordervehicle.
					JSONObject obj = result.getJSONObject("content").getJSONObject("ordervehicle");
					ov = gson.fromJson(obj.toString(), OrderVehicle.class);
					if (ov != null) {
						// Defaults: renttype "1" and rentduration "0" when the server omits them.
						if (ov.renttype == null) {
							ov.renttype = "1";
						}
						if (ov.rentduration == null) {
							ov.rentduration = "0";
						}
						// A button already pressed keeps its state; only the first fetch without
						// an action takes the server lock state and highlights unlock when it is
						// "unlock".
						if (current_state == null) {
							current_state = ov.lockstate;
							if ("unlock".equals(current_state)) {
								iv_unlock.setSelected(true);
							}
						}
						setViewdata(ov);
						// The early return also skips the counter decrement below.
						if (TextUtils.isEmpty(ov.startminutes)
								|| TextUtils.isEmpty(ov.rentduration)) {
							return;
						}
					} else {
						resetViewData();
					}
					// Each counted success lowers the counter by one, for example 0 to -1 to -2.
					failedcount--;
				} else if ("faild".equals(state)) {
					// A failure message ends the screen and stops polling.
					toast(result.getString("message"));
					finish();
					resetViewData();
					sheduleThread.interrupt();
				} else if ("login".equals(state)) {
					toast("您的账号已在其他终端登陆，请重新登陆");
					Intent it = new Intent(mContext, LoginActivity.class);
					// 837 maps to getData in onActivityResult when login returns 834.
					startActivityForResultAndAnima(it, 837);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				toast("解析数据异常");
				resetViewData();
			}
		} else {
			// Worked case: at 0 a null response shows the toast; after one success (-1) it is
			// silent; at exactly -3 it shows the toast and resets to 0.
			if (failedcount >= 0 || failedcount == -3) {
				failedcount = 0;
				toast("网络数据异常");
				resetViewData();
			}
		}
	}
	

	/**
	 * Posts OvertimeDeduction and, on success, tells the user which hourly mode now applies.
	 */
	public void chargingMore() {
		if(!NetWorkHelper.isNetworkAvailable(mContext)){
			return;
		}
		
		new AsyncHttpClient("OvertimeDeduction", new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				if(result != null){
					
					try {
						String message = result.getString("state");
						if("success".equals(message)){
							Gson gson = new Gson();
							// OrderInfo is read as a string and parsed with Gson into
							// CurrentMessageInfo; the notice uses its rentduration.
							CurrentMessageInfo info = gson.fromJson(result.getJSONObject("content").getString("OrderInfo"), CurrentMessageInfo.class);
							String notice = "您已进入"+info.getRentduration()+"小时消费模式";
							showNoticeDialog(notice);
							Log.i("zq", "超时扣费成功");
						} else {
							Log.i("zq", "超时扣费失败");
						}
						
					} catch (Exception e) {
						// Catches any exception, including Gson and JSON errors, and shows a parse
						// error.
						Utils.toast(mContext, "解析数据异常");
					}
				} else {
					Log.i("zq", "数据异常");
				}
			}

		}).execute();
	}
	
	private void resetViewData() {
	}

	/**
	 * Shows name, charge in percent and range in km. The time part of starttime, after the first
	 * space, is shown only when a starttime with a space is present.
	 */
	private void setViewdata(OrderVehicle ov) {
		tv_carNum.setText(ov.name);
		tv_currentPower.setText(ov.electricity + "%");
		tv_batteryLife.setText(ov.range + "Km");
		
		// A null starttime is treated as empty; for a value "A B" the split gives "B", which is
		// shown.
		String time = ov.starttime == null ? "" : ov.starttime.trim();
		if(!TextUtils.isEmpty(time)){
			String[] split = time.split(" ");
			if(split.length>1){
				tv_currentCondition.setText(split[1]);
			}
		}
		// A missing or empty speed or top speed becomes "0" before parsing, because
		// Double.parseDouble throws on null or an empty string.
		if(TextUtils.isEmpty(ov.currentspeed)){
			ov.currentspeed = "0";
		}
		if(TextUtils.isEmpty(ov.expecthighestspeed)){
			ov.expecthighestspeed = "0";
		}
		int index = (int) ((Double.parseDouble(ov.currentspeed) / Double.parseDouble(ov.expecthighestspeed)) * 61);
		if(ov.address!=null){
		 ov.address.length();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 834 is the result that LoginActivity returns after a successful login; each matching
		// request code repeats the command that needed login.
		if (requestCode == 837 && resultCode == 834) {
			getData();
		} else if (requestCode == RequestCode_Find_Relogin && resultCode == 834) {
			FindCar();
		} else if (requestCode == RequestCode_lock_Relogin && resultCode == 834) {
			lockCar();
		} else if (requestCode == RequestCode_Return_Relogin && resultCode == 834) {
			returnCar();
		} else if (requestCode == RequestCode_unlock_Relogin && resultCode == 834) {
			unlockCar();
		} else if (requestCode == RequestCode_seat_Relogin && resultCode == 834) {
			openSeat();
		} else if (requestCode == BARCODESCAN) {// 扫描结果回调
			if (resultCode == 1) {
				Bundle bundle = data.getExtras();
				parkingID = bundle.getString("result");
				returnCar();
			} else {
				Utils.toast(mContext, "扫码未能识别");
			}
		}
	}

	@Override
	protected void onResume() {
		// Set before super so a poll tick during resume already sees the activity as in front.
		isfront = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Polling ticks after this are ignored until onResume.
		isfront = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Ends the poller's sleep, which breaks its loop.
		sheduleThread.interrupt();
		super.onDestroy();
	}

	/**
	 * Looks up a street address for the vehicle's coordinates; parseResult1 stores it in address.
	 */
	private void getAddressFromLatLng(OrderVehicle ov) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Latitude", ov.latitude);
		params.put("Longitude", ov.longitude);

		new AsyncHttpClient("GetLocationByGPS", new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				parseResult1(result);
			}
		}).execute(params);
	}

	/**
	 * Only a success response changes address; failures and null results leave it as it was.
	 */
	protected void parseResult1(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				if ("success".equals(state)) {
					JSONObject locationinfo = result.getJSONObject("content").getJSONObject("locationinfo");
					address = locationinfo.getString("address");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Current order, set from the intent extra or by parseResult; the return, navigation and fault
	 * actions need it.
	 */
	private OrderVehicle ov = null;

	/**
	 * Order and vehicle data, all as strings; its field names must match the JSON keys for Gson,
	 * and it is Serializable so it can travel as the "ov" intent extra.
	 */
	public class OrderVehicle implements Serializable{

		private static final long serialVersionUID = -2323574525620470074L;
		String vid;
		String model;
		String startminutes;
		String currentspeed;
		String minutesprice;
		String kmprice;
		String range;
		String starttime;
		String rentduration;
		String renttype;
		String name;
		String hotservices;
		String expectrange;
		String expecthighestspeed;
		String latitude;
		String longitude;
		String address;
		String electricity;
		String lockstate;
		String orderid;
		String mileage;

		public OrderVehicle() {
			super();
		}
	}

	/** Whether onStop ended a poller that was still running, which onRestart then starts again. */
	private boolean pollingStopped;

	@Override
	protected void onStop() {
		super.onStop();
		// Records whether the thread was still alive before interrupting it, so onRestart restarts
		// polling only if onStop ended it.
		pollingStopped = sheduleThread.isAlive();
		sheduleThread.interrupt();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A Thread runs once, so a new one runs the same polling loop.
		if (pollingStopped) {
			sheduleThread = new Thread(sheduleThread);
			sheduleThread.start();
		}
	}

}
