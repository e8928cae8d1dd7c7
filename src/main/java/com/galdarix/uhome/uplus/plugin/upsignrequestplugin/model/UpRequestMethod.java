/*
 * HTTP methods a sign request can name, each with its upper-case text.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model;

public enum UpRequestMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    /**
     * Always the same as the constant's name, e.g. "POST".
     */
    private final String text;

    UpRequestMethod(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
