/*
 * Defines the SDK's error codes as immutable objects carrying an id, a description and a reason
 * code. Each static constant registers itself in a shared id map while the class initializes, so
 * an int code coming back from elsewhere can be turned into its constant, with ERR_INTERNAL as the
 * fallback for ids no constant names. Variants with a reason code or a custom description are
 * built by the factory methods as separate objects that never enter the map. toError turns any of
 * them into a fresh uSDKError for the callback interfaces.
 */
package com.galdarix.uhome.usdk.base.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's internal error codes. Each constant is the one canonical instance of its id, so
 * constants may be compared with {@code ==}. An id that no constant names is looked up as
 * ERR_INTERNAL (callers that need the raw code keep it themselves).
 */
public class ErrorConst {

    /**
     * Filled only from the two-argument constructor, that is by the static constants below during
     * class initialization, and afterwards only read; ConcurrentHashMap lets any thread look up
     * without locking. It must stay declared above the constants: static fields initialize in
     * textual order, so a map declared after them would still be null when the first constant
     * registers, and class loading would fail with an ExceptionInInitializerError.
     */
    private static final Map<Integer, ErrorConst> BY_ID = new ConcurrentHashMap<>();

    /**
     * Id 0 marks success, and getErrorConstById(0) returns this constant. Its reason code is also
     * 0, the value the reason-code lookup treats as no cause.
     */
    public static final ErrorConst RET_USDK_OK = new ErrorConst(0, "ok");
    /**
     * Fallback of both lookups: an unknown id such as 42 comes back as this constant with id
     * -10001, so the unknown number itself is lost unless the caller kept it.
     */
    public static final ErrorConst ERR_INTERNAL = new ErrorConst(-10001, "internal");
    /**
     * The remaining constants use consecutive ids from -13001 down to -13137, one per constant. A
     * new constant needs an unused id, because a repeated id would make the later constant replace
     * the earlier one in the map, and lookups of that id would then return only the later one.
     */
    public static final ErrorConst ERR_BATCH_BIND_NOT_SUPPORT_ERROR = new ErrorConst(-13001, "batch bind not support error");
    public static final ErrorConst ERR_MODULE_STOPPED = new ErrorConst(-13002, "module stopped");
    public static final ErrorConst ERR_MODULE_UNSTARTED = new ErrorConst(-13003, "module unstarted");
    public static final ErrorConst ERR_TOB_DEVICE_REGISTER_TIMEOUT = new ErrorConst(-13004, "device register timeout");
    public static final ErrorConst ERR_TOB_DEVICE_UNREGISTER_ERROR = new ErrorConst(-13005, "device unregister error");
    public static final ErrorConst ERR_TOB_DEVICE_UNREGISTER_TIMEOUT = new ErrorConst(-13006, "device unregister timeout");
    public static final ErrorConst ERR_TOB_NOT_SUPPORT_ERROR = new ErrorConst(-13007, "not support error");
    public static final ErrorConst ERR_USDK_APPID_APPKEY_NULL = new ErrorConst(-13008, "appid appkey null");
    public static final ErrorConst ERR_USDK_BIND_CODE_FAILED = new ErrorConst(-13009, "bind code failed");
    public static final ErrorConst ERR_USDK_BIND_DEVICE_IS_CANCELED = new ErrorConst(-13010, "bind device is canceled");
    public static final ErrorConst ERR_USDK_BIND_DEVICE_TIMEOUT = new ErrorConst(-13011, "bind device timeout");
    public static final ErrorConst ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND = new ErrorConst(-13012, "bind timeout need retry bind");
    public static final ErrorConst ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND = new ErrorConst(-13013, "ble characteristics not found");
    public static final ErrorConst ERR_USDK_BLE_IN_CONFIG_MODE_OFFLINE = new ErrorConst(-13014, "ble in config mode offline");
    public static final ErrorConst ERR_USDK_BLE_IS_POWER_OFF = new ErrorConst(-13015, "ble is power off");
    public static final ErrorConst ERR_USDK_BLE_NOT_OPEN = new ErrorConst(-13016, "ble not open");
    public static final ErrorConst ERR_USDK_BLE_OPERATION_NOT_SUPPORT = new ErrorConst(-13017, "ble operation not support");
    public static final ErrorConst ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST = new ErrorConst(-13018, "call connect to gateway interface first");
    public static final ErrorConst ERR_USDK_CAMERA_SDK_COMMON_ERROR = new ErrorConst(-13019, "camera sdk common error");
    public static final ErrorConst ERR_USDK_CFG_ERROR = new ErrorConst(-13020, "cfg error");
    public static final ErrorConst ERR_USDK_CLOUD_COMMON_ERROR = new ErrorConst(-13021, "cloud common error");
    public static final ErrorConst ERR_USDK_CLOUD_OFFLINE = new ErrorConst(-13022, "cloud offline");
    public static final ErrorConst ERR_USDK_CONFIG_BE_CANCELED = new ErrorConst(-13023, "config be canceled");
    public static final ErrorConst ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE = new ErrorConst(-13024, "config ok but not find device");
    public static final ErrorConst ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL = new ErrorConst(-13025, "create security sdk bind class fail");
    public static final ErrorConst ERR_USDK_CURRENT_SSID_IS_NOT_IOT = new ErrorConst(-13026, "current ssid is not iot");
    public static final ErrorConst ERR_USDK_DEVICE_AUTHORIZE_ERROR = new ErrorConst(-13027, "device authorize error");
    public static final ErrorConst ERR_USDK_DEVICE_BIND_FAILED = new ErrorConst(-13028, "device bind failed");
    public static final ErrorConst ERR_USDK_DEVICE_BLE_IS_NOT_REACHABLE = new ErrorConst(-13029, "device ble is not reachable");
    public static final ErrorConst ERR_USDK_DEVICE_CONFIG_IN_PROGRESS = new ErrorConst(-13030, "device config in progress");
    public static final ErrorConst ERR_USDK_DEVICE_CONNECT_FAIL = new ErrorConst(-13031, "device connect fail");
    public static final ErrorConst ERR_USDK_DEVICE_DISCONNECT_FROM_US = new ErrorConst(-13032, "device disconnect from us");
    public static final ErrorConst ERR_USDK_DEVICE_FOTA_CHANNEL_IS_NULL = new ErrorConst(-13033, "device fota channel is null");
    public static final ErrorConst ERR_USDK_DEVICE_INVALID = new ErrorConst(-13034, "device invalid");
    public static final ErrorConst ERR_USDK_DEVICE_IS_BUSY = new ErrorConst(-13035, "device is busy");
    public static final ErrorConst ERR_USDK_DEVICE_IS_IN_BINDING = new ErrorConst(-13036, "device is in binding");
    public static final ErrorConst ERR_USDK_DEVICE_IS_NOT_AUTHORIZED = new ErrorConst(-13037, "device is not authorized");
    public static final ErrorConst ERR_USDK_DEVICE_IS_NOT_BOUND = new ErrorConst(-13038, "device is not bound");
    public static final ErrorConst ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE = new ErrorConst(-13039, "device is not config state");
    public static final ErrorConst ERR_USDK_DEVICE_IS_NOT_IN_BINDING = new ErrorConst(-13040, "device is not in binding");
    public static final ErrorConst ERR_USDK_DEVICE_IS_OFFLINE = new ErrorConst(-13041, "device is offline");
    public static final ErrorConst ERR_USDK_DEVICE_IS_SLEEPING_OR_WAKING_UP = new ErrorConst(-13042, "device is sleeping or waking up");
    public static final ErrorConst ERR_USDK_DEVICE_IS_WAKING_UP = new ErrorConst(-13043, "device is waking up");
    public static final ErrorConst ERR_USDK_DEVICE_LOCAL_EXIST_AND_GET_BIND_RESULT_TIMEOUT = new ErrorConst(-13044, "device local exist and get bind result timeout");
    public static final ErrorConst ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT = new ErrorConst(-13045, "device local not exist and get bind result timeout");
    public static final ErrorConst ERR_USDK_DEVICE_NEED_TRIGGER_CONFIG = new ErrorConst(-13046, "device need trigger config");
    public static final ErrorConst ERR_USDK_DEVICE_NOT_CONNECT = new ErrorConst(-13047, "device not connect");
    public static final ErrorConst ERR_USDK_DEVICE_NOT_CONNECTED = new ErrorConst(-13048, "device not connected");
    public static final ErrorConst ERR_USDK_DEVICE_NOT_FOUND = new ErrorConst(-13049, "device not found");
    public static final ErrorConst ERR_USDK_DEVICE_NOT_GET_NETQUALITY = new ErrorConst(-13050, "device not get netquality");
    public static final ErrorConst ERR_USDK_DEVICE_NOT_IN_OTA_MODE = new ErrorConst(-13051, "device not in ota mode");
    public static final ErrorConst ERR_USDK_DEVICE_NOT_LOCAL = new ErrorConst(-13052, "device not local");
    public static final ErrorConst ERR_USDK_DEVICE_NOT_NETQUALITY = new ErrorConst(-13053, "device not netquality");
    public static final ErrorConst ERR_USDK_DEVICE_NOT_SUPPORT_GROUP = new ErrorConst(-13054, "device not support group");
    public static final ErrorConst ERR_USDK_DEVICE_OTA_INTERRUPTED = new ErrorConst(-13055, "device ota interrupted");
    public static final ErrorConst ERR_USDK_DEVICE_OTA_PKG_DOWNLOAD_FAIL = new ErrorConst(-13056, "device ota pkg download fail");
    public static final ErrorConst ERR_USDK_DEVICE_OTA_PKG_VALIDATE_FAIL = new ErrorConst(-13057, "device ota pkg validate fail");
    public static final ErrorConst ERR_USDK_DEVICE_REMOTE_STATE_NOT_READY = new ErrorConst(-13058, "device remote state not ready");
    public static final ErrorConst ERR_USDK_DEVICE_SCANNING = new ErrorConst(-13059, "device scanning");
    public static final ErrorConst ERR_USDK_DEVICE_SEND_OTA_FILE_TIMEOUT = new ErrorConst(-13060, "device send ota file timeout");
    public static final ErrorConst ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE = new ErrorConst(-13061, "device unsupported authorize");
    public static final ErrorConst ERR_USDK_DEVICE_UPDATE_SSID_PASSWORD_CAE_ERROR = new ErrorConst(-13062, "device update ssid password cae error");
    public static final ErrorConst ERR_USDK_DEVICE_UPDATE_VERSION_FAIL = new ErrorConst(-13063, "device update version fail");
    public static final ErrorConst ERR_USDK_DEVICE_UPLUSID_INVALID = new ErrorConst(-13064, "device uplusid invalid");
    public static final ErrorConst ERR_USDK_DEVICE_UPLUSID_NOT_MATCH = new ErrorConst(-13065, "device uplusid not match");
    public static final ErrorConst ERR_USDK_DEVICE_VERIFY_FAILED = new ErrorConst(-13066, "device verify failed");
    public static final ErrorConst ERR_USDK_DEVICE_VERIFY_TIMEOUT = new ErrorConst(-13067, "device verify timeout");
    public static final ErrorConst ERR_USDK_DONT_NEED_FOTA = new ErrorConst(-13068, "dont need fota");
    public static final ErrorConst ERR_USDK_DONT_NEED_OTA = new ErrorConst(-13069, "dont need ota");
    public static final ErrorConst ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT = new ErrorConst(-13070, "enter networking mode timeout");
    public static final ErrorConst ERR_USDK_FEATURE_NOT_SUPPORT = new ErrorConst(-13071, "feature not support");
    public static final ErrorConst ERR_USDK_FOTA_INFO_IS_NULL = new ErrorConst(-13072, "fota info is null");
    public static final ErrorConst ERR_USDK_GET_BINDINFO_TIMEOUT = new ErrorConst(-13073, "get bindinfo timeout");
    public static final ErrorConst ERR_USDK_GET_BIND_RESULT_TIMEOUT = new ErrorConst(-13074, "get bind result timeout");
    public static final ErrorConst ERR_USDK_GET_ROUTER_INFO_FAIL = new ErrorConst(-13075, "get router info fail");
    public static final ErrorConst ERR_USDK_GET_ROUTER_INFO_TIMEOUT = new ErrorConst(-13076, "get router info timeout");
    public static final ErrorConst ERR_USDK_GROUP_DEVICE_CAN_NOT_CREATE_GROUP = new ErrorConst(-13077, "group device can not create group");
    public static final ErrorConst ERR_USDK_GROUP_IS_OPERATING = new ErrorConst(-13078, "group is operating");
    public static final ErrorConst ERR_USDK_HTTP_DNS_ERROR = new ErrorConst(-13079, "http dns error");
    public static final ErrorConst ERR_USDK_INVALID_COMMAND = new ErrorConst(-13080, "invalid command");
    public static final ErrorConst ERR_USDK_INVALID_PARAM = new ErrorConst(-13081, "invalid param");
    public static final ErrorConst ERR_USDK_IS_NOT_GROUP_DEVICE = new ErrorConst(-13082, "is not group device");
    public static final ErrorConst ERR_USDK_MESH_DEVICE_CONFIGURATION_FAIL = new ErrorConst(-13083, "mesh device configuration fail");
    public static final ErrorConst ERR_USDK_MESH_DEVICE_INFO_REQUEST_FAIL = new ErrorConst(-13084, "mesh device info request fail");
    public static final ErrorConst ERR_USDK_MESH_DEVICE_PROVISION_FAIL = new ErrorConst(-13085, "mesh device provision fail");
    public static final ErrorConst ERR_USDK_MESH_FEATURE_SETTING = new ErrorConst(-13086, "mesh feature setting");
    public static final ErrorConst ERR_USDK_MODULE_DOWNLOAD_OTA_PKG_FAIL = new ErrorConst(-13087, "module download ota pkg fail");
    public static final ErrorConst ERR_USDK_MODULE_IS_OTAING = new ErrorConst(-13088, "module is otaing");
    public static final ErrorConst ERR_USDK_MODULE_OTA_SEARCH_FAIL = new ErrorConst(-13089, "module ota search fail");
    public static final ErrorConst ERR_USDK_MODULE_OTA_TIMEOUT = new ErrorConst(-13090, "module ota timeout");
    public static final ErrorConst ERR_USDK_NAME_MAC_NULL = new ErrorConst(-13091, "name mac null");
    public static final ErrorConst ERR_USDK_NETWORK_EXCEPTION = new ErrorConst(-13092, "network exception");
    public static final ErrorConst ERR_USDK_NETWORK_IS_NONE = new ErrorConst(-13093, "network is none");
    public static final ErrorConst ERR_USDK_NOT_CALL_INIT = new ErrorConst(-13094, "not call init");
    public static final ErrorConst ERR_USDK_NOT_RECV_ACK = new ErrorConst(-13095, "not recv ack");
    public static final ErrorConst ERR_USDK_NOT_SEARCH_DEVICE_CAUSE_NOT_OTA = new ErrorConst(-13096, "not search device cause not ota");
    public static final ErrorConst ERR_USDK_NOT_SUPPORT = new ErrorConst(-13097, "not support");
    public static final ErrorConst ERR_USDK_NOT_SUPPORT_GET_ROUTER_INFO = new ErrorConst(-13098, "not support get router info");
    public static final ErrorConst ERR_USDK_NOT_SUPPORT_ONE_KEY_CONNECT = new ErrorConst(-13099, "not support one key connect");
    public static final ErrorConst ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA = new ErrorConst(-13100, "not support such device ota");
    public static final ErrorConst ERR_USDK_NO_NEED_RETYR_BIND = new ErrorConst(-13101, "no need retyr bind");
    public static final ErrorConst ERR_USDK_OFFLINE_DECLARE = new ErrorConst(-13102, "offline declare");
    public static final ErrorConst ERR_USDK_OPENING_BINDING_TIME_WINDOW_TIMEOUT = new ErrorConst(-13103, "opening binding time window timeout");
    public static final ErrorConst ERR_USDK_OTHER_SCANNER_STARTING = new ErrorConst(-13104, "other scanner starting");
    public static final ErrorConst ERR_USDK_PASSWORD_LENGTH_INVALID = new ErrorConst(-13105, "password length invalid");
    public static final ErrorConst ERR_USDK_PHONE_IS_OFFLINE = new ErrorConst(-13106, "phone is offline");
    public static final ErrorConst ERR_USDK_PING_IS_IN_WORKING = new ErrorConst(-13107, "ping is in working");
    public static final ErrorConst ERR_USDK_PING_IS_STOPED = new ErrorConst(-13108, "ping is stoped");
    public static final ErrorConst ERR_USDK_PROD_TEST_MODE_DISCONNECT = new ErrorConst(-13109, "prod test mode disconnect");
    public static final ErrorConst ERR_USDK_PROD_TEST_MODE_ILLEGAL = new ErrorConst(-13110, "prod test mode illegal");
    public static final ErrorConst ERR_USDK_PROD_TEST_MODE_OPENING = new ErrorConst(-13111, "prod test mode opening");
    public static final ErrorConst ERR_USDK_QUERY_FW_DETAIL_INFO_FAIL = new ErrorConst(-13112, "query fw detail info fail");
    public static final ErrorConst ERR_USDK_REMOTE_DEVICE_NOT_EXIST = new ErrorConst(-13113, "remote device not exist");
    public static final ErrorConst ERR_USDK_REMOVE_DEVICE_CLOUD_FAIL = new ErrorConst(-13114, "remove device cloud fail");
    public static final ErrorConst ERR_USDK_ROUTER_VERSION_TOO_LOW = new ErrorConst(-13115, "router version too low");
    public static final ErrorConst ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD = new ErrorConst(-13116, "run time consuming operation on main thread");
    public static final ErrorConst ERR_USDK_SAVE_DEVICE_VERSION_FAIL = new ErrorConst(-13117, "save device version fail");
    public static final ErrorConst ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN = new ErrorConst(-13118, "security device without token");
    public static final ErrorConst ERR_USDK_SECURITY_SIDE_BINDING_TIMEOUT = new ErrorConst(-13119, "security side binding timeout");
    public static final ErrorConst ERR_USDK_SECURITY_VERIFICATION_FAILED = new ErrorConst(-13120, "security verification failed");
    public static final ErrorConst ERR_USDK_SEND_CONFIG_REQ_TIMEOUT = new ErrorConst(-13121, "send config req timeout");
    public static final ErrorConst ERR_USDK_SSID_NOT_MATCHING = new ErrorConst(-13122, "ssid not matching");
    public static final ErrorConst ERR_USDK_START_FAILED = new ErrorConst(-13123, "start failed");
    public static final ErrorConst ERR_USDK_STOP_SEARCH_CAUSE_OFFLINE = new ErrorConst(-13124, "stop search cause offline");
    public static final ErrorConst ERR_USDK_TIMEOUT = new ErrorConst(-13125, "timeout");
    public static final ErrorConst ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK = new ErrorConst(-13126, "timeout without getconfiginfo ack");
    public static final ErrorConst ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK = new ErrorConst(-13127, "timeout without softapconfig ack");
    public static final ErrorConst ERR_USDK_TRACE_IS_NOT_STARTED = new ErrorConst(-13128, "trace is not started");
    public static final ErrorConst ERR_USDK_UNSTARTED = new ErrorConst(-13129, "unstarted");
    public static final ErrorConst ERR_USDK_UNSUPPORT_NEED_UPGRADE = new ErrorConst(-13130, "unsupport need upgrade");
    public static final ErrorConst ERR_USDK_UPDATE_SSID_PASSWORD_TIMEOUT = new ErrorConst(-13131, "update ssid password timeout");
    public static final ErrorConst ERR_USDK_USER_BIND_COUNT_LIMIT = new ErrorConst(-13132, "user bind count limit");
    public static final ErrorConst ERR_USDK_USER_TOKEN_INVALID = new ErrorConst(-13133, "user token invalid");
    public static final ErrorConst ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT = new ErrorConst(-13134, "wait networking result timeout");
    /**
     * Constants with the USDK_ADV_STATE_CODE prefix are registered and looked up the same way as
     * the ERR_ ones.
     */
    public static final ErrorConst USDK_ADV_STATE_CODE_CTL_NO_ROUTER = new ErrorConst(-13135, "ctl no router");
    public static final ErrorConst USDK_ADV_STATE_CODE_CTL_SUSPECT_WRONG_PWD = new ErrorConst(-13136, "ctl suspect wrong pwd");
    public static final ErrorConst USDK_ADV_STATE_CODE_CTL_WRONG_PWD = new ErrorConst(-13137, "ctl wrong pwd");

