/*
 * Process-wide holder of one application context, which GASDKLog reads to decide whether gated
 * logging can be on; getContext gives null until init has run.
 */
package com.calrivik.log.manager;

import android.content.Context;

/**
 * Holds the application context that GASDKLog needs to decide whether logging is on.
 */
public class GASDKManager {
    private static class Holder {
        /**
         * Built once, on the first getInstance call, when the JVM initialises Holder.
         */
        private static final GASDKManager ins = new GASDKManager();
    }

    public static GASDKManager getInstance() {
        return Holder.ins;
    }

    private Context context;

    private GASDKManager() {
    }

    /**
     * Only the first context is kept, and later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return context;
    }
}
