/*
 * Holds one saved address for a user, pairing an Address with receiver contact details and flags.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

data class AddressInfo(
    val address: Address,
    val email: String?,
    val addressId: String,
    val isDefault: Boolean,
    val isService: Boolean,
    val receiverMobile: String,
    val receiverName: String,
    val source: String,
    val tag: String?,
    val userId: String
)
