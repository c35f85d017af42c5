/*
 * Shows a non-cancelable agreement dialog whose two buttons each report the player's choice once
 * through privacyDialogCallBack; what happens next is left to the caller.
 */
package com.xy.sdk.mysdk.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.xy.sdk.mysdk.model.init.InitParams;

/** The privacy agreement shown before the SDK asks for permissions. */
public class PrivatyUtil {

    public interface privacyDialogCallBack {
        /** true when the player agreed, false when declined. */
        void requirePermission(boolean isGranted);
    }

    public static void privacyDialog(Context context, InitParams params, final privacyDialogCallBack callBack) {
        // Because the dialog can't be cancelled, back presses and outside taps don't close it, so
        // the callback fires only from a button, and AlertDialog dismisses itself after either
        // one.
        new AlertDialog.Builder(context)
                .setTitle("用户协议与隐私政策")
                .setMessage("欢迎进入游戏！为了给您提供账号登录、充值和防沉迷等服务，我们需要获取设备信息和存储权限。"
                        + "请您阅读并同意《用户协议》与《隐私政策》后开始游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.requirePermission(true);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.requirePermission(false);
                    }
                })
                .show();
    }
}
