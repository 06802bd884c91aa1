/*
 * Shows the user's trips, one recycled row per order, through the Holder pattern of the other
 * adapters. The order's state and pay-state codes are turned into labels by two lookups. Mileage,
 * minutes and money are shown as the order holds them, each followed by its unit.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.UserCarOrder;

import java.util.List;

/**
 * Rows of the user's trips: order number, order state, start time, mileage, minutes, money and
 * pay state.
 */
public class AdapterForUseCarList extends BaseListAdapter<UserCarOrder> {

	public AdapterForUseCarList(Context context, List<UserCarOrder> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View v, int position) {
		Holder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.usecar_order_list_item_layout, null);
			holder = new Holder();
			holder.tv_mycaroder_num = (TextView) v.findViewById(R.id.tv_mycaroder_num);
			holder.tv_order_state = (TextView) v.findViewById(R.id.tv_order_state);
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
			holder.tv_mileage = (TextView) v.findViewById(R.id.tv_mileage);
			holder.tv_minutes = (TextView) v.findViewById(R.id.tv_minutes);
			holder.tv_money = (TextView) v.findViewById(R.id.tv_money);
			holder.tv_pay_state = (TextView) v.findViewById(R.id.tv_pay_state);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		UserCarOrder order = getItem(position);
		holder.tv_mycaroder_num.setText(order.getOrdernum());
		holder.tv_order_state.setText(getOrderState(order.getOrderstate()));
		holder.tv_time.setText(order.getStarttime());
		// Each number is shown exactly as the getter returns it, with the unit text appended and
		// no rounding.
		holder.tv_mileage.setText(order.getMileage() + "公里");
		holder.tv_minutes.setText(order.getMinutes() + "分钟");
		holder.tv_money.setText(order.getPaymoney() + "元");
		holder.tv_pay_state.setText(getPayState(order.getPaystate()));
		return v;
	}

	// Same codes as the owner's order list (AdapterForMyCarOrderList).
	private String getOrderState(String state) {
		// Only the codes 0, 1, 2, 3 and 5 have labels. Code 4, any other value and null all give
		// an empty label. The literal comes first in equals, so a null state does not throw.
		if ("0".equals(state)) return "订单失败";
		if ("1".equals(state)) return "订单进行中";
		if ("2".equals(state)) return "订单已完成";
		if ("3".equals(state)) return "异常订单";
		if ("5".equals(state)) return "订单未支付";
		return "";
	}

	/**
	 * Unlike the order state, an unknown or null pay state shows the label 未知 instead of an empty
	 * string.
	 */
	private String getPayState(String state) {
		if ("0".equals(state)) return "未支付";
		if ("1".equals(state)) return "已支付";
		if ("2".equals(state)) return "支付失败";
		return "未知";
	}

	class Holder {
		TextView tv_mycaroder_num, tv_order_state, tv_time, tv_mileage, tv_minutes, tv_money, tv_pay_state;
	}
}
