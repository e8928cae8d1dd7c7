/*
 * Reads a ProductInfo from the "data" key rather than "payload", and adds validate for callers
 * that need both a success code and product data.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The product behind a short product code.
 */
public class ShortCodeToLongCodeResponse extends CommonResponse {

    @JSONField(name = "data")
    private ProductInfo data;

    public ProductInfo getData() {
        return data;
    }

    public void setData(ProductInfo data) {
        this.data = data;
    }

    /**
     * Successful and carrying product data.
     */
    public boolean validate() {
        // For example, retCode "00000" with no data gives false, and any other code gives false
        // even when data is present; fields inside data such as productCode are not checked.
        return isSuccess() && data != null;
    }

    @Override
    public String toString() {
        return "ShortCodeToLongCodeResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", data=" + data + '}';
    }
}
