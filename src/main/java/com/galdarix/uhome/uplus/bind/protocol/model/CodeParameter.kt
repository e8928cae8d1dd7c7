/*
 * Carries a barcode and user id, with a channel that defaults to CHANNEL_SCAN_BIND.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

import com.galdarix.uhome.uplus.bind.protocol.Channel

class CodeParameter {
    var channel = Channel.CHANNEL_SCAN_BIND
    var barcode: String? = null
    var userId: String? = null
}
