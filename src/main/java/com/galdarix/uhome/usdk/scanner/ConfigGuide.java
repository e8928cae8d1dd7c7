package com.galdarix.uhome.usdk.scanner;

import com.galdarix.library.sumhttp.bean.TransConfigGuide;

/**
 * Null-tolerant view of a model's config guide record.
 */
public class ConfigGuide {

    private TransConfigGuide mTransConfigGuide;

    public ConfigGuide(TransConfigGuide configGuide) {
        mTransConfigGuide = configGuide;
    }
}
