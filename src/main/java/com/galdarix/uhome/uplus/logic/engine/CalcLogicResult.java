/*
 * Extends an operation result with the attributes a calculation changed and how many of them are
 * visible.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.uplus.logic.model.Attribute;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 逻辑计算的结果：改变了的属性与其中可见属性的个数。
 */
public class CalcLogicResult extends OperationResult {

    /**
     * Keeps insertion order and holds each attribute once.
     */
    private final Set<Attribute> changedAttrSet = new LinkedHashSet<>();
    /**
     * LogicEngine notifies listeners only when this is above zero.
     */
    private int visibleAttrCount;

    public CalcLogicResult(ErrorCode errorCode, String info) {
        super(errorCode, info);
    }

    public Set<Attribute> getChangedAttrSet() {
        return changedAttrSet;
    }

    public int getVisibleAttrCount() {
        return visibleAttrCount;
    }

    public void setVisibleAttrCount(int visibleAttrCount) {
        this.visibleAttrCount = visibleAttrCount;
    }
}
