/*
 * Looks up the current user; it is abstract, so every implementer must provide it.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindCurrentUser {

    fun getCurrentUser(callback: BindUserInfoCallback)
}
