package com.milerix.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 strings, as the MileRix web service sends and expects them.
 *
 */
public class APBase64 {

    public static String encodeStrtoStr(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String DecodeStrToStr(String data) throws IOException {
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not Base64: " + data, e);
        }
    }
}
