/*
 * Immutable member record in which only iotUserId and isVirtualMember are non-null.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class MemberInfo(
    val iotUserId: String,
    val name: String?,
    val userAvatar: String?,
    val userMobile: String?,
    val ucUserId: String?,
    val hostUserId: String?,
    val userBirthday: String?,
    val isVirtualMember: Boolean
)
