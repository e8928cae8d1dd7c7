package com.galdarix.library.common.util;

/**
 * Converts one value into another (used by {@link ListUtil#transform}).
 */
public interface Converter<S, T> {
    T transform(S source);
}
