package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;

/**
 * Log levels an app can give the SDK, each standing for one uSDKLogger level.
 */
public enum uSDKLogLevelConst {
    USDK_LOG_DEBUG(uSDKLogger.DEBUG),
    USDK_LOG_INFO(uSDKLogger.INFO),
    USDK_LOG_WARNING(uSDKLogger.WARNING),
    USDK_LOG_ERROR(uSDKLogger.ERROR),
    USDK_LOG_NONE(uSDKLogger.NONE);

    private final int levelId;

    uSDKLogLevelConst(int levelId) {
        this.levelId = levelId;
    }

    public int getLevelId() {
        return levelId;
    }
}
