/*
 * Extends CommonResponse with a single FamilyBean as its data.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * Reply of a family query.
 */
public class FamilyInfoRespBody extends CommonResponse {
    private FamilyBean data;

    public FamilyBean getData() {
        return data;
    }

    public void setData(FamilyBean data) {
        this.data = data;
    }

    /**
     * Returns the same field as getData(), under a name that says what it holds.
     */
    public FamilyBean getFamily() {
        return data;
    }
}
