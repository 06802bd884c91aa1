/*
 * Binds Bill records to rows of a bill list. getItemView inflates a row or reuses a recycled one,
 * keeping its TextViews in a Holder stored as the view tag. It then fills the row from mValues at
 * the given position. Numeric code strings are turned into fixed labels by getType and
 * getReflectWay, and the sign of the change amount picks the amount's text colour. The inflater,
 * context and value list come from BaseListAdapter.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.Bill;
import com.cylavan.banma.utils.StringUtils;

import java.util.List;

public class AdapterForBillList extends BaseListAdapter<Bill>{
	
	/**
	 * Scratch field that each getItemView call overwrites, so it holds only the bill bound most
	 * recently.
	 */
	private Bill bill;
	
	public AdapterForBillList(Context context, List<Bill> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View v, int position) {
		Holder holder=null;
		if(v==null){
			holder=new Holder();
			v=mInflater.inflate(R.layout.bill_list_item_layout, null);
			holder.title=(TextView)v.findViewById(R.id.bill_title);
			holder.time=(TextView)v.findViewById(R.id.bill_time);
			holder.changemoney=(TextView)v.findViewById(R.id.bill_changemoney);
			holder.reflect_way=(TextView)v.findViewById(R.id.bill_reflect_way);
			holder.remark=(TextView)v.findViewById(R.id.bill_remark);
			holder.tv_money=(TextView)v.findViewById(R.id.tv_money);
			v.setTag(holder);
		}else{
			holder=(Holder)v.getTag();
		}
		bill=mValues.get(position);
		holder.title.setText(getType(bill.getChangestype()));
		holder.time.setText(bill.getChangestime());
		holder.changemoney.setText(bill.getChangescoin());
		holder.tv_money.setText(bill.getCurrentcoin());
		// The change amount must parse as a double: "12.5" is coloured red, while "0" or "-3" gets
		// the header_bg colour; a non-numeric string throws NumberFormatException.
		if(Double.parseDouble(bill.getChangescoin())>0){
			holder.changemoney.setTextColor(Color.RED);
		}else{
			holder.changemoney.setTextColor(mContext.getResources().getColor(R.color.header_bg));
		}
		holder.reflect_way.setText(getReflectWay(bill.getReflectway()));
		// Both branches set visibility, so a recycled row never keeps a previous bill's remark on
		// screen.
		if(!StringUtils.isNullOrEmpty(bill.getRemark())){
			holder.remark.setVisibility(View.VISIBLE);
			holder.remark.setText("备注："+bill.getRemark());
		}else{
			holder.remark.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Codes 1 to 5 map to labels and any other integer falls to the default label; a string that
	 * is not an integer throws NumberFormatException.
	 */
	private String getType(String type){
		String text="";
		switch(Integer.parseInt(type)){
		case 1:
			text="收入";
			break;
		case 2:
			text="提现";
			break;
		case 3:
			text="平台增加";
			break;
		case 4:
			text="平台减少";
			break;
		case 5:
			text="消费";
			break;
		default:
			text="其他";
			break;
		}
		return text;
	}
	
	 /**
	  * Codes 0 to 3 map to labels and any other integer gets the default; non-integer input
	  * throws.
	  */
	 private String getReflectWay(String type){
	 	String text="";
	 	switch(Integer.parseInt(type)){
	 	case 0:
	 		text="平台";
	 		break;
	 	case 1:
	 		text="银行卡";
	 		break;
	 	case 2:
	 		text="现金";
	 		break;
	 	case 3:
	 		text="用车账户";
	 		break;
	 	default:
	 		text="其他";
	 		break;		
	 	}
	 	return text;
	 }
	 
	class Holder{
		TextView title,time,changemoney,reflect_way,remark,tv_money;
	}


}
