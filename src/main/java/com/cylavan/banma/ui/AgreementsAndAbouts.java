/*
 * Shows a server-provided page in a WebView. The showtype extra is used twice: as the header
 * title, and as the Mark parameter sent to GetArticle. The content.url in the reply is then loaded
 * into the WebView. The progress dialog opened at each request is closed either by onPageFinished
 * or by showLoadError, which swaps the page for the retry view. Tapping retry runs LoadURL again.
 */
package com.cylavan.banma.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementsAndAbouts extends BaseActivity {
	/**
	 * These values serve as both titles and server lookup keys, so changing one changes which
	 * article is fetched.
	 */
	public static final String RegisterAgreement = "注册协议";
	public static final String UseCarAgreement = "用车关于我们";
	public static final String JOINAgreement = "众筹关于我们";
	public static final String CALLUS = "联系我们";
	private WebView webview;
	private String contentUrl = "";
	private String showtype = "";
	private static final String url = "GetArticle";
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before LoadURL because LoadURL shows the dialog and its callback uses the WebView,
		// and both are created here.
		initViews();
		showtype = getIntent().getStringExtra("showtype");
		setHeaderBar(showtype);
		LoadURL();
	}

	private void LoadURL() {
		// On success the dialog is dismissed by onPageFinished, not here. An empty returned url
		// is shown as an error, like the other failures.
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("Mark", showtype);
		new AsyncHttpClient(url, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				try {
					if (result != null) {
						if ("success".equals(result.getString("state"))) {
							contentUrl = result.getJSONObject("content").getString("url");
							if (!StringUtils.isNullOrEmpty(contentUrl)) {
								webview.loadUrl(contentUrl);
								showRetryView(false);
								webview.setVisibility(View.VISIBLE);
							} else {
								showLoadError("访问网络数据异常");
							}
						} else {
							showLoadError(result.getString("message"));
						}
					} else {
						showLoadError("访问网络数据异常");
					}
				} catch (JSONException e) {
					// Also covers a reply that lacks the content object or its url key.
					showLoadError("解析数据异常");
					e.printStackTrace();
				}
			}
		}).execute(params);
	}

	/** Closes the loading dialog and shows the message and the retry view in place of the page. */
	private void showLoadError(String message) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		setLoadErrorMessage(message);
		showRetryView(true);
		webview.setVisibility(View.GONE);
	}

	private void initViews() {
		setView(R.layout.agreement_layout, 3);
		webview = (WebView) findViewById(R.id.common_webview);
		webview.setVisibility(View.GONE);
		showRetryView(false);
		// defaultclient is a field initializer, so it already exists when onCreate reaches this
		// line.
		webview.setWebViewClient(defaultclient);
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
	}

	WebViewClient defaultclient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onRefreshButtonClick() {
		LoadURL();
	}
}
