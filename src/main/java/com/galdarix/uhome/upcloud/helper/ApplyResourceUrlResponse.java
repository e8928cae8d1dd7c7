/*
 * Response of the resource URL request, exposing the resource id, URL and quota from its nested
 * data object through null-safe getters.
 */
package com.galdarix.uhome.upcloud.helper;

import com.google.gson.annotations.SerializedName;
import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * 申请资源URL接口的Response(业务部分)
 */

public class ApplyResourceUrlResponse extends CommonResponse
{
    private class ApplyResourceData
    {
        @SerializedName("resId")
        String resourceId;
        @SerializedName("uri")
        String resourceUrl;
        @SerializedName("quota")
        long quota;
    }
    
    private ApplyResourceData data;
    
    private ApplyResourceData getData()
    {
        return data;
    }

    public String getResourceId()
    {
        return data == null ? null : data.resourceId;
    }
    
    public long getResourceMaxSize()
    {
        // Long.MIN_VALUE stands for a response with no data object, so callers must check for it
        // before using the value as a size limit.
        return data == null ? Long.MIN_VALUE : data.quota;
    }
    
    public String getResourceUrl()
    {
        return data == null ? null : data.resourceUrl;
    }
}
