/*
 * Sends a video-transfer command for a device through the cloud user and reports the reply or
 * error to a single callback.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import app.cloud.DeviceSdkFacade;
import com.galdarix.uhome.usdk.api.interfaces.VideoTransferCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class VideoTransfer {

    public static void sendRequest(final String devID, String cmdjson, int timeout, final VideoTransferCallback callback) {
        uSDKLogger.d("VideoTransfer", "sendRequest devID = %s, payload = %s", devID, cmdjson);

        // With no callback the request is not sent at all.
        if (callback == null) {
            return;
        }
        DeviceSdkFacade deviceSdkFacade = uSDKDeviceManager.getSingleInstance().getCloudUser();
        // A missing cloud user is reported at once as a cloud-offline error with an empty
        // response.
        if (deviceSdkFacade != null) {
            deviceSdkFacade.sendVideoTransfer(devID, cmdjson, timeout, new ICallback<String>() {
                @Override
                public void onSuccess(String s) {
                    uSDKLogger.d("VideoTransfer", "videoTransfer onSuccess s = %s", s);
                    // Success passes a null error with the response; failure passes the error with
                    // an empty string instead of null.
                    callback.onCallback(null, s);
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    uSDKLogger.d("VideoTransfer", "videoTransfer onFailure error = %s", uSDKError.toString());
                    callback.onCallback(uSDKError, "");
                }
            });
        } else {
            callback.onCallback(ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError(), "");
        }
    }
}
