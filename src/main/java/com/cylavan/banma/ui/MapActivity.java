/*
 * Shows the map layout and builds a progress dialog that the user cannot close by touching outside
 * it; the handler only reads each message's code before passing the message to the default
 * handling.
 */
package com.cylavan.banma.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

public class MapActivity extends BaseActivity {

	protected static final String TAG = "MapActivity";
	private ProgressDialog pro;
	private Handler handler = new MyHandler();
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_map, 1);
		initView();
	}

	private void initView() {
		// Runs from onCreate after setView, so the dialog is built on the context of an activity
		// whose content is already set.
		pro = new ProgressDialog(mContext);
		pro.setMessage("正在操作,请稍后...");
		pro.setCanceledOnTouchOutside(false);
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The code is read but not used to choose any branch.
			int what = msg.what;
			super.handleMessage(msg);
		}
	}

}
