/*
 * Keeps at most one ball view on the activity's decor view and tracks whether the menu is open.
 * closeMenu or onFloatBallTrue makes the ball visible again after a tap. hide removes the ball
 * altogether, so a later show builds a new one.
 */
package com.zalbetix.sdk.api.ui.floatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xy.sdk.mysdk.utils.LogUtil;

/** Shows the float ball over the game's window; a tap opens the menu state (ball hidden) and tells the listener. */
public class FloatBallManager {

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    private final Activity mActivity;
    private final FloatBallCfg mBallCfg;
    private final FloatMenuCfg mMenuCfg;
    private OnFloatBallClickListener mListener;
    private ImageView mBall;
    private boolean mMenuOpen;

    public FloatBallManager(Activity activity, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
        mActivity = activity;
        mBallCfg = ballCfg;
        mMenuCfg = menuCfg;
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        mListener = listener;
    }

    public void show() {
        // Returns when a ball already exists, so repeated show calls add only one view; the decor
        // view is cast to FrameLayout.
        if (mBall != null || mActivity.getWindow() == null) {
            return;
        }
        FrameLayout root = (FrameLayout) mActivity.getWindow().getDecorView();
        mBall = new ImageView(mActivity);
        mBall.setImageDrawable(mBallCfg.mIcon);
        mBall.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuOpen = true;
                mBall.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onFloatBallClick();
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBallCfg.mSize, mBallCfg.mSize);
        // LEFT_TOP is the only gravity; offsetY becomes the top margin in pixels.
        if (mBallCfg.mGravity == FloatBallCfg.Gravity.LEFT_TOP) {
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.topMargin = mBallCfg.mOffsetY;
        }
        root.addView(mBall, lp);
        LogUtil.d("FloatBallManager--->show");
    }

    public void hide() {
        if (mBall != null) {
            ViewGroup parent = (ViewGroup) mBall.getParent();
            if (parent != null) {
                parent.removeView(mBall);
            }
            mBall = null;
        }
        // Clears the menu flag even when there is no ball, so a later closeMenu does nothing.
        mMenuOpen = false;
    }

    public void closeMenu() {
        if (mMenuOpen) {
            // Runs only when a tap opened the menu, so calls made with the menu closed change
            // nothing.
            onFloatBallTrue();
        }
    }

    public void onFloatBallTrue() {
        mMenuOpen = false;
        // After hide the ball is null and stays gone until show is called again.
        if (mBall != null) {
            mBall.setVisibility(View.VISIBLE);
        }
    }
}
