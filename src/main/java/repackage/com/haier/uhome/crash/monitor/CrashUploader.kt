/*
 * Uploads a crash log to a backend chosen by log region and release flavor, as a zipped multipart
 * file with app, device and optional user fields. uploadCrashReport records the crash time and
 * builds an RxJava chain that checks the path, zips the log and pairs the form fields with the
 * file part. createObserver subscribes to that chain and blocks inside runBlocking until a
 * coroutine has run the upload. A response counts as a success only if both its HTTP status and
 * isSuccess on its body pass; then both files are marked uploaded and deleted. Field values come
 * from the builder when fromBuilder is true, otherwise from values saved in CrashPrefs.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.UpCrashManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import xcrash.CrashProxy
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The three timeouts are in seconds and go into a new client built for each upload.
 */
class CrashUploader(private val readTimeout: Long, private val writeTimeout: Long, private val connectTimeout: Long) {

    // Backend chosen by log region and release flavor
    private val baseUrl: String by lazy {
        when (UpCrashManager.builder.logRegion) {
            "China" -> {
                // Any flavor other than "shengchan" selects the test endpoint.
                if ("shengchan" == UpCrashManager.builder.productFlavors) {
                    "https://crash-report.example/"
                } else {
                    "https://crash-report-test.example/"
                }
            }
            "SoutheastAsia" -> {
                if ("shengchan" == UpCrashManager.builder.productFlavors) {
                    "https://crash-report.example/"
                } else {
                    "https://crash-report-test.example/"
                }
            }
            else -> {
                throw RuntimeException("Backend base url error!")
            }
        }
    }

    /**
     * The client is derived from RetrofitManager's shared client with connection retries turned
     * off, so a failed connect is reported once rather than repeated.
     */
    private fun buildHttpClient(): OkHttpClient {
        val builder = RetrofitManager.newClient()
            .newBuilder()
            .retryOnConnectionFailure(false)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
        return builder.build()
    }

    fun uploadCrashReport(logPath: String, fromBuilder: Boolean) {
        // The pattern includes milliseconds and a numeric zone offset such as "+0800".
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        // The crash time is stored before the path is checked, so a blank or missing log still
        // updates it.
        CrashPrefs.setCrashTime(format.format(Date()))
        // The chain has no subscribeOn, so it runs on the caller's thread during subscribe. If any
        // filter rejects the value, the chain completes without emitting and nothing is sent.
        val logObservable = Observable.just(logPath)
            .filter { logPath.isNotBlank() }
            .map { File(logPath) }
            .filter { it.exists() }
            .map {
                // For example, "crash_01.log" becomes "crash_01.zip" inside ZIP_DIR under the log
                // directory.
                val zipFile = File(File(AppContext2.logDir, ZIP_DIR), it.nameWithoutExtension + ".zip")
                // createNewFile returns false when the zip already exists, so an existing zip is
                // reused without zipping again.
                if (zipFile.createNewFile()) {
                    ZipUtils.zip(it, zipFile)
                }
                return@map zipFile
            }
            .filter { it.exists() }
            .map {
                val deviceAuthInfo = PhoneInfo()
                // The fallback clientId is "UUID" followed by the 32 uppercase hex digits of a
                // random UUID with its hyphens removed.
                var clientId = if (fromBuilder) UpCrashManager.builder.clientId else CrashPrefs.getCommonString("clientId")
                if (clientId.isNullOrEmpty()) {
                    clientId = "UUID${UUID.randomUUID().toString().uppercase(Locale.US).replace("-", "")}"
                }
                val grayMode = if (fromBuilder) UpCrashManager.builder.grayMode else CrashPrefs.getCommonBoolean("grayMode")
                val params: Map<String, String> = mutableMapOf(
                    "clientId" to "$clientId",
                    "appVersion" to CrashInfoCollector.getAppVersionName(),
                    "appId" to UpCrashManager.builder.appId,
                    "osType" to deviceAuthInfo.os,
                    "osVersion" to deviceAuthInfo.osVersion,
                    "phoneBrand" to deviceAuthInfo.brand,
                    "phoneModel" to deviceAuthInfo.product,
                    "romInfo" to deviceAuthInfo.rom,
                    "cpuArch" to deviceAuthInfo.abi,
                    "buildVersion" to CrashInfoCollector.getAppVersionCode(),
                    "downloadChannel" to
                            if (fromBuilder) UpCrashManager.builder.appChannel
                            else CrashPrefs.getCommonString("appChannel").orEmpty(),
                    "foregroundStatus" to if (CrashProxy.isAppForeground()) "1" else "0",
                    "logAreaSource" to UpCrashManager.builder.logRegion,
                    "releaseType" to UpCrashManager.builder.productFlavors,
                    "upmAppId" to UpCrashManager.builder.upmAppID,
                    "runMode" to if (grayMode) "1" else "0", //  1是灰度 0 是正式
                    "isEmulator" to if (CrashInfoCollector.isEmulator()) "1" else "0"
                ).apply {
                    // The three user fields are sent only when reportUserInfo is set, and userArea
                    // is Base64-encoded first.
                    if (UpCrashManager.builder.initConfig.reportUserInfo) {
                        put(
                            "userId",
                            if (fromBuilder) UpCrashManager.builder.userId
                            else CrashPrefs.getCommonString("userId").orEmpty()
                        )
                        put(
                            "userArea",
                            AppContext2.encodeBase64(
                                if (fromBuilder)
                                    UpCrashManager.builder.userArea
                                else
                                    CrashPrefs.getCommonString("userArea").orEmpty()
                            )
                        )
                        put(
                            "userAreaCode",
                            if (fromBuilder) UpCrashManager.builder.userAreaCode
                            else CrashPrefs.getCommonString("userAreaCode").orEmpty()
                        )
                    }
                }
                // The zip is sent under the form field "filename", using the zip's own file name.
                val part = MultipartBody.Part.createFormData(
                    "filename",
                    it.name,
                    RequestBody.create(MediaTypes.getMultipartFormData(), it)
                )
                return@map  Pair(params, part)
            }

        createObserver(logObservable,logPath)
    }

