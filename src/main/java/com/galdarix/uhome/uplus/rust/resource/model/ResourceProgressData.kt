/*
 * Pairs an optional resource record with a mutable integer progress value.
 */
package com.galdarix.uhome.uplus.rust.resource.model

data class ResourceProgressData(
    val info: ResourceInfo?,
    var progress: Int
)
