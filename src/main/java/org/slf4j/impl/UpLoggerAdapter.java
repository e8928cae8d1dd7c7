/*
 * Adapts the SLF4J Logger interface onto the UpLog level, printer and router types. Every level
 * method first checks the configured level. It then formats {} placeholders with SLF4J's
 * MessageFormatter, appends any stack trace, and sends the text to the LogRouter sink when routing
 * is enabled and a sink exists. When no sink is available, the text goes to the printer set
 * through setPrinter. A null level or NONE suppresses all output, so nothing is logged until
 * setLevel is called. Markers are ignored through MarkerIgnoringBase, and level and printer are
 * read and written under the instance monitor so other threads can change them.
 */
package org.slf4j.impl;

import com.galdarix.uhome.uplog.core.LogRouter;
import com.galdarix.uhome.uplog.core.UpLogLevel;
import com.galdarix.uhome.uplog.core.UpLogPrinter;
import com.galdarix.uhome.uplog.core.UpLoggerApi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public class UpLoggerAdapter extends MarkerIgnoringBase implements UpLoggerApi, UpLogPrinter {

    private final String tag;

    /**
     * The level is null until setLevel is called, and isLoggable treats null as "log nothing".
     */
    private UpLogLevel level;

    /**
     * When this is null, output that is not routed to a sink is dropped.
     */
    private UpLogPrinter printer;

    /**
     * The constructor is package-private, so instances are created from within org.slf4j.impl.
     */
    UpLoggerAdapter(String tag) {
        this.tag = tag;
    }

    private synchronized UpLogLevel getLevel() {
        return level;
    }

    @Override
    public synchronized void setLevel(UpLogLevel level) {
        this.level = level;
    }

    @Override
    public synchronized void setPrinter(UpLogPrinter printer) {
        this.printer = printer;
    }

    @Override
    public synchronized void printLog(UpLogLevel level, String tag, String msg) {
        if (printer != null) {
            printer.printLog(level, tag, msg);
        }
    }

    @Override
    public boolean isTraceEnabled() {
        return isLoggable(UpLogLevel.TRACE);
    }

    @Override
    public void trace(String msg) {
        log(UpLogLevel.TRACE, msg, null);
    }

    @Override
    public void trace(String format, Object arg) {
        formatAndLog(UpLogLevel.TRACE, format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        formatAndLog(UpLogLevel.TRACE, format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... arguments) {
        formatAndLog(UpLogLevel.TRACE, format, arguments);
    }

    @Override
    public void trace(String format, Throwable t) {
        // Overloads that take a Throwable skip the formatter. The text is logged as given,
        // followed by the stack trace.
        log(UpLogLevel.TRACE, format, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return isLoggable(UpLogLevel.DEBUG);
    }

    @Override
    public void debug(String msg) {
        log(UpLogLevel.DEBUG, msg, null);
    }

    @Override
    public void debug(String format, Object arg) {
        formatAndLog(UpLogLevel.DEBUG, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        formatAndLog(UpLogLevel.DEBUG, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... arguments) {
        formatAndLog(UpLogLevel.DEBUG, format, arguments);
    }

    @Override
    public void debug(String format, Throwable t) {
        log(UpLogLevel.DEBUG, format, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLoggable(UpLogLevel.INFO);
    }

    @Override
    public void info(String msg) {
        log(UpLogLevel.INFO, msg, null);
    }

    @Override
    public void info(String format, Object arg) {
        formatAndLog(UpLogLevel.INFO, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        formatAndLog(UpLogLevel.INFO, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        formatAndLog(UpLogLevel.INFO, format, arguments);
    }

    @Override
    public void info(String format, Throwable t) {
        log(UpLogLevel.INFO, format, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLoggable(UpLogLevel.WARN);
    }

    @Override
    public void warn(String msg) {
        log(UpLogLevel.WARN, msg, null);
    }

    @Override
    public void warn(String format, Object arg) {
        formatAndLog(UpLogLevel.WARN, format, arg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        formatAndLog(UpLogLevel.WARN, format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object... arguments) {
        formatAndLog(UpLogLevel.WARN, format, arguments);
    }

    @Override
    public void warn(String format, Throwable t) {
        log(UpLogLevel.WARN, format, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return isLoggable(UpLogLevel.ERROR);
    }

    @Override
    public void error(String msg) {
        log(UpLogLevel.ERROR, msg, null);
    }

    @Override
    public void error(String format, Object arg) {
        formatAndLog(UpLogLevel.ERROR, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        formatAndLog(UpLogLevel.ERROR, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        formatAndLog(UpLogLevel.ERROR, format, arguments);
    }

    @Override
    public void error(String format, Throwable t) {
        log(UpLogLevel.ERROR, format, t);
    }

    private void formatAndLog(UpLogLevel level, String format, Object... arguments) {
        // The level is checked before formatting, so disabled messages are never formatted.
        if (!isLoggable(level)) {
            return;
        }

        // MessageFormatter also takes a trailing Throwable that no placeholder uses. For example,
        // warn("x {}", 5, ex) logs "x 5" followed by the trace of ex.
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        logInternal(level, ft.getMessage(), ft.getThrowable());
    }

    private void log(UpLogLevel level, String message, Throwable t) {
        if (!isLoggable(level)) {
            return;
        }

        logInternal(level, message, t);
    }

    private boolean isLoggable(UpLogLevel level) {
        UpLogLevel current = getLevel();
        // A message passes when its level's intValue is at least that of the current level. NONE
        // disables logging regardless of the message level.
        return current != null && current != UpLogLevel.NONE && level.intValue() >= current.intValue();
    }

    private void logInternal(UpLogLevel level, String message, Throwable t) {
        if (t != null) {
            // The stack trace follows the message after a newline. An empty trace still adds the
            // newline.
            message = message + '\n' + getStackTraceString(t);
        }

        // The router sink takes precedence over the printer whenever routing is on and a sink is
        // set.
        if (LogRouter.isEnabled() && LogRouter.getSink() != null) {
            LogRouter.getSink().log(level, tag, message);
        } else {
            printLog(level, tag, message);
        }
    }

    public static String getStackTraceString(Throwable tr) {
        // A null throwable gives an empty string.
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            // If any throwable in the cause chain is an UnknownHostException, the whole trace is
            // left out. For example, an IOException caused by one yields "".
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes the full chain, including causes, into the string buffer.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
