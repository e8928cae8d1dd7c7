/*
 * A request value for a sub-device; as a data class, its equality and hashing use all seven
 * nullable fields.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

data class SaveProInfoForSubDeviceRequest(
    var deviceId: String?,
    var deviceName: String?,
    var room: String?,
    var roomId: String?,
    var prodNo: String?,
    var typeId: String?,
    var familyId: String?
)
