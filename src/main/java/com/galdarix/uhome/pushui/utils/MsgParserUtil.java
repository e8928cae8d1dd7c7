package com.galdarix.uhome.pushui.utils;

import com.galdarix.uhome.uppush.model.UpPushMessage;

/**
 * Reads what the push UI needs from a message.
 */
public class MsgParserUtil {

    private static final int READ_STATUS_REPORTED = 1;

    /**
     * A message whose read status is already 1 is not reported again.
     */
    public static boolean needReport(UpPushMessage msg) {
        if (msg == null) {
            return false;
        }
        return msg.getBody() == null || msg.getBody().getExtParam() == null
                || msg.getBody().getExtParam().getReadStatus() != READ_STATUS_REPORTED;
    }
}
