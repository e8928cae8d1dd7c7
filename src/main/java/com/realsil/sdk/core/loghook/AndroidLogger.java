/*
 * Routes Logger calls to SysLogProxy by numeric level: 1 trace, 2 debug, 3 info, 4 warn, 5 error.
 */
package com.realsil.sdk.core.loghook;

import android.util.Log;

import com.realsil.sdk.core.logger.Logger;

public final class AndroidLogger implements Logger {
    @Override
    public final void log(int level, String tag, String msg) {

        switch (level) {
            case 1:
                SysLogProxy.trace(tag, msg);
                break;
            case 2:
                SysLogProxy.debug(tag, msg);
                break;
            case 3:
                SysLogProxy.info(tag, msg);
                break;
            case 4:
                SysLogProxy.warn(tag, msg);

                break;
            case 5:
                SysLogProxy.error(tag, msg);

                break;
            // Level 6 skips the proxy and goes straight to Log.wtf; falling into default only
            // breaks, and levels outside 1 to 6 are dropped.
            case 6:
                Log.wtf(tag, msg);
            default:
                break;
        }

    }
}
