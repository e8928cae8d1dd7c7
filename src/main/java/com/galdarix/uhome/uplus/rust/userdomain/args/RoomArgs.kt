/*
 * Describes a room by name and class; the class defaults to a fixed Chinese label.
 */
package com.galdarix.uhome.uplus.rust.userdomain.args

data class RoomArgs(
    val roomName: String,
    val roomClass: String = "客厅"
)
