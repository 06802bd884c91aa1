/*
 * Shows the details of one charging pile or maintenance station chosen on the home screen.
 * initViews reads the "page" extra, closes the screen if it is missing and sets the title;
 * initData reads the "poi" and "page" extras. getData chooses the endpoint, id key and response
 * key from the page and sends the poi id with the stored coordinates. parseDetailInfo turns the
 * answer into a PieorPit that setViewData shows; any failure hides the content and shows the retry
 * view. Tapping the distance opens route planning to the poi.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForDetailsPicPager;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.PieorPit;
import com.cylavan.banma.entity.Poi;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.slideview.fragment.HomeFragment;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChargingAndMaintanceStationDetailsActivity extends BaseActivity {

    /**
     * Used when the page is CHARGING_POSITION_PAGE; any other page uses the pits endpoint below.
     */
    private final static String getPiedetail_url = "GetChargingPieInfoByID";
    private final static String getPitdetail_url = "GetPitsInfoByID";
    private Gson gson = new Gson();
    private Poi poi;
    /**
     * Read from the same "page" extra as mCurrentPage; this one picks the endpoint, mCurrentPage
     * picks the title.
     */
    private HomeFragment.Page page;
    public HomeFragment.Page mCurrentPage;
    private TextView tv_distance, tv_phoneNum, tv_servicetime, tv_address, tv_DetailInfoLable;
    private ViewPager pager;
    public PieorPit pp;
    private WebView wv_description;
    /**
     * Setting a WebViewClient keeps pages loaded by the description view inside that WebView
     * instead of handing them to a browser.
     */
    private WebViewClient client = new WebViewClient();
    private ProgressDialog dialog;
    private RelativeLayout RL_container;
    /**
     * Set in getData before the request and read in parseDetailInfo to find the detail object in
     * the answer.
     */
    private String content_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        if (isFinishing()) return;
        initData();
        getData();

    }

    private void initData() {
        poi = (Poi) getIntent().getSerializableExtra("poi");
        page = (HomeFragment.Page) getIntent().getSerializableExtra("page");
    }

    private void initViews() {
        // The layout must be set before any findViewById call below.
        setView(R.layout.charging_maintance_station_detail_layout, 3);
        // A missing page makes finish() run, and onCreate then stops before initData and getData.
        mCurrentPage = (HomeFragment.Page) getIntent().getSerializableExtra("page");
        if (mCurrentPage == null) {
            finish();
        }

        tv_DetailInfoLable = (TextView) findViewById(R.id.detail_info_lable);

        // A page other than these two leaves the header and label without a title.
        if (mCurrentPage == HomeFragment.Page.CHARGING_POSITION_PAGE) {
            setHeaderBar("充电桩详情");
            tv_DetailInfoLable.setText("充电桩详情");
        } else if (mCurrentPage == HomeFragment.Page.MAINTENANCE_STATION) {
            setHeaderBar("维修站详情");
            tv_DetailInfoLable.setText("维修站详情");
        }

        pager = (ViewPager) findViewById(R.id.detail_pic_pager);

        tv_phoneNum = (TextView) findViewById(R.id.detail_call_num);
        tv_servicetime = (TextView) findViewById(R.id.detail_service_time);
        tv_address = (TextView) findViewById(R.id.detail_address);
        tv_distance = (TextView) findViewById(R.id.detail_distance);
        tv_distance.setOnClickListener(this);
        wv_description = (WebView) findViewById(R.id.detail_description);
        wv_description.setWebViewClient(client);
        RL_container = (RelativeLayout) findViewById(R.id.pp_container);
        // Hidden until details arrive so an empty layout is never shown.
        RL_container.setVisibility(View.GONE);

        showRetryView(false);

        dialog = new ProgressDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void getData() {
        dialog.show();
        String url, id_key;
        // Example: CHARGING_POSITION_PAGE sends ChargingPieID and reads content.chargingpieinfo;
        // MAINTENANCE_STATION sends PitsID and reads content.pitsinfo.
        if (page == HomeFragment.Page.CHARGING_POSITION_PAGE) {
            url = getPiedetail_url;
            id_key = "ChargingPieID";
            content_key = "chargingpieinfo";
        } else {
            url = getPitdetail_url;
            id_key = "PitsID";
            content_key = "pitsinfo";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(id_key, poi.getId());
        // The stored coordinates go with the id; the answer's distance is later shown with a "Km"
        // suffix.
        params.put("Longitude", SPF.getLongitude());
        params.put("Latitude", SPF.getLatitude());

        new AsyncHttpClient(url, new com.cylavan.banma.net.AsyncHttpClient.PostRunnable() {

                    @Override
                    public void run(JSONObject result) {
                        // Dismissed before parsing so the dialog closes on every outcome.
                        dialog.dismiss();
                        parseDetailInfo(result);
                    }
                }
        ).execute(params);
    }

    //解析充电桩或维修站详情的网络数据
    private void parseDetailInfo(JSONObject result) {
        if (result != null) {
            try {
                String state = result.getString("state");
                // A state other than success or faild changes nothing, so the content stays hidden
                // without a retry view.
                if ("success".equals(state)) {
                    JSONObject obj = result.getJSONObject("content").getJSONObject(content_key);
                    // The object is re-serialized to a string for Gson.
                    pp = gson.fromJson(obj.toString(), PieorPit.class);
                    setViewData();
                } else if ("faild".equals(state)) {
                    toast("" + result.getString("message"));
                    showErrMsg();
                }
            } catch (Exception e) {
                e.printStackTrace();
                toast("" + e.getMessage());
                showErrMsg();
            }
        } else {
            showErrMsg();
        }
    }

    private void setViewData() {
        if (pp != null) {
            RL_container.setVisibility(View.VISIBLE);
            showRetryView(false);
            // detailsimg is a semicolon-separated list; "a.jpg;b.jpg" gives 2 URLs and an
            // offscreen limit of 1, so all pages stay loaded.
            String[] imgurl = pp.getDetailsimg().split(";");
            if (imgurl != null && imgurl.length > 1)
                pager.setOffscreenPageLimit(imgurl.length - 1);
            pager.setAdapter(new AdapterForDetailsPicPager(this, imgurl));
            tv_distance.setText(pp.getDistance() + "Km");
            tv_phoneNum.setText(pp.getTelephone());
            tv_servicetime.setText(pp.getServicetime());
            tv_address.setText(pp.getAddress());
            // The description field is loaded as a URL, not as HTML text.
            wv_description.loadUrl(pp.getDescription());
        } else {
            showErrMsg();
        }
    }

    /**
     * Shared failure path: hide the content and show the retry view.
     */
    private void showErrMsg() {
        RL_container.setVisibility(View.GONE);
        showRetryView(true);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.detail_distance:
                gotoRoutePlan();
                break;

            default:
                break;
        }
    }

    public void gotoRoutePlan() {
        Intent it = new Intent();
        // Route extras come from the poi passed in, not from the fetched PieorPit.
        it.putExtra("end_longitude", poi.getLongitude());
        it.putExtra("end_latitude", poi.getLatitude());
        it.putExtra("Destination", poi.getAddress());
        it.setClass(mContext, RoutePlanActivity.class);
        startActivity(it);
    }
}
