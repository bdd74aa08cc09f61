/*
 * Checks the Jackson mapping of APCurrentState. Known properties are written in a fixed order
 * whatever the setter order, and unset ones are left out. Extra keys land in additionalProperties,
 * both at the top level and in the nested connectivity object, and are written after the known
 * ones. Reading the JSON back and writing it again gives the same string.
 */
package com.milerix.manager.device;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.milerix.manager.device.bean.APConnectivity;
import com.milerix.manager.device.bean.APCurrentState;

import org.junit.Test;

public class APCurrentStateTest {

    @Test
    public void writtenInOrderWithoutNullsAndReadBackWithUnknownKeys() throws Exception {
        APCurrentState state = new APCurrentState();
        state.setNfcActive(false);
        state.setBatteryLevel("80");
        state.setTimezone("UTC+01:00");
        APConnectivity connectivity = new APConnectivity();
        connectivity.setAdditionalProperty("wifi", true);
        state.setConnectivity(connectivity);
        // The key "os" has no field of its own, so it is held as an additional property.
        state.setAdditionalProperty("os", "android");

        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(state);
        // The setters ran as nfc, battery, timezone, yet the output starts with timezone, and null
        // fields such as those never set are absent.
        assertEquals("{\"timezone\":\"UTC+01:00\",\"connectivity\":{\"wifi\":true},\"battery_level\":\"80\",\"nfc_active\":false,\"os\":\"android\"}", json);

        APCurrentState back = mapper.readValue(json, APCurrentState.class);
        assertEquals(true, back.getConnectivity().getAdditionalProperties().get("wifi"));
        assertEquals("android", back.getAdditionalProperties().get("os"));
        // The unknown keys survive reading, so the second write equals the first.
        assertEquals(json, mapper.writeValueAsString(back));
    }
}
