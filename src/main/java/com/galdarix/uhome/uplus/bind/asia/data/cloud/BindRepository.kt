/*
 * Implements the bind data source as a process-wide singleton that lazily builds one Retrofit
 * service and wraps every call in Observable.defer, so headers, the language code and the service
 * itself are only produced when a subscriber arrives. The first build picks the base URL from the
 * server environment, reuses the shared cloud Retrofit and adds a logging interceptor to its
 * OkHttp client. Category and search calls send a serviceModel header driven by a gray-level test
 * switch, while product, middle-type and hot-name calls send the app language.
 */
package com.galdarix.uhome.uplus.bind.asia.data.cloud

import com.galdarix.uhome.upbase.AppContext
import com.galdarix.uhome.upcloud.UpCloud
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer
import com.galdarix.uhome.uplus.config.ServerEnv
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.Environment
import com.galdarix.uhome.uplus.bind.asia.data.preference.TestDataPersistence
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.util.getAppCurrentLan
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaConfig
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset

class BindRepository : BindDataSource {
    /**
     * Read once when the singleton is constructed; nothing in this class reassigns it, so flipping
     * the switch later does not change the header this instance sends.
     */
    private var enable:Boolean = TestDataPersistence.getGrayLevelTestSwitch()

    companion object {
        @JvmStatic
        fun getInstance(): BindRepository = SingletonHolder.holder
    }

    /**
     * Cached service, built by createApi on the first getApi call and shared by all later
     * requests.
     */
    private var bindInfoApi: BindServerAPI? = null

    private fun createApi(): BindServerAPI {
        // The environment is checked only when the service is first built, so a later environment
        // switch keeps the earlier base URL.
        val baseUrl = if (Environment.getServerEnv(AppContext.getContext()) == ServerEnv.EV_YS) {
            BindServerAPI.YS_BASE_URL
        } else {
            BindServerAPI.BASE_URL
        }

        val retrofit = UpCloud.getInstance().createRetrofit(SeAsiaServer::class.java, baseUrl)

        // Derives a new client from the shared one, keeping its settings and adding the logging
        // interceptor; the cast requires the Retrofit call factory to be an OkHttpClient,
        // otherwise it throws ClassCastException.
        val okhttpClient =
                (retrofit.callFactory() as OkHttpClient).newBuilder().addInterceptor(UplusAppBindApiServerInterceptor()).build()

        return retrofit.newBuilder().client(okhttpClient).build()
                .create(BindServerAPI::class.java)
    }

    // 需要同步创建api对象,否则存在二次加载的问题
    @Synchronized
    private fun getApi(): BindServerAPI {
        if (bindInfoApi == null) {
            bindInfoApi = createApi()
        }
        return bindInfoApi!!
    }

    override fun getCategoryList(md5: String): Observable<CategoryListResponse> {
        // defer postpones building the headers and the service to subscription time, so each
        // subscription reads the current language and country code.
        return Observable.defer {
            val params = HashMap<String, String>()
            // When the switch is off the header is still sent, with an empty value.
            params["serviceModel"] = if (enable) "gray" else ""
            params["langCode"] = getAppCurrentLan() ?: ""
            getApi().getCategoryList(md5, SeAsiaConfig.getInstance().getSeaCountryCode(), params)
        }
    }

    override fun searchModelForGlobal(request: SearchModelForGlobalRequest): Observable<SearchModelForGlobalResponse> {
        return Observable.defer {
            val params = HashMap<String, String>()
            params["serviceModel"] = if (enable) "gray" else ""
            getApi().searchModelForGlobal(request, params)
        }
    }

    override fun searchBrandModelForGlobal(request: SearchBrandModelForGlobalRequest): Observable<SearchBrandModelForGlobalResponse> {
        return Observable.defer {
            val params = HashMap<String, String>()
            params["serviceModel"] = if (enable) "gray" else ""
            getApi().searchBrandModelForGlobal(request, params)
        }
    }

    override fun getProductInfo(proNo: ProductInfoRequest): Observable<ProductInfoResponse> {
        return Observable.defer {
            getApi().getProductInfo(proNo, getAppCurrentLan() ?: "")
        }
    }

    override fun saveProductInfo(request: SavProInfoRequest): Observable<SavProInfoResponse> {
        return Observable.defer {
            getApi().saveProInfo(request)
        }
    }

    override fun updateProductInfo(request: UpdateProInfoRequest): Observable<UpdateProInfoResponse> {
        return Observable.defer {
            getApi().updateProInfo(request)
        }
    }

    override fun saveProductInfoForSubDevice(request: SaveProInfoForSubDeviceRequest): Observable<SaveProInfoForSubDeviceResponse> {
        return Observable.defer {
            getApi().saveProInfoForSubDevice(request)
        }
    }

    override fun getGatewayDeviceList(prodNo: String): Observable<GetGatewayResponse> {
        return Observable.defer {
            getApi().getGatewayDeviceList(prodNo)
        }
    }

    override fun getMiddleType(md5: String): Observable<GetMiddleTypeResponse> {
        return Observable.defer {
            getApi().getMiddleType(MD5Request(md5), getAppCurrentLan() ?: "")
        }
    }

    override fun getHotName(md5: String): Observable<GetHotNameResponse> {
        return Observable.defer {
            getApi().getHotName(MD5Request(md5), getAppCurrentLan() ?: "")
        }
    }

    private object SingletonHolder {
        val holder = BindRepository()
    }

    /**
     * Declared inner so it can call the repository's body helper; it runs for every request made
     * through the cached service.
     */
    private inner class UplusAppBindApiServerInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val t1 = System.nanoTime() //请求发起的时间
            getLoggerClient().debug("AppServer " + String.format("发送请求:%s%nHeaders:%n%sBody:%s", request.url(), request.headers(), body(request)))
            val response: Response = chain.proceed(request)
            val t2 = System.nanoTime() //收到响应的时间
            //这里不能直接使用response.body().string()的方式输出日志
            //因为response.body().string()之后，response中的流会被关闭，程序会报错
            val responseBody = response.peekBody((1024 * 1024).toLong())
            // Elapsed time is converted from nanoseconds to milliseconds, e.g. 2,500,000 ns / 1e6
            // logs as 2.5ms.
            getLoggerClient().debug("AppServer " + String.format("接收响应:%s%n返回:%s%.1fms%n%s", response.request().url(), responseBody.string(),  (t2 - t1) / 1e6, response.headers()))
            return response
        }
    }

    /**
     * Renders the request body as UTF-8 text for logging by writing it into an okio Buffer; a
     * request without a body, or one whose write throws IOException, yields an empty string.
     */
    private fun body(request: Request): String {
        try {
            val buffer = Buffer()
            if (request.body() != null) {
                request.body()!!.writeTo(buffer)
            } else {
                return ""
            }
            val charset = Charset.forName("utf-8")
            return buffer.readString(charset)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }
}
