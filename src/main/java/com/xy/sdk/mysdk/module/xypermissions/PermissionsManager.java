/*
 * Drives the permission flow that gates SDK initialization: it asks for phone-state and
 * external-storage access, checks whether all three permissions are held, and calls the game API's
 * handleInitFlow after a grant, a denial, a return from settings, or when the denial cool-down has
 * not yet passed. The host activity must forward onRequestPermissionsResult and onActivityResult
 * here. The first is routed through XYPermissions with this object as the callbacks. The isForce
 * init parameter decides whether a denial is asked again up to five times and whether init may run
 * more than once.
 */
package com.xy.sdk.mysdk.module.xypermissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.xy.sdk.mysdk.api.BaseXYGameApi;
import com.xy.sdk.mysdk.model.init.InitParams;
import com.xy.sdk.mysdk.model.init.SDKDataConfig;
import com.xy.sdk.mysdk.module.views.SDKConfirmDialog;
import com.xy.sdk.mysdk.utils.LogUtil;
import com.xy.sdk.mysdk.utils.ReflectEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理,包括初始化sdk所需要的权限
 */
public class PermissionsManager implements XYPermissions.PermissionCallbacks{
    /**
     * Request code matched in onActivityResult for the return from settings; the two codes below
     * appear only in the AfterPermissionGranted annotations, while every request made here uses
     * 100.
     */
    private static final int PER_SETTING = 3003;
    private static final int PER_READ_PHONE_STATE = 2457;
    private static final int PER_WRITE_EXTERNAL_STORAGE = 2730;

    public SDKConfirmDialog mDialog;
    public Activity mActivity;
    public BaseXYGameApi mMsdkManager;
    public InitParams mInitParams;

    /**
     * Counts re-requests after denial in force mode; reset to 0 when a single-permission method
     * finds its permission already held.
     */
    public int requestCount = 0;

    /**
     * Static, so shared by every instance; each flag allows a single handleInitFlow call on its
     * own non-force path.
     */
    protected static boolean firstSettingsReturn = true;
    protected static boolean firstGrant = true;
    public AlertDialog dlg;

    public PermissionsManager(BaseXYGameApi msdkManager, Activity activity, InitParams initParams){
        this.mMsdkManager = msdkManager;
        this.mActivity = activity;
        this.mInitParams = initParams;
    }

    @AfterPermissionGranted(PER_READ_PHONE_STATE)
    private void requestReadPhoneStatePer(){
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (XYPermissions.hasPermissions(this.mActivity, perms)) {
            requestCount = 0;
        } else {
            String[] requestPerms = {
                    Manifest.permission.READ_PHONE_STATE
            };
            // Runtime requests exist only from API 23; older devices grant at install time, so
            // nothing is asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mActivity.requestPermissions(requestPerms, 100);
            }
        }
    }

    @AfterPermissionGranted(PER_WRITE_EXTERNAL_STORAGE)
    private void requestWriteExternalStoragePer(){
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (XYPermissions.hasPermissions(this.mActivity, perms)) {
            requestCount = 0;
        } else {
            String[] requestPerms = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mActivity.requestPermissions(requestPerms, 100);
            }
        }
    }

    private void requestNewPermissions(){
        // Incremented before asking, so after the fifth re-request requestCount is 5 and the next
        // denial falls through to init.
        requestCount = requestCount + 1;
        LogUtil.d("requestNewPermissions-----");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 100);
        }
    }


    public boolean hasPermissions(){
        String[] requiredPerms = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        List<String> needPermissions = new ArrayList<>();

        // Collects each permission not granted; the result is true only when none of the three is
        // missing.
        for(String s:requiredPerms){
            int per = ContextCompat.checkSelfPermission(mActivity, s);
            if (per!=PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(s);
            }
        }

        return needPermissions.isEmpty();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PER_SETTING:
                // In force mode, init runs on every return from settings while all permissions are
                // held, not just the first.
                if(mInitParams.getIsForce().equals("1")){
                    if (hasPermissions()) {
                        Log.i("jill","权限跳转完成3");
                        //权限修改完成
                        mMsdkManager.handleInitFlow();
                    }
                }else{
                    // firstSettingsReturn is static, so this path starts init at most once per
                    // loaded class, even across instances. It is separate from the flag used in
                    // onPermissionsGranted.
                    if (hasPermissions() && firstSettingsReturn) {
                        //权限修改完成
                        mMsdkManager.handleInitFlow();
                        Log.i("jill","权限跳转完成");
                        firstSettingsReturn = false;
                    }
                }


                break;
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Acts only while at least one of the three permissions is still missing.
        if(!hasPermissions()){
            //在强制进入游戏的情况下 拒绝后会提示5次
            if (mInitParams.getIsForce().equals("1") && requestCount<5) {
                //提示
                requestNewPermissions();
            }else{
                //直接进入游戏
                Log.i("jill","拒绝授权可进入游戏 --- "+System.currentTimeMillis());
                //记录拒绝权限的时间
                SDKDataConfig.putTM(mActivity,System.currentTimeMillis());
                // The stored time starts the 30-minute cool-down that requestPermission checks.
                mMsdkManager.handleInitFlow();
            }

        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Same split as the settings return: force mode starts init whenever all permissions are
        // held, otherwise firstGrant allows it once.
        if(mInitParams.getIsForce().equals("1")){
            if (hasPermissions()) {
                Log.i("jill","权限跳转完成4");
                //权限修改完成
                mMsdkManager.handleInitFlow();
            }
        }else{
            if (hasPermissions() && firstGrant) {
                //权限修改完成
                mMsdkManager.handleInitFlow();
                Log.i("jill","权限跳转完成2");
                firstGrant = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //调用源Activity上的onRequestPermissionResult 并且获取回调
        XYPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Permission callbacks run first, then the same result is passed by reflection to the
        // activity.
        ReflectEvent.invokeEventOnRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }


    //请求权限 如果上次拒绝已超过30分钟才再次请求
    public void requestPermission(){
        LogUtil.d("-------------requestPermission---------------");
        // runOnUiThread runs the work at once when already on the UI thread, otherwise it posts
        // it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("tm: "+SDKDataConfig.getTM(mActivity));
                long tm = SDKDataConfig.getTM(mActivity);
                //判断设置的时间差了多长时间
                if(System.currentTimeMillis()>(tm+30*60*1000)){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mActivity.requestPermissions(new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 100);
                    }
                }else{
                    LogUtil.d("-----间隔时间没到------");
                    mMsdkManager.handleInitFlow();
                }

            }
        });

    }

    public void requestFirst(){
        LogUtil.d("-------------requestFirst---------------");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 100);
        }
        // Set right after the asynchronous request is issued, before the user answers, so it marks
        // that the request was made, not its outcome.
        SDKDataConfig.putFirst(mActivity,true);
    }
}
