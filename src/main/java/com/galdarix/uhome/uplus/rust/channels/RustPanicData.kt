/*
 * Plain copy of a FlatBuffers panic record.
 */
package com.galdarix.uhome.uplus.rust.channels

import com.galdarix.uhome.uplus.rust.main.fbs.FbsRustPanic

@ProguardKeep
data class RustPanicData(val name: String, val reason: String, val backtrace: List<String>) {
    companion object {
        @ProguardKeep
        internal fun fromFbs(fbs: FbsRustPanic?): RustPanicData {
            // A null table gives empty name, reason and backtrace. A null entry becomes "", so the
            // list length always equals backtraceLength.
            val len = fbs?.backtraceLength ?: 0
            val list = mutableListOf<String>()
            for (i in 0 until len) {
                val temp = fbs?.backtrace(i) ?: ""
                list.add(temp)
            }
            return RustPanicData(fbs?.name ?: "", fbs?.reason ?: "", list)
        }
    }
}
