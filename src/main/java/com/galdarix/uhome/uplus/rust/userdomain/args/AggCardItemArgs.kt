/*
 * Describes an aggregation type with ordering, big-card and small-card lists, each empty by
 * default.
 */
package com.galdarix.uhome.uplus.rust.userdomain.args

data class AggCardItemArgs(
    val aggType: String,
    val sortList: List<String> = listOf(),
    val bigCardList: List<String> = listOf(),
    val smallCardList: List<String> = listOf()
)
