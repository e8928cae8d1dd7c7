package com.galdarix.uhome.uplus.plugin.usdkplugin.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Environment {

    public enum ServerEnv {
        EV_SC("SHENGCHAN"),

        EV_YS("YANSHOU"),

        EV_LT("LIANTIAO"),

        EV_YZ("YANZHENG"),

        EV_UNKNOWN("UNKNOWN");

        private String type;

        ServerEnv(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Reads the SVR_ENVIRONMENT manifest meta-data and matches it exactly, case included, against
     * each enum's type string.
     */
    public static ServerEnv getServerEnv(Context context) {
        try
        {
            String type = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("SVR_ENVIRONMENT");
            for(ServerEnv env : ServerEnv.values())
            {
                if(TextUtils.equals(type, env.getType()))
                    return env;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A value that matches no entry also ends up here.
        return ServerEnv.EV_UNKNOWN;
    }
}
