package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK's ID supplier: see MdidSdkHelper.
 */
public interface IdSupplier {
    /**
     * Declares only getOAID, unlike the MSA SDK's IdSupplier, which also has getVAID and getAAID.
     */
    String getOAID();
}
