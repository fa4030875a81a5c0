/*
 * Callback through which getDeviceId hands over the ID it chose.
 */
package com.alritra.component.listener;

/**
 * Receives the device ID that DeviceInfo.getDeviceId derives.
 */
public interface UniqueIdListener {
    void onResult(String uniqueId);
}
