/*
 * Lets the user pick trips for an invoice. getData fetches up to 1000 entries as a single page
 * from GetCanInvoiceInfo, parses each one with Gson into list and binds the adapter. A row tap
 * toggles one entry's check flag and adjusts the running total and count. The select-all box
 * rebuilds both from zero. checked_list holds the checked entries and drives the select-all state
 * and the next button, which passes the total and a comma-joined id string to InvoiceActivity and
 * closes this screen. Each of these paths updates the sums, checked_list and the entry flags
 * together.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForRoutInvoiceList;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.RoutInvoiceInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoutInvoiceActivity extends BaseActivity{

	private TextView tv_next;
	private TextView tv_totalmoney;
	private TextView tv_totalnumber;
	private ListView lv;
	private CheckBox cb_check;
	private AdapterForRoutInvoiceList adapter;
	private Gson gson = new Gson();
	/**
	 * Entries loaded by getData; the row click handler looks them up by list position.
	 */
	private List<RoutInvoiceInfo> list = new ArrayList<RoutInvoiceInfo>();
	private double totalmoney = 0;	// 总价钱
	private int totalnumber = 0; // 个数
	
	private String ids;
	private boolean gobal_flag = false;
	/**
	 * Checked entries in the order they were ticked. Its size is compared with list to set the
	 * select-all box, and its ids are joined when next is pressed.
	 */
	private List<RoutInvoiceInfo> checked_list = new ArrayList<RoutInvoiceInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_routinvoice, 1);
		setHeaderBar("按行程开票");
		initViews();
	}
	
	/**
	 * 设置控件及属性
	 */
	private void initViews() {
		lv = (ListView) findViewById(R.id.lv);
		tv_totalmoney = (TextView) findViewById(R.id.tv_totalmoney);
		tv_totalnumber = (TextView) findViewById(R.id.tv_totalnumber);
		tv_next = (TextView) findViewById(R.id.tv_next);
		cb_check = (CheckBox) findViewById(R.id.cb_check);
		
		tv_next.setOnClickListener(this);
		cb_check.setOnClickListener(this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the entry by row position, so this relies on the rows following list's
				// order.
				RoutInvoiceInfo info = list.get(position);
				info.setIscheck(!info.isIscheck());
				adapter.notifyDataSetChanged();
				
				if (info.isIscheck()) {
					// Double.parseDouble throws on a null or non-numeric amount. Nothing here
					// catches that, so a bad amount stops the click handler. Each sum is rounded
					// to the cent, so no binary residue builds up.
					totalmoney = Math.round((totalmoney + Double.parseDouble(info.getTotalmoney())) * 100) / 100.0;
					totalnumber = totalnumber + 1;
				}else {
					// Unchecking subtracts the same amount and rounds the same way. For example, a
					// total of 12.5 minus 2.3 gives 1019.99… after multiplying by 100, which
					// rounds to 1020 and becomes 10.2.
					totalmoney = Math.round((totalmoney - Double.parseDouble(info.getTotalmoney())) * 100) / 100.0;
					totalnumber = totalnumber - 1;
				}
				tv_totalmoney.setText("总价： " + totalmoney + "(满200包邮)");
				tv_totalnumber.setText("共选择： " + totalnumber + "个行程");
				
				/**
				 * 只要有一个没有勾，全选框就不选中
				 */
				if (info.isIscheck()) {					
					checked_list.add(info);
				} else {
					checked_list.remove(info);
				}
				
				Log.i("zq", "list: " + list.size() + "checked_list" + checked_list.size());
				// Equal sizes mean every loaded row is ticked, so the select-all box follows; any
				// unticked row clears it.
				if (list.size() == checked_list.size()) {					
					cb_check.setChecked(true);
				} else {					
					cb_check.setChecked(false);
				}
			}
		});
		
		getData();
	}
	
	/**
	 * 请求网络数据，初始化行程列表
	 */
	private void getData() {
		
		// The dialog is dismissed first thing in the callback, whatever the result.
		final ProgressDialog pro = new ProgressDialog(mContext);
		pro.setMessage("正在获取信息，请稍后...");
		pro.setCanceledOnTouchOutside(false);
		pro.show();
		
		String url = "GetCanInvoiceInfo";
		
		Map<String, String> params = new HashMap<String, String>();
		// PageNum 1000 with CurrentPage 1 asks for one large page; no further pages are requested
		// here.
		params.put("PageNum", "1000");
		params.put("CurrentPage", "1");		
		
		new AsyncHttpClient(url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				pro.dismiss();
				if (result != null) {
					try {
						// Any state other than success leaves the list unchanged and shows no
						// message.
						if (result.getString("state").equals("success")) {
							
							JSONArray jsonArray = result.getJSONObject("content").getJSONArray("ordersinfo");
							// Each element is turned back into a string so Gson can map it onto
							// RoutInvoiceInfo. Entries are appended to list without clearing it
							// first.
							for (int i = 0; i < jsonArray.length(); i++) {									
								RoutInvoiceInfo orderInfo = gson.fromJson(jsonArray.getJSONObject(i).toString(), RoutInvoiceInfo.class);
								list.add(orderInfo);
							}
							
							// The adapter is created on the first load and reused after that.
							if (adapter == null) {
								adapter = new AdapterForRoutInvoiceList(mContext, list);
							}else {
								adapter.update(list);
							}
							lv.setAdapter(adapter);
							
						}
					} catch (Exception e) {
						// A missing key or a Gson failure lands here, possibly after some entries
						// were already added.
						Utils.toast(mContext, "解析数据异常");
					}
				}else {
					Utils.toast(mContext, "网络数据异常");
				}
			}
		}).execute(params);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cb_check:
			// Select-all recomputes the totals and checked_list from scratch, so afterwards they
			// match the flags it sets.
			totalmoney = 0;	// 总价钱
			totalnumber = 0; // 个数
			checked_list.clear();
			// isChecked already reflects the toggle the click made before this listener ran.
			boolean flag = cb_check.isChecked();
			if (flag) {
				cb_check.setChecked(true);
			}else {				
				cb_check.setChecked(false);
			}
			
			if (flag) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIscheck(true);
					totalmoney = Math.round((totalmoney + Double.parseDouble(list.get(i).getTotalmoney())) * 100) / 100.0;
					totalnumber = totalnumber + 1;
					checked_list.add(list.get(i));
				}
				
			}else {				
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIscheck(false);
				}
			}
			// Labels are only refreshed once the adapter exists, so pressing the box before data
			// arrives just resets the fields.
			if (adapter != null) {				
				adapter.notifyDataSetChanged();
				tv_totalmoney.setText("总价： " + totalmoney + "(满200包邮)");
				tv_totalnumber.setText("共选择： " + totalnumber + "个");
			}
			break;
		case R.id.tv_next:
			if (checked_list.size() <= 0) {
				toast("请至少选择一个行程");
			}else {				
				Intent intent = new Intent(mContext, InvoiceActivity.class);
				// The total is sent as a string through concatenation; for example, 10.2 becomes
				// "10.2".
				intent.putExtra("money", totalmoney + "");
				ids = "";
				// Joins the ids with commas and no trailing comma; for example, ids 5, 8 and 9
				// give "5,8,9".
				for (int i = 0; i < checked_list.size(); i++) {
					if (i == checked_list.size()-1) {
						ids += checked_list.get(i).getId();
					} else {
						ids += checked_list.get(i).getId() + ",";
					}
				}
				intent.putExtra("ids", ids);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
