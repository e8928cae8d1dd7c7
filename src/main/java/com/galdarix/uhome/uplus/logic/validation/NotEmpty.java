/*
 * Runtime-retained marker for fields, so a validator can read it and its message by reflection.
 */
package com.galdarix.uhome.uplus.logic.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置字段不能为空，message 为校验失败时的说明。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEmpty {
    String message();
}
