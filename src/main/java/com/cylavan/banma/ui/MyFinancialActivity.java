/*
 * Shows the user's financial records as a paged list loaded from UserFinancialRecord, appending
 * each page as the user scrolls near the bottom. initViews must run before LoadData because the
 * callback writes to the list, adapter and dialog it creates. pageNum holds the page to request
 * and isLoading blocks overlapping requests; a "faild" reply leaves isLoading set so scrolling
 * stops asking.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForFinancialist;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.BankCardInfo;
import com.cylavan.banma.entity.Bill;
import com.cylavan.banma.net.AsyncHttpClient;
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

public class MyFinancialActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private static final String URL = "UserFinancialRecord";
	private ListView lv_financial_list;
	private TextView tv_no_data;
	private ProgressDialog dialog;
	private AdapterForFinancialist adapter;
	/**
	 * Shared with the adapter; each successful page is sorted on its own and appended here.
	 */
	private List<Bill> Financial_list;
	private Gson gson = new Gson();
	protected BankCardInfo info;
	protected static boolean update = false;
	private int pageNum = 1;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_financial_list_layout,
				3);
		setHeaderBar("我的财务信息");
		initViews();
		LoadData();
	}

	private void initViews() {
		Financial_list = new ArrayList<Bill>();
		lv_financial_list = (ListView) findViewById(R.id.lv_financial_list);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		adapter = new AdapterForFinancialist(mContext,Financial_list);
		lv_financial_list.setAdapter(adapter);
		lv_financial_list.setOnScrollListener(this);
	}


	private void LoadData() {
		// The blocking dialog appears only for the first page; later pages load silently.
		if (pageNum == 1) {
			dialog.show();
		}
		isLoading = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageNum", "10");
		params.put("CurrentPage", pageNum+"");
		new AsyncHttpClient(URL, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				if(dialog != null){
					dialog.dismiss();
				}
				ParseFinancialList(result);
			}
		}).execute(params);
	}

	protected void ParseFinancialList(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				if ("success".equals(state)) {
					showRetryView(false);
					isLoading = false;
					JSONArray fainanciallist = result.getJSONObject("content")
							.getJSONArray("userfinancialinfo");
					ArrayList<Bill> currentlistInfo = new ArrayList<Bill>();
					for (int i = 0; i < fainanciallist.length(); i++) {
						currentlistInfo.add(gson.fromJson(
								fainanciallist.get(i).toString(), Bill.class));
					}
					Collections.sort(currentlistInfo);
					Financial_list.addAll(currentlistInfo);
					// The list is revealed only once at least one row exists, so an empty first
					// page leaves the views as they were.
					if (Financial_list.size() > 0) {
						lv_financial_list.setVisibility(View.VISIBLE);
						tv_no_data.setVisibility(View.GONE);
						adapter.update(Financial_list);
					}
					pageNum ++;
				} else if ("faild".equals(state)) {
					// On the first page "faild" means no records, so the empty-data text replaces
					// the list; the server's message is toasted on every page.
					if (pageNum == 1) {
						lv_financial_list.setVisibility(View.GONE);
						tv_no_data.setVisibility(View.VISIBLE);
					}
					toast(result.getString("message"));
					// Marking a load as pending keeps onScroll from requesting further pages after
					// the server reports no more.
					isLoading = true;
				} else if ("login".equals(state)) {
					toast("您的账号已在其他终端登陆，请重新登陆");
					Intent it = new Intent(mContext, LoginActivity.class);
					startActivityForResultAndAnima(it, 833);
				}
			} catch (JSONException e) {
				// On page 1 a parse error hides the list behind the retry view; on a later page
				// the rows already loaded stay, and the next scroll asks again.
				isLoading = false;
				if (pageNum == 1) {
					lv_financial_list.setVisibility(View.GONE);
					showRetryView(true);
				}
				toast("解析数据异常");
				e.printStackTrace();
			}

		} else {
			// A null result hides the list behind the retry view whatever page was being loaded.
			lv_financial_list.setVisibility(View.GONE);
			showRetryView(true);
			toast("网络数据异常");
		}
	}

	@Override
	protected void onRefreshButtonClick() {
		// Reloads the page held in pageNum, appending to the rows already in Financial_list.
		LoadData();
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Near-bottom check: within five rows of the end and at least 10 rows loaded, e.g. 12 rows
		// with first 3 plus 4 visible = 7 >= 7 triggers a load.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && totalItemCount >= 10) {
			if (!isLoading) {
				LoadData();
			}
		}
		
	}

}
