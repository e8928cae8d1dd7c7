package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

/**
 * The app server's common reply that the product info responses of this package extend: the servers'
 * {@link com.galdarix.uhome.upcloud.common.CommonResponse} (retCode, "00000" on success, and retInfo).
 */
public class CommonResponse extends com.galdarix.uhome.upcloud.common.CommonResponse {
}
