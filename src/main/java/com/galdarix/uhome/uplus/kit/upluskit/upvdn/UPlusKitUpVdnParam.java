/*
 * Holds the single page-routing start-up flag; it is false until set, which leaves the default
 * launchers in place.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upvdn;

/**
 * 页面路由（VDN）的初始化参数。
 */
public class UPlusKitUpVdnParam {

    private boolean removeDefaultLauncher;

    public boolean isRemoveDefaultLauncher() {
        return removeDefaultLauncher;
    }

    public void setRemoveDefaultLauncher(boolean removeDefaultLauncher) {
        this.removeDefaultLauncher = removeDefaultLauncher;
    }
}
