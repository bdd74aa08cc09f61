/*
 * Thin wrappers over android.util.Log that tag each line with the given class's simple name. WARN
 * goes to Log.w and every other type goes to Log.d.
 */
package com.milerix.util;

import android.util.Log;

/**
 * Logs of the SDK, on android.util.Log.
 *
 */
public class APLog {

    /**
     * Levels of the SDK's logs.
     */
    public enum Type {
        DEBUG,
        WARN
    }

    public static void printAPLog(Type type, Class<?> clazz, String logString) {
        if (type == Type.WARN) {
            Log.w(clazz.getSimpleName(), logString);
        } else {
            Log.d(clazz.getSimpleName(), logString);
        }
    }

    public static void printAPLog(Class<?> clazz, String logString) {
        printAPLog(Type.DEBUG, clazz, logString);
    }

    public static void printAPLog(String tag, String logString) {
        Log.d(tag, logString);
    }

    public static void printError(Class<?> clazz, Exception e) {
        // String.valueOf turns a null message into "null", and the stack trace is logged along
        // with it.
        Log.e(clazz.getSimpleName(), String.valueOf(e.getMessage()), e);
    }
}