    /** 错误码 */
    private final int errorId;
    /** 错误描述 */
    private final String errorInfo;
    /** 具体失败原因 */
    private final int reasonCode;

    /**
     * The only constructor that registers the instance, and within this class only the static
     * constants call it; anything built through the three-argument constructor leaves the
     * canonical entry untouched.
     */
    private ErrorConst(int errorId, String errorInfo) {
        this(errorId, errorInfo, 0);
        // Runs after the delegated constructor, which Java requires to come first, so the instance
        // stored in the map already has its id, its description and reason code 0 set.
        BY_ID.put(errorId, this);
    }

    /**
     * Builds reason-code variants and custom errors without registering them, so such an object is
     * a separate instance: == against the constant of the same id is false, and only getErrorId()
     * matches.
     */
    private ErrorConst(int errorId, String errorInfo, int reasonCode) {
        this.errorId = errorId;
        this.errorInfo = errorInfo;
        this.reasonCode = reasonCode;
    }

    /**
     * For registered constants this is the key under which the map holds them: 0 for RET_USDK_OK
     * and a negative id for all others.
     */
    public int getErrorId() {
        return errorId;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * 0 for every registered constant; a non-zero value only comes from getErrorConstById(int,
     * int) or getCustomErrorConst.
     */
    public int getReasonCode() {
        return reasonCode;
    }

    /**
     * A new error object with this code, description and reason, which the caller may change.
     */
    public uSDKError toError() {
        // Each call builds a new uSDKError, so a caller that changes it does not affect this
        // constant or the errors handed to other callers.
        uSDKError error = new uSDKError(errorId, errorInfo);
        // The reason code is copied separately from the id and description, so a reason-code
        // variant keeps its specific cause in the error; e.g. a variant of -13041 with reason 5
        // gives an error with id -13041 and reason code 5.
        error.setReasonCode(reasonCode);
        return error;
    }

    /**
     * Like {@link #toError()}, with failureReason (e.g. a cloud reply's retCode) as the error's
     * failure reason.
     */
    public uSDKError toError(String failureReason) {
        // Starts from a full toError(), so id, description and reason code are set before the
        // failure reason is added.
        uSDKError error = toError();
        // Set on the new error only; ErrorConst has no field for it, so it is not kept for later
        // toError() calls.
        error.setFailureReason(failureReason);
        return error;
    }

    /**
     * The constant of id; ERR_INTERNAL for an id no constant names.
     */
    public static ErrorConst getErrorConstById(int id) {
        // Map lookup by the boxed id; null means no constant has that id.
        ErrorConst known = BY_ID.get(id);
        // E.g. -13041 gives ERR_USDK_DEVICE_IS_OFFLINE, the same object on every call, while 1 or
        // -13138 gives ERR_INTERNAL.
        return known != null ? known : ERR_INTERNAL;
    }

    /**
     * Like {@link #getErrorConstById(int)}, with reasonCode as the specific cause; without a
     * cause (0) the constant itself is returned.
     */
    public static ErrorConst getErrorConstById(int id, int reasonCode) {
        // Resolves the base constant first, so an unknown id is replaced by ERR_INTERNAL before
        // the reason is attached: (42, 7) yields id -10001, description "internal" and reason 7.
        ErrorConst base = getErrorConstById(id);
        // With reasonCode 0 the canonical constant is returned and == comparisons hold. Any other
        // value creates a new unregistered object on each call, so two calls with (-13041, 5) give
        // equal fields but different objects.
        return reasonCode == 0 ? base : new ErrorConst(base.errorId, base.errorInfo, reasonCode);
    }

    /**
     * An error of a given code, cause and description, e.g. from a cloud reply.
     */
    public static ErrorConst getCustomErrorConst(int id, int reasonCode, String errorInfo) {
        // Neither the id nor the description is checked against the map, and the result is not
        // registered. A custom error that reuses a known id such as -13041 with another text
        // therefore does not change what getErrorConstById(-13041) returns.
        return new ErrorConst(id, errorInfo, reasonCode);
    }

    @Override
    public String toString() {
        // Prints all three fields, e.g. ErrorConst{errorId=-13041, errorInfo='device is offline',
        // reasonCode=0} for ERR_USDK_DEVICE_IS_OFFLINE.
        return "ErrorConst{errorId=" + errorId + ", errorInfo='" + errorInfo + "', reasonCode=" + reasonCode + '}';
    }
}
