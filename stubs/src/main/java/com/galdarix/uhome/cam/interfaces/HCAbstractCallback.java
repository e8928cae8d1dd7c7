package com.galdarix.uhome.cam.interfaces;

import com.galdarix.uhome.cam.model.HCResult;

/**
 * Stand-in for the camera SDK's callback (the camera SDK is not served).
 */
public abstract class HCAbstractCallback {

    public abstract void onSuccess(Object result);

    public abstract void onFailure(HCResult result);
}
