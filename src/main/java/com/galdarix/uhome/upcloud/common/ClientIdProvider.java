package com.galdarix.uhome.upcloud.common;

/**
 * Gives the client id that the "clientId" header carries.
 */
public interface ClientIdProvider {
    String getClientId();
}
