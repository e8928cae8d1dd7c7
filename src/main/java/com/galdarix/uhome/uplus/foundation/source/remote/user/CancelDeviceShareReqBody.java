/*
 * Request body for cancelling device shares, which carries the list of share UUIDs to cancel in
 * one call.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

import java.util.List;

public class CancelDeviceShareReqBody {

    private List<String> shareUuids;

    public List<String> getShareUuids() {
        return shareUuids;
    }

    public void setShareUuids(List<String> shareUuids) {
        this.shareUuids = shareUuids;
    }
}
