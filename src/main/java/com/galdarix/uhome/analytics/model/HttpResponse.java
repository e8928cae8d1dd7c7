/*
 * A plain holder of an upload result, built empty and filled through setters, or in one step by
 * the two-argument constructor.
 */
package com.galdarix.uhome.analytics.model;

/**
 * Outcome of an event upload (TraceUploader.sendEvent): success and a message.
 */
public class HttpResponse {

    private boolean success;

    private String message;

    /**
     * Leaves success false and message null.
     */
    public HttpResponse() {
    }

    public HttpResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
