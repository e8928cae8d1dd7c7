/*
 * Checked exception that passes only its message string to the superclass.
 */
package com.galdarix.uhome.vdn.exception;

/**
 * 已经设置过默认启动器时再次设置。
 */
public class PageLauncherExistException extends Exception {
    public PageLauncherExistException(String message) {
        super(message);
    }
}
