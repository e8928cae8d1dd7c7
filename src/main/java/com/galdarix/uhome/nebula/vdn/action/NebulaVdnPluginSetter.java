package com.galdarix.uhome.nebula.vdn.action;

import android.app.Activity;

/**
 * A VDN action that works on the calling page's activity; the module hands it over before
 * executing.
 */
public interface NebulaVdnPluginSetter {

    void setActivity(Activity activity);
}
