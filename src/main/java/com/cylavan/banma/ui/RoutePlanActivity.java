/*
 * Shows a map with start and destination markers and hands a route to the navigation SDK. getPoint
 * runs before the views are built. It reads the start from the coordinates saved in SPF and the
 * end from the end_latitude and end_longitude extras. It keeps both points as BD-09 locations and
 * as copies converted to GCJ-02. The map markers and bounds use the BD-09 pair, while startNavi
 * builds its route nodes from the GCJ-02 pair. Each of the five option buttons sets
 * routePlanPreference and starts navigation at once; MyRoutePlanListener then opens
 * NavigatorActivity with the start node.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.utils.SPF;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个Activity主要包括如下功能：
 * 1.获得传递过来的起点 、终点坐标 。并将坐标从百度坐标转换成国测局坐标
 * 2. 存在6个控件，一个地图，后面5个均为选择路线，公共响应函数中方法查看
 */
public class RoutePlanActivity extends BaseActivity { // 路线规划基础界面
	/**
	 * Extras key under which the start node is passed to NavigatorActivity.
	 */
	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	private MapView mMapView; // 地图定义
	private FrameLayout mapViewlayout; // 地图View
	private TextView tv_recomment; // 推荐
	private TextView tv_avoid; // 避开拥堵
	private TextView tv_min_distance; // 最小距离
	private TextView tv_min_time; // 最短时间
	private TextView tv_min_money; // 避开高速
	
	private BDLocation startLocation; // 起点
	private BDLocation startLocationGcj02;// 起点，转换成国测局坐标
	private BDLocation endLocation; // 终点
	private BDLocation endLocationGcj02; // 终点，转换成国测局坐标

	private ArrayList<View> viewList; // 路线选择按钮列表

