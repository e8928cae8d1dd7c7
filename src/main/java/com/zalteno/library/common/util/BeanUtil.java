package com.zalteno.library.common.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class BeanUtil {

    /**
     * Returns the stack trace of exp as text. An IOException while closing gives an empty string.
     */
    public static String exceptionToString(Throwable exp) {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (PrintWriter printWriter = new PrintWriter(baos)) {
                exp.printStackTrace(printWriter);
                // Flushing before reading moves buffered text into baos.
                printWriter.flush();
                return baos.toString();
            }
        } catch (IOException e) {
            Log.e("BeanUtil", "exception2String excp -> %s", e);
            return "";
        }
    }

}
