/*
 * Logging facade that prefixes every tag with "UpCrash-" and writes through android.util.Log. Each
 * level method funnels into println, which formats the message with String.format in Locale.US
 * and, when a Throwable is given, appends its full stack trace after a newline. log, errorFormat
 * and logError only forward to debug and error.
 */
package repackage.com.haier.uhome.crash.monitor;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * 日志输出
 */
public final class CrashLog {

    public static void debug(String tag, String message) {
        println(Log.DEBUG, "UpCrash-" + tag, message, null);
    }

    /**
     * The message is always treated as a format string, even by overloads that pass no arguments,
     * so a literal '%' must be written "%%" or String.format throws before printLine's try is
     * reached.
     */
    public static void debug(String tag, String message, Object... a) {
        println(Log.DEBUG, "UpCrash-" + tag, message, null, a);
    }

    public static void info(String tag, String message) {
        println(Log.INFO, "UpCrash-" + tag, message, null);
    }

    public static void info(String tag, String message, Object... a) {
        println(Log.INFO, "UpCrash-" + tag, message, null, a);
    }

    public static void warn(String tag, String message) {
        println(Log.WARN, "UpCrash-" + tag, message, null);
    }

    public static void warn(String tag, String message, Object... a) {
        println(Log.WARN, "UpCrash-" + tag, message, null, a);
    }

    /**
     * The Throwable comes before the format arguments, so warn(tag, "[%s] x", e, name) prints e's
     * trace and puts name into the message.
     */
    public static void warn(String tag, String message, Throwable t, Object... a) {
        println(Log.WARN, "UpCrash-" + tag, message, t, a);
    }

    public static void error(String tag, String message) {
        println(Log.ERROR, "UpCrash-" + tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        println(Log.ERROR, "UpCrash-" + tag, message, t);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void errorFormat(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    public static void logError(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    public static void println(int priority, String tag, String message, Throwable tr, Object... args) {
        NativeLogPrinter.printFormatted(priority, tag, message, tr, args);
    }

    /**
     * The 4096 is only the starting capacity; longer traces, including their causes, grow the
     * buffer.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter buffer = new StringWriter(4096);
        PrintWriter ps = new PrintWriter(buffer, false);
        e.printStackTrace(ps);
        ps.flush();
        return buffer.toString();
    }

    private static class NativeLogPrinter {
        static void printFormatted(int priority, String tag, String message, Throwable tr, Object... args) {
            printLine(priority, tag, String.format(Locale.US, message, args), tr);
        }

        static void printLine(int priority, String tag, String message, Throwable tr) {
            try {
                if (tr == null) {
                    Log.println(priority, tag, message);
                } else {
                    Log.println(priority, tag, message + "\n" + stackTraceToString(tr));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
