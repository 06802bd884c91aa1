/*
 * Shows the user's saved addresses from the server in a list and lets the user add, change or
 * delete them through full-screen popups. Loading goes through getNomalAddress, which creates the
 * progress dialog that the later add and modify callbacks dismiss, and each successful add, modify
 * or delete calls it again to reload the list. A long press stores the pressed entry in
 * currentInfo, whose ID the change and delete requests then send. The form popup shares the title,
 * address and coordinate fields with the place picker, whose result fills in the coordinates and
 * the address text.
 */
package com.cylavan.banma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.BaseListAdapter;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.chooseplace.ChoosePlaceActivity;
import com.cylavan.banma.entity.AddressInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NomalAddressActivity extends BaseActivity {

	/**
	 * Set from the place-picker result (request code 0) and, when a change starts, from the
	 * address being changed. Add and modify send whatever is held here.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Read from the form when the complete button passes validation, then sent as ShortTitle and
	 * Address by the add and modify requests.
	 */
	protected String title;
	protected String address;
	private Gson gson = new Gson();
	private TextView tv_delete;
	private TextView tv_dismiss;
	private AddressAdapter addressAdapter;
	private ProgressDialog pro;
	private TextView tv_no_address;
	private ListView lv_address;
	private TextView tv_change;
	/**
	 * Endpoint names handed to AsyncHttpClient for listing, adding, modifying and deleting
	 * addresses.
	 */
	String URL_NORMALADDRESS = "GetOftenAddressByUser";
	String URL_ADDADDRESS = "AddOftenAddress";
	String URL_CHANGEADDRESS = "ModifyOftenAddress";
	String URL_DELETEADDRESS = "DelOftenAddressByID";
	private ArrayList<AddressInfo> addressList;
	private View changeView;
	private PopupWindow changeordeletewindow;
	private ImageButton add_btn_back;
	private ImageButton adddizhi;
	private LinearLayout ll_address;
	private TextView et_address;
	private EditText et_title;
	private TextView tv_complete;
	private TextView tv_cancle;
	private PopupWindow addPopWindow;
	/**
	 * Entry chosen by the last long press; change and delete both read its id, so it must be set
	 * before either runs.
	 */
	private AddressInfo currentInfo;
	/**
	 * One click handler shared by the list screen, the change-or-delete popup and whichever form
	 * popup was built last, dispatching on the clicked view's ID.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_delete:
				changeordeletewindow.dismiss();
				deleteAddress();
				break;
			case R.id.ll_address:
				// Request code 0 is the one onActivityResult matches to take back the picked
				// place's coordinates and name.
				startActivityForResult(new Intent(NomalAddressActivity.this, ChoosePlaceActivity.class), 0);
				break;
			case R.id.tv_complete:
				title = et_title.getText().toString();
				address = et_address.getText().toString();
				// The title is checked first, so with both fields empty only the title message
				// shows, and the popup stays open until both are filled.
				if (StringUtils.isNullOrEmpty(title)) {
					toast("地址简称不能为空");
				} else if (StringUtils.isNullOrEmpty(address)) {
					toast("地址不能为空");
				} else {
					addPopWindow.dismiss();
					pro.setMessage("正在提交信息，请稍后...");
					pro.setCanceledOnTouchOutside(false);
					pro.show();
					// The button label set by showChangeWindow is the only thing that tells a
					// change from an add; the add form keeps the layout's own text.
					if (tv_complete.getText().toString().equals("修改")) {
						changeAddress();
					} else {
						addAddress();
					}
				}
				break;
			case R.id.tv_cancle:
				addPopWindow.dismiss();
				break;
			case R.id.tv_dismiss:
				changeordeletewindow.dismiss();
				break;
			case R.id.tv_change:
				changeordeletewindow.dismiss();
				showChangeWindow();
				break;
			case R.id.add_btn_back:
				exit();
				break;
			case R.id.adddizhi:
				showAddWindow();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setView(R.layout.nomal_address, 0);
		// Order matters: the views must be found before initData binds the adapter and starts
		// loading, and the list view must exist before registerListener attaches the long-press
		// handler.
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		showRetryView(false);
		lv_address = (ListView) findViewById(R.id.lv_address);
		tv_no_address = (TextView) findViewById(R.id.tv_no_address);
		// The change-or-delete view is inflated once here and reused as the content of every popup
		// that showdialog builds.
		changeView = LayoutInflater.from(this).inflate(R.layout.change_or_delete_address, null);
		tv_change = (TextView) changeView.findViewById(R.id.tv_change);
		tv_delete = (TextView) changeView.findViewById(R.id.tv_delete);
		tv_dismiss = (TextView) changeView.findViewById(R.id.tv_dismiss);
		add_btn_back = (ImageButton) findViewById(R.id.add_btn_back);
		adddizhi = (ImageButton) findViewById(R.id.adddizhi);
		tv_change.setOnClickListener(listener);
		tv_delete.setOnClickListener(listener);
		tv_dismiss.setOnClickListener(listener);
		add_btn_back.setOnClickListener(listener);
		adddizhi.setOnClickListener(listener);
	}

	private void initData() {
		addressList = new ArrayList<AddressInfo>();
		addressAdapter = new AddressAdapter(this, addressList);
		lv_address.setAdapter(addressAdapter);
		getNomalAddress();
	}

	private void registerListener() {
		lv_address.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// position is used directly as an index into addressList, the list the adapter was
				// given in initData; returning true consumes the long press.
				currentInfo = addressList.get(position);
				showdialog();

				return true;
			}
		});

	}

	
	/**
	 * The retry button from the base screen simply reloads the list.
	 */
	protected void onRefreshButtonClick() {
		getNomalAddress();

	};

	private void getNomalAddress() {
		// A new progress dialog is made on every load and kept in pro, where the add, modify and
		// delete callbacks reach it.
		pro = new ProgressDialog(mContext);
		pro.setMessage("正在获取信息，请稍后...");
		pro.setCanceledOnTouchOutside(false);
		pro.show();
		HashMap<String, String> params = new HashMap<String, String>();
		new AsyncHttpClient(URL_NORMALADDRESS, new AsyncHttpClient.PostRunnable() {

			
			// A null result means the request itself failed, and shows the retry view, as does a
			// reply that can't be read. A non-success state shows the server message and the
			// empty label instead.
			public void run(JSONObject resule) {
				pro.dismiss();
				if (resule != null) {

					try {

						if (resule.getString("state").equals("success")) {
							showRetryView(false);
							lv_address.setVisibility(View.VISIBLE);
							tv_no_address.setVisibility(View.GONE);
							// The list is cleared only after a success state, so a failed or
							// unreadable reply leaves the old entries in addressList.
							addressList.clear();
							JSONArray list = resule.getJSONObject("content").getJSONArray("addressinfo");
							for (int i = 0; i < list.length(); i++) {
								// Each array element is turned back into JSON text and mapped onto
								// AddressInfo by Gson; for example, three elements give three
								// rows.
								AddressInfo info = gson.fromJson(list.get(i).toString(), AddressInfo.class);
								addressList.add(info);

							}
							addressAdapter.update(addressList);
						} else {
							lv_address.setVisibility(View.GONE);
							tv_no_address.setVisibility(View.VISIBLE);
							toast(resule.getString("message"));
						}

					} catch (Exception e) {
						showRetryView(true);
					}
				} else {
					showRetryView(true);
					
				}

			}
		}).execute(params);

	}

	/**
	 * Sends the form values with whatever coordinates the fields hold; on success the list is
	 * reloaded, and the server message is shown either way.
	 */
	protected void addAddress() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ShortTitle", title);

		params.put("Address", address);
		params.put("Longitude", longitude);
		params.put("Latitude", latitude);

		new AsyncHttpClient(URL_ADDADDRESS, new AsyncHttpClient.PostRunnable() {

			
			public void run(JSONObject resule) {
				pro.dismiss();
				try {
					// A null result or a missing key throws inside the try and ends in the generic
					// network-error toast.
					if (resule.getString("state").equals("success")) {
						getNomalAddress();
					}
					toast(resule.getString("message"));
				} catch (Exception e) {
					toast("网络数据异常");
				}

			}
		}).execute(params);
	}

	/**
	 * Same request as addAddress plus AddressID from currentInfo; the coordinates are those copied
	 * from currentInfo by showChangeWindow unless the place picker replaced them.
	 */
	private void changeAddress() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ShortTitle", title);

		params.put("Address", address);
		params.put("Longitude", longitude);
		params.put("Latitude", latitude);
		params.put("AddressID", currentInfo.id);

		new AsyncHttpClient(URL_CHANGEADDRESS, new AsyncHttpClient.PostRunnable() {

			
			public void run(JSONObject resule) {
				pro.dismiss();
				try {
					if (resule.getString("state").equals("success")) {
						getNomalAddress();
					}
					toast(resule.getString("message"));
				} catch (Exception e) {
					toast("网络数据异常");
				}

			}
		}).execute(params);
	}

	/**
	 * Sends only the ID of the long-pressed entry; a success state reloads the list.
	 */
	protected void deleteAddress() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AddressID", currentInfo.id);

		new AsyncHttpClient(URL_DELETEADDRESS, new AsyncHttpClient.PostRunnable() {

			
			public void run(JSONObject resule) {
				pro.dismiss();
				try {
					if (resule.getString("state").equals("success")) {
						getNomalAddress();
					}
					toast(resule.getString("message"));
				} catch (Exception e) {
					toast("网络数据异常");
				}

			}
		}).execute(params);
	}

	/**
	 * A new full-screen popup is built on each long press around the shared changeView; with a
	 * background drawable set and outside touch enabled, a tap outside dismisses it.
	 */
	private void showdialog() {
		changeordeletewindow = new PopupWindow(this);
		changeordeletewindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_zhezhao));
		changeordeletewindow.setWidth(getScreenWith());
		changeordeletewindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());
		changeordeletewindow.setOutsideTouchable(true);
		changeordeletewindow.setFocusable(true);
		changeordeletewindow.setContentView(changeView);
		changeordeletewindow.showAtLocation(changeView, Gravity.CENTER, 0, 0);
	}

	
	protected void onHeaderRightButton1Click() {}

	/**
	 * Builds the form popup prefilled from currentInfo and labels the confirm button so the click
	 * handler routes to changeAddress. It also copies the entry's coordinates, so an unchanged
	 * location is sent back as it was.
	 */
	private void showChangeWindow() {
		// This local view shadows the changeView field, so the change-or-delete popup keeps its
		// own view.
		View changeView = LayoutInflater.from(this).inflate(R.layout.add_address, null);
		et_title = (EditText) changeView.findViewById(R.id.et_short_title);
		et_address = (TextView) changeView.findViewById(R.id.et_address);
		tv_cancle = (TextView) changeView.findViewById(R.id.tv_cancle);
		tv_complete = (TextView) changeView.findViewById(R.id.tv_complete);
		ll_address = (LinearLayout) changeView.findViewById(R.id.ll_address);
		tv_complete.setText("修改");
		latitude = currentInfo.latitude;
		longitude = currentInfo.longitude;
		et_title.setText(currentInfo.shorttitle);
		et_address.setText(currentInfo.address);
		ll_address.setOnClickListener(listener);
		tv_cancle.setOnClickListener(listener);
		tv_complete.setOnClickListener(listener);
		addPopWindow = new PopupWindow(this);
		addPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_zhezhao));
		addPopWindow.setWidth(getScreenWith());
		addPopWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());
		addPopWindow.setOutsideTouchable(true);
		addPopWindow.setFocusable(true);
		addPopWindow.setContentView(changeView);
		addPopWindow.showAtLocation(changeView, Gravity.CENTER, 0, 0);
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 1024 only reloads the list.
		if (requestCode == 1024) {
			getNomalAddress();
		}
		if (requestCode == 0 && data != null) {
			// The Latitude, Longitude and Name extras come from the picker; et_address belongs to
			// the open form, since the picker is launched only from it.
			Bundle extras = data.getExtras();
			latitude = extras.getString("Latitude");
			longitude = extras.getString("Longitude");
			String placeName = extras.getString("Name");
			et_address.setText(placeName);
			Log.i("zq", "latitude:" + latitude + "longitude:" + longitude);
			Log.i("zq", "latitude:" + latitude + "longitude:" + longitude);
		}
	}

	/**
	 * Builds a fresh, empty form popup and reassigns the form fields, so the click handler always
	 * reads the last form built. longitude and latitude are left unchanged here, so an add sends
	 * the values from the last pick or opened change.
	 */
	private void showAddWindow() {
		View addView = LayoutInflater.from(this).inflate(R.layout.add_address, null);
		et_title = (EditText) addView.findViewById(R.id.et_short_title);
		et_address = (TextView) addView.findViewById(R.id.et_address);
		tv_cancle = (TextView) addView.findViewById(R.id.tv_cancle);
		tv_complete = (TextView) addView.findViewById(R.id.tv_complete);
		ll_address = (LinearLayout) addView.findViewById(R.id.ll_address);
		ll_address.setOnClickListener(listener);
		tv_cancle.setOnClickListener(listener);
		tv_complete.setOnClickListener(listener);
		addPopWindow = new PopupWindow(this);
		addPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_zhezhao));
		addPopWindow.setWidth(getScreenWith());
		addPopWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight());
		addPopWindow.setOutsideTouchable(true);
		addPopWindow.setFocusable(true);
		addPopWindow.setContentView(addView);
		addPopWindow.showAtLocation(addView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Binds each AddressInfo to a row that shows its short title and address, with a button that
	 * opens route planning to it.
	 */
	class AddressAdapter extends BaseListAdapter<AddressInfo> {

		public AddressAdapter(Context context, List<AddressInfo> values) {
			super(context, values);
		}

		
		protected View getItemView(View convertView, final int position) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is given; otherwise the holder stored
			// in the tag gives its child views without searching again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.address_item, null);
				holder = new ViewHolder();
				holder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_short_title);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.iv_go = (ImageView) convertView.findViewById(R.id.iv_go);
				holder.ll_changeordelete = (LinearLayout) convertView.findViewById(R.id.ll_changeordelete);
				holder.tv_change = (TextView) convertView.findViewById(R.id.tv_change);
				holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(mValues.get(position).shorttitle);
			holder.tv_address.setText(mValues.get(position).address);

			// A new listener is set on every bind, so a recycled row routes to the address at its
			// current position.
			holder.iv_go.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent mIntent = new Intent();
					// The entry's coordinates and address are passed as the route's end point and
					// destination.
					mIntent.putExtra("end_latitude", mValues.get(position).latitude);
					mIntent.putExtra("end_longitude", mValues.get(position).longitude);
					mIntent.putExtra("Destination", mValues.get(position).address);
					mIntent.setClass(NomalAddressActivity.this, RoutePlanActivity.class);
					startActivityForAnima(mIntent);

				}
			});

			return convertView;
		}

		
		/**
		 * Caches a row's child views; getItemView uses only the title, the address and the go
		 * button.
		 */
		class ViewHolder {
			LinearLayout ll_address;
			TextView tv_title;
			TextView tv_address;
			ImageView iv_go;
			LinearLayout ll_changeordelete;
			TextView tv_change;
			TextView tv_delete;
		}
	}

}
