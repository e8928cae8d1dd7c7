package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the mPaaS H5 container API (not served): a node of the container (page, session,
 * service) that plugins are attached to.
 */
public interface H5CoreNode {
}
