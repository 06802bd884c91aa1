/*
 * Shows UserCarOrder rows with order number, order state, mileage, minutes, amount paid and
 * payment state. getOrderState and getPayState turn numeric code strings into Chinese labels. Rows
 * are reused through a Holder kept in the view tag.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.UserCarOrder;

import java.util.List;

public class AdapterForMyCarOrderList extends BaseListAdapter<UserCarOrder>{
	
	UserCarOrder order;
	/**
	 * holder and order are instance fields overwritten on each bind, so they reflect only the last
	 * row.
	 */
	Holder holder=null;

	public AdapterForMyCarOrderList(Context context, List<UserCarOrder> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View v, int position) {
		if(v==null){
			holder=new Holder();
			v=mInflater.inflate(R.layout.mycar_order_list_item_layout, null);
			holder.tv_mycaroder_num=(TextView)v.findViewById(R.id.tv_mycaroder_num);
			holder.tv_order_state=(TextView)v.findViewById(R.id.tv_order_state);
			holder.tv_mileage=(TextView)v.findViewById(R.id.tv_mileage);
			holder.tv_minutes=(TextView)v.findViewById(R.id.tv_minutes);
			holder.tv_money=(TextView)v.findViewById(R.id.tv_money);
			holder.tv_pay_state=(TextView)v.findViewById(R.id.tv_pay_state);
			v.setTag(holder);
		}else{
			holder=(Holder)v.getTag();
		}
		order=getItem(position);
		holder.tv_mycaroder_num.setText(order.getOrdernum());
		holder.tv_order_state.setText(getOrderState(order.getOrderstate()));
		// Units are appended to raw values; mileage 12 becomes "12公里" and paymoney 8.5 becomes
		// "8.5元".
		holder.tv_mileage.setText(order.getMileage()+"公里");
		holder.tv_minutes.setText(order.getMinutes()+"分钟");
		holder.tv_money.setText(order.getPaymoney()+"元");
		holder.tv_pay_state.setText(getPayState(order.getPaystate()));
		return v;
	}
	
	/**
	 * Codes 0, 1, 2, 3 and 5 have labels; with no default, 4 or any other integer yields an empty
	 * string, and a non-numeric string throws NumberFormatException.
	 */
	private CharSequence getOrderState(String orderstate) {
		String text="";
		switch(Integer.parseInt(orderstate)){
		case 0:
			text="订单失败";
			break;
		case 1:
			text="订单进行中";
			break;
		case 2:
			text="订单已完成";
			break;
		case 3:
			text="异常订单";
			break;
		case 5:
			text="订单未支付";
			break;
		}
		return text;
	}

	/**
	 * Codes 0 to 2 are labelled and any other integer gets "未知"; non-integer input throws.
	 */
	private CharSequence getPayState(String paystate){
		String text="";
		switch(Integer.parseInt(paystate)){
		case 0:
			text="未支付";
			break;
		case 1:
			text="已支付";
			break;
		case 2:
			text="支付失败";
			break;
		default:
			text="未知";
			break;
		}
		return text;
	}
	
	class Holder{
		TextView tv_mycaroder_num,tv_order_state,tv_mileage,tv_minutes,tv_money,tv_pay_state;
	}
}
