/*
 * Runs a map screen that finds the user's position, fetches nearby points for the page chosen by
 * the parent, draws them as markers and turns marker taps into pop-ups, booking dialogs or
 * navigation choices. A location fix or a search result sets LocationCenter, which loadData and
 * DoGet send to the server. PostDo writes each parsed list into the parent's shared per-page list
 * and redraws through ShowMarkers if that page is still current. Per-page timestamps and in-flight
 * flags limit how often requests are sent, and mStopLocation switches between following the device
 * and holding a searched point. Helpers send vehicle commands (order, lock, unlock, return) and
 * show the server's state field as toasts.
 */
package com.cylavan.banma.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForNearCarsList;
import com.cylavan.banma.adapter.AdapterForPriceList;
import com.cylavan.banma.base.BaseFragment;
import com.cylavan.banma.entity.Poi;
import com.cylavan.banma.entity.PriceInfo;
import com.cylavan.banma.entity.Vehicle;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.net.AsyncHttpClient.PostRunnable;
import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.slideview.fragment.HomeFragment;
import com.cylavan.banma.slideview.fragment.HomeFragment.Page;
import com.cylavan.banma.slideview.fragment.HomeFragment.ShowType;
import com.cylavan.banma.ui.MyBookingCarActivity.OrderVehicle;
import com.cylavan.banma.ui.SearchPoiActivity.Address;
import com.cylavan.banma.utils.Ld;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.CircleImageView;
import com.cylavan.banma.view.ProgressDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图页面,包括定位请求,各个页面的地图覆盖物显示
 */
public class MapFragment extends BaseFragment {
	public static final String TAG = "MapFragment";
	/**
	 * Public so other classes can reach the map. It is set in initView, and onStart, setListener
	 * and the location callback all rely on it being set by then.
	 */
	public BaiduMap mBaiduMap;
	private MapView mMapView;
	private EditText mAddress;
	private ImageView mLoaction;
	private ImageView iv_remove_car;
	/**
	 * Request code for the search screen; onActivityResult matches it to recenter the map on the
	 * chosen address.
	 */
	private static final int SEARCH = 1366;//搜索
	
