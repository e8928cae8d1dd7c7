/*
 * Maps a resource name and one of five resource kinds to the app's numeric resource id by looking
 * it up by name at run time.
 */
package com.galdarix.uhome.upconfig.utils;

import android.content.Context;

public class ResUtil {
    public static int getResId(Context context,String resName,ResType resType) {

        String type = null;
        switch (resType){
            case String: type = "string";break;
            case Drawable: type = "drawable";break;
            case Layout: type = "layout";break;
            case Raw: type = "raw";break;
            case Anim: type = "anim";break;
        }

        // getIdentifier returns 0 when no resource with this name and type exists in the app's own
        // package.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    public enum ResType{
        String,Drawable,Layout,Raw,Anim
    }
}
