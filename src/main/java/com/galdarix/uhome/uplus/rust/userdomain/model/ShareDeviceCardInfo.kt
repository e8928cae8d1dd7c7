/*
 * Immutable card entry for one family, holding a numeric sort value and a status, both non-null.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class ShareDeviceCardInfo(
    val familyId: String,
    val cardSort: Long,
    val cardStatus: Long
)
