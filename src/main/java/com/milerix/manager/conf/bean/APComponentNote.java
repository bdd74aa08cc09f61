/*
 * Jackson bean for the rating prompt entry: an on/off flag plus its settings, with unknown JSON
 * keys ignored.
 */
package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Rating prompt component of the online configuration.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APComponentNote {

    /**
     * A missing "active" key leaves false, the primitive default.
     */
    @JsonProperty("active")
    private boolean active;
    @JsonProperty("conf")
    private APComponentNoteConf conf;

    @JsonProperty("active")
    public boolean getActive() {
        return active;
    }

    @JsonProperty("conf")
    public APComponentNoteConf getConf() {
        return conf;
    }
}
