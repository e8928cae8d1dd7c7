package com.galdarix.uhome.uplus.plugins.core;

import org.json.JSONObject;

/**
 * An action of the plugin framework the H5 modules use: it works through its delegate (the
 * plugin), takes the call's parameters in execute and reports its result, with the call's context,
 * to the callback.
 */
public abstract class UpPluginAction<Delegate> {

    /** Told the action's result: success, the result JSON (retCode, retInfo, retData) and the call's context. */
    public interface Callback {
        void onResult(boolean success, JSONObject result, Object callbackContext);
    }

    private Delegate delegate;
    private Callback callback;

    public Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Runs the action for one call: param carries its parameters, callbackContext is handed back
     * with the result.
     */
    public abstract void execute(Object param, Object callbackContext);

    protected void onResult(boolean success, JSONObject result, Object callbackContext) {
        if (callback != null) {
            callback.onResult(success, result, callbackContext);
        }
    }
}
