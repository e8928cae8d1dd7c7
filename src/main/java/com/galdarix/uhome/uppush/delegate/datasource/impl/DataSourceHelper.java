/*
 * Chooses a push data source from the product type, with null or any product but SE_ASIA giving
 * the shared CN source. For the YS network it first redirects that source's static host URLs.
 */
package com.galdarix.uhome.uppush.delegate.datasource.impl;

import com.galdarix.uhome.uppush.NetType;
import com.galdarix.uhome.uppush.ProductType;
import com.galdarix.uhome.uppush.source.PushDataSource;

public class DataSourceHelper {

    public static PushDataSource createDataSource(ProductType productType, NetType netType) {
        if (productType == null) {
            return CNPushDataSource.getInstance();
        }

        switch (productType) {
            case SE_ASIA:
                // SeAsiaPushDataSource reads umsUrl only when an instance first builds its API, so
                // this must be set before that instance is used.
                if (NetType.YS == netType) {
                    SeAsiaPushDataSource.umsUrl = "https://ys-uws-sea.push.example";
                }
                return new SeAsiaPushDataSource();
            default:
                if (NetType.YS == netType) {
                    CNPushDataSource.umsUrl = "http://uws-ys.push.example";
                    CNPushDataSource.zhijiaHostUrl = "https://zj-yanshou.push.example";
                }
                return CNPushDataSource.getInstance();

        }
    }
}
