package com.galdarix.uhome.uplus.foundation.user.impl;

import com.galdarix.uhome.uplus.foundation.user.WorkOrder;

import java.util.Map;

/**
 * A work order as the map of its fields.
 */
public class WorkOrderImpl implements WorkOrder {
    private Map workOrderMap;

    public Map getWorkOrderMap() {
        return workOrderMap;
    }

    public void setWorkOrderMap(Map workOrderMap) {
        this.workOrderMap = workOrderMap;
    }
}
