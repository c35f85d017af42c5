/*
 * Loads the pay URL from the PARAM_URL extra into a WebView and waits for the user to press done
 * or cancel. Done asks the server about the order named in the URL's m_order_no parameter and
 * turns the reply into a code and message. Cancel, back and an empty URL end at once. Every exit
 * in this class goes through finishPay, so the caller gets result 33 with both extras, the code
 * being 200, 201, 202, 203 or a server's own non-200 code.
 */
package com.zalbetix.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xy.sdk.http.api.HttpManager;
import com.xy.sdk.http.api.ResponseData;
import com.xy.sdk.http.api.client.OpenCallBack;
import com.xy.sdk.mysdk.utils.LogUtil;
import com.zalbetix.sdk.api.utils.JJUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the pay page and ends with result 33 carrying ACTIVITY_SEND_CODE and ACTIVITY_SEND_MSG. */
public class XYPayActivity extends Activity {

    public static final String PARAM_URL = "PARAM_URL";
    /**
     * Stays empty when the URL has no m_order_no, and that empty value is then what the query
     * sends.
     */
    private String mOrderNo = "";

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(PARAM_URL);
        // Checked before setContentView, so an empty or missing URL ends with 203 without ever
        // showing the layout.
        if (TextUtils.isEmpty(url)) {
            finishPay(203, "支付地址错误");
            return;
        }
        setContentView(JJUtils.getLayoutResId(this, "xy_activity_pay"));
        String orderNo = Uri.parse(url).getQueryParameter("m_order_no");
        if (orderNo != null) {
            mOrderNo = orderNo;
        }
        LogUtil.d("XYPayActivity--->" + url);
        WebView web = findViewById(JJUtils.getIDResId(this, "xy_pay_web"));
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
        final TextView msg = findViewById(JJUtils.getIDResId(this, "xy_pay_msg"));
        findViewById(JJUtils.getIDResId(this, "xy_btn_pay_done")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is never re-enabled, because every branch of the callback below calls
                // finishPay, which finishes the activity.
                v.setEnabled(false);
                msg.setText("正在查询支付结果...");
                new HttpManager(XYPayActivity.this).payQueryReauest(mOrderNo, new OpenCallBack() {
                    @Override
                    public void onSuccess(ResponseData data) {
                        // A non-200 reply hands the server's own code and message straight to the
                        // caller.
                        if (data.getCode() != 200) {
                            finishPay(data.getCode(), data.getMsg());
                            return;
                        }
                        boolean paid = false;
                        try {
                            // Only data that parses as a JSON object whose paid field reads as
                            // true counts as paid. Null data and a missing paid field give 201,
                            // and so does unparsable text, after a warning log.
                            paid = data.getData() != null && new JSONObject(data.getData()).optBoolean("paid");
                        } catch (JSONException e) {
                            LogUtil.w("XYPayActivity--->" + e.getMessage());
                        }
                        if (paid) {
                            finishPay(200, "支付成功");
                        } else {
                            finishPay(201, "订单未支付");
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        finishPay(203, message);
                    }
                });
            }
        });
        findViewById(JJUtils.getIDResId(this, "xy_btn_pay_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPay(202, "支付已取消");
            }
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Back reports 202 exactly like the cancel button, instead of the activity's default
        // cancelled result.
        finishPay(202, "支付已取消");
    }

    private void finishPay(int code, String msg) {
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_SEND_CODE", code);
        // A null message becomes an empty string, so ACTIVITY_SEND_MSG always holds a string.
        intent.putExtra("ACTIVITY_SEND_MSG", msg == null ? "" : msg);
        setResult(33, intent);
        finish();
    }
}
