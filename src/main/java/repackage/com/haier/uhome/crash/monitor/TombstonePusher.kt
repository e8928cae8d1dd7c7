/*
 * Collects crash tombstones, exception-log archives and startup records from app storage and
 * uploads them one at a time through a shared deque of Runnable tasks. Entry points such as
 * postInitConfig, initialize and the post* helpers move their work onto AppContext2's serial
 * thread. upload2Cloud first prunes startup records. If a network is present, it then queues a
 * startup task, one zip per .xcrash file and the exception archives, and starts the first task.
 * Each task uploads through Retrofit on the io scheduler and, on success or after its last retry,
 * calls postNextTask to chain to the next entry. A failed attempt puts the task back at the head
 * of the deque and resumes the chain five seconds later through LoopThread's handler.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.InitConfig
import com.galdarix.uhome.crash.monitor.config.UpCrashManager
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicLong
import okhttp3.MultipartBody
import okhttp3.RequestBody
import xcrash.CrashProxy
import xcrash.TombstoneManager
import xcrash.TombstoneParser

/**
 * 墓碑文件的处理类
 */
internal object TombstonePusher {

    private const val TAG = "TombstonePusher"

    @JvmStatic
    val sequence = AtomicLong(0L)

    /**
     * Resolved on first use, so CrashRuntime.context must be set before any member reads it. Holds
     * the .xcrash tombstones, their .zip copies and the files named by startup keys.
     */
    val crashDir: File by lazy { File(CrashRuntime.context.filesDir, "tombstones") }

    /**
     * Directory scanned by packExceptionFiles. UploadExceptionTask deletes uploaded archives from
     * here by exact name.
     */
    val exceptionDir: File by lazy { File(CrashRuntime.context.filesDir, "exception") }

    /**
     * Touched from the serial thread and from io callbacks, so it is a concurrent deque. New work
     * goes at the tail, and a retried task is pushed back at the head so it runs before any later
     * work.
     */
    val uploadQueue: ConcurrentLinkedDeque<Runnable> by lazy { ConcurrentLinkedDeque<Runnable>() }

    /**
     * Passed to RetrofitManager.getApi by every upload task to pick the API instance.
     */
    val processName: String by lazy { CrashRuntime.processName }

    /**
     * 在串行线程中执行队列里的下一个任务
     */
    fun postNextTask() {
        // Pops at most one task. Each task keeps the chain going by calling postNextTask itself
        // when it finishes, so an empty deque just ends the chain until something posts again.
        AppContext2.runSerially { uploadQueue.pollFirst()?.run() }
    }

    /**
     * 在串行线程中上传启动记录和崩溃文件
     */
    fun postUploadTask() {
        // Queues the startup record as well as the crash and exception files, unlike postRetryTask
        // below, which only re-scans crash files.
        AppContext2.runSerially { upload2Cloud(uploadStartup = true, uploadCrash = true) }
    }

    /**
     * 在串行线程中重新上传崩溃文件
     */
    fun postRetryTask() {
        AppContext2.runSerially { upload2Cloud(uploadStartup = false, uploadCrash = true) }
    }

    /**
     * 在串行线程中清空任务队列
     */
    fun postFlushTask() {
        // Drops pending tasks only. A task already running still calls postNextTask when it
        // finishes, which then finds nothing to run.
        AppContext2.runSerially { uploadQueue.clear() }
    }

    /**
     * 主进程下发的配置（ToolsInterface.configure 的参数顺序）：记录运行参数并开始上传；
     * 未同意隐私协议时不上传
     */
    fun postInitConfig(
        uploadStartup: Boolean, uploadCrash: Boolean, clientId: String?, userId: String?,
        appChannel: String?, appId: String?, appKey: String?, logRegion: String?,
        productFlavors: String?, userAreaCode: String?, userArea: String?, upmAppId: String?,
        grayMode: Boolean, privacyAgree: Boolean, config: InitConfig?
    ) {
        // Logs only whether appKey is present; appKey itself is not passed on to initialize.
        CrashLog.debug(TAG, "postInitConfig: privacyAgree=$privacyAgree, appKey set=${!appKey.isNullOrEmpty()}")
        // Without privacy consent nothing is initialised, no startup is recorded and nothing is
        // uploaded.
        if (!privacyAgree) {
            return
        }
        // Arguments are reordered and renamed: userArea comes before userAreaCode, appChannel
        // becomes downloadChannel, logRegion becomes logAreaSource, productFlavors becomes
        // releaseType and grayMode becomes runMode. Null strings become empty and a null config
        // becomes a default InitConfig. The version name and emulator flag are read on the calling
        // thread.
        initialize(
            uploadStartup, uploadCrash, clientId.orEmpty(), userId.orEmpty(), userArea.orEmpty(),
            userAreaCode.orEmpty(), appId.orEmpty(), upmAppId.orEmpty(), appChannel.orEmpty(),
            logRegion.orEmpty(), productFlavors.orEmpty(), CrashInfoCollector.getAppVersionName(),
            grayMode, CrashInfoCollector.isEmulator(), config ?: InitConfig()
        )
    }

