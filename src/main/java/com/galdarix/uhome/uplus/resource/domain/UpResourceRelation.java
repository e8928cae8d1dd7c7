/*
 * Link row pairing a condition id with a resource id; the repository uses these pairs to keep
 * conditions still tied to useful resources and to delete relations by resource id.
 */
package com.galdarix.uhome.uplus.resource.domain;

/**
 * 请求条件与资源的对应关系（ur_relations 表）。
 */
public class UpResourceRelation {

    private Long conditionId;
    private Long resourceId;

    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "UpResourceRelation{conditionId=" + conditionId + ", resourceId=" + resourceId + '}';
    }
}
