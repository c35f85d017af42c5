package com.bun.miitmdid.interfaces;

/** Stand-in for the phone maker's id-service result. */
public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
