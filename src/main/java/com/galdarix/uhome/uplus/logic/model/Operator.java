/*
 * Parsed by PendingCondition and ReportValue, both of which fall back to AND.
 */
package com.galdarix.uhome.uplus.logic.model;

/**
 * 条件之间的关系：与、或。
 */
public enum Operator {
    AND,
    OR
}
