/*
 * Parses a poll from JSON into its id, its question and an insertion-ordered map from answer id to
 * text. The constructor throws JSONException when a required key is missing or has the wrong type.
 */
package com.milerix.manager.sondage.bean;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A poll: {"id_sondage":3,"question":"..","answers":[{"id_sondage_answer":7,"answer":"Oui"},..]}
 *
 */
public class APSondage {
    private final int id_sondage;
    private final String question;
    private final LinkedHashMap<Integer, String> mapRep = new LinkedHashMap<Integer, String>();

    public APSondage(JSONObject json) throws JSONException {
        id_sondage = json.getInt("id_sondage");
        question = json.getString("question");
        JSONArray answers = json.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            // Two answers with the same id keep the later text at the first one's position.
            mapRep.put(answer.getInt("id_sondage_answer"), answer.getString("answer"));
        }
    }

    public int getId_sondage() {
        return id_sondage;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Answer id to answer text, in the server's order.
     */
    public LinkedHashMap<Integer, String> getMapRep() {
        return mapRep;
    }
}
