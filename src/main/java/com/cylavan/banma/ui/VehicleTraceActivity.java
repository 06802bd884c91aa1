/*
 * Shows a vehicle's recorded trace on a Baidu map and can replay it by moving a marker along the
 * points. onCreate reads the vehicle and order ids from the intent, binds the map and requests the
 * trace. parseResult fills traceList, then drawVehicleTrace draws the polyline and drawCar places
 * the marker on the first point and installs the tap toggle. While playback runs, a background
 * thread posts a message every 300 ms to handler, which calls updateCarPosition on the main thread
 * to step pos forward. The volatile mThreadStop flag, shared by the tap listener, the loop,
 * updateCarPosition and onPause, starts and stops that loop.
 */
package com.cylavan.banma.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.VehicleTrace;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.view.ProgressDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆轨迹
 */
public class VehicleTraceActivity extends BaseActivity {

	private ProgressDialog dialog;
	private static final String url_vehicle_trace = "GetVehicleTrace";//车辆轨迹

	private String vehicleId;
	private String orderId;
	/**
	 * Starts empty and is replaced by the parsed list; drawCar and updateCarPosition both read it,
	 * and the marker exists only once it holds at least one point.
	 */
	private List<VehicleTrace> traceList = new ArrayList<VehicleTrace>();
	private Marker carMarker;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	/**
	 * Index into traceList of the point the marker shows now; only updateCarPosition changes it.
	 */
	private int pos = 0;

	private static final int WHAT_VEHICLE_PLAY = 10000;

	/**
	 * Built on the main thread during construction, so messages posted from the playback thread
	 * run updateCarPosition on the main thread, where the marker is changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_VEHICLE_PLAY:
				updateCarPosition();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True means no playback, and it starts true so nothing moves before the first marker tap;
	 * volatile so the playback thread sees writes made on the main thread.
	 */
	private volatile boolean mThreadStop = true;

	/**
	 * The flag is read only before each sleep, so a stop set during a sleep still posts one more
	 * step unless the thread is interrupted, which returns at once.
	 */
	private Runnable mRunable = new Runnable() {
		@Override
		public void run() {
			while (!mThreadStop) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}

				Message.obtain(handler, WHAT_VEHICLE_PLAY).sendToTarget();
			}
		}

	};

	/**
	 * Never started here; the first marker tap interrupts this unstarted thread and replaces it
	 * with a fresh one.
	 */
	private Thread mPlayTracesThread = new Thread(mRunable);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_vehicle_trace, 1);
		setHeaderBar("车辆轨迹");
		vehicleId = getIntent().getStringExtra("vehicleId");
		orderId = getIntent().getStringExtra("orderId");

		// Created before getData runs, because getData shows it and the response callback
		// dismisses it.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在获取数据中,请稍后...");
		dialog.setCanceledOnTouchOutside(false);
		initMap();
		getData();
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
	}

	/**
	 * 获取数据
	 * 
	 * 
	 * */
	private void getData() {
		// With no network only a toast is shown; no request is sent and nothing retries.
		if (!NetWorkHelper.isNetworkAvailable(mContext))
			toast("没有检测到网络");
		else {
			dialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("VehicleID", vehicleId);
			params.put("OrderID", orderId);
			// Fixed begin and end bounds are sent rather than a chosen time window.
			params.put("begin", "2001-01-01 01:01:01");
			params.put("end", "2099-01-01 01:01:01");
			new AsyncHttpClient(url_vehicle_trace, new AsyncHttpClient.PostRunnable() {
				@Override
				public void run(JSONObject result) {
					// Dismissed before parsing, so a failed (null) result also clears the dialog.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					parseResult(result);
				}
			}).execute(params);
		}
	}

	/**
	 * A result with state "success" must carry content.vehicletrace as a JSON array; another state
	 * does nothing visible, a missing key shows a parse error toast, and null shows a connection
	 * failure toast.
	 */
	protected void parseResult(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				if ("success".equals(state)) {
					Gson gson = new Gson();
					// The array is turned back into a string so Gson can map it to a typed list of
					// VehicleTrace.
					String arr = result.getJSONObject("content")
							.get("vehicletrace").toString();
					traceList = gson.fromJson(arr,
							new TypeToken<List<VehicleTrace>>() {
							}.getType());

					// The line is drawn first, then drawCar adds the marker and centers the map on
					// the first point.
					drawVehicleTrace();
					drawCar();
				}
			} catch (JSONException e) {
				toast("解析数据异常");
				e.printStackTrace();
			}

		} else {
			toast("网络连接失败！");
		}
	}

	/**
	 * 移动车位置
	 */
	private void updateCarPosition() {
		// pos advances before it is read, so index 0 shows only at the start. Past the last point
		// it wraps to 0, marks the playback stopped and interrupts the playback thread, which ends
		// that thread's loop; one marker tap starts playback again.
		pos++;
		if (pos >= traceList.size()) {
			mThreadStop = true;
			mPlayTracesThread.interrupt();
			pos = 0;
		}

		VehicleTrace item = traceList.get(pos);
		LatLng latlng = new LatLng(item.bd_latitude, item.bd_longitude);

		carMarker.setPosition(latlng);
	}

	/**
	 * 画车辆轨迹线
	 * 
	 * 
	 * */
	private void drawVehicleTrace() {

		List<LatLng> points = new ArrayList<LatLng>();
		for (VehicleTrace item : traceList) {
			// A point whose latitude or longitude is exactly 0 is left out of the line, so a point
			// at (0, 116.4) is dropped.
			if (item.bd_latitude != 0 && item.bd_longitude != 0) {
				LatLng latlng = new LatLng(item.bd_latitude, item.bd_longitude);
				points.add(latlng);
			}
		}

		if (points.size() > 0) {
			OverlayOptions polyline = new PolylineOptions().width(8)
					.color(0xAAFF0000).points(points);
			mBaiduMap.addOverlay(polyline);
		}
	}

	private void drawCar() {
		// no trace points, nothing to place the car on
		if (traceList.isEmpty()) {
			return;
		}
		VehicleTrace item = traceList.get(0);
		LatLng latlng = new LatLng(item.bd_latitude, item.bd_longitude);

		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.host_icon);
		carMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
				.position(latlng).icon(icon).zIndex(9).draggable(true));

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Each tap toggles playback. Starting needs a new Thread because a Thread object
				// can be started only once; the one before, maybe still in its sleep after a stop,
				// is interrupted so that it ends.
				mThreadStop = !mThreadStop;

				if (!mThreadStop) {
					mPlayTracesThread.interrupt();
					mPlayTracesThread = new Thread(mRunable);
					mPlayTracesThread.start();
				}

				return false;
			}
		});

		// Centers the map on the starting point at zoom level 18.
		MapStatus mapStatus = new MapStatus.Builder().target(latlng).zoom(18)
				.build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mapStatus);
		mBaiduMap.setMapStatus(mapStatusUpdate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 地图
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only the flag is set, so the thread ends after its current sleep; playback resumes only
		// through another marker tap.
		if (!mThreadStop) {
			mThreadStop = true;
		}

		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The map view is told of resume, pause and destroy so it follows the activity lifecycle.
		mMapView.onDestroy();
	}
}
