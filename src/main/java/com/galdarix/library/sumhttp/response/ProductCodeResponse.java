package com.galdarix.library.sumhttp.response;

/**
 * The product code of a device MAC.
 */
public class ProductCodeResponse extends CommonStringResponse {

}
