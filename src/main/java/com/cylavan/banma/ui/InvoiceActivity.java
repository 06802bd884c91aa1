/*
 * Collects an invoice title and mailing address for trips already chosen, checks them, and posts
 * them with the trips' ids and total to UserInvoiceApply. The amount and ids arrive as intent
 * extras and are sent unchanged, and the amount alone decides whether the postage-on-delivery
 * confirmation is shown. A "login" reply opens the login screen for a result, and a successful
 * re-login submits the same form again.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开发票: the invoice for the trips chosen in RoutInvoiceActivity (extras "money" and "ids"),
 * with its title and where to mail it.
 */
public class InvoiceActivity extends BaseActivity {

	private static final String URL_INVOICE = "UserInvoiceApply";
	/**
	 * Request code for the login screen, matched in onActivityResult before resubmitting.
	 */
	private static final int RELOGIN = 833;
	/**
	 * Shown in tv_content and sent as Content, so the user cannot change the invoice content.
	 */
	private static final String CONTENT = "租车服务费";
	// One choice list per region spinner: the cities the service runs in.
	private static final String[] PROVINCES = { "浙江省" };
	private static final String[] CITIES = { "杭州市" };
	private static final String[] DISTRICTS = { "上城区", "下城区", "江干区", "拱墅区", "西湖区", "滨江区", "萧山区", "余杭区" };

	private EditText et_headname, et_name, et_num, et_placedetail, et_email;
	private Spinner spinner1, spinner2, spinner3;
	private CheckBox cb_you;
	private View ll_youpay;
	private String money, ids;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_invoice, 1);
		setHeaderBar("开发票");
		// money must be a decimal string: it is parsed below, and a null or non-numeric value
		// throws NumberFormatException here in onCreate.
		money = getIntent().getStringExtra("money");
		ids = getIntent().getStringExtra("ids");
		((EditText) findViewById(R.id.et_allmoney)).setText(money + "元");
		((TextView) findViewById(R.id.tv_content)).setText(CONTENT);
		et_headname = (EditText) findViewById(R.id.et_headname);
		et_name = (EditText) findViewById(R.id.et_name);
		et_num = (EditText) findViewById(R.id.et_num);
		et_placedetail = (EditText) findViewById(R.id.et_placedetail);
		et_email = (EditText) findViewById(R.id.et_email);
		// With one province and one city, the district is the user's only real choice.
		spinner1 = spinner(R.id.spinner1, PROVINCES);
		spinner2 = spinner(R.id.spinner2, CITIES);
		spinner3 = spinner(R.id.spinner3, DISTRICTS);
		cb_you = (CheckBox) findViewById(R.id.cb_you);
		ll_youpay = findViewById(R.id.ll_youpay);
		// 满200包邮: below that the postage is paid on delivery, which the user must accept.
		ll_youpay.setVisibility(Double.parseDouble(money) < 200 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.tv_instructions)).setText("开票说明：发票按所选行程金额开具，提交后将在7个工作日内寄出；满200元包邮，不满200元邮费到付。");
		findViewById(R.id.bt_submit).setOnClickListener(this);
		// One dialog serves every submission, and a touch outside it does not dismiss it.
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * The first item starts selected, so getSelectedItem in submit returns a list item even if the
	 * spinner was never touched.
	 */
	private Spinner spinner(int id, String[] items) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_submit) {
			submit();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * The checks run in order and stop at the first failure, each with its own toast; the network
	 * check comes last, so form errors are reported first.
	 */
	private void submit() {
		String title = et_headname.getText().toString().trim();
		String name = et_name.getText().toString().trim();
		String mobile = et_num.getText().toString().trim();
		String detail = et_placedetail.getText().toString().trim();
		if (StringUtils.isNullOrEmpty(title)) {
			toast("请输入发票抬头");
		} else if (StringUtils.isNullOrEmpty(name)) {
			toast("请输入收件人姓名");
		} else if (!Utils.isMobileNO(mobile)) {
			toast("请输入正确的手机号码");
		} else if (StringUtils.isNullOrEmpty(detail)) {
			toast("请输入详细地址");
		} else if (ll_youpay.getVisibility() == View.VISIBLE && !cb_you.isChecked()) {
			toast("请确认邮费到付");
		} else if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("OrderIDs", ids);
			params.put("Money", money);
			params.put("Title", title);
			params.put("Content", CONTENT);
			params.put("Name", name);
			params.put("Mobile", mobile);
			// The "" turns the first + into string concatenation of the Object items; the parts
			// are joined with no separator, as in 浙江省杭州市西湖区 followed by the street.
			params.put("Address", spinner1.getSelectedItem() + "" + spinner2.getSelectedItem()
					+ spinner3.getSelectedItem() + detail);
			params.put("Email", et_email.getText().toString().trim());
			dialog.setMessage("正在提交，请稍后...");
			dialog.show();
			new AsyncHttpClient(URL_INVOICE, new AsyncHttpClient.PostRunnable() {
				@Override
				public void run(JSONObject result) {
					// Dismissed before parsing, so it closes whatever the reply.
					dialog.dismiss();
					parseResult(result);
				}
			}).execute(params);
		}
	}

	private void parseResult(JSONObject result) {
		if (result == null) {
			toast("网络数据异常");
			return;
		}
		// optString gives an empty string for a missing key, so a reply without a state falls to
		// the last branch.
		String state = result.optString("state");
		if ("success".equals(state)) {
			toast(result.optString("message"));
			finish();
		} else if ("login".equals(state)) {
			toast("您的账号已在其他终端登陆，请重新登陆");
			startActivityForResultAndAnima(new Intent(mContext, LoginActivity.class), RELOGIN);
		} else {
			toast(result.optString("message"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 834: logged in again, so the application is sent again.
		if (requestCode == RELOGIN && resultCode == 834) {
			// submit reads the fields again, which still hold the entries, and repeats every
			// check.
			submit();
		}
	}
}
