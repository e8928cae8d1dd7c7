/*
 * Resolves a room label for an appliance type code by prefix matching. Position builds a fixed
 * table from code prefixes to localized room names when it is constructed. get scans that table in
 * declaration order and returns the label of the first prefix the code starts with, or null.
 */
package com.galdarix.uhome.uplus.bind.presentation.finish

import android.content.Context

import com.galdarix.uhome.uplus.bind.R

/**
 * Needs the Context only at construction, where every label is read from string resources; a later
 * change of the Context's locale does not update the stored labels.
 */
class Position(val ctx: Context) {

    /**
     * mapOf keeps insertion order, so get checks keys in the order written here; the table is
     * many-to-one, with each label stored under many keys.
     */
    private val positionMap: Map<String, String> = mapOf(
            "A091" to ctx.getString(R.string.kitchen),
            "A026" to ctx.getString(R.string.living_room),
            "A050" to ctx.getString(R.string.living_room),
            "A053" to ctx.getString(R.string.living_room),
            "A020" to ctx.getString(R.string.living_room),
            "A090" to ctx.getString(R.string.living_room),
            "手环手表" to ctx.getString(R.string.living_room),
            "A050" to ctx.getString(R.string.living_room),
            "A051" to ctx.getString(R.string.living_room),
            "A069" to ctx.getString(R.string.living_room),
            "A086" to ctx.getString(R.string.living_room),
            "A088" to ctx.getString(R.string.living_room),
            "A146" to ctx.getString(R.string.living_room),
            "A014" to ctx.getString(R.string.living_room),
            "A012" to ctx.getString(R.string.living_room),
            "A033" to ctx.getString(R.string.living_room),
            "A032" to ctx.getString(R.string.living_room),
            "A034" to ctx.getString(R.string.living_room),
            "A120" to ctx.getString(R.string.living_room),
            "A177" to ctx.getString(R.string.living_room),
            "A178" to ctx.getString(R.string.living_room),
            "A022" to ctx.getString(R.string.living_room),
            "衣柜鞋柜" to ctx.getString(R.string.living_room),
            "A039" to ctx.getString(R.string.living_room),
            "A041" to ctx.getString(R.string.living_room),
            "A042" to ctx.getString(R.string.living_room),
            "A006" to ctx.getString(R.string.living_room),
    
            "A002" to ctx.getString(R.string.kitchen),
            "A035" to ctx.getString(R.string.kitchen),
            "A027" to ctx.getString(R.string.kitchen),
            "A075" to ctx.getString(R.string.kitchen),
            "A065" to ctx.getString(R.string.kitchen),
            "A063" to ctx.getString(R.string.kitchen),
            "A037" to ctx.getString(R.string.kitchen),
            "A056" to ctx.getString(R.string.kitchen),
            "A066" to ctx.getString(R.string.kitchen),
            "A068" to ctx.getString(R.string.kitchen),
            "A038" to ctx.getString(R.string.kitchen),
            "灶具" to ctx.getString(R.string.kitchen),
            "A073" to ctx.getString(R.string.kitchen),
            "A030" to ctx.getString(R.string.kitchen),
            "A093" to ctx.getString(R.string.kitchen),
            "A046" to ctx.getString(R.string.kitchen),
            "A045" to ctx.getString(R.string.kitchen),
            "A018" to ctx.getString(R.string.kitchen),
            "A011" to ctx.getString(R.string.kitchen),
            "A049" to ctx.getString(R.string.kitchen),
            "A028" to ctx.getString(R.string.kitchen),
    
            "A008" to ctx.getString(R.string.bed_room),
            "A060" to ctx.getString(R.string.bed_room),
            "A061" to ctx.getString(R.string.bed_room),
            "A057" to ctx.getString(R.string.bed_room),
            "A094" to ctx.getString(R.string.bed_room),
            "A071" to ctx.getString(R.string.bed_room),
            "A072" to ctx.getString(R.string.bed_room),
    
            "A010" to ctx.getString(R.string.bath_room),
            "A058" to ctx.getString(R.string.bath_room),
            "A021" to ctx.getString(R.string.bath_room),
            "A087" to ctx.getString(R.string.bath_room),
            "A083" to ctx.getString(R.string.bath_room),
            "A168" to ctx.getString(R.string.bath_room),
            "A169" to ctx.getString(R.string.bath_room),
            "A092" to ctx.getString(R.string.bath_room),
            "A077" to ctx.getString(R.string.bath_room),
            "A097" to ctx.getString(R.string.bath_room),
            "A048" to ctx.getString(R.string.bath_room),
            "A013" to ctx.getString(R.string.bath_room),
            "A003" to ctx.getString(R.string.bath_room),
    
            "A036" to ctx.getString(R.string.balcony),
            "A095" to ctx.getString(R.string.balcony)
    )
    
    /**
     * Matches on the start of the code rather than the whole string, so any characters after a
     * known prefix are ignored. For example, "A0261234" starts with "A026" and yields the living
     * room label, while "B001" matches nothing and yields null.
     */
    fun get(appTypeCode: String?): String? {
        // A null code returns null without touching the table.
        if (appTypeCode == null) {
            return null
        }
        // Linear scan over all entries; the first key that is a prefix wins, so if one key were
        // ever a prefix of another, the one declared earlier would decide the result.
        positionMap.entries.forEach {
            if (appTypeCode.startsWith(it.key)) {
                return it.value
            }
        }
        // Reached for codes with no known prefix, including the empty string, since no non-empty
        // key is a prefix of it.
        return null
    }
    
}
