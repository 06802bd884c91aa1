/*
 * Edits one user profile field (real name, nickname or bound phone number), picked by the "type"
 * extra, and posts it to the "SetUserInfo" endpoint. onCreate runs InitViews before Initdata,
 * because Initdata writes into dataEdit. A save click goes to onHeaderRightButton1Click, which
 * runs the check for that type, then SubmitData, and the async callback ends in parseSubmitResult.
 * For the phone type a verification-code row is shown. A successful code request starts a
 * 30-second countdown on a worker thread, which updates the code button through the handler.
 */
package com.cylavan.banma.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.LoginResult;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.Ld;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InputActivity extends BaseActivity{
	private static final String TAG = "InputActivity";

	/**
	 * Endpoint name passed to AsyncHttpClient for the profile update.
	 */
	public static final String url = "SetUserInfo";

	/**
	 * Each value is also sent as SetType; for example, EDIT_BINDPHONE goes out as "4".
	 */
	public static final int EDIT_PORTRAIT = 0X0001;
	public static final int EDIT_REALNAME = 0X0002;
	public static final int EDIT_NICKNAME = 0X0003;
	public static final int EDIT_BINDPHONE = 0X0004;
	public static final int EDIT_IDCARD = 0X0005;
	public static final int EDIT_DRIVERLICENCE = 0X0006;

	private ProgressDialog dialog;

	private EditText dataEdit;

	private String data;
	private String newdata;
	/**
	 * Stays -1 when the intent has no "type" extra. Then no case matches: no header title is set
	 * and a submit skips all checks and sends SetType "-1".
	 */
	private int type = -1;
	private Gson gson;
	private Button getidentifyingcode;
	/**
	 * Filled only by checkPhonenum, so it is set whenever a phone submit passes validation.
	 */
	private String code;
	private EditText codeEdit;
	private LinearLayout codeline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitViews();
		Initdata();
		gson = new Gson();
	}

	private void Initdata() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		data = getIntent().getStringExtra("data");
		String text = null;
		switch (type) {
		case EDIT_PORTRAIT:
			break;
		case EDIT_NICKNAME:
			text = "修改昵称";
			break;
		case EDIT_REALNAME:
			text = "修改姓名";
			break;
		case EDIT_IDCARD:
			break;
		case EDIT_DRIVERLICENCE:
			break;
		case EDIT_BINDPHONE:
			text = "修改绑定手机号";
			codeline = (LinearLayout) findViewById(R.id.code_line);
			codeline.setVisibility(View.VISIBLE);
			codeEdit = (EditText) findViewById(R.id.edit_code);
			getidentifyingcode = (Button) findViewById(R.id.edit_verificationcode);
			getidentifyingcode.setOnClickListener(this);
			break;
		}

		// The header and prefill are applied only for the three types that set a title.
		if (null != text) {
			setHeaderBar(text, "确定");
			if (null != data) {
				dataEdit.setText(data);
			} else {
				dataEdit.setText("");
			}
		}

	}

	private void InitViews() {
		setView(R.layout.input_activity_layout, 1);

		TextView tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setVisibility(View.VISIBLE);

		dataEdit = (EditText) findViewById(R.id.data_edit);

		tv_save.setOnClickListener(this);

		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在提交数据，请稍后");
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onHeaderRightButton1Click() {
		// The text is read at submit time into newdata, which the check methods and the request
		// both use.
		newdata = dataEdit.getText().toString();
		switch (type) {
		case EDIT_REALNAME:
		case EDIT_NICKNAME:
			if (!checkName()) {
				return;
			}
			break;
		case EDIT_BINDPHONE:
			if (!checkPhonenum()) {
				return;
			}
			break;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Content", newdata);
		params.put("SetType", type + "");
		if (type == EDIT_BINDPHONE) {
			// Reached only after checkPhonenum has stored a non-empty code, so the concatenation
			// never yields "null" here.
			params.put("VerificationCode", code + "");
		}
		SubmitData(params);
	}

	private boolean checkName() {
		boolean ok = false;
		if (StringUtils.isNullOrEmpty(newdata)) {
			toast("请输入信息");
			return ok;
		}
		// Length counts UTF-16 chars: 10 characters pass and 11 fail.
		if (newdata.length() > 10) {
			toast("不能超过10位");
			return ok;
		}
		return true;
	}

	/**
	 * Accepts 11 digits starting with 1, then 3 to 9; for example 13812345678 and 17012345678 pass
	 * and 12012345678 fails.
	 */
	public static final String phone_REG = "^[1][3-9][0-9]{9}$";

	private boolean checkPhonenum() {
		boolean ok = false;
		// The code field exists only in phone mode; this method runs only for EDIT_BINDPHONE,
		// after Initdata has looked it up.
		code = codeEdit.getText().toString();
		if (StringUtils.isNullOrEmpty(newdata)) {
			toast("手机号不能为空~");
			return ok;
		}
		if (!newdata.matches(phone_REG)) {
			toast("请输入有效的手机号~");
			return ok;
		}
		if (StringUtils.isNullOrEmpty(code)) {
			toast("请输入验证码~");
			return ok;
		}
		return true;
	}

	void SubmitData(Map<String, String> params) {
		// The dialog is dismissed in the callback before parsing, so it closes whatever the reply
		// holds.
		dialog.show();

		AsyncHttpClient client = new AsyncHttpClient(url,
				new AsyncHttpClient.PostRunnable() {

					@Override
					public void run(JSONObject jsonobj) {
						dialog.dismiss();
						parseSubmitResult(jsonobj);
					}
				});

		client.execute(params);

	}

	protected void parseSubmitResult(JSONObject jsonobj) {
		if (null != jsonobj) {
			try {
				// The reply must carry "state"; if it is missing, getString throws and the catch
				// shows a parse-error toast.
				String state = jsonobj.getString("state");
				if ("success".equals(state)) {
					doUpdateSuccess(jsonobj);
				} else if ("login".equals(state)) {
					doRelogin();
				} else {
					toast(jsonobj.getString("message"));
				}
			} catch (JSONException e) {
				toast("解析数据异常");
				Ld.d(TAG, "解析JSON出错");
				e.printStackTrace();
			}
		} else {
			toast("获取数据为空");
			Ld.d(TAG, "获取提交数据结果为空");
		}
	}

	private void doUpdateSuccess(JSONObject json) throws JSONException {
		toast(json.getString("message"));
		// The user object sits at content.userinfo; Gson maps it to LoginResult, which is passed
		// to SPF before the screen closes with RESULT_OK.
		JSONObject json4user = json.getJSONObject("content")
				.getJSONObject("userinfo");
		LoginResult res = gson.fromJson(json4user.toString(),
				LoginResult.class);
		SPF.setUserInfo(res);
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void doRelogin() {
		toast("需用重新登陆");
		// The stored user id is overwritten with an empty string before exit() runs.
		SPF.setUserId("");
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			onHeaderRightButton1Click();
			break;
		case R.id.edit_verificationcode:
			getcode();
			break;
		}
		// The base class receives every click after the local cases, including clicks on other
		// views.
		super.onClick(v);
	}

	private static final int EVENT_COUNT = 0X0055;
	private static final int EVENT_COUNT_END = 0X0056;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the button.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_COUNT:
				getidentifyingcode.setText(msg.obj + "秒后重新获取");
				break;
			case EVENT_COUNT_END:
				getidentifyingcode.setText("重新获取验证码");
				getidentifyingcode.setEnabled(true);
				break;
			}

		}
	};
	private volatile boolean stopcount = false;

	Thread countThread = new CountThread();

	class CountThread extends Thread {
		int count = 30;

		public void run() {
			// Each pass decrements first, so 30 gives messages showing 29 down to 0, one per
			// second. An interrupt during sleep is caught, and the loop then rechecks stopcount.
			while (count > 0 && !stopcount) {
				try {
					count--;
					Message.obtain(handler, EVENT_COUNT, count).sendToTarget();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The end message is sent only when the count ran out, not when stopcount ended the
			// loop early.
			if (count == 0 && !stopcount) {
				Message.obtain(handler, EVENT_COUNT_END).sendToTarget();
			}
		}
	}

	protected void getcode() {
		newdata = dataEdit.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		// The number is taken from the edit field as typed, without the phone check that submit
		// applies.
		params.put("Mobile", newdata);
		AsyncHttpClient client = new AsyncHttpClient("SendVerificationCode",
				new AsyncHttpClient.PostRunnable() {
					@Override
					public void run(JSONObject jsonobj) {
						ParseGetVerificationCodeResult(jsonobj);
					}
				});
		client.execute(params);
	}

	private void ParseGetVerificationCodeResult(JSONObject jsonobj) {
		if (null != jsonobj) {
			try {
				String state = jsonobj.getString("state");
				if (state.equals("success")) {
					// Cleared so that a flag left by an earlier failure does not end the new
					// countdown at once.
					stopcount = false;
					// A Thread can be started only once, so each countdown runs on a new one; a
					// reply that comes while one is running leaves it to go on.
					if (!countThread.isAlive()) {
						countThread = new CountThread();
						countThread.start();
					}
					getidentifyingcode.setEnabled(false);
					toast(jsonobj.getString("message"));
				} else {
					// Stops any running countdown before it sends the end message, so the button
					// is reset here instead.
					stopcount = true;
					countThread.interrupt();
					getidentifyingcode.setEnabled(true);
					getidentifyingcode.setText("重新获取验证码");
					toast(jsonobj.getString("message"));
				}
			} catch (JSONException e) {
				toast("解析数据异常");
				e.printStackTrace();
			}

		} else {
			toast("获取数据为空");
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the countdown, which would otherwise go on posting to this screen once it is gone.
		stopcount = true;
		countThread.interrupt();
		super.onDestroy();
	}
}
