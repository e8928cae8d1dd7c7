/*
 * Common entry point for a bind protocol object, where startBind begins one bind attempt.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind;

public interface IBind  {
    void startBind();
}
