/*
 * Builds and caches Retrofit API proxies for the crash backend. initClient must run first to set
 * the shared OkHttpClient, which newClient extends and createApi uses by default. createApi keeps
 * one Retrofit per base URL, and getApi picks that base URL from the configured release type.
 */
package repackage.com.haier.uhome.crash.monitor

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap
import com.googlecode.concurrentlinkedhashmap.Weighers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {
    /**
     * Each entry weighs 1, so at most 8 base URLs stay cached; adding a ninth evicts the least
     * recently used one.
     */
    private val retrofitCache: ConcurrentLinkedHashMap<String, Retrofit> by lazy {
        ConcurrentLinkedHashMap.Builder<String, Retrofit>()
            .weigher(Weighers.singleton())
            .maximumWeightedCapacity(8)
            .build()
    }
    /**
     * Stays unset until initClient runs. Reading it earlier, including through createApi's default
     * argument or through newClient, throws.
     */
    lateinit var okHttpClient: OkHttpClient

    val instance: RetrofitManager
        get() = this

    fun getRetrofits(): ConcurrentLinkedHashMap<String, Retrofit> {
        return retrofitCache
    }

    fun initClient(vararg interceptor: Interceptor) {
        okHttpClient = OkHttpClient.Builder().apply {
            interceptor.forEach {
                addInterceptor(it)
            }
            // Added after the caller's interceptors, so body-level logging sees each request as
            // those interceptors left it.
            addInterceptor(
                HttpLoggingInterceptor(HttpLogger()).apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
        }.build()
    }

    fun newClient(vararg interceptor: Interceptor): OkHttpClient {
        return okHttpClient.newBuilder().apply {
            interceptor.forEach {
                addInterceptor(it)
            }
        }.build()
    }

    fun <T> createApi(
        baseUrl: String, api: Class<T>,
        httpClient: OkHttpClient = okHttpClient
    ): T {
        // A cached Retrofit for this base URL is reused, so the httpClient argument only takes
        // effect on the first call for that URL.
        getRetrofits()[baseUrl]?.let { return it.create(api) }
        return Retrofit.Builder()
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonFactory.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build().also {
                getRetrofits().put(baseUrl, it)
            }.create(api)

    }

    /**
     * Api of the crash-report backend for the release type the tools process was configured with.
     */
    fun <T> getApi(name: String, api: Class<T>): T {
        CrashLog.debug("RetrofitManager", "getApi for process $name")
        val baseUrl = if ("shengchan" == CrashRuntime.delegateHolder.releaseType) {
            "https://crash-report.example/"
        } else {
            "https://crash-report-test.example/"
        }
        return createApi(baseUrl, api)
    }


}
