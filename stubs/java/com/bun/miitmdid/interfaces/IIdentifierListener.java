package com.bun.miitmdid.interfaces;

/** Stand-in for the phone maker's id-service callback. */
public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
