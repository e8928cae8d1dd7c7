/*
 * Immutable value for one floor and its rooms; label, logo, picture and creation time may be null.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class FloorInfo(
    val floorName: String,
    val floorId: String,
    val floorClass: String,
    val floorLabel: String?,
    val floorLogo: String?,
    val floorPicture: String?,
    val floorOrderId: String,
    val floorRooms: List<Room>,
    val floorCreateTime: String?
)
