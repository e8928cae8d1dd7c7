package com.galdarix.uhome.uplus.bind.protocol

interface BindBrandListCallback {

    /**
     * brandList is null when the request failed; an empty list stands for no brands.
     */
    fun callback(retCode: String?, retInfo: String?, brandList: List<String>?)
}
