package com.galdarix.uhome.uplus.foundation.operator;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserInfoArgs;

import java.util.Map;

/**
 * Checks of operation arguments; each returns true when the arguments are invalid.
 */
public final class ArgsChecker {

    private static final String[] REQUIRED_ADDRESS_KEYS = {
            UserAddrArgs.ARG_ADDR_RECEIVER_NAME, UserAddrArgs.ARG_ADDR_RECEIVER_MOBILE,
            UserAddrArgs.ARG_ADDR_PROVINCE_ID, UserAddrArgs.ARG_ADDR_PROVINCE,
            UserAddrArgs.ARG_ADDR_CITY_ID, UserAddrArgs.ARG_ADDR_CITY,
            UserAddrArgs.ARG_ADDR_DISTRICT_ID, UserAddrArgs.ARG_ADDR_DISTRICT,
            UserAddrArgs.ARG_ADDR_SOURCE
    };

    private ArgsChecker() {
    }

    /**
     * Receiver name and mobile, province, city, district (names and codes) and source are required.
     */
    public static boolean checkCreateAddressArgs(UserAddrArgs args) {
        Map<String, String> argMap = args.getArgMap();
        for (String key : REQUIRED_ADDRESS_KEYS) {
            if (UpBaseHelper.isBlank(argMap.get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * As for a new address, and the address id is required.
     */
    public static boolean checkEditAddressArgs(UserAddrArgs args) {
        return checkCreateAddressArgs(args) || UpBaseHelper.isBlank(args.getAddrId());
    }

    /**
     * The user id is required.
     */
    public static boolean checkModifyAddressArgs(UserInfoArgs args) {
        return args == null || UpBaseHelper.isBlank(args.getUserId());
    }

    /**
     * A marriage value must be "0" or "1"; an invalid one is reported to the callback.
     */
    public static boolean checkModifyAddressArgsFormat(UserInfoArgs args, UpBaseCallback<String> callback) {
        String marriage = args.getArgMap().get(UserInfoArgs.ARG_MARRIAGE);
        if (UpBaseHelper.isBlank(marriage)
                || UserInfoArgs.ARG_VALUE_MARRIED.equals(marriage) || UserInfoArgs.ARG_VALUE_SINGLE.equals(marriage)) {
            return false;
        }
        if (callback != null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.INVALID, null, null, "婚姻状况参数无效"));
        }
        return true;
    }
}
