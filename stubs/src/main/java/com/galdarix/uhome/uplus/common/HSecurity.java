package com.galdarix.uhome.uplus.common;

import android.content.Context;

import com.galdarix.uhome.uplus.common.net.HSecurityEnvironment;

/**
 * Stand-in for the security library's entry (not served): init keeps the context and the
 * environment it is set up for.
 */
public class HSecurity {
    private static final HSecurity INSTANCE = new HSecurity();
    private volatile Context context;
    private volatile HSecurityEnvironment environment;

    public static HSecurity getInstance() {
        return INSTANCE;
    }

    public void init(Context context, HSecurityEnvironment environment) {
        this.context = context;
        this.environment = environment;
    }

    public HSecurityEnvironment getEnvironment() {
        return environment;
    }
}
