/*
 * Shared helpers for span-building tag handlers used while Html.fromHtml parses markup. Subclasses
 * override the two span hooks, which CustomTagHandler calls on each opening and closing custom
 * tag. Inside those hooks they read attributes from the live parser and turn color, size and style
 * strings into values for a TagInfo. defaultSize and defaultColor are set before parsing and, when
 * non-null, override each tag's own attributes.
 */
package com.galdarix.uhome.uplus.bind.domain.html

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.galdarix.uhome.uplus.bind.R
import org.xml.sax.XMLReader
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

internal open class BaseTagHandler(var context: Context) {

    /**
     * Font size in sp; when non-null, parseHtmlSize converts this instead of its argument.
     */
    var defaultSize: Float? = null

    /**
     * A color resource id, not a color value: parseHtmlColor resolves it with
     * ContextCompat.getColor.
     */
    var defaultColor: Int? = null

    open fun handlerSpanStart(tag: String, output: Editable, xmlReader: XMLReader) {

    }

    /**
     * Gets no reader, so getProperty cannot be used here; attributes are only readable in the
     * start hook.
     */
    open fun handlerSpanEnd(tag: String, output: Editable) {

    }

    /**
     * Reads an attribute of the tag being opened by reaching through the parser's private fields:
     * the new element, its attribute set, then that set's flat data array. Returns null when the
     * attribute is absent.
     */
    internal fun getProperty(xmlReader: XMLReader, property: String): String? {
        return try {
            val elementField = xmlReader.javaClass.getDeclaredField("theNewElement")
            elementField.isAccessible = true
            val element = elementField[xmlReader]
            val attsField = element.javaClass.getDeclaredField("theAtts")
            attsField.isAccessible = true
            val atts = attsField[element]
            val dataField = atts.javaClass.getDeclaredField("data")
            dataField.isAccessible = true
            val data = dataField[atts] as Array<String>
            val lengthField = atts.javaClass.getDeclaredField("length")
            lengthField.isAccessible = true
            val len = lengthField.getInt(atts)
            var i = 0
            // The data array holds five slots per attribute (uri, local name, qualified name,
            // type, value), so for i = 1 the name is compared at data[6] and the value returned
            // from data[9].
            while (i < len) {
                // 返回标签
                if (property == data[i * 5 + 1]) return data[i * 5 + 4]
                i++
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Reads the stream as UTF-8 and appends <br/> after every line, the last included, so each
     * source line break becomes an HTML line break.
     */
    @Throws(IOException::class)
    internal fun getStringFromStream(inputStream: InputStream): String {
        val isr = InputStreamReader(inputStream, "UTF-8")
        val inReader = BufferedReader(isr)
        val buffer = StringBuffer("")
        var line = inReader.readLine()
        while (line != null) {
            buffer.append(line)
            buffer.append("<br/>")
            line = inReader.readLine()
        }
        return buffer.toString()
    }


    /**
     * A set defaultColor wins, an empty string gives dark_gray, and unrecognised formats fall
     * through to dark_black.
     */
    internal fun parseHtmlColor(colorString: String): Int {
        if (defaultColor != null) return ContextCompat.getColor(context, defaultColor!!)
        if (colorString.isEmpty()) return ContextCompat.getColor(context, R.color.dark_gray)
        if (colorString[0] == '#') {
            // Use a long to avoid rollovers on #ffXXXXXX
            var color = colorString
            // Expands shorthand by doubling each digit: #f0a becomes #ff00aa.
            if (color.length == 4) {
                color = "#" + color[1] + color[1] + color[2] + color[2] + color[3] + color[3]
            }
            var colorL = java.lang.Long.parseLong(color.substring(1), 16)
            // Six digits get an opaque alpha, so #ff0000 becomes 0xFFFF0000; eight digits are read
            // as #AARRGGBB; any other length throws.
            if (color.length == 7) {
                // Set the alpha value
                colorL = colorL or -0x1000000L
            } else if (color.length != 9) {
                throw IllegalArgumentException("Unknown color")
            }
            return colorL.toInt()
        } else if (colorString.startsWith("rgb(") || colorString.startsWith("rgba(") && colorString.endsWith(")")) {
            // rgb(10, 20, 30) becomes 10,20,30 and then argb(255, 10, 20, 30); a fourth part is
            // the alpha as an integer, and non-integer parts throw NumberFormatException.
            val number = colorString.substring(colorString.indexOf("(") + 1, colorString.indexOf(")")).replace(" ".toRegex(), "")
            val colors: List<String> = number.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            val colorInts: Array<String> = colors.toTypedArray()
            if (colorInts.size == 3) {
                return Color.argb(255, colorInts[0].toInt(), colorInts[1].toInt(), colorInts[2].toInt())
            } else if (colorInts.size == 4) {
                return Color.argb(colorInts[3].toInt(), colorInts[0].toInt(), colorInts[1].toInt(), colorInts[2].toInt())
            }
        }
        return ContextCompat.getColor(context, R.color.dark_black)
    }

    /**
     * Every unit path treats the number as sp, px included: 14px and 14sp both pass 14 to
     * applyDimension as sp, and toInt truncates the pixel result. A unitless value with a decimal
     * point is not digits-only and falls to 17 sp.
     */
    internal fun parseHtmlSize(fontSize: String): Int {
        val size = if (defaultSize != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultSize!!, context.resources.displayMetrics) else {
            //转成小写
            val lowerFormSize = fontSize.lowercase()
            when {
                lowerFormSize.endsWith("px") -> {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, lowerFormSize.substring(0, lowerFormSize.indexOf("px")).toDouble().toFloat(), context.resources.displayMetrics)
                }
                lowerFormSize.endsWith("sp") -> {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, lowerFormSize.substring(0, lowerFormSize.indexOf("sp")).toDouble().toFloat(), context.resources.displayMetrics)
                }
                else -> {
                    when (TextUtils.isDigitsOnly(lowerFormSize)) {
                        true -> {
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, lowerFormSize.toDouble().toFloat(), context.resources.displayMetrics)
                        }
                        false -> {
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17f, context.resources.displayMetrics)
                        }
                    }
                }
            }
        }
        return size.toInt()
    }

    /**
     * Underline goes on tagInfo because Typeface has no underline flag. Combined forms accept
     * their parts in any order, abbreviated with _ or spelled out. An unknown string returns 0
     * (Typeface.NORMAL) and leaves hasUnderline unchanged.
     */
    internal fun parseStyle(tagInfo: TagInfo, style: String): Int {
        var resultStyle = 0
        when (style) {
            "b", "bold" -> {
                resultStyle = Typeface.BOLD
            }
            "u", "underline" -> {
                resultStyle = Typeface.NORMAL
                tagInfo.hasUnderline = true
            }
            "i", "italic" -> {
                resultStyle = Typeface.ITALIC
            }
            "b_u", "u_b", "bold_underline", "underline_bold" -> {
                resultStyle = Typeface.BOLD
                tagInfo.hasUnderline = true
            }
            "b_i", "i_b", "bold_italic", "italic_bold" -> {
                resultStyle = Typeface.BOLD_ITALIC
            }
            "u_i", "i_u", "italic_underline", "underline_italic" -> {
                resultStyle = Typeface.ITALIC
                tagInfo.hasUnderline = true
            }
            "b_u_i", "b_i_u", "u_b_i", "u_i_b", "i_b_u", "i_u_b", "bold_underline_italic", "bold_italic_underline", "underline_bold_italic", "underline_italic_bold", "italic_bold_underline", "italic_underline_bold" -> {
                resultStyle = Typeface.BOLD_ITALIC
                tagInfo.hasUnderline = true
            }
        }
        return resultStyle
    }
}
