/*
 * Runnable example under Robolectric that sets the library up the way a host app would. It logs
 * every device fact as one framed JSON block, then asks for the device ID and logs it together
 * with the record of how it was chosen.
 */
package com.alritra.component;

import android.content.Context;

import com.alritra.component.device.DeviceInfo;
import com.calrivik.log.ebarton.GAEventKey;
import com.calrivik.log.ebarton.GAEventKey.PropertiesEventKey;
import com.calrivik.log.manager.GASDKManager;
import com.calrivik.log.utils.GASDKLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's example, doing a host app's part under Robolectric: it initialises the library,
 * prints the device facts, then derives the device ID and prints how it was derived.
 * Run it with: mvn -q test -Dtest=GASDKExample
 */
@RunWith(RobolectricTestRunner.class)
public class GASDKExample {
    private static final String TAG = "GASDKExample";

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, which Robolectric otherwise keeps in memory, to the
        // console, so the printed JSON can be seen.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // GASDKManager gets the context first, since GASDKLog's gated output stays off while it
        // has none.
        GASDKManager.getInstance().init(context);
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.init(context);

        // The facts are gathered into one JSONObject so they print as a single block, with
        // GA_PPT_MAIN_KEY as its header line.
        JSONObject facts = new JSONObject();
        facts.put(PropertiesEventKey.GA_PPT_PHONE_MAKER, deviceInfo.getPhoneMaker());
        facts.put(PropertiesEventKey.GA_PPT_PHONE_MODEL, deviceInfo.getPhoneModel());
        facts.put(PropertiesEventKey.GA_PPT_PHONE_CARRIER, deviceInfo.getCarrier());
        facts.put(PropertiesEventKey.GA_PPT_OS_VERSION, deviceInfo.getOsVersion());
        facts.put(PropertiesEventKey.GA_PPT_API_VERSION, deviceInfo.getApiLevel());
        facts.put(PropertiesEventKey.GA_PPT_IMEI, deviceInfo.getIMEI());
        facts.put(PropertiesEventKey.GA_PPT_ANDROID_ID, deviceInfo.getAndroidId());
        facts.put(PropertiesEventKey.GA_PPT_NETWORK, deviceInfo.getNetworkType());
        facts.put(PropertiesEventKey.GA_PPT_LOCAL_UUID, deviceInfo.getLocalUUID());
        facts.put(PropertiesEventKey.GA_PPT_VERSION_CODE, deviceInfo.getVersionCode());
        facts.put(PropertiesEventKey.GA_PPT_VERSION_NAME, deviceInfo.getVersionName());
        facts.put("hardware", deviceInfo.getHardwareName());
        facts.put("device", deviceInfo.getDeviceName());
        facts.put("build", deviceInfo.getBuildName());
        facts.put("cpu_cores", deviceInfo.getDeviceCpuCores());
        facts.put("display_width", deviceInfo.getDisplayWidth());
        facts.put("display_height", deviceInfo.getDisplayHeight());
        facts.put("host_ip", deviceInfo.getHostIp());
        facts.put("country", deviceInfo.getCountry());
        facts.put("language", deviceInfo.getLanguage());
        GASDKLog.printJson(TAG, facts.toString(), PropertiesEventKey.GA_PPT_MAIN_KEY);

        final CountDownLatch done = new CountDownLatch(1);
        // The latch lets run wait for the listener whatever thread it runs on; the listener prints
        // the ID together with the meta record.
        deviceInfo.getDeviceId(uniqueId -> {
            GASDKLog.printJson(TAG, deviceInfo.getDeviceMetaValue().toString(), GAEventKey.GA_DEVICE_ID + ": " + uniqueId);
            done.countDown();
        });
        // The result of await is not checked, so the test ends after 30 s without failing if no ID
        // arrives.
        done.await(30, TimeUnit.SECONDS);
    }
}
