/*
 * Suggests addresses as the user types and returns the chosen one to the caller. Every non-empty
 * text change sends the keyword, a nationwide region and the stored longitude,latitude to
 * GetAddressSuggestion. When the reply has status 0, it replaces both mlist and the adapter's
 * names, keeping them at the same positions so a tapped row indexes mlist. Tapping an entry that
 * has coordinates returns it as the poi extra with RESULT_OK and closes the screen. Tapping one
 * without coordinates only copies its name into the search box.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.SPF;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPoiActivity  extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private EditText et_searchKey;
	private TextView tv_search;
	private ListView lv;
	private ArrayAdapter<String> sugAdapter = null;	
	
    private List<Address> mlist;
	private static final String url = "GetAddressSuggestion";
	private Gson gson = new Gson();
	
	TextWatcher watcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			// Empty text sends no request and leaves the last suggestions on screen.
			if(cs.length()>0){
			    doSearch(cs.toString());
			}
		}
	};	
	
	/**
	 * A single map shared by all requests; doSearch clears and refills it before each call.
	 */
	Map<String, String> params = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		
		
	}
	/**
	 * 
	* @Description: 控件初始化
	 */
	private void initViews() {
		setView(R.layout.activity_search_poi, 1);
		setHeaderBar("搜索地址");
		
		et_searchKey = (EditText) findViewById(R.id.searchkey);
		tv_search = (TextView) findViewById(R.id.search);
		lv = (ListView) findViewById(R.id.match_list);
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		lv.setAdapter(sugAdapter);
		
		et_searchKey.addTextChangedListener(watcher);
		lv.setOnItemClickListener(this);
		mlist = new ArrayList<Address>();
	}
	
	private void doSearch(String key){
		params.clear();
		params.put("AddressKeyword", key);
		params.put("Region", "全国");
		// Location puts longitude first, then latitude, joined by a comma from SPF; for example,
		// "116.4,39.9".
		params.put("Location", SPF.getLongitude()+","+SPF.getLatitude());
		new AsyncHttpClient(url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				try{
				if (result != null) {
					int state = result.getInt("status");
                    JSONArray array;
					// Any other status, or a null result, leaves the previous suggestions
					// unchanged.
					if (state == 0) {
						array = result.getJSONArray("result");
						// mlist and the adapter are cleared together and filled in the same loop,
						// so row n of the list shows mlist entry n.
						mlist.clear();
						sugAdapter.clear();
						for(int i=0;i<array.length();i++){
						    Address ad = gson.fromJson(array.getJSONObject(i).toString(), Address.class);
						    // Gson fills the plain fields. lat and lng sit in a nested location
						    // object whose names don't match Lat and Lng, so they are copied by
						    // hand, and hasLatLng records whether they were present.
						    if(array.getJSONObject(i).has("location")){
						        JSONObject location = array.getJSONObject(i).getJSONObject("location");
						        ad.Lat = location.getDouble("lat");
						        ad.Lng = location.getDouble("lng");
						        ad.hasLatLng = true;
						    }else{
						        ad.hasLatLng = false;
						    }
						    mlist.add(ad);
						    sugAdapter.add(ad.name);
						}
						sugAdapter.notifyDataSetChanged();
						return;
					}
				}
				}catch(JSONException e){
				    // A malformed reply is only logged; the user gets no message.
				    e.printStackTrace();
				}
			}
		}).execute(params);
	}
	
	 @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
	            long id) {
	        Address ad = mlist.get(position); 
	        if (ad != null && !ad.hasLatLng) {
	            // Setting the text fires the watcher, so choosing an entry without coordinates
	            // starts a new search on its name.
	            et_searchKey.setText(ad.name);
	        }else if(ad!= null) {
	            Intent data = new Intent();
	            // Address is Serializable, which lets it travel as the poi extra.
	            data.putExtra("poi", ad);
	            setResult(RESULT_OK, data);
	            finish();
	        }
	    }
	
	 /**
	  * Suggestion record: Gson fills the string fields from the reply, while doSearch sets Lat,
	  * Lng and hasLatLng.
	  */
	 public class Address implements Serializable{
	        private static final long serialVersionUID = 1731251853188220605L;
	        public String uid;
	        public String business;
	        public double Lat;
	        public double Lng;
	        public String name;
	        public String city;
	        public String district;
	        public String cityid;
	        public boolean hasLatLng;
	    }
}
