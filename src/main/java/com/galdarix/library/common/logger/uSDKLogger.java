/*
 * Static logging facade that filters messages against one global level, prefixes them with thread
 * name, registered module versions, a level letter, optional module and submodule tags and the
 * caller's file name, then passes them to a replaceable worker that defaults to android.util.Log.
 * The d/i/w/e methods call log, which picks the format string from name, submodule or message.
 * writeLog then builds the bracketed prefix, turns Throwables into text for warnings and errors,
 * and hands the result to write2Worker, which cuts it into 4096-character pieces. All state is
 * static and shared by every caller: sLevel, sModel, sIsLightweight and logWorker.
 */
package com.galdarix.library.common.logger;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.BeanUtil;
import com.galdarix.library.common.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class uSDKLogger {

    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARNING = 4;
    public static final int ERROR = 8;

    /**
     * Levels rise numerically with severity and a message passes when its level is at least
     * sLevel, so setting NONE (16) silences every level, including e(Throwable) and
     * writeCustomerLog.
     */
    public static final int NONE = 16;

    //logger 最大长度
    public static final int LOGGER_ENTRY_MAX_LEN = 4 * 1024;

    /**
     * Piece size used only by maxLog; write2Worker splits separately at LOGGER_ENTRY_MAX_LEN.
     */
    private static final int MAX_LENGTH = 2000;

    private static final String TAG_MAIN = "uSDK";

    private static final String DEFAULT_SUB_MODULE = "##";

    private static final String PLACEHOLDER_REGEX = "^.*%[acdefsixop].*$";

    private static final Pattern HOLDER_PATTERN = Pattern.compile(PLACEHOLDER_REGEX);

    private static final StackTraceElement defaultStackTraceElement = new StackTraceElement("l", "l", "l", 0);

    private static final SparseArray<String> LEVEL_NAME;

    /**
     * Starts at 0, so every level passes until setLogLevel is called.
     */
    private static int sLevel;

    /**
     * Rebuilt by registerModel and printed in the second bracket of every formatted line.
     */
    private static String sModel = "";

    private static String sVersion = "";

    /**
     * When true, writeLog skips the prefix, caller lookup and worker, and writes straight to Log.
     */
    private static boolean sIsLightweight;

    private static Map<String, String> sModelVersion;

    static {
        // Gives the single-letter label for the third bracket; a level missing from the map prints
        // as null.
        LEVEL_NAME = new SparseArray<>(5);
        LEVEL_NAME.put(DEBUG, "D");
        LEVEL_NAME.put(INFO, "I");
        LEVEL_NAME.put(WARNING, "W");
        LEVEL_NAME.put(ERROR, "E");
        LEVEL_NAME.put(NONE, "N");
        sModelVersion = new ConcurrentHashMap<>();

        // Installed during class initialisation so logWorker is non-null before the first log
        // call.
        defaultWorker();
    }

    private static void defaultWorker() {
        // The args parameter is ignored; NONE or any unknown level is dropped.
        logWorker = (level, tag, msg, args) -> {
            switch (level) {
                case uSDKLogger.ERROR:
                    Log.e(tag, msg);
                    break;
                case uSDKLogger.WARNING:
                    Log.w(tag, msg);
                    break;
                case uSDKLogger.INFO:
                    Log.i(tag, msg);
                    break;
                case uSDKLogger.DEBUG:
                    Log.d(tag, msg);
                    break;
                default:
                    break;//do nothing

            }
        };
    }

    /**
     * Unlike d/i/w/e, this path adds no prefix and no formatting: it checks the level, normalises
     * the tag and chunks the raw message. A null tag becomes "null" so equalsIgnoreCase cannot
     * throw.
     */
    public static void writeCustomerLog(int level, String tag, String msg) {
        if (level < sLevel) {
            return;
        }
        if (tag == null) {
            tag = "null";
        }
        if (tag.equalsIgnoreCase("ucom")) {
            tag = "uSDK-UCOM";
        } else if (tag.equalsIgnoreCase("cae")) {
            tag = "uSDK-CAE";
        }
        write2Worker(level, tag, msg);
    }


    private static void write2Worker(int level, String tag, String msg) {
        // Example: a 10000-char message goes out as 0–4096 and 4096–8192; then 8192+4096 >= 10000
        // ends the loop and the rest, 8192–10000, is sent. Exactly 8192 chars gives two full
        // pieces. A null message takes the else branch and reaches the worker as null.
        if (msg != null && msg.length() > LOGGER_ENTRY_MAX_LEN) {
            int i = 0;
            while (true) {
                if (i + LOGGER_ENTRY_MAX_LEN >= msg.length()) {
                    break;
                }
                logWorker.log(level, tag, msg.substring(i, i + LOGGER_ENTRY_MAX_LEN));
                i = i + LOGGER_ENTRY_MAX_LEN;
            }

            if (i < msg.length()) {
                logWorker.log(level, tag, msg.substring(i));
            }
        } else {
            logWorker.log(level, tag, msg);
        }
    }


    private uSDKLogger() {

        if (AndroidDeviceUtil.isLowPlatform()) {
            sIsLightweight = true;
        } else {
            sIsLightweight = false;
        }
    }


    public static void setLogLevel(int level) {
        sLevel = level;
    }


    /**
     * Null name or version is ignored. Re-registering a name replaces its version. sModel is
     * rebuilt from the whole map as "name:version" pairs joined by "-", in ConcurrentHashMap
     * iteration order, so the pair order is not fixed.
     */
    public static void registerModel(String modelName, String version) {
        if (modelName == null || version == null) {
            return;
        }

        sModelVersion.put(modelName, version);
        StringBuilder sb = new StringBuilder();
        for (String key : sModelVersion.keySet()) {
            if (sb.length() != 0) {
                sb.append("-");
            }
            sb.append(key).append(":").append(sModelVersion.get(key));
        }
        sModel = sb.toString();
    }

    public static int getLogLevel() {
        return sLevel;
    }

    public static boolean isDebug() {
        // True for the default level 0 as well as DEBUG.
        return getLogLevel() <= DEBUG;
    }

    /**
     * not support yet
     *
     * @param version 版本名
     */
    public static void setVersion(String version) {
        sVersion = version;
    }

    /**
     * not support any yet
     */
    public static void must(String tag, Object... content) {
    }

    /**
     * @param name  模块名，用于区分不同功能的日志
     * @param msg   具体日志内容
     * @param holds 占位符内容，用法同String.format
     */
    public static void d(String name, String submodule, String msg, Object... holds) {
        // Early return skips building argument arrays; writeLog repeats the level check.
        if (getLogLevel() > DEBUG) {
            return;
        }

        log(DEBUG, name, submodule, msg, holds);
    }

    public static void d(String msg, Object... holds) {
        if (getLogLevel() > DEBUG) {
            return;
        }

        log(DEBUG, "", "", msg, holds);
    }

    /**
     * @param name  模块名，用于区分不同功能的日志
     * @param msg   具体日志内容
     * @param holds 占位符内容，用法同String.format
     */
    public static void i(String name, String submodule, String msg, Object... holds) {
        if (getLogLevel() > INFO) {
            return;
        }

        log(INFO, name, submodule, msg, holds);
    }

    public static void i(String msg, Object... holds) {
        if (getLogLevel() > INFO) {
            return;
        }

        log(INFO, "", "", msg, holds);
    }

    /**
     * @param name  模块名，用于区分不同功能的日志
     * @param msg   具体日志内容
     * @param holds 占位符内容，用法同String.format
     */
    public static void w(String name, String submodule, String msg, Object... holds) {
        if (getLogLevel() > WARNING) {
            return;
        }

        log(WARNING, name, submodule, msg, holds);
    }

    public static void w(String msg, Object... holds) {
        if (getLogLevel() > WARNING) {
            return;
        }

        log(WARNING, "", "", msg, holds);
    }

    /**
     * @param name  模块名，用于区分不同功能的日志
     * @param msg   具体日志内容
     * @param holds 占位符内容，用法同String.format
     */
    public static void e(String name, String submodule, String msg, Object... holds) {
        // The e overloads have no early check; writeLog's own level test filters them.
        log(ERROR, name, submodule, msg, holds);
    }

    public static void e(String msg, Object... holds) {
        log(ERROR, "", "", msg, holds);
    }

    /**
     * 输出错误堆栈
     */
    public static void e(String msg, Throwable throwable) {
        // Appends a %s slot that the throwable fills; for ERROR, writeLog converts it into text
        // with BeanUtil.exception2String first. msg must be non-null or concat throws.
        log(ERROR, "", "", msg.concat(" %s"), throwable);
    }

    public static void e(Throwable t) {
        if (sLevel <= ERROR) {
            // Bypasses formatting and the worker, writing the throwable directly to Log under the
            // main tag.
            Log.e(TAG_MAIN, "", t);
        }
    }


    private static void log(int level, String varName, String varHolder, String msg, Object... holds) {

        //模块名与子模块名都含占位符时，二者拼接后作为格式串
        if (containsCommonPattern(varName) && containsCommonPattern(varHolder)) {

            Object[] convertHolds = convert2variableArgs(DEFAULT_SUB_MODULE, msg, holds);
            writeLog(level, TAG_MAIN, "", "", varName + varHolder, convertHolds);

        } else if (containsCommonPattern(varName)) {
            //模块名作为格式串，其余内容作为参数
            Object[] convertHolds = convert2variableArgs(varHolder, msg, holds);
            // Example: name "conn %s", submodule "sub", msg "x" formats "conn %s" with
            // ["sub","x"], printing "conn sub"; String.format ignores the surplus "x".
            writeLog(level, TAG_MAIN, "", "", varName, convertHolds);

        } else if (containsCommonPattern(varHolder)) {
            // The submodule is the format string, the name stays as the module tag, and msg plus
            // holds fill the submodule's placeholders.
            Object[] convertHolds = convert2variableArgs(DEFAULT_SUB_MODULE, msg, holds);
            writeLog(level, TAG_MAIN, varName, "", varHolder, convertHolds);

        } else {
            // Neither tag holds a placeholder, so msg is the format for holds and both tags appear
            // as brackets.
            writeLog(level, TAG_MAIN, varName, varHolder, msg, holds);
        }

    }


    /**
     * Builds [var, msg, ...nohold], leaving out var when it equals the "##" sentinel. Example:
     * ("sub","m",[1,2]) gives ["sub","m",1,2]; ("##","m",[1,2]) gives ["m",1,2]. A real submodule
     * named "##" is therefore dropped too.
     */
    private static Object[] convert2variableArgs(String var, String msg, Object[] nohold) {
        final int length = !DEFAULT_SUB_MODULE.equals(var) ? 2 : 1;
        int index = 0;
        Object[] args = new Object[length + (nohold != null ? nohold.length : 0)];
        if (!DEFAULT_SUB_MODULE.equals(var)) {
            args[index++] = var;
        }

        args[index++] = msg;

        if (nohold != null && nohold.length > 0) {
            System.arraycopy(nohold, 0, args, index, nohold.length);
        }

        return args;
    }


    /**
     * Plain substring checks for eight conversions; null or empty input is false, and a string
     * with only %c or %a counts as having no placeholder.
     */
    private static boolean containsCommonPattern(String origin) {

        if (TextUtils.isEmpty(origin)) {
            return false;
        }

        if (origin.contains("%d")) {
            return true;
        }

        if (origin.contains("%s")) {
            return true;
        }

        if (origin.contains("%i")) {
            return true;
        }

        if (origin.contains("%e")) {
            return true;
        }

        if (origin.contains("%f")) {
            return true;
        }

        if (origin.contains("%x")) {
            return true;
        }

        if (origin.contains("%o")) {
            return true;
        }

        if (origin.contains("%p")) {
            return true;
        }

        return false;
    }


    static ILogWorker logWorker;

    /**
     * Both announcements are logged through the worker in place before the switch.
     */
    public static void setLogWorker(ILogWorker worker) {

        if (worker == null) {
            i("setLogWorker to null so set a default worker!");
            defaultWorker();
        } else {
            d("setLogWorker to " + worker);
            logWorker = worker;
        }
    }


    private static void writeLog(int level, String tag, String moduleName, String AppendVar, String content, Object[] holds) {

        // Final level gate for every formatted path, including the ERROR overloads that skip early
        // checks.
        if (sLevel > level) {
            return;
        }

        if (sIsLightweight) {
            try {
                // Example: content "a %d" with holds ["x"] fails to format, so the fallback
                // appends each hold after a comma, giving "a %d,x".
                content = String.format(content, holds);
            } catch (Exception e) {
                if (holds != null) {
                    for (Object hold : holds) {
                        content = content + "," + hold;
                    }
                }

            }

            switch (level) {
                case ERROR:
                    Log.e(TAG_MAIN, content);
                    break;
                case WARNING:
                    Log.w(TAG_MAIN, content);
                    break;
                case INFO:
                    Log.i(TAG_MAIN, content);
                    break;
                case DEBUG:
                    Log.d(TAG_MAIN, content);
                    break;
                default:
                    break;

            }

            return;
        }


        // Without a caller frame nothing is logged beyond a verbose notice.
        StackTraceElement caller = popularStackTraceElement();
        if (caller == null) {
            Log.v(TAG_MAIN, "StackTraceElement is null");
            return;
        }

        // Size is 3 prefix slots + 5 + optional tags + holds (or 1 for content). Only one of the 5
        // is filled, for the file name, so the last four slots stay null. String.format ignores
        // surplus arguments, so they never print.
        int length = 3 + 5 + (!TextUtils.isEmpty(moduleName) ? 1 : 0) +
                (!TextUtils.isEmpty(AppendVar) ? 1 : 0) +
                (holds != null && holds.length > 0 ? holds.length : 1);

        Object[] logArgs = new Object[length];


        int index = 0;
        StringBuilder sb = new StringBuilder("[%s][%s][%s]");

        logArgs[index++] = Thread.currentThread().getName();
        logArgs[index++] = sModel;
        logArgs[index++] = LEVEL_NAME.get(level);

        if (!TextUtils.isEmpty(moduleName)) {
            sb.append("[%s]");
            logArgs[index++] = moduleName;
        }

        if (!TextUtils.isEmpty(AppendVar)) {
            sb.append("[%s]");
            logArgs[index++] = AppendVar;
        }


        sb.append("[%s]");
        String fileName = caller.getFileName();
        logArgs[index++] = fileName;

        // With holds, content is spliced into the format so its placeholders consume the holds
        // after the prefix arguments. Without holds, content is passed as a %s argument, so any
        // '%' in it prints literally.
        if (holds != null && holds.length > 0) {
            System.arraycopy(holds, 0, logArgs, index, holds.length);
            sb.append('[').append(content).append(']');
        } else {
            logArgs[index++] = content;
            sb.append("[%s]");
        }

        // Only warnings and errors expand Throwables to text; at DEBUG or INFO a Throwable prints
        // through its toString.
        if (level == WARNING || level == ERROR) {
            convertException(logArgs);
        }

        String formatMsg;
        try {
            formatMsg = String.format(sb.toString(), logArgs);
        } catch (Exception e) {
            // A bad placeholder in content would lose the whole line, so the prefix is formatted
            // alone and the raw content is kept.
            formatMsg = fixIllegalFormatter(sb.toString(), logArgs, holds);
        }

        write2Worker(level, tag, formatMsg);
    }

    /**
     * Scans every argument, prefix included; only Throwable entries change, and holds itself is
     * untouched because logArgs is a copy.
     */
    private static void convertException(Object[] args) {
        Object trace;
        for (int i = args.length - 1; i >= 0; i--) {
            trace = args[i];
            if (trace instanceof Throwable) {
                args[i] = BeanUtil.exception2String((Throwable) trace);
            }
        }
    }

    private static String fixIllegalFormatter(String init, Object[] originFormatArgs, Object[] innerArgs) {

        // The prefix argument count, including the trailing null slots, is everything before the
        // copied holds.
        int realHolderCount = originFormatArgs.length - (innerArgs != null && innerArgs.length > 0 ? innerArgs.length : 0);

        Object[] normalArgs = new Object[realHolderCount];

        System.arraycopy(originFormatArgs, 0, normalArgs, 0, realHolderCount);

        // The last '[' opens the content bracket. The prefix before it is formatted, and the text
        // inside the final brackets is kept unformatted. Example: "[%s]…[val %d]" with holds ["x"]
        // ends in "val %d -- origin args is $0 = x".
        int index = init.lastIndexOf('[');
        String normalMsg = String.format(init.substring(0, index), normalArgs);
        String errMsgFormat = init.substring(index + 1, init.length() - 1);

        StringBuilder sb = new StringBuilder(errMsgFormat);

        sb.append(" -- origin args is");

        int holdCount = 0;

        if (innerArgs != null) {
            //the rest is origin args
            for (; holdCount < innerArgs.length; holdCount++) {
                sb.append(" $").append(holdCount).append(" = ").append(innerArgs[holdCount]);
            }
        }

        return normalMsg + sb.toString();

    }


    /**
     * getStackTrace lists the innermost frame first, so the last frame of this class is the
     * outermost logger call and the next frame is the code that called the logger.
     */
    private static StackTraceElement popularStackTraceElement() {

        try {
            StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
            int index = -1;
            for (int i = 0; i < traceElements.length; i++) {
                if (traceElements[i].getClassName().equals(uSDKLogger.class.getName())) {
                    index = i;
                }
            }

            if (index != -1 && index + 1 < traceElements.length) {
                return traceElements[index + 1];
            }

            return null;
        } catch (Exception e) {
            Log.v(TAG_MAIN, "getStackTrace e:" + e.getMessage());
        }

        return null;
    }

    public static String getLastStack(int depth) {
        return getLastStack(null, depth);
    }


    public static String getLastStack(String fileName, int depth) {
        if (depth < 1) {
            return "getLastStack with no fileName or step";
        }

        if (DEBUG < sLevel) {
            return "getLastStack in release";
        }

        // Frame 0 is this method; when reached through the one-argument overload, frame 1 is that
        // overload, so the default offset of 2 skips both.
        StackTraceElement[] stacks = new Throwable().getStackTrace();

        if (stacks == null || stacks.length < 2) {
            return "";
        }

        int offSet = 2;

        // Searches from frame 1 for the first frame whose file name lacks fileName. If every frame
        // matches, the offset stays 0 and output starts at this method. A frame without a file
        // name met first returns "".
        if (StringUtil.isNotBlank(fileName)) {
            offSet = 0;
            for (int i = 1; i < stacks.length; i++) {

                if (stacks[i] == null) {
                    continue;
                }

                if (stacks[i].getFileName() == null) {
                    return "";
                }

                if (!stacks[i].getFileName().contains(fileName)) {
                    offSet = i;
                    break;
                }

            }
        }

        StringBuilder sb = new StringBuilder();
        String tagFileName = null;
        for (int i = offSet; (i < offSet + depth) && i < stacks.length; i++) {

            // 文件名首字符后插入连字符
            tagFileName = stacks[i].getFileName();
            if (tagFileName != null && tagFileName.length() > 2) {
                // Example: "Main.java" becomes "M-ain.java" and the entry reads
                // "(M-ain.java:run)"; names of one or two characters stay as they are.
                tagFileName = String.format("%s-%s", tagFileName.charAt(0), tagFileName.substring(1));
            }

            sb.append(String.format("(%s:%s)", tagFileName, stacks[i].getMethodName()));
        }

        return sb.toString();
    }


    /**
     * Example: a 4500-char message logs tag[1]-chars 0–2000 and tag[2]-chars 2000–4000, then the
     * last 500 as tag[3]. Each piece goes through log with no holds, so '%' prints literally. A
     * null msg throws.
     */
    public static void maxLog(int level, String tag, String msg) {

        if (msg.length() > MAX_LENGTH) {
            int subIndex = 1;
            while (msg.length() > MAX_LENGTH) {
                log(level, "", "", tag + "[" + subIndex++ + "]-" + msg.substring(0, MAX_LENGTH));
                msg = msg.substring(MAX_LENGTH);
            }
            if (msg.length() <= MAX_LENGTH) {
                log(level, "", "", tag + "[" + subIndex + "]-" + msg);
            }

        } else {
            log(level, "", "", tag + "-" + msg);
        }
    }
}
