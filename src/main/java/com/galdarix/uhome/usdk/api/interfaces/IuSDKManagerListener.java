package com.galdarix.uhome.usdk.api.interfaces;

/**
 * SDK-wide events: the user's session failed, or the cloud sent a business message.
 */
public interface IuSDKManagerListener {

    void onSessionException(String token);

    void onBusinessMessage(String message);
}
