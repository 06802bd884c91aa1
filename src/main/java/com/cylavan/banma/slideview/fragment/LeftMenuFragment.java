package com.cylavan.banma.slideview.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.base.BaseFragment;
import com.cylavan.banma.entity.LoginResult;
import com.cylavan.banma.entity.MessageInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.ui.BindCardFirstActivity;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MessageActivity;
import com.cylavan.banma.ui.MoreActivity;
import com.cylavan.banma.ui.MyFinancialActivity;
import com.cylavan.banma.ui.RechargeActivity;
import com.cylavan.banma.ui.RoutInvoiceActivity;
import com.cylavan.banma.ui.UserCarHistoryActivity;
import com.cylavan.banma.ui.UserInfoActivity;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The user's side menu: name, verification state, balance and unread messages on top, then the
 * wallet, trip, invoice, share, message and settings rows. Rows that need a user open the login
 * while nobody is logged in.
 */
public class LeftMenuFragment extends BaseFragment {
	private View mView;
	private TextView tv_login_state;
	private TextView tv_renzheng_state;
	private TextView tv_yuan;
	private TextView tv_messagecount;
	private View ll_logout;

	@Override
	protected View initView(LayoutInflater inflater) {
		mView = inflater.inflate(R.layout.menu_left_frag, null);
		tv_login_state = (TextView) mView.findViewById(R.id.tv_login_state);
		tv_renzheng_state = (TextView) mView.findViewById(R.id.tv_renzheng_state);
		tv_yuan = (TextView) mView.findViewById(R.id.tv_yuan);
		tv_messagecount = (TextView) mView.findViewById(R.id.tv_messagecount);
		ll_logout = mView.findViewById(R.id.ll_logout);
		return mView;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void setListener() {
		// Every id here must be in menu_left_frag, or findViewById returns null.
		int[] rows = { R.id.ll_login, R.id.rl_touxiang, R.id.iv_chongzhi, R.id.ll_bindcard,
				R.id.ll_financial_information, R.id.ll_car_history, R.id.ll_invoice, R.id.ll_share,
				R.id.iv_message, R.id.ll_about_us, R.id.ll_logout };
		for (int id : rows) {
			mView.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a login, logout or recharge made on another screen shows here.
		refresh();
	}

	/** Fills the header from the stored user, then asks for the unread count and the user's profile. */
	private void refresh() {
		showUser();
		// Hidden until the server answers. It stays hidden while nobody is logged in.
		tv_messagecount.setVisibility(View.GONE);
		if (SPF.isLogin()) {
			getUnReadMessage();
			getUserInfo();
		}
	}

	/** The header from the stored user; the mobile number stands for a missing nickname. */
	private void showUser() {
		boolean login = SPF.isLogin();
		// A null or empty nickname falls back to the bound mobile number.
		String name = StringUtils.isNullOrEmpty(SPF.getNickname()) ? SPF.getBindphone() : SPF.getNickname();
		tv_login_state.setText(login ? name : "登录");
		// getRealNameState reads the stored code directly, so it is asked only when one is stored.
		tv_renzheng_state.setText(login && !StringUtils.isNullOrEmpty(SPF.getRealnamecertification())
				? UserInfoActivity.getRealNameState() : "");
		tv_yuan.setText(login ? SPF.getBalance() + "元" : "");
		ll_logout.setVisibility(login ? View.VISIBLE : View.GONE);
	}

	/** Stores the user's profile as the server has it now (balance after a recharge or a ride), then shows it. */
	private void getUserInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Mobile", SPF.getBindphone());
		new AsyncHttpClient("GetUserInfo", new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				// A reply that fails to parse is dropped, and the header keeps the stored values.
				try {
					// A logout while the request was under way stays.
					if (result != null && result.getString("state").equals("success") && SPF.isLogin()) {
						JSONObject userinfo = result.getJSONObject("content").getJSONObject("userinfo");
						// The stored profile is replaced as a whole by the server's.
						SPF.setUserInfo(new Gson().fromJson(userinfo.toString(), LoginResult.class));
						showUser();
					}
				} catch (Exception e) {
				}
			}
		}).execute(params);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_share:
			share();
			return;
		case R.id.ll_logout:
			logout();
			return;
		case R.id.ll_about_us:
			intent = new Intent(mContext, MoreActivity.class);
			break;
		default:
			// Every row except share, logout and about needs a user; without one it opens the
			// login.
			intent = SPF.isLogin() ? userIntent(v.getId()) : new Intent(mContext, LoginActivity.class);
			break;
		}
		((BaseActivity) mContext).startActivityForAnima(intent);
	}

	/** The screen a row opens for a logged-in user. */
	private Intent userIntent(int id) {
		// A row added to setListener needs a case here or in onClick. Otherwise this returns null.
		Intent intent = null;
		switch (id) {
		case R.id.ll_login:
		case R.id.rl_touxiang:
			intent = new Intent(mContext, UserInfoActivity.class);
			break;
		case R.id.iv_chongzhi:
			intent = new Intent(mContext, RechargeActivity.class);
			// Passes the stored balance, which is what the header shows.
			intent.putExtra("yueMoney", SPF.getBalance());
			break;
		case R.id.ll_bindcard:
			intent = new Intent(mContext, BindCardFirstActivity.class);
			break;
		case R.id.ll_financial_information:
			intent = new Intent(mContext, MyFinancialActivity.class);
			break;
		case R.id.ll_car_history:
			intent = new Intent(mContext, UserCarHistoryActivity.class);
			break;
		case R.id.ll_invoice:
			intent = new Intent(mContext, RoutInvoiceActivity.class);
			break;
		case R.id.iv_message:
			intent = new Intent(mContext, MessageActivity.class);
			// Module "1", the same as getUnReadMessage, so the list matches the count shown.
			intent.putExtra("ModuleType", "1");
			break;
		}
		return intent;
	}

	/** Asks first, then logs out as the profile screen does: user id and owner flag back to "0". */
	private void logout() {
		new AlertDialog.Builder(mContext).setMessage("确定退出？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SPF.setUserId("0");
						SPF.setIsraiseuser("0");
						// Redraws the header from the reset values.
						refresh();
					}
				}).show();
	}

	/** Shares the app as the return-car screen does. */
	private void share() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("易行");
		oks.setTitleUrl("http://www.share-site.example/");
		oks.setText("易行-您出行的最佳选择");
		oks.setUrl("http://www.share-site.example/");
		oks.setComment("易行-您出行的最佳选择");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.share-site.example/");
		oks.show(mContext);
	}

	/** Shows the unread count of the user's messages (module "1"); hidden when none. */
	private void getUnReadMessage() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ModuleType", "1");
		new AsyncHttpClient("GetNoReadMessageCount", new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				try {
					// A parse failure is dropped and the count stays hidden.
					if (result != null && result.getString("state").equals("success")) {
						MessageInfo info = new Gson().fromJson(result.getJSONObject("content").toString(), MessageInfo.class);
						// An empty count and "0" both mean there are no unread messages.
						boolean none = StringUtils.isNullOrEmpty(info.count) || info.count.equals("0");
						tv_messagecount.setVisibility(none ? View.GONE : View.VISIBLE);
						tv_messagecount.setText(info.count);
					}
				} catch (Exception e) {
				}
			}
		}).execute(params);
	}
}
