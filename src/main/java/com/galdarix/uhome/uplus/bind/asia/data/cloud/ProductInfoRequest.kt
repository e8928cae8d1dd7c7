/*
 * Carries the product number sent as the body of the product-detail request.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

class ProductInfoRequest {
    var prodNo: String? = null
}
