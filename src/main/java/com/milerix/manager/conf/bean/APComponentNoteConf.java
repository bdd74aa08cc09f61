/*
 * Jackson bean for the prompt's message, the labels of its three buttons, the market package name
 * and two launch counts. JSON keys the class does not declare are ignored rather than failing the
 * parse.
 */
package com.milerix.manager.conf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Texts and schedule of the rating prompt.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APComponentNoteConf {

    @JsonProperty("txt_note")
    private String txtNote;
    @JsonProperty("txt_btn_noter")
    private String txtBtnNoter;
    @JsonProperty("txt_btn_noter_plus_tard")
    private String txtBtnNoterPlusTard;
    @JsonProperty("txt_btn_noter_jamais")
    private String txtBtnNoterJamais;
    // The app's package name on the market
    @JsonProperty("url_note")
    private String urlNote;
    /**
     * Boxed Integer, so a missing or null key stays null rather than 0, and callers must check
     * before unboxing or comparing it.
     */
    @JsonProperty("frequency")
    private Integer frequency;
    /**
     * Null as well when the configuration leaves it out.
     */
    @JsonProperty("first_time")
    private Integer firstTime;

    @JsonProperty("txt_note")
    public String getTxtNote() {
        return txtNote;
    }

    @JsonProperty("txt_btn_noter")
    public String getTxtBtnNoter() {
        return txtBtnNoter;
    }

    @JsonProperty("txt_btn_noter_plus_tard")
    public String getTxtBtnNoterPlusTard() {
        return txtBtnNoterPlusTard;
    }

    @JsonProperty("txt_btn_noter_jamais")
    public String getTxtBtnNoterJamais() {
        return txtBtnNoterJamais;
    }

    @JsonProperty("url_note")
    public String getUrlNote() {
        return urlNote;
    }

    /**
     * Launches between two prompts.
     */
    @JsonProperty("frequency")
    public Integer getFrequency() {
        return frequency;
    }

    /**
     * Launch of the first prompt.
     */
    @JsonProperty("first_time")
    public Integer getFirstTime() {
        return firstTime;
    }
}
