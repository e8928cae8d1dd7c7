package com.galdarix.uhome.usdk.base.exception;

/**
 * Thrown by a callback method that the receiving class does not handle.
 */
public class MethodNotImplException extends RuntimeException {

    public MethodNotImplException(String method) {
        super(method + " not implemented");
    }
}
