/*
 * Shows the reward screen after a vehicle return: it displays the coin amount from the "money"
 * extra and collects five star ratings. The OK button posts the ratings and the coins as a vehicle
 * comment, and on success the screen closes. The report link opens a dialog where one fault type
 * is chosen and posted as a fault report; the share link opens the share panel. Both network calls
 * show the same progress dialog and read the reply through isSubmitted.
 */
package com.cylavan.banma.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnCarSuccessActivity extends BaseActivity {
	/**
	 * Request code for the login screen that isSubmitted opens when the server answers "login".
	 */
	protected static final int RequestCode_Report_Relogin = 323;

	private static final String fault_report_url = "UserReportFault";

	private Button bt_ok;

	private ProgressDialog dialog;

	/**
	 * Both tv_money and tv_num show the same "money" extra; tv_num adds a count suffix.
	 */
	private TextView tv_money;
	private TextView tv_num;
	private String money;
	private RatingBar rating_fasion;
	private RatingBar rating_soft;
	private RatingBar rating_easy;
	private RatingBar rating_goodservice;
	private RatingBar rating_useagain;
	/**
	 * Holds the open fault dialog so that submit's callback can close it after a successful
	 * report.
	 */
	private Dialog reportDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_returnsuccess,1);
		setHeaderBar("领取奖励");
		bt_ok = (Button) findViewById(R.id.bt_ok);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_money = (TextView) findViewById(R.id.tv_money);
		rating_fasion = (RatingBar) findViewById(R.id.rating_fasion);
		rating_soft = (RatingBar) findViewById(R.id.rating_soft);
		rating_easy = (RatingBar) findViewById(R.id.rating_easy);
		rating_goodservice = (RatingBar) findViewById(R.id.rating_goodservice);
		rating_useagain = (RatingBar) findViewById(R.id.rating_useagain);
		money = getIntent().getStringExtra("money");
		tv_money.setText(money);
		tv_num.setText(money+"个");
		dialog = new ProgressDialog(mContext);
		findViewById(R.id.tv_reported).setOnClickListener(this);
		findViewById(R.id.tv_shared).setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first, then the local switch handles the three known ids.
		super.onClick(v);
		{
			switch (v.getId()) {
			case R.id.tv_reported:
				reportDialog = new Dialog(mContext, R.style.load_dialog);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				View view = View.inflate(mContext,
						R.layout.popupwindow_trouble, null);
				Button bt_submit = (Button) view.findViewById(R.id.bt_submit);
				final RadioGroup rg_problem = (RadioGroup) view.findViewById(R.id.rg_problem);
				// Preselects the first fault so that a submit without touching the group still
				// sends a non-empty type.
				rg_problem.check(R.id.rb_underpower_problem);
				bt_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						int checkedRadioButtonId = rg_problem.getCheckedRadioButtonId();
						String content = "";
						switch (checkedRadioButtonId) {
						case R.id.rb_underpower_problem:
							content = "动力不足";
							break;
						case R.id.rb_Appearance_problem:
							content = "外观破损";
							break;
						case R.id.rb_abs_problem:
							content = "制动不灵";
							break;
						case R.id.rb_steeringwheels_problem:
							content = "转向不灵活";
							break;
						case R.id.rb_light_problem:
							content = "灯光不亮";
							break;
						case R.id.rb_pressure_problem:
							content = "车胎气压不足";
							break;
						// An unmatched id sends an empty fault type.
						default:
							break;
						}
						submit(content);
					}
				});
				reportDialog.addContentView(view, params);
				Window window = reportDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// Makes the fault dialog slightly see-through.
				lp.alpha = 0.9f;
				window.setAttributes(lp);
				reportDialog.show();
				
				break;
			case R.id.tv_shared:
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();

				// title标题
				oks.setTitle("易行");
				// titleUrl是标题的网络链接
				oks.setTitleUrl("http://www.share-site.example/");
				// text是分享文本
				oks.setText("易行-您出行的最佳选择");
				// url是分享链接
				oks.setUrl("http://www.share-site.example/");
				// comment是我对这条分享的评论
				oks.setComment("易行-您出行的最佳选择");
				// site是分享此内容的网站名称
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl("http://www.share-site.example/");

				// 启动分享GUI
				oks.show(this);
				break;
			case R.id.bt_ok:
				submitCommon();
				break;
			}
		}

	}

	
	/**
	 * Ratings go out as float strings, e.g. four stars become "4.0"; Content is a fixed
	 * placeholder, and Coins repeats the reward amount shown on screen.
	 */
	private void submitCommon() {
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		} else {
			dialog.show();
			Map<String, String> params = new HashMap<String, String>();
			// The trim is applied to the "vehicleId" extra here but not in submit.
			params.put("VehicleID", getIntent().getStringExtra("vehicleId")
					.trim());// "VehicleID：车辆ID"
			
			params.put("UserNickName", SPF.getNickname().trim());
			params.put("Content", "无");
			params.put("Model", rating_fasion.getRating()+"");
			params.put("Comfortable", rating_soft.getRating()+"");
			params.put("Operation", rating_easy.getRating()+"");
			params.put("Service", rating_goodservice.getRating()+"");
			params.put("UseAgain", rating_useagain.getRating()+"");
			params.put("Coins", money+"");
			AsyncHttpClient client = new AsyncHttpClient("AddVehicleComments",new AsyncHttpClient.PostRunnable() {
				@Override
				public void run(JSONObject result) {
					dialog.dismiss();
					// The screen closes only on a "success" state; on any other outcome it stays
					// open, so the ratings can be sent again.
					if (isSubmitted(result)) {
						dialog.dismiss();
						finish();
					}
				}

			});
			client.execute(params);
		}

	}
	
	/**
	 * Sends the chosen fault text as both FaultType and Remark for the vehicle from the intent.
	 */
	private void submit(final String content) {
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			return;
		} else {
			dialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("FaultType", content);
			params.put("VehicleID", getIntent().getStringExtra("vehicleId"));// "VehicleID：车辆ID"
			params.put("Remark", content);
			AsyncHttpClient httpclient = new AsyncHttpClient(fault_report_url,new AsyncHttpClient.PostRunnable() {
				@Override
				public void run(JSONObject result) {
					dialog.dismiss();
					// The fault dialog closes only on success, so after a failed post the user can
					// pick again and resubmit.
					if (isSubmitted(result)) {
						reportDialog.dismiss();
					}
				}
			});
			httpclient.execute(params);
		}

	}

	/**
	 * Tells the reply to a comment or a fault report: true, after "提交成功", on success; the
	 * server's message on "faild", the log-in screen on "login", and a toast when there is no
	 * reply or it can't be read.
	 */
	private boolean isSubmitted(JSONObject result) {
		if (result == null) {
			toast("网络数据异常");
			return false;
		}
		try {
			String state = result.getString("state");
			if ("success".equals(state)) {
				toast("提交成功");
				return true;
			} else if ("faild".equals(state)) {
				toast(result.getString("message"));
			} else if ("login".equals(state)) {
				toast("您的账号已在其他终端登陆，请重新登陆");
				Intent it = new Intent(mContext,	LoginActivity.class);
				startActivityForResultAndAnima(it,RequestCode_Report_Relogin);
			}
		} catch (JSONException e) {
			toast("解析数据异常");
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through finish, so the base class does not handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
