/*
 * Routes each line from OkHttp's logging interceptor to Logcat at debug level under one tag.
 */
package repackage.com.haier.uhome.crash.monitor

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.d("UpCrash-HttpLogger", message)
    }
}
