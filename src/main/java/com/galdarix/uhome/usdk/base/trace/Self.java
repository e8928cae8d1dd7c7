package com.galdarix.uhome.usdk.base.trace;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a callback class of the SDK itself, so the function trace can tell the SDK's own calls
 * from the app's; with skip() the call is not reported at all.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Self {

    boolean skip() default false;
}
