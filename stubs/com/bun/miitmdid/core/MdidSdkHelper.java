package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the MSA OAID SDK, an ad-identifier service that is not rebuilt here and stays out of
 * the library's jar. It answers the listener as a device without OAID support does, unless a test
 * has set an OAID with setOaidForTest, or made it never answer with setSilentForTest.
 */
public class MdidSdkHelper {
    private static String sTestOaid;
    private static boolean sSilent;

    public static void setSilentForTest(boolean silent) {
        sSilent = silent;
    }

    public static void setOaidForTest(String oaid) {
        sTestOaid = oaid;
    }

    /**
     * Always returns 0, unlike the MSA SDK, whose InitSdk returns an error code when initialising
     * fails.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (sSilent) {
            return 0;
        }
        final String oaid = sTestOaid;
        listener.OnSupport(oaid != null, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
