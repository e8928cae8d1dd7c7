/*
 * City info extended with an alpha value, which starts as an empty string.
 */
package com.galdarix.uhome.uplus.bind.protocol.model

import com.galdarix.uhome.uplus.bind.protocol.BindAlphaWrapper

class AlphaCityInfo : CityInfo(), BindAlphaWrapper {
    override var alpha = ""
}
