/*
 * Shows the user's trip orders as a list loaded one page at a time. onResume and the retry button
 * both reset to page 1, clear the list and call getData. onScroll calls getData again when the
 * user nears the end of the list. Each response goes to parseResult, which appends the sorted page
 * and advances pageNum. The orders list and the adapter share one instance, and isLoading stops a
 * new request while one is still pending.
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
import com.cylavan.banma.adapter.AdapterForUseCarList;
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

/**
 * 用车历史
 */
public class UserCarHistoryActivity extends BaseActivity implements AbsListView.OnScrollListener{

    private ListView lv;
    private AdapterForUseCarList adapter;
    private ProgressDialog dialog;
    private Gson gson = new Gson();
    /**
     * The next page to request, starting at 1. It only increases after a successful page, so a
     * failed request asks for the same page again.
     */
    private int pageNum = 1;
    private boolean isLoading = false;
    private TextView tv_no_data;
    private static final String url = "GetOrderListByUser";
    /**
     * The same list instance that initViews gives the adapter. It is only cleared or appended in
     * place, never replaced.
     */
    private List<UserCarOrder> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        setListener();
        // 首次加载由 onResume 触发
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageNum = 1;
        // orders is created in initViews during onCreate, which runs before onResume, so it exists
        // here. Reloading on every resume refreshes the list after the user returns from the
        // detail or login screen.
        orders.clear();
        getData();
    }

    private void getData() {
        // When there is no network, nothing is sent and isLoading keeps its previous value.
        if(!NetWorkHelper.isNetworkAvailable(mContext)){
            toast("没有检测到网络");
            showRetryView(true);
            lv.setVisibility(View.GONE);
            return;
        }

        // Only a successful or unreadable response sets this back to false, so onScroll will not
        // request the next page until the current one has answered so.
        isLoading = true;
        // Only the first page blocks the screen with the dialog. Later pages load quietly while
        // the user scrolls.
        if(pageNum == 1) {
            dialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        // "PageNum" is always "10", while the page counter goes in "CurrentPage". That 10 matches
        // the totalItemCount >= 10 check in onScroll.
        params.put("PageNum", "10");
        params.put("CurrentPage", pageNum+"");
        new AsyncHttpClient(url, new AsyncHttpClient.PostRunnable()
        {
            @Override
            public void run(JSONObject result)
            {
                if(dialog != null)
                {
                    dialog.dismiss();
                }
                parseResult(result);
            }
        }).execute(params);
    }

    /**
     * Handles the states "success", "faild" and "login". A reply with any other state changes
     * nothing on screen.
     */
    protected void parseResult(JSONObject result)
    {
        if(result != null)
        {
            try
            {
                String state = result.getString("state");
                if("success".equals(state))
                {
                	isLoading = false;
                    showRetryView(false);
                	// Reads content.ordersinfo, and Gson turns each array element into a
                	// UserCarOrder.
                	JSONArray array = result.getJSONObject("content").getJSONArray("ordersinfo");
                	List<UserCarOrder> tmp = new ArrayList<UserCarOrder>();
                	UserCarOrder u;
                    for (int i = 0; i < array.length(); i++) {
                    	u = gson.fromJson(array.get(i).toString(), UserCarOrder.class);
                    	tmp.add(u);
                    }
                    lv.setVisibility(View.VISIBLE);

                    // Only this page is sorted, using UserCarOrder's natural order. Earlier pages
                    // are not re-sorted, so the list stays grouped by page.
                    Collections.sort(tmp);
                    orders.addAll(tmp);
                    adapter.update(orders);
                    pageNum ++;
                }
                else if("faild".equals(state))
                {
                    // On page 1, "faild" means the user has no orders, so the server message
                    // replaces the list. On later pages it means every page has been loaded.
                    if(pageNum == 1){
                        tv_no_data.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                        tv_no_data.setText(result.getString("message"));
                    }else{
                        toast("数据已经全部加载！");
                    }
                }
                else if("login".equals(state))
                {
                    toast("您的账号已在其他终端登陆，请重新登陆");
                    Intent it = new Intent(mContext, LoginActivity.class);
                    // Opens the login screen with request code 833.
                    startActivityForResultAndAnima(it, 833);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                isLoading = false;
                toast("解析数据异常");
                // For later pages, the rows already loaded stay visible and only the toast is
                // shown.
                if(pageNum == 1){
                    showRetryView(true);
                    lv.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            toast("网络数据异常");
            if(pageNum == 1){
                showRetryView(true);
                lv.setVisibility(View.GONE);
            }
        }
    }

    private void initViews()
    {
        setView(R.layout.activity_user_car_history, 3);
        setHeaderBar("我的行程");

        lv = (ListView) findViewById(R.id.lv_car_order_history);
        tv_no_data = (TextView) findViewById(R.id.err_message_tips);
        dialog = new ProgressDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        lv.setVisibility(View.GONE);
        showRetryView(false);

        orders = new ArrayList<UserCarOrder>();
        adapter = new AdapterForUseCarList(mContext, orders);
        lv.setAdapter(adapter);
        lv.setOnScrollListener(this);
    }

    @Override
    protected void onRefreshButtonClick()
    {
        pageNum = 1;
        orders.clear();
        getData();
    }

    private void setListener()
    {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id) {
            		UserCarOrder order = adapter.getItem(position);
            		
            		Intent it = new Intent(mContext, OrderInfoActivity.class);
            		it.putExtra("type", 0);
            		it.putExtra("order", order);
            		startActivity(it);
            }
        });
    }


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
        //加载更多
        if(firstVisibleItem + visibleItemCount >= totalItemCount -5 && totalItemCount >= 10 && !isLoading){
            getData();
        }
	}

}
