/*
 * Pairs a floor ID with the list of room strings belonging to it.
 */
package com.galdarix.uhome.uplus.rust.userdomain.args

data class RoomOrderArgs(
    val floorId: String,
    val rooms: List<String>
)
