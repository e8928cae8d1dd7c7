/*
 * Read-only view of a baseboard firmware upgrade offer: whether an upgrade is needed, the current
 * and new versions, the new version's description, the model and a timeout value.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 底板固件的升级信息。
 */
public interface FotaInfoDelegate {

    boolean isNeedFota();

    String getCurrentVersion();

    String getNewVersion();

    String getNewVersionDescription();

    String getModel();

    int getTimeoutInterval();
}
