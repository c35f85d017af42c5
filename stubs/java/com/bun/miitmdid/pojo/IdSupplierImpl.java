package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

/** Stand-in for the id-service's empty result: nothing supported, empty ids. */
public class IdSupplierImpl implements IdSupplier {
    public boolean isSupported() { return false; }

    public boolean isLimited() { return false; }

    public String getOAID() { return ""; }

    public String getVAID() { return ""; }

    public String getAAID() { return ""; }
}
