package com.galdarix.uhome.uplus.rust.channels

/**
 * Marks classes and members that native code reaches by name, so they keep their names.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class ProguardKeep
