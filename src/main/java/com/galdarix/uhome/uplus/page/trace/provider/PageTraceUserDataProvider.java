/*
 * Supplies the user id, the user-center id and the app channel id as strings.
 */
package com.galdarix.uhome.uplus.page.trace.provider;

/**
 * 页面打点数据里的用户信息。
 */
public interface PageTraceUserDataProvider {

    String getUserId();

    String getUserCenterId();

    String getAppChannelId();
}
