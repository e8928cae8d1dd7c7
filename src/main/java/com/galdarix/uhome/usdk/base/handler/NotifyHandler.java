package com.galdarix.uhome.usdk.base.handler;

import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Acts on one kind of notification from the native core.
 */
public abstract class NotifyHandler {

    /**
     * @param notify 通知的json对象
     */
    public abstract void handleReceive(BasicNotify notify);

    /**
     * Hands a notify made inside the SDK to this handler, as one from the native core is.
     */
    public void handle(BasicNotify notify) {
        handleReceive(notify);
    }
}
