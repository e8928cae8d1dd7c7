/*
 * Bundles a device type and hot code that ConnectApPresenter hands to its view together.
 */
package com.galdarix.uhome.uplus.bind.presentation.connectap

class ConnectApInfo {

    /**
     * 设备类型
     */
    var appType: String

    var appHotCode: String


    constructor(appType: String, appHotCode: String) {
        this.appType = appType
        this.appHotCode = appHotCode
    }

}
