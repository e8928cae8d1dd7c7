/*
 * Holds one span's start position and parsed attributes until its end is recorded.
 */
package com.galdarix.uhome.uplus.bind.domain.html

internal class TagInfo(val startIndex: Int) {

    internal var endIndex: Int = 0

    internal var style = 0

    internal var size = 0 //字号
        set(value) {
            if (value > 0) field = value
        }

    internal var sizeDip = true

    internal var color = 0

    internal var level = 0

    internal var isEnd = false

    internal var clickable: String? = null

    internal var hasUnderline: Boolean = false
}
