package com.milerix.manager.ws.wsrequest;

import com.milerix.manager.ws.APWSManager;

/**
 * A request whose response is handed on as text.
 *
 */
public class APWSStringRequest extends APWSRequest<String> {

    public APWSStringRequest(APWSManager.HttpMethod method, String path) {
        super(method, path);
    }

    @Override
    public String parseResponse(String body) {
        return body;
    }
}
