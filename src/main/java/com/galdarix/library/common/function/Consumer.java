package com.galdarix.library.common.function;

/**
 * Takes a value.
 */
public interface Consumer<T> {
    void accept(T t);
}
