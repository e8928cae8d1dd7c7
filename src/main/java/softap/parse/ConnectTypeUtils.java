/*
 * Checks and ranks connection-type names against the fixed APP_TYPES list. filterKnownTypes keeps
 * only listed names, and pickPreferredType picks one name from an array.
 */
package softap.parse;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConnectTypeUtils {
    public static String[] APP_TYPES = {
            "Ble",
            "PureBle",
            "SoftAp",
            "NewDirectLink",
            "BleMesh",
            "BleADV",
            "Smartlink",
            "WithoutWifi", "Other"
    };

    /**
     * Ble wins at once wherever it appears in the array. Otherwise SoftAp beats Smartlink whatever
     * their order, so {"Smartlink","SoftAp"} gives "SoftAp". If neither is present the result is
     * null.
     */
    public static String pickPreferredType(String[] typeArray) {
        String[] ret = {null, null};
        for (String type : typeArray) {
            if ("Ble".equals(type)) {
                return "Ble";
            } else if ("SoftAp".equals(type)) {
                ret[0] = type;
            } else if ("Smartlink".equals(type)) {
                ret[1] = type;
            }
        }
        for (String type : ret) {
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isKnownType(String type) {
        for (String appType : APP_TYPES) {
            // Objects.equals lets a null element pass through without a crash, and it never
            // matches because every entry in APP_TYPES is non-null.
            if (Objects.equals(type, appType)) {
                return true;
            }
        }
        return false;
    }

    public static String[] filterKnownTypes(String[] typeArray) {
        if (typeArray == null) {
            return null;
        }
        List<String> validTypes = new ArrayList<>();
        for (String type : typeArray) {
            if (isKnownType(type)) {
                validTypes.add(type);
            }
        }
        // An array with no known names gives null rather than an empty array, so callers must
        // check for null in both cases.
        if (validTypes.size() <= 0) {
            return null;
        }
        return validTypes.toArray(new String[0]);
    }
}
