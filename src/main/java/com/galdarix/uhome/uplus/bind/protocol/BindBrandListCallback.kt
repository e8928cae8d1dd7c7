package com.galdarix.uhome.uplus.bind.protocol

interface BindBrandListCallback {

    /**
     * brandList cannot be null, so an empty list stands for no brands.
     */
    fun callback(retCode: String, retInfo: String, brandList: List<String>)
}
