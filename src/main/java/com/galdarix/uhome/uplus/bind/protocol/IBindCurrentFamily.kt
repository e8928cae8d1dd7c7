/*
 * Looks up the current family; it is abstract, so every implementer must supply it.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindCurrentFamily {

    fun getCurrentFamily(callback: BindFamilyInfoCallback)
}
