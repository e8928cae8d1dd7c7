package com.galdarix.uhome.usdk.api;

public enum uSDKFeature {

    NONE,
    TRACE,
    TRACE_NET_SITUATION,
    SAFE_DNS
    ;

    // one bit per feature, taken from the ordinal
    public final int mask;

    /**
     * NONE has ordinal 0, so its mask is 1, not 0. Reordering changes every mask.
     */
    uSDKFeature() {
        this.mask = 1 << this.ordinal();
    }
}
