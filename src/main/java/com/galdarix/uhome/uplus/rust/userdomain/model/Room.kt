/*
 * Immutable room record; only name and id are required, and sortCode defaults to null when
 * omitted.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class Room(
    val roomName: String,
    val roomId: String,
    val roomClass: String?,
    val roomLabel: String?,
    val roomLogo: String?,
    val roomPicture: String?,
    val sortCode: String? = null,
    val floorOrderId: String?,
    val floorId: String?
)
