/*
 * Wraps a FlatBuffers MainUplusFlat root as UplusFlat, reading code and error once at
 * construction. hookPanic builds it reflectively, so the ByteBuffer constructor must stay.
 */
package com.galdarix.uhome.uplus.rust.channels

import com.google.flatbuffers.Table
import com.galdarix.uhome.uplus.rust.main.UplusFlat
import com.galdarix.uhome.uplus.rust.main.fbs.MainUplusFlat
import java.nio.ByteBuffer

internal class MainUplusFlatImpl(buffer: ByteBuffer) : UplusFlat {
    private val flat = MainUplusFlat.getRootAsMainUplusFlat(buffer)
    override val code: String? = flat.code
    override val error: String? = flat.error
    /**
     * Reads the union container into the supplied table object and returns it as T.
     */
    override fun <T : Table> container(table: T): T? {
        return flat.container(table) as? T
    }
}
