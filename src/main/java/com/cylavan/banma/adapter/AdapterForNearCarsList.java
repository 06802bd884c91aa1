/*
 * Lists nearby Vehicle entries. Each row shows a thumbnail from AsyncBitmapLoader, falling back to
 * a default drawable. It also shows the name, a colour label decoded from a numeric code, the
 * address, the electricity value and the range in km. Row views are reused through a Holder kept
 * in the view tag.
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
import com.cylavan.banma.entity.Vehicle;
import com.cylavan.banma.net.AsyncBitmapLoader;

import java.util.List;

public class AdapterForNearCarsList extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Vehicle> cars;
	/**
	 * Holds the loader result only during one getView call and is cleared after it is applied.
	 */
	private Bitmap bmp;

	public AdapterForNearCarsList(Context context, List<Vehicle> cars) {
		inflater = LayoutInflater.from(context);
		this.cars = cars;
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Vehicle getItem(int pos) {
		return cars.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		Holder hv=null;
		if(v==null){
			v=inflater.inflate(R.layout.near_cars_list_view_item, null);
			hv=new Holder();
			hv.car_icon=(ImageView)v.findViewById(R.id.car_icon);
			hv.name=(TextView)v.findViewById(R.id.car_name);
			hv.car_color=(TextView)v.findViewById(R.id.car_color);
			hv.address=(TextView)v.findViewById(R.id.car_address);
			hv.power=(TextView)v.findViewById(R.id.car_power_available);
			hv.max_trace=(TextView)v.findViewById(R.id.car_max_stroke);
			v.setTag(hv);
		}else{
			hv=(Holder)v.getTag();
		}
		// The row position is set as the tag before the ImageView is passed to loadBitmap, so a
		// recycled view carries its current row.
		hv.car_icon.setTag(pos);
		Vehicle vehicle=getItem(pos);
		bmp=AsyncBitmapLoader.getMe().loadBitmap(hv.car_icon,vehicle.getThumbimageurl());
		if(bmp!=null){
			hv.car_icon.setImageBitmap(bmp);
			bmp=null;
		}else{
			hv.car_icon.setImageResource(R.drawable.car_normal);
		}
		hv.name.setText(vehicle.getName());
		String color="";
		String vehiclecolor=vehicle.getVehiclecolor();
		// Colour codes 1 to 10 map to labels; "7" gives "蓝色". With no default, any other integer
		// leaves the label empty, and a non-integer or null string throws.
		switch(Integer.parseInt(vehiclecolor)){
		case 1:
			color="白色";
			break;
		case 2:
			color="黑色";
			break;
		case 3:
			color="粉色";
			break;
		case 4:
			color="金色";
			break;
		case 5:
			color="红色";
			break;
		case 6:
			color="橙色";
			break;
		case 7:
			color="蓝色";
			break;
		case 8:
			color="黄色";
			break;
		case 9:
			color="灰色";
			break;
		case 10:
			color="其他颜色";
			break;
		}
		hv.car_color.setText(color);
		hv.address.setText(vehicle.getAddress());
		// Electricity is shown exactly as returned, with no unit added.
		hv.power.setText(vehicle.getElectricity());
		// Range gets "Km" appended, so "150" shows as "150Km".
		hv.max_trace.setText(vehicle.getRange()+"Km");
		return v;
	}
	
	class Holder{
		TextView name,car_color,address,power,max_trace;
		ImageView car_icon;
	}

}
