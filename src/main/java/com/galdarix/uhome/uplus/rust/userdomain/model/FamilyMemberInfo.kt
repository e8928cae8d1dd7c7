/*
 * Ties one member's profile to a family with role and join time.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

/**
 * memberType defaults to 2L when omitted.
 */
data class FamilyMemberInfo(
    val familyId: String,
    val joinTime: String,
    val memberName: String,
    val memberRole: String?,
    val shareDeviceCount: Int,
    val memberInfo: MemberInfo,
    val memberType: Long = 2L
)
