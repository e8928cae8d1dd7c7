/*
 * Clock source in milliseconds; the repository stamps create and update times from it.
 */
package com.galdarix.uhome.uplus.resource.delegate.system;

/**
 * 当前时间。
 */
public interface TimeDelegate {

    long currentTimeMillis();
}