    /**
     * 判断是否为java崩溃
     */
    @JvmStatic
    fun isJavaCrash(file: File?): Boolean = TombstoneManager.isJavaCrash(file)

    /**
     * 打包异常文件
     */
    fun packExceptionFiles(dir: File) {
        // A missing or empty directory ends the pass before anything is queued.
        if (!dir.exists() || dir.list().isNullOrEmpty()) {
            // 无文件直接返回
            CrashLog.debug(TAG, "${dir}下无异常文件，直接return.")
            return
        }

        // Cap on archives kept. Sorting oldest first below lets the surplus be taken from the
        // front of the list.
        val fieMaxCount = 20
        // 按修改时间从旧到新排序目录下的压缩包
        val exceptionFileSequence = dir
            .walkTopDown()
            .maxDepth(1)
            .filter { it.isFile }
            .filter { it.name.endsWith(".zip") }
            .sortedWith { f1, f2 -> f1.lastModified().compareTo(f2.lastModified()) }
        val exceptionFileList: MutableList<File> = exceptionFileSequence.toMutableList()
        CrashLog.info(TAG, "需要上传 ${exceptionFileList.size} 个异常文件压缩包.")

        // 最多保留20个，多的删除
        if (exceptionFileList.size > fieMaxCount) {
            // Example: 23 archives give subList(0, 3), the three oldest. They leave the upload
            // list even when delete fails for one of them.
            val removeList = exceptionFileList.subList(0, exceptionFileList.size - fieMaxCount)
            removeList.forEach {
                if (it.delete()) {
                    CrashLog.info(TAG, "删除: ${it.name} 成功")
                }
            }
            exceptionFileList.removeAll(removeList)
        }

        exceptionFileList.forEach {
            // Archives left from earlier passes are queued before the one built in this pass.
            uploadQueue.offerLast(UploadExceptionTask(it))
        }

        // Only top-level files that TombstoneManager reports as Java crashes are archived here.
        val files = dir.listFiles { file ->
            isJavaCrash(file)
        }
        if (files.isNullOrEmpty()) {
            CrashLog.info(TAG, "无异常文件, return.")
            return
        }
        CrashLog.info(TAG, "需要压缩 ${files.size} 个异常文件.")

        // The timestamped name keeps each pass's archive distinct. The .zip ending lets a later
        // pass pick it up with the other archives if this upload does not finish.
        val exceptionZipFile = File(
            dir, "exception_" + SimpleDateFormat(
                "yyyy-MM-dd-HH:mm:ss.SSSSSSZ", Locale.US
            ).format(Date()) + ".zip"
        )
        // Originals are deleted only after a successful zip, so a failed zip leaves them for the
        // next pass. The new archive is queued last and is not counted against this pass's cap of
        // 20.
        val success = ZipUtils.zipFiles(files.toList(), exceptionZipFile)
        if (success) {
            files.forEach { it.delete() }
            CrashLog.debug(
                TAG, "异常文件压缩包大小为: %.2fKb".format(
                    exceptionZipFile.length() / 1024f
                )
            )
            uploadQueue.offerLast(UploadExceptionTask(exceptionZipFile))
        } else {
            CrashLog.debug(TAG, "压缩异常文件失败.")
        }
    }

