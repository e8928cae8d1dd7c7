/*
 * Holds the result of a resource upload: a return code and message from CommonResponse, plus an
 * optional resource id and URL read through null-safe getters.
 */
package com.galdarix.uhome.upcloud.helper;

import com.google.gson.annotations.SerializedName;
import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * 上传资源的Response
 */

public class UploadResourceResponse extends CommonResponse
{
    private class UploadResourceData
    {
        @SerializedName("resId")
        String resourceId;
        @SerializedName("uri")
        String resourceUrl;

        @Override
        public String toString()
        {
            return "Data{" +
                    "resourceId='" + resourceId + '\'' +
                    ", resourceUrl='" + resourceUrl + '\'' +
                    '}';
        }
    }
    
    private UploadResourceData data;
    
    public UploadResourceResponse(String retCode, String retInfo, String resourceId, String resourceUrl)
    {
        // Sets code and message through the two-argument constructor first, then always creates
        // data, so the getters return the given values even when both are null.
        this(retCode, retInfo);
        data = new UploadResourceData();
        data.resourceId = resourceId;
        data.resourceUrl = resourceUrl;
    }
    
    public UploadResourceResponse(String retCode, String retInfo)
    {
        setRetCode(retCode);
        setRetInfo(retInfo);
    }
    
    public String getResourceId()
    {
        return data == null ? null : data.resourceId;
    }
    
    public String getResourceUrl()
    {
        return data == null ? null : data.resourceUrl;
    }
    
    @Override
    public String toString()
    {
        // Prints only data, not the return code or message; a response built with the two-argument
        // constructor prints data=null.
        return "UploadResourceResponse{" +
                "data=" + data +
                '}';
    }
}
