/*
 * Collects account holder, card number, bank and branch names and sends them to bind a new bank
 * card or to modify an existing one. The "type" extra picks the mode: "1" prefills the form from
 * extras, "0" binds and any other value modifies. The click listener copies the four fields into
 * the same instance fields that bindCard and modifyCard put into the request. Each request shows a
 * progress dialog, which its callback dismisses.
 */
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
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InputBankCardInfoActivity extends BaseActivity {

	private EditText	et_user_name;
	private EditText	et_user_cardnum;
	private EditText	et_bank_name;
	private EditText	et_bank_address;
	private Button		bt_complete;
	
	private ProgressDialog	pro;
	private String			URL_BIND_CARD	= "UserBindBankCard";

	private String			URL_CHANGE_CARD	= "UseModifyBankCard";
	private Gson			gson			= new Gson();

	/**
	 * Compared with equals in initData and the click handler, so the extra must be present.
	 */
	private String			type;

	private String			name;
	private String			cardnum;
	private String			bankname;
	private String			bankaddress;
	/**
	 * Sent as BankCardID only when modifying.
	 */
	private String			id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.input_bank_card_info, 1);
		setHeaderBar("银行卡信息");
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_cardnum = (EditText) findViewById(R.id.et_user_cardnum);
		et_bank_name = (EditText) findViewById(R.id.et_bank_name);
		et_bank_address = (EditText) findViewById(R.id.et_bank_address);
		bt_complete = (Button) findViewById(R.id.bt_complete);
		
	}
	private void initData(){
		type	= getIntent().getStringExtra("type");
		name	= getIntent().getStringExtra("name");
		cardnum	= getIntent().getStringExtra("cardnum");
		bankname= getIntent().getStringExtra("bankname");
		bankaddress	= getIntent().getStringExtra("bankaddress");
		id	= getIntent().getStringExtra("id");
		if (type.equals("1")) {
			et_user_name.setText(name);
			et_user_cardnum.setText(cardnum);
			et_bank_name.setText(bankname);
			et_bank_address.setText(bankaddress);
		}
	}
	
	private void registerListener() {
		bt_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				name = et_user_name.getText().toString();
				cardnum = et_user_cardnum.getText().toString();
				bankname = et_bank_name.getText().toString();
				bankaddress = et_bank_address.getText().toString();
				// Fields are checked in form order, and only the first empty one is reported.
				if (StringUtils.isNullOrEmpty(name)) {
					toast("请输入用户名");
					return;
				}
				if (StringUtils.isNullOrEmpty(cardnum)) {
					toast("请输入银行卡号");
					return;
				}
				if (StringUtils.isNullOrEmpty(bankname)) {
					toast("请输入银行名称");
					return;
				}
				if (StringUtils.isNullOrEmpty(bankaddress)) {
					toast("请输入开户行名称");
					return;
				}
				
				// A new dialog is made on each valid click, none while the last one still waits for
				// its reply, so each reply dismisses its own dialog and a second tap sends nothing.
				if (pro != null && pro.isShowing()) {
					return;
				}
				pro = new ProgressDialog(mContext);
				pro.setMessage("正在获取信息，请稍后...");
				pro.setCanceledOnTouchOutside(false);
				pro.show();
				if (type.equals("0")) {
					bindCard();
				}else {
					modifyCard();
				}
			}
		});
	}
	protected void modifyCard() {
		HashMap<String, String> params	= new HashMap<String, String>();

		params.put("AccountName", name);
		params.put("Account", cardnum);
		params.put("BankName", bankname);
		params.put("OpenBank", bankaddress);
		params.put("BankCardID", id);

		AsyncHttpClient client = new AsyncHttpClient(URL_CHANGE_CARD, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject jsonobj) {
				pro.dismiss();
				if (null != jsonobj) {
					try {
						String state = jsonobj.getString("state");
						if (state.equals("success")) {

							// Result 2 marks a modify and 1 marks a bind, so the caller can tell
							// which completed.
							setResult(2);
							finish();
						}
						// Runs on success too, after finish(), so the server message shows in both
						// cases. On failure the screen stays open for another try.
						toast(jsonobj.getString("message"));
					} catch (JSONException e) {
						// A malformed reply is only logged; the dialog is already dismissed, so
						// the form can be resubmitted.
						e.printStackTrace();
					}
				}
			}

		});

		client.execute(params);
	
	}

	protected void bindCard() {
		HashMap<String, String> params	= new HashMap<String, String>();

		params.put("AccountName", name);
		params.put("Account", cardnum);
		params.put("BankName", bankname);
		params.put("OpenBank", bankaddress);

		AsyncHttpClient client = new AsyncHttpClient(URL_BIND_CARD, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject jsonobj) {
				pro.dismiss();
				// A null reply dismisses the dialog with no message.
				if (null != jsonobj) {
					try {
						String state = jsonobj.getString("state");
						if (state.equals("success")) {
							setResult(1);
							finish();
						}
						toast(jsonobj.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});

		client.execute(params);
	}
	
}
