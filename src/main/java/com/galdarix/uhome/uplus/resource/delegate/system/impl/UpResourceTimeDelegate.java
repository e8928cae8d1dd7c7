/*
 * Default clock returning the system wall-clock time in milliseconds, which can jump if the device
 * time is changed.
 */
package com.galdarix.uhome.uplus.resource.delegate.system.impl;

import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;

/**
 * 系统时间。
 */
public class UpResourceTimeDelegate implements TimeDelegate {

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
