package com.cylavan.banma.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.view.ProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class BanmabiInputActivity extends BaseActivity {
	private EditText et_tixian_money;
	private Button bt_comfirm;
	private String money;
	private String URL_TIXIAN = "UserRaiseWithdrawalApply";
	private ProgressDialog pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.banmabi_input, 1);
		setHeaderBar("提现");
		initView();
		registerLisnter();
	}

	private void initView() {
		et_tixian_money = (EditText) findViewById(R.id.et_tixian_money);
		bt_comfirm = (Button) findViewById(R.id.bt_comfirm);
	}

	private void registerLisnter() {
		bt_comfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				money = et_tixian_money.getText().toString();
				// Only emptiness is checked here; the amount is sent as typed and the server
				// decides whether it is valid.
				if (StringUtils.isNullOrEmpty(money)) {
					toast("金额不能为空");
				} else {
					setRecordData();
				}
			}
		});
	}

	protected void setRecordData() {
		// Each submit creates a new dialog, none while the last one waits for its reply, so a second
		// tap sends no second withdrawal. Touching outside does not close it, so it stays until the
		// reply arrives.
		if (pro != null && pro.isShowing()) {
			return;
		}
		pro = new ProgressDialog(mContext);
		pro.setMessage("正在获取信息，请稍后...");
		pro.setCanceledOnTouchOutside(false);
		pro.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Money", money);
		new AsyncHttpClient(URL_TIXIAN, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				try {
					if (result.getString("state").equals("success")) {
						toast(result.getString("message"));
						// The static flag tells MyBanmabiActivity to refresh its balance; result
						// code 1024 reports success to the caller.
						MyBanmabiActivity.update = true;
						setResult(1024);
						finish();
					} else {
						toast(result.getString("message"));
					}
				} catch (Exception e) {
					// No answer (null) or one that cannot be read.
					toast("网络数据异常");
				}
				// Also runs after a failed request.
				pro.dismiss();
			}
		}).execute(params);

	}
}
