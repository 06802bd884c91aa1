/*
 * Builds a slide-out menu whose content depends on the login and join flags stored in SPF.
 * initView inflates an empty FrameLayout shell, and setConentView fills it with one of two
 * layouts. The joined layout has eight menu entries and an unread-message badge. The other layout
 * has a join button and a back button. getSchedule and getUnReadMessage send requests whose
 * callbacks update fields, the badge, or rebuild the shell. onActivityResult repeats these steps
 * when the join or login screen returns with its expected result code.
 */
package com.cylavan.banma.slideview.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseFragment;
import com.cylavan.banma.entity.MessageInfo;
import com.cylavan.banma.entity.RaiseInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.ui.AgreementsAndAbouts;
import com.cylavan.banma.ui.BindBankCardActivity;
import com.cylavan.banma.ui.CarBuildHistoryActivity;
import com.cylavan.banma.ui.JoinUsActivity;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MainActivity;
import com.cylavan.banma.ui.MessageActivity;
import com.cylavan.banma.ui.MyBanmabiActivity;
import com.cylavan.banma.ui.MyCarInfoActivity;
import com.cylavan.banma.ui.MyCarOderHistoryActivity;
import com.cylavan.banma.utils.Ld;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.utils.Utils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class RightMenuFragment extends BaseFragment implements View.OnClickListener {
	private FrameLayout mParentView;
	private TextView tv_message_count;
	private String URL_SCHEDULE = "GetUserRaiseApply";
	/**
	 * Most click cases share this one Intent, so extras put on it by one click (ModuleType,
	 * showtype, joinRaise) stay on it for later launches that reuse it.
	 */
	private Intent intent = new Intent();
	protected RaiseInfo info;
	private Gson gson = new Gson();
	/**
	 * Only getSchedule sets this, to true, when the apply state is "1". Nothing here resets it,
	 * and it is sent to JoinUsActivity as the joinRaise extra.
	 */
	private Boolean joinRaise = false;
	protected MessageInfo messagecount;

	@Override
	protected View initView(LayoutInflater inflater) {
		// Kept in a field because setConentView inflates from it, including when it is called
		// again from getSchedule or onActivityResult. It must be set before setConentView first
		// runs.
		this.inflater = inflater;
		mParentView = (FrameLayout) inflater.inflate(R.layout.menu_right_frag, null);
		setConentView();
		return mParentView;
	}

	private void initData(View v) {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {

	}

	public void setConentView() {
		View contentView;
		if (SPF.isLogin()) {
			if (SPF.isJoin()) {
				hasJoin = true;
				contentView = inflater.inflate(R.layout.menu_right_frag_join, null);
				tv_message_count = (TextView) contentView.findViewById(R.id.tv_message_count);
				initData(contentView);
				setlisteners(contentView);
				getUnReadMessage();
			} else {
				// Only this branch asks for the apply status. When the reply reports state "2",
				// the callback calls setConentView again, which re-reads the SPF flags.
				getSchedule();
				contentView = inflater.inflate(R.layout.menu_right_frag_no_join, null);
				contentView.findViewById(R.id.bt_join).setOnClickListener(this);
				contentView.findViewById(R.id.ib_back).setOnClickListener(this);
			}
		} else {
			//未登录
			contentView = inflater.inflate(R.layout.menu_right_frag_no_join, null);
			contentView.findViewById(R.id.bt_join).setOnClickListener(this);
			contentView.findViewById(R.id.ib_back).setOnClickListener(this);
		}
		// Clearing first keeps exactly one content layout in the shell each time the menu is
		// rebuilt.
		mParentView.removeAllViews();
		mParentView.addView(contentView);
	}

	private void setlisteners(View v) {
		v.findViewById(R.id.ll_raise_mycar).setOnClickListener(this);
		v.findViewById(R.id.ll_raise_banlance).setOnClickListener(this);
		v.findViewById(R.id.ll_raise_message).setOnClickListener(this);
		v.findViewById(R.id.ll_raise_car_history).setOnClickListener(this);
		v.findViewById(R.id.ll_raise_baoyang_history).setOnClickListener(this);
		v.findViewById(R.id.ll_raise_zhanghushezhi).setOnClickListener(this);
		v.findViewById(R.id.ll_raise_about_us).setOnClickListener(this);
		v.findViewById(R.id.ll_raise_connect_us).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// tv_message_count is only assigned when the joined layout is built, so the count is
		// refreshed only when both flags lead to that layout.
		if (SPF.isJoin() && SPF.isLogin()) {
			getUnReadMessage();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back://返回
			((MainActivity) getActivity()).showContent();
			break;
		case R.id.ll_raise_mycar://我的车辆
			intent.setClass(mContext, MyCarInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_raise_banlance://斑马币余额
			intent.setClass(mContext, MyBanmabiActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_raise_message://消息
			intent.putExtra("ModuleType", "2");
			intent.setClass(mContext, MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_raise_car_history://用车记录
			intent.setClass(mContext, MyCarOderHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_raise_baoyang_history://保养记录
			// A fresh Intent here means this launch carries no extras left by earlier clicks; the
			// field then keeps this new object for later clicks.
			intent = new Intent();
			intent.setClass(mContext, CarBuildHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_raise_zhanghushezhi://账户设置
			intent = new Intent();
			intent.setClass(mContext, BindBankCardActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_raise_about_us://关于我们
			if (NetWorkHelper.isNetworkAvailable(mContext)) {
				intent.setClass(mContext, AgreementsAndAbouts.class);
				intent.putExtra("showtype", AgreementsAndAbouts.JOINAgreement);
				startActivity(intent);
			} else {
				Utils.toast(mContext, "没有检测到网络");
				return;
			}
			break;
		case R.id.ll_raise_connect_us://联系我们
			if (NetWorkHelper.isNetworkAvailable(mContext)) {
				intent.setClass(mContext, AgreementsAndAbouts.class);
				intent.putExtra("showtype", AgreementsAndAbouts.CALLUS);
				startActivity(intent);
			} else {
				Utils.toast(mContext, "没有检测到网络");
				return;
			}
			break;
		case R.id.bt_join://加入
			// A stored user id of "0" counts as not logged in and sends the user to LoginActivity
			// instead of JoinUsActivity.
			if (!SPF.getUserId().equals("0")) {
				// 已登陆未加入-跳转到加入页面
				Ld.e("userid", SPF.getUserId());
				intent.setClass(mContext, JoinUsActivity.class);
				intent.putExtra("joinRaise", joinRaise);
				// onActivityResult reloads the apply status only if JoinUsActivity returns
				// RESULT_CODE_JOINUS for this request code.
				startActivityForResult(intent, REQUESE_CODE_JOINUS);
			} else {
				Toast.makeText(getActivity(), "您还没有登录！", Toast.LENGTH_SHORT).show();
				intent.setClass(mContext, LoginActivity.class);
				// Request code 833 pairs with result code 834 in onActivityResult, which then
				// rebuilds the menu.
				startActivityForResult(intent, 833);
			}
			break;
		}
		// Runs after every case, also for the back button, which starts no activity. The two
		// no-network cases return before reaching it.
		mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public static final int REQUESE_CODE_JOINUS = 836;
	public static final int RESULT_CODE_JOINUS = 837;

	/**
	 * Posts an empty parameter map and parses content.userraisereplyinfo into info. Any exception,
	 * such as a null result or a missing key, is caught and ignored, which leaves the menu as it
	 * was.
	 */
	public void getSchedule() {
		HashMap<String, String> params = new HashMap<String, String>();
		new AsyncHttpClient(URL_SCHEDULE, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				try {
					if (result.getString("state").equals("success")) {
						JSONObject raiseinfo = result.getJSONObject("content").getJSONObject("userraisereplyinfo");
						info = gson.fromJson(raiseinfo.toString(), RaiseInfo.class);
						if (info.state.equals("1")) {
							joinRaise = true;
						}
						if (info.state.equals("2")) {
							SPF.setIsraiseuser("1");
							setConentView();
							Toast.makeText(getActivity(), info.state_message, Toast.LENGTH_SHORT).show();
						}
						if (info.state.equals("3")) {
						}
					}
				} catch (Exception e) {
				}
			}
		}).execute(params);
	}

	public boolean hasJoin = false;
	String URL_UNREADMESSAGECOUNT = "GetNoReadMessageCount";

	/**
	 * Asks for the unread count of module "2", the same ModuleType the message screen is opened
	 * with. A count of "5" becomes the badge text "5", while "0", null or empty hides the badge.
	 * Exceptions are ignored.
	 */
	public void getUnReadMessage() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ModuleType", "2");
		new AsyncHttpClient(URL_UNREADMESSAGECOUNT, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				try {
					if (result.getString("state").equals("success")) {
						JSONObject messageinfo = result.getJSONObject("content");
						messagecount = gson.fromJson(messageinfo.toString(), MessageInfo.class);
						if (!StringUtils.isNullOrEmpty(messagecount.count)) {
							if (messagecount.count.equals("0")) {
								tv_message_count.setVisibility(View.GONE);
							} else {
								tv_message_count.setVisibility(View.VISIBLE);
								tv_message_count.setText(messagecount.count);
							}
						} else {
							tv_message_count.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		}).execute(params);
	}

	LayoutInflater inflater;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match, so a join screen closed with any other result leaves the menu
		// unchanged.
		if (requestCode == REQUESE_CODE_JOINUS && resultCode == RESULT_CODE_JOINUS) {
			getSchedule();
		}
		if (requestCode == 833 && resultCode == 834) {
			setConentView();
		}
	}
}
