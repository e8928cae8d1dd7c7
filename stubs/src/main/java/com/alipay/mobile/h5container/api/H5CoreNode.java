package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the mPaaS H5 container API (not served): a node of the container (page, session,
 * service) that plugins are attached to; nodes form a tree.
 */
public interface H5CoreNode extends H5Plugin {

    H5CoreNode getParent();

    void setParent(H5CoreNode parent);

    boolean addChild(H5CoreNode child);

    boolean removeChild(H5CoreNode child);
}
