package com.galdarix.uhome.uplus.updiscoverdevice.filter

/**
 * A test a discovered device must pass to be listed.
 */
interface IFilter<T> {
    fun filter(t: T): Boolean
}