	/**
	 * Preference passed to launchNavigator. It starts at 1, the same value the recommended button
	 * sets, and every button click overwrites it.
	 */
	private int routePlanPreference = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) { // activity的创建函数
		super.onCreate(savedInstanceState);
		// getPoint must come first because the map-loaded callback and startNavi read the
		// locations it fills.
		getPoint(); // 获取到导航的起点、终点
		InitViews();
	}

	/**
	 * 功能说明:获得传递过来的起点 、终点坐标 。并将坐标从百度坐标转换成国测局坐标
	 * 
	 * @return void
	 */
	private void getPoint() {
		Intent it = getIntent();
		double start_latitude = 0 ;
		double start_longitude = 0 ;
		// A missing or non-numeric stored coordinate or extra makes parseDouble throw out of
		// onCreate.
		start_latitude = Double.parseDouble(SPF.getLatitude());
		start_longitude = Double.parseDouble(SPF.getLongitude());

		startLocation = new BDLocation();
		startLocation.setLatitude(start_latitude);
		startLocation.setLongitude(start_longitude);

		// Route nodes use the converted copy, while the original BD-09 values stay for the map
		// overlays.
		startLocationGcj02 = LocationClient.getBDLocationInCoorType(startLocation,
				"bd09ll2gcj");

		double end_latitude = Double.parseDouble(it
				.getStringExtra("end_latitude"));
		double end_longitude = Double.parseDouble(it
				.getStringExtra("end_longitude"));

		endLocation = new BDLocation();
		endLocation.setLatitude(end_latitude);
		endLocation.setLongitude(end_longitude);
		endLocationGcj02 = LocationClient.getBDLocationInCoorType(endLocation,
				"bd09ll2gcj");

	}

	/**
	 * 功能说明:关联控件
	 * 
	 * @return void
	 */
	private void InitViews() {
		// The layout is set here rather than in onCreate, so every findViewById below must come
		// after this call.
		setView(R.layout.route_plan_activity, 1);
		setHeaderBar("导航");

		viewList = new ArrayList<View>();
		mapViewlayout = (FrameLayout) findViewById(R.id.mapview_layout);
		tv_recomment = (TextView) findViewById(R.id.tv_recomment);
		tv_avoid = (TextView) findViewById(R.id.tv_avoid);
		tv_min_distance = (TextView) findViewById(R.id.tv_min_distance);
		tv_min_time = (TextView) findViewById(R.id.tv_min_time);
		tv_min_money = (TextView) findViewById(R.id.tv_min_money);

		tv_recomment.setOnClickListener(this);
		tv_avoid.setOnClickListener(this);
		tv_min_distance.setOnClickListener(this);
		tv_min_time.setOnClickListener(this);
		tv_min_money.setOnClickListener(this);

		viewList.add(tv_recomment);
		viewList.add(tv_avoid);
		viewList.add(tv_min_distance);
		viewList.add(tv_min_time);
		viewList.add(tv_min_money);

		initMapView();
	}

	/**
	 * 功能说明:初始化地图
	 * 
	 * @return void
	 */
	private void initMapView() {
		// The MapView is created in code and added to the frame; the lifecycle methods below
		// forward to this instance.
		mMapView = new MapView(this);
		mapViewlayout.addView(mMapView);
		// Markers and the camera move wait until the map has loaded, since both act on the map's
		// overlays and status.
		mMapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// 标点 起点
				MarkerOptions startMarkerOptions = new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.location_press))
						.position(
								new LatLng(startLocation.getLatitude(),
										startLocation.getLongitude()))
						.zIndex(9).draggable(false);
				Marker startMarker = (Marker) (mMapView.getMap().addOverlay(startMarkerOptions));
				// 标点 终点
				MarkerOptions endMarkerOptions = new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_icon_press))
						.position(
								new LatLng(endLocation.getLatitude(),
										endLocation.getLongitude())).zIndex(9)
						.draggable(false);
				Marker endMarker = (Marker) (mMapView.getMap().addOverlay(endMarkerOptions));

				// 获取地图界线
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// Bounds that span both points let the camera animate to show start and end
				// together; if the two points are identical, the bounds shrink to a single
				// location.
				LatLngBounds bounds = builder
						.include(new LatLng(startLocation.getLatitude(),
								startLocation.getLongitude()))
						.include(new LatLng(endLocation.getLatitude(),
								endLocation.getLongitude())).build();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLngBounds(bounds);
				mMapView.getMap().animateMapStatus(u);
			}
		});
	}

	/**
	 * 下面三个函数为activity生命周期的函数
	 * 
	 * @return void
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the map view follows the activity's resume, pause and destroy; mMapView
		// exists for all three because onCreate creates it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * 公共响应函数，5个路线选择的按钮
	 * 
	 * @return void
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each button sets its own power-of-two value, matching the field comments: recommended 1,
		// avoid congestion 16, shortest distance 4, shortest time 2, avoid highways 8.
		switch (v.getId()) {
		case R.id.tv_recomment:
			routePlanPreference = 1;
			break;
		case R.id.tv_avoid:
			routePlanPreference = 16;
			break;
		case R.id.tv_min_distance:
			routePlanPreference = 4;
			break;
		case R.id.tv_min_time:
			routePlanPreference = 2;
			break;
		case R.id.tv_min_money:
			routePlanPreference = 8;
			break;
		default:
			break;
		}
		// Other view ids keep the previous preference, but navigation still starts for them.
		startNavi();

	}

	private void startNavi() {
		// Nodes take longitude first, then latitude, both from the GCJ-02 copies, and are tagged
		// with the GCJ02 coordinate type.
		BNRoutePlanNode sNode = new BNRoutePlanNode(startLocationGcj02
				.getLongitude(), startLocationGcj02.getLatitude(), "起点", null,
				BNRoutePlanNode.CoordinateType.GCJ02);
		BNRoutePlanNode eNode = new BNRoutePlanNode(endLocationGcj02
				.getLongitude(), endLocationGcj02.getLatitude(), "终点", null,
				BNRoutePlanNode.CoordinateType.GCJ02);

		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			// Start and end make up the whole route, in that order. The listener keeps the start
			// node to forward later.
			BaiduNaviManager.getInstance().launchNavigator(this, list,
					routePlanPreference, true, new MyRoutePlanListener(sNode));
		}
	}

	/**
	 * Receives the SDK's route-planning callbacks and carries the start node it was built with.
	 */
	public class MyRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public MyRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			/*
			 * 设置途径点以及resetEndNode会回调该接口
			 */

			Intent intent = new Intent(RoutePlanActivity.this,
					NavigatorActivity.class);
			Bundle bundle = new Bundle();
			// putSerializable requires a Serializable value, so the node travels inside the bundle
			// under ROUTE_PLAN_NODE.
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
		}

	}
}
