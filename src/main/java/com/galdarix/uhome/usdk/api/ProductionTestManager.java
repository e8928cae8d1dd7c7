package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.ICallback;

public interface ProductionTestManager {

    /**
     * Each call gives a new ProductionTestManagerImpl, so keep the object used for enterTestMode
     * and call exitTestMode on it.
     */
    static ProductionTestManager getInstance() {
        return ProductionTestManagerImpl.getInstance();
    }

    /**
     * enter test mode
     *
     * @param tmpId       tmp id
     * @param deviceListener   listener
     * @param callback    callback
     */
    void enterTestMode(String tmpId, DeviceListener deviceListener, ICallback<uSDKDevice> callback);


    /**
     * quit test mode
     *
     * @param device   device
     * @param callback callback
     */
    void exitTestMode(uSDKDevice device, ICallback<Void> callback);
}
