package com.galdarix.uhome.uppush.trace;

import com.galdarix.uhome.uppush.model.UpPushMessage;

/**
 * The app's hooks into the message flow.
 */
public interface PushMessageHandleInterface {

    void onReceiveMessage();

    void onDialogButtonClick(UpPushMessage msg, int callId);

    void onReportPushHasReadSuccessful();
}
