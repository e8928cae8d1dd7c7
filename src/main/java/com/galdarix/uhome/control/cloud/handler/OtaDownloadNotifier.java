/*
 * Holds a single DeviceRegisterHandler.RegisterListener and passes registration results (code,
 * message, device id, transaction id) to it through NotifierHandler.dispatchToMainThread.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.uhome.usdk.base.handler.NotifierHandler;

public class OtaDownloadNotifier extends NotifierHandler {

    /**
     * Only one listener is held; setListener replaces the previous one, and null clears it.
     */
    public DeviceRegisterHandler.RegisterListener listener;

    public OtaDownloadNotifier() {}

    public static class SingletonHolder {
        public static OtaDownloadNotifier instance = new OtaDownloadNotifier();

        public static OtaDownloadNotifier getInstance() {
            return instance;
        }
    }

    public static OtaDownloadNotifier getInstance() {
        return SingletonHolder.getInstance();
    }

    public void setListener(DeviceRegisterHandler.RegisterListener listener) {
        this.listener = listener;
    }

    public void dispatchResult(final int resultCode, final String resultMsg, final String deviceId, final long transId) {
        dispatchToMainThread(() -> {
            // The field is read when the task runs, not when it is posted, so whichever listener
            // is set at that moment receives the result. If none is set, the result is dropped.
            DeviceRegisterHandler.RegisterListener current = listener;
            if (current != null) {
                current.onRegistered(resultCode, resultMsg, deviceId, transId);
            }
        });
    }
}
