/*
 * Loads an article chosen by the "showtype" intent extra and shows its text, using the same extra
 * as the header title. loadData sends that extra as Mark to GetArticle; on success content.text
 * fills tv_content, while a failure state, a null result or a parse error dismisses the dialog and
 * shows the retry view with a message. Any click reaching onClick closes the activity.
 */
package com.cylavan.banma.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XieYiActivity extends BaseActivity {
	private TextView tv_content;

	private String showtype;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before content is set, so this precedes setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.activity_xieyi, 1);
		setHeaderBar(getIntent().getStringExtra("showtype"));
		tv_content = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.iv_back).setOnClickListener(this);
		showtype = getIntent().getStringExtra("showtype");
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		loadData();
	}

	private void loadData() {
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("Mark", showtype);

		new AsyncHttpClient("GetArticle", new AsyncHttpClient.PostRunnable() {
			private String content;

			@Override
			public void run(JSONObject result) {
				try {
					if (result != null) {
						dialog.dismiss();
						if ("success".equals(result.getString("state"))) {
							content = result.getJSONObject("content")
									.getString("text");
							tv_content.setText(content);
						} else {
							// On a non-success state the server's own message is shown.
							setLoadErrorMessage(result.getString("message"));
							showRetryView(true);
						}
					} else {
						dialog.dismiss();
						setLoadErrorMessage("访问网络数据异常");
						showRetryView(true);
					}
				} catch (JSONException e) {
					dialog.dismiss();
					setLoadErrorMessage("解析数据异常");
					showRetryView(true);
					e.printStackTrace();
				}

			}
		}).execute(params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Whichever view was clicked, the activity finishes after the base handling.
		finish();
	}
}
