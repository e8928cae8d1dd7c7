/*
 * Turns an HTML string into styled text: format renames its markup, then Html.fromHtml parses it
 * in legacy mode with a CustomTagHandler wrapping a fresh UpSpanTagHandler.
 */
package com.galdarix.uhome.uplus.bind.domain.html

import android.content.Context
import android.text.Html

internal object HtmlLoader {

    /**
     * The size in sp and the color resource id are set on the handler before parsing, so they
     * override every span's own attributes.
     */
    fun htmlFrom(source: String, context: Context, defaultSize: Float, defaultColor: Int): CharSequence {
        val appHtmlTagHandler = UpSpanTagHandler(context)
        appHtmlTagHandler.defaultSize = defaultSize
        appHtmlTagHandler.defaultColor = defaultColor
        return Html.fromHtml(
            format(source), Html.FROM_HTML_MODE_LEGACY, null, CustomTagHandler(appHtmlTagHandler)
        )
    }

    fun htmlFrom(source: String, context: Context): CharSequence {
        return Html.fromHtml(
            format(source), Html.FROM_HTML_MODE_LEGACY, null, CustomTagHandler(UpSpanTagHandler(context))
        )
    }

    /**
     * The framework interprets span and p itself, so renaming them routes them to the TagHandler.
     * Only the tag-name prefix is rewritten, so attributes are kept.
     */
    private fun replaceSpanTag(source: String): String {
        return if (source.contains("<span") || source.contains("<p")) source.replace("<span", "<${CustomTagHandler.TAG_SPAN}")
            .replace("</span>", "</${CustomTagHandler.TAG_SPAN}>").replace("<p", "<${CustomTagHandler.TAG_P}")
            .replace("</p>", "</${CustomTagHandler.TAG_P}>") else source
    }

    private fun replaceFontTag(source: String): String {
        return if (source.contains("<font")) source.replace("<font", "<${CustomTagHandler.TAG_FONT}")
            .replace("</font>", "</${CustomTagHandler.TAG_FONT}>") else source
    }

    /**
     * 不以<p>开头时外包<p>，并把span/p替换为自定义标签
     * @param string String
     * @return String
     */
    private fun format(string: String): String {
        var format = string
        // Wrapping comes before the rename, so the added <p> also becomes upP.
        if (format.trim().startsWith("<p").not()) format = "<p>$format</p>"
        format = replaceSpanTag(format)
        return format
    }
}
