/*
 * Static helpers for device ids. A parent id is 12 hex digits, and a sub-device id is a parent id
 * followed by "_1-" and a decimal number. The parsers check the whole-string regex first. They
 * then return a neutral value for empty or malformed input: false, 0 or null, as each method's
 * return type requires.
 */
package melranex;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceIdUtils
{
    public static final String MAC_PATTERN_REGEX = "[0-9a-fA-F]{12}";

    public static final String SUB_DEVICE_SEPARATOR = "_1-";

    /**
     * Expands to the MAC regex, then "(_1-)", then one or more digits. Pattern.matches must match
     * the whole string, so any trailing or leading text fails.
     */
    public final static String SUB_ID_PATTERN_REGEX = String.format("%s(%s)\\d+", MAC_PATTERN_REGEX, SUB_DEVICE_SEPARATOR);

    public final static List<String> KNOWN_TYPE_IDS = Collections.singletonList("01c12002400081034080000000100000");

    public static String buildSubId(String parentId, int subNo)
    {
        // Locale.ENGLISH keeps %d in ASCII digits. For example, ("3737ee31eee0", 2) gives
        // "3737ee31eee0_1-2". parentId is not validated here.
        return String.format(Locale.ENGLISH, "%s%s%d", parentId, SUB_DEVICE_SEPARATOR, subNo);
    }

    /**
     * macAddress = "3737ee31eee0"  subId = "3737ee31eee0_1-1"     return true;
     * macAddress = "3737EE31EEE0"  subId = "3737EE31EEE0_1-1"     return true;
     */
    public static boolean isRelated(String parentId, String subId)
    {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(subId))
        {
            return false;
        }
        if (!Pattern.matches(MAC_PATTERN_REGEX, parentId) || !Pattern.matches(SUB_ID_PATTERN_REGEX, subId))
        {
            return false;
        }
        // The comparison is case-sensitive, so "3737ee31eee0" paired with "3737EE31EEE0_1-1"
        // returns false.
        return parentId.equals(getParentId(subId));
    }

    /**
     * 判断子设备deviceId
     */
    public static boolean isSubIdFormat(String subId)
    {
        if (TextUtils.isEmpty(subId))
        {
            return false;
        }
        return Pattern.matches(SUB_ID_PATTERN_REGEX, subId);
    }

    /**
     * 根据子设备deviceId解析子设备编号
     * deviceId = "3737ee31eee0" return 0;
     * deviceId = "3737ee31eee0_1-1" return 1;
     * deviceId = "3737ee31eee0_1-2" return 2;
     * deviceId = "3737EE31EEE0_1-1" return 1;
     * deviceId = "3737EE31EEE0_1-2" return 2;
     *
     * @return 子设备编号
     */
    public static int getSubNo(String subId)
    {
        if (TextUtils.isEmpty(subId))
        {
            return 0;
        }
        if (!Pattern.matches(SUB_ID_PATTERN_REGEX, subId))
        {
            return 0;
        }
        int subNo = 0;
        try
        {
            // The suffix after the last separator is all digits once the regex has passed. Parsing
            // can still fail when it exceeds int range, as with "…_1-99999999999", and then 0 is
            // returned.
            subNo = Integer.parseInt(subId.substring(subId.lastIndexOf(SUB_DEVICE_SEPARATOR) + SUB_DEVICE_SEPARATOR.length()));
        }
        catch (NumberFormatException e)
        {
            uSDKLogger.d("parseSubNo %s Error~", subId);
        }
        return subNo;
    }

    /**
     * 根据子设备deviceId解析父设备Id
     */
    public static String getParentId(String subId)
    {
        if (TextUtils.isEmpty(subId))
        {
            return null;
        }
        if (!Pattern.matches(SUB_ID_PATTERN_REGEX, subId))
        {
            return null;
        }
        // The prefix is exactly 12 hex digits, so the first separator always starts at index 12.
        return subId.substring(0, subId.indexOf(SUB_DEVICE_SEPARATOR));
    }

    /**
     * 判断是否为已知的类型Id
     */
    public static boolean isKnownType(String typeId)
    {
        if (TextUtils.isEmpty(typeId))
        {
            return false;
        }
        // Unlike the id helpers, the type comparison ignores case.
        for (String type : KNOWN_TYPE_IDS)
        {
            if (type.equalsIgnoreCase(typeId))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为子设备或父设备
     */
    public static boolean isSubDevice(String deviceIdA, String deviceIdB)
    {
        if (TextUtils.isEmpty(deviceIdA) || TextUtils.isEmpty(deviceIdB))
        {
            return false;
        }
        // This checks both directions. Two plain MAC ids give false, because getParentId returns
        // null for each and equals(null) is false.
        return deviceIdA.equals(getParentId(deviceIdB)) || deviceIdB.equals(getParentId(deviceIdA));
    }
}
