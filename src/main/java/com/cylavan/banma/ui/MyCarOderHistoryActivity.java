/*
 * Lists the user's vehicle orders page by page from GetOrderListByVehicle and opens an order's
 * details on tap. initViews must run before getData because the request path uses the dialog, list
 * and adapter it creates. Each successful reply appends to orders and advances pageNum, onScroll
 * asks for the next page near the bottom, and the refresh button starts over from page one.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForMyCarOrderList;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.UserCarOrder;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarOderHistoryActivity extends BaseActivity implements AbsListView.OnScrollListener{
	private ListView lv;
	private TextView tv_no_data;
	private ProgressDialog dialog;
	private AdapterForMyCarOrderList adapter;
	private Gson gson = new Gson();
	private List<UserCarOrder> orders;
	private static final String url = "GetOrderListByVehicle";
	/**
	 * Next page to request; it advances only after a successful page, so a failed request asks for
	 * the same page again.
	 */
	private int pageNum = 1;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		getData();
		setlistener();
	}
	// 请求数据
	private void getData() {
		// Offline, the retry view replaces the list and isLoading is not touched, so nothing
		// counts as pending.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			showRetryView(true);
			lv.setVisibility(View.GONE);
			return;
		} else {
			isLoading = true;
			if (pageNum == 1) {
				dialog.show();
			}
			Map<String, String> params = new HashMap<String, String>();
			// PageNum is fixed at 10 while CurrentPage carries the counter, e.g. the third request
			// sends CurrentPage 3.
			params.put("PageNum", "10");
			params.put("CurrentPage", pageNum + "");
			new AsyncHttpClient(url, new AsyncHttpClient.PostRunnable() {
				@Override
				public void run(JSONObject result) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					parseResult(result);
				}
			}).execute(params);
		}
	}
	protected void parseResult(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				if ("success".equals(state)) {
					isLoading = false;
					showRetryView(false);
					JSONArray array = result.getJSONObject("content")
							.getJSONArray("ordersinfo");
					List<UserCarOrder> tmp = new ArrayList<UserCarOrder>();
					lv.setVisibility(View.VISIBLE);
					for (int i = 0; i < array.length(); i++) {
						tmp.add(gson.fromJson(array.get(i).toString(),
								UserCarOrder.class));
					}
					// Only the new page is sorted, by UserCarOrder's natural order; rows from
					// earlier pages are not re-sorted against it.
					Collections.sort(tmp);
					orders.addAll(tmp);
					adapter.update(orders);
					pageNum++;
				} else if ("faild".equals(state)) {
					// A "faild" reply on page one means there is nothing to show, so the server's
					// message replaces the list; on a later page it is treated as the end of the
					// data.
					if (pageNum == 1) {
						tv_no_data.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
						tv_no_data.setText(result.getString("message"));
					} else {
						toast("数据已经全部加载！");
					}
				} else if ("login".equals(state)) {
					toast("您的账号已在其他终端登陆，请重新登陆");
					Intent it = new Intent(mContext, LoginActivity.class);
					startActivityForResultAndAnima(it, 833);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				isLoading = false;
				// Only a first-page failure brings up the retry view; on later pages the rows
				// already shown stay visible.
				if (pageNum == 1) {
					showRetryView(true);
				}
				toast("解析数据异常");
			}
		} else {
			isLoading = false;
			toast("网络数据异常");
			if (pageNum == 1) {
				showRetryView(true);
				lv.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {
		setView(R.layout.activity_user_car_history, 3);
		setHeaderBar("我的斑马历史订单");
		lv = (ListView) findViewById(R.id.lv_car_order_history);
		tv_no_data = (TextView) findViewById(R.id.err_message_tips);
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		lv.setVisibility(View.GONE);
		showRetryView(false);
		orders = new ArrayList<UserCarOrder>();
		adapter = new AdapterForMyCarOrderList(mContext, orders);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
	}
	@Override
	protected void onRefreshButtonClick() {
		// Resetting pageNum and emptying orders makes the reload act as a first request: the
		// dialog is shown, and a "faild" reply becomes the empty-data message.
		pageNum = 1;
		orders.clear();
		getData();
	}
	private void setlistener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserCarOrder order = adapter.getItem(position);
				Intent it = new Intent(mContext, OrderInfoActivity.class);
				it.putExtra("type", 1);
				it.putExtra("order", order);
				startActivityForAnima(it);
			}
		});
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Triggers within five rows of the end once at least 10 rows exist, e.g. with 20 rows,
		// first 8 plus 7 visible = 15 >= 15 loads the next page.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && totalItemCount >= 10) {
			// isLoading is set before the request and cleared once a page arrives or the request
			// fails, so scroll events during a pending request cannot send duplicates; after the
			// server's "faild" (no more pages) it stays true and scrolling stops loading.
			if (!isLoading) {
				getData();
			}
		}
	}
}
