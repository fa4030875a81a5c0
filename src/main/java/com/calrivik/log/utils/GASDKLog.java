/*
 * Wraps android.util.Log with two extras: tags naming the calling class, method and source line,
 * and a runtime switch read from system properties. The verbose, debug, info and warn calls, plus
 * m, begin, end and method, log only when bLog allows. Every error call, printLine and printJson
 * always log. bLog compares debug.growsdk.gasdk.app with the package name of the Context held by
 * GASDKManager, or accepts any non-empty debug.growsdk.all.app. Single-argument overloads build
 * their tag with getTag, then delegate to the tag-taking overloads.
 */
package com.calrivik.log.utils;

import android.text.TextUtils;
import android.util.Log;

import com.calrivik.log.manager.GASDKManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GASDKLog {
    public static final boolean LOGE = true;
    private static final String TAG = "[GrowAnalytics]: ";

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");


    public GASDKLog() {
    }

    /**
     * With no Context yet, nothing is logged. Each call starts a getprop process. When the app
     * property matches, || skips the second read; otherwise a second process is started, so one
     * gated log line can cost two process launches.
     */
    public static boolean bLog() {

        if (GASDKManager.getInstance().getContext() != null) {
            String logApp = readProp("debug.growsdk.gasdk.app");
            String app = GASDKManager.getInstance().getContext().getPackageName();
            return logApp.equals(app) || !TextUtils.isEmpty(readProp("debug.growsdk.all.app"));
        }

        return false;
    }

    /**
     * Runs the shell getprop command and returns its first output line. If the process prints
     * nothing, readLine gives null and String.valueOf turns it into the text "null"; an
     * IOException yields an empty string. The process is destroyed in finally whether or not
     * reading succeeded.
     */
    private static String readProp(String prop) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + prop);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            try (BufferedReader input = new BufferedReader(ir)) {
                String line = input.readLine();
                return String.valueOf(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return "";
    }

    /**
     * Anonymous classes have an empty simple name, so the lookup moves outward to the enclosing
     * class; an anonymous Runnable inside DeviceInfo yields "DeviceInfo". A null class gives an
     * empty string.
     */
    private static String getClassName(final Class<?> clz) {
        if (clz == null) {
            return "";
        }

        if (!TextUtils.isEmpty(clz.getSimpleName())) {
            return clz.getSimpleName();
        } else {
            return getClassName(clz.getEnclosingClass());
        }
    }

    private static String getTag() {
        String localTAG = GASDKLog.class.getName();

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        boolean isLocalTAG = false;
        for (StackTraceElement e : elements) {
            try {
                if (isLocalTAG) {
                    if (!e.getClassName().startsWith(localTAG)) {
                        Class<?> clz = Class.forName(e.getClassName());
                        String className = getClassName(clz);
                        String tempTag = "[" + className + ":" + e.getMethodName() + ":" + e.getLineNumber() + "]: ";
                        return TAG + tempTag;
                    }
                } else {
                    if (e.getClassName().startsWith(localTAG)) {
                        isLocalTAG = true;
                    }
                }
            } catch (ClassNotFoundException ex) {
                //ignore
            }
        }


        return TAG;
    }

    public static void d(String msg){
        String tag = getTag();
        d(tag, msg);
    }

    public static void v(String msg) {
        String tag = getTag();
        v(tag, msg);
    }

    /**
     * @param msg 打印数据
     */
    public static void i(String msg) {
        String tag  = getTag();
        i(tag, msg);
    }

    public static void w(String msg) {
        String tag  = getTag();
        w(tag, msg);
    }

    public static void e(String msg) {
        String tag = getTag();
        e(tag, msg);
    }

    /**
     * Error overloads skip bLog, so these messages are written even when debug logging is off.
     */
    public static void e(String msg, Exception tr) {
        String tag = getTag();
        Log.e(tag, msg, tr);
    }

    public static void e(String msg, Throwable tr) {
        String tag = getTag();
        Log.e(tag, msg, tr);
    }

    /**
     * Gated like i and also logs at info level, but uses the tag as given instead of building one.
     */
    public static void m(String tag, String msg) {
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, Throwable tr) {
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.w(tag, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.w(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.d(tag, msg, tr);
        }
    }

    public static void begin(String msg){
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.d(TAG, msg + ": " + getMethodName() + " begin");
        }
    }

    public static void end(String msg){
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.d(TAG, msg + ": " + getMethodName() + " end");
        }
    }

    public static void method(String msg){
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.d(TAG, msg + ": " + getMethodName());
        }
    }

    public static void v(String tag, String msg) {
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        boolean logSwitch = bLog();
        if (logSwitch) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * Index 0 of a new Exception's trace is this method and index 1 is begin, end or method, so
     * index 2 is the method that called them; a shorter trace gives an empty string.
     */
    private static String getMethodName()
    {
        StackTraceElement[] sElements = (new Exception()).getStackTrace();
        if(sElements !=null && sElements.length > 2)
        {
            return sElements[2].getMethodName();
        }
        return "";
    }

    /**
     * Writes the opening line when isTop is true and the closing line otherwise; printJson calls
     * it before and after the body.
     */
    public static void printLine(String tag, boolean isTop) {
        if (isTop) {
            Log.d(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            Log.d(tag, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }

    /**
     * msg must not be null, since startsWith is called on it. Text starting with { or [ is parsed
     * and re-indented by 4 spaces; other text, or text that fails to parse, is printed as is. The
     * head line comes first, then each line is logged separately with the same prefix between the
     * two printLine calls, all at debug level without the bLog check.
     */
    public static void printJson(String tag, String msg, String headString) {

        String message;

        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(4);
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }
        } catch (JSONException e) {
            message = msg;
        }

        printLine(tag, true);

        message = headString + LINE_SEPARATOR + message;
        String[] lines = message.split(LINE_SEPARATOR);
        for (String line: lines) {
            Log.d(tag, "║ " + line);
        }
        printLine(tag, false);

    }
}
