/*
 * Builds the anti-addiction notice from a layout and view ids looked up by name in the app's
 * package. It fills in the title and message, then shows either the two-button row or the
 * one-button row. The two chained setters are meant to be called after construction. One click
 * listener serves every button, so that listener has to tell the buttons apart by view.
 */
package com.xy.sdk.mysdk.module.fatigue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.xy.sdk.mysdk.privacy.ResUtil;

/**
 * The anti-addiction notice: with isRealName the buttons tv_dialog_no and tv_dialog_ok, otherwise
 * the single tv_dialog_queding.
 */
public class FatigueDialog extends Dialog {

    private final TextView noView, okView, quedingView;

    public FatigueDialog(Context context, boolean isRealName, String msg, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside taps don't dismiss it; only the buttons'
        // listener can.
        setCancelable(false);
        setContentView(context.getResources().getIdentifier("xy_dialog_fatigue", "layout", context.getPackageName()));
        ((TextView) findViewById(ResUtil.getIdResId(context, "tv_dialog_title"))).setText(title);
        ((TextView) findViewById(ResUtil.getIdResId(context, "tv_dialog_msg"))).setText(msg);
        noView = findViewById(ResUtil.getIdResId(context, "tv_dialog_no"));
        okView = findViewById(ResUtil.getIdResId(context, "tv_dialog_ok"));
        quedingView = findViewById(ResUtil.getIdResId(context, "tv_dialog_queding"));
        noView.setVisibility(isRealName ? View.VISIBLE : View.GONE);
        okView.setVisibility(isRealName ? View.VISIBLE : View.GONE);
        quedingView.setVisibility(isRealName ? View.GONE : View.VISIBLE);
    }

    /**
     * Only relabels the two-button row; when isRealName is false those views are hidden, so the
     * new text is never seen.
     */
    public FatigueDialog setBtName(String no, String ok) {
        noView.setText(no);
        okView.setText(ok);
        return this;
    }

    public FatigueDialog setOnClickListener(View.OnClickListener listener) {
        noView.setOnClickListener(listener);
        okView.setOnClickListener(listener);
        quedingView.setOnClickListener(listener);
        return this;
    }
}
