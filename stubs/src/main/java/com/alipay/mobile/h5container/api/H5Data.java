package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the mPaaS H5 container API (not served): data a page keeps for its plugins.
 */
public interface H5Data {
}
