/*
 * Shows the user's past reservations in a list. initView inflates the layout and keeps the
 * ListView, and initData loads the data. initData shows a blocking progress dialog and posts a
 * request to "GetReservationByUser". The callback turns each JSON record into an OrderInfo with
 * Gson and adds it to a shared list, then binds that list through one reused adapter.
 */
package com.cylavan.banma.slideview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForHistoryOrder;
import com.cylavan.banma.base.BaseFragment;
import com.cylavan.banma.entity.OrderInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryOrderFragment extends BaseFragment {

	private View view;
	private ListView lv_historyorder;

	private String URL_HISTORYORDDER = "GetReservationByUser";
	private Gson gson = new Gson();
	/**
	 * The same instance is handed to the adapter, so this list and the adapter's data are one
	 * object.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();

	private AdapterForHistoryOrder adapter;

	@Override
	protected View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_historyorder, null);
		lv_historyorder = (ListView) view.findViewById(R.id.lv_historyorder);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		// The callback only appends, so clearing here stops records from an earlier load being
		// shown twice.
		list.clear();
		final ProgressDialog pro = new ProgressDialog(mContext);
		pro.setMessage("正在获取信息，请稍后...");
		pro.setCanceledOnTouchOutside(false);
		pro.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PageNum", "1000");
		params.put("CurrentPage", "1");

		new AsyncHttpClient(URL_HISTORYORDDER, new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				// Dismissed before any check, so the dialog closes on every outcome, including a
				// null result.
				pro.dismiss();
				if (result != null) {
					try {
						// Any state other than "success" leaves the list empty and shows no
						// message. A missing key throws, and the catch below handles it.
						if (result.getString("state").equals("success")) {

							JSONArray jsonArray = result.getJSONObject("content").getJSONArray("recordinfo");
							for (int i = 0; i < jsonArray.length(); i++) {
								OrderInfo orderInfo = gson.fromJson(jsonArray.getJSONObject(i).toString(),
										OrderInfo.class);
								list.add(orderInfo);
							}
							// The adapter is built on the first load only. Later loads pass the
							// same list to update.
							if (null == adapter) {
								adapter = new AdapterForHistoryOrder(mContext, list);
							} else {
								adapter.update(list);
							}
							lv_historyorder.setAdapter(adapter);

						}
					} catch (Exception e) {
						// Any parse failure, even partway through the loop, skips the adapter
						// step. Records already added stay in the list.
						Utils.toast(mContext, "解析数据异常");
					}
				} else {
					Utils.toast(mContext, "网络数据异常");
				}
			}
		}).execute(params);

	}

	@Override
	protected void setListener() {

	}

}
