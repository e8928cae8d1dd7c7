package com.galdarix.uhome.usdk.base.event;

import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.InComing;

/**
 * The business side of the message channel: what happens after a request went out or failed to,
 * and with every packet that came in.
 */
public interface IBizReceiveEvent {

    void onSendFinished(BasicReq req);

    void onSendError(BasicReq req);

    void onReceive(InComing inComing);

    void onParsePacketError(String packet);
}
