/*
 * Returns the resource entry that matches a fixed name and type, and is used as the selector when
 * a common resource is requested.
 */
package com.galdarix.uhome.uplus.seasia.features.config

import android.text.TextUtils
import com.galdarix.uhome.uplus.resource.UpResourceSelector
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo
import com.galdarix.uhome.uplus.resource.domain.UpResourceType

class DownResourceSelector(private val resourceName: String, private val resourceType: UpResourceType) : UpResourceSelector {
    override fun selectFrom(list: MutableList<UpResourceInfo>?): UpResourceInfo? {
        // The first entry whose name equals resourceName and whose type equals resourceType.text
        // wins; a null or empty list, or no match, yields null.
        if (!list.isNullOrEmpty()) {
            for (info in list) {
                val name = info.name
                val type = info.type
                if (!TextUtils.isEmpty(name) && name == resourceName && !TextUtils.isEmpty(type) && type == resourceType.text) {
                    return info
                }
            }
        }
        return null
    }

}
