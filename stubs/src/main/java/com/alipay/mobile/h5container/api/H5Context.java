package com.alipay.mobile.h5container.api;

import android.content.Context;

/**
 * Stand-in for the mPaaS H5 container API (not served): the Android context a page lives in.
 */
public class H5Context {

    private final Context context;

    public H5Context(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