    /**
     * 初始化上报参数，记录本次启动并开始上传
     */
    fun initialize(
        uploadStartup: Boolean,
        uploadCrash: Boolean,
        clientId: String,
        userId: String,
        userArea: String,
        userAreaCode: String,
        appId: String,
        upmAppId: String,
        downloadChannel: String,
        logAreaSource: String,
        releaseType: String,
        appVersion: String,
        runMode: Boolean,
        isEmulator: Boolean,
        config: InitConfig
    ) {
        // Runs in order on the serial thread. CrashRuntime must be initialised before
        // saveStartupInfo reads startMode and before any upload task reads delegateHolder or the
        // version values.
        AppContext2.runSerially {
            CrashRuntime.init(
                clientId, userId, userArea, userAreaCode, appId, upmAppId,
                downloadChannel, logAreaSource, releaseType, appVersion, runMode, isEmulator, config
            )
            saveStartupInfo(CrashRuntime.startMode)
            upload2Cloud(uploadStartup, uploadCrash)
        }
    }

    /**
     * Records the given start mode as a new startup entry through CrashPrefs.addStartupKey.
     */
    fun saveStartupInfo(startMode: Int) {
        val info = StartupInfo()
        info.startMode = startMode
        CrashPrefs.addStartupKey(info)
        CrashLog.log(TAG, "saveStartupInfo finish.")
    }

    /**
     * 这个方法流程很长，主要是处理过期记录和文件，添加文件到任务队列
     */
    @Synchronized
    fun upload2Cloud(uploadStartup: Boolean, uploadCrash: Boolean) {
        // Synchronized on the object, so overlapping calls run one after another and never scan or
        // zip the same files at the same time.
        CrashLog.info(
            TAG,
            "upload2Cloud: uploadStartup: $uploadStartup, uploadCrash: $uploadCrash ."
        )

        try {
            // 清理已上传的文件记录
            val keys = CrashPrefs.getStartupKeys().orEmpty()
            // Each startup key names a file in crashDir. An existing file is deleted, and its
            // uploaded mark is removed only if the delete succeeds; a key whose file is already
            // gone has its mark removed at once. The same key list is reused below to skip those
            // names.
            val startupRecords = keys.map { File(crashDir, it) }

            for (startup in startupRecords) {
                if (startup.exists()) {
                    val isDelete = startup.delete()
                    CrashLog.log(TAG, "checkUploadedConfig: $startup is delete $isDelete")
                    if (isDelete) {
                        CrashPrefs.removeUploaded(startup.name)
                    }
                } else {
                    CrashPrefs.removeUploaded(startup.name)
                }
            }

            // 判断是否有网络
            if (!NetworkChecker.hasNetwork()) {
                // Returning here also skips postNextTask at the end, so without a network nothing
                // is queued and the chain is not started.
                CrashLog.debug(TAG, "upload2Cloud: network is not available")
                return
            }

            if (uploadStartup) {
                // Queued first, so the startup report runs before the crash uploads added in this
                // pass.
                uploadQueue.offerLast(UploadStartupTask())
            }

            if (uploadCrash) {
                // Scans only the top level for .xcrash files whose names are not startup keys.
                // Each is zipped to a sibling with the same base name, which lets
                // UploadInternalTask find its .xcrash again from the zip name.
                crashDir
                    .walkTopDown()
                    .maxDepth(1)
                    .filter { it.isFile && it.extension == "xcrash" }
                    .filter { !keys.contains(it.name) }
                    .map {
                        // With customUserInfo on, the report-dimensions line is appended to the
                        // tombstone before zipping, so the archive carries it.
                        if (UpCrashManager.builder.initConfig.customUserInfo) {
                            ensureReportDimensions(it)
                        }
                        val outFile = File(crashDir, "${it.nameWithoutExtension}.zip")
                        // createNewFile runs before zipping, so the exists() filter below only
                        // drops entries whose zip file could not be created.
                        outFile.createNewFile()
                        ZipUtils.zipFile(it, outFile)
                        outFile
                    }
                    .filter { it.exists() }
                    .forEach {
                        uploadQueue.offerLast(UploadInternalTask(it))
                    }

                // Exception archives are packed only in the crash branch and after the tombstone
                // zips, so they sit behind those in the deque.
                packExceptionFiles(exceptionDir)
            }
        } catch (e: Throwable) {
            // A failure in pruning, scanning or zipping is logged, and whatever was queued before
            // it still starts below.
            CrashLog.error(TAG, "upload2Cloud: ", e)
        }

        // Starts the chain once; the tasks themselves advance it afterwards.
        postNextTask()
    }

