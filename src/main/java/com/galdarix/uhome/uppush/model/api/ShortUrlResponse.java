package com.galdarix.uhome.uppush.model.api;

import java.util.Map;

/**
 * Answer of a batch short-url conversion: long url by short url.
 */
public class ShortUrlResponse {

    private String retCode;
    private String retInfo;
    private Map<String, String> data;
}
