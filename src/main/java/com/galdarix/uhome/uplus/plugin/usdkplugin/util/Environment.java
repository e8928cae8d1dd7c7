/*
 * Reads the server environment from the app's manifest meta-data and matches it against the
 * ServerEnv values, falling back to EV_UNKNOWN.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.config.ServerEnv;

public class Environment {

    public static ServerEnv getServerEnv(Context context) {
        try
        {
            // If the package lookup fails or the app has no meta-data, the exception is caught and
            // the method returns EV_UNKNOWN.
            String type = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("SVR_ENVIRONMENT");
            for(ServerEnv env : ServerEnv.values())
            {
                // TextUtils.equals handles null on either side. The first match in the enum's
                // declaration order is returned.
                if(TextUtils.equals(type, env.getType()))
                    return env;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ServerEnv.EV_UNKNOWN;
    }
}
