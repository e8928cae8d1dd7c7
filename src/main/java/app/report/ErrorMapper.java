/*
 * Maps numeric codes to BindStatus2 values and turns those into uSDKError objects, except for
 * statuses that are not reported as errors. It also holds a fixed table of known codes and checks
 * whether a channel and type pair is an accepted FOTA combination.
 */
package app.report;

import com.galdarix.uhome.usdk.base.api.uSDKError;
import app.config.pair.BindStatus2;

public class ErrorMapper {
    public static final int CHANNEL_TYPE_FOTA = 2;

    public static final int[] KNOWN_ERROR_CODES = {1000,
            4000, 4001, 4002,      4004, 4005, 4006, 4007, 4008, 4009, 4010, 4011,      40010, 40011, 40012, 40013, 40014, 40020, 40021, 40022, 40023, 40024, 40025,
            5000,
            60010, 60011, 60012,      60013, 60014, 60020, 60021, 60022, 60023, 60024, 60025,
    };

    public static BindStatus2 errorTypeOf(int code) {
        return BindStatus2.fromCode(code);
    }

    public static boolean isKnownCode(int code) {
        // Linear scan of the fixed table; any code not listed returns false.
        for (int c : KNOWN_ERROR_CODES) {
            if (code == c)
                return true;
        }
        return false;
    }

    public static uSDKError codeToError(int code) {
        return typeToError(errorTypeOf(code));
    }

    /**
     * A null type yields null, and through codeToError so does any code whose fromCode lookup
     * gives null.
     */
    public static uSDKError typeToError(BindStatus2 type) {
        if (type == null) {
            return null;
        }

        // These types are not reported as errors
        if (type == BindStatus2.USER_AUTHORIZATION) {
            return null;

        } else if (type == BindStatus2.NETWORK_ERROR) {
            return null;

        } else if (type == BindStatus2.QUERY_RESULT_FAILED) {
            return null;

        } else if (type == BindStatus2.BLE_ERROR) {
            return null;

        } else if (type == BindStatus2.CONFIG_TIMEOUT) {
            return null;

        } else {
            // Any other status becomes a fresh error that carries the status's own code and
            // description.
            uSDKError error = new uSDKError();
            error.setCode(type.getCode());
            error.setDescription(type.getDescription());
            return error;
        }
    }

    public static boolean isChannelTypeValid(int channel, int type) {
        // Only channel 2 can pass. The type is then read as a status code and must map to one of
        // the three FOTA acceptance statuses.
        if (channel != CHANNEL_TYPE_FOTA) {
            return false;
        }

        BindStatus2 status = BindStatus2.fromCode(type);
        return status == BindStatus2.FOTA_ACCEPTED_FIRST || status == BindStatus2.FOTA_ACCEPTED_SECOND
                || status == BindStatus2.FOTA_ACCEPTED_THIRD;
    }
}
