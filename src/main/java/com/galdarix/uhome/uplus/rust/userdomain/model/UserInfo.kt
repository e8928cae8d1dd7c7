/*
 * Holds one user's profile as an immutable value. Only userId and username are required, and every
 * other field is an optional string that may be null.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

/**
 * Equality, hashing and copy come from the data class and cover all twenty fields, while
 * numeric-looking fields such as height and income are still held as text.
 */
data class UserInfo(
    val userId: String,
    val mobile: String?,
    val email: String?,
    val username: String,
    val givenName: String?,
    val nickname: String?,
    val familyNum: String?,
    val gender: String?,
    val marriage: String?,
    val birthday: String?,
    val education: String?,
    val avatarUrl: String?,
    val extraPhone: String?,
    val income: String?,
    val height: String?,
    val weight: String?,
    val countryCode: String?,
    val privacyCountryCode: String?,
    val signature: String?,
    val regClientId: String?
)
