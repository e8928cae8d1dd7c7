package com.galdarix.uhome.control.cloud.cache.entity;

/**
 * A piece of SQL with "?" placeholders and the values that fill them, in order.
 */
public class SqlSegment {
    public final String sql;
    public final String[] args;

    public SqlSegment(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }
}
