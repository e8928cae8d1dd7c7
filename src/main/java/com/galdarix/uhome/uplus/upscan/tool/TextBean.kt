/*
 * Holds the text for a two-button dialog: the title, the message and both button labels.
 */
package com.galdarix.uhome.uplus.upscan.tool

data class TextBean(val title: String, val message: String, val leftBtnText: String, val rightBtnText: String)
