/*
 * Base for describing a remote server: subclasses list base URLs and initers, and this class turns
 * the initers into OkHttp and Retrofit builders. Config lives in two maps: a static DEFAULT_CONFIG
 * shared by every server, and a per-instance map that getConfig reads first. Each builder method
 * runs the matching initers in list order, passing each the builder the previous one returned. A
 * null initer list yields a bare builder.
 */
package com.galdarix.uhome.upcloud;

import android.content.Context;

import com.galdarix.uhome.upcloud.common.ClientIdProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * A server (one or more base URLs) and the initers that build its OkHttp client and Retrofit.
 * Config values (appId, appKey, accessToken, ...) are looked up in the server's own config first,
 * then in the default config that all servers share.
 */
public abstract class ApiServer {

    /**
     * ConcurrentHashMap lets threads read and write config without locks, but it rejects null
     * keys.
     */
    private static final Map<String, String> DEFAULT_CONFIG = new ConcurrentHashMap<>();

    private final Map<String, String> config = new ConcurrentHashMap<>();

    public abstract List<String> getBaseUrlList();

    public abstract List<Initer> getIniterList();

    public static String getDefaultConfig(String key) {
        return key == null ? null : DEFAULT_CONFIG.get(key);
    }

    /**
     * The key must not be null; a null value removes the entry, so reads fall back to the empty
     * string.
     */
    public static void setDefaultConfig(String key, String value) {
        if (value == null) {
            DEFAULT_CONFIG.remove(key);
        } else {
            DEFAULT_CONFIG.put(key, value);
        }
    }

    public static String getClientId() {
        // Reads the provider registered with UpCloud afresh on each call and yields null when none
        // is registered.
        ClientIdProvider provider = UpCloud.getInstance().getClientIdProvider();
        return provider == null ? null : provider.getClientId();
    }

    public String getConfig(String key) {
        if (key == null) {
            return null;
        }
        // If this server sets appId to "A" and the default is "B", the result is "A"; with only
        // the default set, it is "B".
        String value = config.get(key);
        // An unset value reads as "": the header interceptors add every value they read.
        return value != null ? value : DEFAULT_CONFIG.getOrDefault(key, "");
    }

    public void setConfig(String key, String value) {
        if (value == null) {
            config.remove(key);
        } else {
            config.put(key, value);
        }
    }

    protected OkHttpClient.Builder createOkHttpBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        List<Initer> initerList = getIniterList();
        if (initerList != null) {
            for (Initer initer : initerList) {
                // An initer that implements both interfaces runs here and again in
                // createRetrofitBuilder.
                if (initer instanceof OkHttpIniter) {
                    // An initer may return a different builder, so the returned one is carried
                    // forward rather than the original.
                    builder = ((OkHttpIniter) initer).initialize(builder, this, context);
                }
            }
        }
        return builder;
    }

    protected Retrofit.Builder createRetrofitBuilder(Context context) {
        Retrofit.Builder builder = new Retrofit.Builder();
        List<Initer> initerList = getIniterList();
        if (initerList != null) {
            for (Initer initer : initerList) {
                // Initers that are not RetrofitIniter are skipped, so OkHttp-only steps do not
                // affect Retrofit.
                if (initer instanceof RetrofitIniter) {
                    builder = ((RetrofitIniter) initer).initialize(builder, this, context);
                }
            }
        }
        return builder;
    }

    protected OkHttpClient.Builder onOkHttpBuilderCreated(OkHttpClient.Builder builder, Context context) {
        return builder;
    }

    protected Retrofit.Builder onRetrofitBuilderCreated(Retrofit.Builder builder, Context context) {
        return builder;
    }
}