    private fun createObserver(
        logObservable: Observable<Pair<Map<String, String>, MultipartBody.Part>>,
        logPath: String
    ) {
        // An exception from any map step, such as zipping or reading prefs, reaches the error
        // handler instead of this one.
        logObservable.subscribe(
            {
                CrashLog.debug(TAG, "current thread: ${Thread.currentThread().name}, start upload crash file in java crash callback.")
                // runBlocking together with job.join keeps the calling thread waiting until the
                // launched upload coroutine has finished.
                runBlocking {
                    CrashLog.debug(TAG, "runBlocking thread: ${Thread.currentThread().name}")
                    val job = GlobalScope.launch {
                        CrashLog.debug(TAG, "GlobalScope launch thread: ${Thread.currentThread().name}")
                        // The trampoline schedulers keep the request and its callbacks from being
                        // moved to another scheduler.
                        RetrofitManager.createApi(baseUrl, CrashReportApi::class.java, buildHttpClient())
                            .uploadCrashFile(it.first, it.second)
                            .subscribeOn(Schedulers.trampoline())
                            .observeOn(Schedulers.trampoline())
                            .subscribe({ response ->
                                CrashLog.debug(TAG, "subscribe thread: ${Thread.currentThread().name}, server response: $response")
                                if (response.isSuccessful && isSuccess(response.body())) {
                                    CrashLog.debug(TAG, "upload success..")
                                    // Cleanup runs only after a response passes both the HTTP
                                    // check and the body check.
                                    uploadCrashFile(logPath)
                                } else {
                                    CrashLog.debug(TAG, "upload failure..")
                                }
                            }, { throwable ->
                                CrashLog.warn(TAG, "upload internal error", throwable)
                            })
                    }
                    job.join()
                }
            }, {
                CrashLog.error(TAG, "uploadAndDeleteCrashFile happen error.", it)
            }
        )
    }

    // Removes the crash file and its zip after a successful upload and updates their records
    private fun uploadCrashFile(logPath: String) {
        val crashFile = File(logPath)
        // The zip path swaps the text after the last dot for "zip", so "/logs/crash.log" becomes
        // "/logs/crash.zip".
        val zipFile = File("${logPath.substringBeforeLast(".")}.zip")
        val crashFileName = crashFile.name
        val zipFileName = zipFile.name
        // Both names are marked uploaded before any deletion is tried.
        CrashPrefs.markUploaded(zipFileName)
        CrashPrefs.markUploaded(crashFileName)
        clearRecordWhenSuccess(crashFile)
        clearRecordWhenSuccess(zipFile)
    }

    private fun clearRecordWhenSuccess(file: File) {
        val delete = file.delete()
        if (delete) {
            // The uploaded mark is removed only when the delete succeeds, so a file that could not
            // be deleted keeps its mark.
            CrashPrefs.removeUploaded(file.name)
        }
        CrashLog.debug(TAG, "clearRecordWhenSuccess: $file is delete $delete")
    }

    companion object {
        private const val TAG = "XCrashTracker"
        private const val ZIP_DIR = "upcrashreport"
    }
}
