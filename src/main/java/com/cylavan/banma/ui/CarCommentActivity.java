/*
 * Lets the user post a text comment on the vehicle whose id arrives in the "vid" extra. The
 * header's right button rejects empty text, then setComment posts the vehicle id, the stored
 * nickname and the text. Success shows the server message and closes the screen; "faild" only
 * shows the message. A "login" state opens the login screen, and when it returns the success code
 * the same text is submitted again.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CarCommentActivity extends BaseActivity {

    /**
     * Read once from the "vid" extra and sent unchanged with every submission.
     */
    private String VehicleID;
    private EditText et_comment;
    private static final String URL_COMMENT = "AddVehicleComments";
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.car_comment, 1);
        setHeaderBar("评论", "发布");
        fetchIntent();
        initView();
    }

    private void fetchIntent() {
        VehicleID = getIntent().getStringExtra("vid");
    }

    private void initView() {
        et_comment = (EditText) findViewById(R.id.et_comment);
        dialog = new ProgressDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Kept in a field so a resubmission after login sends the text typed before the login screen
     * opened.
     */
    private String content;

    @Override
    protected void onHeaderRightButton1Click() {
        //提交评论
        content = et_comment.getText().toString();
        if (StringUtils.isNullOrEmpty(content)) {
            toast("评论内容不能为空！");
            return;
        }
        setComment();
    }

    private void setComment() {
        // The dialog is dismissed first in the callback, whatever the answer is.
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("VehicleID", VehicleID);
        params.put("UserNickName", SPF.getNickname());
        params.put("Content", content);
        new AsyncHttpClient(URL_COMMENT,
                new AsyncHttpClient.PostRunnable() {
                    @Override
                    public void run(JSONObject result) {
                        dialog.dismiss();
                        if (result != null) {
                            try {
                                String state = result.getString("state");
                                if (state.equals("success")) {
                                    toast(result.getString("message"));
                                    // The screen closes only after a successful post.
                                    finish();
                                } else if ("faild".equals(state)) {
                                    toast(result.getString("message"));
                                } else if ("login".equals(state)) {
                                    //该账号已在其他终端登陆，重新登陆账号
                                    toast("您的账号已在其他终端登陆，请重新登陆");
                                    Intent it = new Intent(mContext,
                                            LoginActivity.class);
                                    startActivityForResultAndAnima(it,
                                            RequestCode_AddComment_login);
                                }
                            } catch (Exception e) {
                                toast("解析数据异常");
                                e.printStackTrace();
                            }
                        } else {
                            toast("网络数据异常");
                        }
                    }
                }).execute(params);
    }

    /**
     * Paired with ResultCode_AddComment_login_success in onActivityResult to decide when to
     * resubmit.
     */
    private int RequestCode_AddComment_login = 833;
    private int ResultCode_AddComment_login_success = 834;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match; a cancelled or different login result leaves the comment unsent.
        if (requestCode == RequestCode_AddComment_login
                && resultCode == ResultCode_AddComment_login_success) {
            //登陆账号成功后从新提交评论
            setComment();
        }
    }
}
