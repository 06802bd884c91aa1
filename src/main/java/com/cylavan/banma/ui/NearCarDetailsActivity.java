/*
 * Shows details of one vehicle, lets the user pick a rental duration and books it. onCreate reads
 * the Poi and parking id from the intent before getData, which queries GetVehicleInfoByID with the
 * vehicle's id and the stored coordinates; parseDetailInfo replaces the intent's vehicle with the
 * server's, and setViewData fills the pictures, texts, web views and price grid. Tapping a grid
 * cell sets RentTime, which makeOrder needs before asking for confirmation; OrderIt then posts
 * UserOrderVehicle. When login is required, onActivityResult resumes the same step after
 * LoginActivity returns.
 */
package com.cylavan.banma.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForDetailsPicPager;
import com.cylavan.banma.adapter.AdapterForPriceList;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.Poi;
import com.cylavan.banma.entity.PriceInfo;
import com.cylavan.banma.entity.Vehicle;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.view.ProgressDialog;
import com.cylavan.banma.view.SelectedGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearCarDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    /**预定车辆成功广播*/
    public static final String BROADCAST_ACTION_ORDERCAR_SUCC="com.cylavan.banma.order_car_succ";
    private WebViewClient client;
	private ViewPager pager;
	private WebView wv_detail_info;
	private WebView wv_price_info;
	private WebView wv_knows_info;
	private TextView tv_detail_price;
	private TextView tv_distance;
	private TextView tv_max_trace;
	private TextView tv_power;
	private TextView tv_address;
	private TextView bt_order;
	private LinearLayout RL_container;
	private ProgressDialog dialog;
	/**
	 * Starts as the "obj" intent extra and is replaced by the server's copy once details load;
	 * OrderIt sends this object's id.
	 */
	private Vehicle vehicle;
	/**
	 * Read from the "poi" extra; its id, coordinates and address drive the detail request and the
	 * route planning screen.
	 */
	private Poi poi;
	private String detail_url = "GetVehicleInfoByID";
	private String makeorder="UserOrderVehicle";
	private int renttype;
	private int renttime;
	private LinearLayout btn_renttype_select;
	private Gson gson = new Gson();
	private List<PriceInfo> price_list = new ArrayList<PriceInfo>();
	
	private SelectedGridView gv;
	private AdapterForPriceList adapter;
	private String parkingID;
	/**
	 * Time value of the price cell last tapped, sent as RentTime in the order request.
	 */
	private String RentTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		setListeners();
		// poi must be set before getData, which reads its id for the request.
		poi = (Poi) getIntent().getSerializableExtra("poi");
		parkingID = getIntent().getStringExtra("parkingID");
		getData();

	}

	private void setListeners() {
		bt_order.setOnClickListener(this);
		tv_distance.setOnClickListener(this);
	}

	private void initViews() {
		setView(R.layout.near_car_detail_layout,3);
		vehicle = (Vehicle) getIntent().getSerializableExtra("obj");
		setHeaderBar("电斑马");
		pager = (ViewPager) findViewById(R.id.detail_pic_pager);
		RL_container = (LinearLayout) findViewById(R.id.car_detail_container);
		RL_container.setVisibility(View.GONE);
		showRetryView(false);
		tv_detail_price = (TextView) findViewById(R.id.detail_price);
		tv_distance = (TextView) findViewById(R.id.detail_distance);
		tv_max_trace = (TextView) findViewById(R.id.detail_max_trace);
		tv_power = (TextView) findViewById(R.id.detail_power_available);
		tv_address = (TextView) findViewById(R.id.detail_address);
		wv_detail_info = (WebView) findViewById(R.id.detail_info);
		wv_price_info = (WebView) findViewById(R.id.detail_price_info);
		wv_knows_info = (WebView) findViewById(R.id.detail_knows_info);
		bt_order = (TextView) findViewById(R.id.detail_make_oder);
		gv = (SelectedGridView) findViewById(R.id.gv);
		renttype = 1;
		btn_renttype_select  = (LinearLayout) findViewById(R.id.btn_renttype_select);
		renttime = 0;
		client = new WebViewClient();
		wv_detail_info.setWebViewClient(client);
		wv_price_info.setWebViewClient(client);
		wv_knows_info.setWebViewClient(client);
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		showRetryView(false);
	}

	/**获取详情*/
	private void getData() {
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("VehicleID", poi.getId());
		// The stored position is sent with the id; the distance displayed later is read from this
		// response.
		params.put("Longitude", SPF.getLongitude());
		params.put("Latitude", SPF.getLatitude());
		new AsyncHttpClient(detail_url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				dialog.dismiss();
				parseDetailInfo(result);
			}
		}).execute(params);
	}

	/**解析汽车详情*/
	private void parseDetailInfo(JSONObject result) {
		if (result != null) {
			try {
			    String state = result.getString("state");
			    if("success".equals(state)){
			        JSONObject obj = result.getJSONObject("content").getJSONObject("vehicleinfo");
				vehicle = gson.fromJson(obj.toString(), Vehicle.class);
				// Blank price fields default to "1" so no null or empty price reaches the views,
				// e.g. a missing minutes price shows as "1元/分钟".
				if(vehicle.getMinutesprice() == null || vehicle.getMinutesprice().length()==0){
					vehicle.setMinutesprice("1");
				}
				if(vehicle.getDaysprice() == null || vehicle.getDaysprice().length()==0){
					vehicle.setDaysprice("1");
				}
				if(vehicle.getWeeksprice() == null || vehicle.getWeeksprice().length()==0){
					vehicle.setWeeksprice("1");
				}
				if(vehicle.getMonthsprice() == null || vehicle.getMonthsprice().length()==0){
					vehicle.setMonthsprice("1");
				}
				if(vehicle.getYearsprice() == null || vehicle.getYearsprice().length()==0){
					vehicle.setYearsprice("1");
				}
				setViewData();
			    }
			    else if("faild".equals(state)){
			        toast(""+result.getString("message"));
			        showErrMsg();
			    }
			} catch (Exception e) {
				e.printStackTrace();
				toast(""+e.getMessage());
				showErrMsg();
			}
		}else{
			showErrMsg();
		}
	}

	/**将详情展示*/
	private void setViewData() {
		if (vehicle != null) {
			try {
				// rentprice holds a JSON object whose "list" array becomes the price grid cells; a
				// parse error skips only the grid, and the rest of the details still show.
				JSONObject rentPrice=new JSONObject(vehicle.getRentprice());
				JSONArray arr=rentPrice.getJSONArray("list");
				for(int i=0;i<arr.length();i++)
				{
					JSONObject item=arr.getJSONObject(i);
					PriceInfo price=gson.fromJson(item.toString(),PriceInfo.class);
					price_list.add(price);
				}
				adapter =  new AdapterForPriceList(price_list,mContext);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			RL_container.setVisibility(View.VISIBLE);
			showRetryView(false);
			// detailsimg is a ';'-separated picture list; the offscreen limit keeps every page
			// alive, e.g. three pictures give a limit of 2.
			String[] url = vehicle.getDetailsimg().split(";");
			if (url.length>1) {
				pager.setOffscreenPageLimit(url.length-1);;
			}
			pager.setAdapter(new AdapterForDetailsPicPager(this, url));
            tv_detail_price.setText(vehicle.getMinutesprice() + "元/分钟");
			tv_distance.setText(vehicle.getDistance() + "Km");
			tv_max_trace.setText(vehicle.getRange() + "Km");
			tv_power.setText(vehicle.getElectricity());
			tv_address.setText(vehicle.getAddress());
			// These three fields are loaded as URLs; the shared plain WebViewClient keeps link
			// navigation inside each web view.
			wv_detail_info.loadUrl(vehicle.getVehicleremark());
			wv_price_info.loadUrl(vehicle.getPricesystem());
			wv_knows_info.loadUrl(vehicle.getTransportinformation());
		} else {
			showErrMsg();
		}
	}

	/**
	 * Shared failure path: hides the detail container and shows the retry view, whose button calls
	 * getData again.
	 */
	private void showErrMsg() {
		RL_container.setVisibility(View.GONE);
		showRetryView(true);
	}

	@Override
	protected void onRefreshButtonClick() {
		getData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.detail_distance:// 查看路线
			gotoRoutePlan();
			break;
		case R.id.detail_make_oder:// 确定预定
			// Without a login, LoginActivity opens with request 833 so makeOrder can resume on
			// return.
			if (SPF.isLogin()) {
				makeOrder();
			} else {
				toast("您还未登陆，请先登录");
				Intent it = new Intent(mContext, LoginActivity.class);
				startActivityForResultAndAnima(it, 833);
			}
			break;
		default:
			break;
		}
	}

	public void gotoRoutePlan() {
		Intent it = new Intent();
		it.putExtra("end_longitude", poi.getLongitude());
		it.putExtra("end_latitude", poi.getLatitude());
		it.putExtra("Destination",poi.getAddress());
		it.setClass(mContext, RoutePlanActivity.class);
		startActivity(it);
	}

	private void makeOrder() {
		// No confirmation until a duration is picked in the grid (RentTime is set there).
		if(RentTime == null){
			toast("您还未选择约车租用时长，请先选择租用时长后再进行约车");
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("您即将预约此电动车，预约成功后，请尽快前去取车！").setNegativeButton("取消", null).setPositiveButton("立即预约", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							OrderIt();
						}
					});
			builder.create().show();
		}
	}

	private void OrderIt() {
		// Offline, nothing is sent and the dialog is not shown.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
		} else {
			dialog.setMessage("正在预约，请稍后");
			dialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("VehicleID", vehicle.getId());
			params.put("RentTime", RentTime);
	        new AsyncHttpClient(makeorder, new AsyncHttpClient.PostRunnable() {
	            @Override
	            public void run(JSONObject result) {
	                dialog.dismiss();
	                parseOrder(result);
	            }
	        }).execute(params);
		}
	}

	private void parseOrder(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				final String message = result.getString("message");
				if ("success".equals(state)) {
				    toast(message);
					SharedPreferences sp=getSharedPreferences("config", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit=sp.edit();
					// The booking time is saved under "ordertime" in the "config" preferences
					// before the broadcast and the jump to MyBookingCarActivity; finish removes
					// this screen from the back stack.
					edit.putLong("ordertime",System.currentTimeMillis());
					edit.commit();
					sendBroadcast(new Intent(BROADCAST_ACTION_ORDERCAR_SUCC));
					Intent it = new Intent(mContext, MyBookingCarActivity.class);
					startActivityForAnima(it);
					finish();
				}else if("faild".equals(state)){
					toast(message);
				}
				else if ("login".equals(state)) {
					toast("您的账号已在其他终端登陆，请重新登陆");
					Intent it = new Intent(mContext, LoginActivity.class);
					// Request 837, unlike 833, makes onActivityResult call OrderIt directly, since
					// the duration and confirmation were already given.
					startActivityForResultAndAnima(it, 837);
				}
			} catch (JSONException e) {
				toast("解析数据异常");
				e.printStackTrace();
			}
		} else {
			toast("网络数据异常,请稍后重试");
		}
	}

	@Override
	protected void onActivityResult(int req, int res, Intent arg2) {
		// Both resumes need result code 834 from LoginActivity; any other result leaves the user
		// on this screen with nothing sent.
		if (req == 837 && res == 834) {
			OrderIt();
		} else if (req == 833 && res == 834) {
			makeOrder();
		}
	}
	
	/**
	 * 选择租用时长
	 */
	 @Override
 	 public void onItemClick(AdapterView<?> parent, View view, int position,
 			long id) {
 	    // Only one price cell is selected at a time: all are cleared, the tapped one is marked,
 	    // and the adapter redraws.
 	    for(int i=0;i<price_list.size();i++)
		{
			price_list.get(i).setSelected(false);
		}
		 price_list.get(position).setSelected(true);	
		RentTime=price_list.get(position).getTime();
		 adapter.notifyDataSetChanged();
	}
}
