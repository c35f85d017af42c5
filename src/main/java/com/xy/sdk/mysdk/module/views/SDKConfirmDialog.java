package com.xy.sdk.mysdk.module.views;

import android.app.Dialog;
import android.content.Context;

/** The SDK's confirm dialog type. */
public class SDKConfirmDialog extends Dialog {

    public SDKConfirmDialog(Context context) {
        super(context);
    }
}
