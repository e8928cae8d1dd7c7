/*
 * Returns a cached advertising id. The first call caches an empty string, and later calls return
 * it.
 */
package com.galdarix.uhome.analytics.trace;

import android.content.Context;

public class AdIdProvider {

    private static String adId;

    public static String getAdId(Context context) {
        if (adId != null) {
            return adId;
        }
        adId = "";
        return adId;
    }
}
