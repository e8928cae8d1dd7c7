package com.galdarix.uhome.uplus.bind.data

/**
 * @Desc:room list bean
 **/
data class FamilyRoomBean(
    var roomName: String?=null,
    var roomId: String?=null,
    var roomType:Int=0
)
