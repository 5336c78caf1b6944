/*
 * Static log helpers that forward to android.util.Log, or print to stdout, only while
 * SdkConfig.loggingDisabled is false; the flag is read on every call, so changing it takes effect
 * at once.
 */
package com.sellevo.dr.util;

import android.util.Log;

import com.sellevo.dr.config.SdkConfig;

public final class Logger {
    private static void printObject(Object obj) {
        if (!SdkConfig.loggingDisabled && obj != null) {
            System.out.println(obj);
        }
    }

    private static void logInfoValue(String tag, Object obj) {
        if (!SdkConfig.loggingDisabled) {
            // Null is logged as the text "null", whereas printObject skips null entirely.
            Log.i(tag, "" + (obj == null ? "null" : obj));
        }
    }

    public static void logDebug(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.e(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.i(tag, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.v(tag, msg);
        }
    }

    /**
     * Private, like printObject and logInfoValue, so warnings cannot be logged from outside this
     * class.
     */
    private static void logWarn(String tag, String msg) {
        if (!SdkConfig.loggingDisabled) {
            Log.w(tag, msg);
        }
    }
}
