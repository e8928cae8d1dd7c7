package com.galdarix.uhome.usdk.base.thread;

import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Hands a request to a native library; 0 means it was accepted.
 */
public interface INativeSender {
    int sendReq(BasicReq req);
}
