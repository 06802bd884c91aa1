/*
 * Binds Bill records to rows of a financial list. It uses the change amount and current balance
 * rather than coin fields. getType labels the change type and getOperatorWay labels the payment
 * channel. Rows are reused through a Holder in the view tag, and the amount's sign picks its
 * colour, as in the other bill rows.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.Bill;
import com.cylavan.banma.utils.StringUtils;

import java.util.List;

public class AdapterForFinancialist extends BaseListAdapter<Bill>{
	private LayoutInflater inflater;
	private List<Bill> bills; 
	/**
	 * Scratch field overwritten on each bind; it holds only the last bill shown.
	 */
	private Bill bill;
	
	public AdapterForFinancialist(Context context,List<Bill> values){
		super(context, values);
	}

	@Override
	protected View getItemView(View v, int position) {
		Holder holder=null;
		if(v==null){
			holder=new Holder();
			v=mInflater.inflate(R.layout.financial_list_item_layout, null);
			holder.title=(TextView)v.findViewById(R.id.financial_title);
			holder.time=(TextView)v.findViewById(R.id.financial_time);
			holder.changemoney=(TextView)v.findViewById(R.id.financial_changemoney);
			holder.operator_way=(TextView)v.findViewById(R.id.financial_reflect_way);
			holder.remark=(TextView)v.findViewById(R.id.financial_remark);
			holder.tv_money=(TextView)v.findViewById(R.id.tv_money);
			v.setTag(holder);
		}else{
			holder=(Holder)v.getTag();
		}
		bill=mValues.get(position);
		holder.title.setText(getType(bill.getChangestype()));
		holder.time.setText(bill.getChangestime());
		holder.changemoney.setText(bill.getChangesamount());
		holder.tv_money.setText(bill.getCurrentbalance());
		// The amount must parse as a double: "50" shows red, "-20" or "0" uses header_bg;
		// unparsable text throws NumberFormatException.
		if(Double.parseDouble(bill.getChangesamount())>0){
			holder.changemoney.setTextColor(Color.RED);
		}else{
			holder.changemoney.setTextColor(mContext.getResources().getColor(R.color.header_bg));
		}
		holder.operator_way.setText(getOperatorWay(bill.getOperatorway()));
		// Visibility is set on both branches so a reused row cannot show a stale remark.
		if(!StringUtils.isNullOrEmpty(bill.getRemark())){
			holder.remark.setVisibility(View.VISIBLE);
			holder.remark.setText("备注："+bill.getRemark());
		}else{
			holder.remark.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Codes 1 to 4 map to labels and any other integer gives the default; a non-integer string
	 * throws NumberFormatException.
	 */
	private String getType(String type){
		String text="";
		switch(Integer.parseInt(type)){
		case 1:
			text="充值";
			break;
		case 2:
			text="消费";
			break;
		case 3:
			text="平台增加";
			break;
		case 4:
			text="平台减少";
			break;
		default:
			text="其他";
			break;
		}
		return text;
	}	

	/**
	 * Channel codes 1 to 3 map to labels and other integers get the default label; non-integer
	 * input throws.
	 */
	private String getOperatorWay(String type){
		String text="";
		switch(Integer.parseInt(type)){
		case 1:
			text="支付宝";
			break;
		case 2:
			text="微信支付";
			break;
		case 3:
			text="平台";
			break;
		default:
			text="其他";
			break;
		}
		return text;
	}
	
	class Holder{
		TextView title,time,changemoney,operator_way,remark,tv_money;
	}	
	
}
