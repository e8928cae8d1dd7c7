/*
 * Analytics settings in shengchan and yanshou variants; after parsing, current points at whichever
 * one CommonUtil.isYanshou() selects, when the center also has uSDK.
 */
package com.galdarix.uhome.uplus.seasia.multi.data;

import java.util.HashMap;

public class UAnalytics {
    public HashMap<String,String> shengchan;
    public HashMap<String,String> yanshou;
    //直接使用current，不用关注是生产或验收环境
    public HashMap<String, String> current;
    public UAnalytics(){}

    @Override
    public String toString() {
        return "UAnalytics{" +
                "shengchan=" + shengchan +
                ", yanshou=" + yanshou +
                '}';
    }
}
