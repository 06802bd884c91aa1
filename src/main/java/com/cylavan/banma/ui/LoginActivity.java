/*
 * Logs a user in with a phone number and an SMS verification code. Tapping the get-code button
 * checks the phone, disables the button and sends a code request; on a success reply a CountThread
 * counts seconds and posts runnableUi through the main-thread handler to show the countdown.
 * Submit checks the code, the phone and the agreement box, then sends the login request, and on
 * success stores the user in SPF and finishes with result 834. The phone and code fields are
 * filled by checkPhone and checkCode before each request reads them, and seconds is shared between
 * the count thread and the UI runnable.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.LoginResult;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.net.AsyncHttpClient.PostRunnable;
import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.utils.Ld;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	protected static final String TAG ="LoginActivity";
	/**
	 * Endpoint name passed as the first argument to AsyncHttpClient for the login request.
	 */
	private static final String url_login = "Login";
	public static final String url_getcode= "SendVerificationCode";

	private ImageView iv_back;
	private EditText et_userphone;
	private EditText et_code;
	private Button bt_getcode;
	private Button bt_submit;
	private CheckBox cb_xieyi;
	private TextView tv_xieyi;
	/**
	 * Holds the most recent countdown thread so onDestroy can interrupt it; it stays null until a
	 * code request succeeds.
	 */
	private CountThread countThread;
	private ProgressDialog pro;
	/**
	 * Set by checkPhone and checkCode, so those checks must run before a request reads them.
	 */
	private String phone;
	private String code;

	/**
	 * Created while the activity is built on the main thread, so runnables posted to it run there.
	 */
	private Handler handler=new MyHandler();
	/**
	 * Written by CountThread and read by runnableUi on the main thread; the get-code click resets
	 * it to 0 before each request.
	 */
	private volatile int seconds=0;
	private Gson gson = new Gson();
	Runnable runnableUi=new Runnable(){
		@Override
		public void run() {
			// Runs on the main thread through handler.post, so the button can be touched here. It
			// reads seconds, which the count thread writes.
			bt_getcode.setText("重新发送("+(60-seconds)+")");
			// At seconds == 60 the countdown has reached zero, so the button text is restored. Nothing
			// re-enables the button before that, except a failed request.
			if(seconds==60){
				bt_getcode.setEnabled(true);
				bt_getcode.setText("获取验证码");
				// Drops any post of runnableUi still queued.
				handler.removeCallbacks(runnableUi);
			}
		}
	};

	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			super.handleMessage(msg);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.login, 0);
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		et_userphone = (EditText) findViewById(R.id.et_userphone);
		// Prefills the phone from the bound number saved in SPF, when there is one.
		if(SPF.getBindphone()!=null){
			et_userphone.setText(SPF.getBindphone());
		}
		et_code = (EditText) findViewById(R.id.et_code);
		bt_getcode = (Button) findViewById(R.id.bt_getcode);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		String xieyi = "同意并阅读电斑马服务协议";
		SpannableString str = new SpannableString(xieyi);
		// 设置超链接
		str.setSpan(new ClickableSpan() {
			// 点击后触发的事件
			@Override
			public void onClick(View widget) {
				if(NetWorkHelper.isNetworkAvailable(mContext)){
					Intent it=new Intent(mContext,AgreementsAndAbouts.class);
					it.putExtra("showtype", "注册协议");
					startActivity(it);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Utils.toast(mContext, "没有检测到网络");
				}
			}
		}, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置链接文字颜色
		str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xieyi)), 0, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_xieyi.setText(str);
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
		
		// One dialog serves both requests; its message is reset before each show.
		pro = new ProgressDialog(mContext);
		pro.setMessage("正在登陆,请稍后...");
		pro.setCanceledOnTouchOutside(false);
	}

	private void initData() {

	}

	private void registerListener() {
		bt_getcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkPhone also stores phone, which getCode sends.
				if(checkPhone()){
					// Disabled before the request so repeated taps can't send more; only a failed
					// request or the end of the countdown enables it again.
					bt_getcode.setEnabled(false);
					seconds=0;
					getCode();
				}
			}
		});
		bt_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					submit();
			}
		});
		tv_xieyi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}


	protected void getCode() {
		pro.setMessage("正在获取验证码，请稍后...");
		pro.show();
		// The dialog is already showing, so the offline path must dismiss it and re-enable the
		// button.
		if(NetWorkHelper.isNetworkAvailable(mContext)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("Mobile", phone);
			new AsyncHttpClient(url_getcode, new PostRunnable() {	
				@Override
				public void run(JSONObject result) {
					ParseGetVerificationCodeResult(result);
				}
			}).execute(new Map[]{params});
		}else{
			pro.dismiss();
			bt_getcode.setEnabled(true);
			toast("没有检测到网络~");
		}
	}

	protected boolean checkCode() {
		code = et_code.getText().toString();
		if (StringUtils.isNullOrEmpty(code)) {
			toast("请输入验证码！");
			return false;
		}
		return true;
	}

	/**
	 * Only emptiness and length are checked, not digits. For example, a ten-character entry fails,
	 * shows a toast and clears the field.
	 */
	protected boolean checkPhone() {
		phone = et_userphone.getText().toString();
		if (StringUtils.isNullOrEmpty(phone)) {
			toast("请输入您的手机号码！");
			return false;
		}else if (phone.length() != 11 ) {
			toast("请输入正确的手机号码！");
			et_userphone.setText("");
			return false;
		}else{
			return true;
		}
	}

	private boolean checkXieyi(){
		if(cb_xieyi.isChecked()){
			return true;
		}else{
			toast("请您阅读并勾选电斑马协议！");
			return false;
		}
	}

	//解析登陆返回结果
	private void ParseloginResult(JSONObject result) {
		if (result != null) {
			try {
				// Any exception from a missing key or a failed Gson mapping is told to the user.
				if(result.getString("state").equals("success")){
					toast(result.getString("message"));
					// The user record is read from content.userinfo and mapped to LoginResult by
					// Gson.
					JSONObject userinfo = result.getJSONObject("content").getJSONObject("userinfo");
					LoginResult res = gson.fromJson(userinfo.toString(), LoginResult.class);
					SPF.setUserInfo(res);
					SPF.setUserId(res.getId());
					// Set before finish so the calling activity receives result code 834.
					setResult(834);
					Ld.d(TAG, res.toString());
					finish();
				}else{
					toast(result.getString("message"));
				}
			} catch (Exception e) {
				toast("解析数据异常");
				e.printStackTrace();
			}
		} else {
			toast("网络异常，请稍后再试!");
		}
	}


	private void ParseGetVerificationCodeResult(JSONObject result) {		
		if (result != null) {
			try {
				if(result.getString("state").equals("success")){
					// The countdown starts only after the server reports success; each success
					// starts a new thread.
					countThread = new CountThread();
					countThread.start();
					toast(result.getString("message"));
				}else{
					bt_getcode.setEnabled(true);
					toast(result.getString("message"));
				}
			} catch (JSONException e) {
				bt_getcode.setEnabled(true);
				toast("解析数据异常");
				e.printStackTrace();
			}
		} else {
			bt_getcode.setEnabled(true);
			toast("网络异常，请稍后再试!");
		}
		// Dismissed on every path, including a null result or a JSON error.
		pro.dismiss();
	}

	private void submit() {
		if(NetWorkHelper.isNetworkAvailable(mContext)){
			// The checks short-circuit, so only the first failure shows a toast; checkPhone also
			// fills phone, which the request sends.
			if (checkCode()&&checkPhone()&&checkXieyi()) {
				pro.setMessage("正在登陆,请稍后...");
				pro.show();
				Map<String, String> params = new HashMap<String, String>();
				params.put("Mobile", phone);
				params.put("VerificationCode", code);
				// Location comes from values saved in SPF, and the device ID from NetConst.IMEI.
				params.put("Longitude", SPF.getLongitude());
				params.put("Latitude", SPF.getLatitude());
				params.put("EquipmentID", NetConst.IMEI);
				new AsyncHttpClient(url_login, new PostRunnable() {	
					@Override
					public void run(JSONObject result) {
						// Dismissed before parsing, so the dialog closes whatever the reply is.
						pro.dismiss();
						ParseloginResult(result);
					}
				}).execute(new Map[]{params});
			}
		}else{
			toast("没有检测到网络~");
		}	
	}


	// 每秒刷新一次重新发送倒计时
	public class CountThread extends Thread {
		@Override	
		public void run() {
			// Counts seconds from its current value up to 60, posting one UI update per second. With seconds
			// reset to 0, the button shows 60 down to 0, and on the post made when seconds is 60 it is
			// re-enabled. An interrupt, from onDestroy, ends it.
			while (seconds<61) {
				try {
					handler.post(runnableUi);
					Thread.sleep(1000);	
					seconds++;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// countThread is null if no code request ever succeeded.
		if (countThread != null) {
			// The interrupt ends the sleep, and the thread returns, so it stops posting to a
			// destroyed screen.
			countThread.interrupt();
		}
		super.onDestroy();
	}
}
