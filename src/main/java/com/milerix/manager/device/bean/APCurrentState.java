package com.milerix.manager.device.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages current information about device (timezone, memory level, etc.).
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "timezone",
    "connectivity",
    "battery_level",
    "memory_level",
    "disk_level",
    "bluetooth_active",
    "nfc_active"
})
public class APCurrentState {

    // The class-level NON_NULL setting leaves any field still null out of the serialized JSON.
    // Output order follows the JsonPropertyOrder list, so a renamed key must be changed in both
    // places.
    @JsonProperty("timezone")
    private String timezone;
    @JsonProperty("connectivity")
    private APConnectivity connectivity;
    // The levels are kept as free-form strings, and no unit or range is checked here.
    @JsonProperty("battery_level")
    private String batteryLevel;
    @JsonProperty("memory_level")
    private String memoryLevel;
    @JsonProperty("disk_level")
    private String diskLevel;
    // Boolean rather than boolean, so an unknown state can stay null and be left out of the JSON
    // instead of being sent as false.
    @JsonProperty("bluetooth_active")
    private Boolean bluetoothActive;
    @JsonProperty("nfc_active")
    private Boolean nfcActive;
    // Ignored so the map itself is not written as a nested "additionalProperties" object. Its
    // entries are written through the any-getter instead.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Gets current device's timezone.
     *
     * @return The device's current timezone (e.g. UTC-07:00)
     */
    @JsonProperty("timezone")
    public String getTimezone() {
        return timezone;
    }

    /**
     * Sets current device's timezone.
     *
     * @param timezone The device's current timezone (e.g. UTC-07:00)
     */
    @JsonProperty("timezone")
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Get current connectivity settings.
     *
     * @return Current connectivity settings
     */
    @JsonProperty("connectivity")
    public APConnectivity getConnectivity() {
        return connectivity;
    }

    /**
     * Set current connectivity settings.
     *
     * @param connectivity Current connectivity settings
     */
    @JsonProperty("connectivity")
    public void setConnectivity(APConnectivity connectivity) {
        this.connectivity = connectivity;
    }

    /**
     * Get current battery level.
     *
     * @return Current battery level
     */
    @JsonProperty("battery_level")
    public String getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Set current battery level.
     *
     * @param batteryLevel Current battery level 
     */
    @JsonProperty("battery_level")
    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Get current free memory level.
     *
     * @return Current free memory
     */
    @JsonProperty("memory_level")
    public String getMemoryLevel() {
        return memoryLevel;
    }

    /**
     * Set current free memory level.
     *
     * @param memoryLevel Current free memory level
     */
    @JsonProperty("memory_level")
    public void setMemoryLevel(String memoryLevel) {
        this.memoryLevel = memoryLevel;
    }

    /**
     * Get current free disk space level.
     *
     * @return Current free disk space level
     */
    @JsonProperty("disk_level")
    public String getDiskLevel() {
        return diskLevel;
    }

    /**
     * Set current free disk space level.
     *
     * @param diskLevel Current free disk space level
     */
    @JsonProperty("disk_level")
    public void setDiskLevel(String diskLevel) {
        this.diskLevel = diskLevel;
    }

    /**
     * Gets Bluetooth availability for current device.
     *
     * @return True if Bluetooth is available, false otherwise
     */
    @JsonProperty("bluetooth_active")
    public Boolean getBluetoothActive() {
        return bluetoothActive;
    }

    /**
     * Sets Bluetooth availability for current device.
     *
     * @param bluetoothActive True if Bluetooth is available, false otherwise
     */
    @JsonProperty("bluetooth_active")
    public void setBluetoothActive(Boolean bluetoothActive) {
        this.bluetoothActive = bluetoothActive;
    }

    /**
     * Gets NFC availability for current device.
     *
     * @return True if NFC is available, false otherwise
     */
    @JsonProperty("nfc_active")
    public Boolean getNfcActive() {
        return nfcActive;
    }

    /**
     * Sets NFC availability for current device.
     *
     * @param nfcActive True if NFC is available, false otherwise
     */
    @JsonProperty("nfc_active")
    public void setNfcActive(Boolean nfcActive) {
        this.nfcActive = nfcActive;
    }

    // Each entry is written as a top-level key next to the named properties. This returns the live
    // map, so changes made by a caller show up in later serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Receives every JSON key that matches no named property, so unknown keys are kept instead of
    // failing deserialization. A repeated key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
