/*
 * Two shared static monitor objects that separate classes can synchronize on.
 */
package com.galdarix.uhome.analytics.model;

public class SyncLocks {
    public static final Object lock = new Object();
    public static final Object secondLock = new Object();

}
