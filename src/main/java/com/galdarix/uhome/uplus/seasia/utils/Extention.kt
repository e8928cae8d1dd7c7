/*
 * Lets callers treat a null Boolean as false.
 */
package com.galdarix.uhome.uplus.seasia.utils

fun Boolean?.opt(): Boolean {
    return this ?: false
}
