/*
 * Pairs each network-configuration type name with a position string, and looks entries up by name
 * without regard to case, falling back to NONE when nothing matches.
 */
package com.galdarix.uhome.uplus.bind.domain.config

/**
 * 配网类型
 */
enum class ConfigType(val type: String,val position:String) {
    NONE("none","0"),

    SMARTLINK("SmartLink","1"),

    SOFTAP("SoftAP","2"),

    SMARTAP("SmartAP","3"),

    SCAN_CODE("Scancode","5"),

    DIRECTLINK("DirectLink","6"),

    BLE("BLE&SoftAP","7"),
    QROAUTH("qrOauth","8"),

    GATEWAY_LINK("gatewayLink","9"),
    DEV_SCAN("DevScan","10"),

    SOFT_AP_NEW_DIRECT_LINK_KEY("SoftAP@NewDirectLink@key","11"),

    NEW_DIRECT_LINK_KEY("NewDirectLink@key","12"),
    NEW_DIRECT_LINK_CODE("NewDirectLink@code","13"),
    NEW_DIRECT_LINK_WITHOUT_VERIFICATION("NewDirectLink@withoutVerification","14"),


    ;

    companion object {
        /**
         * A null or unknown type yields NONE's position "0"; for example "softap" matches SOFTAP's
         * "SoftAP" and returns "2".
         */
        fun getPosition(type: String?) : String{
            values().forEach {
                if (it.type.equals(type, ignoreCase = true)) {
                    return it.position
                }
            }
            return NONE.position
        }

        /**
         * Same case-insensitive search as getPosition, but returns the constant itself, so
         * "ble&softap" gives BLE.
         */
        fun getConfigType(type: String):ConfigType{
            values().forEach {
                if (it.type.equals(type, ignoreCase = true)) {
                    return it
                }
            }
            return NONE
        }
    }
}
