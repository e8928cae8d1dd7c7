/*
 * Shared constants for the scan module: the URL values, the intent extra keys, and the scan-type
 * codes that a launcher passes to the scan screen.
 */
package com.galdarix.uhome.uplus.upscan

class Constants {
  companion object {
    const val URL_SCAN_OID = "oid.vendor.example"
    const val URL_SCAN_OID_YS = "gateway-test.vendor.example"
    const val URL_SCAN_LOGIN = "uplus://login/"
    const val URL_QR_LOGIN = "mpaas://seaAuthorization?loginToken=%s&entry=1"

    /**
     * These key names double as a URL query name and an intent extra name.
     */
    const val PARAM_SCAN_RULE = "scanRules"
    const val PARAM_SCAN_TYPE = "scanType"

    const val SCAN_TYPE_COMMON = "1" //类型1-通用扫一扫
    const val SCAN_TYPE_BIND = "0" //类型0-绑定扫一扫
  }
}
