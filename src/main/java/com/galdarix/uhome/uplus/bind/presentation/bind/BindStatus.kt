package com.galdarix.uhome.uplus.bind.presentation.bind

/**
 * 设备网络配置状态
 */
enum class BindStatus {

    /** init */
    IDLE,

    /** smartLink switch router */
    SMARTLINK_SWITCH_ROUTER,
    /** smartLink config */
    SMARTLINK_CONFIG,
    /** smartLink success */
    SMARTLINK_CONFIG_SUCCESS,
    /** smartLink failure */
    SMARTLINK_CONFIG_FAILURE,

    /** softAP scan_ap */
    SOFTAP_SCAN_AP,
    /** softAP scan_ap success */
    SOFTAP_SCAN_AP_SUCCESS,
    /** softAP scan_ap failure*/
    SOFTAP_SCAN_AP_FAILURE,
    /** softAP connect ap */
    SOFTAP_CONNECT_AP,
    /** softAP connect ap success */
    SOFTAP_CONNECT_AP_SUCCESS,
    /** softAP connect ap failure */
    SOFTAP_CONNECT_AP_FAILURE,
    /**
     * Sits between the connect ap results and switch ap, with no comment of its own.
     */
    SOFTAP_CONNECT_AP_NOTHING,
    /** softAP switch ap */
    SOFTAP_SWITCH_AP,
    /** softAP switch ap success */
    SOFTAP_SWITCH_AP_SUCCESS,
    /** softAP switch ap failure */
    SOFTAP_SWITCH_AP_FAILURE,
    /** softAP send config info */
    SOFTAP_SEND_CONFIG_INFO,

    /** softaAP connect router */
    SOFTAP_CONNECT_ROUTER,
    /** softAP connect router success */
    SOFTAP_CONNECT_ROUTER_SUCCESS,
    /** softAP connect router failure */
    SOFTAP_CONNECT_ROUTER_FAILURE,
    /** softAP switch router */
    SOFTAP_SWITCH_ROUTER,
    /** softAP switch router success */
    SOFTAP_SWITCH_ROUTER_SUCCESS,
    /** softAP switch router failure */
    SOFTAP_SWITCH_ROUTER_FAILURE,
    /** softAP config */
    SOFTAP_CONFIG,
    /** softAP config success */
    SOFTAP_CONFIG_SUCCESS,
    /** softAP config failure */
    SOFTAP_CONFIG_FAILURE,

    /** fridge config */
    FRIDGE_CONFIG,
    /** fridge config success */
    FRIDGE_CONFIG_SUCCESS,
    /** fridge config failure */
    FRIDGE_CONFIG_FAILURE,

    /** repeat check */
    REPEAT_CHECK,
    /** safe check */
    SAFE_CHECK,
    /** safe check success */
    SAFE_CHECK_SUCCESS,
    /** safe check failure */
    SAFE_CHECK_FAILURE,

    /** bind */
    BIND,
    /** bind success */
    BIND_SUCCESS,
    /** bind failure */
    BIND_FAILURE,

    /**
     * These two carry no stage prefix, unlike the stage-specific success and failure values above.
     */
    SUCCESS,
    FAILURE

}
