/*
 * Scan-code guidance made of an image and a description, both nullable.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

class ScanCodeConf {
    var scanCodeImg: String? = null
    var scanCodeDesc: String? = null
}
