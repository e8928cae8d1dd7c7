/*
 * Defines integer codes for mesh configuration statuses, provisioning failures and SDK-side link
 * or procedure failures, plus relay count and step bounds, and turns a code into readable text.
 * Three private static maps are filled once in the static initializer when the class loads. Each
 * of the three lookup methods reads one map and returns the mapped text, or the literal "RFU" when
 * the code has no entry. Nothing writes to the maps after class initialization.
 */
package com.galdarix.uhome.mesh.bridge;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Realtek error messages.
 *
 */
public final class RtkErrMsg {

    /**
     * Feature enabled or disabled.
     */
    public static final int FEATURE_ENABLE = 1;
    public static final int FEATURE_DISABLE = 0;

    /**
     * Status codes 0x00 through 0x11 each have a message in MESH_STATUS_CODES; any other value,
     * such as 0x12, reads back as "RFU".
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_INVALID_ADDRESS = 0x01;
    public static final int STATUS_INVALID_MODEL = 0x02;
    public static final int STATUS_INVALID_APPKEY_INDEX = 0x03;
    public static final int STATUS_INVALID_NETKEY_INDEX = 0x04;
    public static final int STATUS_INSUFFICIENT_RESOURCES = 0x05;
    public static final int STATUS_KEY_INDEX_ALREADY_STORED = 0x06;
    public static final int STATUS_INVALID_PUBLISH_PARAMETERS = 0x07;
    public static final int STATUS_NOT_A_SUBSCRIBE_MODE = 0x08;
    public static final int STATUS_STORAGE_FAILURE = 0x09;
    public static final int STATUS_FEATURE_NOT_SUPPORTED = 0x0A;
    public static final int STATUS_CANNOT_UPDATE = 0x0B;
    public static final int STATUS_CANNOT_REMOVE = 0x0C;
    public static final int STATUS_CANNOT_BIND = 0x0D;
    public static final int STATUS_TEMPORARILY_UNABLE_TO_CHANGE_STATE = 0x0E;
    public static final int STATUS_CANNOT_SET = 0x0F;
    public static final int STATUS_UNSPECIFIED_ERROR = 0x10;
    public static final int STATUS_INVALID_BINDING = 0x11;


    /**
     * RTK_ERR_CODES has no entry for this code, so getRtkErrMsg(0x00) returns "RFU" rather than a
     * success text.
     */
    public static final int RTK_FAIL_TYPE_OK = 0x00;

    /**
     * cause of port close
     * LE link disconnect
     */
    public static final int RTK_FAIL_TYPE_BEARER_LOSS = 0x01;

    /**
     * cause of transaction timeout in pb-adv
     */
    public static final int RTK_FAIL_TYPE_BEARER_TIMEOUT = 0x02;

    /**
     * link is idle(open but not being actively used)
     */
    public static final int RTK_FAIL_TYPE_BEARER_IDLE = 0x03;

    public static final int RTK_FAIL_TYPE_PROCEDURE_TIMEOUT = 0x04;

    /**
     * No message is registered for this code either, so getRtkErrMsg(0x05) also yields "RFU".
     */
    public static final int RTK_FAIL_TYPE_PROCEDURE_ABNORMAL = 0x05;

    public static final int RTK_FAIL_TYPE_OOB_ERROR = 0x06;

    /**
     * This code stands apart from the 0x00 to 0x06 run; getRtkErrMsg(18) returns the
     * adapter-disabled text, while 7 to 17 return "RFU".
     */
    public static final int RTK_FAIL_TYPE_BT_OFF = 18;

    /**
     * Provisioning failure codes, 0x09 and above are reserved (RFU).
     */
    public static final int PROVISIONING_PROHIBITED = 0x00;
    public static final int PROVISIONING_INVALID_PDU = 0x01;
    public static final int PROVISIONING_INVALID_FORMAT = 0x02;
    public static final int PROVISIONING_UNEXPECTED_PDU = 0x03;
    public static final int PROVISIONING_CONFIRMATION_FAILED = 0x04;
    public static final int PROVISIONING_OUT_OF_RESOURCES = 0x05;
    public static final int PROVISIONING_DECRYPTION_FAILED = 0x06;
    public static final int PROVISIONING_UNEXPECTED_ERROR = 0x07;
    public static final int PROVISIONING_CANNOT_ASSIGN_ADDRESSES = 0x08;
    /**
     * PROVISIONING_RFU itself is never put in the map, so getProvisioningErrMsg(0x09) and every
     * larger code fall through to the literal "RFU".
     */
    public static final int PROVISIONING_RFU = 0x09;

    /**
     * This value must be in the range of 0 to 7
     */
    public static final int RELAY_COUNT_MIN = 0x00;
    /**
     * These bounds are constants only; no method in this class checks a value against them.
     */
    public static final int RELAY_COUNT_MAX = 0x07;

    /**
     * This value must be in the range of 0 to 31
     */
    public static final int RELAY_STEP_MIN = 0x00;
    public static final int RELAY_STEP_MAX = 0x1F;

    /**
     * The maps are keyed by boxed Integer. Each constant used as a key is distinct within its map,
     * so no put overwrites an earlier one.
     */
    private static final HashMap<Integer, String> RTK_ERR_CODES = new HashMap<>();
    private static final HashMap<Integer, String> MESH_PROVISIONING_CODES = new HashMap<>();
    private static final HashMap<Integer, String> MESH_STATUS_CODES = new HashMap<>();

