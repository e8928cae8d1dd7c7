/*
 * Holds a single DeviceUnRegisterHandler.UnRegisterListener and passes unregistration results
 * (code, message, device id, transaction id) to it through NotifierHandler.dispatchToMainThread.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.uhome.usdk.base.handler.NotifierHandler;

public class OtaUploadNotifier extends NotifierHandler {

    /**
     * Only one listener is held; setListener replaces the previous one, and null clears it.
     */
    public DeviceUnRegisterHandler.UnRegisterListener listener;

    public OtaUploadNotifier() {}

    public static class SingletonHolder {
        public static OtaUploadNotifier instance = new OtaUploadNotifier();

        public static OtaUploadNotifier getInstance() {
            return instance;
        }
    }

    public static OtaUploadNotifier getInstance() {
        return SingletonHolder.getInstance();
    }

    public void setListener(DeviceUnRegisterHandler.UnRegisterListener listener) {
        this.listener = listener;
    }

    public void dispatchResult(final int resultCode, final String resultMsg, final String deviceId, final long
            transId) {
        dispatchToMainThread(() -> {
            // The field is read when the task runs, not when it is posted, so a listener swapped
            // in meanwhile gets the result. If none is set, the result is dropped.
            DeviceUnRegisterHandler.UnRegisterListener current = listener;
            if (current != null) {
                current.onUnregistered(resultCode, resultMsg, deviceId, transId);
            }
        });
    }
}
