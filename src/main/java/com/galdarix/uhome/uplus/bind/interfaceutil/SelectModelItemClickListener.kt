/*
 * Reports a picked list item by product number, model and type name.
 */
package com.galdarix.uhome.uplus.bind.interfaceutil

interface SelectModelItemClickListener {
    fun onListItemClick(proNo: String, model: String, appTypeName: String)
}
