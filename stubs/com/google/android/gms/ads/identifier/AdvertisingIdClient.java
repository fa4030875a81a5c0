package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' advertising ID client, an ad service that is not rebuilt here
 * and stays out of the library's jar. It answers as a device without Play services does, with an
 * IOException, unless a test has set an ID with setIdForTest.
 */
public class AdvertisingIdClient {
    private static String sTestId;

    public static void setIdForTest(String id) {
        sTestId = id;
    }

    /**
     * Never checks the thread, unlike Play services, which throws IllegalStateException when this
     * is called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (sTestId == null) {
            throw new IOException("Google Play services is not available");
        }
        return new Info(sTestId);
    }

    public static final class Info {
        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
