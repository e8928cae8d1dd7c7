package com.galdarix.uhome.usdk.base.thread;

/**
 * Hands a ready JSON packet to a native library; 0 means it was accepted.
 */
public interface INativeStrSender {
    int sendResp(String json);
}
