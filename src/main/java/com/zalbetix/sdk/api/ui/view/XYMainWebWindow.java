/*
 * Shows a web page in a full-screen, untitled Dialog over the activity, with a close label above a
 * WebView that fills the remaining height. show() builds everything and loads the URL. dismiss()
 * takes the dialog and WebView down, clears both fields and tells onWebControl to bring the float
 * ball back. Links with a non-http(s) scheme and the page's bridge calls are passed to
 * onWebControl on the main thread. mDialog doubles as the open flag, so show() acts only while it
 * is null and dismiss() only while it is set.
 */
package com.zalbetix.sdk.api.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.sdk.mysdk.utils.LogUtil;
import com.zalbetix.sdk.api.utils.DeviceUtils;
import com.zalbetix.sdk.api.utils.MenuUtil;

/** Full-screen personal-centre web window; its page reaches the SDK through the "XYSDK" JavaScript object. */
public class XYMainWebWindow {

    public interface onWebControl {
        void showSwitchAccount();

        void onFloatBallTrue();

        boolean openUrl(String url, boolean isRefresh);
    }

    private final Activity mActivity;
    private final onWebControl mControl;
    private Dialog mDialog;
    private WebView mWebView;

    public XYMainWebWindow(Activity activity, onWebControl control) {
        mActivity = activity;
        mControl = control;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void show(String url) {
        // A second show() while a window is open is ignored, as is one on a finishing activity, so
        // the open page is kept.
        if (mDialog != null || mActivity.isFinishing()) {
            return;
        }
        LogUtil.d("XYMainWebWindow--->" + url);
        mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
            @Override
            @SuppressWarnings("deprecation")
            public void onBackPressed() {
                // Back first walks the page history and closes the window only when there is none.
                // Closing goes through dismiss() so the fields are cleared and the float ball
                // returns; overriding back also keeps the Dialog from cancelling itself behind the
                // fields.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    XYMainWebWindow.this.dismiss();
                }
            }
        };
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 12 dp converted for this display is used as the close label's padding on all four sides;
        // at density 2.0 that is 24 px.
        int pad = DeviceUtils.dipToPx(mActivity.getResources(), 12);
        TextView close = new TextView(mActivity);
        close.setText("关闭");
        close.setTextSize(16);
        close.setTextColor(Color.parseColor("#333333"));
        close.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mWebView = new WebView(mActivity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, final String link) {
                // Returning false lets the WebView load http and https links itself. Any other
                // scheme is not loaded but posted to onWebControl.openUrl, and returning true
                // keeps the WebView on its page.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mControl.openUrl(link, false);
                    }
                });
                return true;
            }
        });
        // Page scripts reach the bridge under the name XYSDK, and only its @JavascriptInterface
        // methods are callable.
        mWebView.addJavascriptInterface(new XYJsBridge(), "XYSDK");
        // Height 0 with weight 1 gives the WebView all the vertical space the close label leaves.
        root.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The immersive flags are written into lp and take effect, together with the full
            // width and height, in the single setAttributes call.
            MenuUtil.hideBottomUIMenu(mActivity, lp);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // Loading starts before the dialog is shown; this WebView and Dialog work must run on the
        // main thread.
        mWebView.loadUrl(url);
        mDialog.show();
    }

    /** Closes the window (once) and brings the float ball back. */
    public void dismiss() {
        // The null check turns a second call into a no-op. The close label, back and the bridge
        // can then all call dismiss() without destroying the WebView twice or telling
        // onFloatBallTrue twice.
        if (mDialog == null) {
            return;
        }
        mDialog.dismiss();
        // Clearing mDialog lets a later show() build a fresh window; the WebView is destroyed only
        // after the dialog has been dismissed.
        mDialog = null;
        mWebView.destroy();
        mWebView = null;
        mControl.onFloatBallTrue();
    }

    /** The "XYSDK" object of the page; its calls arrive on a background thread and run on the main thread. */
    public class XYJsBridge {

        @JavascriptInterface
        public void switchAccount() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the window is open, dismiss() tells onFloatBallTrue first, so the
                    // window is already gone when showSwitchAccount runs.
                    dismiss();
                    mControl.showSwitchAccount();
                }
            });
        }

        @JavascriptInterface
        public void showBall() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike switchAccount, this leaves the window open and only restores the
                    // float ball.
                    mControl.onFloatBallTrue();
                }
            });
        }

        @JavascriptInterface
        public void openUrl(final String url) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Takes the same route as a non-http link in shouldOverrideUrlLoading, openUrl
                    // with isRefresh false; its boolean result is not used.
                    mControl.openUrl(url, false);
                }
            });
        }
    }
}
