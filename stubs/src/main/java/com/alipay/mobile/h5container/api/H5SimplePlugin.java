package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the mPaaS H5 container API (not served): the base of a plugin. The container calls
 * onInitialize when it attaches the plugin, onPrepare to learn its actions, handleEvent for each
 * call of a page whose action it answers (true: handled), and onRelease when the node goes.
 */
public class H5SimplePlugin {

    public void onInitialize(H5CoreNode node) {
    }

    public void onPrepare(H5EventFilter filter) {
    }

    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    public void onRelease() {
    }
}
