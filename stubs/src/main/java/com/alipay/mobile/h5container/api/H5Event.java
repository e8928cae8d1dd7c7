package com.alipay.mobile.h5container.api;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the mPaaS H5 container API (not served): one call of a page: its action, its
 * parameters, the node it targets (the page) and the activity of the page.
 */
public class H5Event {

    /** Errors a container answers a call with. */
    public enum Error {
        NONE, NOT_FOUND, INVALID_PARAM, UNKNOWN_ERROR, FORBIDDEN
    }

    private final String action;
    private final JSONObject param;
    private final Activity activity;
    private final H5CoreNode target;

    public H5Event(String action, JSONObject param, Activity activity) {
        this(action, param, activity, null);
    }

    private H5Event(String action, JSONObject param, Activity activity, H5CoreNode target) {
        this.action = action;
        this.param = param;
        this.activity = activity;
        this.target = target;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getParam() {
        return param;
    }

    public H5CoreNode getTarget() {
        return target;
    }

    /** The page the call comes from, or null when its target is no page. */
    public H5Page getH5page() {
        return target instanceof H5Page ? (H5Page) target : null;
    }

    /** The given activity, else the one of the target page's context. */
    public Activity getActivity() {
        if (activity != null) {
            return activity;
        }
        H5Page page = getH5page();
        H5Context context = page != null ? page.getContext() : null;
        Context android = context != null ? context.getContext() : null;
        return android instanceof Activity ? (Activity) android : null;
    }

    /** Builds an event from its action, parameters and target. */
    public static class Builder {
        private String action;
        private JSONObject param;
        private H5CoreNode target;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder param(JSONObject param) {
            this.param = param;
            return this;
        }

        public Builder target(H5CoreNode target) {
            this.target = target;
            return this;
        }

        public H5Event build() {
            return new H5Event(action, param, null, target);
        }
    }
}
