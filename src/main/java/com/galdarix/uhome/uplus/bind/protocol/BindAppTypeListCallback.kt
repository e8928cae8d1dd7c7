package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeGroupInfo

interface BindAppTypeListCallback {

    /**
     * appTypeGroupList is null when the request failed, so check retCode first.
     */
    fun callback(
        retCode: String?, retInfo: String?, appTypeGroupList: List<AppTypeGroupInfo>?
    )
}
