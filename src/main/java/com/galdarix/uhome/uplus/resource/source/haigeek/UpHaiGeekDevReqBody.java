/*
 * Carries the product number, the only field of the device request.
 */
package com.galdarix.uhome.uplus.resource.source.haigeek;

/**
 * 设备自定制资源的请求体.
 */
public class UpHaiGeekDevReqBody {

    private String prodNo;

    public UpHaiGeekDevReqBody(String prodNo) {
        this.prodNo = prodNo;
    }
}
