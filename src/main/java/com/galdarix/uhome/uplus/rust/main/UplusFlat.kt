/*
 * Lets intoFlat read the status code, error text and payload table from any envelope type.
 */
package com.galdarix.uhome.uplus.rust.main

import com.google.flatbuffers.Table

interface UplusFlat {
    val code: String?
    val error: String?

    fun <T : Table> container(table: T): T?
}
