package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeGroupInfo

interface BindAppTypeListCallback {

    /**
     * appTypeGroupList cannot be null, so pass an empty list when there are no groups.
     */
    fun callback(
        retCode: String, retInfo: String, appTypeGroupList: List<AppTypeGroupInfo>
    )
}
