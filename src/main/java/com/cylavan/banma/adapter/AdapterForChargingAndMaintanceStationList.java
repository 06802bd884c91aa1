/*
 * Feeds a list of Poi service stations to a list view. getView reuses rows through a Holder kept
 * in the view tag. It asks AsyncBitmapLoader for each station's thumbnail and shows a default
 * drawable when no bitmap comes back. It then fills name, distance, address, service hours and
 * phone from the item at that position.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.Poi;
import com.cylavan.banma.net.AsyncBitmapLoader;

import java.util.List;

public class AdapterForChargingAndMaintanceStationList extends BaseAdapter {
		
		private LayoutInflater inflater;
		private List<Poi>data;
		/**
		 * Carries the loader result only within one getView call and is cleared once it has been
		 * set on the view.
		 */
		private Bitmap bmp;
		private Context context;

		public AdapterForChargingAndMaintanceStationList(Context context,
				List<Poi> data) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Poi getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			Holder hv=null;
			if(v==null){
				v=inflater.inflate(R.layout.charging_maintance_list_view_item, null);
				hv=new Holder();
				hv.car_icon=(ImageView)v.findViewById(R.id.car_icon);
				hv.name=(TextView)v.findViewById(R.id.service_name);
				hv.distance=(TextView)v.findViewById(R.id.service_distance);
				hv.address=(TextView)v.findViewById(R.id.service_address);
				hv.servicetime=(TextView)v.findViewById(R.id.service_time);
				hv.phonenum=(TextView)v.findViewById(R.id.service_call_num);
				v.setTag(hv);
			}else{
				hv=(Holder)v.getTag();
			}
			// The position tag is updated before loadBitmap receives this ImageView, so a recycled
			// view carries its current row number.
			hv.car_icon.setTag(pos);
			Poi p=getItem(pos);
			bmp=AsyncBitmapLoader.getMe().loadBitmap(hv.car_icon,p.getThumbimageurl());
			if(bmp!=null){
				hv.car_icon.setImageBitmap(bmp);
				bmp=null;
			}else{
				// On a null result the placeholder replaces whatever image the recycled row was
				// still showing.
				hv.car_icon.setImageResource(R.drawable.car_normal);
			}
			hv.name.setText(p.getName());
			// Distance is shown as given with a unit appended; "1.2" becomes "1.2Km".
			hv.distance.setText(p.getDistance()+"Km");
			hv.address.setText(p.getAddress());
			hv.servicetime.setText(p.getServicetime());
			hv.phonenum.setText(p.getTelephone());
			return v;
		}
			
		class Holder{
			TextView name,distance,address,servicetime,phonenum;
			ImageView car_icon;
		}
}
