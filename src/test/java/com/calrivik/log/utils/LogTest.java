/*
 * Robolectric tests of GASDKLog's gating and formatting, read from what ShadowLog captures. Gated
 * forms print only once GASDKManager holds a context and a system property turns logging on,
 * either for every app or for this package. The property is served by a getprop stub from the file
 * named in GETPROP_FILE. Errors and JSON always print, and logged() drains the captured lines
 * after each step.
 */
package com.calrivik.log.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrivik.log.manager.GASDKManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    /** Read by the getprop stand-in in stubs/, as a device's properties would be. */
    private static final File PROPERTIES = new File(System.getenv("GETPROP_FILE"));

    @After
    public void clearProperties() {
        // Deleting the file after each test keeps a property from leaking into the next.
        PROPERTIES.delete();
    }

    private static void setProperty(String property) throws Exception {
        // Overwrites the file, so only the last property set is in force.
        Files.write(PROPERTIES.toPath(), (property + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Robolectric's framework logs too: keep only what these tests log.
            if (item.tag.startsWith("[GrowAnalytics]") || item.tag.startsWith("test:")) {
                lines.add(item.tag + item.msg);
            }
        }
        // Clearing the captured logs makes each call return only what was logged since the
        // previous call.
        ShadowLog.reset();
        return lines;
    }

    private static void logEveryGatedForm() {
        GASDKLog.d("d");
        GASDKLog.v("v");
        GASDKLog.i("i");
        GASDKLog.w("w");
        GASDKLog.m("test: ", "m");
        GASDKLog.begin("b");
        GASDKLog.end("e");
        GASDKLog.method("x");
    }

    @Test
    public void gatedLogsShowOnlyWhenAPropertyTurnsThemOn() throws Exception {
        setProperty("debug.growsdk.all.app=1");
        logEveryGatedForm();
        // Holds only while GASDKManager has no context, since init is its only setter and keeps
        // the first context for good.
        assertTrue("no context yet", logged().isEmpty());

        GASDKManager.getInstance().init(RuntimeEnvironment.getApplication());
        PROPERTIES.delete();
        logEveryGatedForm();
        assertTrue("no property set", logged().isEmpty());
        Thread.sleep(500);
        // Counts this process's open descriptors under /proc/self/fd, a Linux path, before and
        // after each of twenty bLog calls.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            GASDKLog.bLog();
            assertEquals("property reads leave no file open", open, new File("/proc/self/fd").list().length);
        }
        setProperty("debug.growsdk.gasdk.app=some.other.app");
        logEveryGatedForm();
        assertTrue("another app's property", logged().isEmpty());

        setProperty("debug.growsdk.gasdk.app=" + RuntimeEnvironment.getApplication().getPackageName());
        logEveryGatedForm();
        List<String> lines = logged();
        String caller = "[GrowAnalytics]: [LogTest:logEveryGatedForm:";
        for (int i = 0; i < 4; i++) {
            // d, v, i and w are tagged with the caller's class, method and line number; the line
            // is matched as any digits.
            assertTrue(lines.get(i), lines.get(i).matches("\\Q" + caller + "\\E\\d+\\]: [dviw]"));
        }
        // m prints under the tag it is given, while begin, end and method add the calling method's
        // name.
        assertEquals(Arrays.asList("test: m", "[GrowAnalytics]: b: logEveryGatedForm begin",
                "[GrowAnalytics]: e: logEveryGatedForm end", "[GrowAnalytics]: x: logEveryGatedForm"),
                lines.subList(4, 8));

        setProperty("debug.growsdk.all.app=1");
        logEveryGatedForm();
        // The all-apps property alone turns on all eight forms.
        assertEquals(8, logged().size());
    }

    @Test
    public void errorsAndJsonAlwaysPrint() {
        GASDKLog.e("e1");
        GASDKLog.e("test: ", "e2");
        List<String> errors = logged();
        // e prints without any property being set.
        assertTrue(errors.get(0).matches("\\[GrowAnalytics\\]: \\[LogTest:errorsAndJsonAlwaysPrint:\\d+\\]: e1"));
        assertEquals("test: e2", errors.get(1));

        GASDKLog.printJson("test:j", "{\"a\":1}", "head");
        GASDKLog.printJson("test:j", "[2]", "array");
        GASDKLog.printJson("test:j", "{not json", "text");
        List<String> lines = logged();
        // Each printJson call gives a top border, the header, the body and a bottom border, so the
        // second block starts at index 6 and the third at 12.
        assertTrue(lines.get(0).startsWith("test:j\u2554\u2550"));
        assertTrue(lines.get(5).startsWith("test:j\u255a\u2550"));
        // Objects and arrays are pretty-printed with four-space indents; text that isn't JSON is
        // printed as it is.
        assertEquals(Arrays.asList("test:j║ head", "test:j║ {", "test:j║     \"a\": 1", "test:j║ }"), lines.subList(1, 5));
        assertEquals(Arrays.asList("test:j║ array", "test:j║ [", "test:j║     2", "test:j║ ]"), lines.subList(7, 11));
        assertEquals(Arrays.asList("test:j║ text", "test:j║ {not json"), lines.subList(13, 15));
    }
}
