/*
 * Lets the user pick a place: a map centred on the given or the stored location, and a keyword
 * search for address suggestions. A search posts the keyword to the suggestion service and keeps
 * only results that carry a location. Tapping one finishes the screen with RESULT_OK and the
 * place's latitude, longitude and name as strings. The activity's own back button finishes with no
 * result set.
 */
package com.cylavan.banma.chooseplace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.BaseListAdapter;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.ui.SearchPoiActivity.Address;
import com.cylavan.banma.utils.SPF;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地点: a map at the given place (extras Latitude/Longitude, else the stored location) and a
 * search of the address suggestions; tapping a result returns its Latitude, Longitude and Name
 * (strings). Back returns nothing.
 */
public class ChoosePlaceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The name of the suggestion service, passed to AsyncHttpClient as its url.
	 */
	private static final String url = "GetAddressSuggestion";
	private MapView mMapView;
	private EditText etMLCityPoi;
	private ListView lvMLCityPoi;
	private List<Address> mlist = new ArrayList<Address>();
	private PoiAdapter adapter;
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 0 means no header bar, so the layout's own ibtn_back and ibtn_serch buttons take
		// its place.
		setView(R.layout.mapview_location_poi, 0);
		mMapView = (MapView) findViewById(R.id.mMapView);
		etMLCityPoi = (EditText) findViewById(R.id.etMLCityPoi);
		lvMLCityPoi = (ListView) findViewById(R.id.lvMLCityPoi);
		findViewById(R.id.ibtn_back).setOnClickListener(this);
		findViewById(R.id.ibtn_serch).setOnClickListener(this);
		adapter = new PoiAdapter(this, mlist);
		lvMLCityPoi.setAdapter(adapter);
		lvMLCityPoi.setOnItemClickListener(this);

		String latitude = getIntent().getStringExtra("Latitude");
		String longitude = getIntent().getStringExtra("Longitude");
		// If either extra is missing, both values come from the stored location, so a lone
		// latitude is never paired with a stored longitude.
		if (latitude == null || longitude == null) {
			latitude = SPF.getLatitude();
			longitude = SPF.getLongitude();
		}
		// Both strings must parse as numbers; Double.parseDouble throws on null or non-numeric
		// text.
		LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		// Zoom 15 is the map's starting level around the place.
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 15));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibtn_back:
			exit();
			break;
		case R.id.ibtn_serch:
			String key = etMLCityPoi.getText().toString();
			// An empty keyword sends no request and keeps the current results.
			if (key.length() > 0) {
				doSearch(key);
			}
			break;
		default:
			break;
		}
	}

	/** Asks for suggestions as SearchPoiActivity does; lists those that have a location. */
	private void doSearch(String key) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("AddressKeyword", key);
		params.put("Region", "全国");
		// Longitude comes first here, as in "116.4,39.9", the reverse of the latitude-first order
		// used elsewhere.
		params.put("Location", SPF.getLongitude() + "," + SPF.getLatitude());
		new AsyncHttpClient(url, new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				try {
					// Only status 0 replaces the results. A null result or any other status leaves
					// the old list as it was.
					if (result != null && result.getInt("status") == 0) {
						JSONArray array = result.getJSONArray("result");
						mlist.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							// Results without a location are skipped, so each entry in mlist has
							// coordinates and its index matches its row.
							if (item.has("location")) {
								Address ad = gson.fromJson(item.toString(), Address.class);
								ad.Lat = item.getJSONObject("location").getDouble("lat");
								ad.Lng = item.getJSONObject("location").getDouble("lng");
								ad.hasLatLng = true;
								mlist.add(ad);
							}
						}
						// mlist is the list the adapter already holds; update is called to refresh
						// the rows.
						adapter.update(mlist);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions match mlist because the adapter shows that same list.
		Address ad = mlist.get(position);
		Intent data = new Intent();
		// The coordinates are sent as text, for example 39.9 becomes "39.9", so the caller must
		// parse them back.
		data.putExtra("Latitude", ad.Lat + "");
		data.putExtra("Longitude", ad.Lng + "");
		data.putExtra("Name", ad.name);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive the activity's resume, pause and destroy calls; these three
		// overrides forward them.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	class PoiAdapter extends BaseListAdapter<Address> {

		public PoiAdapter(ChoosePlaceActivity context, List<Address> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// No holder here; the two text views are looked up on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mapview_location_poi_lv_item, null);
			}
			Address ad = getItem(position);
			((TextView) convertView.findViewById(R.id.tvMLIPoiName)).setText(ad.name);
			((TextView) convertView.findViewById(R.id.tvMLIPoiAddress)).setText(
					(ad.city == null ? "" : ad.city) + (ad.district == null ? "" : ad.district));
			return convertView;
		}
	}
}
