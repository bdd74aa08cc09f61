package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Components of the online configuration.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APComponents {

    @JsonProperty("note")
    private APComponentNote note;

    /**
     * Gets the rating prompt component.
     *
     * @return The note component, null when the configuration has none
     */
    @JsonProperty("note")
    public APComponentNote getNote() {
        return note;
    }
}
