package com.galdarix.uhome.uplus.plugin.uphttp.database;

import android.content.ContentValues;

/**
 * The response cache of the HTTP plugin.
 */
public interface DatabaseDelegate {
    void insertOrUpdateResponseByUrl(ContentValues values);

    /**
     * The cached response of url, or null.
     */
    HttpCacheInfo queryResponseByUrl(String url);
}
