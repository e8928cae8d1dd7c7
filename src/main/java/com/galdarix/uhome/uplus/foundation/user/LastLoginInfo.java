package com.galdarix.uhome.uplus.foundation.user;

/**
 * What is known of the last login.
 */
public interface LastLoginInfo {
}
