package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Configuration of the app on the MileRix web service (GET /v4/sdk/conf/).
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APOnlineConfiguration {

    // Empty until a configuration has arrived, so callers need no null check.
    @JsonProperty("components")
    private APComponents components = new APComponents();

    @JsonProperty("components")
    public APComponents getComponents() {
        return components;
    }
}
