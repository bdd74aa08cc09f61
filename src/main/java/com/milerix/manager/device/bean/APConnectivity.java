/*
 * Jackson bean with no fixed fields. Every key read from JSON goes into an insertion-ordered map
 * through the any-setter, and the any-getter writes them back as top-level keys, leaving out null
 * ones.
 */
package com.milerix.manager.device.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Connectivity settings of the device, kept as the JSON keys they come with.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class APConnectivity {

    @JsonIgnore
    private Map<String, Object> additionalProperties = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key overwrites the earlier value but keeps its first position.
        this.additionalProperties.put(name, value);
    }
}
