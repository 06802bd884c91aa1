/*
 * Collects a vehicle fault report: the user picks a fault type with the radio group and writes at
 * least 10 characters of description. The submit button runs both checks, which fill reportType
 * and report, and then submit posts them with the vehicle id from the "vid" extra. Success closes
 * the screen, "faild" shows the server message, and "login" opens the login screen; a successful
 * login result calls submit again with the same stored values.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaultReportInputActivity extends BaseActivity {
    private TextView tv_submit;
    private EditText et_report;
    private RadioGroup rg;
    /**
     * report and reportType are filled by the check methods and read by submit, including the
     * resubmission after login.
     */
    private String vid, report, reportType;
    private static final String fault_report_url = "UserReportFault";
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setView(R.layout.activity_fault_report_input, 1);
        et_report = (EditText) findViewById(R.id.report_text);
        rg = (RadioGroup) findViewById(R.id.fault_type);
        tv_submit = (TextView) findViewById(R.id.summit_fault_report);
        vid = getIntent().getStringExtra("vid");

        dialog = new ProgressDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);

        // Only the submit text view uses this listener, so only its id is handled.
        tv_submit.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.summit_fault_report:
                    // checkFaultType validates the radio type and checkReport validates the text.
                    // Both must pass, and the type is checked first.
                    if (checkFaultType() && checkReport()) {//检查故障类型和故障描述信息是否符合要求
                        submit();//检查合格后提交表单
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Length counts Java chars; "轮胎没气" has 4 and is rejected, while 10 Chinese characters pass.
     */
    private boolean checkReport() {
        boolean valid = false;
        report = et_report.getText().toString();
        if (StringUtils.isNullOrEmpty(report)) {
            toast("请输入故障描述信息");
        } else if (report.length() < 10) {
            toast("请认真填写故障描信息，不能少于10个字");
        } else
            valid = true;
        return valid;
    }

    private boolean checkFaultType() {
        boolean valid;
        int id = rg.getCheckedRadioButtonId();
        // -1 is what RadioGroup returns when no button is checked.
        if (id == -1) {
            toast("请选择故障类型");
            valid = false;
        } else {
            // A checked id other than these two still passes but leaves reportType unchanged.
            if (id == R.id.out_of_battery) {
                reportType = "电池没电";
            } else if (id == R.id.flat_tired) {
                reportType = "轮胎没气";
            }
            valid = true;
        }
        return valid;
    }

    private void submit() {
        // The network check runs before the dialog, so no dialog appears offline.
        if (!NetWorkHelper.isNetworkAvailable(mContext)) {
            toast("没有检测到网络");
            return;
        }
        dialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("FaultType", reportType);
        params.put("VehicleID", vid);
        params.put("Remark", report);

        new AsyncHttpClient(fault_report_url, new AsyncHttpClient.PostRunnable() {

            @Override
            public void run(JSONObject result) {
                // Dismissed first so the dialog closes on every outcome.
                dialog.dismiss();
                if (result != null) {
                    try {
                        String state = result.getString("state");
                        if ("success".equals(state)) {
                            toast("提交成功");
                            // The screen closes only after a successful report.
                            finish();
                        } else if ("faild".equals(state)) {
                            toast(result.getString("message"));
                        } else if ("login".equals(state)) {
                            //该账号已在其他终端登陆，重新登陆账号
                            toast("您的账号已在其他终端登陆，请重新登陆");
                            Intent it = new Intent(mContext, LoginActivity.class);
                            startActivityForResultAndAnima(it, RequestCode_Report_Relogin);
                        }
                    } catch (JSONException e) {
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
     * Request code for the login screen, matched in onActivityResult.
     */
    protected final static int RequestCode_Report_Relogin = 323;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 834 from that login screen triggers the resubmission.
        if (requestCode == RequestCode_Report_Relogin
                && resultCode == 834) {
            submit();//登陆账号成功后从新提交故障信息
        }
    }
}
