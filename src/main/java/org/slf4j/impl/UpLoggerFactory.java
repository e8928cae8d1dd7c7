/*
 * Logger factory that slf4j reaches through StaticLoggerBinder.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 按名称缓存 UpLoggerAdapter，同名得到同一个 logger。
 */
class UpLoggerFactory implements ILoggerFactory {
    private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<>();

    @Override
    public Logger getLogger(String name) {
        // computeIfAbsent builds the adapter at most once per name, even under concurrent calls; a
        // null name throws NullPointerException.
        return loggers.computeIfAbsent(name, UpLoggerAdapter::new);
    }
}
