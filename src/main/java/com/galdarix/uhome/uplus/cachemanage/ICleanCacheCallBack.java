package com.galdarix.uhome.uplus.cachemanage;

/**
 * Told when the application's cache has been cleaned.
 */
public interface ICleanCacheCallBack {
    void onCleanCacheFinish();
}
