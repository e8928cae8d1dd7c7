/*
 * Builds the process-wide user domain once and hands it and its environment out through static
 * accessors. A caller picks an environment directly, from a test flag (China only), or by mapping
 * the app's server environment. onInit then builds user, family and device data sources, a cache
 * and a time delegate for that environment. It combines them into either a plain foundation domain
 * or a mix-mode domain. It starts a background thread that pushes the current token and keeps
 * listening for changes, then records the environment and the chosen mode for the next start.
 */
package com.galdarix.uhome.uplus.foundation;

import android.content.Context;

import com.galdarix.uhome.upbase.rx.UpAndroidScheduler;
import com.galdarix.uhome.upbase.rx.UpScheduler;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.foundation.cache.UpUserDomainCache;
import com.galdarix.uhome.uplus.foundation.cache.impl.UpUserDomainCacheImpl;
import com.galdarix.uhome.uplus.foundation.delegate.cache.impl.UpUserDomainCacheDelegate;
import com.galdarix.uhome.uplus.foundation.delegate.time.impl.UpUserDomainTimeDelegate;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.source.DataSourceHolder;
import com.galdarix.uhome.uplus.foundation.source.remote.RemoteDeviceDataSource;
import com.galdarix.uhome.uplus.foundation.source.remote.RemoteFamilyDataSource;
import com.galdarix.uhome.uplus.foundation.source.remote.RemoteUserDataSource;
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaConfigDelegate;
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaDeviceDataSource;
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaFamilyDataSource;
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaUserDataSource;
import com.galdarix.uhome.uplus.foundation.source.shop.ShopUserDataSource;
import com.galdarix.uhome.uplus.foundation.strategy.MixUserDomainImpl;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.utils.ParseUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ClassName   : UpUserDomainInjection
 * Description : user center soa 依赖注入
 */
@SuppressWarnings("unused")
public final class UpUserDomainInjection {
    /**
     * Preferences file and key that remember whether the previous initialization ran in mix mode;
     * isLastToggle reads the value before setLastToggle overwrites it.
     */
    private static final String PREFS_NAME = "prefs-uplus-user-domain";
    private static final String KEY_LAST_TOGGLE = "last-toggle-user-domain";
    /**
     * These two static flags live on the class rather than on the singleton, so initialize neither
     * sets nor resets them.
     */
    private static boolean isGrayMode = false;
    private static SeAsiaConfigDelegate seAsiaConfigDelegate;

    /**
     * Derives the environment from the app's server setting through detectByAppEnv.
     */
    public static void initialize(final Context context, final boolean isMixMode) {
        final UpUserDomainEnv env = detectByAppEnv(context);
        initialize(context, env, isMixMode);
    }

    /**
     * Only chooses between the two China environments; other regions need the overload that takes
     * an env.
     */
    public static void initialize(final Context context, final boolean testMode, final boolean isMixMode) {
        //china env
        final UpUserDomainEnv env = testMode ? UpUserDomainEnv.CHINA_TEST : UpUserDomainEnv.CHINA;
        initialize(context, env, isMixMode);
    }

    public static void initialize(final Context context, final UpUserDomainEnv env, final boolean isMixMode) {
        // Null input is rejected before the singleton is touched, so a bad call never uses up the
        // one-time initialization.
        if (context == null || env == null) {
            throw new IllegalArgumentException("Neither context nor UpUserDomainEnv could be NULL. Abort.");
        }
        Singleton.INSTANCE.onInit(context, env, isMixMode);
    }

    /**
     * Lazy holder: the JVM creates INSTANCE on the first access to Singleton, and class
     * initialization guarantees that happens once.
     */
    private static class Singleton {
        private static final UpUserDomainInjection INSTANCE = new UpUserDomainInjection();
    }

    /**
     * initialized guards onInit; domainRef and envRef are filled only by the first onInit and read
     * by the static provide methods, returning null before that.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicReference<UpUserDomain> domainRef = new AtomicReference<>();
    private final AtomicReference<UpUserDomainEnv> envRef = new AtomicReference<>();
    /**
     * Created with the instance and shared between the non-mix domain and callers of
     * provideScheduler.
     */
    private final UpScheduler scheduler = new UpAndroidScheduler();

    private UpUserDomainInjection() {
    }

