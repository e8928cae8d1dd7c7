/*
 * Listener for uSDK manager events: a session exception carrying a token string, and business
 * messages passed through as raw strings.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * uSDK 管理类的监听：会话异常与业务消息。
 */
public interface IuSdkManagerListenerDelegate {

    void onSessionException(String token);

    void onBusinessMessage(String message);
}
