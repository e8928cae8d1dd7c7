/*
 * Immutable value holding a device owner's ids, mobile and nickname.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class DeviceOwnerInfo(
    val userId: String,
    val mobile: String,

    val userNickName: String,
    val ucUserId: String
)
