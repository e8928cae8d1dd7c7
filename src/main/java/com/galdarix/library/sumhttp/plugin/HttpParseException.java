package com.galdarix.library.sumhttp.plugin;

/**
 * A reply that arrived but reports a business failure (its retCode) or cannot be read.
 */
public class HttpParseException extends Exception {

    private final int code;

    public HttpParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
