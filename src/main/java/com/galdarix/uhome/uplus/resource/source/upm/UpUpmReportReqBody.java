/*
 * Holds the loaded-resource records sent in a usage report; the list is set after construction and
 * stays null until then.
 */
package com.galdarix.uhome.uplus.resource.source.upm;

import com.galdarix.uhome.uplus.resource.domain.UpResourceLoadedInfo;

import java.util.List;

/**
 * 资源使用情况上报请求体.
 */
public class UpUpmReportReqBody {

    private List<UpResourceLoadedInfo> resourceList;

    public void setResourceList(List<UpResourceLoadedInfo> resourceList) {
        this.resourceList = resourceList;
    }
}
