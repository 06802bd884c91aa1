/*
 * Builds one row view from a Poi, choosing between a car item layout and a service item layout by
 * the Poi's type. A single shared instance inflates the layouts and keeps one set of layout
 * params. It wraps each item in a LinearLayout as wide as the screen, fills its text fields, and
 * sets an icon from the bitmap loader or a default drawable.
 */
package com.cylavan.banma.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.Poi;
import com.cylavan.banma.net.AsyncBitmapLoader;
import com.cylavan.banma.slideview.fragment.HomeFragment;

public class ToastItems {
	private static ToastItems instance = null;
	LayoutInflater inflater;
	/**
	 * Width is the screen width in pixels when the instance was made; height wraps content. The
	 * same params are used for the wrapper and its child.
	 */
	private RelativeLayout.LayoutParams params;
	private Bitmap bmp;
	
	Context context;
	
	private ToastItems(Context con) {
		inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		int w = con.getResources().getDisplayMetrics().widthPixels;
		params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.context = con;
	}
	
	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static synchronized ToastItems getMe(Context con) {
		if (instance == null) {
			instance = new ToastItems(con);
		}
		
		return instance;
	}
	
	public View makeViewsFromPoi(Poi p) {
		LinearLayout content = new LinearLayout(context);
		content.setLayoutParams(params);
		content.setGravity(Gravity.CENTER_VERTICAL);
		
		View v;
		// NEAR_STABLE gets the car layout; any other type gets the service layout.
		if (p.getType() == HomeFragment.Page.NEAR_STABLE) {
			v = inflater.inflate(R.layout.near_cars_list_view_item, null);
			((TextView)v.findViewById(R.id.car_name)).setText(p.getName());
			((TextView)v.findViewById(R.id.car_price)).setText(p.getKmprice() + "元/公里");
			((TextView)v.findViewById(R.id.car_address)).setText(p.getAddress());
			((TextView)v.findViewById(R.id.car_power_available)).setText(p.getElectricity());
			((TextView)v.findViewById(R.id.car_max_stroke)).setText(p.getRange());
			ImageView icon = (ImageView) v.findViewById(R.id.car_icon);
			// A non-null bitmap is set at once; when the loader gives null, the car_normal
			// drawable is shown instead.
			bmp = AsyncBitmapLoader.getMe().loadBitmap(icon, p.getThumbimageurl());
			if (bmp != null) {
				icon.setImageBitmap(bmp);
				// Cleared so the shared field keeps no bitmap between calls.
				bmp = null;
			} else {
				icon.setImageResource(R.drawable.car_normal);
			}
		} else {
			v = inflater.inflate(R.layout.charging_maintance_list_view_item, null);
			((TextView)v.findViewById(R.id.service_name)).setText(p.getName());
			((TextView)v.findViewById(R.id.service_distance)).setText(p.getDistance() + "Km");
			((TextView)v.findViewById(R.id.service_address)).setText(p.getAddress());
			((TextView)v.findViewById(R.id.service_time)).setText(p.getServicetime());
			((TextView)v.findViewById(R.id.service_call_num)).setText(p.getTelephone());
			// The service layout's icon is looked up under the same car_icon id.
			ImageView icon = (ImageView) v.findViewById(R.id.car_icon);
			bmp  = AsyncBitmapLoader.getMe().loadBitmap(icon, p.getThumbimageurl());
			if (bmp  != null) {
				icon.setImageBitmap(bmp );
				bmp  = null;
			} else {
				icon.setImageResource(R.drawable.car_normal);
			}
		}
		
		// The wrapper's default horizontal orientation and vertical centering place the item as
		// one row.
		content.addView(v, params);
		
		return content;
	}
}
