package com.galdarix.uhome.account.api;

/**
 * HTTP method of a custom account request.
 */
public enum HttpRequestType {
    GET, POST
}
