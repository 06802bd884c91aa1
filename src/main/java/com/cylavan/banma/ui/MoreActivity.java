/*
 * Offers a "more" screen with four rows. Three rows open text or about pages, but only when a
 * network is available; otherwise a toast is shown. The fourth row opens a confirm dialog that
 * places a phone call and then closes this screen.
 */
package com.cylavan.banma.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.Utils;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The four clickable rows; initViews sets this activity as the click listener of each one.
	 */
	RelativeLayout commonQuestion, userTerm, aboutUs, telephone;
	/**
	 * Reused for each navigation click.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_moreinfor, 1);
		setHeaderBar("更多");
		initViews();
	}

	private void initViews() {
		commonQuestion = (RelativeLayout) findViewById(R.id.commonQuestion);
		userTerm = (RelativeLayout) findViewById(R.id.userTerm);
		aboutUs = (RelativeLayout) findViewById(R.id.aboutUs);
		telephone = (RelativeLayout) findViewById(R.id.telephone);
		commonQuestion.setOnClickListener(this);
		userTerm.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		telephone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base activity's click handling runs before this screen's own.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.commonQuestion:
			// No screen is started while offline; the toast replaces it.
			if (NetWorkHelper.isNetworkAvailable(this)) {
				intent = new Intent();
				intent.setClass(this, TextActivity.class);
				// Each row passes a different showtype label to the screen it opens.
				intent.putExtra("showtype","常见问题帮助");
				this.startActivity(intent);
			}else{
				Utils.toast(this, "没有检测到网络");
			}
			break;
		case R.id.userTerm:
			if (NetWorkHelper.isNetworkAvailable(this)) {
				intent = new Intent();				
				intent.setClass(this, TextActivity.class);
				intent.putExtra("showtype","用户条款");
				this.startActivity(intent);
			}else{
				Utils.toast(this, "没有检测到网络");
			}
			break;
		case R.id.aboutUs:
			if (NetWorkHelper.isNetworkAvailable(this)) {
				intent = new Intent();				
				intent.setClass(this, AgreementsAndAbouts.class);
				intent.putExtra("showtype","用车关于我们");
				this.startActivity(intent);
			}else{
				Utils.toast(this, "没有检测到网络");
			}
			break;
		case R.id.telephone:
			initCallDialog();
			break;
		default:
			break;
		}
	}

	// 初始化拨打客服电话的确认dialog
	private void initCallDialog() {
		// Reuses the updateversion_dialog layout, with its content text replaced by the number to
		// dial.
		View callView = LayoutInflater.from(mContext).inflate(R.layout.updateversion_dialog, null);
		TextView tv_call_content = (TextView) callView.findViewById(R.id.tv_update_content);
		TextView tv_cancle = (TextView) callView.findViewById(R.id.tv_cancle);
		TextView tv_complete = (TextView) callView.findViewById(R.id.tv_complete);
		tv_call_content.setText("拨号：4000-000-000");
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		dialog.setContentView(callView);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.9 makes the dialog window slightly translucent.
		lp.alpha = 0.9f;
		window.setAttributes(lp);
		// Neither the back key nor an outside touch closes the dialog, so only the two buttons can
		// dismiss it.
		dialog.setCancelable(false);
		dialog.show();

		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tv_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_CALL dials at once without the dialer's confirmation, and Android
				// requires the CALL_PHONE permission for it.
				Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + "4000-000-000"));
				startActivity(intent);
				// This screen closes after the call is started.
				finish();
			}
		});
	}

}
