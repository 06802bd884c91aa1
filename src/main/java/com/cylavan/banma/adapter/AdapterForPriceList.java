/*
 * Shows each rent package in a grid cell as hours and price with their units. The cell's colours
 * follow the package's selected flag, which the caller toggles before refreshing the adapter.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.PriceInfo;

import java.util.List;

/**
 * Grid of rent packages (hours and price); the selected cell is drawn green with white text.
 */
public class AdapterForPriceList extends BaseListAdapter<PriceInfo> {

	public AdapterForPriceList(List<PriceInfo> values, Context context) {
		super(context, values);
	}

	@Override
	protected View getItemView(View v, int position) {
		Holder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.grideview_item_choosetime, null);
			holder = new Holder();
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
			holder.tv_price = (TextView) v.findViewById(R.id.tv_price);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		PriceInfo price = getItem(position);
		holder.tv_time.setText(price.getTime() + "小时");
		holder.tv_price.setText(price.getPrice() + "元");
		// Both colours are set on every bind, because a recycled cell may still carry the other
		// state. A selected package gets the header_bg background with white text; an unselected
		// one gets a white background with black text.
		int textColor = mContext.getResources().getColor(price.isSelected() ? R.color.white : R.color.black);
		v.setBackgroundColor(mContext.getResources().getColor(price.isSelected() ? R.color.header_bg : R.color.white));
		holder.tv_time.setTextColor(textColor);
		holder.tv_price.setTextColor(textColor);
		return v;
	}

	class Holder {
		TextView tv_time, tv_price;
	}
}
