/*
 * Holds compile-time constants for the bind flow in one stateless object: string keys for passing
 * values and reporting properties, a few fixed values, two request codes, a timeout and a delay.
 * Callers read them as BindConfig members, and because they are const their values are inlined
 * where they are used.
 */
package com.galdarix.uhome.uplus.bind.util

object BindConfig {
    const val CONNECT_AP_DEFAULT_TIMEOUT = 15


    const val DETAIL_RESOURCE_NAME = "air_southaisa"
    const val VALUE_LOAD_RESOURCE = 0

    const val KEY_APP_CURRENT_LAN = "app_current_lan_key"
    const val KEY_LANGUAGE_ARABIC = "ar"
    const val KEY_LANGUAGE_JAPAN = "ja"
    const val KEY_LANGUAGE_URDU = "ur"

    /**
     * MODEL_KEY and KEY_QC_ONLY_CONFIG_MODEL share the value "model", so either one names the same
     * key.
     */
    const val MODEL_KEY = "model"
    /**
     * "prodno" differs in case from KEY_QC_ONLY_CONFIG_PRO_NO ("prodNo") and from KEY_PRODUCT_NO
     * ("productNo"); string keys are case-sensitive, so these are three distinct keys.
     */
    const val PROD_NO_KEY = "prodno"
    const val DEV_TYPE_KEY = "devtype"
    const val BIND_TYPE_KEY = "bindType"
    const val BIND_TYPE_GW = "gatewayLink"
    const val MODEL_URL_KEY = "modelUrl"
    const val REFER_PAGE_KEY = "referUrl"
    const val TRACE_ID_KEY = "traceid"
    const val BIND_ERROR_KEY = "errorCode"

    const val KEY_PRODUCT_NO = "productNo"
    const val BIND_ENTRANCE_KEY = "bindEntrance"

    // 扫码err
    const val BIND_ERROR_DEV_NO_FOUND = "-30001"
    /**
     * Like the code above it, this error code is a string, so it must be matched with string
     * equality rather than as a number.
     */
    const val BIND_ERROR_14017 = "14017"

    const val KEY_OID_ENTRANCE_TYPE = "entranceType"
    const val KEY_OID_CODE_TYPE = "codeType"
    const val KEY_OID_SCAN_RUSULT = "scanresult"
    const val VALUE_OID_ENTRANCE_TYPE = "scan"

    const val KEY_SEARCH_PAGE_SOURCE = "search_page_source"
    const val KEY_SEARCH_PAGE_MODEL = "search_model"
    const val KEY_SEARCH_PAGE_MAC_ID = "search_macId"
    const val KEY_SEARCH_PAGE_ERROR_GET_PD_INFO = "search_error_get_product_info"
    const val KEY_SEARCH_PAGE_APP_TYPE_NAME = "search_app_type_name"
    const val KEY_SEARCH_PAGE_TYPE_CODE = "search_app_typeCode"
    const val KEY_SEARCH_PAGE_TYPE_ID = "search_typeId"
    const val KEY_SEARCH_PAGE_IS_GLOBAL = "search_is_global"
    const val KEY_SEARCH_PAGE_GROUP_NAME_FL = "search_group_name_fl"

    const val KEY_MODEL_SUPPLEMENT_TYPE_ID = "model_supplement_type_id" // 手动补充机型页报：typeId     此属性为自定义属性
    const val KEY_MODEL_SUPPLEMENT_DEVICE_ID = "model_supplement_device_id" // 手动补充机型页报：deviceId（这个可能为空）     此属性为自定义属性

    const val KEY_SELECT_CATEGORY_GROUP_NAME_FL = "select_category_group_name_fl"
    const val KEY_SELECT_APP_TYPE_CODE = "select_appTypeCode"
    const val KEY_SELECT_APP_TYPE_NAME = "select_appTypeName"

    const val KEY_QC_ONLY_CONFIG_PRO_NO = "prodNo"
    const val KEY_QC_ONLY_CONFIG_DEVICE_ID = "deviceId"
    const val KEY_QC_ONLY_CONFIG_DEVICE_NAME = "deviceName"
    const val KEY_QC_ONLY_CONFIG_APP_TYPE_CODE = "appTypeCode"
    const val KEY_QC_ONLY_CONFIG_APP_TYPE_NAME = "appTypeName"
    const val KEY_QC_ONLY_CONFIG_MODEL = "model"
    const val KEY_QC_ONLY_CONFIG_TYPE_ID = "typeId"
    const val KEY_DEFAULT_DESC = "defaultDesc"



    // 默认图片和文字
    const val KEY_PROX_AUTH_IMG = "proxAuthImg"
    const val KEY_PROX_AUTH_DESC = "proxAuthDesc"

    const val EXTRA_KEY_WIFI_BSSID = "wifi_bssid"
    const val EXTRA_KEY_WIFI_SSID = "wifi_ssid"
    const val EXTRA_KEY_WIFI_NOTICE_TYPE = "wifi_notice_type"

    const val ARG_STEP_IMG = "step_Fragment_img"
    const val ARG_STEP_DES = "step_Fragment_des"

    /**
     * Declared as a Long literal, unlike the Int timeout at the top of this object.
     */
    const val INPUT_POST_DELAY_TIME = 500L

    const val PAGE_FROM_ADDITIONAL = "page_from_additional"
    const val PAGE_FROM_MANUAL = "page_from_manual"

    const val KEY_SHOULD_BLOCK_ALERT = "should_block_alert"

    const val KEY_WIFI_PAGE_FROM_NATIVE = "wifiPageFromNative"
    const val KEY_WIFI_PAGE_FROM_H5 = "wifiPageFromH5"
    const val KEY_WIFI_PAGE_FROM_TYPE = "wifiPageFromType"

    /**
     * 4000 and 3000 are distinct, so a result handler that matches on request code can tell the
     * Wi-Fi list result from the location one.
     */
    const val REQUEST_CODE_WIFI_LIST = 4000
    const val REQUEST_CODE_LOCATION = 3000
    const val KEY_DISCOVERY_LIST_PAGE_TYPE_CODE = "discovery_list_page_typeCode"

    const val KEY_DISCOVERY_ID = "discoveryId"

    /**
     * 产品类型
     */
    const val KEY_APP_TYPE_NAME_FL = "appTypeNameFl"
}
