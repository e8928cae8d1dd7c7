package com.galdarix.uhome.uplus.bind.protocol

interface BindProdSaveCallback {

    /**
     * prodNo and model are non-null, so every call must supply both strings.
     */
    fun callback(retCode: String, retInfo: String, prodNo: String, model: String)
}
