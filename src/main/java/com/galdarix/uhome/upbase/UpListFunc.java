/*
 * Lifts an element converter to a list converter, applying it to each item in order and collecting
 * the results in a new ArrayList.
 */
package com.galdarix.uhome.upbase;

import java.util.ArrayList;
import java.util.List;

/**
 * 对列表的每一项做转换；null 列表得到空列表。
 */
public class UpListFunc<S, R> implements UpBaseFunc<List<S>, List<R>> {
    private final UpBaseFunc<S, R> itemFunc;

    public UpListFunc(UpBaseFunc<S, R> itemFunc) {
        this.itemFunc = itemFunc;
    }

    @Override
    public List<R> doFunc(List<S> source) {
        List<R> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (S item : source) {
            // Null items go to itemFunc as they are, and every result, null included, keeps its
            // item's position.
            result.add(itemFunc.doFunc(item));
        }
        return result;
    }
}
