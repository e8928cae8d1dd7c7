/*
 * A property delegate that runs initializer on the first read and caches the result, while still
 * letting writes replace the value. Reads use double-checked locking on the delegate instance over
 * a volatile field. A write that comes before any read means initializer never runs.
 */
package com.galdarix.uhome.uplus.seasia.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LazyMutable<T>(val initializer: () -> T) : ReadWriteProperty<Any?, T> {
    @Volatile
    private var prop: Any? = UninitializedValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (prop == UninitializedValue) {
            synchronized(this) {
                @Suppress("UNCHECKED_CAST")
                return if (prop == UninitializedValue) initializer().also { prop = it } else prop as T
            }
        }
        @Suppress("UNCHECKED_CAST")
        return prop as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(this) {
            prop = value
        }
    }

    // Marks a value that the initializer has not produced yet.
    private object UninitializedValue
}
