/*
 * Holds the one UpCloud instance, configured once through an Initializer, which hands out OkHttp
 * clients, Retrofit instances and API objects for registered ApiServers. An API request resolves
 * the ApiServer class, from a base URL if needed, then reuses or builds a Retrofit cached per
 * class and base URL, whose client is reused or built and cached per class. Clients built for
 * ApiServers are given the same trace and statistics repeaters, SwitchableDns, connection pool and
 * dispatcher, so setters change these shared objects instead of rebuilding clients. Dynamic-sign
 * calls pass a lazily built OmsAppApi and a separate common client to a
 * DynamicSignRequestExecutor.
 */
package com.galdarix.uhome.upcloud;

import android.content.Context;
import android.util.Pair;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upcloud.common.ClientIdProvider;
import com.galdarix.uhome.upcloud.common.HostInterceptor;
import com.galdarix.uhome.upcloud.common.InterceptorRepeater;
import com.galdarix.uhome.upcloud.common.RequestFilter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.dns.SwitchableDns;
import com.galdarix.uhome.upcloud.helper.MultiDataCenterProvider;
import com.galdarix.uhome.upcloud.omsappapi.DynamicSignRequest;
import com.galdarix.uhome.upcloud.omsappapi.DynamicSignRequestExecutor;
import com.galdarix.uhome.upcloud.omsappapi.OmsAppApi;
import com.galdarix.uhome.upcloud.omsappapi.OmsAppApiServer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class UpCloud {

    /**
     * Fluent builder for the one-time setup; it only records options, and nothing reaches UpCloud
     * until initialize is called. Defaults are preset ApiServers on, HttpDns off, ping off, and no
     * interceptors or filters.
     */
    public static class Initializer {
        private Context context;
        private boolean isEnablePresetApiServers = true;
        private boolean isEnableHttpDns = false;
        /**
         * Stays null unless enableHttpDns is called, yet initialize always passes it to
         * setHttpDns.
         */
        private Dns httpDns = null;
        private Interceptor traceInterceptor;
        private RequestFilter traceRequestFilter;
        private Interceptor statisticsInterceptor;
        private RequestFilter statisticsRequestFilter;
        private boolean enablePing = false;

        /**
         * Private, so instances come only from UpCloud.getInitializer.
         */
        private Initializer() {
        }

        /**
         * 使用HttpDns功能，并指定Dns实例
         *
         * @param httpDns HttpDns 实例，不能为NULL
         * @return Initializer
         */
        public Initializer enableHttpDns(Dns httpDns) {
            // Rejecting null keeps the enabled flag true only when a delegate was supplied.
            if (httpDns == null) {
                throw new NullPointerException("HttpDns instance cannot be NULL.");
            }
            this.isEnableHttpDns = true;
            this.httpDns = httpDns;
            return this;
        }

        /**
         * 完成UpCloud初始化。
         *
         * @param clientIdProvider client id provider.
         * @return 初始化后的UpCloud实例
         */
        public UpCloud initialize(ClientIdProvider clientIdProvider) {
            // Every Initializer configures the same singleton; a second initialize call, from any
            // Initializer, throws IllegalStateException.
            return SingletonHolder.instance.initialize(this, clientIdProvider);
        }

        public boolean isEnablePing() {
            // initialize copies this value into the static TimeoutIniter.enablePing.
            return enablePing;
        }

        /**
         * 设置应用程序上下文
         *
         * @param context : Application context or Activity context.
         * @return Initializer
         */
        public Initializer setContext(Context context) {
            // Required: initialize throws IllegalArgumentException when it is null, and UpCloud
            // keeps only a weak reference to it.
            this.context = context;
            return this;
        }

        public Initializer setEnablePing(boolean enablePing) {
            this.enablePing = enablePing;
            return this;
        }

        /**
         * 这里设置是否启用预配置{@link ApiServer}，默认是true<br>
         * <li>如果要使用默认的{@link ApiServer}：使用默认参数即可</li>
         * <li>如果要全部使用自定义的{@link ApiServer}：
         * 调用该方法，设置参数为false，然后使用{@link UpCloud#registerApiServer(ApiServer)}注册自定义{@link ApiServer}列表</li>
         *
         * @param enablePresetApiServers : true 启用默认的{@link ApiServer}，false禁用默认的{@link ApiServer}
         * @return Initializer
         */
        public Initializer setIsEnablePresetApiServers(boolean enablePresetApiServers) {
            this.isEnablePresetApiServers = enablePresetApiServers;
            return this;
        }

        /**
         * 设置统计API请求拦截器
         *
         * @param statisticsInterceptor : 用来设置API请求统计的拦截器
         * @return Initializer
         */
        public Initializer setStatisticsInterceptor(Interceptor statisticsInterceptor) {
            // initialize skips a null interceptor, unlike the filters, which it always passes on.
            this.statisticsInterceptor = statisticsInterceptor;
            return this;
        }

        /**
         * 设置统计API请求过滤器
         *
         * @param statisticsRequestFilter : 用来过滤需要统计的API请求的过滤器
         * @return Initializer
         */
        public Initializer setStatisticsRequestFilter(RequestFilter statisticsRequestFilter) {
            this.statisticsRequestFilter = statisticsRequestFilter;
            return this;
        }

        /**
         * 设置跟踪API请求拦截器
         *
         * @param traceInterceptor : 用来设置API请求跟踪的拦截器
         * @return Initializer
         */
        public Initializer setTraceInterceptor(Interceptor traceInterceptor) {
            this.traceInterceptor = traceInterceptor;
            return this;
        }

        /**
         * 设置跟踪API请求过滤器
         *
         * @param traceRequestFilter : 用来过滤需要跟踪的API请求的过滤器
         * @return Initializer
         */
        public Initializer setTraceRequestFilter(RequestFilter traceRequestFilter) {
            this.traceRequestFilter = traceRequestFilter;
            return this;
        }
    }

    /**
     * Holds the eagerly created instance and the flag that getInstance checks;
     * Initializer.initialize reaches the instance directly, which is how setup runs while the flag
     * is still false.
     */
    private static class SingletonHolder {
        static AtomicBoolean isInitialized = new AtomicBoolean(false);
        static UpCloud instance = new UpCloud();
    }

    private final ApiServerHolder apiServerHolder = new ApiServerHolder();

    /**
     * One client per ApiServer class, filled by getOkHttpClient(Class); no method here removes
     * entries.
     */
    private final Map<Class<? extends ApiServer>, OkHttpClient> okHttpClientMap = new ConcurrentHashMap<>();
    /**
     * Keyed by the pair of ApiServer class and base URL, so one class with two base URLs gets two
     * Retrofits that share the class's single cached OkHttpClient.
     */
    private final Map<Pair<Class<? extends ApiServer>, String>, Retrofit> retrofitMap = new ConcurrentHashMap<>();
    /**
     * Common client for dynamic-sign calls, built by HttpClientFactory with the shared DNS but
     * without the shared pool, dispatcher or repeaters.
     */
    private final AtomicReference<OkHttpClient> okHttpClientRef = new AtomicReference<>();
    /**
     * Cached OmsAppApi, built on the first dynamic-sign call.
     */
    private final AtomicReference<OmsAppApi> omsAppApiRef = new AtomicReference<>();

    /**
     * One instance each, added to each client builder in createOkHttpClient; the setters swap the
     * interceptor or filter inside them.
     */
    private final InterceptorRepeater traceRepeater = new InterceptorRepeater();
    private final InterceptorRepeater statisticsRepeater = new InterceptorRepeater();

    /**
     * Wraps the HttpDns delegate and an enabled flag, both set at initialize and changeable later;
     * given to each ApiServer client and to the common client.
     */
    private final SwitchableDns httpDns = new SwitchableDns();

    private final AtomicReference<ClientIdProvider> clientIdProviderRef = new AtomicReference<>();

    /**
     * Set only by initialize; being a weak reference, get() may return null.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Plain client with OkHttp defaults, returned by getDefaultOkHttpClient while the host
     * interceptor is disabled.
     */
    private final OkHttpClient okHttpclient = new OkHttpClient();
    /**
     * Shared by ApiServer clients: up to 32 idle connections, each kept for 5 minutes.
     */
    private final ConnectionPool connectionPool = new ConnectionPool(
            Utils.MAX_IDLE_CONNECTION, Utils.KEEP_ALIVE_DURATION, TimeUnit.MINUTES);
    /**
     * Shared, so OkHttp's per-dispatcher request limits apply across the ApiServer clients
     * together.
     */
    private final Dispatcher dispatcher = new Dispatcher();
    /**
     * Read on every getDefaultOkHttpClient call and by HttpClientFactory each time it builds a
     * client.
     */
    private boolean hostInterceptorEnabled = false;
    /**
     * Client with only HostInterceptor, returned by getDefaultOkHttpClient while the host
     * interceptor is enabled.
     */
    private final OkHttpClient seaOkHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new HostInterceptor())
            .build();
    /**
     * Only stored and returned here; initialize does not set it.
     */
    private MultiDataCenterProvider multiDataCenterProvider;

    private static void checkNotNullApiServer(ApiServer apiServer, Class<? extends ApiServer> apiServerClass) {
        if (apiServer == null) {
            throw new IllegalArgumentException("ERROR! Can not find ApiServer: " + apiServerClass);
        }
    }

    /**
     * URL-based entry points use this so an unmatched URL fails with IllegalArgumentException
     * instead of passing a null class on.
     */
    private static void checkNotNullApiServerClass(Class<? extends ApiServer> apiServerClass, String baseUrl) {
        if (apiServerClass == null) {
            throw new IllegalArgumentException("ERROR! Can not find ApiServer by url: " + baseUrl);
        }
    }

    /**
     * Built on first use and then reused; synchronized so concurrent first calls build it once.
     * The host-interceptor flag is read at that moment, so later changes to it do not affect this
     * client.
     */
    private synchronized OkHttpClient getCommonOkHttpClient() {
        OkHttpClient okHttpClient = okHttpClientRef.get();
        if (okHttpClient == null) {
            okHttpClient = HttpClientFactory.createClient(httpDns);
            okHttpClientRef.set(okHttpClient);
        }
        return okHttpClient;
    }

    /**
     * Each call returns a fresh, unused Initializer.
     */
    public static Initializer getInitializer() {
        return new Initializer();
    }

    public static UpCloud getInstance() {
        // Throws IllegalStateException until Initializer.initialize has set the flag.
        if (!SingletonHolder.isInitialized.get()) {
            throw new IllegalStateException("ERROR! Not initialized!");
        }
        return SingletonHolder.instance;
    }

    /**
     * Builds the OMS API through createRetrofitApi, so its Retrofit and client also land in the
     * shared caches. Throws IllegalArgumentException if OmsAppApiServer is not registered; if the
     * ApiServer yields no Retrofit, null is stored and the next call retries.
     */
    private synchronized OmsAppApi getOmsAppApi() {
        OmsAppApi omsAppApi = omsAppApiRef.get();
        if (omsAppApi == null) {
            omsAppApi = createRetrofitApi(OmsAppApiServer.class, "https://oms.example/omsappapi/", OmsAppApi.class);
            omsAppApiRef.set(omsAppApi);
        }
        return omsAppApi;
    }

    private UpCloud initialize(Initializer initializer, ClientIdProvider clientIdProvider) {
        // compareAndSet lets exactly one caller pass; any later call throws.
        if (!SingletonHolder.isInitialized.compareAndSet(false, true)) {
            throw new IllegalStateException("ERROR! UpCloud has already been initialized !");
        }
        Context context = initializer.context;
        if (context == null) {
            throw new IllegalArgumentException("ERROR! The Context is null !");
        }
        // Set up before the steps below, since setClientIdProvider logs through UpCloudLog and the
        // logging interceptor forwards messages only once it is initialized.
        UpCloudLog.initialize();
        contextWeakReference = new WeakReference<>(context);
        // Static, so this ping setting is process-wide.
        TimeoutIniter.enablePing = initializer.enablePing;
        if (initializer.isEnablePresetApiServers) {
            // Skipped when the app registers its own ApiServers through registerApiServer instead.
            apiServerHolder.registerPresetApiServers();
        }
        // Interceptors are installed only when given, while the filters on the following lines are
        // set even when null.
        if (initializer.traceInterceptor != null) {
            setTraceInterceptor(initializer.traceInterceptor);
        }
        setTraceRequestFilter(initializer.traceRequestFilter);
        if (initializer.statisticsInterceptor != null) {
            setStatisticsInterceptor(initializer.statisticsInterceptor);
        }
        setStatisticsRequestFilter(initializer.statisticsRequestFilter);
        // The delegate may be null here; it is then paired with a disabled flag, because
        // enableHttpDns sets both together.
        setHttpDns(initializer.httpDns);
        setHttpDnsEnabled(initializer.isEnableHttpDns);
        // Stored as given, possibly null.
        setClientIdProvider(clientIdProvider);
        return this;
    }

    private synchronized void setClientIdProvider(ClientIdProvider clientIdProvider) {
        UpCloudLog.logger().info("[ClientId] setClientIdProvider method call. clientIdProvider is {}.", clientIdProvider);
        clientIdProviderRef.set(clientIdProvider);
    }

    /**
     * Create OkHttpClient with trace and statistics interceptors.
     *
     * @param apiServerClass : {@link ApiServer} class.
     * @return Create success : Specified OkHttpClient.<br>
     * Create fail : Null or don't have OkHttpClient
     */
    public OkHttpClient createOkHttpClient(Class<? extends ApiServer> apiServerClass) {
        UpCloudLog.logger().info("UpCloud.createOkHttpClient() called with: apiServerClass = [{}]", apiServerClass);
        // An unregistered class makes the next check throw IllegalArgumentException.
        ApiServer apiServer = getApiServer(apiServerClass);
        checkNotNullApiServer(apiServer, apiServerClass);

        // May be null if the context given at initialization was collected; it goes to the
        // ApiServer hooks as is.
        Context context = contextWeakReference.get();
        OkHttpClient.Builder builder = apiServer.createOkHttpBuilder(context);
        // An ApiServer that supplies no builder gets null here, and getOkHttpClient does not cache
        // it.
        if (builder == null) {
            return null;
        }
        // Added after the ApiServer's own interceptors, so OkHttp runs those first, then trace,
        // then statistics.
        builder.addInterceptor(traceRepeater);
        builder.addInterceptor(statisticsRepeater);
        // 设置HTTP DNS.
        builder.dns(httpDns);
        // Together with the DNS above, the shared pool and dispatcher replace any the ApiServer
        // builder set; onOkHttpBuilderCreated runs last and can still override them.
        builder.connectionPool(connectionPool);
        builder.dispatcher(dispatcher);
        UpCloudLog.logger().info("UpCloud.createOkHttpClient() share dispatcher called with: apiServerClass = [{}]", apiServerClass);
        return apiServer.onOkHttpBuilderCreated(builder, context).build();
    }

    /**
     * Create Retrofit.
     *
     * @param apiServerClass : {@link ApiServer} class.
     * @param baseUrl        : Base url.
     * @return Create success : Specified Retrofit.<br>
     * Create fail : Null or don't have Retrofit
     */
    public Retrofit createRetrofit(Class<? extends ApiServer> apiServerClass, String baseUrl) {
        UpCloudLog.logger().debug("UpCloud.createRetrofit() called with: apiServerClass = [{}], baseUrl = [{}]", apiServerClass, baseUrl);
        ApiServer apiServer = getApiServer(apiServerClass);
        checkNotNullApiServer(apiServer, apiServerClass);

        Context context = contextWeakReference.get();
        Retrofit.Builder retrofitBuilder = apiServer.createRetrofitBuilder(context);
        // A null builder from the ApiServer makes this return null, which getRetrofit does not
        // cache.
        if (retrofitBuilder == null) {
            return null;
        }
        // Reuses or builds the class's cached client; if there is none, Retrofit keeps its default
        // call factory.
        OkHttpClient okHttpClient = getOkHttpClient(apiServerClass);
        if (okHttpClient != null) {
            retrofitBuilder.callFactory(okHttpClient);
        }
        // With a null baseUrl the ApiServer's builder or onRetrofitBuilderCreated must supply one,
        // since Retrofit will not build without a base URL.
        if (baseUrl != null) {
            retrofitBuilder.baseUrl(baseUrl);
        }
        return apiServer.onRetrofitBuilderCreated(retrofitBuilder, context).build();
    }

    /**
     * Create API object with default Retrofit.
     *
     * @param baseUrl  : Base url.
     * @param apiClass : API class.
     * @return Create success : Specified API object.<br>
     * Create fail : IllegalArgumentException
     */
    public <T> T createRetrofitApi(String baseUrl, Class<T> apiClass) {
        // The URL both picks the ApiServer class and serves as the Retrofit base URL and cache
        // key.
        Class<? extends ApiServer> apiServerClass = getApiServerClass(baseUrl);
        UpCloudLog.logger().info("UpCloud.createRetrofitApi(): baseUrl: {} -> {}", baseUrl, apiServerClass);
        checkNotNullApiServerClass(apiServerClass, baseUrl);

        return createRetrofitApi(apiServerClass, baseUrl, apiClass);
    }

    public void dumpApiServerList() {
        apiServerHolder.dump();
    }

    /**
     * @param url       请求URL
     * @param signKey   应用分发的私钥
     * @param headers   请求头
     * @param mediaType ContentType
     * @param content   请求body
     * @return 返回消息
     */
    public UpBaseResult<String> dynamicSignGet(String url, String signKey, Map<String, String> headers, MediaType mediaType, String content) throws IOException {
        // Runs through execute(), whose result is returned directly, unlike dynamicSignRequest,
        // which uses enqueue with a callback.
        DynamicSignRequest request = new DynamicSignRequest.Builder()
                .methodGet()
                .setUrl(url)
                .setHeaders(headers) // nullable
                .setContentType(mediaType)
                .setContent(content)
                .setSignKey(signKey)
                .build();
        // Both helpers build their object on first use and reuse it afterwards; the OmsAppApi step
        // throws IllegalArgumentException if OmsAppApiServer is unregistered.
        OmsAppApi omsAppApi = getOmsAppApi();
        OkHttpClient okHttpClient = getCommonOkHttpClient();
        DynamicSignRequestExecutor executor = new DynamicSignRequestExecutor(omsAppApi, okHttpClient, request);
        return executor.execute();
    }

    public UpBaseResult<String> dynamicSignPost(String url, String signKey, Map<String, String> headers, MediaType mediaType, String content) throws IOException {
        // Differs from dynamicSignGet only by methodPost().
        DynamicSignRequest request = new DynamicSignRequest.Builder()
                .methodPost()
                .setUrl(url)
                .setHeaders(headers) // nullable
                .setContentType(mediaType)
                .setContent(content)
                .setSignKey(signKey)
                .build();
        OmsAppApi omsAppApi = getOmsAppApi();
        OkHttpClient okHttpClient = getCommonOkHttpClient();
        DynamicSignRequestExecutor executor = new DynamicSignRequestExecutor(omsAppApi, okHttpClient, request);
        return executor.execute();
    }

    /**
     * 使用UDM接口进行业务API请求。
     *
     * @param request  : 动态签名的请求实例。
     * @param callback : 回调函数。
     */
    public void dynamicSignRequest(DynamicSignRequest request, UpBaseCallback<String> callback) {
        // The caller builds the request; the result arrives through the callback given to enqueue
        // instead of a return value.
        OmsAppApi omsAppApi = getOmsAppApi();
        OkHttpClient okHttpClient = getCommonOkHttpClient();
        DynamicSignRequestExecutor executor = new DynamicSignRequestExecutor(omsAppApi, okHttpClient, request);
        executor.enqueue(callback);
    }

    /**
     * 根据Class获取{@link ApiServer}实例的，如果该Class没有注册过，返回null
     *
     * @param apiServerClass {@link ApiServer} class
     * @return {@link ApiServer}
     */
    public <AS extends ApiServer> AS getApiServer(Class<AS> apiServerClass) {
        return apiServerHolder.getApiServer(apiServerClass);
    }

    public Class<? extends ApiServer> getApiServerClass(String url) {
        // Null when no registered ApiServer matches the URL; URL-based callers turn that into an
        // exception or a null result.
        return apiServerHolder.getApiServerClass(url);
    }

    public ClientIdProvider getClientIdProvider() {
        // Null if initialize received a null provider.
        return clientIdProviderRef.get();
    }

    /**
     * 获取默认的OkHttpClient实例
     *
     * @return OkHttpClient 实例
     */
    public OkHttpClient getDefaultOkHttpClient() {
        // The flag is read on every call, so toggling it switches between two prebuilt clients;
        // neither has the shared DNS, pool, dispatcher or repeaters.
        if (getInstance().isHostInterceptorEnabled()) {
            return seaOkHttpClient;
        } else {
            return okHttpclient;
        }
    }

    /**
     * 获取HttpDns实例
     *
     * @return Dns实例
     */
    public Dns getHttpDns() {
        // Returns the SwitchableDns wrapper, not the delegate passed to setHttpDns.
        return httpDns;
    }

    public MultiDataCenterProvider getMultiDataCenterProvider() {
        return multiDataCenterProvider;
    }

    /**
     * Get OkHttpClient object.
     *
     * @param baseUrl : Base url.
     * @return Create success : Specified OkHttpClient.<br>
     * Create fail : IllegalArgumentException
     */
    public OkHttpClient getOkHttpClient(String baseUrl) {
        // Unlike getApiServer(String), an unmatched URL throws IllegalArgumentException here.
        Class<? extends ApiServer> apiServerClass = getApiServerClass(baseUrl);
        UpCloudLog.logger().debug("UpCloud.getOkHttpClient(): url: {} -> {}", baseUrl, apiServerClass);
        checkNotNullApiServerClass(apiServerClass, baseUrl);

        return getOkHttpClient(apiServerClass);
    }

    /**
     * Get Retrofit object, cached per api server class and base url.
     *
     * @param apiServerClass : {@link ApiServer} class.
     * @param baseUrl        : Base url.
     * @return Create success : Specified Retrofit.<br>
     * Create fail : Null or don't have Retrofit
     */
    public Retrofit getRetrofit(Class<? extends ApiServer> apiServerClass, String baseUrl) {
        Pair<Class<? extends ApiServer>, String> key = Pair.create(apiServerClass, baseUrl);
        Retrofit retrofit = retrofitMap.get(key);
        // On a hit the same Retrofit is put again below; a null result from createRetrofit is
        // never cached, so the next call tries again.
        if (retrofit == null) {
            retrofit = createRetrofit(apiServerClass, baseUrl);
        }
        if (retrofit != null) {
            retrofitMap.put(key, retrofit);
            UpCloudLog.logger().debug("UpCloud.getRetrofit(): retrofitMap put: {} -> {}", key, retrofit);
        }
        return retrofit;
    }

    public boolean isHostInterceptorEnabled() {
        return hostInterceptorEnabled;
    }

    public void registerApiServer(ApiServer apiServer) {
        // Registration only; the client and Retrofits for the class are built later, on first use.
        apiServerHolder.register(apiServer);
    }

    /**
     * 设置是否启用HostInterceptor
     *
     * @param enabled true/false
     */
    public void setHostInterceptorEnabled(boolean enabled) {
        // Takes effect at once for getDefaultOkHttpClient, but only for clients HttpClientFactory
        // builds afterwards.
        this.hostInterceptorEnabled = enabled;
    }

    public void setHttpDns(Dns httpDns) {
        // Swaps the delegate inside the shared SwitchableDns, so clients already built keep the
        // same Dns object.
        this.httpDns.setDelegate(httpDns);
    }

    public void setHttpDnsEnabled(boolean enabled) {
        this.httpDns.setEnabled(enabled);
    }

    public void setMultiDataCenterProvider(MultiDataCenterProvider multiDataCenterProvider) {
        this.multiDataCenterProvider = multiDataCenterProvider;
    }

    public void setStatisticsInterceptor(Interceptor statisticsInterceptor) {
        // Sets the interceptor in the repeater's holder; the repeater itself is already in the
        // clients built so far.
        statisticsRepeater.getHolder().setInterceptor(statisticsInterceptor);
    }

    public void setStatisticsRequestFilter(RequestFilter statisticsRequestFilter) {
        statisticsRepeater.setFilter(statisticsRequestFilter);
    }

    public void setTraceInterceptor(Interceptor traceInterceptor) {
        traceRepeater.getHolder().setInterceptor(traceInterceptor);
    }

    public void setTraceRequestFilter(RequestFilter traceRequestFilter) {
        traceRepeater.setFilter(traceRequestFilter);
    }

    public void unregisterApiServer(Class<? extends ApiServer> apiServerClass) {
        // Only the holder changes; the client and Retrofits cached for this class stay in the
        // maps.
        apiServerHolder.unregister(apiServerClass);
    }

    public ApiServer getApiServer(String baseUrl) {
        Class<? extends ApiServer> apiServerClass = getApiServerClass(baseUrl);
        // Null for an unmatched URL rather than an exception.
        if (apiServerClass == null) {
            return null;
        }
        return getApiServer(apiServerClass);
    }

    /**
     * Create API object with specified Retrofit.
     *
     * @param apiServerClass : {@link ApiServer} class.
     * @param baseUrl        : Base url.
     * @param apiClass       : API class.
     * @return Create success : Specified API object.<br>
     * Create fail : Null or don't have Retrofit
     */
    public <T> T createRetrofitApi(Class<? extends ApiServer> apiServerClass, String baseUrl, Class<T> apiClass) {
        // Null when getRetrofit yields none; otherwise Retrofit builds a proxy for the interface
        // apiClass.
        Retrofit retrofit = getRetrofit(apiServerClass, baseUrl);
        if (retrofit == null) {
            return null;
        }
        return retrofit.create(apiClass);
    }

    /**
     * Get OkHttpClient object.
     *
     * @param apiServerClass : {@link ApiServer} class.
     * @return Create success : Specified OkHttpClient.<br>
     * Create fail : Null or don't have OkHttpClient
     */
    public OkHttpClient getOkHttpClient(Class<? extends ApiServer> apiServerClass) {
        // Same caching rule as getRetrofit: hits are put again, null results are not cached.
        OkHttpClient okHttpClient = okHttpClientMap.get(apiServerClass);
        if (okHttpClient == null) {
            okHttpClient = createOkHttpClient(apiServerClass);
        }
        if (okHttpClient != null) {
            okHttpClientMap.put(apiServerClass, okHttpClient);
            UpCloudLog.logger().debug("UpCloud.getOkHttpClient(): okHttpClientMap put:  {} -> {}", apiServerClass, okHttpClient);
        }
        return okHttpClient;
    }

    /**
     * Create API object with first Retrofit of {@link ApiServer}.
     *
     * @param apiServerClass : {@link ApiServer} class.
     * @param apiClass       : API class.
     * @return Create success : Specified API object.<br>
     * Create fail : Null or don't have any Retrofit
     */
    public <T> T createRetrofitApi(Class<? extends ApiServer> apiServerClass, Class<T> apiClass) {
        ApiServer apiServer = getApiServer(apiServerClass);
        checkNotNullApiServer(apiServer, apiServerClass);
        // With two URLs in the list, the first is used; a null or empty list throws
        // IllegalArgumentException.
        List<String> baseUrlList = apiServer.getBaseUrlList();
        if (baseUrlList == null || baseUrlList.isEmpty()) {
            throw new IllegalArgumentException("ERROR! Can not find default base url by ApiServer: " + apiServerClass);
        }
        return createRetrofitApi(apiServerClass, baseUrlList.get(0), apiClass);
    }
}
