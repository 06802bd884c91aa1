/*
 * Lists entries for the current HomeFragment.Page and opens a details screen when one is tapped.
 * The page is set only through UpdateData, and the list adapter is a static field shared by every
 * instance. A tap picks the details activity by page and passes both the page and the tapped item,
 * which must be Serializable for the cast to succeed.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseFragment;
import com.cylavan.banma.entity.Vehicle;
import com.cylavan.banma.slideview.fragment.HomeFragment;
import com.cylavan.banma.slideview.fragment.HomeFragment.Page;

import java.io.Serializable;
import java.util.List;

public class ListFragment extends BaseFragment {
	/**
	 * Static, so the adapter is shared across instances of this fragment; it can still be null
	 * when UpdateData runs, which is why that method checks it.
	 */
	protected static BaseAdapter adapter = null;
	private ListView listview;
	private TextView tv_no_data;
	private Page mCurrentPage;
	private List<Vehicle> pois;
	private HomeFragment home;

	public ListFragment() {
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.list_frag_layout, null);
		listview = (ListView) v.findViewById(R.id.common_listview);
		tv_no_data = (TextView) v.findViewById(R.id.tv_no_data);
		return v;
	}

	public void setParent(HomeFragment home){
		this.home = home;
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a non-null empty list shows the no-data label; a null list is treated like one with
		// entries.
		if (pois != null && pois.size() == 0) {
			listview.setVisibility(View.GONE);
			tv_no_data.setVisibility(View.VISIBLE);
		} else {
			tv_no_data.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent it = new Intent();
				// Charging and maintenance pages open the station details; both stable pages open
				// the nearby car details.
				if (mCurrentPage == Page.CHARGING_POSITION_PAGE
						|| mCurrentPage == Page.MAINTENANCE_STATION){
					it.setClass(mContext,
							ChargingAndMaintanceStationDetailsActivity.class);
				}
				else if(mCurrentPage == Page.NEAR_STABLE){
					it.setClass(mContext, NearCarDetailsActivity.class);
				}
				else if(mCurrentPage == Page.ALL_STABLE){
					it.setClass(mContext, NearCarDetailsActivity.class);
				}
				it.putExtra("page", mCurrentPage);
				it.putExtra("poi", (Serializable) adapter.getItem(pos));
				((MainActivity) mContext).startActivityForAnima(it);
			}
		});
	}
	
	@Override
	public void UpdateData(Bundle bd) {
		if (bd != null) {
			// Page.valueOf needs the exact enum constant name; a missing or unknown name throws.
			Page page = Page.valueOf(bd.getString("page"));
			// A repeat of the current page only refreshes the list; a new page is recorded without
			// a refresh.
			if (page == mCurrentPage) {
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			} else {
				mCurrentPage = page;
			}
		}
		
	}

	
}
