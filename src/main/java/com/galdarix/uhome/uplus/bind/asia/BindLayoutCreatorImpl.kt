/*
 * Provides layout resource ids for bind pages by handing each lookup to LayoutResource.getLayout.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.IBindLayoutCreator

class BindLayoutCreatorImpl : IBindLayoutCreator {

    override fun getLayoutResId(bindPageId: BindPageId): Int = LayoutResource.getLayout(bindPageId)

}
