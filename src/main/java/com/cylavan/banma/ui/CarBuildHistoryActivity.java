/*
 * Shows the user's maintenance and repair records as a list that loads 10 records per page from
 * the server and grows as the user scrolls. getData posts the page size and current page; a
 * successful answer appends the parsed records to the shared carBuildHistory list, refreshes the
 * adapter and advances pageNum. A "faild" answer leaves isLoading set, so scrolling stops asking
 * for pages. Any other state opens the login screen, and a successful login runs getData again for
 * the same page. The refresh button resets pageNum to 1 and clears the list before reloading.
 */
package com.cylavan.banma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.BaseListAdapter;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.BuildCarInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBuildHistoryActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Endpoint name handed to AsyncHttpClient; it is not a full URL here.
	 */
	private String URL_CAR_BUILD_HISTORY = "GetVehicleMaintainLog";

	private ListView lv_build_car_history;
	private TextView tv_build_car_history;
	private BuildCarHistotyAdapter adapter;
	private ArrayList<BuildCarInfo> carBuildHistory;
	private ProgressDialog pro;
	/**
	 * One-based index of the next page to request; only page 1 shows the progress dialog and the
	 * empty-list text.
	 */
	private int pageNum = 1;
	private Gson gson = new Gson();
	/**
	 * Guards against overlapping requests from onScroll; it is cleared on success or on a failed
	 * request, but stays true after a "faild" answer.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.car_build_history, 3);
		setHeaderBar("保养记录");
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		showRetryView(false);
		lv_build_car_history = (ListView) findViewById(R.id.lv_car_build_history);
		lv_build_car_history.setOnScrollListener(this);
		tv_build_car_history = (TextView) findViewById(R.id.tv_car_build_history);
	}

	private void initData() {
		carBuildHistory = new ArrayList<BuildCarInfo>();
		adapter = new BuildCarHistotyAdapter(this, carBuildHistory);
		lv_build_car_history.setAdapter(adapter);
		if (!isLoading) {
			getData();
		}
	}

	private void getData() {
		isLoading = true;
		// pro is created only for the first page, so on later pages the callback dismisses the
		// dialog kept from page 1.
		if (pageNum == 1) {
			pro = new ProgressDialog(mContext);
			pro.setMessage("正在获取信息，请稍后...");
			pro.setCanceledOnTouchOutside(false);
			pro.show();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// "PageNum" carries the page size and "CurrentPage" carries the index; after two
		// successful loads pageNum is 3, so CurrentPage is sent as "3".
		params.put("PageNum", "10");
		params.put("CurrentPage", "" + pageNum);
		new AsyncHttpClient(URL_CAR_BUILD_HISTORY,
				new AsyncHttpClient.PostRunnable() {
					@Override
					public void run(JSONObject result) {
						if (pro != null) {
							pro.dismiss();
						}
						if (result != null) {
							try {
								showRetryView(false);
								String state = result.getString("state");
								if (state.equals("success")) {
									// Cleared only on success so that the next scroll near the end
									// can fetch the following page.
									isLoading = false;
									JSONArray list = result
											.getJSONObject("content")
											.getJSONArray("vehiclemaintainloginfo");
									for (int i = 0; i < list.length(); i++) {
										BuildCarInfo info = gson.fromJson(
												list.getString(i),
												BuildCarInfo.class);
										carBuildHistory.add(info);
									}
									// The adapter is given the same list instance that was just
									// appended to.
									adapter.update(carBuildHistory);
									// Advanced only after the whole page is parsed, so a failed or
									// relogin request retries the same page.
									pageNum++;
								} else if (state.equals("faild")) {
									// Staying true blocks onScroll from asking again; only refresh
									// or relogin calls getData directly.
									isLoading = true;
									// An empty first page hides the list and shows the text view;
									// on later pages "faild" means there is no more data.
									if (pageNum == 1) {
										lv_build_car_history
												.setVisibility(View.GONE);
										tv_build_car_history
												.setVisibility(View.VISIBLE);
										toast(result.getString("message"));
									} else {
										toast("数据已经全部加载！");
									}
								} else {
									// Any state other than success or faild is treated as the
									// session being used on another device.
									toast("您的账号已在其他终端登陆，请重新登陆");
									Intent it = new Intent(mContext,
											LoginActivity.class);
									startActivityForResultAndAnima(it,
											RequestCode_BuildHistory_Relogin);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// As with no answer: page 1 offers a retry, a later page is
								// asked again on the next scroll.
								isLoading = false;
								if (pageNum == 1)
									showRetryView(true);
							}
						}else{
							// No answer: page 1 offers the retry view, and a later page is
							// requested again on the next scroll.
							isLoading = false;
							if(pageNum == 1)
								showRetryView(true);
						}
					}
				}).execute(params);
	}

	@Override
	protected void onRefreshButtonClick() {
		// The list is cleared before the reload, but the adapter only sees the change when the new
		// page arrives.
		pageNum = 1;
		carBuildHistory.clear();
		getData();
	}

	private void registerListener() {
	}

	private int RequestCode_BuildHistory_Relogin = 837;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the login screen started with this request code returns result code
		// 834.
		if (requestCode == RequestCode_BuildHistory_Relogin
				&& resultCode == 834) {
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads when the last visible row is within 5 of the end; with 10 rows, first visible 2
		// and 4 visible, 6 >= 5 triggers a load.
		if (firstVisibleItem + visibleItemCount >= (totalItemCount - 5)) {
			// Lists shorter than one full page of 10 never trigger paging.
			if (totalItemCount >= 10) {
				if (!isLoading) {
					getData();
				}
			}
		}
	}

	/**
	 * Binds each BuildCarInfo to a row, reusing recycled views through a ViewHolder kept in the
	 * view's tag.
	 */
	class BuildCarHistotyAdapter extends BaseListAdapter<BuildCarInfo> {

		public BuildCarHistotyAdapter(Context context, List<BuildCarInfo> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			// Views are inflated and looked up only once; recycled views reuse the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.build_car_history_item, null);
				holder.tv_baoyang_type = (TextView) convertView
						.findViewById(R.id.tv_baoyang_type);
				holder.tv_baoyang_item = (TextView) convertView
						.findViewById(R.id.tv_baoyang_item);
				holder.tv_baoyang_remark = (TextView) convertView
						.findViewById(R.id.tv_baoyang_remark);
				holder.tv_baoyang_time = (TextView) convertView
						.findViewById(R.id.tv_baoyang_time);
				holder.ll_remark = (LinearLayout) convertView
						.findViewById(R.id.ll_remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_baoyang_item.setText(mValues.get(position).maintainitems);
			holder.tv_baoyang_remark.setText(mValues.get(position).remark);
			holder.tv_baoyang_time.setText(mValues.get(position).maintaintime);
			// A type of "1" shows 保养 (maintenance); every other value shows 维修 (repair).
			holder.tv_baoyang_type.setText(mValues.get(position).maintaintype
					.equals("1") ? "保养" : "维修");
			// Visibility is set in both branches because a recycled row may carry the state of a
			// previous record.
			if(StringUtils.isNullOrEmpty(mValues.get(position).remark)){
				holder.ll_remark.setVisibility(View.GONE);
			}else{
				holder.ll_remark.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_baoyang_type;
			TextView tv_baoyang_item;
			TextView tv_baoyang_remark;
			TextView tv_baoyang_time;
			LinearLayout ll_remark;
		}
	}

}
