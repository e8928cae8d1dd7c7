/*
 * Reads the user id and token from the user domain's auth data at once and answers the callback on
 * the calling thread.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.protocol.BindUserInfoCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindCurrentUser
import com.galdarix.uhome.uplus.bind.protocol.model.UserInfo
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection

class BindCurrentUserImpl : IBindCurrentUser {
    override fun getCurrentUser(callback: BindUserInfoCallback) {
        // Both stay null when authData is null, so the callback then gets a UserInfo holding two
        // nulls.
        var clientId: String? = null
        var accessToken: String? = null
        if (UpUserDomainInjection.provideUserDomain().authData != null){
            // provideUserDomain is called again for each field.
            clientId = UpUserDomainInjection.provideUserDomain().authData?.uHomeUserId
            accessToken = UpUserDomainInjection.provideUserDomain().authData?.uHomeToken
        }
        callback.callback(UserInfo(clientId, accessToken))
    }
}
