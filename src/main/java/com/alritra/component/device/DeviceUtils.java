/*
 * Collects device, app and network facts from Android system services and settings, and picks one
 * device ID for the SDK. getDeviceId tries four sources in order: the IMEI, the GAID, the OAID,
 * then a UUID kept in SharedPreferences. It stops at the first source that yields a usable ID and
 * records in a DeviceGenerateRecorder how each lookup went. That record is built privately during
 * the call and only then swapped into mRecorder, which getDeviceMetaValue reads. The GAID and OAID
 * lookups wait with time limits, so getDeviceId can block for several seconds.
 */
package com.alritra.component.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alritra.component.listener.UniqueIdListener;
import com.alritra.component.util.DeviceGenerateRecorder;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.calrivik.log.utils.GASDKLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads device facts from the system and derives the device ID from the IMEI, GAID, OAID or a
 * local UUID, the first that is available.
 * */
public class DeviceUtils {
    private static final String PREFS_NAME = "gasdk_device";
    private static final String KEY_LOCAL_UUID = "local_uuid";
    /**
     * Both waits are bounded: at most 3 s for the GAID, and OAID_TRIES tries of 1 s each for the
     * OAID, so getDeviceId can wait about 6 s before it falls back to the local UUID.
     */
    private static final long GAID_TIMEOUT_SECONDS = 3;
    private static final long OAID_TIMEOUT_SECONDS = 1;
    private static final int OAID_TRIES = 3;

    private final Context mContext;
    /**
     * Volatile because getDeviceId replaces the whole recorder at the end of a call, possibly on a
     * worker thread, while getDeviceMetaValue may read it from another thread; until the first
     * call it holds an empty recorder.
     */
    private volatile DeviceGenerateRecorder mRecorder = new DeviceGenerateRecorder();

