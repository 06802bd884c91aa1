/*
 * Lists the trips that can be invoiced, one row each with a check box, order number, name, time
 * and total money. The check box only mirrors the entry's isIscheck flag, so the flag must change
 * and the list refresh for the tick to move.
 */
package com.cylavan.banma.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.RoutInvoiceInfo;

import java.util.List;

/**
 * Rows of trips to invoice; the row's check box only shows the entry's flag, the list's item
 * click toggles it.
 */
public class AdapterForRoutInvoiceList extends BaseListAdapter<RoutInvoiceInfo> {

	public AdapterForRoutInvoiceList(Context context, List<RoutInvoiceInfo> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View v, int position) {
		Holder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.listview_item_routinvoice, null);
			holder = new Holder();
			holder.cb_check = (CheckBox) v.findViewById(R.id.cb_check);
			holder.tv_num = (TextView) v.findViewById(R.id.tv_num);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
			holder.tv_money = (TextView) v.findViewById(R.id.tv_money);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		RoutInvoiceInfo info = getItem(position);
		// Set on every bind: a recycled row would otherwise keep the tick of whichever entry used
		// it before.
		holder.cb_check.setChecked(info.isIscheck());
		holder.tv_num.setText(info.getOrdernum());
		holder.tv_name.setText(info.getName());
		holder.tv_time.setText(info.getChangestime());
		// The total is shown as the entry holds it with the yuan sign appended, with no rounding
		// or formatting here.
		holder.tv_money.setText(info.getTotalmoney() + "元");
		return v;
	}

	class Holder {
		CheckBox cb_check;
		TextView tv_num, tv_name, tv_time, tv_money;
	}
}
