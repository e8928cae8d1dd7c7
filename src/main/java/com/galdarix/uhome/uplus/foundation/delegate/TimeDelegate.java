package com.galdarix.uhome.uplus.foundation.delegate;

/**
 * The clock of the user domain.
 */
public interface TimeDelegate {
    long currentTimeMillis();
}
