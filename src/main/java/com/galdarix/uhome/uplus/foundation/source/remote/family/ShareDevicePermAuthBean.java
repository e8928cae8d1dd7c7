/*
 * Holds three independent boolean flags named control, set and view; nothing here makes one imply
 * another.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * What a shared device may be used for.
 */
public class ShareDevicePermAuthBean {
    /**
     * Primitive booleans, so each starts false and can never be null.
     */
    private boolean control;
    private boolean set;
    private boolean view;

    public boolean isControl() {
        return control;
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    public boolean isSet() {
        return set;
    }

    public void setSet(boolean set) {
        this.set = set;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }
}
