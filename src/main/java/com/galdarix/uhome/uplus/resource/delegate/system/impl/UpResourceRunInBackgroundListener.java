/*
 * Receives true when the app goes to the background and false when it comes back.
 */
package com.galdarix.uhome.uplus.resource.delegate.system.impl;

/**
 * 应用前后台切换的监听。
 */
public interface UpResourceRunInBackgroundListener {

    void onInBackgroundStateChanged(boolean background);
}
