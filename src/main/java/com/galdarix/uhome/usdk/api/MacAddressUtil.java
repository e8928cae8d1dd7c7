package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The type Mac address util.
 */
public class MacAddressUtil {

    public static final Pattern MAC_PATTERN = Pattern
            .compile("([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}");

    /**
     * Filter devices by type arraylist.
     *
     * @param devices the devices
     * @param types   the types
     * @return the arraylist
     */
    public static ArrayList<uSDKDevice> filterDevicesByType(ArrayList<uSDKDevice> devices, ArrayList<uSDKDeviceTypeConst> types) {
        // Null or empty types, or a list containing ALL_TYPE, returns the input list itself rather
        // than a copy. A null devices list is returned as null.
        if (devices == null || types == null || types.isEmpty() || types.contains(uSDKDeviceTypeConst.ALL_TYPE)) {
            return devices;
        } else {
            return new ArrayList<>(ListUtil.filter(devices, inputItem -> types.contains(inputItem.getType())));
        }
    }

    /**
     * Normalize mac string.
     *
     * @param mac the mac
     * @return the string
     */
    public static String normalizeMac(final String mac) {
        // Blank input gives null. Only the colon form is stripped, e.g. "aa:BB:01:23:45:67"
        // becomes "aaBB01234567" with case kept; any other non-blank string is returned unchanged.
        if(StringUtil.isNullOrBlank(mac)) {
            return null;
        } else if(MAC_PATTERN.matcher(mac).matches()) {
            return mac.replaceAll(":", "");
        } else {
            return mac;
        }
    }

    /**
     * Format mac string.
     *
     * @param mac the mac
     * @return the string
     */
    public static String formatMac(final String mac) {
        if(StringUtil.isNullOrBlank(mac)) {
            return null;
        } else if(mac.length() != 12) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            char[] chars = mac.toCharArray();
            for(int i = 0; i < chars.length; i ++) {
                builder.append(chars[i]);
                if((i + 1) % 2 == 0) {
                    builder.append(":");
                }
            }
            // Drops the colon added after the sixth pair; the length check guarantees it is there.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
    }


    public static MeshConfigInfo getNone() {
        return null;
    }

}
