/*
 * Supplies slf4j with its logger factory. The single binder created at class load holds one
 * UpLoggerFactory and returns it on every getLoggerFactory call, while getLoggerFactoryClassStr
 * reports that factory's class name.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * slf4j 1.7 的绑定：LoggerFactory 得到的 logger 都是 UpLoggerAdapter。
 */
public final class StaticLoggerBinder implements LoggerFactoryBinder {
    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    /**
     * slf4j 读取此字段确认绑定所对应的 API 版本。
     */
    public static String REQUESTED_API_VERSION = "1.7.36";

    private final ILoggerFactory loggerFactory = new UpLoggerFactory();

    private StaticLoggerBinder() {
    }

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return UpLoggerFactory.class.getName();
    }
}
