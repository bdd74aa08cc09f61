/*
 * Holds what APWSManager needs to send one call: method, path, ordered GET and POST parameters,
 * the listener, an optional domain that replaces the default base address, the SDK flag and the
 * cache switch. Subclasses only decide, through parseResponse, how the response text becomes T,
 * and APWSManager calls it on the success path.
 */
package com.milerix.manager.ws.wsrequest;

import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * A call to the MileRix web service, sent by APWSManager.doRequest.
 *
 * @param <T> Type the response body is parsed into
 */
public abstract class APWSRequest<T> {
    private final APWSManager.HttpMethod method;
    private final String path;
    /**
     * Insertion-ordered, so parameters go out in the order they were added. A repeated key keeps
     * its first position and takes the last value.
     */
    private final LinkedHashMap<String, String> getParams = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
    private OnAPWSCallListener<T> listener;
    private String customDomain;
    private boolean isSdkRequest;
    /**
     * Cache is on by default, and APWSManager passes this value to Volley's setShouldCache.
     */
    private boolean shouldUseCache = true;

    public APWSRequest(APWSManager.HttpMethod method, String path) {
        this.method = method;
        this.path = path;
    }

    /**
     * Parses the response body.
     */
    public abstract T parseResponse(String body) throws JSONException;

    public APWSManager.HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the live map, so callers such as APWSManager.doRequest add to it directly.
     */
    public LinkedHashMap<String, String> getGetParams() {
        return getParams;
    }

    public LinkedHashMap<String, String> getPostParams() {
        return postParams;
    }

    public void addGetParam(String key, String value) {
        getParams.put(key, value);
    }

    public void addPostParam(String key, String value) {
        postParams.put(key, value);
    }

    /**
     * Replaces the POST parameters; null leaves none.
     */
    public void setPostParams(Map<String, String> params) {
        // Clears first, so parameters added earlier through addPostParam are dropped too.
        postParams.clear();
        if (params != null) {
            postParams.putAll(params);
        }
    }

    public OnAPWSCallListener<T> getOnAPWSCallListener() {
        return listener;
    }

    public void setOnAPWSCallListener(OnAPWSCallListener<T> listener) {
        this.listener = listener;
    }

    public String getCustomDomain() {
        return customDomain;
    }

    public void setCustomDomain(String customDomain) {
        this.customDomain = customDomain;
    }

    /**
     * An SDK request also carries the app's key and the device uid.
     */
    public boolean isSdkRequest() {
        return isSdkRequest;
    }

    public void setIsSdkRequest(boolean isSdkRequest) {
        this.isSdkRequest = isSdkRequest;
    }

    public boolean shouldUseCache() {
        return shouldUseCache;
    }

    public void setShouldUseCache(boolean shouldUseCache) {
        this.shouldUseCache = shouldUseCache;
    }
}
