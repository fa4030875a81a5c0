/*
 * Robolectric tests of DeviceUtils, and one of DeviceInfo, that drive each device-ID source
 * through the GAID and OAID stubs and Robolectric's shadows. Each test sets up the sources, calls
 * getDeviceId and checks the returned ID and the fields of the JSON meta record, which always
 * describes the latest call.
 */
package com.alritra.component.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * An all-zero ID in UUID layout, which isValidId rejects, used as the answer of a service that
     * has no ID to share.
     */
    private static final String ZEROS = "00000000-0000-0000-0000-000000000000";

    private Application app;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The stubs keep their settings in static fields, so each test starts from no GAID, an
        // unsupported OAID and an OAID SDK that answers.
        AdvertisingIdClient.setIdForTest(null);
        MdidSdkHelper.setOaidForTest(null);
        MdidSdkHelper.setSilentForTest(false);
    }

    /**
     * Reads the ID straight after the call, relying on DeviceUtils.getDeviceId running the
     * listener before it returns.
     */
    private static String deviceId(DeviceUtils utils) {
        final String[] id = new String[1];
        utils.getDeviceId(uniqueId -> id[0] = uniqueId);
        return id[0];
    }

    @Test
    public void deviceIdFallsBackToTheLocalUuid() throws Exception {
        // With no permission, no Play services and no OAID support, every source fails and the
        // local UUID wins: type 3, and three OAID tries give two retries, both "fail".
        DeviceInfo info = DeviceInfo.getInstance();
        info.init(app);
        final String[] id = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Waits on a latch rather than assuming that DeviceInfo calls the listener before
        // returning.
        info.getDeviceId(uniqueId -> {
            id[0] = uniqueId;
            done.countDown();
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertEquals(info.getLocalUUID(), id[0]);
        JSONObject meta = info.getDeviceMetaValue();
        assertEquals(3, meta.getInt("dvid_generate_type"));
        assertEquals(false, meta.getBoolean("gaid_available"));
        assertEquals(2, meta.getInt("gaid_status"));
        assertEquals(2, meta.getInt("oaid_status"));
        assertEquals(2, meta.getInt("oaid_retry_count"));
        assertEquals("fail,fail,", meta.getString("oaid_retry_reason"));
    }

    @Test
    public void deviceIdTakesTheFirstValidSource() throws Exception {
        // Starts with every source available, then takes them away from the top one at a time on
        // the same utils, so each meta record reflects only the latest call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setDeviceId("358240051111110");
        AdvertisingIdClient.setIdForTest("gaid-1");
        MdidSdkHelper.setOaidForTest("oaid-1");
        DeviceUtils utils = new DeviceUtils(app);

        assertEquals("358240051111110", deviceId(utils));
        assertEquals(0, new JSONObject(utils.getDeviceMetaValue()).getInt("dvid_generate_type"));

        telephony.setDeviceId(null);
        assertEquals("gaid-1", deviceId(utils));
        JSONObject meta = new JSONObject(utils.getDeviceMetaValue());
        assertEquals(1, meta.getInt("dvid_generate_type"));
        assertEquals(true, meta.getBoolean("gaid_available"));

        // A zero GAID is rejected, so the OAID is used; it succeeds on the first try, hence no
        // retries.
        AdvertisingIdClient.setIdForTest(ZEROS);
        assertEquals("oaid-1", deviceId(utils));
        meta = new JSONObject(utils.getDeviceMetaValue());
        assertEquals(2, meta.getInt("dvid_generate_type"));
        assertEquals(false, meta.getBoolean("gaid_available"));
        assertEquals(0, meta.getInt("oaid_retry_count"));

        // With both ad IDs zero the local UUID is used, and the rejected OAID is stored in the
        // meta record.
        MdidSdkHelper.setOaidForTest(ZEROS);
        assertEquals(utils.getLocalUUID(), deviceId(utils));
        meta = new JSONObject(utils.getDeviceMetaValue());
        assertEquals(3, meta.getInt("dvid_generate_type"));
        assertEquals(ZEROS, meta.getString("oaid_invalied_value"));
    }

    @Test
    public void oaidTriesThatTimeOutAreRecorded() throws Exception {
        // A silent SDK never answers, so every try waits the full second and the test takes about
        // 3 s; the retry reasons and the final status show timeouts.
        MdidSdkHelper.setSilentForTest(true);
        DeviceUtils utils = new DeviceUtils(app);
        assertEquals(utils.getLocalUUID(), deviceId(utils));
        JSONObject meta = new JSONObject(utils.getDeviceMetaValue());
        assertEquals(3, meta.getInt("oaid_status"));
        assertEquals("timeout,timeout,", meta.getString("oaid_retry_reason"));
    }

    @Test
    public void factsComeFromTheDevice() throws Exception {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Model 9");
        telephony.setNetworkOperatorName("Carrier");
        // Changes the package info that the package manager hands out, so getPackageInfo reads
        // these values.
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.versionName = "2.1";
        packageInfo.versionCode = 21;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceUtils utils = new DeviceUtils(app);

        assertEquals("Maker", utils.getPhoneMaker());
        assertEquals("Model 9", utils.getPhoneModel());
        assertEquals("Carrier", utils.getCarrier());
        assertEquals("2.1", utils.getVersionName());
        assertEquals(21, utils.getVersionCode());
        assertEquals("a1b2c3", utils.getAndroidId());
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), utils.getDisplayWidth());
        // Two instances share the UUID because it lives in SharedPreferences, not in the object.
        assertEquals(utils.getLocalUUID(), new DeviceUtils(app).getLocalUUID());
    }

    @Test
    public void imeiNeedsThePermissionAndTheSystemsConsent() {
        telephony.setDeviceId("358240051111110");
        DeviceUtils utils = new DeviceUtils(app);
        assertEquals("", utils.getIMEI());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("358240051111110", utils.getIMEI());
        // The shadow now throws SecurityException from getDeviceId despite the granted permission,
        // and getIMEI turns that into "".
        telephony.setReadPhoneStatePermission(false);
        assertEquals("", utils.getIMEI());
    }

    @Test
    public void networkTypeFollowsTheActiveConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        DeviceUtils utils = new DeviceUtils(app);
        // Pairs of connection type and mobile subtype; getNetworkType ignores the Wi-Fi subtype 0.
        int[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR},
        };
        String[] expected = {"WIFI", "2G", "3G", "4G", "5G"};
        for (int i = 0; i < cases.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    cases[i][0], cases[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i], utils.getNetworkType());
        }
        // No active network is the NONE case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NONE", utils.getNetworkType());
    }
}
