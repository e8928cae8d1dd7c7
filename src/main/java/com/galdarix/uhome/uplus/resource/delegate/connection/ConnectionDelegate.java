/*
 * Reports whether a network connection is available, plus an integer connection type.
 */
package com.galdarix.uhome.uplus.resource.delegate.connection;

/**
 * 网络连接状态。
 */
public interface ConnectionDelegate {

    boolean isAvailable();

    int getConnectionType();
}
