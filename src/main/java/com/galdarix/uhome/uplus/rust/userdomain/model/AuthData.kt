/*
 * Holds access and refresh tokens with lifetime, creation time and user identifiers; every field
 * is non-null.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class AuthData(
    val accessToken: String,
    val expiresIn: Long,
    val refreshToken: String,
    val scope: String,
    val tokenType: String,
    val uHomeAccessToken: String,
    val uHomeUserId: String,
    val createTime: Long,
    val ucUserId: String
)
