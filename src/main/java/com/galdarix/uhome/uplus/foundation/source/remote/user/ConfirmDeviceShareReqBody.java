/*
 * Request body for confirming one device share, identified by its UUID and its share type.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

public class ConfirmDeviceShareReqBody {
    private String shareUuid;
    /**
     * Stays 0 unless setShareType is called.
     */
    private int shareType;

    public String getShareUuid() {
        return shareUuid;
    }

    public void setShareUuid(String shareUuid) {
        this.shareUuid = shareUuid;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