    public DeviceUtils(Context context) {
        // Only the application context is kept, so a long-lived instance never holds on to an
        // Activity that was passed in.
        mContext = context.getApplicationContext();
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getCarrier() {
        return getTelephonyManager().getNetworkOperatorName();
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getPhoneMaker() {
        return Build.MANUFACTURER;
    }

    public String getHardwareName() {
        return Build.HARDWARE;
    }

    public String getDeviceName() {
        return Build.DEVICE;
    }

    public String getBuildName() {
        return Build.DISPLAY;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceCpuCores() {
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    public String getDisplayWidth() {
        return String.valueOf(mContext.getResources().getDisplayMetrics().widthPixels);
    }

    public String getDisplayHeight() {
        return String.valueOf(mContext.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Null when the package manager doesn't know this app's own package; the two callers below
     * turn that into "" and 0.
     */
    private PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            GASDKLog.e("package info not found", e);
            return null;
        }
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getAndroidId() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public String getIMEI() {
        // Without READ_PHONE_STATE the IMEI is reported as empty rather than asked for, which lets
        // getDeviceId move on to the GAID.
        if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = getTelephonyManager().getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            GASDKLog.e("IMEI refused", e);
            return "";
        }
    }

    /**
     * Example: an active, connected mobile network with subtype LTE gives "4G", Wi-Fi gives "WIFI"
     * whatever its subtype, and no active network gives "NONE".
     */
    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Only mobile connections have a subtype.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
        }
        // Other connections, and a mobile one of unknown subtype, by their type name.
        return info.getTypeName();
    }

    public String getHostIp() {
        try {
            // Walks every interface and address in the order the system lists them and returns the
            // first IPv4 address that isn't loopback, so IPv6 addresses are skipped; "" when
            // nothing matches or the interfaces can't be read.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            GASDKLog.e("network interfaces unreadable", e);
        }
        return "";
    }

    /**
     * Made on the first call and kept in SharedPreferences, so later calls give the same UUID.
     */
    public synchronized String getLocalUUID() {
        // The method is synchronized, so two first calls on this instance can't each create and
        // store a different UUID. apply() writes to disk later but updates the in-memory
        // preferences at once, so the next read already sees the value.
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_LOCAL_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_LOCAL_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The record of the last getDeviceId call, as DeviceGenerateRecorder's JSON string.
     */
    public String getDeviceMetaValue() {
        return mRecorder.getJsonStr();
    }

    /**
     * Blocks while the GAID and OAID are asked for, so it runs off the main thread.
     */
    public void getDeviceId(UniqueIdListener listener) {
        // A fresh recorder is made for each call and published into mRecorder only after a source
        // is chosen, so getDeviceMetaValue never sees a half-filled record from a call still
        // running.
        DeviceGenerateRecorder recorder = new DeviceGenerateRecorder();
        String deviceId = getIMEI();
        if (!TextUtils.isEmpty(deviceId)) {
            recorder.markDvidGenerateType(DeviceGenerateRecorder.S_DVID_GENERATE_BY_IMEI);
        } else if ((deviceId = getGAID(recorder)) != null) {
            recorder.markDvidGenerateType(DeviceGenerateRecorder.S_DVID_GENERATE_BY_GAID);
        } else if ((deviceId = getOAID(recorder)) != null) {
            recorder.markDvidGenerateType(DeviceGenerateRecorder.S_DVID_GENERATE_BY_OAID);
        } else {
            deviceId = getLocalUUID();
            recorder.markDvidGenerateType(DeviceGenerateRecorder.S_DVID_GENERATE_BY_LOCAL_UUID);
        }
        mRecorder = recorder;
        // The listener runs on the calling thread, before getDeviceId returns.
        listener.onResult(deviceId);
    }

    /**
     * An empty ID, or one of only zeros and dashes, is what a service gives when it has none to share.
     */
    private static boolean isValidId(String id) {
        // matches needs the whole string to fit the pattern, so "0000-00" is rejected while "0a"
        // or "10" pass.
        return !TextUtils.isEmpty(id) && !id.matches("[0-]+");
    }

    private String getGAID(DeviceGenerateRecorder recorder) {
        recorder.markGetGAIDStart();
        // The lookup runs on its own thread so that the wait can be cut off by the timeout; a
        // fresh executor is made for each call and shut down in finally.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<AdvertisingIdClient.Info> future = executor.submit(new Callable<AdvertisingIdClient.Info>() {
            @Override
            public AdvertisingIdClient.Info call() throws Exception {
                return AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            }
        });
        String gaid = null;
        boolean isTimeout = false;
        try {
            // Exceptions thrown inside the call, such as an IOException when Play services is
            // absent, arrive wrapped in ExecutionException and land in the generic catch, as does
            // a null Info. Only the time limit sets isTimeout.
            gaid = future.get(GAID_TIMEOUT_SECONDS, TimeUnit.SECONDS).getId();
        } catch (TimeoutException e) {
            isTimeout = true;
        } catch (Exception e) {
            GASDKLog.w("GAID unavailable: " + e);
        } finally {
            // shutdownNow interrupts a lookup still running after a timeout and lets the
            // executor's thread end once the lookup returns.
            executor.shutdownNow();
        }
        // The end is marked before the validity check, so an all-zero GAID is recorded as a
        // finished, non-timeout lookup that is simply not available.
        recorder.markGetGAIDEnd(isTimeout);
        if (!isValidId(gaid)) {
            return null;
        }
        recorder.markGAIDAvailable();
        return gaid;
    }

    private String getOAID(DeviceGenerateRecorder recorder) {
        recorder.markGetOAIDStart();
        int failure = 0;
        // Example: three tries that each answer without a valid OAID mark two retries, with
        // reasons "fail" and "fail", as DeviceInfoTest expects.
        for (int i = 0; i < OAID_TRIES; i++) {
            if (i > 0) {
                recorder.markOaidRetryCountPlus();
                // The reason given is that of the previous try, read from failure.
                recorder.markOaidRetryReason(failure == DeviceGenerateRecorder.S_GET_OAID_TIMEOUT ? "timeout" : "fail");
            }
            // A new array and latch are made for each try, so an answer that arrives late from an
            // earlier try can't fill in or release this one.
            final String[] oaid = new String[1];
            final CountDownLatch answered = new CountDownLatch(1);
            MdidSdkHelper.InitSdk(mContext, false, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    if (isSupport && supplier != null) {
                        oaid[0] = supplier.getOAID();
                    }
                    answered.countDown();
                }
            });
            try {
                // The latch works whether the SDK answers on this thread inside InitSdk or later
                // on another thread. If no answer comes within 1 s the try counts as a timeout,
                // and continue skips the fail assignment below.
                if (!answered.await(OAID_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    failure = DeviceGenerateRecorder.S_GET_OAID_TIMEOUT;
                    continue;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up. The end status then
                // comes from failure, which is still at its starting value 0 if the first try was
                // interrupted.
                Thread.currentThread().interrupt();
                break;
            }
            if (isValidId(oaid[0])) {
                recorder.markGetOAIDEnd(false);
                return oaid[0];
            }
            // An unsupported device leaves oaid[0] null, so only a non-empty rejected value, such
            // as all zeros, is recorded as invalid.
            if (!TextUtils.isEmpty(oaid[0])) {
                recorder.markGetInvalidOaid(oaid[0]);
            }
            failure = DeviceGenerateRecorder.S_GET_OAID_FAIL;
        }
        // A timeout is reported only if the last try timed out; earlier timeouts show only in the
        // retry reasons.
        recorder.markGetOAIDEnd(failure == DeviceGenerateRecorder.S_GET_OAID_TIMEOUT);
        return null;
    }
}