    /**
     * 确保 .xcrash 文件末尾包含上报维度，没有则追加
     */
    fun ensureReportDimensions(xcrashFile: File) {
        try {
            var found = false
            try {
                // Scans the file backwards one byte at a time from its end. Whenever the byte just
                // read is CR or LF, readLine returns the rest of that line. Non-matching lines,
                // empty ones included, raise lineCount, and the check runs before the increment,
                // so the twelfth line read without a match stops the scan with false.
                found = RandomAccessFile(xcrashFile, "r").use { raf ->
                    var reverseRead = raf.length()
                    raf.seek(reverseRead)
                    var lineCount = 0
                    while (reverseRead >= 0L) {
                        val charRead = raf.read().toChar()
                        if (charRead == '\r' || charRead == '\n') {
                            val line = raf.readLine()
                            if (line != null) {
                                if (line.startsWith("CustomCrashInfoReportDimensions=")) {
                                    return@use true
                                }
                                if (lineCount > 10) {
                                    return@use false
                                }
                                CrashLog.info(TAG, "Can not find report dimension json data")
                                lineCount++
                            }
                        }

                        // At offset 0 no newline comes before the first line, so it is read
                        // directly; the loop then ends with reverseRead at -1.
                        if (reverseRead != 0L) {
                            raf.seek(reverseRead - 1)
                        } else {
                            raf.seek(0L)
                            val line = raf.readLine()
                            if (line != null) {
                                if (line.startsWith("CustomCrashInfoReportDimensions=")) {
                                    return@use true
                                }
                                if (lineCount > 10) {
                                    return@use false
                                }
                                CrashLog.info(TAG, "Can not find report dimension json data")
                                lineCount++
                            }
                        }
                        reverseRead--
                    }
                    false
                }
            } catch (e: Throwable) {
                // A read failure leaves found false, so the dimensions are appended anyway.
                e.printStackTrace()
            }
            if (found) {
                return
            }

            CrashLog.log(TAG, "ReportDimensions not found in ${xcrashFile.name}, appending...")
            // Crash time, foreground state and crash type come from the parsed tombstone.
            // Everything else comes from the current runtime, and uploadTime is the moment of this
            // append.
            val crashMap = TombstoneParser.parse(xcrashFile)
            val dimensions = ReportDimensions()
            val holder = CrashRuntime.delegateHolder
            dimensions.time.crashTime = crashMap["Crash time"].orEmpty()
            dimensions.time.uploadTime = CrashRuntime.getCurrentTimeString()
            dimensions.userInfo.clientId = holder.clientId
            dimensions.userInfo.userId = holder.userId
            dimensions.userInfo.userArea = holder.userArea
            dimensions.userInfo.userAreaCode = holder.userAreaCode
            dimensions.appInfo.grayMode = holder.runMode
            dimensions.appInfo.versionName = CrashRuntime.appVersion
            dimensions.appInfo.versionCode = CrashRuntime.appBuild
            dimensions.appInfo.startMode = CrashRuntime.startMode
            dimensions.appInfo.channel = holder.downloadChannel
            dimensions.appInfo.foreground = "yes" == crashMap["foreground"]
            dimensions.crashInfo.crashType = crashMap["Crash type"].orEmpty()
            dimensions.headerInfo.appId = holder.appId
            dimensions.headerInfo.logAreaSource = holder.logAreaSource
            dimensions.headerInfo.upmAppId = holder.upmAppId

            // Opened in append mode as UTF-8, so the entry follows the existing content. The
            // backward scans only find it if formatDimensions puts it on its own line starting
            // with CustomCrashInfoReportDimensions=.
            OutputStreamWriter(
                FileOutputStream(xcrashFile, true),
                Charsets.UTF_8
            ).buffered().use {
                it.write(CrashRuntime.formatDimensions(dimensions))
            }

            CrashLog.log(TAG, "ReportDimensions appended to ${xcrashFile.name}")
        } catch (e: Throwable) {
            CrashLog.error(TAG, "ensureReportDimensions error: ", e)
        }
    }

    /**
     * 任务抽象基类
     */
    abstract class UploadFileTask(val file: File) : Runnable {
        /**
         * Decremented before it is tested. Starting at 3, the task is re-queued twice and the
         * third failure moves on, for three attempts in all.
         */
        var retryCount = 3

