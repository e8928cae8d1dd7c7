/*
 * Predicate that picks which attributes an operation includes.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.uplus.logic.model.Attribute;

/**
 * 属性过滤器。
 */
interface AttributeFilter {

    boolean accept(Attribute attribute);
}
