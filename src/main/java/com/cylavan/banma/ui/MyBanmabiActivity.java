/*
 * Shows the user's Banmabi balance, a paged list of bill records, and a link to withdrawal records
 * or to bank-card binding. onCreate builds the views, fetches fresh user info and requests page 1.
 * Each successful page is sorted, appended to bill_list and moves pageNum forward. onScroll asks
 * for the next page, and isLoading keeps requests from overlapping. onResume checks again whether
 * a bank card is bound, which decides where the withdrawal-record link leads. When the static
 * update flag is set, onResume reloads the screen from page 1.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForBillList;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.BankCardInfo;
import com.cylavan.banma.entity.Bill;
import com.cylavan.banma.entity.LoginResult;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.Ld;
import com.cylavan.banma.utils.SPF;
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

/**
 * 我的斑马币界面
 * 
 */
public class MyBanmabiActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private TextView tv_banmabi_num;
	private ProgressDialog dialog;
	/**
	 * Endpoint name that AsyncHttpClient uses to fetch one page of bill records.
	 */
	private static final String URL = "UserRaiseFinancialRecord";
	private ListView lv_Bill_list;
	private Gson gson = new Gson();
	private List<Bill> bill_list;
	private AdapterForBillList adapter;
	private TextView tv_no_data;
	/**
	 * True while a bill request is in flight or after a "faild" answer, so onScroll starts no
	 * further request.
	 */
	private boolean isLoading = false;
	/**
	 * Next 1-based page to request. Only a "success" answer moves it forward, so a failed page is
	 * asked for again. Page 1 also controls the progress dialog and the empty or retry views.
	 */
	private int pageNum = 1;// 页数查询
	private TextView withdraws_record;
	private String URL_CARD_DETAIL = "GetUseBankCardByUser";
	/**
	 * Set from the latest card check. It stays false until the first answer arrives, so an early
	 * tap leads to the binding screen.
	 */
	private boolean isBindBankCard = false;
	protected BankCardInfo info;//银行卡信息
	/**
	 * Static so other screens can set it. onResume clears it after reloading.
	 */
	protected static boolean update = false;//更新数据标志
	private static final String url_userinfo = "GetUserInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_banmabi, 3);
		setHeaderBar("我的斑马币");
		initViews();
		registerListeners();
		setUserInfo();
		LoadData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		showRetryView(false);
		bill_list = new ArrayList<Bill>();
		tv_banmabi_num = (TextView) findViewById(R.id.tv_banmabi_num);
		// Shows the cached balance at once. setUserInfo replaces it when the server answers.
		tv_banmabi_num.setText(SPF.getRaisebalance());
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		withdraws_record = (TextView) findViewById(R.id.tv_withdraws_record);
		lv_Bill_list = (ListView) findViewById(R.id.lv_banmabi_history);
		adapter = new AdapterForBillList(mContext, bill_list);
		lv_Bill_list.setAdapter(adapter);
		lv_Bill_list.setOnScrollListener(this);
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 加载数据
	 */
	private void LoadData() {
		// Set before the request is sent so scroll callbacks during the request do not send it
		// again.
		isLoading = true;
		if (pageNum == 1) {
			dialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		// "PageNum" carries the page size and "CurrentPage" the index. For example, the third page
		// sends PageNum=10 and CurrentPage=3.
		params.put("PageNum", "10");
		params.put("CurrentPage", pageNum + "");
		new AsyncHttpClient(URL, new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ParseBill_list(result);
			}
		}).execute(params);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, the first one included, so returning from the binding screen
		// refreshes isBindBankCard.
		getBankCardInfo();
		if (update) {
			// Paging is reset and the list emptied before reloading, so earlier bills are not
			// appended a second time.
			pageNum = 1;
			bill_list.clear();
			setUserInfo();
			LoadData();
			// Cleared after the reload starts, so the next resume does not reload again unless
			// update is set anew.
			update = false;
		}
		super.onResume();
	}

	/**
	 * 从网络获取用户最新信息
	 */
	private void setUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Mobile", SPF.getBindphone());
		new AsyncHttpClient(url_userinfo, new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				if (result != null) {
					try {
						if (result.getString("state").equals("success")) {
							JSONObject userinfo = result.getJSONObject(
									"content").getJSONObject("userinfo");
							LoginResult res = gson.fromJson(
									userinfo.toString(), LoginResult.class);
							Ld.e("userinfo", res.toString());
							// The balance is stored first, so SPF.getRaisebalance on the next line
							// returns the new value.
							SPF.setUserInfo(res);
							tv_banmabi_num.setText(SPF.getRaisebalance());
							toast(result.getString("message"));
						} else {
							toast(result.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).execute(params);
	}

	/**
	 * 获取银行卡信息
	 */
	private void getBankCardInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		new AsyncHttpClient(URL_CARD_DETAIL, new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				if (result != null) {
					try {
						// Any state other than "success" means no bound card. A null result or a
						// JSON error keeps the previous value.
						if (result.getString("state").equals("success")) {
							isBindBankCard = true;
						} else {
							isBindBankCard = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).execute(params);
	}

	/**
	 * 解析斑马币信息
	 * 
	 * @param result
	 */
	protected void ParseBill_list(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				// Only "success", "faild" and "login" are handled. Any other state leaves the
				// screen and isLoading as they were.
				if ("success".equals(state)) {
					isLoading = false;
					showRetryView(false);
					JSONArray array = result.getJSONObject("content")
							.getJSONArray("userraisefinancialinfo");
					List<Bill> list = new ArrayList<Bill>();
					for (int i = 0; i < array.length(); i++) {
						Bill bill = gson.fromJson(array.get(i).toString(),
								Bill.class);
						list.add(bill);
					}
					// Each page is sorted on its own by Bill's ordering before it is appended.
					// Bills are not re-sorted across pages.
					Collections.sort(list);
					bill_list.addAll(list);
					adapter.update(bill_list);
					// An empty result on page 1 leaves the views as they were.
					if (bill_list.size() > 0) {
						lv_Bill_list.setVisibility(View.VISIBLE);
						tv_no_data.setVisibility(View.GONE);
					}
					pageNum++;
				} else if ("faild".equals(state)) {
					// Scroll paging stops here. A later LoadData that succeeds clears the flag
					// again.
					isLoading = true;
					if (pageNum == 1) {
						lv_Bill_list.setVisibility(View.GONE);
						tv_no_data.setVisibility(View.VISIBLE);
					}
					toast(result.getString("message"));
				} else if ("login".equals(state)) {
					toast("您的账号已在其他终端登陆，请重新登陆");
					Intent it = new Intent(mContext, LoginActivity.class);
					// Request code 833 is matched in onActivityResult, which reloads when the
					// login screen returns 834.
					startActivityForResultAndAnima(it, 833);
				}
			} catch (JSONException e) {
				// Any parse error hides the list and offers retry, whatever the page.
				lv_Bill_list.setVisibility(View.GONE);
				showRetryView(true);
				toast("解析数据异常");
				e.printStackTrace();
			}
		} else {
			// A later page that gets no answer keeps the bills shown, and the next scroll asks again.
			isLoading = false;
			if (pageNum == 1) {
				lv_Bill_list.setVisibility(View.GONE);
				showRetryView(true);
			}
			toast("网络数据异常");
		}
	}

	private void registerListeners() {
		withdraws_record.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_withdraws_record:
			// The destination follows the most recent answer from getBankCardInfo.
			if (isBindBankCard) {
				it.setClass(mContext, MyBanmabiHistoryActivity.class);
			} else {
				it.setClass(mContext, BindBankCardActivity.class);
			}
			startActivityForAnima(it);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRefreshButtonClick() {
		// Refresh starts again from an empty list on page 1.
		pageNum = 1;
		bill_list.clear();
		LoadData();
	}

	@Override
	protected void onActivityResult(int req, int res, Intent arg2) {
		if (req == 833 && res == 834) {
			LoadData();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads when the last visible row is within 5 of the end and at least 10 rows exist. For
		// example, first=0, visible=6, total=10 gives 6 >= 5, so it loads. With fewer than 10 rows
		// it never pages.
		if (((firstVisibleItem + visibleItemCount >= totalItemCount - 5)
				&& totalItemCount >= 10) && !isLoading) {
			LoadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
