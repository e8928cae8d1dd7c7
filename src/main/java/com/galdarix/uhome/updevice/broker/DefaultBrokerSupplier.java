/*
 * One method, get, returns a T each time it is called.
 */
package com.galdarix.uhome.updevice.broker;

/**
 * 延后执行的取值。
 */
public interface DefaultBrokerSupplier<T> {

    T get();
}
