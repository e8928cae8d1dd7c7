/*
 * Groups a family ID with six optional aggregation strings, each null unless supplied.
 */
package com.galdarix.uhome.uplus.rust.userdomain.args

data class FamilyAggItemArgs(
    val familyId: String,
    val lightAgg: String? = null,
    val curtainAgg: String? = null,
    val envAgg: String? = null,
    val offlineAgg: String? = null,
    val nonnetAgg: String? = null,
    val cameraAgg: String? = null
)
