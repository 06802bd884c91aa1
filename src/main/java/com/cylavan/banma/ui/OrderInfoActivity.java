/*
 * Shows the details of one trip order passed in the "order" extra, and lets the user go on to pay
 * when the order is unpaid. onCreate fills in defaults for the rent type and rent duration before
 * initViews and setData run, because both read the rent type and the lookup methods parse it with
 * Integer.parseInt. initViews binds the views, hides rows by rent type and order state, and wires
 * the pay and trace buttons. setData then writes each order field into its row, and the "type"
 * extra decides between a commission block and a car-name row.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.UserCarOrder;
import com.cylavan.banma.utils.StringUtils;

/**
 * 此类描述的是：订单行程详情
 */
public class OrderInfoActivity extends BaseActivity{

	private TextView tv_ordernum, tv_startaddress, tv_endaddress, tv_carname,
			tv_distance, tv_time, tv_totalmoney, tv_privilege, tv_paymoney,
			tv_paystate, tv_paytime, tv_starttime, tv_finishtime, tv_raiseratio,
			tv_raisemoney, tv_orderstate, tv_payremark, tv_orderremark,
			info_rent_type, info_rent_time;
	private RelativeLayout raise_line, pay_Remark_line, car_name_line;
	
	private TextView tv_VehicleTrace;
	private UserCarOrder order;
	private TextView tv_pay;
	private int type = 0;  //等于1时显示提成信息，否则显示车辆名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_info, 1);
		setHeaderBar("行程详情");
		// A missing extra gives -1, and any value other than 1 takes the car-name branch in
		// setData.
		type = getIntent().getIntExtra("type", -1);
		// The caller must supply this extra, because the lines below dereference the order
		// straight away.
		order = (UserCarOrder) getIntent().getSerializableExtra("order");
		// An empty rent type becomes "1", the per-minute code, so getRentType and getRentUnit
		// always get a number to parse.
		if (order.getRenttype() == null || order.getRenttype().length() == 0){
			order.setRenttype("1");
		}
		// An empty duration becomes "0", so the rent-time row shows a number followed by its unit.
		if (order.getRentduration() == null || order.getRentduration().length() == 0){
			order.setRentduration("0");
		}
		initViews();
		setData();
	}

	private void initViews() {
		tv_ordernum = (TextView) findViewById(R.id.info_ordernum);
		tv_startaddress = (TextView) findViewById(R.id.info_start_address);
		tv_endaddress = (TextView) findViewById(R.id.info_end_address);
		tv_carname = (TextView) findViewById(R.id.info_carname);
		tv_distance = (TextView) findViewById(R.id.info_distance);
		tv_time = (TextView) findViewById(R.id.info_time);
		tv_totalmoney = (TextView) findViewById(R.id.info_total_money);
		tv_privilege = (TextView) findViewById(R.id.info_privilege);
		tv_paymoney = (TextView) findViewById(R.id.info_pay_money);
		tv_paystate = (TextView) findViewById(R.id.info_pay_state);
		tv_paytime = (TextView) findViewById(R.id.info_pay_time);
		tv_starttime = (TextView) findViewById(R.id.info_start_time);
		tv_finishtime = (TextView) findViewById(R.id.info_finish_time);
		tv_raiseratio = (TextView) findViewById(R.id.info_raise_ratio);
		tv_raisemoney = (TextView) findViewById(R.id.info_raise_money);
		tv_orderstate = (TextView) findViewById(R.id.info_order_state);
		tv_payremark = (TextView) findViewById(R.id.info_pay_remark);
		tv_orderremark = (TextView) findViewById(R.id.info_order_remark);
		info_rent_type = (TextView)findViewById(R.id.info_rent_type);
		info_rent_time = (TextView)findViewById(R.id.info_rent_time);
		// Per-minute rentals hide the duration row. Every other rent type shows it, with the unit
		// from getRentUnit.
		if ("1".equals(order.getRenttype()))
			info_rent_time.setVisibility(View.GONE);
		raise_line = (RelativeLayout) findViewById(R.id.raise_line);
		pay_Remark_line = (RelativeLayout) findViewById(R.id.info_payremark_line);
		car_name_line = (RelativeLayout) findViewById(R.id.info_carname_line);
		tv_VehicleTrace = (TextView) findViewById(R.id.vehicle_trace);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		// The pay button shows only for order state "5", which getOrderState labels as unpaid.
		if ("5".equals(order.getOrderstate()))
			tv_pay.setVisibility(View.VISIBLE);
		else tv_pay.setVisibility(View.GONE);
		tv_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PayActivity.class);
				// Appending "" makes the extra a String, which PayActivity reads with
				// getStringExtra("orderid") and sends as the OrderNum.
				intent.putExtra("orderid", order.getOrdernum()+"");
				intent.putExtra("vehicleId", order.getVehicleid());
				startActivity(intent);
				// This screen closes once payment starts. Back from PayActivity goes to
				// MyBookingCarActivity, not here.
				finish();
			}
		});
		tv_VehicleTrace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,VehicleTraceActivity.class);
				it.putExtra("vehicleId", order.getVehicleid());
				it.putExtra("orderId", order.getId());
				startActivityForAnima(it);
			}
		});
	}

	private void setData() {
		tv_ordernum.setText(order.getOrdernum()+"");
		tv_startaddress.setText(order.getStartaddress()+"");
		tv_endaddress.setText(order.getEndaddress()+"");
		// A null or empty mileage shows as "0公里". Minutes, total money and paid amount below use
		// the same fallback.
		tv_distance.setText((StringUtils.isNullOrEmpty(order.getMileage()) ? "0" : order.getMileage())+"公里");
		tv_time.setText((StringUtils.isNullOrEmpty(order.getMinutes()) ? "0" : order.getMinutes())+"分钟");
		tv_totalmoney.setText(StringUtils.isNullOrEmpty(order.getSettlementmoney()) ? "0" : order.getSettlementmoney());
		tv_privilege.setText(order.getUserprivilegeratio()+"%");
		tv_paymoney.setText((StringUtils.isNullOrEmpty(order.getPaymoney()) ? "0" : order.getPaymoney())+"元");
		tv_paystate.setText(getPayState(order.getPaystate()));
		// Pay time is filled in only when the pay state is "1", which is paid. For any other state
		// the pay-remark line is hidden.
		if (!"1".equals(order.getPaystate())) 
			pay_Remark_line.setVisibility(View.GONE);
		else tv_paytime.setText(order.getPaytime()+"");
		tv_starttime.setText(order.getStarttime()+"");
		tv_finishtime.setText(order.getFinishedtime()+"");
		// Type 1 shows the commission ratio and amount and hides the car name. Any other type does
		// the reverse.
		if (type == 1){
			// A null or unparsable ratio is caught and stays 0, so the row reads "0.0%". The
			// stored value is a fraction: 0.05 is shown as "5.0%", rounded to two decimals so
			// that 0.07 reads "7.0%", not 7.000000000000001%.
			double ratio = 0;;
			try {
				ratio = Double.parseDouble(order.getRaisecommissionratio());
			}catch (Exception e){
				e.printStackTrace();
			}
			tv_raiseratio.setText(Math.round(ratio*10000)/100.0+"%");
			tv_raisemoney.setText((StringUtils.isNullOrEmpty(order.getRaisecommissionmoney()) ? "0" : order.getRaisecommissionmoney())+"斑马币");
			raise_line.setVisibility(View.VISIBLE);
			car_name_line.setVisibility(View.GONE);
		} else {
			car_name_line.setVisibility(View.VISIBLE);
			tv_carname.setText(order.getVehiclename()+"");
			raise_line.setVisibility(View.GONE);
		}
		tv_payremark.setText(order.getPayremark()+"");
		tv_orderremark.setText(order.getOrderremark()+"");
		tv_orderstate.setText(getOrderState(order.getOrderstate()));
		info_rent_type.setText(getRentType(order.getRenttype()));
		info_rent_time.setText(order.getRentduration()+getRentUnit(order.getRenttype()));
	}

	/**
	 * Integer.parseInt throws on a null or non-numeric state. Codes with no case, such as 4, fall
	 * through and return an empty string.
	 */
	private CharSequence getOrderState(String orderstate){
		int st = Integer.parseInt(orderstate);
		String s = "";
		switch (st) {
		case 0:
			s = "订单失败";
			break;
		case 1:
			s = "订单进行中";
			break;
		case 2:
			s = "订单已完成";
			break;
		case 3:
			s = "异常订单";
			break;
		case 5:
			s = "订单未支付";
			break;
		}
		return s;
	}
	
	/**
	 * Unlisted numeric codes show "未知", but a non-numeric value still makes Integer.parseInt
	 * throw.
	 */
	private CharSequence getPayState(String paystate){
		int st = Integer.parseInt(paystate);
		String s = "";
		switch (st) {
		case 0:
			s = "未支付";
			break;
		case 1:
			s = "已支付";
			break;
		case 2:
			s = "支付失败";
			break;
		default:
			s = "未知";
			break;
		}
		return s;
	}

	/**
	 * The default is per-minute, which matches the "1" that onCreate puts in place of an empty
	 * rent type.
	 */
	private CharSequence getRentType(String type){
		int st = Integer.parseInt(type);
		String s = "";
		switch (st){
		case 1:
			s = "按分钟租用";
			break;
		case 2:
			s = "按天租用";
			break;
		case  3:
			s = "按周租用";
			break;
		case 4:
			s = "按月租用";
			break;
		case 5:
			s = "按年租用";
			break;
		default:
			s="按分钟租用";
		}
		return s;
	}

	/**
	 * Uses the same codes as getRentType. For example, type "2" with duration "3" makes setData
	 * show "3天".
	 */
	private CharSequence getRentUnit(String type){
		int st = Integer.parseInt(type);
		String s = "";
		switch (st){
			case 1:
				s = "分钟";
				break;
			case 2:
				s = "天";
				break;
			case  3:
				s = "周";
				break;
			case 4:
				s = "月";
				break;
			case 5:
				s = "年";
				break;
			default:
				s="分钟";
		}
		return s;
	}
}
