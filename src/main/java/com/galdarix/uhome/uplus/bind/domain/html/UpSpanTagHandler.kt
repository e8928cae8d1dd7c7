/*
 * Turns nested tags that carry inline style attributes into Android text spans while the HTML text
 * is being built. Opening a tag records a TagInfo with its start offset and nesting level, and a
 * style taken from its open parent or from the defaults, then applies the tag's CSS entries on
 * top. Closing a tag styles only the parts of its range that its deeper children do not cover, so
 * inner styles are not painted over. tagInfos and currentLevel are shared by both callbacks, so
 * starts and ends must arrive properly nested.
 */
package com.galdarix.uhome.uplus.bind.domain.html

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import org.xml.sax.XMLReader

internal class UpSpanTagHandler(val ctx: Context) : BaseTagHandler(ctx) {

    /**
     * Tags opened so far, both open and ended; ended children are dropped once their parent
     * closes.
     */
    private var tagInfos = ArrayList<TagInfo>()
    private var childTagInfos = ArrayList<TagInfo>()
    /**
     * Level of the innermost tag still open; it is raised on each start and lowered on each end.
     */
    private var currentLevel = 0

    override fun handlerSpanStart(tag: String, output: Editable, xmlReader: XMLReader) {
        // Taken before the newline is appended, so an upP tag's range includes its leading line
        // break.
        val len = output.length
        if (tag.equals("upP", true) && len > 0) {
            output.append("\n")
        }
        val tagInfo = TagInfo(len)
        tagInfo.level = getTagLevel()
        currentLevel = tagInfo.level
        // Must run after currentLevel is set, because inheritance looks for the open tag one level
        // above it.
        initTagInfo(tagInfo)
        //从CSS中取style/color/font-size/font-weight等信息
        val styleStr = getProperty(xmlReader, "style")
        val styles = splitStyle(styleStr)
        if (styles != null && styles.size > 0) {
            if (styles.size >= 1) {
                for (str in styles) {
                    getStyleProperty(str, tagInfo)
                }
            }
        }
        tagInfos.add(tagInfo)
    }

    private fun initTagInfo(tagInfo: TagInfo) {
        if (tagInfo.level == 0) {
            //顶级style
            if (defaultSize != null) {
                // Sizes are stored in pixels, converted from sp, because setSpan builds
                // AbsoluteSizeSpan with dip set to false.
                tagInfo.size =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultSize!!, context.resources.displayMetrics).toInt()
            } else {
                //默认字体17sp
                tagInfo.size =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17f, context.resources.displayMetrics).toInt()
            }
            tagInfo.color = parseHtmlColor("")
        } else {
            for (info in tagInfos) {
                if (!info.isEnd && info.level == currentLevel - 1) {
                    //获取父标签
                    tagInfo.style = info.style
                    tagInfo.size = info.size
                    tagInfo.color = info.color
                    tagInfo.hasUnderline = info.hasUnderline
                }
            }
        }
    }

    private fun splitStyle(styleStr: String?): List<String>? {
        if (styleStr != null) {
            val replaceStr = styleStr.trim()
            return replaceStr.split(";".toRegex())
        }
        return null
    }

    private fun getStyleProperty(styleStr: String, tagInfo: TagInfo) {
        if (styleStr.isNotEmpty()) {
            val replaceStr = styleStr.trim()
            val styleArray = replaceStr.split(":".toRegex())
            // parseStyle receives the value of every entry, not only style entries; an entry
            // without a colon passes an empty value.
            tagInfo.style = parseStyle(tagInfo, if (styleArray.size > 1) styleArray[1].trim() else "")
            if (styleArray.size > 1) {
                when (styleArray[0]) {
                    "color" -> tagInfo.color = parseHtmlColor(styleArray[1].trim())
                    "font-size" -> tagInfo.size = parseHtmlSize(styleArray[1].trim())
                }
            }
        }
    }

    private fun getTagLevel(): Int {
        // Example: after an open level-0 tag the next tag gets level 1; after a tag that has
        // ended, the next tag is its sibling at the same level.
        return if (tagInfos.size == 0) {
            0
        } else if (tagInfos.last().isEnd) {
            tagInfos.last().level
        } else {
            tagInfos.last().level + 1
        }
    }

    override fun handlerSpanEnd(tag: String, output: Editable) {
        if (tagInfos.size == 0) return
        childTagInfos.clear()
        var tagInfo: TagInfo? = null
        // The last open tag at currentLevel is the one being closed.
        for (info in tagInfos) {
            //取未完成的最后一级标签
            if (!info.isEnd && info.level == currentLevel) {
                tagInfo = info
            }
        }
        if (tagInfo == null) return
        //获取当前级下所有更深级的TagInfo，按顺序排列
        for (info in tagInfos) {
            if (info.level > tagInfo.level) {
                childTagInfos.add(info)
            }
        }
        var startIndex = tagInfo.startIndex
        val endIndex = output.length
        // Example: a parent starting at 0 with one child from 5 to 10 and output length 15 gets
        // spans on 0 to 5 and on 10 to 15.
        if (childTagInfos.size > 0) {
            //有子项视为植入前后子项的样式
            for (info in childTagInfos) {
                setSpan(output, tagInfo, startIndex, info.startIndex)
                //子项结束后的开始下标为子项的结束位置
                startIndex = info.endIndex
            }
        }
        //父项含子项，主要是将子项移除开
        setSpan(output, tagInfo, startIndex, endIndex)
        // The children are consumed here, so the ended parent stays in tagInfos as a single entry
        // and sets the level of its next sibling.
        for (info in childTagInfos) {
            tagInfos.remove(info)
        }
        tagInfo.endIndex = output.length
        tagInfo.isEnd = true
        currentLevel--
    }

    private fun setSpan(output: Editable, tagInfo: TagInfo, startIndex: Int, endIndex: Int) {
        // Skipped when a child starts before the previous child's end, which gives an inverted
        // gap.
        if (startIndex > endIndex) return
        output.setSpan(ForegroundColorSpan(tagInfo.color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        output.setSpan(AbsoluteSizeSpan(tagInfo.size, false), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (tagInfo.style != Typeface.NORMAL) {
            output.setSpan(StyleSpan(tagInfo.style), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (tagInfo.hasUnderline) {
            output.setSpan(UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

}
