/*
 * Request whose body is parsed into a JSONArray. A body that is not an array throws JSONException,
 * which APWSManager reports through onError.
 */
package com.milerix.manager.ws.wsrequest;

import com.milerix.manager.ws.APWSManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A request whose response is a JSON array.
 *
 */
public class APWSJSONArrayRequest extends APWSRequest<JSONArray> {

    public APWSJSONArrayRequest(APWSManager.HttpMethod method, String path) {
        super(method, path);
    }

    @Override
    public JSONArray parseResponse(String body) throws JSONException {
        return new JSONArray(body);
    }
}
