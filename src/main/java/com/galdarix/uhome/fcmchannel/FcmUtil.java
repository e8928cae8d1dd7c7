package com.galdarix.uhome.fcmchannel;

/**
 * Written by onNewToken and read by getPushId as a fallback; it stays null until FCM reports a
 * token.
 */
public class FcmUtil {

    //保存 FCM 刷新的新 token
    public static String newToken;
}
