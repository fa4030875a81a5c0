/*
 * Exposes device and app details through one shared instance that forwards each call to a
 * DeviceUtils built from the Context given to init. Callers must run init before the forwarding
 * getters. Until then, only getAndroidId and getIMEI can be called, since they check for the
 * missing helper and return an empty string. getDeviceMetaValue turns the helper's text into a
 * JSONObject, and getDeviceId runs its lookup on a background thread and reports through the
 * listener.
 */
package com.alritra.component.device;

import android.content.Context;

import com.alritra.component.listener.UniqueIdListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用 DeviceUtils 获取设备信息
 * */
public class DeviceInfo {
    /**
     * The JVM initializes Holder only once, on the first getInstance call, so the instance is
     * created lazily and exactly once without explicit locking.
     */
    private static class Holder {
        private static final DeviceInfo ins = new DeviceInfo();
    }

    // 单例，获取实例
    public static DeviceInfo getInstance() {
        return Holder.ins;
    }

    private DeviceUtils deviceUtils;

    private DeviceInfo() {
    }

    /**
     * Synchronized so concurrent calls build only one DeviceUtils; any later call, even with a
     * different Context, leaves the first helper in place.
     */
    public synchronized void init(Context context) {
        if (deviceUtils == null) {
            deviceUtils = new DeviceUtils(context);
        }
    }

    public String getCarrier() {
        return deviceUtils.getCarrier();
    }

    public String getPhoneModel() {
        return deviceUtils.getPhoneModel();
    }

    public String getVersionName() {
        return deviceUtils.getVersionName();
    }

    public String getVersionCode() {
        return String.valueOf(deviceUtils.getVersionCode());
    }

    public String getAndroidId() {
        if (deviceUtils != null) {
            return deviceUtils.getAndroidId();
        }

        return "";
    }

    public String getIMEI() {
        if (deviceUtils != null) {
            return deviceUtils.getIMEI();
        }

        return "";
    }

    public String getNetworkType() {
        return deviceUtils.getNetworkType();
    }

    public String getDeviceCpuCores() {
        return deviceUtils.getDeviceCpuCores();
    }

    public String getDisplayHeight() {
        return deviceUtils.getDisplayHeight();
    }

    public String getDisplayWidth() {
        return deviceUtils.getDisplayWidth();
    }

    public String getHostIp() {
        return deviceUtils.getHostIp();
    }

    public String getApiLevel() {
        return deviceUtils.getApiLevel();
    }

    public String getHardwareName() {
        return deviceUtils.getHardwareName();
    }

    public String getCountry() {
        return deviceUtils.getCountry();
    }

    public String getLanguage() {
        return deviceUtils.getLanguage();
    }

    public String getBuildName() {
        return deviceUtils.getBuildName();
    }

    public String getDeviceName() {
        return deviceUtils.getDeviceName();
    }

    public String getOsVersion() {
        return deviceUtils.getOsVersion();
    }

    public String getPhoneMaker() {
        return deviceUtils.getPhoneMaker();
    }

    public String getLocalUUID() {
        return deviceUtils.getLocalUUID();
    }

    public JSONObject getDeviceMetaValue() {
        try {
            // If the helper's text is not valid JSON, the exception is printed and the empty
            // JSONObject below is returned instead.
            return new JSONObject(deviceUtils.getDeviceMetaValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * 在单独的线程中异步获取设备 ID，结果通过 listener 回调
     * */
    public void getDeviceId(final UniqueIdListener listener) {
        // Each call gets a fresh single-thread executor. Calling shutdown right after execute
        // still lets the queued task run, and the thread ends once it finishes, so no executor
        // outlives the request.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deviceUtils.getDeviceId(listener);
            }
        });
        executor.shutdown();
    }
}