    private void onInit(final Context context, final UpUserDomainEnv env, final boolean isMixMode) {
        // compareAndSet lets exactly one caller build the domain; any later call returns without
        // effect, even with a different env or mode. The flag flips before domainRef is set, so
        // isInitialized can report true while provideUserDomain still returns null.
        if (initialized.compareAndSet(false, true)) {
            UpUserDomainLog.initialize();
            // The data sources are passed on only in the non-mix branch; the mix domain gets the
            // cache alone and configures itself from env.
            DataSourceHolder dataSourceHolder = new DataSourceHolder();
            setupDataSourceHolder(dataSourceHolder, env);
            UpUserDomainTimeDelegate upUserDomainTimeDelegate = new UpUserDomainTimeDelegate();
            UpUserDomainCacheDelegate upUserDomainCacheDelegate = new UpUserDomainCacheDelegate(context);
            UpUserDomainCacheImpl upUserDomainCache = new UpUserDomainCacheImpl(upUserDomainCacheDelegate);
            UpUserDomain domain;
            if (isMixMode) {
                // isLastToggle must be read here, before setLastToggle below replaces the stored
                // value with the current mode.
                domain = initMixUserDomain(upUserDomainCache, env, isLastToggle(context));
            } else {
                domain = new UpUserFoundation(
                        upUserDomainCache,
                        dataSourceHolder.getUserDataSource(),
                        dataSourceHolder.getFamilyDataSource(),
                        dataSourceHolder.getDeviceDataSource(),
                        scheduler,
                        upUserDomainTimeDelegate
                );
            }

            // The updater thread receives the domain directly, so it does not depend on domainRef
            // having been set.
            setupAccessTokenUpdaterAsync(domain);
            domainRef.set(domain);
            envRef.set(env);
            domain.getSettings().setUserDomainEnv(env);  //每次初始化后都保存env
            // Stored last, so the next process start can tell whether it is switching into mix
            // mode.
            setLastToggle(context, isMixMode);
        }
    }

    /**
     * When the previous start was not in mix mode, the token cached by the plain domain is copied
     * into the new mix domain. Its expiration is cut down to the time it has left. If no token is
     * cached, or the previous start was already mixed, the domain is returned as init left it.
     */
    private MixUserDomainImpl initMixUserDomain(UpUserDomainCache upUserDomainCache, UpUserDomainEnv env, boolean isLastToggle) {
        MixUserDomainImpl mixUserDomain = new MixUserDomainImpl(upUserDomainCache);
        mixUserDomain.init(env);
        //如果上一次不是切到混合模式
        if (!isLastToggle) {
            //获取缓存的 authData
            final AuthData oneIdAuthData = upUserDomainCache.getAuthData();
            if (oneIdAuthData == null) {
                return mixUserDomain;
            }
            //token剩余时间
            long remainingExpireTimeMills = calculateTokenRemainingTime(oneIdAuthData);
            AuthDataArgs authDataArgs = AuthDataArgs.create(oneIdAuthData);
            // Example: created at 1,000,000 ms with expiration "7200" s, checked at 1,600,000 ms,
            // gives 8,200,000 − 1,600,000 = 6,600,000 ms, stored as "6600". An expired token gives
            // a negative value.
            authDataArgs.setExpirationInSeconds(String.valueOf(remainingExpireTimeMills / 1000));  //过期时间换算成秒
            mixUserDomain.setAuthData(authDataArgs);
        }

        return mixUserDomain;
    }

    //计算token剩余时间 （毫秒）
    private static long calculateTokenRemainingTime(AuthData data) {
        // Returns milliseconds, negative once expired; createTime is treated as epoch milliseconds
        // because it is compared with currentTimeMillis.
        if (data == null) {
            return 0;
        }

        // A missing or unparsable expiration falls back to 0, so the token counts as expiring at
        // its creation time.
        long expireInSeconds = ParseUtils.safeParseLong(data.getExpirationInSeconds(), 0L); //获取过期时间（秒）
        long now = System.currentTimeMillis();    //当前时间

        long expireTime = data.getCreateTime() + expireInSeconds * 1000;

        return expireTime - now;
    }

    /**
     * Southeast Asia envs use their own user, family and device sources. Shop envs swap in only
     * the shop user source and keep the remote family and device sources. Every other env,
     * including any not listed, gets the remote sources.
     */
    private void setupDataSourceHolder(DataSourceHolder holder, final UpUserDomainEnv env) {
        switch (env) {
            case SE_ASIA:
            case SE_ASIA_TEST:
                holder.setUserDataSource(new SeAsiaUserDataSource(env));
                holder.setFamilyDataSource(new SeAsiaFamilyDataSource(env));
                holder.setDeviceDataSource(new SeAsiaDeviceDataSource(env));
                break;
            case SHOP_TEST:
            case SHOP:
                holder.setUserDataSource(new ShopUserDataSource(env));
                holder.setFamilyDataSource(new RemoteFamilyDataSource(env));
                holder.setDeviceDataSource(new RemoteDeviceDataSource(env));
                break;
            case CHINA:
            case CHINA_TEST:
            case CHINA_DEBUG:
            default:
                holder.setUserDataSource(new RemoteUserDataSource(env));
                holder.setFamilyDataSource(new RemoteFamilyDataSource(env));
                holder.setDeviceDataSource(new RemoteDeviceDataSource(env));
                break;
        }
    }

