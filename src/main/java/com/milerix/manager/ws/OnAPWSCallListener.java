package com.milerix.manager.ws;

import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.util.APLog;

/**
 * Receives the outcome of an APWSRequest, on the main thread.
 *
 * @param <T> Type of the parsed response
 */
public abstract class OnAPWSCallListener<T> {

    public abstract void onResponse(APWSRequest request, T response);

    public void onError(APWSRequest request, int httpCode, String responseContent) {
        APLog.printAPLog(APLog.Type.WARN, OnAPWSCallListener.class, "Error " + httpCode + " on " + request.getPath() + " : " + responseContent);
    }

    public void onNoConnection(APWSRequest request) {
        APLog.printAPLog(APLog.Type.WARN, OnAPWSCallListener.class, "No connection for " + request.getPath());
    }

    public void doBefore(APWSRequest request) {
    }

    public void doAfter(APWSRequest request) {
    }
}
