/*
 * Holds the process-wide Application and lazily built shared helpers; init must run before
 * application, logDir or collector is read, because reading an unassigned lateinit property
 * throws.
 */
package repackage.com.haier.uhome.crash.monitor

import android.app.Application
import android.content.Context
import android.os.AsyncTask
import android.util.Base64
import java.io.File

object AppContext2 {

    val instance: AppContext2
        get() = this

    @Volatile
    lateinit var application: Application

    val isApplicationInitialized: Boolean
        get() = ::application.isInitialized

    fun init(context: Context) {
        // A non-Application context is swapped for its application context, and the cast assumes
        // that context is an Application.
        application =
            if (context is Application) {
                context
            } else {
                context.applicationContext as Application
            }
    }

    fun runSerially(block: () -> Unit) {
        // Blocks submitted here run one at a time, in submission order, on the platform's shared
        // serial executor.
        AsyncTask.SERIAL_EXECUTOR.execute(block)
    }

    fun encodeBase64(text: String): String {
        // Empty input returns an empty string without encoding, and NO_WRAP keeps the output free
        // of line breaks.
        return if (text.isEmpty()) {
            ""
        } else {
            Base64.encodeToString(text.toByteArray(),Base64.NO_WRAP)
        }
    }

    // 详细文件日志本地路径
    private val logDirLazy = lazy { File(application.getExternalFilesDir(null), "logs") }
    /**
     * Resolved once on first read, so application must already be set by then.
     */
    val logDir: File
        get() = logDirLazy.value

    private val collectorLazy = lazy { CrashTool() }
    val collector: CrashTool
        get() = collectorLazy.value
}
