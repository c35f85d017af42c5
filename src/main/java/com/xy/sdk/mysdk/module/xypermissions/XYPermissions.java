/*
 * Splits a permission result into granted and denied lists and hands them to each receiver that
 * implements PermissionCallbacks. When nothing was denied, it also runs the receiver's annotated
 * no-argument methods. hasPermissions is the check before requesting; onRequestPermissionsResult
 * is the hand-off after the system answers.
 */
package com.xy.sdk.mysdk.module.xypermissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.xy.sdk.mysdk.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper: sorts a request's results for its callbacks and, once all are
 * granted, runs the receivers' methods marked with @AfterPermissionGranted of that request code.
 */
public class XYPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * True for an empty list; otherwise false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Walks permissions by index, so grantResults must be at least as long.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                // Empty lists are not reported, so a receiver may get the granted call, the denied
                // call, both or neither.
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Receivers need not implement PermissionCallbacks for this step; an empty result,
            // where nothing is denied, also triggers the annotated methods.
            if (denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // getDeclaredMethods covers only the receiver's own class, not inherited methods; private
        // ones are reached through setAccessible, and a failing method is logged without stopping
        // the others.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
            if (ann != null && ann.value() == requestCode && method.getParameterTypes().length == 0) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    LogUtil.w("XYPermissions--->" + method.getName() + " 调用失败: " + e);
                }
            }
        }
    }
}
