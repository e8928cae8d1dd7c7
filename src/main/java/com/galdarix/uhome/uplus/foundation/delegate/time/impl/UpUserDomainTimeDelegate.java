/*
 * Supplies the wall clock through System.currentTimeMillis, in milliseconds since the Unix epoch.
 */
package com.galdarix.uhome.uplus.foundation.delegate.time.impl;

import com.galdarix.uhome.uplus.foundation.delegate.TimeDelegate;

/**
 * The system clock.
 */
public class UpUserDomainTimeDelegate implements TimeDelegate {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
