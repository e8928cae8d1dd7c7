package com.galdarix.uhome.uplus.bind.asia.data.cloud

/**
 * Body of the cached catalogue lists: the md5 of the copy the app holds.
 */
class MD5Request(var md5: String?)
