/*
 * Replaces every "$_$" placeholder in the input with the value, or removes the placeholders when
 * the value is null.
 */
package com.galdarix.uhome.uplus.bind.util;

public class StringReplace {

    public static String replace(String in, String val) {
        if (val == null) {
            val = "";
        }
        return in.replace("$_$", val);
    }
}
