/*
 * Lists the user's withdrawal applications, fetched page by page and shown through BanmabiAdapter.
 * initData requests the current page, appends the records to history and moves pageNum forward.
 * onScroll asks for the next page while isLoading is false. The header button opens
 * BanmabiInputActivity. When that screen returns 1024, or when refresh is pressed, the list is
 * emptied and loaded again from page 1.
 */
package com.cylavan.banma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.BaseListAdapter;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.BanmabiHistoryInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的斑马币首页界面---提现记录列表
 * 
 */
public class MyBanmabiHistoryActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private ListView lv_banmabi_history;
	private TextView tv_no_history;
	private ProgressDialog pro;
	/**
	 * Endpoint that returns one page of withdrawal applications.
	 */
	private String URL_BANMABI_HISTORY = "GetUserRaiseWithdrawalApplyByUser";
	private BanmabiAdapter adapter;
	/**
	 * The same list is held by the adapter, so clearing it and calling initData rebuilds what is
	 * shown.
	 */
	private ArrayList<BanmabiHistoryInfo> history;
	private Gson gson = new Gson();
	private boolean isLoading = false;
	/**
	 * Only a successful answer moves it forward, and page 1 decides the dialog, empty-tip and
	 * retry handling.
	 */
	private int pageNum = 1;// 当前页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_banmabi_history, 3);
		setHeaderBar("提现记录", "提现");
		setViews();
		initData();
		registerListener();
	}

	/**
	 * 设置界面效果
	 */
	private void setViews() {
		showRetryView(false);
		lv_banmabi_history = (ListView) findViewById(R.id.lv_banmabi_history);// 提现记录列表
		tv_no_history = (TextView) findViewById(R.id.tv_no_history);
		history = new ArrayList<BanmabiHistoryInfo>();
		adapter = new BanmabiAdapter(this, history);
		lv_banmabi_history.setAdapter(adapter);
		lv_banmabi_history.setOnScrollListener(this);
	}

	/**
	 * 标题栏设置申请提现按钮及添加点击事件
	 */
	@Override
	protected void onHeaderRightButton1Click() {
		Intent it = new Intent();
		it.setClass(mContext, BanmabiInputActivity.class);
		// Request code 1023 is paired with result 1024 in onActivityResult.
		startActivityForResultAndAnima(it, 1023);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		if (requestCode == 1023 && resultCode == 1024) {
			// After a new application the list restarts at page 1, so the new record is fetched
			// along with the rest.
			pageNum = 1;
			history.clear();
			initData();
		}
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		isLoading = true;
		if (pageNum == 1) {
			// A fresh dialog is created for each first-page load. The callback dismisses whichever
			// dialog pro holds at that moment.
			pro = new ProgressDialog(mContext);
			pro.setMessage("正在获取信息，请稍后...");
			pro.setCanceledOnTouchOutside(false);
			pro.show();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Page size 10 with a 1-based page index, the same scheme used by the other lists.
		params.put("PageNum", "10");
		params.put("CurrentPage", pageNum + "");
		new AsyncHttpClient(URL_BANMABI_HISTORY, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				if (pro != null) {
					pro.dismiss();
				}
				if (result != null) {
					try {
						if (result.getString("state").equals("success")) {
							// Success clears isLoading; any non-success state leaves it true, so
							// paging stops until a refresh.
							isLoading = false;
							showRetryView(false);
							// Success shows the list and hides the empty tip even if applyinfo is
							// empty.
							lv_banmabi_history.setVisibility(View.VISIBLE);
							tv_no_history.setVisibility(View.GONE);
							JSONArray list = result.getJSONObject("content")
									.getJSONArray("applyinfo");
							for (int i = 0; i < list.length(); i++) {
								// getString(i) gives each element as JSON text for Gson to map
								// onto BanmabiHistoryInfo.
								BanmabiHistoryInfo info = gson.fromJson(
										list.getString(i),
										BanmabiHistoryInfo.class);
								history.add(info);
							}
							adapter.update(history);
							pageNum++;
						} else {
							// On page 1 a non-success answer means there are no records, so the
							// server message is shown. On later pages it means every record has
							// been loaded.
							if (pageNum == 1) {
								lv_banmabi_history.setVisibility(View.GONE);
								tv_no_history.setVisibility(View.VISIBLE);
								toast(result.getString("message"));
							} else {
								toast("数据已经全部加载！");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isLoading = false;
						// isLoading is cleared so a later scroll retries. Only an empty first page
						// gets the retry view.
						if (pageNum == 1) {
							showRetryView(true);
						}
					}
				} else {
					// A null result on a later page changes nothing on screen, and the next scroll
					// asks again.
					isLoading = false;
					if (pageNum == 1) {
						showRetryView(true);
					}
				}
			}
		}).execute(params);
	}

	@Override
	protected void onRefreshButtonClick() {
		pageNum = 1;
		history.clear();
		initData();
	}

	private void registerListener() {
		lv_banmabi_history
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}

				});
	}

	/**
	 * 滚动监听器
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Same trigger as the bill list: within 5 rows of the end, with at least 10 rows. For
		// example, first=4, visible=2, total=10 gives 6 >= 5.
		if (((firstVisibleItem + visibleItemCount >= totalItemCount - 5)
				&& totalItemCount >= 10) && !isLoading) {
			initData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 提现记录列表适配器
	 * 
	 * 
	 */
	class BanmabiAdapter extends BaseListAdapter<BanmabiHistoryInfo> {

		/**
		 * Relies on BaseListAdapter for mInflater and for mValues, the list passed in here.
		 */
		public BanmabiAdapter(Context context, List<BanmabiHistoryInfo> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			// A new row is inflated and its views looked up only once. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.banmabi_tixian_history_item, null);
				holder = new ViewHolder();
				holder.tv_tixian_money = (TextView) convertView
						.findViewById(R.id.tv_tixian_money);
				holder.tv_tixian_state = (TextView) convertView
						.findViewById(R.id.tv_tixian_state);
				holder.tv_tixian_time = (TextView) convertView
						.findViewById(R.id.tv_tixian_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row shows the amount, status message and time strings exactly as the server sent
			// them.
			holder.tv_tixian_money.setText(mValues.get(position).withdrawalmoney);
			holder.tv_tixian_state.setText(mValues.get(position).applystatemsg);
			holder.tv_tixian_time.setText(mValues.get(position).applytime);
			return convertView;
		}

		class ViewHolder {
			TextView tv_tixian_money;
			TextView tv_tixian_state;
			TextView tv_tixian_time;
		}
	}
}
