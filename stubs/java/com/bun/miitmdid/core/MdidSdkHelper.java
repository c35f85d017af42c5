package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Plain stand-in for the phone maker's device-id service. Its certificate is that service's
 * licence check, and this stand-in accepts no certificate, so InitSdk always answers 1008616
 * (certificate not initialised) and never calls the listener.
 */
public class MdidSdkHelper {

    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return 1008616;
    }
}
