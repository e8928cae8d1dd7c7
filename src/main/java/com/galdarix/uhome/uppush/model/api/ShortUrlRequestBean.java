package com.galdarix.uhome.uppush.model.api;

import java.util.List;

/**
 * Body of a batch short-url conversion.
 */
public class ShortUrlRequestBean {

    private List<String> urls;
}
