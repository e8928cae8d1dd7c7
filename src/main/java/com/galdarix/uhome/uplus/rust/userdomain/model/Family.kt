/*
 * Wraps one FamilyInfo, so equality rests entirely on it.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class Family(
    val familyInfo: FamilyInfo
)