	/**
	 * Holds the same action string as Broadcast_Action_Update_NEAR_CAR.
	 */
	public static final String Broadcast_On = "com.cylavan.banma.updatenearcar";
	private static final String return_car_url = "ReturnVehicle";
	private static final String detail_url = "GetVehicleInfoByID";
	private static final String makeorder = "UserOrderVehicle";
	private static final String Get_User_Order_url = "GetUserOrderVehicle";
	/**
	 * Receiver reloads the near-parking list when either this action or the return-success action
	 * arrives; OrderIt's parseOrder and returnCar send them.
	 */
	public static final String BROADCAST_ACTION_ORDERCAR_SUCC="com.cylavan.banma.order_car_succ";
	public static final String BroadCast_Action_RETURN_CAR_SUCCESS = "com.cylavan.banma.returncarsuccess";
	public static final String Broadcast_Action_Update_NEAR_CAR = "com.cylavan.banma.updatenearcar";
	/**
	 * Message code MyLocationListenner posts after it stores a fix; handler answers it by
	 * centering the map and loading data.
	 */
	public static final int WHAT_LOCATION_SUCC = 0;
	public static final String url_NEARSTABLE = "GetNearParking";
	public static final String url_ChargingStation = "GetNearChargingpies";
	private static final String find_car_url = "LookingVehicle";
	private static final String unlock_url = "StartVehicle";
	private static final String lock_url = "CloseVehicle";
	public static final String url_AllSTABLE = "GetAllParking";
	public static final String url_Maintenace = "GetNearPits";
	/**
	 * The car dialog is shared by both parking pages, the pie and pit dialogs each belong to one
	 * page, and exec_dialog serves the vehicle command calls. Each of them is made non-cancelable
	 * by outside taps in initView.
	 */
	private ProgressDialog fresh_car_dialog;
	private ProgressDialog fresh_pie_dialog;
	private ProgressDialog fresh_pit_dialog;
	private ProgressDialog exec_dialog;
	private HomeFragment home;
	private Page mCurrentPage;
	/**
	 * Zoom level chosen per page by loadData just before it sends the request.
	 */
	private float zoom;
	/**
	 * Starts at -1, is 1 while a location request runs, and is 0 after a fix or a failed callback;
	 * startRequestLocation will not start while it is 1.
	 */
	private int locationFlag = -1;
	/**
	 * In-flight flags, one per page. loadData or Receiver sets them to 1, and PostDo sets them
	 * back to 0 in its finally block or in resetFlags. isneedupdate and Receiver skip a refresh
	 * while a flag is 1.
	 */
	private int updateFlag_nearStable = 0;
	private int updateFlag_allStable = 0;
	private int updateFlag_nearPie = 0;
	private int updateFlag_nearPit = 0;
	/**
	 * Maps each drawn marker back to its Poi so that marker taps can find the point. ShowMarkers
	 * rebuilds it from empty on every call.
	 */
	private Map<Marker, Poi> poiSet = new HashMap<Marker,Poi>();
	private Gson gson = new Gson();
	/**
	 * Start time in milliseconds of each page's last request; isneedupdate compares the clock
	 * against it. resetFlags and getAddressFromLatLng set it to 0 so the next check passes at
	 * once.
	 */
	private long NearStablelastupdatatime = 0;
	private long AllStablelastupdatatime = 0;
	private long NearPielastupdatatime = 0;
	private long NearPitlastupdatatime = 0;
	/**
	 * Start time of the last location request, which keeps requests at least 10 s apart.
	 */
	private long lastlocationtime = 0;
	/**
	 * Point whose info window was tapped. The next animateMap call or search-mode onResume centers
	 * on it once and then sets it back to null.
	 */
	private LatLng rememberLocation = null;
	BitmapDescriptor Centericon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_center);
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Fixes handled in the current request. With the 1 s scan span, fixes keep arriving, and only
	 * the first one after startRequestLocation resets this count is processed.
	 */
	private int callbackcount = 0;
	/**
	 * True between onResume and onPause; ShowMarkers draws nothing while it is false.
	 */
	private boolean isfront = false;
	/**
	 * Refers to one of the parent's lists, chosen by setCurrentPois; clearing it clears the
	 * parent's list.
	 */
	private List<Poi> currentPois = null;
	/**
	 * True while the map holds a searched point instead of following the device. onResume then
	 * skips location requests, and getAddressFromLatLng turns it off.
	 */
	private boolean mStopLocation = false;
	private Intent intent;
	private boolean isFirst = true;
	private ArrayList<PriceInfo> price_list;
	private AdapterForPriceList adapterForPriceList;
	/**
	 * Time value of the package last picked in the price grid. It is a field, so a pick made in an
	 * earlier price dialog still satisfies the null check.
	 */
	private String RentTime;
	private ImageView mask;
	private CircleImageView userIcon;
	private DisplayImageOptions dilOptions;
	private LayoutInflater lInflater;
	/**
	 * Never added to the layout. It only serves as the source view that onStart turns into the
	 * my-location icon once the avatar is in userIcon.
	 */
	private View newView;
	/**
	 * Set true on each loading UpdateData call and false after the first successful list parse.
	 */
	private boolean isShowTip = true;
	private ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Chooses the my-location icon. For a logged-in user with an avatar URL, the icon is rebuilt
	 * from newView after the image loads into it. A logged-out user gets the stock drawable with
	 * direction shown. A logged-in user without an avatar URL keeps whatever icon is already set.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (SPF.isLogin()) {
			if (!StringUtils.isNullOrEmpty(SPF.getHeadportrait())) {
				ImageLoader.getInstance().displayImage(SPF.getHeadportrait(),
						userIcon, dilOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								// Built only here, once the image is in userIcon, because fromView
								// takes the view's picture at the moment of the call.
								mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
										null, false,
										BitmapDescriptorFactory.fromView(newView)));
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			}
		} else {
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					null, true, BitmapDescriptorFactory
							.fromResource(R.drawable.mypoint_small)));
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	/**
	 * Inflates the layout, creates the progress dialogs and prepares the map. mBaiduMap must be
	 * fetched before initLocationClient, because that method enables the my-location layer on it.
	 */
	@Override
	protected View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.map_frag_layout , null);
		lInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Needs its own inflater and no parent, since it is only turned into a marker bitmap.
		newView = lInflater.inflate(R.layout.item_mapcenter, null);
		ImageView iv_remove_location = (ImageView) v
				.findViewById(R.id.iv_remove_location);
		// This button does the same as iv_mycurrentaddress does in onClick.
		iv_remove_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				centerCurrentLocation();
			}
		});
		iv_remove_car = (ImageView) v.findViewById(R.id.iv_remove_car);
		
		mMapView = (MapView) v.findViewById(R.id.bmapView);
		mAddress = (EditText) v.findViewById(R.id.et_current_address);
		
		mLoaction = (ImageView) v.findViewById(R.id.iv_mycurrentaddress);
		fresh_car_dialog = new ProgressDialog(mContext);
		fresh_pie_dialog = new ProgressDialog(mContext);
		fresh_pit_dialog = new ProgressDialog(mContext);
		exec_dialog = new ProgressDialog(mContext);
		
		fresh_car_dialog.setCanceledOnTouchOutside(false);
		fresh_pie_dialog.setCanceledOnTouchOutside(false);
		fresh_pit_dialog.setCanceledOnTouchOutside(false);
		exec_dialog.setCanceledOnTouchOutside(false);
		mBaiduMap = mMapView.getMap();
		mMapView.showScaleControl(false);
		mBaiduMap.setBuildingsEnabled(true);
		userIcon = (CircleImageView) newView.findViewById(R.id.mapIcon);
		setOptions();
		mask = (ImageView) v.findViewById(R.id.map_mask);
		initLocationClient();
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		return v;
	}
	
	/**
	 * Avatar options: one placeholder covers loading, an empty URL and a failure. Images are
	 * cached in memory and on disk. RGB_565 uses two bytes per pixel where ARGB_8888 would use
	 * four.
	 */
	private void setOptions() {
		dilOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_login_top)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.icon_login_top)
				.showImageOnFail(R.drawable.icon_login_top)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Must be called before any load. setCurrentPois, PostDo and the receiver-triggered refreshes
	 * all read the parent's lists and state through this reference.
	 */
	public void setParent(HomeFragment home){	
		this.home = home;
	}

	/**
	 * The fragment handles the three view clicks itself in onClick, and a tap on empty map closes
	 * any open info window.
	 */
	@Override
	protected void setListener() {
		mAddress.setOnClickListener(this);
		mLoaction.setOnClickListener(this);
		iv_remove_car.setOnClickListener(this);
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClick());
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves taps on built-in map POIs to the SDK's default handling.
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});

	}

	/**
	 * The locate button recenters the map. The address box opens the search screen for a result.
	 * The car button shows the user's current order, or the login screen if nobody is logged in.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_mycurrentaddress:
			centerCurrentLocation();
			break;
		case R.id.et_current_address:
			Intent it = new Intent(mContext , SearchPoiActivity.class);
			startActivityForResult(it, SEARCH);
			break;
		case R.id.iv_remove_car:
			if (SPF.isLogin()) {
				getmyCar();
			} else {
				intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Hides the map view, and isfront=false keeps ShowMarkers from drawing until onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		mMapView.setVisibility(View.INVISIBLE);
		isfront = false;
	}

	
	/**
	 * Has two paths. When following the device, it reads the last stored coordinates as a
	 * provisional center, starts a location request and animates there. When holding a searched
	 * point, it redraws the center marker, reloads page data around it and animates at zoom 15 to
	 * rememberLocation, or else to the center. Every page except the charging page then redraws
	 * its cached list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		isfront = true;
		mMapView.setVisibility(View.VISIBLE);
		Ld.d(TAG, "MapFragment.onResume");
		if (!mStopLocation) {
			// SPF must hold parseable coordinates here, because Double.parseDouble throws on null
			// or non-numeric text.
			LocationCenter = new LatLng(Double.parseDouble(SPF.getLatitude()),
					Double.parseDouble(SPF.getLongitude()));
			startRequestLocation();
			animateMap(LocationCenter.latitude, LocationCenter.longitude);
		} else {
			// ShowMarkers checks this marker's non-null value to know that it must redraw the
			// center after clearing overlays.
			LocationCenterMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(LocationCenter)
					.icon(Centericon).zIndex(9));
			loadData();
				LatLng ll;
				if (rememberLocation == null) {
					ll = LocationCenter;
				} else {
					ll = rememberLocation;
					rememberLocation = null;
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
						15);
				mBaiduMap.animateMapStatus(u);
		}
		// The charging page is skipped because ShowMarkers would open its nearest-station dialog
		// again.
		if (mCurrentPage != Page.CHARGING_POSITION_PAGE) {
			ShowMarkers(currentPois);
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Ld.d(TAG, "onDestroy");
		mLocClient.stop();
		mMapView.onDestroy();
	}

	/**
	 * Fetches the logged-in user's current vehicle order and passes it to parseResultForCar. With
	 * no network, only a toast is shown and no dialog appears.
	 */
	private void getmyCar() {
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			Utils.toast(mContext, "没有检测到网络");
		} else {
		dialog.show();
		new AsyncHttpClient(Get_User_Order_url,
				new AsyncHttpClient.PostRunnable() {
					@Override
					public void run(JSONObject result) {
						dialog.dismiss();
						parseResultForCar(result);
					}
				}).execute();
		}
	}

	/**
	 * On success it turns content.ordervehicle into an OrderVehicle and opens the booking screen
	 * with it. "faild" shows the server message, and "login" means the session is held elsewhere,
	 * so the login screen opens. Any other state does nothing, and a missing key ends in the
	 * parse-error toast.
	 */
	protected void parseResultForCar(JSONObject result) {
		if (result != null)
			try {
				String state = result.getString("state");
				if ("success".equals(state)) {
					JSONObject obj = result.getJSONObject("content")
							.getJSONObject("ordervehicle");
					OrderVehicle ov = gson.fromJson(obj.toString(),
							OrderVehicle.class);
					if (ov != null) {
						Intent it = new Intent(mContext,
								MyBookingCarActivity.class);
						it.putExtra("ov", ov);
						startActivity(it);
					} else {
						Utils.toast(mContext, "解析数据异常");
					}
				} else if ("faild".equals(state)) {
					Utils.toast(mContext, result.getString("message"));
				}else if ("login".equals(state)) {
					Utils.toast(mContext, "您的账号已在其他终端登陆，请重新登陆");
					Intent it = new Intent(mContext,LoginActivity.class);
					startActivityForResult(it, 837);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.toast(mContext, "解析数据异常");
			}
		else {
			Utils.toast(mContext, "网络数据异常");
		}
	}

	/**
	 * Callback for one point-list request. It parses content.<key> into Poi objects tagged with
	 * the page and replaces the parent's list for that page. It redraws the map if the page is
	 * still current and refreshes the list view. The dialog passed in is dismissed on every
	 * outcome.
	 */
	private class PostDo implements AsyncHttpClient.PostRunnable {
		private Page updatePage;
		private String key;
		/**
		 * A fresh list per request, so a late response never mixes with another request's points.
		 */
		List<Poi> tmp;
		private ProgressDialog dialog;
		public PostDo(Page page, String key, ProgressDialog dialog) {
			this.updatePage = page;
			this.key = key;
			tmp = new ArrayList<Poi>();
			this.dialog = dialog;
		}

		@Override
		public void run(JSONObject result) {
			parsePois(result);
		}

		protected void parsePois(JSONObject result) {
			if (result != null) {
				try {
					String state = result.getString("state");
					// An empty array still replaces the stored list, which leaves the page with no
					// markers.
					if ("success".equals(state)) {
						JSONArray array = result.getJSONObject("content")
								.getJSONArray(key);
						for (int i = 0; i < array.length(); i++) {
							Poi p = gson.fromJson(array.getJSONObject(i)
									.toString(), Poi.class);
							p.setType(updatePage);
							tmp.add(p);
						}
						// The clear and addAll run under the list's own lock, the same lock
						// ShowMarkers holds while it iterates, so markers are never drawn from a
						// half-filled list.
						switch (updatePage) {
						case CHARGING_POSITION_PAGE:
							synchronized (home.NearPie) {
								home.NearPie.clear();
								home.NearPie.addAll(tmp);
							}
							break;
						case NEAR_STABLE:
							synchronized (home.NearStable) {
								home.NearStable.clear();
								home.NearStable.addAll(tmp);
							}
							break;
						case MAINTENANCE_STATION:
							synchronized (home.NearPit) {
								home.NearPit.clear();
								home.NearPit.addAll(tmp);
							}
							break;
						case ALL_STABLE:
							synchronized (home.AllStable) {
								home.AllStable.clear();
								home.AllStable.addAll(tmp);
							}
							break;
						}
						// A response for a page the user has left still updates the stored list
						// but not the map. For example, a near-parking reply that lands after a
						// switch to ALL_STABLE is only stored.
						if(updatePage == mCurrentPage){
							ShowMarkers(tmp);
						}
						NotifyDataChange();
						if (isShowTip) {
							isShowTip = false;
						}
					}if("faild".equals(state)){
						Utils.toast(mContext, ""+result.getString("message"));
						resetFlags();
					}

				} catch (JSONException e) {
					resetFlags();
					e.printStackTrace();
				} finally {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					if (updatePage == Page.NEAR_STABLE) {
						updateFlag_nearStable = 0;
					} else if (updatePage == Page.MAINTENANCE_STATION) {
						updateFlag_nearPit = 0;
					} else if (updatePage == Page.ALL_STABLE) {
						updateFlag_allStable = 0;
					} else {
						updateFlag_nearPie = 0;
					}
				}
			} else {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				resetFlags();
			}
		}

		private void resetFlags() {
			switch (updatePage) {
			case CHARGING_POSITION_PAGE:
				NearPielastupdatatime = 0;
				updateFlag_nearPie = 0;
				break;
			case NEAR_STABLE:
				NearStablelastupdatatime = 0;
				updateFlag_nearStable = 0;
				break;
			case MAINTENANCE_STATION:
				NearPitlastupdatatime = 0;
				updateFlag_nearPit = 0;
				break;
			case ALL_STABLE:
				AllStablelastupdatatime = 0;
				updateFlag_allStable = 0;
				break;
			}
		}

		/**
		 * Only acts when the parent shows list mode for this same page. The adapter is a static
		 * field of ListFragment and may not exist yet.
		 */
		private void NotifyDataChange() {
			if (home.mShowType == ShowType.LIST && home.mPage == updatePage) {
				if (ListFragment.adapter != null) {
					ListFragment.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * On return or order success, it sets the near-parking flag before requesting, so refresh
	 * broadcasts that arrive during the request are ignored. The refresh action reloads whichever
	 * parking list the current page shows, and does nothing on the pit or charging pages.
	 */
	public class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Ld.d(TAG, action);
			if (BroadCast_Action_RETURN_CAR_SUCCESS.equals(action)
					|| BROADCAST_ACTION_ORDERCAR_SUCC.equals(action)) {
				// 还车或预约成功后刷新附近车桩
				updateFlag_nearStable = 1;
				DoGet(url_NEARSTABLE, Page.NEAR_STABLE, "parkinglist", fresh_car_dialog);
			} else if ("com.cylavan.banma.refreshNearcars".equals(action)) {
				// 刷新附近车桩或全部车桩，正在刷新时忽略
				if(updateFlag_nearStable == 1 || updateFlag_allStable == 1)
					return;
				if (mCurrentPage == Page.NEAR_STABLE) {
					DoGet(url_NEARSTABLE, Page.NEAR_STABLE, "parkinglist", fresh_car_dialog);
				} else if (mCurrentPage == Page.ALL_STABLE) {
					DoGet(url_AllSTABLE, Page.ALL_STABLE, "parkinglist", fresh_car_dialog);
				}
			}
		}
		
	}
	
	
	/**
	 * Parking pages may refresh after 10 s, pit and charging pages after 10 min, and only while no
	 * request for that page is running. Example: near parking last loaded at 100000 ms; at 108000
	 * the gap is 8000 ≤ 10000, so false; at 111000 the gap is 11000 and the flag is 0, so true.
	 */
	private boolean isneedupdate() {
		long curtime = System.currentTimeMillis();
		switch (mCurrentPage) {
		case NEAR_STABLE:
			long durtime = curtime- NearStablelastupdatatime;
			if (durtime > 10*1000 && updateFlag_nearStable == 0) {
				return true;
			}
			break;
		case MAINTENANCE_STATION:
			durtime = curtime- NearPitlastupdatatime;
			if (durtime > 10*60*1000 && updateFlag_nearPit == 0) {
				return true;
			}
			break;
		case ALL_STABLE:
			durtime = curtime- AllStablelastupdatatime;
			if (durtime > 10*1000 && updateFlag_allStable == 0) {
				return true;
			}
			break;
		case CHARGING_POSITION_PAGE:
			durtime = curtime- NearPielastupdatatime;
			if (durtime > 10*60*1000 && updateFlag_nearPie == 0) {
				return true;
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Expects a bundle with "page" (an enum constant name) and "load". The page and list reference
	 * switch even before the context check. With load set, it requests fresh data and redraws
	 * cached markers, except on the charging page.
	 */
	@Override
	public void UpdateData(Bundle bd) {
		// valueOf throws if "page" is missing or is not a constant name.
		Page page = Page.valueOf(bd.getString("page"));
		boolean load = bd.getBoolean("load");
		mCurrentPage = page;
		setCurrentPois();
		if (null == mContext) {
			return;
		}
		if (load) {
				isShowTip = true;
				loadData();
			if (mCurrentPage != Page.CHARGING_POSITION_PAGE) {
				ShowMarkers(currentPois);
			}
		}
	}
	
	/**
	 * Points currentPois at the parent's list for the page. It has no default, so an unlisted page
	 * keeps the previous list.
	 */
	public void setCurrentPois() {
		switch (mCurrentPage) {
		case NEAR_STABLE:
			currentPois = home.NearStable;
			break;
		case MAINTENANCE_STATION:
			currentPois = home.NearPit;
			break;
		case ALL_STABLE:
			currentPois = home.AllStable;
			break;
		case CHARGING_POSITION_PAGE:
			currentPois = home.NearPie;
		break;
		}

	}

	/**
	 * For each page it records the start time, sets the in-flight flag, and picks the endpoint,
	 * response key, dialog and zoom, then zooms the map and sends the request. The charging page
	 * uses the same near-parking endpoint and parkinglist key as NEAR_STABLE. NEAR_STABLE zooms to
	 * the map's maximum and the other pages to 15. Any other page returns without a request.
	 */
	public void loadData() {
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			Utils.toast(mContext, "没有检测到网络");
			Ld.d(TAG, "no network");
			return;
		} else {
			Ld.d(TAG, mCurrentPage + " loadData");
			MapStatusUpdate zoomUpdate;
			String url = null;
			String poiKey = null;
			ProgressDialog dialog = null;
			switch (mCurrentPage) {
				case CHARGING_POSITION_PAGE:
					isFirst = true;
					url = url_NEARSTABLE;
					poiKey = "parkinglist";
					NearPielastupdatatime = System.currentTimeMillis();
					updateFlag_nearPie = 1;
					dialog = fresh_pie_dialog;
					zoom = 15;
		
					break;
				case NEAR_STABLE:
					isFirst = true;
					url = url_NEARSTABLE;
					poiKey = "parkinglist";
					NearStablelastupdatatime = System.currentTimeMillis();
					updateFlag_nearStable = 1;
					dialog = fresh_car_dialog;
					zoom = mBaiduMap.getMaxZoomLevel();
		
					break;
				case MAINTENANCE_STATION:
					url = url_Maintenace;
					poiKey = "pitinfo";
					NearPitlastupdatatime = System.currentTimeMillis();
					updateFlag_nearPit = 1;
					dialog = fresh_pit_dialog;
					zoom = 15;
		
					break;
				case ALL_STABLE:
					isFirst = true;
					url = url_AllSTABLE;
					AllStablelastupdatatime = System.currentTimeMillis();
					updateFlag_allStable = 1;
					poiKey = "parkinglist";
					dialog = fresh_car_dialog;
					zoom = 15;
		
					break;
				default:
					return;
			}
			// Only the zoom changes here; the center is set separately by animateMap or onResume.
			zoomUpdate = MapStatusUpdateFactory.zoomTo(zoom);
			mBaiduMap.setMapStatus(zoomUpdate);
			DoGet(url, mCurrentPage, poiKey, dialog);
		}
	}

	/**
	 * Sends LocationCenter with PageNum 1000000 and CurrentPage 1, which asks for the whole result
	 * in a single page. LocationCenter must already be set by onResume, the location callback or a
	 * search.
	 */
	private void DoGet(String url, Page curr, String key, ProgressDialog dialog) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageNum", "1000000");
		params.put("CurrentPage", "1");
		params.put("Latitude", LocationCenter.latitude + "");
		params.put("Longitude", LocationCenter.longitude + "");
		new AsyncHttpClient(url, new PostDo(curr, key, dialog)).execute(params);
	}

	private Marker nearmarker;
	BitmapDescriptor icon;
	/**
	 * Removes every overlay and the marker map, then draws the list for the current page. The
	 * method lock keeps redraws in order, and the lock on ls matches the one PostDo holds while it
	 * replaces the list. Nothing is drawn for a null list or while the fragment is in the
	 * background.
	 */
	private synchronized void ShowMarkers(List<Poi> ls){
		if(ls == null || !isfront){
			return;
		}
		poiSet.clear();
		mBaiduMap.clear();
		synchronized (ls) {
			// The charging and all-parking pages get one unchecked marker per point. The first
			// list element counts as the nearest point, and its marker is kept in nearmarker.
			if (mCurrentPage == Page.CHARGING_POSITION_PAGE || mCurrentPage == Page.ALL_STABLE) {
				for (Poi p : ls) {
					LatLng llA = new LatLng(Double.parseDouble(p.getLatitude()),
							Double.parseDouble(p.getLongitude()));
					icon = BitmapDescriptorFactory
							.fromResource(R.drawable.nocircle_mystable_unchecked1);
					Marker m = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
							.position(llA).icon(icon).zIndex(9));
					poiSet.put(m, p);
					if (p.equals(ls.get(0))) {
						nearmarker = m;
					}
				}
			}
			if (ls.size() > 0 && ls != null) {
				// The charging page highlights the nearest marker and opens a translucent dialog
				// with that station's name and address.
				if (mCurrentPage == Page.CHARGING_POSITION_PAGE) {
					Poi poi = ls.get(0);
					if (nearmarker != null) {
						nearmarker
								.setIcon(BitmapDescriptorFactory
										.fromResource(R.drawable.nocircle_mystable1));
					}
					if (mCurrentPage == Page.CHARGING_POSITION_PAGE) {
						// 最近充电桩的弹出框
						final Dialog dialog2 = new Dialog(mContext,
								R.style.load_dialog);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						View view = View.inflate(mContext,
								R.layout.dialog_charging, null);
						TextView tv_stable_name = (TextView) view
								.findViewById(R.id.tv_stable_name);
						TextView tv_stable_address = (TextView) view
								.findViewById(R.id.tv_stable_address);
						TextView tv_charging_station = (TextView) view
								.findViewById(R.id.tv_ok);
						tv_stable_name.setText(poi.getName());
						tv_stable_address.setText(poi.getAddress());
						dialog2.addContentView(view, params);
						Window window = dialog2.getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.alpha = (float) 0.9;
						window.setAttributes(lp);
						dialog2.show();
					}
				} else if (mCurrentPage == Page.NEAR_STABLE) {
					Poi poi = ls.get(0);
					LatLng llA = new LatLng(Double.parseDouble(poi.getLatitude()),
							Double.parseDouble(poi.getLongitude()));
					icon = BitmapDescriptorFactory
							.fromResource(R.drawable.mypoint_big);
					Marker m = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
							.position(llA).icon(icon).zIndex(9));
					poiSet.put(m, poi);
					showMarkPop(poi, -10);
				} else if (mCurrentPage == Page.ALL_STABLE) {
					Poi poi = ls.get(0);
					LatLng llA = new LatLng(Double.parseDouble(poi.getLatitude()),
							Double.parseDouble(poi.getLongitude()));
					icon = BitmapDescriptorFactory
							.fromResource(R.drawable.mypoint_big);
					nearmarker
							.setIcon(BitmapDescriptorFactory
									.fromResource(R.drawable.mypoint_big));
					showMarkPop(poi, -10);
				}
			}
		}
		// Non-null only in search mode (set in onResume, set to null in getAddressFromLatLng).
		// mBaiduMap.clear removed it, so it is added again, this time draggable.
		if (LocationCenterMarker != null) {
			LocationCenterMarker = (Marker) mBaiduMap
					.addOverlay(new MarkerOptions().position(LocationCenter)
							.icon(Centericon).zIndex(9).draggable(true));
		}
	}
	
	/**
	 * 显示或隐藏遮罩
	 * @param visiable
	 */
	@Deprecated
	public void setMask(boolean visiable){
		// When shown, the mask takes a snapshot of the map's drawing cache so that the map looks
		// frozen underneath; when hidden, it is simply removed.
		if (!visiable) {
			mask.setVisibility(View.GONE);
		}else{
			mask.setVisibility(View.VISIBLE);
			mMapView.setDrawingCacheEnabled(true);
			mMapView.buildDrawingCache();
			Bitmap bmp = mMapView.getDrawingCache();
			if (bmp != null) {
				mask.setImageBitmap(bmp);
			}
		}
	}
	
	/**
	 * Starts a high-accuracy, GPS-enabled request in bd09ll coordinates, with address lookup and a
	 * 1 s scan span. It starts only if at least 10 s have passed since the last start and none is
	 * running. Returns whether it started. Example: last start at 50000, now 58000, so 8000 <
	 * 10000 and it returns false.
	 */
	private boolean startRequestLocation() {
		long curtime = System.currentTimeMillis();
		Ld.d(TAG, "current location time="+curtime);
		if((curtime - lastlocationtime) >= 10*1000 && locationFlag != 1){
			Ld.d(TAG, "last location time="+lastlocationtime);
			lastlocationtime = curtime;
		locationFlag = 1;
		// Reset so the listener processes the first fix of this new request.
		callbackcount = 0;
		Utils.openGPS(mContext);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
			return true;
		}
		return false;
	}
	
	/**
	 * Created once in initLocationClient with myListener registered; stopped in onDestroy.
	 */
	LocationClient mLocClient;
	/**
	 * 初始化定位客户端
	 */
	private void initLocationClient() {
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
	}
	
	/**
	 * 显示指定的坐标
	 * @param latitude
	 * @param longitude
	 */
	private void animateMap(double latitude , double longitude){
		// rememberLocation overrides the given coordinates once. The map always animates to the
		// maximum zoom level.
		LatLng ll;
		if (rememberLocation == null) {
			ll = new LatLng(latitude, longitude);
		} else {
			ll = rememberLocation;
			rememberLocation = null;
		}
		float lev = mBaiduMap.getMaxZoomLevel();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
				lev);
		mBaiduMap.animateMapStatus(u);
		
	}
	
	/**
	 * Handles fixes from mLocClient. A null fix, or a null map view, resets the counters and
	 * timestamp so the next startRequestLocation passes both its checks. The first fix of a
	 * request is stored, becomes LocationCenter, starts a reverse address lookup and moves the
	 * location dot. Centering and loading are handed to handler, and later fixes are ignored.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				// 若失败，则下次重新进入时还是进行定位
				callbackcount = 0;
				locationFlag = 0;
				lastlocationtime = 0;
				return;
			}
			if (callbackcount <= 0) {
				callbackcount++;

				// The direction is fixed at 100 and is not taken from the fix.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				Ld.d(TAG, "定位地址：" + location.getStreet());
				SPF.setLatitude(locData.latitude + "");
				SPF.setLongitude(locData.longitude + "");
				SPF.setCurrentCity(location.getCity());
				// Rebuilt from the strings just written to SPF, so the center always matches the
				// stored values.
				LocationCenter = new LatLng(Double.parseDouble(SPF
						.getLatitude()), Double.parseDouble(SPF.getLongitude()));
				getAddressFromLatLng();
				mBaiduMap.setMyLocationData(locData);
				locationFlag = 0;
				Message.obtain(handler, WHAT_LOCATION_SUCC)
						.sendToTarget();
				Ld.d(TAG, "location Succ");

			}
		}
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the fragment. It
	 * runs centering and then loadData after each successful fix.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOCATION_SUCC:
				centerCurrentLocation();
				loadData();
				break;
			default:
				break;
			}
		};
	};	
	
	private Marker LocationCenterMarker;
	/**
	 * The point all list requests and address lookups use; it comes from a device fix, the stored
	 * SPF values or a search result.
	 */
	private LatLng LocationCenter;

	/**
	 * 地图覆盖物点击事件监听器
	 */
	class OnMarkerClick implements OnMarkerClickListener {
		/**
		 * When invoked, saves the point in rememberLocation so the map returns there after the
		 * detail screen closes. It opens the near-car details on NEAR_STABLE and the station
		 * details on every other page.
		 */
		InfoWindow.OnInfoWindowClickListener onClickMapToastlistener = new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				rememberLocation = new LatLng(
						Double.parseDouble(poi.getLatitude()),
						Double.parseDouble(poi.getLongitude()));
				Intent it = new Intent();
				if (mCurrentPage == Page.NEAR_STABLE) {
					it.setClass(mContext, NearCarDetailsActivity.class);
				} else {
					it.setClass(mContext,
							ChargingAndMaintanceStationDetailsActivity.class);
				}
				it.putExtra("poi", poi);
				it.putExtra("page", mCurrentPage);
				startActivity(it);
				mBaiduMap.hideInfoWindow();
			}
		};

		/**
		 * Point of the last tapped marker, read by the info window listener above.
		 */
		private Poi poi;
		/**
		 * A tap on the center marker returns false, which leaves it to the SDK. On the charging
		 * page a tap offers navigation to the point. On other pages a tap highlights the marker
		 * and opens its pop-up. Every other tap returns true to consume it.
		 */
		@Override
		public boolean onMarkerClick(Marker marker) {
			if (LocationCenterMarker != null
					&& LocationCenterMarker.equals(marker)) {
				return false;
			} else {
				// Each marker is reset to the unchecked icon, except nearmarker on ALL_STABLE,
				// which keeps its nearest icon. Then the tapped marker gets the large icon and its
				// pop-up opens.
				if (mCurrentPage != Page.CHARGING_POSITION_PAGE) {
					Set<Entry<Marker, Poi>> entryseSet = poiSet.entrySet();
					for (Entry<Marker, Poi> entry : entryseSet) {
						Marker marker_item = entry.getKey();
						if (mCurrentPage == Page.ALL_STABLE) {
							if (marker_item.equals(nearmarker)) {
								marker_item
										.setIcon(BitmapDescriptorFactory
												.fromResource(R.drawable.nocircle_mystable1));
								continue;
							}
						}
						marker_item
								.setIcon(BitmapDescriptorFactory
										.fromResource(R.drawable.nocircle_mystable_unchecked1));
					}
					marker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.mypoint_big));
					poi = poiSet.get(marker);
					showMarkPop(poi, -10);
				} else {
					// Routes from the stored device position to the tapped point. The bdapp intent
					// uses the stored coordinates unchanged, which are bd09ll from the location
					// option. The second app's intent uses coordinates converted by
					// Utils.translatePoint.
					String city = "北京";
					String companyName = "示例科技有限公司";
					String appName = "示例出行";
					
					String startLatitude = SPF.getLatitude();
					String startLongitude = SPF.getLongitude();
					String endLatitude = poiSet.get(marker).getLatitude();
					String endLongitude = poiSet.get(marker).getLongitude();
					
					String startLatitude_gaode= Utils.translatePoint(startLatitude, startLongitude, mContext).getLatitude()+"";
					String startLongitude_gaode= Utils.translatePoint(startLatitude, startLongitude, mContext).getLongitude()+"";
					String endLatitude_gaode = Utils.translatePoint(endLatitude, endLongitude, mContext).getLatitude()+"";
					String endLongitude_gaode = Utils.translatePoint(endLatitude, endLongitude, mContext).getLongitude()+"";
					
					String navUri_baidu = "intent://map/direction?" +
							"origin=latlng:"+ startLatitude+","+ startLongitude+"|name:我的位置&destination=latlng:"+
							endLatitude+","+ endLongitude+"&mode=driving&region="+ city+			
		                    "&src="+ companyName+"|"+ appName+			
		                    "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
					String navUri_gaode = "androidamap://route?sourceApplication="+appName+"&slat="+startLatitude_gaode+"&slon="+startLongitude_gaode+"&sname=我的位置&dlat="+endLatitude_gaode+"&dlon="+endLongitude_gaode+"&dname=终点&dev=0&m=0&t=2"; 
					Intent intent_baidu = null;
					Intent intent_gaode = null;
					// If parsing throws, the intent that failed and any after it stay null, yet
					// the choice dialog still opens.
					try {
						intent_baidu = Intent.getIntent(navUri_baidu);
						intent_gaode = Intent.getIntent(navUri_gaode);
					} catch (URISyntaxException e1) {
							e1.printStackTrace();
					}
					nav(intent_baidu,intent_gaode);
				}
				return true;
			}

		}

	}
	
	/**
	 * Reads vehicleid, settlementmoney, mileage and minutes from the order info; a missing key
	 * throws JSONException, and no dialog appears. Choosing to comment opens the comment screen
	 * with the vehicle id.
	 */
	protected void showCommentsDialog(JSONObject content) {
		try {
			final String vid = content.getString("vehicleid");
			String costMoney = content.getString("settlementmoney");
			String mileage = content.getString("mileage");
			String Minutes = content.getString("minutes");
			Builder builder = new Builder(mContext);
			builder.setMessage("您本次用车行驶" + mileage + "公里，历时" + Minutes
					+ "分钟，共花费" + costMoney + "元");
			builder.setNegativeButton("放弃评论", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("立即评论", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent it = new Intent(mContext, CarCommentActivity.class);
					it.putExtra("vid", vid);
					getActivity().startActivity(it);
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 还车操作
	 */
	private void returnCar() {
		// On success it broadcasts the return-success action and offers the rating dialog built
		// from content.orderinfo. Other outcomes only show toasts.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			Utils.toast(mContext, "没有检测到网络");
		} else {
			exec_dialog.setMessage("正在发送还车指令，请稍后...");
			exec_dialog.show();
			new AsyncHttpClient(return_car_url,
					new AsyncHttpClient.PostRunnable() {
						@Override
						public void run(JSONObject result) {
							exec_dialog.dismiss();
							if (result != null)
								try {
									String state = result.getString("state");
									if ("success".equals(state)) {
										Utils.toast(mContext, "还车成功，谢谢使用");
										mContext.sendBroadcast(new Intent(
												BroadCast_Action_RETURN_CAR_SUCCESS));
										JSONObject tmp = result.getJSONObject("content")
												.getJSONObject("orderinfo");
										showCommentsDialog(tmp);
									} else if ("faild".equals(state)) {
										Utils.toast(mContext,
												result.getString("message"));
									}else if ("login".equals(state)) {
										Utils.toast(mContext, "您的账号已在其他终端登陆，请重新登陆");
									}
								} catch (JSONException e) {
									Utils.toast(mContext, "解析数据异常");
									e.printStackTrace();
								}
							else {
								Utils.toast(mContext, "网络数据异常");
							}
						}
					}).execute();
		}
		
	}

	/**
	 * 开锁操作
	 */
	private void unlockCar() {
		// Sends the unlock request without parameters; every outcome ends as a toast.
		if(!NetWorkHelper.isNetworkAvailable(mContext)){
			Utils.toast(mContext, "没有检测到网络");
		}else {
			exec_dialog.setMessage("正在发送开锁指令，请稍后...");
			exec_dialog.show();
			new AsyncHttpClient(unlock_url, new PostRunnable() {
				@Override
				public void run(JSONObject result) {
					exec_dialog.dismiss();
					if (result != null) {
						try {
							String state = result.getString("state");
							if ("success".equals(state)) {
								Utils.toast(mContext, "开锁成功，欢迎使用");
							} else if ("faild".equals(state)) {
								Utils.toast(mContext,
										result.getString("message"));
							}else if ("login".equals(state)) {
								Utils.toast(mContext, "您的账号已在其他终端登陆，请重新登陆");
							}
						} catch (JSONException e) {
							Utils.toast(mContext, "解析数据异常");
							e.printStackTrace();
						}
					} else {
						Utils.toast(mContext, "网络数据异常");
					}
				}
			}).execute();
		}
	}
	
	/**
	 * 锁车
	 */
	private void lockCar() {
		// Sends the lock request without parameters and follows the same state handling as
		// unlockCar.
		if(!NetWorkHelper.isNetworkAvailable(mContext)){
			Utils.toast(mContext, "没有检测到网络");
		}else {
			exec_dialog.setMessage("正在发送锁车指令，请稍后...");
			exec_dialog.show();
			new AsyncHttpClient(lock_url, new PostRunnable() {
				@Override
				public void run(JSONObject result) {
					exec_dialog.dismiss();
					if (result != null) {
						try {
							String state = result.getString("state");
							if ("success".equals(state)) {
								Utils.toast(mContext, "锁车成功");
							} else if ("faild".equals(state)) {
								Utils.toast(mContext,
										result.getString("message"));
							}else if ("login".equals(state)) {
								Utils.toast(mContext, "您的账号已在其他终端登陆，请重新登陆");
							}
						} catch (JSONException e) {
							Utils.toast(mContext, "解析数据异常");
							e.printStackTrace();
						}
					} else {
						Utils.toast(mContext, "网络数据异常");
					}
				}
			}).execute();
		}
		
	}
	
	/**
	 * 预约
	 * @param poi
	 */
	private void makeOrder(final Poi poi){
		// Asks for confirmation first; cancelling only closes the dialog, and confirming calls
		// OrderIt.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("您即将预约此电动车，预约成功后，请尽快前去取车！").setNegativeButton("取消", null)
				.setPositiveButton("立即预约", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						OrderIt(poi);
					}
				});
		builder.create().show();
	}
	
	/**
	 * 预约车
	 * @param poi
	 */
	private void OrderIt(Poi poi) {
		// Runs two chained requests. It first fetches vehicle details by id together with the
		// user's stored position. On success it orders using the id the server returned, and the
		// order reply goes to parseOrder. Any exception in the first step, including a null
		// vehicle, is shown as its message.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			Utils.toast(mContext, "没有检测到网络");
			return;
		}
		exec_dialog.setMessage("正在预约，请稍后");
		exec_dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("VehicleID", poi.getId());
		params.put("Longitude", SPF.getLongitude());
		params.put("Latitude", SPF.getLatitude());
		new AsyncHttpClient(detail_url, new PostRunnable() {
			@Override
			public void run(JSONObject result) {
				exec_dialog.dismiss();
				if (result != null) {
					try {
						String state = result.getString("state");
						if ("success".equals(state)) {
							JSONObject obj = result.getJSONObject("content")
									.getJSONObject("vehicleinfo");
							Vehicle vehicle = gson.fromJson(obj.toString(),
									Vehicle.class);
							Map<String, String> params = new HashMap<String, String>();
							params.put("VehicleID", vehicle.getId());
							new AsyncHttpClient(makeorder,
									new PostRunnable() {
										@Override
										public void run(JSONObject result) {
											parseOrder(result);
										}
									}).execute(params);
						}else if ("faild".equals(state)) {
							Utils.toast(mContext, ""+result.getString("message"));;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.toast(mContext, ""+e.getMessage());
					}
				} else {
					Utils.toast(mContext, "操作异常");
				}
			}
		}).execute(params);
	}
	
	/**
	 * Reads message before checking state, so a reply without message ends in the parse-error
	 * toast even on success. Success shows the message, broadcasts order success and opens the
	 * booking screen with isfirst=false. One specific unpaid-order message opens a dialog linking
	 * to the trip history, whatever the state.
	 */
	private void parseOrder(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				String message = result.getString("message");
				if ("success".equals(state)) {
					Utils.toast(mContext, message);
					mContext.sendBroadcast(new Intent(
							BROADCAST_ACTION_ORDERCAR_SUCC));
					Intent it = new Intent(mContext, MyBookingCarActivity.class);
					it.putExtra("isfirst", false);
					startActivity(it);
				} else if("您当前有未支付订单，请完成支付后重试".equals(message)){
					final Dialog dialog2 = new Dialog(mContext,
							R.style.load_dialog);
					LayoutParams params = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					View view = View.inflate(mContext,
							R.layout.dialog_unpayorder, null);
					TextView tv_ok = (TextView) view
							.findViewById(R.id.tv_ok);
					TextView tv_dismiss = (TextView) view
							.findViewById(R.id.tv_dismiss);
					tv_ok.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,UserCarHistoryActivity.class);
							startActivity(intent);
							dialog2.dismiss();
						}
					});
					tv_dismiss.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog2.dismiss();
						}
					});
					dialog2.addContentView(view, params);
					Window window = dialog2.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.alpha = (float) 0.9;
					window.setAttributes(lp);
					dialog2.show();
				} else if ("faild".equals(state)) {
					Utils.toast(mContext, message);
				}else if ("login".equals(state)) {
					Utils.toast(mContext, "您的账号已在其他终端登陆，请重新登陆");
				}
			} catch (JSONException e) {
				Utils.toast(mContext, "解析数据异常");
				e.printStackTrace();
			}
		} else {
			Utils.toast(mContext, "网络数据异常,请稍后重试");
		}
	}
	
	/**
	 * Fetches one vehicle's details by id together with the stored user position, then passes the
	 * reply to parseVehicle.
	 */
	private void getVehicle(Poi poi){
		exec_dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("VehicleID", poi.getId());
		params.put("Longitude", SPF.getLongitude());
		params.put("Latitude", SPF.getLatitude());
		new AsyncHttpClient(detail_url, new PostRunnable() {
			@Override
			public void run(JSONObject result) {
				exec_dialog.dismiss();
				parseVehicle(result);
			}
		}).execute(params);
	}
	/**
	 * On success the vehicleinfo object is converted to a Vehicle; failure shows the server
	 * message, and any exception shows its own message.
	 */
	private void parseVehicle(JSONObject result) {
		if(result != null){
			try {
				String state = result.getString("state");
				if("success".equals(state)){
					JSONObject obj = result.getJSONObject("content").getJSONObject("vehicleinfo");
					Vehicle vehicle = gson.fromJson(obj.toString(),Vehicle.class);
				}else if("faild".equals(state)){
					Utils.toast(mContext, ""+result.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.toast(mContext, ""+e.getMessage());
			}
		}else {
			Utils.toast(mContext, "操作异常");
		}
	}
	
	/*查询我的订单数据*/
	private void getUserOrder() {
		// Fetches the current order for the logged-in user; parseUserOrder handles the reply with
		// the same state rules as parseResultForCar.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			Utils.toast(mContext, "没有检测到网络");
		} else {
			exec_dialog.show();
			new AsyncHttpClient(Get_User_Order_url,
					new AsyncHttpClient.PostRunnable() {
						@Override
						public void run(JSONObject result) {
							exec_dialog.dismiss();
							parseUserOrder(result);
						}
					}).execute();
		}
	}
	
	protected void parseUserOrder(JSONObject result) {
		if (result != null)
			try {
				String state = result.getString("state");
				if ("success".equals(state)) {
					JSONObject obj = result.getJSONObject("content")
							.getJSONObject("ordervehicle");
					OrderVehicle vehicle = gson.fromJson(obj.toString(),
							OrderVehicle.class);

				}else if ("faild".equals(state)) {
					Utils.toast(mContext, result.getString("message"));
				}else if ("login".equals(state)) {
					Utils.toast(mContext, "您的账号已在其他终端登陆，请重新登陆");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.toast(mContext, "解析数据异常");
			}
		else {
			Utils.toast(mContext, "网络数据异常");
		}

	}
	
	//展示popopwindow
	private void showPopupWindow(List<Vehicle> list) {
		// Shows the vehicles in a dialog as tall as the map view. Tapping a row opens its details
		// through MainActivity.startActivityForAnima, so mContext must be a MainActivity.
		View contentView = View.inflate(mContext, R.layout.common_listview, null);
		ListView vehicle_listview = (ListView) contentView
				.findViewById(R.id.common_listview);
		final AdapterForNearCarsList adapterForNearCarsList = new AdapterForNearCarsList(mContext, list);
		vehicle_listview.setAdapter(adapterForNearCarsList);
		Builder builder = new Builder(mContext);
		final AlertDialog dialog = builder.setView(contentView).create();
		vehicle_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(mContext,NearCarDetailsActivity.class);
				it.putExtra("page", mCurrentPage);
				it.putExtra("poi", adapterForNearCarsList.getItem(position));
				((MainActivity)mContext).startActivityForAnima(it);
				dialog.dismiss();
			}
		});
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, mMapView.getHeight());
		dialogWindow.setWindowAnimations(R.anim.dialog_show);
	}
	
	//通过ParkingId获取信息
	private String parkingID;
	/**
	 * Vehicles at the parking spot tapped last. The showMarkPop dialog always shows and orders the
	 * first element.
	 */
	private List<Vehicle> contentsPois = new ArrayList<Vehicle>();  //临时存储按停车场获取的车辆数据
	/**
	 * Maps command 1 to the start method, 2 to the pause lock and 3 to the return lock; any other
	 * value leaves the method empty. It builds a GET query with the command, the poi id and the
	 * device IMEI, runs CommandTask, and shows exec_dialog, which onPostExecute dismisses.
	 */
	private void SendCommand(int cmdid, Poi poi) {
		int cmd_id = cmdid;// 1开车，2暂停锁车，3还车锁车
		if (NetWorkHelper.isNetworkAvailable(mContext)) {
			String api_method = "";
			if (cmd_id == 1)
				api_method = "ZuYongKaiChe";
			else if (cmd_id == 2)
				api_method = "ZanTingSuoChe";
			else if (cmd_id == 3)
				api_method = "HuanCheSuoChe";
			String apiURL = "http://vehicle-api.example/api/app/VehicleController.ashx";
			String urlparam = "?method=" + api_method;
			urlparam += "&cmd=" + cmd_id;
			urlparam += "&id=" + poi.getId();
			urlparam += "&EquipmentID=" + NetConst.IMEI;
			CommandTask commandTask = new CommandTask();
			commandTask.execute(apiURL + urlparam, cmdid+"");
			exec_dialog.setMessage("操作处理中,请稍后...");
			exec_dialog.setCanceledOnTouchOutside(false);
			exec_dialog.show();
		} else {
			Toast.makeText(mContext, "没有检测到网络~", Toast.LENGTH_SHORT).show();
		}
	}
	
	// 命令下发
	private class CommandTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Set in doInBackground from the second parameter and read in onPostExecute; AsyncTask
		 * makes writes in doInBackground visible there. The task returns the body on HTTP 200 and
		 * an empty string otherwise, including on any exception.
		 */
		private String cmd_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object retstr) {
			super.onPostExecute(retstr);
			exec_dialog.dismiss();
			String message = "";
			try {
				// An empty or non-JSON body throws here and ends in the failure toast. Code "0"
				// shows the success text for the command, and any other code shows the server's
				// Message.
				JSONObject jsonObject = new JSONObject(retstr.toString());
				String code = jsonObject.getString("Code");
				if (code.equals("0")) {
					String data = jsonObject.getString("Data");
					if (cmd_id.compareTo("1") == 0) {
						message = "开车启动操作成功";
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
								.show();
					} else if (cmd_id.compareTo("2") == 0) {
						message = "暂停锁车操作成功";
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
								.show();
					} else if (cmd_id.compareTo("3") == 0) {
						message = "还车锁车操作成功";
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					message = jsonObject.getString("Message");
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				message = "操作失败,请重试";
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(Object... params) {
			String path = params[0].toString();

			HttpGet httpRequest = new HttpGet(path);
			cmd_id = params[1].toString();
			String strResult = "";
			HttpResponse httpResponse;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
			}
			return strResult;
		}
	}
	
	//在地图中心点位置展示popupwindow
	private void showMarkPop(final Poi poi , int toplength) {
		// Opens an info window at the point showing its usable vehicle count, offset vertically by
		// toplength pixels.
		View view = View.inflate(mContext, R.layout.mark_pop, null);
		ImageView iv_sign = (ImageView) view.findViewById(R.id.iv_sign);
		TextView car_useable_num = (TextView) view
				.findViewById(R.id.car_useable_num);
		LinearLayout ll_group = (LinearLayout) view.findViewById(R.id.ll_group);
		// measure(0,0) uses UNSPECIFIED specs, so the measured widths are the views' natural
		// sizes.
		ll_group.measure(0, 0);
		iv_sign.measure(0, 0);
		int ll_group_width = ll_group.getMeasuredWidth();
		int iv_sign_width = iv_sign.getMeasuredWidth();
		View view_transtalate = view.findViewById(R.id.view_transtalate);
		LayoutParams params = view_transtalate.getLayoutParams();
		// The spacer width is the group width minus the sign width minus 17; for example, 200 − 40
		// − 17 = 143 px.
		params.width = ll_group_width - iv_sign_width - 17;
		view_transtalate.setLayoutParams(params);
		car_useable_num.setText(poi.getVehicleusable());
		LatLng ll = new LatLng(Double.parseDouble(poi.getLatitude()),
				Double.parseDouble(poi.getLongitude()));
		InfoWindow currentInfoWindow = new InfoWindow(view, ll, toplength);
		mBaiduMap.showInfoWindow(currentInfoWindow);
		// Without a login this opens the login screen. Otherwise it fetches the vehicles at this
		// parking spot and shows the first one in a booking dialog.
		ll_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SPF.isLogin()) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					exec_dialog.setMessage("正在获取信息，请稍后...");
					exec_dialog.show();
					parkingID = poi.getId();
					contentsPois.clear();
					if (!NetWorkHelper.isNetworkAvailable(mContext)) {
						exec_dialog.dismiss();
						Utils.toast(mContext, "没有检测到网络");
						Ld.d(TAG, "no network");
					} else {
						Map<String, String> params = new HashMap<String, String>();
						params.put("ParkingID", parkingID);
						params.put("Longitude", SPF.getLongitude());
						params.put("Latitude", SPF.getLatitude());
						new AsyncHttpClient("GetInfoByParkingID",
								new PostRunnable() {
									@Override
									public void run(JSONObject result) {
										exec_dialog.dismiss();
										if (result != null) {
											try {
												// Cleared again when the reply arrives, so each
												// reply fills the list from empty.
												contentsPois.clear();
												String state = result
														.getString("state");
												if (state
														.equals("success")) {
													JSONArray list = result
															.getJSONObject(
																	"content")
															.getJSONArray(
																	"vehicleinfo");
													for (int i = 0; i < list
															.length(); i++) {
														Vehicle p = gson
																.fromJson(
																		list.getJSONObject(
																						i)
																				.toString(),
																		Vehicle.class);
														contentsPois.add(p);
													}
													if (!NetWorkHelper
															.isNetworkAvailable(mContext)) {
														Utils.toast(getActivity(), "没有检测到网络");
														return;
													}
													if (poi != null) {
														if (!NetWorkHelper.isNetworkAvailable(mContext)) {
															Utils.toast(
																	mContext,
																	"没有检测到网络");
															Ld.d(TAG,
																	"no network");
															return;
														}
														final Dialog dialog2 = new Dialog(
																mContext,
																R.style.load_dialog);
														LayoutParams params = new LayoutParams(
																LayoutParams.WRAP_CONTENT,
																LayoutParams.WRAP_CONTENT);
														View view = View
																.inflate(
																		mContext,
																		R.layout.dialog_stable_info,
																		null);
														TextView tv_stable_name = (TextView) view
																.findViewById(R.id.tv_stable_name);
														TextView tv_stable_address = (TextView) view
																.findViewById(R.id.tv_stable_address);
														TextView tv_stable_number = (TextView) view
																.findViewById(R.id.tv_stable_number);
														TextView tv_stable_currentelect = (TextView) view
																.findViewById(R.id.tv_stable_currentelect);
														TextView tv_ok = (TextView) view
																.findViewById(R.id.tv_ok);
														TextView tv_dismiss = (TextView) view
																.findViewById(R.id.tv_dismiss);
														TextView tv_hoursPrice = (TextView) view
																.findViewById(R.id.tv_hoursPrice);
														TextView tv_insturce = (TextView) view
																.findViewById(R.id.tv_insturce);

														// An empty vehicle list makes get(0) throw; the
														// catch below turns that into the parse-error toast.
														tv_stable_name
																.setText(contentsPois
																		.get(0)
																		.getParkingname());
														tv_stable_address
																.setText(contentsPois
																		.get(0)
																		.getParkingaddress());
														tv_stable_number
																.setText(contentsPois
																		.get(0)
																		.getName());
														tv_stable_currentelect
																.setText(contentsPois
																		.get(0)
																		.getElectricity());
														// The daily cap is hourprice × maxhours; for
														// example, 3 × 8 = 24. Both must be integer strings,
														// or parseInt throws and the parse-error toast
														// appears.
														tv_hoursPrice
																.setText("每小时"
																		+ contentsPois
																				.get(0)
																				.getHourprice()
																		+ "元，每天"
																		+ (Integer
																				.parseInt(contentsPois
																						.get(0)
																						.getHourprice()) * Integer
																				.parseInt(contentsPois
																						.get(0)
																						.getMaxhours()))
																		+ "元封顶(24小时)");
														tv_insturce
														.setText("每次骑行保险费"+ contentsPois
																		.get(0)
																		.getInsurance()+"元");
														tv_ok.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View arg0) {
																final ProgressDialog dialog = new ProgressDialog(mContext);
																dialog.setCanceledOnTouchOutside(false);
																dialog.setMessage("正在预约，请稍后");
																dialog.show();
																Map<String, String> params = new HashMap<String, String>();
																params.put("VehicleID", contentsPois.get(0).getId());
																// An order from this dialog always sends RentTime
																// "1" and ignores the RentTime field.
																params.put("RentTime", "1");
																new AsyncHttpClient(makeorder,
																						new PostRunnable() {
																							@Override
																							public void run(
																									JSONObject result) {
																								dialog.dismiss();
																								dialog2.dismiss();
																								parseOrder(result);
																							}
																		}).execute(params);
															}
														});
														tv_dismiss
																.setOnClickListener(new OnClickListener() {
																	
																	@Override
																	public void onClick(
																			View arg0) {
																		dialog2.dismiss();
																	}
																});

														dialog2.addContentView(
																view, params);
														Window window = dialog2
																.getWindow();
														WindowManager.LayoutParams lp = window
																.getAttributes();
														lp.alpha = (float) 0.9;
														window.setAttributes(lp);
														dialog2.show();
													}

												}else{
													Utils.toast(mContext, result.getString("message"));
												}
											} catch (Exception e) {
												Utils.toast(mContext, "解析数据异常");
											}
										} else {
											Utils.toast(mContext, "数据为空");
										}
									}
								}).execute(params);
					}
				}
			}
		});
	}
	
	/**
	 * 重置地图中心点位置
	 */
	public void centerCurrentLocation() {
		// If a new location request starts, centering waits for the handler. Otherwise it animates
		// to LocationCenter and shows the cached address; it fetches one if none is cached. The
		// cached address is shown only once a parent is set.
		if (!startRequestLocation()) {
			animateMap(LocationCenter.latitude, LocationCenter.longitude);
			if (SPF.getCurrentAddress() == null) {
				getAddressFromLatLng();
			} else if(home != null){
				setLoacationAddress(SPF.getCurrentAddress());
			}
		}
	}
	
	/**
	 * 在地址栏显示当前地址
	 * @param add
	 */
	public void setLoacationAddress(String add){
		// A null or empty address leaves the current text in place.
		if(!StringUtils.isNullOrEmpty(add)){
			mAddress.setText(add);
		}
	}
	
	/**
	 * Leaving search mode first drops the center marker and sets every page timestamp to 0 so
	 * isneedupdate passes. It also empties the current list, which is the parent's list itself. It
	 * then looks up the address of LocationCenter.
	 */
	private void getAddressFromLatLng() {
		if(mStopLocation){
			mStopLocation = false;
			LocationCenterMarker = null;
			NearStablelastupdatatime = 0;
			AllStablelastupdatatime = 0;
			NearPielastupdatatime = 0;
			NearPitlastupdatatime = 0;
			currentPois.clear();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Latitude", LocationCenter.latitude+"");
		params.put("Longitude", LocationCenter.longitude+"");
		new AsyncHttpClient("GetLocationByGPS",
				new PostRunnable() {
					@Override
					public void run(JSONObject result) {
						parseResult(result);
					}
		}).execute(params);
	}
	/**
	 * Success stores and shows the address. Any other state, or a malformed reply, clears the
	 * cache so the next centerCurrentLocation fetches again. A null result changes nothing.
	 */
	protected void parseResult(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				if ("success".equals(state)) {
					SPF.setCurrentAddress(result.getJSONObject("content")
							.getJSONObject("locationinfo")
							.getString("address"));
					setLoacationAddress(SPF.getCurrentAddress());
				} else {
					SPF.setCurrentAddress(null);
				}
			} catch (JSONException e) {
				SPF.setCurrentAddress(null);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 改变地图中心位置到指定点或来源于搜索
	 * @param ad 搜索结果
	 */
	public void setSearchResultPositon(Address ad) {
		// onActivityResult runs before onResume when returning from search, so onResume sees this
		// flag and loads data around the searched point.
		mStopLocation = true;
		LocationCenter = new LatLng(ad.Lat, ad.Lng);
		setLoacationAddress(ad.name);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(LocationCenter,
							15);
		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * Restores state from a bundle; in-flight flags default to -1 and timestamps to 0 when absent.
	 */
	private void loadSave(Bundle out) {
		mCurrentPage = (Page) out.getSerializable("page");
		if (mCurrentPage!=null) {
			setCurrentPois();
		}
		locationFlag = out.getInt("locationFlag", locationFlag);
		updateFlag_nearStable = out.getInt("updateFlag_nearCar", -1);
		updateFlag_allStable = out.getInt("updateFlag_allCar", -1);
		updateFlag_nearPie = out.getInt("updateFlag_nearPie", -1);
		updateFlag_nearPit = out.getInt("updateFlag_nearPit", -1);
		NearStablelastupdatatime = out.getLong("NearVehiclelastupdatatime", 0);
		AllStablelastupdatatime = out.getLong("AllVehiclelastupdatatime", 0);
		NearPielastupdatatime = out.getLong("NearPielastupdatatime", 0);
		NearPitlastupdatatime = out.getLong("NearPitlastupdatatime", 0);
		lastlocationtime = out.getLong("lastlocationtime" , 0);
		// Restores rememberLocation only if the saved latitude minus 1 is at least 1E-6, that is,
		// above about 1. The default -1 gives -2, which fails the test.
		if (!(out.getDouble("rememberLocation.lat", -1) - 1 < 1E-6)) {
			rememberLocation = new LatLng(out.getDouble("rememberLocation.lat", -1),
					out.getDouble("rememberLocation.lng", -1));
		}
		// With no saved center, LocationCenter becomes (-1, -1).
		LocationCenter = new LatLng(out.getDouble("LocationCenter.lat", -1),
				out.getDouble("LocationCenter.lng", -1)); 
		callbackcount = out.getInt("callbackcount", callbackcount);
		isfront = out.getBoolean("isfront", isfront);
		mStopLocation = out.getBoolean("mStopLocation", mStopLocation);
	}

	public MapView getmMapView() {
		return mMapView;
	}
	
	/**
	 * Handles only an OK result from the search request; the Address arrives in the "poi" extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SEARCH && resultCode == Activity.RESULT_OK) {
			Address addr = (Address) data.getSerializableExtra("poi");
			setSearchResultPositon(addr);
		}
	}

	//打开导航
	private void nav(final Intent intent_baidu,final Intent intent_gaode) {
		
		// Offers two map apps in a translucent dialog. Each choice starts its intent if
		// Utils.isAvilible reports the package installed, and otherwise opens the package's store
		// page.
		final Dialog dialog = new Dialog(mContext, R.style.load_dialog);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		View view = View.inflate(mContext,
				R.layout.dialog_openmap_choose, null);
		TextView tv_baidumap = (TextView) view.findViewById(R.id.tv_baidumap);
		TextView tv_gaodemap = (TextView) view.findViewById(R.id.tv_gaode_map);
		tv_baidumap.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (Utils.isAvilible(getActivity(), "com.baidu.BaiduMap")) {
					startActivity(intent_baidu);
				}else{
					Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}	
		});
		
		tv_gaodemap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isAvilible(getActivity(), "com.autonavi.minimap")) {
					startActivity(intent_gaode);
				}else{
					Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});
		
		
		dialog.addContentView(view, params);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = (float) 0.9;
		window.setAttributes(lp);
		dialog.show();
	}
	
	/**
	 * Hides every direct child of the map view that is a ZoomControls or an ImageView.
	 */
	private void hideZoomButton() {
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof ImageView) {
				child.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Parses the vehicle's rentprice JSON text, whose "list" array holds PriceInfo entries. A
	 * malformed string leaves the grid with the entries parsed so far. The grid picks one package,
	 * and the button orders with that package's time.
	 */
	public void showPricePopopwindow(final Vehicle vehicle) {
		if (vehicle == null) {
			Utils.toast(mContext, "当前没有可用的车辆");
		} else {
			final Dialog dialog2 = new Dialog(mContext, R.style.load_dialog);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			View view = View.inflate(mContext, R.layout.popopwindow_content,
					null);
			dialog2.addContentView(view, params);
			Button tv_scaner = (Button) view.findViewById(R.id.bt_scaner);
			GridView gv = (GridView) view.findViewById(R.id.gv);
			price_list = new ArrayList<PriceInfo>();
			try {
				String rentprice = vehicle
						.getRentprice();
				// getJSONArray throws if "list" is missing; the catch below leaves price_list as
				// it is.
				JSONArray arr = new JSONObject(rentprice).getJSONArray("list");
				for (int i = 0; i < arr.length(); i++) {
					PriceInfo price = gson.fromJson(arr.getJSONObject(i)
							.toString(), PriceInfo.class);
					price_list.add(price);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapterForPriceList = new AdapterForPriceList(price_list, mContext);
			tv_scaner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a chosen package it only asks for one. Otherwise it closes the price
					// dialog and then checks the network before ordering.
					if (RentTime == null) {
						Utils.toast(mContext, "请选择套餐");
					} else {
						dialog2.dismiss();
						if (!NetWorkHelper.isNetworkAvailable(mContext)) {
							Utils.toast(getActivity(), "没有检测到网络");
							return;
						}
						final ProgressDialog dialog = new ProgressDialog(mContext);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setMessage("正在预约，请稍后");
						dialog.show();
						Map<String, String> params = new HashMap<String, String>();
						params.put("VehicleID", vehicle.getId());
						params.put("RentTime", RentTime);
						new AsyncHttpClient(
								makeorder,
								new PostRunnable() {
									@Override
									public void run(JSONObject result) {
										dialog.dismiss();
										parseOrder(result);
									}
								}).execute(params);
					}
				}
			});
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置gridview上面点击条目项后没有任何颜色显示
			gv.setAdapter(adapterForPriceList);
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clears every selection first, so only the tapped package shows as selected.
					for (int i = 0; i < price_list.size(); i++) {
						price_list.get(i).setSelected(false);
					}
					price_list.get(position).setSelected(true);
					RentTime = price_list.get(position).getTime();
					adapterForPriceList.notifyDataSetChanged();
				}
			});
			dialog2.show();
		}
	}
}
