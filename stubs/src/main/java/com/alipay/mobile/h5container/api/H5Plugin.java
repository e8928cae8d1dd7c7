package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the mPaaS H5 container API (not served): what the container calls on a plugin:
 * onInitialize when it is attached to a node, onPrepare to learn its actions, interceptEvent and
 * then handleEvent for each call whose action it answers (true: handled), onRelease when the node
 * goes.
 */
public interface H5Plugin {

    void onInitialize(H5CoreNode node);

    void onPrepare(H5EventFilter filter);

    boolean interceptEvent(H5Event event, H5BridgeContext context);

    boolean handleEvent(H5Event event, H5BridgeContext context);

    void onRelease();
}
