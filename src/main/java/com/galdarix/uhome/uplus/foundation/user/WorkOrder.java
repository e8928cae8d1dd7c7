package com.galdarix.uhome.uplus.foundation.user;

/**
 * A service work order of the user.
 */
public interface WorkOrder {
}
