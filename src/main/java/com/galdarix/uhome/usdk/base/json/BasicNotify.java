package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;

/**
 * A notification from a native library. Each kind names the handler that acts on it.
 */
public abstract class BasicNotify extends InComing {

    @JSONField(serialize = false, deserialize = false)
    public abstract NotifyHandler getNotifyHandler();
}