        /**
         * Runs after a successful upload. It marks both the zip name and the .xcrash name as
         * uploaded, deletes both from crashDir, then advances the chain.
         */
        open fun cleanRecords() {
            val zipName = "${file.nameWithoutExtension}.zip"
            val xcrashName = "${file.nameWithoutExtension}.xcrash"
            CrashPrefs.markUploaded(zipName)
            CrashPrefs.markUploaded(xcrashName)
            deleteFilesNamed(zipName)
            deleteFilesNamed(xcrashName)
            postNextTask()
        }

        open fun tryAgain() {
            // Re-queues this same instance at the head so its remaining retry count carries over.
            // The chain resumes after 5000 ms on LoopThread's handler, so no thread is blocked
            // while waiting.
            val wait: () -> Unit = {
                uploadQueue.offerFirst(this)
                LoopThread.handler.postDelayed({ postNextTask() }, 5_000)
                CrashLog.log(TAG, "tryAgain: $file upload failure, try again after 5s")
            } // 5s 后再次尝试
            val next: () -> Unit = {
                CrashLog.log(TAG, "tryAgain: $file upload failure, execute next task")
                postNextTask()
            }
            if (--retryCount > 0) wait() else next()
        }

        /**
         * Matches only top-level entries of crashDir by exact name. The uploaded mark is removed
         * only for a file actually deleted, and a name with no file does nothing.
         */
        fun deleteFilesNamed(name: String) {
            val targets = crashDir.walkTopDown()
                .maxDepth(1)
                .filter { it.name == name }
            targets.forEach { target ->
                val result = target.delete()
                if (result) {
                    CrashPrefs.removeUploaded(name)
                }
                CrashLog.log(TAG, "cleanRecord: $target is delete $result")
            }
        }
    }

    /**
     * 将崩溃文件压缩包连同上报维度上传到云端
     */
    class UploadInternalTask(file: File) : UploadFileTask(file = file) {
        /**
         * Form data is built and the file is read inside try, so an unreadable tombstone counts as
         * a failed attempt through tryAgain and never reaches the network.
         */
        override fun run() {
            val pair = try {
                val reportData = buildReportData()
                val holder = CrashRuntime.delegateHolder

                // User, version and foreground values come from the dimensions saved with the
                // crash, so they reflect crash time. clientId falls back to the current holder
                // when empty; appId, channel, log source, release type and upmAppId always come
                // from the holder. The emulator flag is 1 if either source says so.
                val data = mapOf(
                    "clientId" to reportData.userInfo.clientId.ifEmpty { holder.clientId },
                    "userId" to reportData.userInfo.userId,
                    "appVersion" to reportData.appInfo.versionName,
                    "appId" to holder.appId,
                    "osType" to reportData.phoneInfo.os,
                    "osVersion" to reportData.phoneInfo.osVersion,
                    "phoneBrand" to reportData.phoneInfo.brand,
                    "phoneModel" to reportData.phoneInfo.product,
                    "romInfo" to reportData.phoneInfo.rom,
                    "cpuArch" to reportData.phoneInfo.abi,
                    "userArea" to AppContext2.encodeBase64(reportData.userInfo.userArea),
                    "buildVersion" to reportData.appInfo.versionCode,
                    "downloadChannel" to holder.downloadChannel,
                    "foregroundStatus" to if (reportData.appInfo.foreground) "1" else "0",
                    "logAreaSource" to holder.logAreaSource,
                    "userAreaCode" to reportData.userInfo.userAreaCode,
                    "releaseType" to holder.releaseType,
                    "upmAppId" to holder.upmAppId,
                    "runMode" to if (reportData.appInfo.grayMode) "1" else "0",
                    "isEmulator" to if (reportData.phoneInfo.emulator or CrashRuntime.isEmulator) "1" else "0"
                )

                // The zip is sent as the multipart part named filename, under its own file name.
                val req = MultipartBody.Part.createFormData(
                    "filename", file.name, RequestBody.create(MediaTypes.getMultipartFormData(), file)
                )

                data to req
            } catch (t: Throwable) {
                CrashLog.error(TAG, "UploadInternalTask run: ", t)
                tryAgain()
                null
            }
            if (pair != null) {
                // Callbacks arrive on an io thread. cleanRecords and tryAgain both continue
                // through postNextTask or the handler, so the next task still starts on the serial
                // thread. Success needs both an HTTP success status and isSuccess on the body.
                RetrofitManager.getApi(processName, CrashReportApi::class.java)
                    .uploadCrashFile(pair.first, pair.second)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe({ response ->
                        CrashLog.log(TAG, "UploadInternalTask onNext: $response")
                        if (response.isSuccessful && isSuccess(response.body())) {
                            cleanRecords()
                        } else {
                            tryAgain()
                        }
                    }, { e ->
                        CrashLog.error(TAG, "upload internal task: ", e)
                        tryAgain()
                    })
            }
        }

