package com.galdarix.uhome.uplus.foundation;

/**
 * Planned token refresh: a refresh scheduled before the access token expires, and a check when
 * the app comes to the foreground.
 */
public interface UpPlanRefreshTokenTaskDelegate {
    void planRefreshTokenTask();

    void applicationWillEnterForegroundCheckRefreshToken();
}
