package com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind;

import java.util.ArrayList;

/**
 * The "smart" argument of a SmartLink bind: the router, security ("1" on), the product type ids
 * and the timeout in seconds.
 */
public class SmartLinkType {

    private RouterInfo routerInfo;
    private String security;
    private ArrayList<String> typeIds;
    private String timeout;

    public RouterInfo getRouterInfo() {
        return routerInfo;
    }

    public String getSecurity() {
        return security;
    }

    public ArrayList<String> getTypeIds() {
        return typeIds;
    }

    public String getTimeout() {
        return timeout;
    }
}
