/*
 * Fetches one piece of server text and shows it in a single text view. The "showtype" intent extra
 * serves as both the header title and the "Mark" parameter of the "GetArticle" request. A blocking
 * progress dialog stays up while the request runs. The callback dismisses it and then either shows
 * the returned text or puts up an error message with the retry view.
 */
package com.cylavan.banma.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本内容展示页面
 */
public class TextActivity extends BaseActivity {

    private TextView tv_content;
    private ProgressDialog dialog;
    /**
     * Read once in onCreate. It is null if the intent carries no "showtype" extra, and that null
     * is then used for the title and the request parameter.
     */
    private String showtype;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_textcontent, 1);
        tv_content = (TextView) findViewById(R.id.tv_content);

        showtype = getIntent().getStringExtra("showtype");
        setHeaderBar(showtype);
        dialog = new ProgressDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        // Must come last in onCreate, because loadData shows the dialog and its callback writes
        // into tv_content, so both must already exist.
        loadData();
    }

    private void loadData()
    {
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Mark", showtype);

        // The callback gets the parsed JSON, or null when no usable response arrived. Each of its
        // three paths dismisses the dialog first, so the screen is never left blocked.
        new AsyncHttpClient("GetArticle", new AsyncHttpClient.PostRunnable()
        {
            private String content;

            @Override
            public void run(JSONObject result)
            {
                try
                {
                    if(result != null)
                    {
                        dialog.dismiss();
                        String state = result.getString("state");
                        if("success".equals(state))
                        {
                            // Expects content.text in the reply. If either key is missing, a
                            // JSONException is thrown and handled by the parse-error branch below.
                            content = result.getJSONObject("content").getString("text");
                            tv_content.setText(content);
                        }
                        else
                        {
                            setLoadErrorMessage(result.getString("message"));
                            showRetryView(true);
                        }
                    }
                    else
                    {
                        dialog.dismiss();
                        setLoadErrorMessage("访问网络数据异常");
                        showRetryView(true);
                    }
                }
                catch (JSONException e)
                {
                    dialog.dismiss();
                    setLoadErrorMessage("解析数据异常");
                    showRetryView(true);
                    e.printStackTrace();
                }
            }
        }).execute(params);
    }
}
