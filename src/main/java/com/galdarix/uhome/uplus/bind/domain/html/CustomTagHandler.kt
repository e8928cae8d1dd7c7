/*
 * Bridges Html.fromHtml to a BaseTagHandler. The framework calls handleTag for tags it does not
 * handle itself. Only upSpan and upP, matched ignoring case, are forwarded to the start or end
 * hook; other tags, upFont included, get no handling here.
 */
package com.galdarix.uhome.uplus.bind.domain.html

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

internal class CustomTagHandler(private val tagHandler: BaseTagHandler) : Html.TagHandler {

    /**
     * Names that HtmlLoader substitutes for span, p and font, so the framework passes these tags
     * to this handler.
     */
    companion object {
        const val TAG_SPAN = "upSpan"

        const val TAG_P = "upP"

        const val TAG_FONT = "upFont"
    }

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (opening) {
            handlerStartTAG(tag, output, xmlReader)
        } else {
            handlerEndTAG(tag, output)
        }
    }

    private fun handlerStartTAG(tag: String, output: Editable, xmlReader: XMLReader) {
        // 处理新增XML标签
        if (tag.equals(TAG_SPAN, ignoreCase = true) || tag.equals(TAG_P, ignoreCase = true)) {
            // 获取标签内属性
            tagHandler.handlerSpanStart(tag, output, xmlReader)
        }
    }

    private fun handlerEndTAG(tag: String, output: Editable) {
        // 处理新增XML标签
        if (tag.equals(TAG_SPAN, ignoreCase = true) || tag.equals(TAG_P, ignoreCase = true)) {
            tagHandler.handlerSpanEnd(tag, output)
        }
    }
}
