/*
 * Read-only view of a delivery address: a nested AddrInfo location plus receiver details, ids,
 * source, tag and two boolean flags.
 */
package com.galdarix.uhome.uplus.foundation.user;

/**
 * A delivery address of the user.
 */
public interface UserAddr {
    AddrInfo getAddrInfo();

    String getAddrId();

    String getEmail();

    String getReceiverMobile();

    String getReceiverName();

    String getSource();

    String getTag();

    String getUserId();

    boolean isDefault();

    boolean isService();
}
