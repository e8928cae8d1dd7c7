package com.galdarix.library.sumhttp.plugin;

/**
 * Receives the code (HTTP status or a Response.CODE_ constant) and message of a failed request.
 */
public interface OnErrorListener {

    void error(int code, String msg);
}