        /**
         * 从 .xcrash 文件末尾倒序查找上报维度，找不到时用崩溃信息和当前参数补齐
         */
        @Throws(IOException::class)
        fun buildReportData(): ReportDimensions {
            // Starts as an empty ReportDimensions, so a missing or unreadable entry falls through
            // to the fallback below.
            var parsed: Any? = ReportDimensions()
            val regex = Regex("CustomCrashInfoReportDimensions=(.*)")
            // Reads the .xcrash sibling of the uploaded zip; for example, a.zip maps to a.xcrash
            // in crashDir. The scan mirrors ensureReportDimensions and gives up after the same
            // twelve lines.
            val xcrashFile = File(crashDir, "${file.nameWithoutExtension}.xcrash")
            try {
                RandomAccessFile(xcrashFile, "r").use { raf ->
                    var reverseRead = raf.length()
                    raf.seek(reverseRead)
                    var lineCount = 0
                    while (reverseRead >= 0L) {
                        val charRead = raf.read().toChar()
                        if (charRead == '\r' || charRead == '\n') {
                            val line = raf.readLine()
                            if (line != null) {
                                if (line.startsWith("CustomCrashInfoReportDimensions=")) {
                                    // RandomAccessFile.readLine turns each byte into one char.
                                    // Re-encoding as ISO-8859-1 restores the raw bytes, which are
                                    // then decoded as UTF-8 to recover non-ASCII JSON. A line the
                                    // regex does not fully match yields an empty object.
                                    val trim = line.trim().toByteArray(Charsets.ISO_8859_1)
                                    val json = regex.matchEntire(String(trim, Charsets.UTF_8))
                                        ?.groupValues?.getOrNull(1) ?: "{}"
                                    CrashLog.log(TAG, "Find report dimension json data")
                                    parsed = JsonUtils.fromJson<ReportDimensions>(json)
                                    return@use
                                }
                                if (lineCount > 10) {
                                    return@use
                                }
                                CrashLog.log(TAG, "Can not find report dimension json data")
                                lineCount++
                            }
                        }

                        if (reverseRead == 0L) {
                            raf.seek(0L)
                            val line = raf.readLine()
                            if (line != null) {
                                if (line.startsWith("CustomCrashInfoReportDimensions=")) {
                                    val trim = line.trim().toByteArray(Charsets.ISO_8859_1)
                                    val json = regex.matchEntire(String(trim, Charsets.UTF_8))
                                        ?.groupValues?.getOrNull(1) ?: "{}"
                                    CrashLog.log(TAG, "Find report dimension json data")
                                    parsed = JsonUtils.fromJson<ReportDimensions>(json)
                                    return@use
                                }
                                if (lineCount > 10) {
                                    return@use
                                }
                                CrashLog.log(TAG, "Can not find report dimension json data")
                                lineCount++
                            }
                        } else {
                            raf.seek(reverseRead - 1)
                        }
                        reverseRead--
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            val reportData = parsed as ReportDimensions
            // An empty crash time is taken to mean no usable saved entry. The whole record is then
            // rebuilt from the tombstone and the current runtime, overwriting any fields that were
            // partly parsed.
            if (reportData.time.crashTime.isEmpty()) {
                CrashLog.debug(TAG, "ReportDimensions still not found, using fallback data")
                val crashMap = TombstoneParser.parse(xcrashFile)
                val holder = CrashRuntime.delegateHolder
                reportData.time.crashTime = crashMap["Crash time"].orEmpty()
                reportData.userInfo.clientId = holder.clientId
                reportData.userInfo.userId = holder.userId
                reportData.userInfo.userArea = holder.userArea
                reportData.userInfo.userAreaCode = holder.userAreaCode
                reportData.appInfo.grayMode = holder.runMode
                reportData.appInfo.versionName = CrashRuntime.appVersion
                reportData.appInfo.versionCode = CrashRuntime.appBuild
                reportData.appInfo.startMode = CrashRuntime.startMode
                reportData.appInfo.channel = holder.downloadChannel
                reportData.appInfo.foreground = "yes" == crashMap["foreground"]
                reportData.crashInfo.crashType = crashMap["Crash type"].orEmpty()
                reportData.headerInfo.appId = holder.appId
                reportData.headerInfo.logAreaSource = holder.logAreaSource
                reportData.headerInfo.upmAppId = holder.upmAppId
            }
            // Always set to now, even when saved dimensions were found.
            reportData.time.uploadTime = CrashRuntime.getCurrentTimeString()
            return reportData
        }
    }

    /**
     * 将异常日志压缩包上传到云端
     */
    class UploadExceptionTask(val zipFile: File) : Runnable {
        /**
         * Same rule as the tombstone tasks: three attempts, of which two are re-queued.
         */
        var retryCount = 3

        /**
         * Deletes the archive from exceptionDir by exact name and advances the chain whether or
         * not the delete worked.
         */
        fun cleanRecord() {
            exceptionDir.walkTopDown()
                .maxDepth(1)
                .filter { it.name == zipFile.name }
                .forEach { compFile ->
                    val result = compFile.delete()
                    CrashLog.info(
                        TAG,
                        "$compFile ${if (result) "删除成功" else "删除失败"}"
                    )
                }
            postNextTask()
        }

        fun tryAgain() {
            val wait: () -> Unit = {
                uploadQueue.offerFirst(this)
                LoopThread.handler.postDelayed({ postNextTask() }, 5_000)
                CrashLog.log(TAG, "tryAgain: $zipFile upload failure, try again after 5s")
            } // 5s 后再次尝试
            val next: () -> Unit = {
                CrashLog.log(TAG, "tryAgain: $zipFile upload failure, execute next task")
                postNextTask()
            }
            if (--retryCount > 0) wait() else next()
        }

        /**
         * Unlike tombstone uploads, every field is read at upload time: a new PhoneInfo, the
         * current holder and the current foreground state, not the state when the exceptions were
         * written.
         */
        override fun run() {
            val pair = try {
                val phoneInfo = PhoneInfo()
                val holder = CrashRuntime.delegateHolder
                val data = mapOf(
                    "clientId" to holder.clientId,
                    "userId" to holder.userId,
                    "appVersion" to CrashRuntime.appVersion,
                    "appId" to holder.appId,
                    "osType" to phoneInfo.os,
                    "osVersion" to phoneInfo.osVersion,
                    "phoneBrand" to phoneInfo.brand,
                    "phoneModel" to phoneInfo.product,
                    "romInfo" to phoneInfo.rom,
                    "cpuArch" to phoneInfo.abi,
                    "userArea" to AppContext2.encodeBase64(holder.userArea),
                    "buildVersion" to CrashRuntime.appBuild,
                    "downloadChannel" to holder.downloadChannel,
                    "foregroundStatus" to if (CrashProxy.isAppForeground()) "1" else "0",
                    "logAreaSource" to holder.logAreaSource,
                    "userAreaCode" to holder.userAreaCode,
                    "releaseType" to holder.releaseType,
                    "upmAppId" to holder.upmAppId,
                    "runMode" to if (holder.runMode) "1" else "0",
                    "isEmulator" to if (CrashRuntime.isEmulator) "1" else "0"
                )

                // Failures while opening the archive or building the part are caught below and
                // counted as an attempt.
                val req = MultipartBody.Part.createFormData(
                    "filename", zipFile.name, RequestBody.create(MediaTypes.getMultipartFormData(), zipFile)
                )

                data to req
            } catch (t: Throwable) {
                CrashLog.logError(TAG, "UploadExceptionTask error.", t)
                tryAgain()
                null
            }
            if (pair != null) {
                RetrofitManager.getApi(processName, CrashReportApi::class.java)
                    .uploadCrashFile(pair.first, pair.second)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe({ response ->
                        CrashLog.log(TAG, "UploadExceptionTask onNext: $response")
                        if (response.isSuccessful && isSuccess(response.body())) {
                            cleanRecord()
                        } else {
                            // 5s 后再次尝试
                            tryAgain()
                        }
                    }, { e ->
                        CrashLog.error(TAG, "upload exception file task: ", e)
                        // 5s 后再次尝试
                        tryAgain()
                    })
            }
        }
    }

    /**
     * 将启动记录上传到云端
     */
    class UploadStartupTask : Runnable {

        /**
         * Three attempts in all: the first two failures re-queue the task and the third moves on.
         */
        var retriesLeft = 3

        /**
         * Clears every startup key once the server accepts the batch.
         */
        fun cleanRecord() {
            CrashPrefs.clearStartupKeys()
            CrashLog.log(TAG, "cleanRecord: app startup info is clean")
            postNextTask()
        }

        override fun run() {
            // reportUserInfo picks the endpoint: reportAppStartSummary with StartupInfo entries,
            // or reportAppStart with AppStartRecord entries through uploadStartupExcludeUserInfo.
            val isReportUserInfo = CrashRuntime.delegateHolder.initConfig.reportUserInfo
            CrashLog.info(TAG, "UploadAppStartupTask reportUserInfo=$isReportUserInfo")
            if (!isReportUserInfo) {
                uploadStartupExcludeUserInfo()
                return
            }

            // Each stored JSON string is trimmed and decoded, and entries that decode to null are
            // dropped. A store that cannot be cast to Set<String> throws and counts as a failed
            // attempt.
            val list = try {
                (CrashPrefs.getCommonPrefs() as Set<String>)
                    .asSequence()
                    .map { it.trim() }
                    .map { json -> JsonUtils.fromJson<StartupInfo>(json) }
                    .filterNotNull()
                    .toMutableList()
            } catch (t: Throwable) {
                CrashLog.error(TAG, "UploadAppStartupTask run: ", t)
                tryAgain()
                null
            }
            if (list != null) {
                // An empty list still sends one default record, so a request is made every time
                // the task runs.
                if (list.isEmpty()) {
                    CrashLog.debug(TAG, "UploadAppStartupTask, list is empty.")
                    list.add(StartupInfo())
                }

                RetrofitManager.getApi(processName, CrashReportApi::class.java)
                    .reportAppStartSummary(list)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({ response ->
                        CrashLog.log(TAG, "uploadStartupInfo: $response")
                        if (response.isSuccessful && isSuccess(response.body())) {
                            cleanRecord()
                        } else {
                            tryAgain()
                        }
                    }, { e ->
                        CrashLog.error(TAG, "uploadStartupInfo: ", e)
                        tryAgain()
                    })
            }
        }

        /**
         * Same flow as run; only the record type and endpoint differ, and success clears the same
         * startup keys.
         */
        fun uploadStartupExcludeUserInfo() {
            CrashLog.info(TAG, "uploadStartupExcludeUserInfo begin")
            val list = try {
                (CrashPrefs.getCommonPrefs() as Set<String>)
                    .asSequence()
                    .map { it.trim() }
                    .map { json -> JsonUtils.fromJson<AppStartRecord>(json) }
                    .filterNotNull()
                    .toMutableList()
            } catch (t: Throwable) {
                CrashLog.error(TAG, "uploadStartupExcludeUserInfo run: ", t)
                tryAgain()
                null
            }
            if (list != null) {
                if (list.isEmpty()) {
                    CrashLog.debug(TAG, "uploadStartupExcludeUserInfo, list is empty.")
                    list.add(AppStartRecord())
                }

                RetrofitManager.getApi(processName, CrashReportApi::class.java)
                    .reportAppStart(list)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({ response ->
                        CrashLog.log(TAG, "uploadStartupExcludeUserInfo: $response")
                        if (response.isSuccessful && isSuccess(response.body())) {
                            cleanRecord()
                        } else {
                            tryAgain()
                        }
                    }, { e ->
                        CrashLog.error(TAG, "uploadStartupExcludeUserInfo: ", e)
                        tryAgain()
                    })
            }
        }

        /**
         * Re-queues this instance at the head with its remaining count, and resumes the chain
         * after 5000 ms or moves straight on once retriesLeft reaches 0.
         */
        fun tryAgain() {
            val wait: () -> Unit = {
                uploadQueue.offerFirst(this)
                LoopThread.handler.postDelayed({ postNextTask() }, 5_000)
                CrashLog.log(
                    TAG,
                    "tryAgain: app startup info upload failure, try again after 5s"
                )
            } // 5s 后再次尝试
            val next: () -> Unit = {
                CrashLog.log(
                    TAG,
                    "tryAgain: app startup info upload failure, execute next task"
                )
                postNextTask()
            }
            if (--retriesLeft > 0) wait() else next()
        }
    }

}
