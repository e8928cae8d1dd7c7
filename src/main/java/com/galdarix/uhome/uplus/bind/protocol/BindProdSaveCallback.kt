package com.galdarix.uhome.uplus.bind.protocol

interface BindProdSaveCallback {

    /**
     * prodNo and model are null when the save failed.
     */
    fun callback(retCode: String?, retInfo: String?, prodNo: String?, model: String?)
}
