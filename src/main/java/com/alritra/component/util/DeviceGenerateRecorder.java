/*
 * Collects diagnostics about how a device ID was produced: timing and outcome of the GAID and OAID
 * lookups, the OAID retry count and reasons, any rejected OAID value, and the chosen generation
 * type. Callers mark each lookup's start and end around the work, then getJsonStr turns everything
 * into one JSON string. Times come from SystemClock.elapsedRealtime, so durations are in
 * milliseconds and unaffected by wall-clock changes.
 */
package com.alritra.component.util;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGenerateRecorder {
    public static final int S_DVID_GENERATE_BY_IMEI = 0;
    public static final int S_DVID_GENERATE_BY_GAID = 1;
    public static final int S_DVID_GENERATE_BY_OAID = 2;
    public static final int S_DVID_GENERATE_BY_LOCAL_UUID = 3;

    public static final int S_GET_OAID_TIMEOUT = 1;
    public static final int S_GET_OAID_FAIL = 2;

    private static final int S_GENERATE_START_TIME_INDEX = 0;
    private static final int S_GENERATE_END_TIME_INDEX = 1;

    /**
     * Lookup states: INIT until a start is marked, LOADING after the start, then LOADED or TIMEOUT
     * depending on the flag passed to the matching end call.
     */
    private static final int S_STATUS_INIT = 0;
    private static final int S_STATUS_LOADING = 1;
    private static final int S_STATUS_LOADED = 2;
    private static final int S_STATUS_TIMEOUT = 3;

    /**
     * Each array has two slots, start time then end time, indexed by the constants above; both
     * stay 0 until marked.
     */
    private final long[] mGaidGenerateTimeArray;
    private final long[] mOaidGenerateTimeArray;
    private int mGaidGenerateStatus;
    private int mOaidGenerateStatus;

    private boolean mGAIDAvailable;
    private int mDeviceIDGenerateType;
    private int mOaidRetryCount;
    private String mOaidRetryReason;
    private String mOaidInvalidValue;

    public DeviceGenerateRecorder() {
        mGaidGenerateTimeArray = new long[2];
        mOaidGenerateTimeArray = new long[2];
        mGaidGenerateStatus = S_STATUS_INIT;
        mOaidGenerateStatus = S_STATUS_INIT;
        mGAIDAvailable = false;
        // -1 means no S_DVID_GENERATE_BY_* type has been recorded yet.
        mDeviceIDGenerateType = -1;
        mOaidRetryCount = 0;
        mOaidRetryReason = "";
        mOaidInvalidValue = "";
    }

    public void markGetGAIDStart() {
        mGaidGenerateTimeArray[S_GENERATE_START_TIME_INDEX] = SystemClock.elapsedRealtime();
        mGaidGenerateStatus = S_STATUS_LOADING;
    }

    public void markGetGAIDEnd(boolean isTimeout) {
        mGaidGenerateTimeArray[S_GENERATE_END_TIME_INDEX] = SystemClock.elapsedRealtime();
        if (isTimeout) {
            mGaidGenerateStatus = S_STATUS_TIMEOUT;
        } else {
            mGaidGenerateStatus = S_STATUS_LOADED;
        }
    }

    public void markGetOAIDStart() {
        mOaidGenerateTimeArray[S_GENERATE_START_TIME_INDEX] = SystemClock.elapsedRealtime();
        mOaidGenerateStatus = S_STATUS_LOADING;
    }

    public void markGetOAIDEnd(boolean isTimeout) {
        mOaidGenerateTimeArray[S_GENERATE_END_TIME_INDEX] = SystemClock.elapsedRealtime();
        if (isTimeout) {
            mOaidGenerateStatus = S_STATUS_TIMEOUT;
        } else {
            mOaidGenerateStatus = S_STATUS_LOADED;
        }
    }

    public void markDvidGenerateType(int type) {
        mDeviceIDGenerateType = type;
    }

    public void markGAIDAvailable() {
        mGAIDAvailable = true;
    }

    /**
     * End minus start, e.g. start 1000 and end 1350 give 350 ms. With neither marked the result is
     * 0; with only the start marked it is the negative start value, since the end slot is still 0.
     */
    private long calculateTimeArrayDuration(long[] timeArray) {
        return timeArray[S_GENERATE_END_TIME_INDEX] - timeArray[S_GENERATE_START_TIME_INDEX];
    }

    public void markGetInvalidOaid(String invalidID) {
        mOaidInvalidValue = invalidID;
    }

    public void markOaidRetryCountPlus() {
        mOaidRetryCount++;
    }

    /**
     * Appends rather than replaces, each reason followed by a comma: "timeout" then "fail" yield
     * "timeout,fail,".
     */
    public void markOaidRetryReason(String reason) {
        mOaidRetryReason += reason + ",";
    }

    /**
     * These key names are what readers of this JSON see, so renaming one changes the output. If a
     * put throws, the exception is printed and the string holds only the keys added before it.
     */
    public String getJsonStr() {
        JSONObject deviceGenerateJson = new JSONObject();
        try {
            deviceGenerateJson.put("oaid_duration", calculateTimeArrayDuration(mOaidGenerateTimeArray));
            deviceGenerateJson.put("oaid_status", mOaidGenerateStatus);
            deviceGenerateJson.put("oaid_retry_count", mOaidRetryCount);
            deviceGenerateJson.put("oaid_retry_reason", mOaidRetryReason);
            deviceGenerateJson.put("oaid_invalied_value", mOaidInvalidValue);

            deviceGenerateJson.put("gaid_available", mGAIDAvailable);
            deviceGenerateJson.put("gaid_duration", calculateTimeArrayDuration(mGaidGenerateTimeArray));
            deviceGenerateJson.put("gaid_status", mGaidGenerateStatus);

            deviceGenerateJson.put("dvid_generate_type", mDeviceIDGenerateType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceGenerateJson.toString();
    }
}
