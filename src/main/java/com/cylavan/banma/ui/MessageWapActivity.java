/*
 * Loads the message page at the url passed in the intent into a WebView, with a header title
 * shortened from the passed title. An empty url hides the WebView and shows the retry view.
 */
package com.cylavan.banma.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.utils.StringUtils;

public class MessageWapActivity extends BaseActivity {

	private String title, messageUrl;
	private WebView webView;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.message_wap, 1);
		// initData must run first because initView uses the messageUrl it reads.
		initData();
		initView();
	}

	/**
	 * 活动传入的数据
	 */
	private void initData() {
		title = getIntent().getStringExtra("title");
		messageUrl = getIntent().getStringExtra("url");
		// Titles over 8 characters keep their first 8 plus "..."; a 10-character title becomes 8
		// characters and "...".
		if (title.length() > 8) {
			title = title.substring(0, 8) + "...";
		}
		setHeaderBar(title);
	}

	/**
	 * 找到各个控件
	 */
	private void initView() {
		webView = (WebView) findViewById(R.id.common_webview);
		webView.setWebViewClient(defaultclient);
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		if (!StringUtils.isNullOrEmpty(messageUrl)) {
			webView.loadUrl(messageUrl);
		} else {
			webView.setVisibility(View.GONE);
			showRetryView(true);
		}

	}

	/**
	 * When a page finishes loading, the dialog is dismissed if it is showing.
	 */
	WebViewClient defaultclient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};
}
