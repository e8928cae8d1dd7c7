package com.galdarix.uhome.control.cloud.cache.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Query criteria over the cached device entries: the criteria of the list are joined with "or",
 * the criterions of one criteria with "and". Each criterion is a column condition and its value.
 */
public class DeviceEntryExample {
    private final List<Criteria> oredCriteria = new ArrayList<>();

    public List<Criteria> getOredCriteria() {
        return oredCriteria;
    }

    /**
     * Only the first criteria created joins the list.
     */
    public Criteria createCriteria() {
        Criteria criteria = new Criteria();
        if (oredCriteria.isEmpty()) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    public static class Criteria {
        private final List<Criterion> criteria = new ArrayList<>();

        public List<Criterion> getCriteria() {
            return criteria;
        }

        private Criteria addCriterion(String condition, Object value) {
            criteria.add(new Criterion(condition, value));
            return this;
        }

        public Criteria andUserIdEqualTo(String value) {
            return addCriterion("user_id =", value);
        }

        public Criteria andDevIdEqualTo(String value) {
            return addCriterion("dev_id =", value);
        }

        public Criteria andDevIdIn(List<String> values) {
            return addCriterion("dev_id in", values);
        }
    }

    public static class Criterion {
        private final String condition;
        private final Object value;

        public Criterion(String condition, Object value) {
            this.condition = condition;
            this.value = value;
        }

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }
    }
}
