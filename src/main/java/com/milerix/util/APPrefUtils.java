/*
 * Typed reads and writes on one private SharedPreferences file, named by MileRix.APPREF and opened
 * through the context that MileRix.init stores. Because every method goes through that context,
 * init must have run first.
 */
package com.milerix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.milerix.MileRix;
import com.milerix.MileRixModuleManagerBase;

/**
 * Reads and writes values in the SDK's preferences (MileRix.APPREF).
 *
 */
public class APPrefUtils {

    private static SharedPreferences getPreferences() {
        return MileRixModuleManagerBase.getContext().getSharedPreferences(MileRix.APPREF, Context.MODE_PRIVATE);
    }

    public static int readInteger(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void writeInteger(String key, int value) {
        // apply writes to memory at once and to disk in the background, so a read right after sees
        // the new value.
        getPreferences().edit().putInt(key, value).apply();
    }

    public static boolean readBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void writeBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static long readLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void writeLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static String readString(String key, String defaultValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return getPreferences().getString(key, defaultValue);
    }

    public static void writeString(String key, String value) {
        // A null value removes the key.
        getPreferences().edit().putString(key, value).apply();
    }
}
