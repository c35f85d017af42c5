/*
 * Builds one AlertDialog in the constructor from a MsgDialogModel and sends both buttons through a
 * single listener, which tells them apart by the which code. show() can be called later and does
 * nothing once the activity is finishing.
 */
package com.zalbetix.sdk.api.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/** A message dialog whose left (negative) and right (positive) buttons report to OnClickButton. */
public class MsgDialog {

    public interface OnClickButton {
        void leftClick(View v);

        void rightClick(View v);
    }

    private final Activity mActivity;
    private final AlertDialog mDialog;

    public MsgDialog(Activity activity, MsgDialogModel model, final OnClickButton onClick) {
        mActivity = activity;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onClick == null) {
                    return;
                }
                // mDialog is set in the constructor before any click can arrive, so the pressed
                // button can be looked up here. Any which other than BUTTON_NEGATIVE, here only
                // the positive button, goes to rightClick.
                View button = mDialog.getButton(which);
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    onClick.leftClick(button);
                } else {
                    onClick.rightClick(button);
                }
            }
        };
        // Cancelling, for instance with back, is allowed only when both labels are empty. With
        // either button present, the dialog stays until a button is pressed.
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(model.getTitle())
                .setMessage(model.getMessage())
                .setNegativeButton(model.getLeftButton(), listener)
                .setPositiveButton(model.getRightButton(), listener)
                .setCancelable(TextUtils.isEmpty(model.getLeftButton()) && TextUtils.isEmpty(model.getRightButton()))
                .create();
    }

    public void show() {
        // Showing is skipped on a finishing activity, and then no button callback can fire.
        if (!mActivity.isFinishing()) {
            mDialog.show();
        }
    }
}
