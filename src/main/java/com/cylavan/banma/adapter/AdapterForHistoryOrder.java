/*
 * Lists OrderInfo history rows with order time, use time, pickup and return places, rental days
 * and a state label. The state label is given a new click listener on every bind. When the order
 * at that position is in state "1", a click opens a slightly transparent dialog built from
 * dialog_lease. Both of that dialog's buttons simply dismiss it.
 */
package com.cylavan.banma.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.entity.OrderInfo;

import java.util.List;

public class AdapterForHistoryOrder extends BaseListAdapter<OrderInfo> {

	public AdapterForHistoryOrder(Context context, List<OrderInfo> values) {
		super(context, values);
	}

	@Override
	protected View getItemView(View convertView, final int position) {
		// Only a fresh row builds a holder; both new and recycled rows then read it back from the
		// tag below.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.listview_item_orderinfo, null);
			MyHolder holder = new MyHolder();
			holder.tv_ordertime = (TextView) convertView
					.findViewById(R.id.tv_ordertime);
			holder.tv_usetime = (TextView) convertView
					.findViewById(R.id.tv_usetime);
			holder.tv_startplace = (TextView) convertView
					.findViewById(R.id.tv_startplace);
			holder.tv_returnplace = (TextView) convertView
					.findViewById(R.id.tv_returnplace);
			holder.tv_orderstate = (TextView) convertView
					.findViewById(R.id.tv_orderstate);
			holder.tv_rentdays = (TextView) convertView
					.findViewById(R.id.tv_rentdays);
			convertView.setTag(holder);
		}
		MyHolder holder = (MyHolder) convertView.getTag();
		holder.tv_ordertime.setText(mValues.get(position).getCreatetime());
		holder.tv_usetime.setText(mValues.get(position).getUsetime());
		holder.tv_startplace.setText(mValues.get(position).getAddress());
		holder.tv_returnplace.setText(mValues.get(position).getReturnaddress());
		// Days get a unit suffix; usedays 3 becomes "3天".
		holder.tv_rentdays.setText(mValues.get(position).getUsedays() + "天");
		holder.tv_orderstate.setText(mValues.get(position).getStatetext());
		// The listener is replaced on every bind and captures the final position, so a recycled
		// row's click checks the order it currently shows.
		holder.tv_orderstate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a reservation in state "1" opens the lease dialog.
				if ("1".equals(mValues.get(position).getState())) {
					// The dialog uses the load_dialog style, and its content is added with
					// WRAP_CONTENT size through FrameLayout params.
					final Dialog dialog2 = new Dialog(mContext,R.style.load_dialog);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
								FrameLayout.LayoutParams.WRAP_CONTENT);
					View view = View.inflate(mContext, R.layout.dialog_lease, null);
					TextView tv_dismiss = (TextView)view.findViewById(R.id.tv_dismiss);
					TextView tv_change = (TextView)view.findViewById(R.id.tv_change);
					tv_dismiss.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog2.dismiss();
							
						}
					});
					tv_change.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog2.dismiss();
							
						}
					});
					// The view is added as content of the already-created dialog, so the window
					// attributes below are changed before show.
					dialog2.addContentView(view, params);
					//让dialog略微透明
					Window window = dialog2.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.alpha=0.9f;
					window.setAttributes(lp);
					dialog2.show();
				}
			}
		});
		return convertView;
	}


	class MyHolder {
		private TextView tv_ordertime;
		private TextView tv_usetime;
		private TextView tv_startplace;
		private TextView tv_returnplace;
		private TextView tv_orderstate;
		private TextView tv_rentdays;
	}
}
