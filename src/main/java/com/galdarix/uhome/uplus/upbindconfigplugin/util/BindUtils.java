/*
 * Formats a MAC string as a lowercase, colon-separated BSSID.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.util;

public class BindUtils {

    /**
     * bssid 增加 “：”
     */
    public static String transMacToBssid(String mac) {

        // Null or fewer than 12 characters gives null. A colon follows every odd index except the
        // last, so "A0B1C2D3E4F5" becomes "a0:b1:c2:d3:e4:f5"; the characters themselves are not
        // checked.
        if (mac != null && mac.length() >= 12) {
            String mac2 = mac.toLowerCase();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac2.length(); i++) {
                String mac3 = String.valueOf(mac2.charAt(i));
                if (i % 2 == 1 && i != mac.length() - 1) {
                    sb.append(mac3).append(":");
                } else {
                    sb.append(mac3);
                }
            }
            return sb.toString();
        }

        return null;
    }

}