    /**
     * Runs on a new named thread so the first token push does not block the caller of initialize.
     */
    private void setupAccessTokenUpdaterAsync(final UpUserDomain domain) {
        Thread updaterThread = new Thread(() -> setupAccessTokenUpdater(domain));
        updaterThread.setName("UpUserDomain");
        updaterThread.start();
    }

    private void setupAccessTokenUpdater(final UpUserDomain domain) {
        UpCloudTokenUpdater tokenUpdater = new UpCloudTokenUpdater();
        // Pushing the current auth data before registering sends a token that is present at
        // startup even if no later event arrives.
        tokenUpdater.updateApiServerToken(domain.getAuthData());  //先用当前的 authData 更新一次
        domain.registerListener(tokenUpdater);  //注册自己的 UpUserDomainListener 监听器
    }

    private static UpUserDomainEnv detectByAppEnv(final Context context) {
        // 将后台的环境转换为域账号的环境
        ServerEnv upServerEnv = AppUtils.getServerEnv(context);
        UpUserDomainEnv upUserDomainEnv;
        // EV_LT maps to CHINA_DEBUG, EV_YS to CHINA_TEST, SE_ASIA_LT and SE_ASIA_SC to SE_ASIA,
        // SE_ASIA_YS to SE_ASIA_TEST, and everything else to CHINA. No shop env is ever chosen
        // here.
        switch (upServerEnv) {
            case EV_LT:
                upUserDomainEnv = UpUserDomainEnv.CHINA_DEBUG;
                break;
            case EV_YS:
                upUserDomainEnv = UpUserDomainEnv.CHINA_TEST;
                break;
            case SE_ASIA_LT:
            case SE_ASIA_SC:
                upUserDomainEnv = UpUserDomainEnv.SE_ASIA;
                break;
            case SE_ASIA_YS:
                upUserDomainEnv = UpUserDomainEnv.SE_ASIA_TEST;
                break;
            default:
                upUserDomainEnv = UpUserDomainEnv.CHINA;
                break;
        }

        return upUserDomainEnv;
    }

    public static boolean isInitialized() {
        return Singleton.INSTANCE.initialized.get();
    }

    public static UpUserDomainEnv provideUserDomainEnv() {
        return Singleton.INSTANCE.envRef.get();
    }

    public static String provideUserCenterHost() {
        // Requires initialization: before it, provideUserDomainEnv returns null and switching on
        // null throws NullPointerException. SHOP and SHOP_TEST have no case and fall through to
        // the China production host.
        switch (provideUserDomainEnv()) {
            case SE_ASIA:
                return "https://users-sea.example";
            case SE_ASIA_TEST:
                return "https://users-sea-staging.example";
            case CHINA_DEBUG:
                return "https://users-dev.example";
            case CHINA_TEST:
                return "https://users-staging.example";
            case CHINA:
            default:
                return "https://users.example";
        }
    }

    public static UpUserDomain provideUserDomain() {
        return Singleton.INSTANCE.domainRef.get();
    }

    public static UpScheduler provideScheduler() {
        return Singleton.INSTANCE.scheduler;
    }

    public static void setSeAsiaConfigDelegate(SeAsiaConfigDelegate delegate) {
        seAsiaConfigDelegate = delegate;
    }

    public static SeAsiaConfigDelegate getSeAsiaConfigDelegate() {
        return seAsiaConfigDelegate;
    }

    public static boolean getGrayMode() {
        return isGrayMode;
    }

    public static void setGrayMode(boolean isGrayMode) {
        UpUserDomainInjection.isGrayMode = isGrayMode;
    }

    private static boolean isLastToggle(final Context context) {
        // Defaults to false when nothing was stored, so a first-ever mix-mode start is treated as
        // a switch into mix mode and carries over any cached token.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_LAST_TOGGLE, false);
    }

    private static void setLastToggle(final Context context, boolean isMixMode) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read in
        // the same process sees the new value immediately.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_LAST_TOGGLE, isMixMode).apply();
    }
}
