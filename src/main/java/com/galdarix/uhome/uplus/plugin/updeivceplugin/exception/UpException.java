package com.galdarix.uhome.uplus.plugin.updeivceplugin.exception;

/**
 * Failure of a plugin action with the code and text the caller gets.
 */
public class UpException extends com.galdarix.uhome.upbase.exception.UpException {
    public UpException(String extraCode, String extraInfo) {
        super(extraCode, extraInfo);
    }
}
