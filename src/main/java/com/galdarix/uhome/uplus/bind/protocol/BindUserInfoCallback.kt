package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.UserInfo

interface BindUserInfoCallback {

    /**
     * userInfo is never null, and no error code comes with it.
     */
    fun callback(userInfo: UserInfo)
}
