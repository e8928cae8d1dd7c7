/*
 * Plain holder, filled by Gson, for one named data center: its map from unified domain keys to
 * real hosts, plus its uSDK and uAnalytics settings.
 */
package com.galdarix.uhome.uplus.seasia.multi.data;

import java.util.HashMap;

public class DataCenter {
    public String centerName;
    public HashMap<String,String> domains;
    public UAnalytics uAnalytics;
    public USDK uSDK;
    public DataCenter(){}

    @Override
    public String toString() {
        return "DataCenter{" +
                "centerName='" + centerName + '\'' +
                ", domains=" + domains +
                ", uAnalytics=" + uAnalytics +
                ", uSDK=" + uSDK +
                '}';
    }
}