    static {
        RTK_ERR_CODES.put(RTK_FAIL_TYPE_BEARER_LOSS, "pb-adv link close or le link disconnect");
        RTK_ERR_CODES.put(RTK_FAIL_TYPE_BEARER_TIMEOUT, "pb-adv transaction timeout");
        RTK_ERR_CODES.put(RTK_FAIL_TYPE_BEARER_IDLE, "pb-adv link idle timeout");
        RTK_ERR_CODES.put(RTK_FAIL_TYPE_PROCEDURE_TIMEOUT, "provision procedure timeout");
        RTK_ERR_CODES.put(RTK_FAIL_TYPE_OOB_ERROR, "provision oob error");
        RTK_ERR_CODES.put(RTK_FAIL_TYPE_BT_OFF, "bluetooth adapter disable");

        MESH_PROVISIONING_CODES.put(PROVISIONING_PROHIBITED, "Prohibited");
        MESH_PROVISIONING_CODES.put(PROVISIONING_INVALID_PDU, "Invalid PDU");
        MESH_PROVISIONING_CODES.put(PROVISIONING_INVALID_FORMAT, "Invalid Format");
        MESH_PROVISIONING_CODES.put(PROVISIONING_UNEXPECTED_PDU, "Unexpected PDU");
        MESH_PROVISIONING_CODES.put(PROVISIONING_CONFIRMATION_FAILED, "Confirmation Failed");
        MESH_PROVISIONING_CODES.put(PROVISIONING_OUT_OF_RESOURCES, "Out of Resources");
        MESH_PROVISIONING_CODES.put(PROVISIONING_DECRYPTION_FAILED, "Decryption Failed");
        MESH_PROVISIONING_CODES.put(PROVISIONING_UNEXPECTED_ERROR, "Unexpected Error");
        MESH_PROVISIONING_CODES.put(PROVISIONING_CANNOT_ASSIGN_ADDRESSES, "Cannot Assign Addresses");

        MESH_STATUS_CODES.put(STATUS_SUCCESS, "Success");
        MESH_STATUS_CODES.put(STATUS_INVALID_ADDRESS, "Invalid Address");
        MESH_STATUS_CODES.put(STATUS_INVALID_MODEL, "Invalid Model");
        MESH_STATUS_CODES.put(STATUS_INVALID_APPKEY_INDEX, "Invalid AppKey Index");
        MESH_STATUS_CODES.put(STATUS_INVALID_NETKEY_INDEX, "Invalid NetKey Index");
        MESH_STATUS_CODES.put(STATUS_INSUFFICIENT_RESOURCES, "Insufficient Resources");
        MESH_STATUS_CODES.put(STATUS_KEY_INDEX_ALREADY_STORED, "Key Index Already Stored");
        MESH_STATUS_CODES.put(STATUS_INVALID_PUBLISH_PARAMETERS, "Invalid Publish Parameters");
        MESH_STATUS_CODES.put(STATUS_NOT_A_SUBSCRIBE_MODE, "Not a Subscribe Mode");
        MESH_STATUS_CODES.put(STATUS_STORAGE_FAILURE, "Storage Failure");
        MESH_STATUS_CODES.put(STATUS_FEATURE_NOT_SUPPORTED, "Feature Not Supported");
        MESH_STATUS_CODES.put(STATUS_CANNOT_UPDATE, "Cannot Update");
        MESH_STATUS_CODES.put(STATUS_CANNOT_REMOVE, "Cannot Remove");
        MESH_STATUS_CODES.put(STATUS_CANNOT_BIND, "Cannot Bind");
        MESH_STATUS_CODES.put(STATUS_TEMPORARILY_UNABLE_TO_CHANGE_STATE, "Temporarily Unable to Change State");
        MESH_STATUS_CODES.put(STATUS_CANNOT_SET, "Cannot Set");
        MESH_STATUS_CODES.put(STATUS_UNSPECIFIED_ERROR, "Unspecified Error");
        MESH_STATUS_CODES.put(STATUS_INVALID_BINDING, "Invalid Binding");
    }

    public static String getProvisioningErrMsg(int code) {
        // The int code is autoboxed for the lookup. A missing key gives null, which
        // TextUtils.isEmpty treats as empty, so the result is never null. For example, 0x04 gives
        // "Confirmation Failed" and 0x0C gives "RFU".
        String result = MESH_PROVISIONING_CODES.get(code);
        return TextUtils.isEmpty(result) ? "RFU" : result;
    }

    public static String getRtkErrMsg(int code) {
        // Uses the same fallback for SDK failure types: 0x02 gives "pb-adv transaction timeout",
        // and 0x00 gives "RFU".
        String result = RTK_ERR_CODES.get(code);
        return TextUtils.isEmpty(result) ? "RFU" : result;
    }

    public static String getStatusErrMsg(int code) {
        // For example, 0x0E gives "Temporarily Unable to Change State", while negative codes and
        // anything above 0x11 give "RFU".
        String result = MESH_STATUS_CODES.get(code);
        return TextUtils.isEmpty(result) ? "RFU" : result;
    }

}
